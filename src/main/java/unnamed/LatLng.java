package unnamed;

/**
 * A point on the map in micro-degrees of latitude and longitude.
 */
public class LatLng {
	public final int lat;
	public final int lng;

	public LatLng(int lat, int lng) {
		this.lat = lat;
		this.lng = lng;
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
