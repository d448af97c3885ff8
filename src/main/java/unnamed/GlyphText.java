package unnamed;

/**
 * Text with icons in it: char 1 followed by a glyph's char stands for that glyph (see
 * Selection.iconText). The glyph comes from two layers, the server icons (RemoteIconCache) first
 * and the wrapped font where they lack it; the rest of the text goes to the wrapped font. The font
 * is the lower layer.
 */
public final class GlyphText implements FontRenderer, Layer {
    private final FontRenderer font;

    public GlyphText(FontRenderer font) {
        this.font = font;
    }

    /** The two glyph layers, made on first use: the icon cache is the one shared instance. */
    private Layer glyphs;

    private Layer glyphs() {
        if (glyphs == null) {
            glyphs = new LocationTracker2(Layouts.current().savedState, this);
        }
        return glyphs;
    }

    public int getCharWidth(char ch) {
        return font.charWidth(ch);
    }

    public int getCharHeight(char ch) {
        return font.getFontHeight();
    }

    public boolean drawChar(char ch, GraphicsContext g, int x, int y) {
        font.drawString(g, String.valueOf(ch), x, y);
        return true;
    }

    public boolean hasChar(char ch) {
        return true;
    }

    public String getText() {
        return "";
    }

    public int charWidth(char c) {
        return c == 1 ? 0 : glyphs().getCharWidth(c);
    }

    public int stringWidth(String str) {
        return draw(null, str, 0, str.length(), 0, 0);
    }

    public int substringWidth(String str, int offset, int len) {
        return draw(null, str, offset, len, 0, 0);
    }

    public int getFontHeight() {
        return font.getFontHeight();
    }

    public int getBaseline() {
        return font.getBaseline();
    }

    public int getColor() {
        return font.getColor();
    }

    public void setColorValue(int c) {
        font.setColorValue(c);
    }

    public void drawString(GraphicsContext g, String s, int x, int y) {
        draw(g, s, 0, s.length(), x, y);
    }

    public void drawSubstring(GraphicsContext g, String s, int offset, int len, int x, int y) {
        draw(g, s, offset, len, x, y);
    }

    /** Draws the text (when g is given) in runs of plain text and glyphs; returns its width. */
    private int draw(GraphicsContext g, String s, int offset, int len, int x, int y) {
        Layer glyphs = glyphs();
        int end = offset + len;
        int left = x;
        int run = offset;
        for (int i = offset; i <= end; i++) {
            boolean icon = i + 1 < end && s.charAt(i) == 1;
            if ((icon || i == end) && i > run) {
                if (g != null) {
                    font.drawSubstring(g, s, run, i - run, x, y);
                }
                x += font.substringWidth(s, run, i - run);
            }
            if (icon) {
                char c = s.charAt(++i);
                if (g != null) {
                    glyphs.drawChar(c, g, x, y);
                }
                x += glyphs.getCharWidth(c);
                run = i + 1;
            }
        }
        return x - left;
    }
}
