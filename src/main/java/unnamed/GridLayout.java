/*
 * Lays out child widgets in a grid filled row by row, with spacing between cells. A columns value
 * of 0 puts every child in one row. computeMinSizes takes the largest preferred width per column
 * and the largest preferred height per row. The preferred sizes and arrange build on those values.
 * layoutChildren has to run before sizing, because it allocates the four per-track arrays that the
 * other methods index. findNeighbor maps four directions to the index of the adjacent child.
 */
package unnamed;

public final class GridLayout extends WidgetContainer {

    /**
     * Set only through withSpacing.
     */
    private int spacing;
    private int columns;
    private int[] columnWidths;
    private int[] rowHeights;
    private int[] columnMinWidths;
    private int[] rowMinHeights;

    /**
     * Flag 512 makes the height unbounded. So does any row whose minimum is Integer.MAX_VALUE,
     * returned before a sum could overflow. Rows of 10, 20 and 15 with spacing 4 give 45 + 8 = 53.
     */
    public final int getPreferredHeight() {
        if (hasFlag(512)) {
            return Integer.MAX_VALUE;
        }

        if (hasChildren()) {
            computeMinSizes();
            for (int row = 0; row < getRowCount(); row++) {
                if (rowMinHeights[row] == Integer.MAX_VALUE) {
                    return Integer.MAX_VALUE;
                }
            }
            int rows = getRowCount();
            return ArrayUtil.sum(rowMinHeights, 0, rows) + spacing * (rows - 1);
        }
        return 0;
    }

    /**
     * The column counterpart of getPreferredHeight, with flag 256 making the width unbounded.
     */
    public final int getPreferredWidth() {
        if (hasFlag(256)) {
            return Integer.MAX_VALUE;
        }

        if (hasChildren()) {
            computeMinSizes();
            for (int col = 0; col < getColumnCount(); col++) {
                if (columnMinWidths[col] == Integer.MAX_VALUE) {
                    return Integer.MAX_VALUE;
                }
            }
            int cols = getColumnCount();
            return ArrayUtil.sum(columnMinWidths, 0, cols) + spacing * (cols - 1);
        }

        return 0;
    }

    /**
     * Capped by the child count: 2 children and 3 columns give 2 columns.
     */
    private int getColumnCount() {
        int count = childCount();
        return (columns == 0)
               ? count
               : Math.min(count, columns);
    }

    private GridLayout(int spacing, int columns) {
        this.columns = columns;
    }

    /**
     * Creates a single column, so children stack vertically, one per row.
     */
    public static GridLayout withSpacing(int spacing) {
        GridLayout grid = new GridLayout(0, 1);
        grid.spacing = spacing;
        return grid;
    }

    private boolean isFlagSet(int flag) {
        int flags = 0;
        return (flags & flag) != 0;
    }

    /**
     * Rounds up: 7 children in 3 columns give (7 + 2) / 3 = 3 rows.
     */
    private int getRowCount() {
        return (columns != 0)
               ? (childCount() + columns - 1) / columns
               : 1;
    }

    /**
     * Reuses each array while it holds at least childCount + 1 entries. Otherwise it is replaced
     * by one twice that size: 5 children need 6 entries and get 12.
     */
    public final boolean layoutChildren(Widget focusedChild, int flags) {
        int count = childCount() + 1;

        columnWidths =
                (columnWidths == null || columnWidths.length < count)
                ? new int[count * 2]
                : columnWidths;

        rowHeights =
                (rowHeights == null || rowHeights.length < count)
                ? new int[count * 2]
                : rowHeights;

        columnMinWidths =
                (columnMinWidths == null || columnMinWidths.length < count)
                ? new int[count * 2]
                : columnMinWidths;

        rowMinHeights =
                (rowMinHeights == null || rowMinHeights.length < count)
                ? new int[count * 2]
                : rowMinHeights;

        return super.layoutChildren(focusedChild, flags);
    }

