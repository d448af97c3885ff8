/*
 * Flows text parts, each in its own font, one after another and wraps them to the width. layout
 * stores each part's lines and first-line x and sets the height; onPaint replays the same row
 * arithmetic to place them.
 */
package unnamed;

/**
 * Text parts in their own fonts, flowed one after the other and wrapped to the width; for
 * example a bold key followed by its value.
 */
public final class WrappedLabel extends Widget {
    private final FontRenderer[] fonts;
    private final String[] parts;
    // Per part: its lines, and the x of its first line.
    private String[][] lines;
    private int[] startX;

    public WrappedLabel(int x, int y, int width, FontRenderer[] fonts, String[] parts) {
        super(x, y, width, 0);
        this.fonts = fonts;
        this.parts = parts;
        layout();
    }

    public boolean isSelectable() {
        // Selectable only while stateFlag is set.
        return stateFlag;
    }

    private void layout() {
        lines = new String[parts.length][];
        startX = new int[parts.length];
        int x = 0;
        int h = 0;
        int rowH = 0;
        for (int i = 0; i < parts.length; i++) {
            FontRenderer f = fonts[i];
            // Each part is wrapped starting at the pen's x, so its first line continues the
            // current row.
            String[] l = MathUtil.wrapText(width, Integer.MAX_VALUE, f, parts[i], x, true);
            lines[i] = l;
            startX[i] = x;
            rowH = Math.max(rowH, f.getFontHeight());
            // A part that wraps closes the current row at its tallest font and adds its own font's
            // height for each middle line. Its last line opens a new row at x 0. Example: fonts 12
            // then 10, the second part three lines: 12 + 10 = 22, plus a last row of 10, gives
            // height 32.
            if (l.length > 1) {
                h += rowH + (l.length - 2) * f.getFontHeight();
                rowH = f.getFontHeight();
                x = 0;
            }
            x += f.stringWidth(l[l.length - 1]);
        }
        setHeight(h + rowH);
    }

    public void onResize(int oldX, int oldWidth) {
        if (oldWidth != width) {
            layout();
        }
    }

    public void onPaint(GraphicsContext g, int x, int y) {
        if (isActiveChild() && isSelectable()) {
            MathUtil.drawFocus(g, x, y, this);
        }
        int top = y;
        int rowH = 0;
        for (int i = 0; i < parts.length; i++) {
            FontRenderer f = fonts[i];
            String[] l = lines[i];
            rowH = Math.max(rowH, f.getFontHeight());
            for (int k = 0; k < l.length; k++) {
                if (k > 0) {
                    top += rowH;
                    rowH = f.getFontHeight();
                }
                f.drawString(g, l[k], x + (k == 0 ? startX[i] : 0), top + rowH - f.getFontHeight());
            }
        }
    }
}
