package unnamed;

/**
 * Schemas of the messages the client stores and exchanges with the server. Comments give the
 * fields as {number name}; "*" marks a repeated field.
 */
public final class MessageType {
	private static final int INT = ProtoMessage.TYPE_INT | ProtoMessage.OPTIONAL;
	private static final int INTS = ProtoMessage.TYPE_INT | ProtoMessage.REPEATED;
	private static final int BOOL = ProtoMessage.TYPE_BOOL | ProtoMessage.OPTIONAL;
	private static final int STRING = ProtoMessage.TYPE_STRING | ProtoMessage.OPTIONAL;
	private static final int STRINGS = ProtoMessage.TYPE_STRING | ProtoMessage.REPEATED;
	private static final int BYTES = ProtoMessage.TYPE_BYTES | ProtoMessage.OPTIONAL;
	private static final int MESSAGE = ProtoMessage.TYPE_MESSAGE | ProtoMessage.OPTIONAL;
	private static final int MESSAGES = ProtoMessage.TYPE_MESSAGE | ProtoMessage.REPEATED;
	private static final Long ZERO = new Long(0);

	private MessageType() {
	}

	/** {1 latitude, 2 longitude} in micro-degrees. */
	public static final CodeTable LAT_LNG = new CodeTable("LatLng").put(INT, 1, ZERO).put(INT, 2, ZERO);

	/** {1 x, 2 y, 3 zoom level}: a world pixel. */
	private static final CodeTable PIXEL = new CodeTable("Pixel")
			.put(INT, 1, ZERO).put(INT, 2, ZERO).put(INT, 3, ZERO);

	/** {1 kind, 2 LAT_LNG (kind 1), 13 PIXEL (kind 4), 14 LAT_LNG (kind 5)}. */
	public static final CodeTable LOCATION = new CodeTable("Location").put(INT, 1, new Long(-1))
			.put(MESSAGE, 2, LAT_LNG).put(MESSAGE, 13, PIXEL).put(MESSAGE, 14, LAT_LNG);

	/** {1 name, 2 LOCATION, 3 address}. */
	public static final CodeTable WAYPOINT = new CodeTable("Waypoint")
			.put(STRING, 1, null).put(MESSAGE, 2, LOCATION).put(STRING, 3, null);

	/** {1 centre LAT_LNG, 2 latitude span, 3 longitude span, 4 zoom level}. */
	public static final CodeTable VIEWPORT = new CodeTable("Viewport")
			.put(MESSAGE, 1, LAT_LNG).put(INT, 2, ZERO).put(INT, 3, ZERO).put(INT, 4, ZERO);

	/**
	 * One directions step: {1 kind (2 = part of a group), 2 text, 3 duration (s), 4 distance (m),
	 * 5 polyline point index, 6 starts a row (default true), 7 start LAT_LNG, 8 end LAT_LNG,
	 * 9 time (ms), 10 note, 12 text rows, 13 count, 17 alert}.
	 */
	public static final CodeTable STEP = new CodeTable("Step").put(INT, 1, ZERO).put(STRING, 2, null)
			.put(INT, 3, ZERO).put(INT, 4, ZERO).put(INT, 5, ZERO).put(BOOL, 6, Boolean.TRUE)
			.put(MESSAGE, 7, LAT_LNG).put(MESSAGE, 8, LAT_LNG).put(INT, 9, ZERO).put(STRING, 10, null)
			.put(INT, 12, ZERO).put(INT, 13, ZERO).put(MESSAGE, 17, null);

	/** {8 LOCATION anchor, 9 int16 delta pairs}: one chunk of a polyline. */
	private static final CodeTable CHUNK = new CodeTable("Chunk").put(MESSAGE, 8, LOCATION).put(BYTES, 9, null);

	/**
	 * {1 current step, 2 travel mode, 3 selected index, 4 and 5 alternates, 6 text, 7 CHUNK*,
	 * 10 STEP*}.
	 */
	public static final CodeTable ROUTE = new CodeTable("Route");