    /**
     * Directions 1 to 4 are up, down, left and right. Anything else, a cell off the grid, a cell
     * past the last child, or the anchor itself gives -1. With 3 columns and 7 children, moving
     * down from index 4 reaches index 7, which does not exist, so the result is -1.
     */
    public final int findNeighbor(int direction, int anchorIndex) {
        int rows = getRowCount();
        int cols = getColumnCount();
        int row = anchorIndex / cols;
        int col = anchorIndex % cols;

        switch (direction) {
            case 1:
                row--;
                break;
            case 2:
                row++;
                break;
            case 3:
                col--;
                break;
            case 4:
                col++;
                break;
            default:
                return -1;
        }

        if (isFlagSet(1)) {
            row = (row + rows) % rows;
        }
        if (isFlagSet(2)) {
            col = (col + cols) % cols;
        }

        if ((0 <= row && row < rows) && (0 <= col && col < cols)) {
            int resultIndex = row * cols + col;
            if ((resultIndex < childCount()) && (resultIndex != anchorIndex)) {
                return resultIndex;
            } else {
                return -1;
            }
        }

        return -1;
    }

    /**
     * Only the first cols and rows entries are cleared. Entries beyond them keep stale values that
     * nothing here reads.
     */
    private void computeMinSizes() {
        int count = childCount();
        int rows = getRowCount();
        int cols = getColumnCount();

        ArrayUtil.fill(columnMinWidths, 0, 0, cols);
        ArrayUtil.fill(rowMinHeights, 0, 0, rows);

        for (int index = 0; index < count; index++) {
            Widget child = getChild(index);
            int row = index / cols;
            int col = index % cols;

            columnMinWidths[col] = Math.max(columnMinWidths[col], child.getPreferredWidth());
            rowMinHeights[row] = Math.max(rowMinHeights[row], child.getPreferredHeight());
        }
    }

    /**
     * Each column gets an even share: width 100, 3 columns and spacing 5 give (100 - 10) / 3 = 30.
     */
    public final void arrange(int width, int height) {
        if (hasChildren()) {
            int count = childCount();
            int cols = getColumnCount();
            int rows = getRowCount();
            int colWidth = (width - (cols - 1) * spacing) / cols;
            int rowHeight = (height - (rows - 1) * spacing) / rows;
            boolean widthFixed = hasFlag(256);
            boolean heightFixed = hasFlag(512);

            computeMinSizes();
            ArrayUtil.fill(columnWidths, 0, 0, cols);
            ArrayUtil.fill(rowHeights, 0, 0, rows);

            for (int index = 0; index < count; index++) {
                Widget child = getChild(index);
                int row = index / cols;
                int col = index % cols;
                // Unless the flag is set, a child gets the smaller of its share and its track
                // minimum, e.g. min(30, 22) = 22. Its arranged size can then shrink the track
                // further.
                int w = widthFixed ? colWidth : Math.min(colWidth, columnMinWidths[col]);
                int h = heightFixed ? rowHeight : Math.min(rowHeight, rowMinHeights[row]);

                child.arrange(w, h);
                w = widthFixed ? w : Math.min(w, child.width);
                h = heightFixed ? h : Math.min(h, child.height);
                columnWidths[col] = Math.max(columnWidths[col], w);
                rowHeights[row] = Math.max(rowHeights[row], h);
            }

            // Placement needs every track size, so it runs as a second pass. Each child starts at
            // the sum of earlier tracks plus one spacing per gap.
            for (int index = 0; index < count; index++) {
                Widget child = getChild(index);
                int row = index / cols;
                int col = index % cols;
                int left = ArrayUtil.sum(columnWidths, 0, col) + spacing * col;
                int top = ArrayUtil.sum(rowHeights, 0, row) + spacing * row;

                child.setAligned(left, top, columnWidths[col], rowHeights[row]);
            }

            // The final size is the sum of the tracks plus the gaps and can be smaller than the
            // space offered.
            int totalW = ArrayUtil.sum(columnWidths, 0, cols) + (cols - 1) * spacing,
                totalH = ArrayUtil.sum(rowHeights, 0, rows) + (rows - 1) * spacing;
            setSize(totalW, totalH);
        } else {
            setSize(Math.min(width, getPreferredWidth()),
                    Math.min(height, getPreferredHeight()));
        }
    }
}
