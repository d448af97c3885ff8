package unnamed;

/**
 * The open row while a TextRoot lays out its items: the used width, the row height (rowHeight) and
 * top (y), and the x of the item placed last (lineStart). Items sit on the bottom of their row.
 */
public final class LineState {
    private final int lineWidth;
    private final int align;
    private int x;
    public int y;
    public int rowHeight;
    public int lineStart;

    /** align: 0 left, 1 centre, 2 right. */
    public LineState(int lineWidth, int align) {
        this.lineWidth = lineWidth;
        this.align = align;
    }

    public int remainingWidth(int fontH) {
        return lineWidth - x;
    }

    /** Part of the vertical slack that goes above an item. */
    public int gapFor(int slack) {
        return slack;
    }

    /** Horizontal shift of a row with unused width left over. */
    public int paddingFor(int unusedW) {
        return (align == 1) ? unusedW / 2 : (align == 2) ? unusedW : 0;
    }

    public void placeLine(int w, int h, int rowH, int flags) {
        lineStart = x;
        x += w;
        rowHeight = Math.max(rowHeight, Math.max(h, rowH));
    }

    /** Ends the open row with height rowH and opens an empty one below it. */
    public void commitRow(int rowH) {
        y += rowH;
        x = 0;
        lineStart = 0;
        rowHeight = 0;
    }

    public boolean isRowEmpty() {
        return x == 0;
    }
}
