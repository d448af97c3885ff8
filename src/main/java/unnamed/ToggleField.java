/*
 * Paints a labelled check box and flips its checked state when the fire key (action 7) is
 * dispatched to it.
 */
package unnamed;

/**
 * Check box with a label; the fire key flips it.
 */
public class ToggleField extends Widget {
    public final String label;
    private final FontRenderer font;
    public boolean checked;
    public int color;

    public ToggleField(FontRenderer font, String label) {
        // Width starts at zero; only the height, one font line plus 4 pixels, is set here.
        super(0, 0, 0, font.getFontHeight() + 4);
        this.font = font;
        this.label = label;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            repaint();
        }
    }

    public boolean isSelectable() {
        return true;
    }

    /**
     * -2 tells the container the key was used; -1 lets it move the focus or try shortcuts.
     */
    public int findIndex(KeyEvent event) {
        if (event.action == 7) {
            setChecked(!checked);
            return -2;
        }
        return -1;
    }

    public void onPaint(GraphicsContext g, int x, int y) {
        int box = font.getFontHeight() - 2;
        if (isActiveChild()) {
            g.setColor(0xFFB5D5F9);
            g.fillRect(x, y, width, height);
        }
        g.setColor(color);
        g.drawRect(x + 2, y + 3, box, box);
        // The filled mark is inset 3 pixels inside the box.
        if (checked) {
            g.fillRect(x + 5, y + 6, box - 5, box - 5);
        }
        font.drawString(g, label, x + box + 8, y + 2);
    }
}
