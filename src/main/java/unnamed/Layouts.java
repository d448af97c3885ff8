package unnamed;

/**
 * Screen metrics of the map screens (soft keys, margins, marker sizes), the painter of map
 * markers and labels, and the builders of the standard pages, menus and bubbles. One instance,
 * made for the current screen size, is shared.
 */
public final class Layouts {
    /** Origin of a tab box inside its screen. */
    public static final int DEFAULT_X = 0;
    public static final int DEFAULT_Y = 0;
    /** Space between a box and the screen edge. */
    public static int margin = 4;

    private static final int[] MARKER_COLORS = {0xFFE03C31, 0xFF3C78D8, 0xFF30A64A, 0xFFF1A01E, 0xFF8E5AB5};
    private static Layouts current;

    public int screenWidth;
    public int screenHeight;
    public int bottomMargin;
    public int topOffset;
    /** Look of link rows. */
    public final DialogCallback linkCallback = new DialogCallback(0xFF2A4568, 0xFF2A4568, 0);
    /** Remote icons that replies and saved routes refer to; made on first use through current(). */
    public RemoteIconCache savedState;
    private FontRenderer labelFont;
    private int softKeyHeight;
    private int iconWidth;
    private int iconHeight;

    private Layouts() {
        reset();
    }

    /** The shared metrics, measured again when the screen size changed. */
    public static Layouts create() {
        if (current == null) {
            current = new Layouts();
        } else if (current.screenWidth != Themes.screenWidth || current.screenHeight != Themes.screenHeight) {
            current.reset();
        }
        return current;
    }

    /** The shared metrics with the remote icon cache loaded. */
    public static Layouts current() {
        Layouts l = create();
        if (l.savedState == null) {
            l.savedState = new RemoteIconCache(50);
        }
        return l;
    }

    /** Measures everything again for the current screen size. */
    public void reset() {
        screenWidth = Themes.screenWidth;
        screenHeight = Themes.screenHeight;
        labelFont = SurfaceFactory.createLightSurface(false);
        softKeyHeight = labelFont.getFontHeight() + 4;
        bottomMargin = screenHeight > 240 ? 2 : 0;
        topOffset = bottomMargin + softKeyHeight;
        boolean large = screenWidth > 320;
        iconWidth = large ? 21 : 15;
        iconHeight = large ? 29 : 21;
    }

    // Soft keys and margins.

    public int getKeyWidth() {
        return screenWidth / 3;
    }

    public int getSoftKeyHeight() {
        return softKeyHeight;
    }

    public int getWidth() {
        return screenWidth;
    }

    public static int getSoftKeyStripHeight() {
        Layouts l = current();
        return l.bottomMargin + l.softKeyHeight;
    }

    public int getMargin() {
        return margin;
    }

    /** Width of a bubble's box. */
    public int getBoxWidth() {
        return screenWidth - 2 * margin;
    }

    /** Height left for a bubble's box, with or without the soft key strip. */
    public int getBoxHeight(boolean coverSoftKeys) {
        return screenHeight - 2 * margin - (coverSoftKeys ? 0 : getSoftKeyStripHeight());
    }

    /** Size of the on-screen arrow indicators above the soft key strip. */
    public int getIndicatorSize() {
        return softKeyHeight;
    }

    public int getBarHeight() {
        return softKeyHeight;
    }

    /** Metric 3 is the size of a finger touch; the others are the margin. */
    public int getMetric(byte which) {
        return (which == 3) ? iconHeight + iconHeight / 2 : margin;
    }

    // Markers.

    public int getIconWidth(byte code) {
        return iconWidth;
    }

    public int getIconHeight(byte code) {
        return iconHeight;
    }

    public void drawIcon(GraphicsContext g, byte code, int x, int y) {
        drawIcon(g, code, x, y, -1);
    }

    /**
     * A pin whose tip is at (x, y), coloured by code; index 0, 1, ... puts the letter A, B, ... in
     * its head, a negative index none.
     */
    public void drawIcon(GraphicsContext g, byte code, int x, int y, int index) {
        int w = getIconWidth(code);
        int h = getIconHeight(code);
        int left = x - w / 2;
        int top = y - h;
        g.setColor(MARKER_COLORS[(code & 0xFF) % MARKER_COLORS.length]);
        g.fillArc(left, top, w, w, 0, 360);
        g.fillTriangle(left + 2, top + w * 2 / 3, left + w - 2, top + w * 2 / 3, x, y);
        g.setColor(0xFF000000);
        g.drawArc(left, top, w - 1, w - 1, 0, 360);
        if (index >= 0) {
            String s = String.valueOf((char) ('A' + index % 26));
            g.setColor(0xFFFFFFFF);
            int saved = labelFont.getColor();
            labelFont.setColorValue(0xFFFFFFFF);
            labelFont.drawString(g, s, x - labelFont.stringWidth(s) / 2, top + (w - labelFont.getFontHeight()) / 2);
            labelFont.setColorValue(saved);
        }
    }