	static {
		ROUTE.put(INT, 1, ZERO).put(INT, 2, ZERO).put(INT, 3, new Long(-1)).put(MESSAGE, 4, ROUTE)
				.put(MESSAGE, 5, ROUTE).put(STRING, 6, null).put(MESSAGES, 7, CHUNK).put(MESSAGES, 10, STEP);
	}

	/** {6 kind, 7 WAYPOINT*}: one endpoint of a directions request. */
	private static final CodeTable ENDPOINT = new CodeTable("Endpoint").put(INT, 6, ZERO).put(MESSAGES, 7, WAYPOINT);

	/** {9 ROUTE}. */
	private static final CodeTable ROUTE_HOLDER = new CodeTable("RouteHolder").put(MESSAGE, 9, ROUTE);

	/** {1 travel mode, 2 options, 5 ENDPOINT*, 8 ROUTE_HOLDER*}. */
	public static final CodeTable DIRECTIONS = new CodeTable("Directions").put(INT, 1, ZERO).put(INT, 2, ZERO)
			.put(MESSAGES, 5, ENDPOINT).put(MESSAGES, 8, ROUTE_HOLDER);

	/** {1 title, 2 DIRECTIONS}. */
	public static final CodeTable DIRECTIONS_RESULT = new CodeTable("DirectionsResult")
			.put(STRING, 1, null).put(MESSAGE, 2, DIRECTIONS);

	/** {1 width, 2 height, 3 memory, 16 supported kinds*, 18 flag}. */
	public static final CodeTable CLIENT_PROPERTIES = new CodeTable("ClientProperties")
			.put(INT, 1, ZERO).put(INT, 2, ZERO).put(INT, 3, ZERO).put(INTS, 16, null).put(BOOL, 18, Boolean.FALSE);

	/**
	 * {1 type, 2 query, 3 VIEWPORT, 4 first result, 5 page size, 6-8, 13, 17, 18, 20 flags,
	 * 12 CLIENT_PROPERTIES, 16 travel mode}.
	 */
	public static final CodeTable SEARCH_REQUEST = new CodeTable("SearchRequest").put(INT, 1, ZERO)
			.put(STRING, 2, null).put(MESSAGE, 3, VIEWPORT).put(INT, 4, ZERO).put(INT, 5, new Long(10))
			.put(BOOL, 6, Boolean.FALSE).put(BOOL, 7, Boolean.FALSE).put(BOOL, 8, Boolean.FALSE)
			.put(MESSAGE, 12, CLIENT_PROPERTIES).put(BOOL, 13, Boolean.FALSE).put(INT, 16, ZERO)
			.put(BOOL, 17, Boolean.FALSE).put(BOOL, 18, Boolean.FALSE).put(BOOL, 20, Boolean.FALSE);

	/** {2 own address, 7 destination name, 8 alternate name}. */
	public static final CodeTable ADDRESS_INFO = new CodeTable("AddressInfo")
			.put(STRING, 2, null).put(STRING, 7, null).put(STRING, 8, null);

	/**
	 * {1 status, 2 message, 3 query, 4 summary, 5 flag, 6 locale, 7 VIEWPORT, 8 results*,
	 * 9 ADDRESS_INFO, 10 warnings*, 11 first result, 13 total}.
	 */
	public static final CodeTable SEARCH_RESPONSE = new CodeTable("SearchResponse").put(INT, 1, ZERO)
			.put(STRING, 2, null).put(STRING, 3, null).put(INT, 4, ZERO).put(BOOL, 5, Boolean.FALSE)
			.put(STRING, 6, null).put(MESSAGE, 7, VIEWPORT).put(MESSAGES, 8, null).put(MESSAGE, 9, ADDRESS_INFO)
			.put(STRINGS, 10, null).put(INT, 11, ZERO).put(INT, 13, new Long(-1));

