package unnamed;

import java.util.Vector;

/**
 * A widget holding child widgets. One child at most is active (focused); keys go to it first, and
 * unhandled up/down keys move the focus to the previous/next selectable child. The children are
 * painted shifted by the scroll offset, which follows the active child.
 */
public class WidgetContainer extends Widget {
    public Vector children = new Vector();
    private Widget active;
    // Scroll offset of the content; scrollTarget is where the animation is heading.
    public int scrollY;
    private int scrollTarget;
    // How deep the key being dispatched is inside containers; only the outermost call scrolls.
    private static int dispatchDepth;

    public WidgetContainer() {
    }

    public WidgetContainer(int x, int y, int w, int h) {
        super(x, y, w, h);
    }

    public void add(Widget child) {
        children.addElement(child);
        child.parent = this;
        child.repaint();
    }

    public final boolean hasChildren() {
        return !children.isEmpty();
    }

    public final int childCount() {
        return children.size();
    }

    public final Widget getChild(int index) {
        return (Widget) children.elementAt(index);
    }

    public final int indexOf(Widget child) {
        return children.indexOf(child);
    }

    /** Drops all children and the scroll offset. */
    public void clearLayout() {
        for (int i = 0; i < children.size(); i++) {
            getChild(i).parent = null;
        }
        children.removeAllElements();
        active = null;
        scrollY = scrollTarget = 0;
        repaint();
    }

    /** Makes child the active child, adding it first when it is not a child yet. */
    public final void setActiveItem(Widget child) {
        if (indexOf(child) < 0) {
            add(child);
        }
        changeActive(child);
        scrollTo(child, true);
    }

    public final Widget getFocused() {
        return active;
    }

    public final int getFocusIndex() {
        return indexOf(active);
    }

    /**
     * Called by a child that takes the focus: it becomes the active child, and this container
     * becomes active in its own parent.
     */
    public void focusChild(Widget child) {
        changeActive(child);
        scrollTo(child, false);
        requestFocus();
    }

    private void changeActive(Widget child) {
        Widget old = active;
        if (old != child) {
            active = child;
            if (old != null) {
                old.onStateChanged(false);
            }
            if (child != null) {
                child.onStateChanged(true);
            }
        }
    }

    /** Focuses w, which may sit in a nested container; null clears the focus here. */
    public final void select(Widget w) {
        if (w == null) {
            changeActive(null);
        } else {
            w.requestFocus();
        }
    }

    public final void setFocus(int index) {
        select(index >= 0 && index < childCount() ? getChild(index) : null);
    }

    /** Focuses the first selectable child; returns false when there is none. */
    public final boolean selectFirst() {
        for (int i = 0; i < childCount(); i++) {
            if (getChild(i).isSelectable()) {
                select(getChild(i));
                return true;
            }
        }
        return false;
    }

    public boolean isSelectable() {
        for (int i = 0; i < childCount(); i++) {
            if (getChild(i).isSelectable()) {
                return true;
            }
        }
        return false;
    }

    public void onStateChanged(boolean focused) {
        if (!focused && active != null) {
            active.onStateChanged(false);
        }
        super.onStateChanged(focused);
    }

    /** The active leaf below this container, or this container when nothing below is active. */
    public Widget getRootIfActive() {
        if (!isActiveChild()) {
            return null;
        }
        Widget leaf = (active != null) ? active.getRootIfActive() : null;
        return (leaf != null) ? leaf : this;
    }

    /** Directions 1 and 2 step to the previous and next child; -1 when there is none. */
    public int findNeighbor(int direction, int anchorIndex) {
        int next;
        switch (direction) {
            case 1:
                next = (anchorIndex < 0) ? childCount() - 1 : anchorIndex - 1;
                break;
            case 2:
                next = anchorIndex + 1;
                break;
            default:
                return -1;
        }
        return (next >= 0 && next < childCount()) ? next : -1;
    }

    /**
     * The active child handles the key first. Up and down then move the focus to the next
     * selectable child that way; a shortcut fires its item. When nothing used up or down, the
     * outermost container scrolls the nearest scrollable area around the focus. -2 when the key
     * was used, -3 when an item fired, -1 otherwise.
     */
    public int findIndex(KeyEvent key) {
        dispatchDepth++;
        try {
            int result = dispatch(key);
            if (result == -1 && dispatchDepth == 1 && (key.action == 1 || key.action == 2)) {
                result = scrollAround(key.action == 1 ? -1 : 1) ? -2 : -1;
            }
            return result;
        } finally {
            dispatchDepth--;
        }
    }

