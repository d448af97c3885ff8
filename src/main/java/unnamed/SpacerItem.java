/*
 * Fixed-height rows that paint one solid colour; with fullWidth and a parent, the fill runs from
 * the row's own x to the parent's right edge instead of using the row's width.
 */
package unnamed;

/**
 * Blank row of a fixed height, filled with a colour unless the colour is -1.
 */
public class SpacerItem extends Widget {
    public final boolean fullWidth;
    public final int color;

    public SpacerItem(boolean fullWidth, int color, int height) {
        this(0, 0, 0, fullWidth, color, height);
    }

    public SpacerItem(int x, int y, int w, boolean fullWidth, int color, int height) {
        super(x, y, w, height);
        this.fullWidth = fullWidth;
        this.color = color;
    }

    public void onPaint(GraphicsContext g, int x, int y) {
        if (color == -1) {
            return;
        }
        // A parent 240 pixels wide and posX 10 give a 230-pixel fill.
        int w = (fullWidth && parent != null) ? parent.getWidth() - posX : width;
        g.setColor(color);
        g.fillRect(x, y, w, height);
    }
}
