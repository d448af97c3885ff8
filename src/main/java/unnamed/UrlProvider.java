/*
 * In run, reads the receiver byte by byte, splits lines at newlines, and turns each checksummed
 * GGA sentence with a fix into a position update. The open connection is kept in a field, so stop
 * can close it from another thread, and that also ends the read loop.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

/**
 * Location provider for a receiver opened by URL (such as a serial or Bluetooth GPS) that sends
 * NMEA sentences; it takes the position of each GGA sentence that has a fix, shifted by the
 * location-shift coefficients.
 */
public class UrlProvider extends LocationTracker2 {
	private final String url;
	private InputConnection connection;

	public UrlProvider(LocationTracker manager, String url) {
		super(manager, true, false);
		this.url = url;
		name = "gps";
		enabled = url.length() > 0;
	}

	public boolean isPrimary() {
		return true;
	}

	public void run() {
		InputConnection own = null;
		try {
			own = (InputConnection) Connector.open(url, Connector.READ);
			connection = own;
			InputStream in = own.openInputStream();
			active = true;
			StringBuffer line = new StringBuffer();
			int c;
			// The loop also ends once stop or a newer run has replaced the field's connection.
			while (!stopped && connection == own && (c = in.read()) != -1) {
				if (c == '\n') {
					// trim drops the carriage return that NMEA puts before the newline.
					readSentence(line.toString().trim());
					line.setLength(0);
				} else if (line.length() < 200) {
					line.append((char) c);
				}
			}
			in.close();
		} catch (SecurityException e) {
			reportState(3);
		} catch (IOException e) {
			reportState(2);
		}
		close(own);
	}

	/** $GPGGA,time,lat,N|S,lon,E|W,quality,satellites,hdop,... with its checksum. */
	private void readSentence(String s) {
		int star = s.lastIndexOf('*');
		// Needs a leading $, exactly two checksum characters after the last *, and GGA right after
		// the two-letter talker id.
		if (!s.startsWith("$") || star < 0 || s.length() != star + 3 || s.indexOf("GGA,") != 3) {
			return;
		}
		int sum = 0;
		// The checksum is the XOR of every character between $ and *.
		for (int i = 1; i < star; i++) {
			sum ^= s.charAt(i);
		}
		try {
			if (sum != Integer.parseInt(s.substring(star + 1), 16)) {
				return;
			}
			String[] fields = TextUtils.split(s.substring(0, star), ',');
			// Field 6 is the fix quality; empty or 0 means no fix.
			if (fields.length < 9 || fields[6].length() == 0 || fields[6].equals("0")) {
				return;
			}
			int lat = toMicroDegrees(fields[2], 2, "S".equals(fields[3]));
			int lng = toMicroDegrees(fields[4], 3, "W".equals(fields[5]));
			// Horizontal dilution times 5, at least 1: a dilution of 1.2 gives 6.
			int accuracy = Math.max(1, (int) (Double.parseDouble(fields[8]) * 5));
			updatePosition(LocationTracker.getInstance().projectPoint(new LatLng(lat, lng)), 2, accuracy, accuracy);
		} catch (RuntimeException e) {
		}
	}

	/** (d)ddmm.mmmm to micro-degrees. */
	private static int toMicroDegrees(String value, int degreeDigits, boolean negative) {
		// For "4807.038" with 2 degree digits: 48 degrees plus 7.038/60 of a degree gives
		// 48117300.
		int degrees = Integer.parseInt(value.substring(0, degreeDigits));
		double minutes = Double.parseDouble(value.substring(degreeDigits));
		int result = degrees * 1000000 + (int) (minutes * 1000000 / 60 + 0.5);
		return negative ? -result : result;
	}

	private void close(InputConnection own) {
		active = false;
		// Clears the field only if it still holds this connection, so a newer one is kept.
		if (connection == own) {
			connection = null;
		}
		try {
			if (own != null) {
				own.close();
			}
		} catch (IOException e) {
		}
	}

	public void stop() {
		saveState();
		close(connection);
	}
}
