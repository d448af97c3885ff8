/*
 * Keeps a rectangular element's position, size, visibility and parent link, and turns every change
 * to them into repaint requests. Each setter compares old and new values and, on a change, passes
 * the old bounds to updateBounds. updateBounds invalidates the old and new areas, calls onResize
 * and notifies the parent. invalidateRect climbs the parent chain, shifting coordinates at each
 * level; at the root the dirty area collects in pendingRect until takePendingRect drains it. Focus
 * goes through requestFocus to the parent's focusChild, and route data such as start and end items
 * comes from the host.
 */
package unnamed;

public class Widget implements DirectionsModel, Measurable {
    public int posX;
    public int posY;
    /**
     * Only the RouteContext constructor sets this; getStartItems, getEndItems, getCacheId and
     * shouldShowStartItems read through it, and isReady reports whether it is non-null.
     */
    private RouteContext host;
    public WidgetContainer parent;
    public boolean stateFlag;
    public boolean visible;
    public int width;
    public int height;
    /**
     * Dirty area gathered while this widget has no parent; null means nothing is pending.
     */
    private Rect pendingRect;

    public void onPaint(GraphicsContext g, int x, int y) {
    }

    public boolean isOpaque() {
        return false;
    }

    public int getItemCount() {
        return -1;
    }

    public int getPriority() {
        // Selectable widgets rank 1000 and all others rank 0.
        return isSelectable() ? 1000 : 0;
    }

    public int getLineColor() {
        return -16777216;
    }

    public Widget getRootIfActive() {
        return (isActiveChild()) ? this : null;
    }

    public boolean isClickable() {
        return false;
    }

    public boolean shouldShowStartItems() {
        return host.showStartItems && getStartItems().length > 0;
    }

    public int getCacheId() {
        return host.getHostExtent();
    }

    public LatLng[] getStartItems() {
        return host.getStartItems();
    }

    public LatLng[] getEndItems() {
        return host.getEndItems();
    }

