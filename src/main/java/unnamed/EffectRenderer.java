/*
 * Decorates another FontRenderer. Metric and colour calls go straight to the wrapped renderer, and
 * each draw call paints a shadow pass and then the normal pass through that same renderer.
 */
package unnamed;

/**
 * A FontRenderer that draws its text twice: first in the effect's colour at the effect's offset,
 * then with the wrapped renderer. Metrics are those of the wrapped renderer.
 */
public final class EffectRenderer implements FontRenderer {
    private final FontRenderer base;
    private final FontEffect effect;

    public EffectRenderer(FontRenderer base, FontEffect effect) {
        this.base = base;
        this.effect = effect;
    }

    public int charWidth(char c) {
        // The widths leave out the shadow offset, so with a width of 40 and dx 1 the drawn pixels
        // reach 41.
        return base.charWidth(c);
    }

    public int stringWidth(String str) {
        return base.stringWidth(str);
    }

    public int substringWidth(String str, int offset, int len) {
        return base.substringWidth(str, offset, len);
    }

    public int getFontHeight() {
        return base.getFontHeight();
    }

    public int getBaseline() {
        return base.getBaseline();
    }

    public int getColor() {
        return base.getColor();
    }

    public void setColorValue(int c) {
        base.setColorValue(c);
    }

    public void drawString(GraphicsContext g, String s, int x, int y) {
        // The colour is saved because setColorValue changes the wrapped renderer. Restoring it
        // lets the main text keep its own colour and leaves the renderer as the caller set it.
        int color = base.getColor();
        base.setColorValue(effect.color);
        // The shadow is drawn first so the main text covers it where they overlap.
        base.drawString(g, s, x + effect.dx, y + effect.dy);
        base.setColorValue(color);
        base.drawString(g, s, x, y);
    }

    public void drawSubstring(GraphicsContext g, String s, int offset, int len, int x, int y) {
        int color = base.getColor();
        base.setColorValue(effect.color);
        // This follows the same save, shadow, restore and draw order as drawString, for the range
        // from offset of length len.
        base.drawSubstring(g, s, offset, len, x + effect.dx, y + effect.dy);
        base.setColorValue(color);
        base.drawSubstring(g, s, offset, len, x, y);
    }
}