	/**
	 * A place (ProtoCodec): {1 name, 2 LAT_LNG, 3-4 address lines, 5 phone, 6 id, 7 icon, 8 type,
	 * 9 primary, 10 url, 11 description, 12 marker style, 13 image, 14 label, 15-16 link title and
	 * url, 17-19 KML name, marker, type, 20-21 hotkey title and subtitle, 22 flags, 23-24 author and
	 * date, 25-27 HTML body, link, note, 28 detail* {1 key, 2 data}, 29 photo* {1 key, 2 value,
	 * 3 attribute* {1 name, 2 value}}, 30 reviews, 31-34 destination, alternate, origin name and
	 * own address, 35 outline LAT_LNG*, 118 review summary {4 average, 5 histogram*, 6 snippet},
	 * 119 has reviews page}.
	 */
	public static final CodeTable PLACE = new CodeTable("Place").put(STRING, 1, null).put(MESSAGE, 2, LAT_LNG)
			.put(STRING, 3, null).put(STRING, 4, null).put(STRING, 5, null).put(INT, 6, ZERO).put(INT, 7, ZERO)
			.put(INT, 8, ZERO).put(BOOL, 9, Boolean.FALSE).put(STRING, 10, null).put(STRING, 11, null)
			.put(INT, 12, ZERO).put(BYTES, 13, null).put(STRING, 14, null).put(STRING, 15, null)
			.put(STRING, 16, null).put(STRING, 17, null).put(STRING, 18, null).put(INT, 19, ZERO)
			.put(STRING, 20, null).put(STRING, 21, null).put(INT, 22, ZERO).put(STRING, 23, null)
			.put(STRING, 24, null).put(STRING, 25, null).put(STRING, 26, null).put(STRING, 27, null)
			.put(MESSAGES, 28, new CodeTable("Detail").put(STRING, 1, null).put(BYTES, 2, null))
			.put(MESSAGES, 29, new CodeTable("Photo").put(STRING, 1, null).put(STRING, 2, null)
					.put(MESSAGES, 3, new CodeTable("Attribute").put(STRING, 1, null).put(STRING, 2, null)))
			.put(INT, 30, ZERO).put(STRING, 31, null).put(STRING, 32, null).put(STRING, 33, null)
			.put(STRING, 34, null).put(MESSAGES, 35, LAT_LNG).put(MESSAGE, 118, new CodeTable("Reviews")
					.put(INT, 4, ZERO).put(INTS, 5, null).put(STRING, 6, null)).put(BOOL, 119, Boolean.FALSE);

	/** {1 entry*: {2 WAYPOINT, 3 data}}: a recent-places list. */
	public static final CodeTable MRU_LIST = new CodeTable("MruList").put(MESSAGES, 1,
			new CodeTable("MruEntry").put(MESSAGE, 2, WAYPOINT).put(STRING, 3, null));

	/** {1 icon*: {2 id, 3 image bytes}, 17 revision}. */
	public static final CodeTable REMOTE_ICONS = new CodeTable("RemoteIcons").put(MESSAGES, 1,
			new CodeTable("RemoteIcon").put(INT, 2, ZERO).put(BYTES, 3, null)).put(INT, 17, new Long(-1));

	/** {1 status, 2 six coefficients*, 3 LAT_LNG last position, 4 accuracy, 5 time counter}. */
	public static final CodeTable SHIFT_COEFFICIENTS = new CodeTable("ShiftCoefficients").put(INT, 1, ZERO)
			.put(INTS, 2, null).put(MESSAGE, 3, LAT_LNG).put(INT, 4, ZERO).put(INT, 5, ZERO);

	/** {2 LAT_LNG}: the position whose shift is asked for. */
	public static final CodeTable TARGET_POSITION = new CodeTable("TargetPosition").put(MESSAGE, 2, LAT_LNG);

	/** {1 option id, 2 value}: one chosen route option. */
	public static final CodeTable STATE = new CodeTable("OptionState").put(INT, 1, ZERO).put(INT, 2, new Long(-1));

	/** {1 name*, 2 phone*, 3 web address*}: a contact. */
	public static final CodeTable INFO = new CodeTable("ContactInfo")
			.put(STRINGS, 1, null).put(STRINGS, 2, null).put(STRINGS, 3, null);
}
