package unnamed;

/**
 * Outlined box on the map screen. As a page box it shows one PageNode; as a bubble it shows lines
 * of text with a tail pointing at an anchor.
 */
public class Screen extends OutlinedBox {
    private static final int TAIL = 8;
    private PageNode page;
    private boolean anchored;
    private int anchorX;
    /** Paints a drop shadow right of and below the box. */
    private final boolean shadow;

    public Screen(int x, int y, int w, int h, boolean shadow) {
        super(x, y, w, h);
        this.shadow = shadow;
    }

    /**
     * A bubble sized to its lines: line i is drawn with fonts[i] (the last font for the rest).
     */
    public Screen(String[] lines, FontRenderer[] fonts) {
        super(0, 0, 0, 0);
        shadow = true;
        int w = 0;
        int y = getContentTop();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] == null) {
                continue;
            }
            FontRenderer f = fonts[Math.min(i, fonts.length - 1)];
            TextBox line = new TextBox(outlineSize, y, f, lines[i]);
            line.textColor = f.getColor();
            add(line);
            y += f.getFontHeight();
            w = Math.max(w, f.stringWidth(lines[i]));
        }
        setSize(w + outlineSize + maxColorIndex + 2, y + maxColorIndex);
    }

    /** Shows page in the content area; the page scrolls itself to keep its focus in view. */
    public void show(PageNode page) {
        clearLayout();
        this.page = page;
        page.setBounds(outlineSize, getContentTop(), getInnerWidth(), getViewHeight());
        setActiveItem(page);
    }

    public Widget getChild() {
        return page;
    }

    public int getContentTop() {
        return maxColorIndex;
    }

    /** The height of the visible content area. */
    public int getViewHeight() {
        return height - getContentTop() - maxColorIndex;
    }

    /** Anchors the bubble's tail at (x, y): the box stands above the point. */
    public void onMove(int x, int y) {
        anchored = true;
        anchorX = x;
        setPosition(0, y - height - TAIL);
    }

    /**
     * Keys go to the page. Anchored at a marker, the rows only show what the place offers: their
     * activation is left to the bubble's screen (-1).
     */
    public int findIndex(KeyEvent event) {
        int result = page == null ? -1 : page.findIndex(event);
        return anchored && result == -3 ? -1 : result;
    }

    public void onPaint(GraphicsContext g, int x, int y) {
        if (shadow) {
            g.setColor(0xFF808080);
            g.fillRect(x + 2, y + height, width, 2);
            g.fillRect(x + width, y + 2, 2, height);
        }
        g.setColor(colors[3]);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        for (int i = 0; i < maxColorIndex; i++) {
            g.setColor(colors[i]);
            g.drawRect(x + i, y + i, width - 1 - 2 * i, height - 1 - 2 * i);
        }
        if (anchored) {
            int tx = Math.max(x + TAIL, Math.min(x + width - TAIL, anchorX));
            g.setColor(colors[3]);
            g.fillTriangle(tx - TAIL / 2, y + height - 1, tx + TAIL / 2, y + height - 1, anchorX, y + height + TAIL);
            g.setColor(colors[0]);
            g.drawLine(tx - TAIL / 2, y + height - 1, anchorX, y + height + TAIL);
            g.drawLine(tx + TAIL / 2, y + height - 1, anchorX, y + height + TAIL);
        }
        super.onPaint(g, x, y);
    }
}
