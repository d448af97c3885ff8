/*
 * Paints a title, wrapped by character into at most maxLines lines, above a one-pixel rule.
 */
package unnamed;

/**
 * Section title: text of at most maxLines lines over a rule.
 */
public class TitleItem extends Widget {
    public final String title;
    private final FontRenderer font;
    private final int maxLines;

    public TitleItem(int x, int y, String title, FontRenderer font, int maxLines, int width) {
        // Room for maxLines lines plus 3 pixels; the rule sits 2 pixels above the bottom.
        super(x, y, width, font.getFontHeight() * maxLines + 3);
        this.title = title;
        this.font = font;
        this.maxLines = maxLines;
    }

    public void onPaint(GraphicsContext g, int x, int y) {
        int lineHeight = font.getFontHeight();
        String rest = title == null ? "" : title;
        for (int line = 0; line < maxLines && rest.length() > 0; line++) {
            int n = rest.length();
            // Drops characters until the line fits, but keeps at least one, so each pass makes
            // progress; text past maxLines is not drawn.
            while (n > 1 && font.substringWidth(rest, 0, n) > width) {
                n--;
            }
            font.drawSubstring(g, rest, 0, n, x, y + line * lineHeight);
            rest = rest.substring(n).trim();
        }
        g.setColor(0xFF2A4568);
        g.fillRect(x, y + height - 2, width, 1);
    }
}
