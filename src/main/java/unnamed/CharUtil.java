package unnamed;

/**
 * Line-break rule for wrapping text.
 */
public final class CharUtil {
	private CharUtil() {
	}

	/**
	 * True when a line may break before cur: after a space, a hyphen or a slash, before a space,
	 * and next to an ideographic (CJK) character, which may break anywhere.
	 */
	public static boolean isBreak(char prev, char cur) {
		return cur == ' ' || prev == ' ' || prev == '-' || prev == '/'
				|| isIdeographic(prev) || isIdeographic(cur);
	}

	private static boolean isIdeographic(char c) {
		return c >= '\u3000' && c < '\ud800';
	}
}
