/*
 * A radio choice drawn as a ring, filled with a dot when selected; select clears every other
 * selected button of its Segment.
 */
package unnamed;

/**
 * One choice of a segment group (radio button); selecting it deselects the others of its group.
 */
public class Button extends Widget {
    public final String label;
    public final Segment group;
    private final FontRenderer font;
    public boolean selected;
    public int color;

    public Button(FontRenderer font, String label, Segment group) {
        super(0, 0, 0, font.getFontHeight() + 4);
        this.font = font;
        this.label = label;
        this.group = group;
        // The button joins its group while being built, so select can reach all of its siblings.
        group.add(this);
    }

    public void select() {
        for (int i = 0; i < group.size(); i++) {
            Button b = group.get(i);
            if (b.selected && b != this) {
                b.selected = false;
                b.repaint();
            }
        }
        selected = true;
        repaint();
    }

    public boolean isSelectable() {
        return true;
    }

    public int findIndex(KeyEvent event) {
        // Fire (action 7) selects the button and answers -2; every other key gives -1 and is left
        // to the caller.
        if (event.action == 7) {
            select();
            return -2;
        }
        return -1;
    }

    public void onPaint(GraphicsContext g, int x, int y) {
        // Ring diameter is font height minus 2 and the dot sits 3 pixels inside it: font height 14
        // gives a 12-pixel ring and a 7-pixel dot.
        int d = font.getFontHeight() - 2;
        if (isActiveChild()) {
            g.setColor(0xFFB5D5F9);
            g.fillRect(x, y, width, height);
        }
        g.setColor(color);
        g.drawArc(x + 2, y + 3, d, d, 0, 360);
        if (selected) {
            g.fillArc(x + 5, y + 6, d - 5, d - 5, 0, 360);
        }
        font.drawString(g, label, x + d + 8, y + 2);
    }
}
