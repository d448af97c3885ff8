/*
 * Holds one lazily created set of client fields and turns it into two messages. The request
 * message carries locale, region and code. The stats message carries the creation time plus a
 * nested client message with platform, OS version and level. Every field is fixed once the
 * instance is built.
 */
package unnamed;

public final class ClientInfo {
	private final String     platform;
	private final String     osVersion;
	private final int           code;
	private final int           level;
	private final String     locale;
	private final String     region;
	private final long     createdAt;
	private static ClientInfo instance;
	private ClientInfo(String platform, String osVersion, int unused,
			int code, int level,
			String locale, String region) {
		this.platform  = platform;
		this.osVersion = osVersion;
		this.code      = code;
		this.level     = level;
		this.locale    = locale;
		this.region    = region;
		this.createdAt = System.currentTimeMillis();
	}
	/**
	 * Not synchronized. The only instance built here has every string null and every number -1, so
	 * isEmpty returns true and toRequestProto returns null for it.
	 */
	public static ClientInfo getInstance() {
		if (instance == null) {
			instance = new ClientInfo(null, null, -1, -1, -1,
					null, null);
		}
		return instance;
	}
	/**
	 * Returns null instead of an empty message when locale and region are empty and code is -1.
	 * Each value that is set goes to its own field number: 1, 2 or 3.
	 */
	public final ProtoMessage toRequestProto() {
		boolean empty = true;
		ProtoMessage out = new ProtoMessage(ProtoTypes.REQUEST);
		if (!TextUtils.isEmpty(locale)) {
			empty = false;
			out.setString(1, locale);
		}
		if (!TextUtils.isEmpty(region)) {
			empty = false;
			out.setString(2, region);
		}
		if (code != -1) {
			out.setInt(3, code);
			empty = false;
		}
		if (empty) return null;
		return out;
	}
	public final boolean isEmpty() {
		String platform = this.platform;
		return TextUtils.isEmpty(platform) && TextUtils.isEmpty(locale) && TextUtils.isEmpty(region) && code == -1;
	}
	public final ProtoMessage toStatsProto() {
		ProtoMessage out = new ProtoMessage(ProtoTypes.STATS);
		out.setLong(1, createdAt);
		ProtoMessage client = new ProtoMessage(ProtoTypes.CLIENT);
		client.setString(1, platform);
		client.setString(2, osVersion);
		client.setInt(4, level);
		out.setMessage(2, client);
		return out;
	}
	/**
	 * Hashes on platform alone, and gives 0 when platform is null.
	 */
	public final int hashCode() {
		if (platform != null) return platform.hashCode();
		return 0;
	}
	public final boolean equals(Object obj) {
		if (this != obj) {
			if (obj != null && getClass() == obj.getClass()) {
				ClientInfo ci = (ClientInfo)obj;
				platform.getClass();
				String otherPlatform = ci.platform;
			}
			return false;
		}
		return true;
	}
}