    private int dispatch(KeyEvent key) {
        int result = (active != null) ? active.findIndex(key) : -1;
        if (result != -1) {
            return result;
        }
        int index = findNeighbor(key.action, getFocusIndex());
        for (int guard = childCount(); index >= 0 && guard > 0; guard--) {
            Widget w = getChild(index);
            if (w.isSelectable() && w.visible) {
                select(w);
                if (w instanceof WidgetContainer && ((WidgetContainer) w).active == null) {
                    ((WidgetContainer) w).findIndex(key);
                }
                return -2;
            }
            index = findNeighbor(key.action, index);
        }
        for (int i = 0; i < childCount(); i++) {
            Widget w = getChild(i);
            if (w instanceof TextItem && ((TextItem) w).matchesShortcut(key)) {
                select(w);
                return -3;
            }
        }
        return -1;
    }

    /** Scrolls by half a view the innermost area holding the focus that can still scroll. */
    private boolean scrollAround(int direction) {
        Widget leaf = getRootIfActive();
        WidgetContainer c = (leaf instanceof WidgetContainer) ? (WidgetContainer) leaf
                : (leaf != null) ? leaf.parent : this;
        for (; c != null; c = c.parent) {
            int old = c.scrollTarget;
            c.setScrollTarget(old + direction * c.getViewHeight() / 2, false);
            if (c.scrollTarget != old) {
                return true;
            }
        }
        return false;
    }

    /** Top of the area that shows the children. */
    public int getContentTop() {
        return 0;
    }

    /** Height of the area that shows the children. */
    public int getViewHeight() {
        return height;
    }

    /** Bottom of the lowest child. */
    public final int getContentHeight() {
        int bottom = 0;
        for (int i = 0; i < childCount(); i++) {
            bottom = Math.max(bottom, getChild(i).getBottom());
        }
        return bottom;
    }

    private void setScrollTarget(int target, boolean jump) {
        int max = Math.max(0, getContentHeight() - getContentTop() - getViewHeight());
        scrollTarget = Math.max(0, Math.min(max, target));
        if (jump && scrollY != scrollTarget) {
            scrollY = scrollTarget;
            repaint();
        }
    }

    /** Scrolls the nearest way so that the focused widget inside child is visible. */
    private void scrollTo(Widget child, boolean jump) {
        Widget leaf = child.getRootIfActive();
        if (leaf == null) {
            leaf = child;
        }
        int top = leaf.getYRelativeTo(this) + scrollY;
        int bottom = top + leaf.height;
        int viewTop = getContentTop();
        int viewHeight = getViewHeight();
        int target = scrollTarget;
        if (top < target + viewTop) {
            target = top - viewTop;
        } else if (bottom > target + viewTop + viewHeight) {
            target = Math.min(top, bottom - viewHeight) - viewTop;
        }
        setScrollTarget(target, jump);
    }

    /** Moves the scroll offset toward its target by an amount that grows with the elapsed time. */
    public void updateScroll(int elapsed) {
        if (scrollY != scrollTarget) {
            scrollY = MathUtil.stepToward(scrollY, scrollTarget, elapsed);
            repaint();
        }
    }

    /** The animation tick: the scroll, then the active child. */
    public void onSelectionChanged(int elapsed) {
        updateScroll(elapsed);
        if (active != null) {
            active.onSelectionChanged(elapsed);
        }
    }

    /** Keeps the focus visible after the children moved; true when the scroll offset changed. */
    public boolean layoutChildren(Widget focused, int flags) {
        int old = scrollY;
        if (focused != null && indexOf(focused) >= 0) {
            changeActive(focused);
        }
        setScrollTarget(scrollTarget, true);
        if (active != null) {
            scrollTo(active, true);
        }
        return old != scrollY;
    }

    public final void layoutItems() {
        layoutChildren(active, 0);
    }

    public void onChildBoundsChanged(Widget child) {
        if (child == active) {
            scrollTo(child, false);
        }
    }

    /** The x offset of the children. */
    public int getItemCount() {
        return 0;
    }

    public int getChildOffsetY() {
        return -scrollY;
    }

    public boolean isVisibleRect(int x, int y, int w, int h) {
        if (x >= width || y >= height || x + w <= 0 || y + h <= 0) {
            return false;
        }
        return super.isVisibleRect(x, y, w, h);
    }

    /** Paints the children inside this container's bounds. */
    public void onPaint(GraphicsContext g, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, width, height);
        int cx = x + getItemCount();
        int cy = y + getChildOffsetY();
        for (int i = 0; i < childCount(); i++) {
            getChild(i).paintIfVisible(g, cx, cy);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
