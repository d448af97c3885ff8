package unnamed;

/**
 * Route totals as short texts: a duration in seconds ("25 min", "1 h 05 min") and a distance in
 * metres ("850 m", "12.4 km").
 */
public final class Formatter {
	private Formatter() {
	}

	public static String format(long seconds) {
		long minutes = (seconds + 30) / 60;
		if (minutes < 60) {
			return minutes + " min";
		}
		long rest = minutes % 60;
		return minutes / 60 + " h " + (rest < 10 ? "0" : "") + rest + " min";
	}

	public static String format(int metres) {
		if (metres < 1000) {
			return metres + " m";
		}
		int tenths = (metres + 50) / 100;
		return tenths / 10 + "." + tenths % 10 + " km";
	}
}
