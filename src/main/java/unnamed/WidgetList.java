package unnamed;

/**
 * Children placed one after another, side by side when horizontal, else one under the other,
 * with spacing between them; the list takes the size they need.
 */
public final class WidgetList extends WidgetContainer {
    private final boolean horizontal;
    private final int spacing;

    public WidgetList(boolean horizontal, int spacing) {
        this.horizontal = horizontal;
        this.spacing = spacing;
    }

    public void add(Widget w) {
        int gap = hasChildren() ? spacing : 0;
        if (horizontal) {
            w.setPosition(width + gap, 0);
        } else {
            w.setPosition(0, height + gap);
        }
        super.add(w);
        setSize(Math.max(width, w.getRight()), Math.max(height, w.getBottom()));
    }
}
