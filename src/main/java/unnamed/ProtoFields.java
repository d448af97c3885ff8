package unnamed;

/**
 * Schemas of the body of the client-state request (request id 41): ROOT holds one CLIENT, the
 * ROUTE parts and the SESSION parts.
 */
public final class ProtoFields {
	private static final int INT = ProtoMessage.TYPE_INT | ProtoMessage.OPTIONAL;
	private static final int STRING = ProtoMessage.TYPE_STRING | ProtoMessage.OPTIONAL;
	private static final int MESSAGE = ProtoMessage.TYPE_MESSAGE | ProtoMessage.OPTIONAL;
	private static final int MESSAGES = ProtoMessage.TYPE_MESSAGE | ProtoMessage.REPEATED;
	private static final Long ZERO = new Long(0);

	private ProtoFields() {
	}

	/** {1 latitude * 10, 2 longitude * 10}. */
	public static final CodeTable VIEWPORT = new CodeTable("Viewport")
			.put(INT, 1, ZERO).put(INT, 2, ZERO);

	/**
	 * {1 VIEWPORT, 2 provider name, 3 provider priority, 6 deadline (ms), 8 1 when there is no
	 * provider, 12 provider slot, 13 provider index}.
	 */
	public static final CodeTable REQUEST = new CodeTable("PositionRequest")
			.put(MESSAGE, 1, VIEWPORT).put(STRING, 2, null).put(INT, 3, ZERO).put(INT, 6, ZERO)
			.put(INT, 8, ZERO).put(INT, 12, ZERO).put(INT, 13, ZERO);

	/** {1 cell details, 2 ProtoTypes.STATS, 3 REQUEST}. */
	public static final CodeTable SESSION = new CodeTable("Session")
			.put(STRING, 1, null).put(MESSAGE, 2, ProtoTypes.STATS).put(MESSAGE, 3, REQUEST);

	/** {3 route mode, 4 option, 5 query or URL, 6 travel mode}. */
	public static final CodeTable ROUTE = new CodeTable("RouteMode")
			.put(INT, 3, ZERO).put(INT, 4, ZERO).put(STRING, 5, null).put(INT, 6, ZERO);

	/** {3 session key, 6 cell id, 7 ProtoTypes.REQUEST}; also the body of the reply. */
	public static final CodeTable CLIENT = new CodeTable("Client")
			.put(STRING, 3, null).put(STRING, 6, null).put(MESSAGE, 7, ProtoTypes.REQUEST);

	/** {1 CLIENT, 2 ROUTE*, 4 SESSION*}. */
	public static final CodeTable ROOT = new CodeTable("Root")
			.put(MESSAGE, 1, CLIENT).put(MESSAGES, 2, ROUTE).put(MESSAGES, 4, SESSION);
}
