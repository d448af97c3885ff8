package unnamed;

/**
 * Route totals as texts without unit words (those belong to the hidden strings): a duration in
 * seconds in the route screen's own form ("25", "1:05") and a distance in whole metres.
 */
public final class Formatter {
	private Formatter() {
	}

	public static String format(long seconds) {
		return Themes.timeFormat.format(seconds);
	}

	public static String format(int metres) {
		return String.valueOf(metres);
	}
}
