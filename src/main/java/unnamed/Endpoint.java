package unnamed;

/**
 * One directions endpoint: a typed-in text, a found place, a point on the map or the user's own
 * position. type is 0 text, 1 placeholder (no place chosen), 2 my location, 3 place from a
 * search result, 4 map point, 5 named location. Two endpoints are equal when they show the same
 * place: the same name, address, point and suffix, and both or neither are my location.
 */
public final class Endpoint {
	public final int type;
	public final String name;
	public final String address;
	public final LatLng location;
	/** Shown after the name, e.g. as the note of the final directions step. */
	public final String suffix;
	private final String data;

	private Endpoint(int type, String name, String address, LatLng location, String suffix, String data) {
		this.type = type;
		this.name = name;
		this.address = address;
		this.location = location;
		this.suffix = suffix;
		this.data = data;
	}

	public static Endpoint fromText(String text) {
		return new Endpoint(0, text, null, null, null, null);
	}

	public static Endpoint fromCodec(ProtoCodec place) {
		return new Endpoint(3, place.getName(), place.getAddress(), place.getPosition(), null, null);
	}

	public static Endpoint fromMyLocation(LatLng position) {
		return new Endpoint(2, null, null, position, null, null);
	}

	/** A map point; its address is the point in degrees. */
	public static Endpoint fromPoint(LatLng point) {
		return new Endpoint(4, null, degrees(point.lat) + ", " + degrees(point.lng), point, null, null);
	}

	public static Endpoint fromLocation(String name, LatLng location) {
		return new Endpoint(5, name, null, location, null, null);
	}

	public static Endpoint fromParts(String name, LatLng location, String address, String data, String suffix) {
		return new Endpoint(5, name, address, location, suffix, data);
	}

	/**
	 * Rebuilds a stored endpoint from its data text and its WAYPOINT message
	 * (Route.buildRequestMessage): without a point it is a text entry, with a point and only an
	 * address a map point, and otherwise a named location.
	 */
	public static Endpoint create(String data, ProtoMessage waypoint) {
		String name = waypoint.getString(1);
		String address = waypoint.getString(3);
		ProtoMessage where = waypoint.getMessage(2);
		LatLng location = where == null ? null : LatLng.fromMessage(where.getMessage(14));
		int type = location == null ? 0 : TextUtils.isEmpty(name) && address != null ? 4 : 5;
		return new Endpoint(type, name, address, location, null, data);
	}

	private static String degrees(int micro) {
		StringBuffer text = new StringBuffer(micro < 0 ? "-" : "");
		micro = Math.abs(micro);
		String fraction = String.valueOf(1000000 + micro % 1000000).substring(1, 6);
		return text.append(micro / 1000000).append('.').append(fraction).toString();
	}

	public String getData() {
		return data;
	}

	public boolean isPlaceholder() {
		return type == 1;
	}

	public boolean isCurrentLocation() {
		return type == 2;
	}

	/** Only a typed-in text can be edited again. */
	public boolean isEditable() {
		return type == 0;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Endpoint)) {
			return false;
		}
		Endpoint other = (Endpoint) obj;
		return isCurrentLocation() == other.isCurrentLocation() && same(name, other.name) && same(address, other.address)
				&& same(location, other.location) && same(suffix, other.suffix);
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public int hashCode() {
		return (name == null ? 0 : name.hashCode()) + (location == null ? 0 : location.hashCode());
	}
}
