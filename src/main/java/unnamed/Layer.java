package unnamed;

/**
 * A source of glyphs drawn in place of characters (icon fonts, server icons).
 */
public interface Layer {
    int getCharWidth(char ch);

    int getCharHeight(char ch);

    boolean drawChar(char ch, GraphicsContext g, int x, int y);

    boolean hasChar(char ch);

    /** The characters this source can draw. */
    String getText();
}
