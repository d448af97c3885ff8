package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A point on the map in micro-degrees of latitude and longitude. Pixel coordinates are those of
 * the Mercator world map at a zoom level, whose width is ZoomLevel.worldSize.
 */
public class LatLng {
	private static final int MAX_LAT = 85051129;
	private static final double LN2 = 0.6931471805599453;
	private static final double METRES_PER_DEGREE = 111195.0;

	public final int lat;
	public final int lng;

	public LatLng(int lat, int lng) {
		this.lat = lat;
		this.lng = lng;
	}

	/** The point at pixel (x, y) of the world map at the given zoom level. */
	public static LatLng of(int x, int y, int zoomLevel) {
		long size = 256L << (zoomLevel - 1);
		int lng = (int) ((x * 360000000L) / size - 180000000L);
		int low = -MAX_LAT;
		int high = MAX_LAT;
		// y falls as latitude rises; bisect for the latitude whose y is the given one.
		while (low < high) {
			int mid = (int) (((long) low + high + 1) / 2);
			if (mercatorY(mid, size) >= y) {
				low = mid;
			} else {
				high = mid - 1;
			}
		}
		return new LatLng(low, lng);
	}

	/** Reads "lat,lng" in micro-degrees, or in degrees when a part has a decimal point. */
	public static LatLng parse(String text) {
		int comma = text == null ? -1 : text.indexOf(',');
		if (comma < 0) {
			return null;
		}
		try {
			return new LatLng(parseCoordinate(text.substring(0, comma)), parseCoordinate(text.substring(comma + 1)));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int parseCoordinate(String s) {
		s = s.trim();
		if (s.indexOf('.') < 0) {
			return Integer.parseInt(s);
		}
		return (int) Math.floor(Double.parseDouble(s) * 1e6 + 0.5);
	}

	public int getPixelX(ZoomLevel zoom) {
		return (int) (((lng + 180000000L) * zoom.worldSize) / 360000000L);
	}

	public int getPixelY(ZoomLevel zoom) {
		return mercatorY(lat, zoom.worldSize);
	}

	private static int mercatorY(int lat, long size) {
		double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat)) / 1e6));
		double y = 0.5 - ln((1 + s) / (1 - s)) / (4 * Math.PI);
		return (int) Math.floor(y * size);
	}

	/** Natural logarithm, which CLDC lacks: x = m * 2^e with m in [1, 2), then an atanh series. */
	private static double ln(double x) {
		int e = 0;
		while (x >= 2) {
			x /= 2;
			e++;
		}
		while (x < 1) {
			x *= 2;
			e--;
		}
		double t = (x - 1) / (x + 1);
		double t2 = t * t;
		double term = t;
		double sum = 0;
		for (int k = 1; k < 40; k += 2) {
			sum += term / k;
			term *= t2;
		}
		return e * LN2 + 2 * sum;
	}

	/** The point dx, dy pixels away at the given zoom; x wraps around the world. */
	public LatLng offset(int dx, int dy, ZoomLevel zoom) {
		int x = (getPixelX(zoom) + dx) % zoom.worldSize;
		if (x < 0) {
			x += zoom.worldSize;
		}
		return of(x, getPixelY(zoom) + dy, zoom.level);
	}

	/** Approximate distance in metres, good for the short distances it is used for. */
	public long distanceTo(LatLng other) {
		double dLat = (other.lat - lat) / 1e6;
		double dLng = (other.lng - lng) / 1e6;
		if (dLng > 180) {
			dLng -= 360;
		} else if (dLng < -180) {
			dLng += 360;
		}
		dLng *= Math.cos(Math.toRadians((lat + other.lat) / 2e6));
		return (long) (Math.sqrt(dLat * dLat + dLng * dLng) * METRES_PER_DEGREE);
	}

	public static LatLng readFrom(DataInput in) throws IOException {
		return new LatLng(in.readInt(), in.readInt());
	}

	public static void writeTo(LatLng point, DataOutput out) throws IOException {
		out.writeInt(point.lat);
		out.writeInt(point.lng);
	}

	public ProtoMessage toMessage() {
		return Route.pointToMessage(this);
	}

	public static LatLng fromMessage(ProtoMessage message) {
		return message == null ? null : Route.messageToPoint(message);
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof LatLng)) return false;
		LatLng other = (LatLng) obj;
		return other.lat == lat && other.lng == lng;
	}

	public int hashCode() {
		return 29 * lat + lng;
	}

	public String toString() {
		return lat + "," + lng;
	}
}
