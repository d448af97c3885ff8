package unnamed;

import java.util.Vector;

/**
 * A page of rows stacked top to bottom; its height follows its rows, and the box showing it
 * scrolls it. Rows inserted as static (titles, text) are passed over when the focus moves.
 */
public class PageNode extends WidgetContainer {

    /** Width kept free at the right of the rows. */
    public int reservedWidth;
    private final Vector staticRows = new Vector();

    public PageNode(int x, int y, int w, int h) {
        super(x, y, w, h);
    }

    /** Adds w under the last row. */
    public void add(Widget w) {
        w.setY(getContentHeight());
        super.add(w);
        setHeight(getContentHeight());
    }

    public final void insert(Widget w, boolean isStatic) {
        if (isStatic) {
            staticRows.addElement(w);
        }
        add(w);
    }

    /** Skips static rows. */
    public int findNeighbor(int direction, int anchorIndex) {
        int next = super.findNeighbor(direction, anchorIndex);
        while (next >= 0 && staticRows.contains(getChild(next))) {
            next = super.findNeighbor(direction, next);
        }
        return next;
    }

    /** Restacks the rows, which may have changed height, then keeps the focus in view. */
    public boolean layoutChildren(Widget focused, int flags) {
        int y = 0;
        for (int i = 0; i < childCount(); i++) {
            Widget row = getChild(i);
            row.setY(y);
            y += row.height;
        }
        setHeight(y);
        return super.layoutChildren(focused, flags);
    }

    public final void clear() {
        staticRows.removeAllElements();
        clearLayout();
        setHeight(0);
    }

    public final void clearSelection() {
        select(null);
    }

    /** Whether w is a row of this page or lies inside one. */
    public final boolean contains(Widget w) {
        for (Widget p = w; p != null; p = p.parent) {
            if (p.parent == this) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a row index into its distance from the last row and back, so a focus kept this way
     * stays on the same row when rows are added above it. Negative indexes stay as they are.
     */
    public final int mapIndex(int index) {
        return (index < 0) ? index : childCount() - 1 - index;
    }

    public final void remove(Widget w) {
        int index = indexOf(w);
        if (index >= 0) {
            removeAt(index);
        }
    }

    public final void removeAt(int index) {
        Widget w = getChild(index);
        if (w == getFocused()) {
            select(null);
        }
        repaint();
        children.removeElementAt(index);
        staticRows.removeElement(w);
        w.parent = null;
        layoutChildren(getFocused(), 0);
    }
}
