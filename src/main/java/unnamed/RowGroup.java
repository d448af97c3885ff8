package unnamed;

/**
 * A row of widgets side by side, such as a label and its value; each child keeps its own x.
 */
public class RowGroup extends WidgetContainer {
    private final boolean focusable;

    public RowGroup(boolean focusable) {
        this.focusable = focusable;
    }

    public void add(Widget child) {
        super.add(child);
        setSize(Math.max(width, child.getRight()), Math.max(height, child.getBottom()));
    }

    public boolean isSelectable() {
        return focusable;
    }
}
