package unnamed;

/**
 * Prepares text for a Japanese system font: full-width forms of ASCII (U+FF01..U+FF5E) and the
 * ideographic space become their ASCII counterparts, which these fonts draw at their own width.
 */
public final class TextCodec {
	private TextCodec() {
	}

	public static String encode(String text) {
		if (text == null) {
			return null;
		}
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (c >= '\uff01' && c <= '\uff5e') {
				chars[i] = (char) (c - 0xfee0);
			} else if (c == '\u3000') {
				chars[i] = ' ';
			}
		}
		return new String(chars);
	}
}
