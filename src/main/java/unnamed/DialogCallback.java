package unnamed;

/**
 * The look of a TextItem: text colours when plain and focused, and the fill behind a focused item
 * (0 for the standard focus highlight).
 */
public class DialogCallback {
    public final int textColor;
    public final int focusedTextColor;
    public final int focusFill;

    public DialogCallback(int textColor, int focusedTextColor, int focusFill) {
        this.textColor = textColor;
        this.focusedTextColor = focusedTextColor;
        this.focusFill = focusFill;
    }

    /** Paints the background of an item of the given size. */
    public void paintBackground(GraphicsContext g, int x, int y, Widget item, boolean focused) {
        if (focused) {
            if (focusFill == 0) {
                MathUtil.drawFocus(g, x, y, item);
            } else {
                g.setColor(focusFill);
                g.fillRect(x, y, item.width, item.height);
            }
        }
    }
}
