/*
 * Mutable integer rectangle given by its top-left corner, width and height. It offers value
 * equality over all four fields and grows in place by union.
 */
package unnamed;

public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public final int getHeight() {
        return height;
    }

    public final int getY() {
        return y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getX() {
        return x;
    }

    public final int getRight() {
        return x + width;
    }

    public final int getBottom() {
        return y + height;
    }

    /**
     * The sum of the fields, so equal rects hash alike, though (1,0,0,0) and (0,1,0,0) collide.
     */
    public final int hashCode() {
        return x + y + width + height;
    }

    public final String toString() {
        return (new StringBuffer()).append(getClass().getName()).append("[")
                .append(x).append(",").append(y).append(",").append(width)
                .append(",").append(height).append("]").toString();
    }

    public final boolean equals(Object obj) {
        // Requires exactly the same class before comparing fields.
        if (obj == null || !obj.getClass().equals(getClass())) {
            return false;
        }
        Rect r = (Rect) obj;
        if (x == r.x && y == r.y && width == r.width && height == r.height) {
            return true;
        }
        return false;
    }

    /**
     * Grows this rect to cover the one at (i, j) sized k by l; for example (0,0,10,10) with
     * (5,5,10,10) becomes (0,0,15,15). The old right and bottom are saved first because x and y
     * change.
     */
    public final void union(int i, int j, int k, int l) {
        int i1 = x + width;
        int j1 = y + height;
        x = Math.min(x, i);
        y = Math.min(y, j);
        width = Math.max(i1, i + k) - x;
        height = Math.max(j1, j + l) - y;
    }

    public final void set(int i, int j, int k, int l) {
        x = i;
        y = j;
        width = k;
        height = l;
    }

    public Rect(int i, int j, int k, int l) {
        x = i;
        y = j;
        width = k;
        height = l;
    }

    public Rect() {
        this(0, 0, 0, 0);
    }

    public final void set(Rect r) {
        x = r.x;
        y = r.y;
        width = r.width;
        height = r.height;
    }
}
