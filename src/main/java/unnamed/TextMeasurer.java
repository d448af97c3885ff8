package unnamed;

/**
 * Measures text with a renderer: [0] is the widest line in pixels, [1] the number of lines.
 */
public final class TextMeasurer {
    private TextMeasurer() {
    }

    public static int[] measure(FontRenderer font, String text, TextBreak breaker) {
        if (breaker == null) {
            return new int[]{font.stringWidth(text), 1};
        }
        int widest = 0;
        int lines = 0;
        int start = 0;
        int len = text.length();
        do {
            int end = breaker.lineEnd(text, start);
            if (end <= start) {
                end = len;
            }
            widest = Math.max(widest, font.substringWidth(text, start, end - start));
            lines++;
            start = end;
        } while (start < len);
        return new int[]{widest, lines};
    }
}
