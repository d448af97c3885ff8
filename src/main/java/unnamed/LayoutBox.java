package unnamed;

import java.util.Vector;

/**
 * Layout box of a document node: its child boxes (cells) are stacked top to bottom inside the
 * three side groups of the node's style (properties 24-27, 38-41 and 43-46: top, right, bottom,
 * left). A box fills the width it is given; its width 52, a length or a percentage, only counts
 * when it is measured. The min, natural and maximum widths include the side groups.
 */
public class LayoutBox extends WidgetContainer {

    public final DocumentNode element;
    public Vector cells = new Vector();
    /** Set once laid out at extent; setExtent recomputes when it is clear. */
    public boolean dirty;
    /** Set once minWidth and prefWidth are measured. */
    public boolean widthsMeasured;
    public int extent;
    public int minWidth;
    public int prefWidth;
    public int totalWidth;
    public int totalHeight;
    public int startX;
    public int endX;
    public int left;
    public int top;
    public int outerHeight;
    private final boolean shrink;
    private int measuredFor;

    /** A box without child boxes; with shrink it takes its natural width. */
    public LayoutBox(DocumentNode element, boolean shrink) {
        this.element = element;
        this.shrink = shrink;
    }

    /**
     * mode[0] is shrink; with mode[1] every element child of the node gets a child box.
     */
    public LayoutBox(DocumentNode element, boolean[] mode) {
        this(element, mode[0]);
        if (mode[1]) {
            for (int i = 0; i < element.childCount(); i++) {
                if (element.childKind(i) == 1) {
                    cells.addElement(new LayoutBox(element.childAt(i), new boolean[] {false, true}));
                }
            }
        }
    }

    private int sides(int size) {
        StyleSheet s = element.style;
        return s.resolveLength(41, size) + s.resolveLength(46, size) + s.resolveLength(27, size)
                + s.resolveLength(39, size) + s.resolveLength(44, size) + s.resolveLength(25, size);
    }

    private void measure(int avail) {
        if (!widthsMeasured || measuredFor != avail) {
            measuredFor = avail;
            relayout(avail);
        }
    }

    /** Measures minWidth and prefWidth, without the side groups, for the width avail. */
    public void relayout(int avail) {
        widthsMeasured = true;
        int inner = avail - sides(avail);
        int min = 0, pref = 0;
        for (int i = 0; i < cells.size(); i++) {
            LayoutBox cell = (LayoutBox) cells.elementAt(i);
            min = Math.max(min, cell.minimumWidth(inner));
            pref = Math.max(pref, cell.naturalWidth(inner));
        }
        StyleSheet s = element.style;
        if (s.getFlag(52, true) && !s.getFlag(52, false)) {
            int w = s.resolveLength(52, avail);
            min = Math.max(min, w);
            pref = Math.max(pref, w);
        }
        minWidth = min;
        prefWidth = pref;
    }

    public int minimumWidth(int avail) {
        measure(avail);
        return minWidth + sides(avail);
    }

    public int naturalWidth(int avail) {
        measure(avail);
        return prefWidth + sides(avail);
    }

    /** A percentage width gives its share of avail; otherwise the natural width. */
    public int maximumWidth(int avail) {
        if (element.style.getFlag(52, false)) {
            return Math.max(minimumWidth(avail), element.style.resolveLength(52, avail) + sides(avail));
        }
        return naturalWidth(avail);
    }

    /**
     * Lays the box out at extent unless it already is; a listener gets the new totalHeight.
     * With useContent the box takes its natural width.
     */
    public void setExtent(int extent, SizeListener listener, boolean useContent) {
        if (!dirty || extent != this.extent || listener != null) {
            dirty = true;
            this.extent = extent;
            layout(extent, useContent || shrink);
            if (listener != null) listener.heightChanged(totalHeight);
        }
    }

    private void layout(int size, boolean useContent) {
        StyleSheet s = element.style;
        startX = s.resolveLength(41, size);
        endX = s.resolveLength(39, size);
        left = startX + s.resolveLength(46, size) + s.resolveLength(27, size);
        top = s.resolveLength(38, size) + s.resolveLength(43, size) + s.resolveLength(24, size);
        int bottom = s.resolveLength(40, size) + s.resolveLength(45, size) + s.resolveLength(26, size);
        int inner = (useContent ? naturalWidth(size) : size) - sides(size);
        clearChildren();
        int y = top;
        for (int i = 0; i < cells.size(); i++) {
            LayoutBox cell = (LayoutBox) cells.elementAt(i);
            addChild(cell);
            cell.setPosition(left, y);
            cell.setExtent(inner, null, false);
            y += cell.totalHeight;
        }
        totalWidth = inner + sides(size);
        totalHeight = y + bottom;
        outerHeight = totalHeight;
        setSize(totalWidth, totalHeight);
    }

    /** The box grew by delta: its content moves down by half of it, to the middle. */
    public void adjustContentHeight(int delta) {
        for (int i = 0; i < childCount(); i++) {
            Widget child = getChild(i);
            child.setY(child.posY + delta / 2);
        }
    }

    public final void addChild(LayoutBox box) {
        add(box);
    }

    public final void insertChild(LayoutBox box, int index) {
        children.insertElementAt(box, index);
        box.parent = this;
        box.repaint();
    }

    public final void clearChildren() {
        clearLayout();
    }
}
