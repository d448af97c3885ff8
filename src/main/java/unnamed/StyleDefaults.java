package unnamed;

/**
 * The bodies of the two envelopes in StyleTables: the reply's (DEFAULT_STYLE, whose field 3 is
 * the session key) and the request's (ALT_STYLE).
 */
public final class StyleDefaults {
	private StyleDefaults() {
	}

	public static final CodeTable DEFAULT_STYLE = ProtoFields.CLIENT;
	public static final CodeTable ALT_STYLE = ProtoFields.ROOT;
}
