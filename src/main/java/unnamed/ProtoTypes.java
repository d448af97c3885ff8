package unnamed;

/**
 * Schemas of the client details that ClientInfo sends.
 */
public final class ProtoTypes {
	private static final int INT = ProtoMessage.TYPE_INT | ProtoMessage.OPTIONAL;
	private static final int STRING = ProtoMessage.TYPE_STRING | ProtoMessage.OPTIONAL;
	private static final int MESSAGE = ProtoMessage.TYPE_MESSAGE | ProtoMessage.OPTIONAL;

	private ProtoTypes() {
	}

	/** {1 locale, 2 region, 3 code}. */
	public static final CodeTable REQUEST = new CodeTable("ClientRequest")
			.put(STRING, 1, null).put(STRING, 2, null).put(INT, 3, new Long(-1));

	/** {1 platform, 2 OS version, 4 level}. */
	public static final CodeTable CLIENT = new CodeTable("ClientPlatform")
			.put(STRING, 1, null).put(STRING, 2, null).put(INT, 4, new Long(-1));

	/** {1 creation time in ms, 2 CLIENT}. */
	public static final CodeTable STATS = new CodeTable("ClientStats")
			.put(INT, 1, new Long(0)).put(MESSAGE, 2, CLIENT);
}