    public int getLayer() {
        return -1;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isReady() {
        return host != null;
    }

    public int getPreferredWidth() {
        return width;
    }

    public int getPreferredHeight() {
        return getMeasuredHeight();
    }

    public void arrange(int w, int h) {
        // Each axis is capped at its preferred size; with w = 50 and a preferred width of 80 the
        // width becomes 50. setSize does nothing if the result equals the current size.
        setSize(Math.min(w, getPreferredWidth()), Math.min(h, getPreferredHeight()));
    }

    public LatLng[][] getGrid() {
        return (LatLng[][]) null;
    }

    public int getHeight() {
        return height;
    }

    public int getMeasuredHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getTotalHeight() {
        return height;
    }

    public void onStateChanged(boolean stateFlag) {
        repaint();
    }

    public int getItem(int i) {
        // Index 0 gets its own value, the last index of getEndItems another, and every other index
        // a third. With three end items, i = 2 takes the last-index branch and i = 1 the default;
        // with one end item, i = 0 is caught by the outer check first.
        if (i != 0) {
            return (i == getEndItems().length - 1) ? -65536 : -16384;
        } else {
            return -16711936;
        }
    }

    public void onResize(int oldX, int oldWidth) {
    }

    public boolean isVisibleRect(int x, int y, int w, int h) {
        // Recurses toward the root, shifting the rectangle at each level by this widget's position
        // plus the parent's getItemCount() and getChildOffsetY() offsets; a widget with no parent
        // counts every rectangle as visible.
        return (parent == null) ? true : parent.isVisibleRect(posX + x + parent.getItemCount(), posY + y + parent.getChildOffsetY(), w, h);
    }

    public void onMove(int x, int y) {
    }

    public final boolean tryScrollBy(int dx, int dy, boolean consume) {
        // The caller's consume flag becomes clampOffset's rejectOutside and consume is forced
        // true. A selectable widget therefore requests focus unless consume is set and (dx, dy)
        // falls outside 0..width by 0..height.
        return clampOffset(dx, dy, new int[]{0, 0}, true, consume);
    }

    public void requestFocus() {
        if (parent != null) {
            parent.focusChild(this);
        }
    }

    public boolean isSelectable() {
        return false;
    }

    // Always false: the mask is zero.
    public final boolean hasFlag(int n) {
        return (0 & n) != 0;
    }

    public void onSelectionChanged(int n) {
    }

    public int findIndex(KeyEvent key) {
        return -1;
    }

    public void resetState() {
        // Routed through onStateChanged so overrides see the reset; the base version only
        // repaints.
        onStateChanged(false);
    }

    public final void invalidateRect(int x, int y, int w, int h) {
        if (parent != null) {
            // Only the root keeps a pending rectangle; child widgets translate the area into
            // parent coordinates and hand it up.
            parent.invalidateRect(posX + x + parent.getItemCount(), posY + y + parent.getChildOffsetY(), w, h);
        } else if (pendingRect == null) {
            // The first invalidation creates the rectangle and later ones widen it by union.
            pendingRect = new Rect(x, y, w, h);
        } else {
            pendingRect.union(x, y, w, h);
        }
    }

    public final void repaint() {
        invalidateRect(0, 0, width, height);
    }

    public final boolean isVisibleOnScreen() {
        // True when this widget is the active child and some part passes the ancestors' visibility
        // checks; otherwise the answer falls back to isOpaque, which is false here.
        return (!isActiveChild() || !isVisibleRect(0, 0, width, height)) ? isOpaque() : true;
    }

    public int getLineWidth(ZoomLevel inZoom) {
        // Zoom levels above 11 get 5 and all lower levels get 4.
        return (inZoom.level > 11) ? 5 : 4;
    }

    public final void setY(int y) {
        if (posY != y) {
            int oldY = posY;
            posY = y;
            updateBounds(posX, oldY, width, height);
        }
    }

    public final void setX(int x) {
        if (posX != x) {
            int oldX = posX;
            posX = x;
            updateBounds(oldX, posY, width, height);
        }
    }

    public final void setHeight(int height) {
        if (this.height != height) {
            int oldHeight = this.height;
            this.height = height;
            updateBounds(posX, posY, width, oldHeight);
        }
    }

    public final void setWidth(int width) {
        if (this.width != width) {
            int oldWidth = this.width;
            this.width = width;
            updateBounds(posX, posY, oldWidth, height);
        }
    }

    /**
     * The arguments are the previous bounds in parent coordinates, as every setter passes them.
     */
    public final void updateBounds(int x, int y, int width, int height) {
        // Subtracting the new position makes the old area local: moving from x = 10 to x = 30 with
        // width 20 invalidates local x = -20..0, and the next line covers the new 0..20.
        invalidateRect(x - posX, y - posY, width, height);
        invalidateRect(0, 0, this.width, this.height);
        // onResize receives the old x and old width, not the new ones.
        onResize(x, width);
        if (parent != null) {
            parent.onChildBoundsChanged(this);
        }
    }

    public final int getXRelativeTo(Widget rootParent) {
        // The recursion stops at rootParent with 0, so rootParent must be this widget or an
        // ancestor or the walk reaches a null parent. Each level adds posX plus the parent's
        // getItemCount() offset.
        return (rootParent != this) ? posX + parent.getXRelativeTo(rootParent) + parent.getItemCount() : 0;
    }

    public final int getYRelativeTo(Widget rootParent) {
        return (rootParent != this) ? posY + parent.getYRelativeTo(rootParent) + parent.getChildOffsetY() : 0;
    }

    public boolean isActiveChild() {
        // A parentless widget counts as active; otherwise only the parent's focused child does.
        return (parent == null || this == parent.getFocused()) ? true : false;
    }

    public void fillLocalBounds(Rect outRect) {
        outRect.x = 0;
        outRect.y = 0;
        outRect.width = width;
        outRect.height = height;
    }

    public boolean deselectInto(int depth, Rect outRect, boolean select) {
        // Only a selectable widget that is not the focused child qualifies; depth is never read.
        if (!isActiveChild() && isSelectable()) {
            // outRect is optional and, when given, receives the local bounds as in
            // fillLocalBounds.
            if (outRect != null) {
                outRect.x = 0;
                outRect.y = 0;
                outRect.width = width;
                outRect.height = height;
            }
            if (select) {
                trySelect();
            }
            return true;
        }
        return false;
    }

    public final void setPosition(int x, int y) {
        if (posX != x || posY != y) {
            int oldX = posX;
            int oldY = posY;
            posX = x;
            posY = y;
            updateBounds(oldX, oldY, width, height);
        }
    }

    public final boolean trySelect() {
        if (isSelectable()) {
            requestFocus();
            return true;
        }
        return false;
    }

    public final void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            // paintIfVisible reads this flag, so the old area is repainted on either change.
            repaint();
        }
    }

    public final void setSize(int width, int height) {
        if (this.width != width || this.height != height) {
            int oldWidth = this.width;
            int oldHeight = this.height;
            this.width = width;
            this.height = height;
            // The old size is paired with the current position for updateBounds.
            updateBounds(posX, posY, oldWidth, oldHeight);
        }
    }

    public final void setBounds(int x, int y, int width, int height) {
        if (posX != x || posY != y || this.width != width || this.height != height) {
            int oldX = posX;
            int oldY = posY;
            int oldWidth = this.width;
            int oldHeight = this.height;
            posX = x;
            posY = y;
            this.width = width;
            this.height = height;
            updateBounds(oldX, oldY, oldWidth, oldHeight);
        }
    }

    public final Rect takePendingRect() {
        Rect rect = pendingRect;
        // Clearing lets the next root invalidation start a new rectangle.
        pendingRect = null;
        return rect;
    }

    public final boolean deselectWithBounds(int depth, Rect outRect) {
        return deselectInto(depth, outRect, false);
    }

    public final boolean deselect(int depth) {
        return deselectInto(depth, null, true);
    }

    public final int getRight() {
        return posX + width;
    }

    public final int getBottom() {
        return posY + height;
    }

    public final Widget getRootWidget() {
        return (parent != null) ? parent.getRootWidget() : this;
    }

    public final void paintIfVisible(GraphicsContext gfx, int offsetX, int offsetY) {
        int px = offsetX + posX;
        int py = offsetY + posY;
        boolean hit;
        if (visible) {
            int clipY = gfx.getClipY();
            // Edges that merely touch count as no overlap: with clipY 0 and clip height 100, a
            // widget at py = 100 is skipped.
            if (clipY >= py + height || py >= clipY + gfx.getClipHeight()) {
                hit = false;
            } else {
                int cx = gfx.getClipX();
                // The horizontal test mirrors the vertical one; onPaint runs only when both axes
                // overlap the clip.
                if (cx >= px + width || px >= cx + gfx.getClipWidth()) {
                    hit = false;
                } else {
                    hit = true;
                }
            }
        } else {
            hit = false;
        }
        if (hit) {
            onPaint(gfx, px, py);
        }
    }

    /**
     * Flags 1 and 8 keep the reference coordinate, 2 and 16 align to the far edge, and 4 and 32
     * center with integer division, so parentW 100 and width 45 add 27.
     */
    public final void setAligned(int refX, int refY, int parentW, int parentH) {
        if (!hasFlag(1)) {
            if (hasFlag(2)) {
                refX += parentW - width;
            } else if (hasFlag(4)) {
                refX += (parentW - width) / 2;
            }
        }
        if (!hasFlag(8)) {
            if (hasFlag(16)) {
                refY += parentH - height;
            } else if (hasFlag(32)) {
                refY += (parentH - height) / 2;
            }
        }
        setPosition(refX, refY);
    }

    // Stores how far (x, y) lies outside the widget's bounds on each axis.
    public boolean clampOffset(int x, int y, int[] outOffsets, boolean consume, boolean rejectOutside) {
        if (isSelectable()) {
            int w = width;
            int h = height;
            // With width 50: x = -5 gives 5, x = 60 gives 10, and x = 50 gives 0, since the far
            // edge counts as inside.
            int dx = (x < 0) ? -x : ((x <= w) ? 0 : x - w);
            int dy = (y < 0) ? -y : ((y <= h) ? 0 : y - h);
            outOffsets[0] = dx;
            outOffsets[1] = dy;
            // Rejection comes before the consume step, so an outside point never focuses the
            // widget.
            if ((dx != 0 || dy != 0) && rejectOutside) {
                return false;
            }
            if (consume) {
                requestFocus();
            }
            return true;
        }
        // A non-selectable widget returns false and leaves outOffsets untouched.
        return false;
    }

    public Widget() {
        // Both plain constructors make the widget visible; the RouteContext constructor leaves
        // visible false.
        visible = true;
    }

    public Widget(int x, int y, int width, int height) {
        visible = true;
        posX = x;
        posY = y;
        this.width = width;
        this.height = height;
    }

    public Widget(RouteContext host) {
        // Position and width stay 0 and visible stays false; only height and host are set.
        height = -1463791361;
        this.host = host;
    }
}
