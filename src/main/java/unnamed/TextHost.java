package unnamed;

import java.util.Vector;

/**
 * The owner of one or more TextSegments: a run of text with one style, and for a link its
 * target. One link at a time is locked (highlighted): the one whose segment has the focus.
 */
public final class TextHost {
    private static TextHost locked;

    public final TextStyle styles;
    public final String href;
    private final Vector segments = new Vector();

    public TextHost(TextStyle styles, String href) {
        this.styles = styles;
        this.href = href;
    }

    public void add(TextSegment segment) {
        segments.addElement(segment);
    }

    /** Whether a focusable segment has the focus all the way up to its root. */
    private boolean hasFocus() {
        for (int i = 0; i < segments.size(); i++) {
            Widget w = (TextSegment) segments.elementAt(i);
            boolean focused = ((TextSegment) w).focusable && w.parent != null;
            for (; focused && w.parent != null; w = w.parent) {
                focused = w.isActiveChild();
            }
            if (focused) {
                return true;
            }
        }
        return false;
    }

    public boolean isLocked() {
        if (locked == this && !hasFocus()) {
            locked = null;
        }
        return locked == this;
    }

    /** Takes the lock when a segment has the focus, and repaints the runs whose look changed. */
    public void invalidate() {
        if (locked != this && hasFocus()) {
            TextHost old = locked;
            locked = this;
            if (old != null) {
                old.repaint();
            }
            repaint();
        }
    }

    private void repaint() {
        for (int i = 0; i < segments.size(); i++) {
            ((TextSegment) segments.elementAt(i)).repaint();
        }
    }
}
