/*
 * STAND-IN for the server's location answers: the cell lookup (type 41 with field 1 = 0), whose
 * position and accuracy are computed from the cell id and area code; the position reports (type
 * 41 with field 1 = 1 and route mode 3 or 4), which are kept; and the location-shift
 * coefficients (type 53), computed from the asked position. Type 41 is answered by the
 * client-state handler first; a cell lookup adds its track to that answer.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import unnamed.LatLng;
import unnamed.ProtoMessage;

public final class LocationHandler implements StubServer.Handler {
	/** The position of the last report. */
	public static volatile LatLng lastReport;

	private final StubServer.Handler clientState;

	private LocationHandler(StubServer.Handler clientState) {
		this.clientState = clientState;
	}

	static void register(Map<Integer, StubServer.Handler> handlers) {
		handlers.put(41, new LocationHandler(handlers.get(41)));
		handlers.put(53, new LocationHandler(null));
	}

	public void answer(DataInputStream request, DataOutputStream reply) throws IOException {
		byte[] body = new byte[request.readInt()];
		request.readFully(body);
		ProtoMessage message = new ProtoMessage(null);
		message.readFrom(body);
		ProtoMessage answer = clientState == null ? shift(LatLng.fromMessage(message.getMessage(2)))
				: clientState(body);
		if (clientState != null && message.getInt(1) == 0) {
			ProtoMessage client = message.getMessage(2).getMessage(1);
			String[] cell = (client == null || !client.hasField(6) ? "-1,-1" : client.getString(6)).split(",");
			int cellId = Integer.parseInt(cell[0]);
			int lac = Integer.parseInt(cell[1]);
			if (cellId < 0) {
				answer.setInt(1, 1);
			} else {
				answer.getMessage(2).addMessage(2, track(cellId, lac));
			}
		} else if (clientState != null && isReport(message.getMessage(2).getMessage(2).getInt(3))) {
			ProtoMessage position = message.getMessage(2).getMessage(4).getMessage(3);
			ProtoMessage viewport = position.getMessage(1);
			lastReport = new LatLng(viewport.getInt(1) / 10, viewport.getInt(2) / 10);
		}
		reply.writeInt(answer.getSize());
		answer.writeTo(reply);
	}

	private static boolean isReport(int routeMode) {
		return routeMode == 3 || routeMode == 4;
	}

	private ProtoMessage clientState(byte[] body) throws IOException {
		ByteArrayOutputStream framed = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(framed);
		out.writeInt(body.length);
		out.write(body);
		ByteArrayOutputStream replied = new ByteArrayOutputStream();
		clientState.answer(new DataInputStream(new ByteArrayInputStream(framed.toByteArray())),
				new DataOutputStream(replied));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(replied.toByteArray()));
		ProtoMessage answer = new ProtoMessage(null);
		answer.readFrom(in, in.readInt());
		return answer;
	}

	/** The cell's position (20..60 N, 10 W..30 E) and accuracy (300..2050 m) from its ids. */
	private static ProtoMessage track(int cellId, int lac) throws IOException {
		int lat = 20000000 + (int) ((lac * 7919L + cellId * 31L) % 40000000L);
		int lng = -10000000 + (int) ((cellId * 104729L + lac * 13L) % 40000000L);
		ByteArrayOutputStream points = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(points);
		out.writeInt(lat);
		out.writeInt(lng);
		ProtoMessage track = new ProtoMessage(null);
		track.setInt(4, 300 + cellId % 8 * 250);
		track.setInt(5, 0);
		track.setBytes(6, points.toByteArray());
		return track;
	}

	/**
	 * A made-up shift of some hundred metres that grows with latitude and longitude, valid one
	 * degree around the asked position: {1 status, 2 six coefficients (scale 1e6), 3 position,
	 * 4 accuracy, 5 size of the valid box}.
	 */
	private static ProtoMessage shift(LatLng at) {
		long scale = 1000000;
		ProtoMessage answer = new ProtoMessage(null);
		answer.setInt(1, 0);
		answer.addLong(2, (1000 + at.lat / 2000) * scale);
		answer.addLong(2, scale);
		answer.addLong(2, 0);
		answer.addLong(2, (-1500 + at.lng / 2000) * scale);
		answer.addLong(2, 0);
		answer.addLong(2, scale);
		answer.setMessage(3, at.toMessage());
		answer.setInt(4, 200000);
		answer.setInt(5, 2000000);
		return answer;
	}
}
