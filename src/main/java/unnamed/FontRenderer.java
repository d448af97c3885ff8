/*
 * Describes how text is measured and drawn for a font: widths, height, baseline and color, with
 * drawing done into a given GraphicsContext.
 */
package unnamed;

public interface FontRenderer {

    int charWidth(char c);

    int stringWidth(String str);

    int substringWidth(String str, int offset, int len);

    int getFontHeight();

    int getBaseline();

    int getColor();

    void setColorValue(int c);

    void drawString(GraphicsContext g, String s, int i, int j);

    void drawSubstring(GraphicsContext g, String s, int i, int j, int k, int l);
}