    /** A text label on a white box right of the point (x, y). */
    public void drawLabel(GraphicsContext g, String text, int x, int y) {
        if (text == null || text.length() == 0) {
            return;
        }
        int w = labelFont.stringWidth(text) + 4;
        int h = labelFont.getFontHeight() + 2;
        int left = x + iconWidth / 2 + 1;
        int top = y - iconHeight + (iconWidth - h) / 2;
        g.setColor(0xFFFFFFFF);
        g.fillRect(left, top, w, h);
        g.setColor(0xFF808080);
        g.drawRect(left, top, w - 1, h - 1);
        labelFont.drawString(g, text, left + 2, top + 1);
    }

    // Pages, menus and bubbles.

    /** An empty page that fills the content area of screen. */
    public static PageNode createPage(Screen screen) {
        return createLayout(screen);
    }

    /** An empty page that fills the content area of box. */
    public static PageNode createLayout(OutlinedBox box) {
        return new PageNode(OutlinedBox.outlineSize, box.getContentTop(), box.getInnerWidth(), box.getViewHeight());
    }

    /** A box holding an empty page; compact boxes take the lower half of the screen only. */
    public Screen createSurfaceOf(boolean coverSoftKeys, boolean withPage, boolean compact) {
        Screen screen = Themes.createScreen(coverSoftKeys, withPage);
        if (compact) {
            screen.setBounds(screen.posX, screen.posY + screen.height / 2, screen.width, screen.height / 2);
        }
        screen.show(createPage(screen));
        return screen;
    }

    /** A menu box with one row per entry of actions, in its own font, the row at index focused. */
    public Screen createMenu(CacheEntry2 actions, int index) {
        String[] labels = CacheEntry2.getKeys(actions);
        FontRenderer[] fonts = CacheEntry2.getListeners(actions);
        Screen screen = new Screen(margin, margin, getBoxWidth(), getBoxHeight(false), true);
        PageNode page = createPage(screen);
        int rowsHeight = 0;
        for (int i = 0; i < labels.length; i++) {
            TextItem row = new TextItem(0, 0, page.width, 4, 0, fonts[i], labels[i], false, null);
            row.stateFlag = true;
            page.add(row);
            rowsHeight += row.height;
        }
        int h = Math.min(screen.height, rowsHeight + screen.height - screen.getViewHeight());
        screen.setBounds(margin, screenHeight - getSoftKeyStripHeight() - h - margin, screen.width, h);
        screen.show(page);
        if (index >= 0 && index < page.childCount()) {
            page.select(page.getChild(index));
        }
        return screen;
    }

    /** A bubble showing lines, line i in fonts[i], at least minWidth wide. */
    public Screen buildInputState(String[] lines, FontRenderer[] fonts, int minWidth) {
        Screen bubble = new Screen(lines, fonts);
        bubble.setWidth(Math.max(bubble.width, minWidth));
        return bubble;
    }

    /** Index of item among the selectable rows of page; -1 when it is not one of them. */
    public static int indexOf(PageNode page, Widget item) {
        Widget target = rowOf(page, item);
        int n = 0;
        for (int i = 0; i < page.childCount(); i++) {
            Widget row = page.getChild(i);
            if (row == target) {
                return n;
            }
            if (row.isSelectable()) {
                n++;
            }
        }
        return -1;
    }

    private static Widget rowOf(PageNode page, Widget w) {
        while (w != null && w.parent != page) {
            w = w.parent;
        }
        return w;
    }

    /** The selectable row at index among the selectable rows of page, or null. */
    public static Widget childAt(PageNode page, int index) {
        for (int i = 0; i < page.childCount(); i++) {
            Widget row = page.getChild(i);
            if (row.isSelectable() && index-- == 0) {
                return row;
            }
        }
        return null;
    }

    /** Whether a tab box has more than one tab, so that its pages offer a link to the next tab. */
    public static boolean isFocusable(TabBar tabs) {
        return tabs.getItems().size() > 1;
    }

    /** Records that a panorama was opened for a place of the given type. */
    public static void openPanorama(int type) {
        Log.log((short) 23, "p", String.valueOf(type));
    }

    /** A stage name as a title: first letter upper case, followed by a colon. */
    public static String formatTitle(String name) {
        if (name == null || name.length() == 0) {
            return "";
        }
        return Character.toUpperCase(name.charAt(0)) + name.substring(1) + ":";
    }
}
