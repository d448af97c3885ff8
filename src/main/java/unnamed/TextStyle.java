package unnamed;

/**
 * Font and colour of a text run, with the advances of the low characters cached.
 */
public final class TextStyle {
    private final FontRenderer font;
    private final int color;
    private int[] charWidths;

    public TextStyle(FontRenderer font, int color) {
        this.font = font;
        this.color = color;
    }

    public FontRenderer getFont() {
        return font;
    }

    /** The colour at strength level (0..4) over white: 4 is the colour itself. */
    public int colorFor(int level) {
        int rgb = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int c = (color >> shift) & 0xFF;
            rgb |= (0xFF - (0xFF - c) * level / 4) << shift;
        }
        return (color & 0xFF000000) | rgb;
    }

    /** Advances of the characters 0..127. */
    public int[] getCharWidths() {
        if (charWidths == null) {
            charWidths = new int[128];
            for (char c = 0; c < 128; c++) {
                charWidths[c] = font.charWidth(c);
            }
        }
        return charWidths;
    }
}
