package unnamed;

/**
 * A column of widgets, one under the other with a fixed gap between them.
 */
public class ItemGroup extends WidgetContainer {
    private final boolean focusable;
    private final int spacing;

    public ItemGroup(boolean focusable, int spacing) {
        this.focusable = focusable;
        this.spacing = spacing;
    }

    public void add(Widget child) {
        child.setY(hasChildren() ? height + spacing : 0);
        super.add(child);
        setSize(Math.max(width, child.getRight()), child.getBottom());
    }

    public boolean isSelectable() {
        return focusable;
    }
}
