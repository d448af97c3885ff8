package unnamed;

/**
 * A paragraph: TextSegments and inline widgets flowed into rows of the paragraph's width. A wrap
 * found while measuring one segment carries into the following segments.
 */
public class TextRoot extends WidgetContainer {
    private final int align;

    /** align: 0 left, 1 centre, 2 right. */
    public TextRoot(int x, int y, int width, int align) {
        super(x, y, width, 0);
        this.align = align;
    }

    /** Flows the children into rows of the current width and takes the height they need. */
    public final void layoutText() {
        LineState state = new LineState(width, align);
        int carry = -1;
        int rowStart = 0;
        for (int i = 0; i < childCount(); i++) {
            Widget w = getChild(i);
            if (w instanceof TextSegment) {
                TextSegment seg = (TextSegment) w;
                seg.posX = 0;
                seg.posY = state.y;
                seg.width = width;
                carry = seg.wrapText(i, state, carry, rowStart, i);
                if (seg.segmentData != null) {
                    rowStart = i;
                }
            } else {
                if (!state.isRowEmpty() && state.remainingWidth(w.height) < w.width) {
                    closeRow(rowStart, i, state);
                    rowStart = i;
                }
                state.placeLine(w.width, w.height, 0, 0);
                w.posX = state.lineStart;
                w.posY = state.y;
                carry = -1;
            }
        }
        closeRow(rowStart, childCount(), state);
        setHeight(state.y);
        repaint();
        layoutItems();
    }

    private void closeRow(int from, int to, LineState state) {
        adjustPosition(from, to, state);
        state.commitRow(state.rowHeight);
    }

    /**
     * Aligns the children at indexes from to to - 1, which share the row about to close:
     * moves them by the alignment shift and down to the bottom of the row.
     */
    public final void adjustPosition(int from, int to, LineState state) {
        int rowH = state.rowHeight;
        int delta = state.paddingFor(state.remainingWidth(0));
        for (int i = from; i < to; i++) {
            Widget w = getChild(i);
            if (w instanceof TextSegment && ((TextSegment) w).segmentData != null) {
                ((TextSegment) w).adjustPosition(delta, rowH, state);
            } else {
                w.posX += delta;
                w.posY += state.gapFor(rowH - w.height);
            }
        }
    }

    public void onResize(int oldX, int oldWidth) {
        if (oldWidth != width) {
            layoutText();
        }
    }
}
