package unnamed;

import java.util.Hashtable;

/**
 * Screen size, the standard boxes and the looks of the text rows shared by the screens. The
 * screen's canvas sets screenWidth and screenHeight. An instance is a table of names by number
 * (stageNames: the names of the kinds of route steps) that also formats step durations.
 */
public final class Themes {

    public static int screenWidth;
    public static int screenHeight;
    /** Rows that open a link, plain list rows, plain text rows, dialog and label rows. */
    public static final DialogCallback linkStyle = new DialogCallback(0xFF025EC6, 0xFF000000, 0);
    public static final DialogCallback itemStyle = new DialogCallback(0xFF000000, 0xFF000000, 0);
    public static final DialogCallback defaultStyle = new DialogCallback(0xFF000000, 0xFF000000, 0xFFEDEDED);
    public static final DialogCallback dialogStyle = new DialogCallback(0xFF2A4568, 0xFF000000, 0);
    public static final DialogCallback labelStyle = new DialogCallback(0xFF4D4D4D, 0xFF000000, 0xFFEDEDED);
    /** Transit options sent with every transit request; none until the user sets some. */
    public static ProtoMessage[] routeSettings;
    public static final Themes timeFormat = new Themes();
    public static final Themes stageNames = new Themes();

    private final Hashtable names = new Hashtable();

    private Themes() {
    }

    /** Screen height, less the soft key strip unless coverSoftKeys. */
    public static int availableHeight(boolean coverSoftKeys) {
        return screenHeight - (coverSoftKeys ? 0 : Layouts.getSoftKeyStripHeight());
    }

    /** The standard scrolling box inside the screen margins; withPage shows an empty page in it. */
    public static Screen createScreen(boolean coverSoftKeys, boolean withPage) {
        Layouts metrics = Layouts.current();
        Screen screen = new Screen(Layouts.margin, Layouts.margin, metrics.getBoxWidth(),
                metrics.getBoxHeight(coverSoftKeys), true);
        if (withPage) {
            screen.show(Layouts.createPage(screen));
        }
        return screen;
    }

    /** A bubble of lines whose tail points at (x, y). */
    public static Screen createBubble(String[] lines, FontRenderer[] fonts, int x, int y) {
        Screen bubble = Layouts.current().buildInputState(lines, fonts, 0);
        bubble.onMove(x, y);
        return bubble;
    }

    /** Dims the screen area centred on (cx, cy) under a popup with every second pixel row. */
    public static void drawBackground(GraphicsContext g, int cx, int cy) {
        g.setColor(0xFF404040);
        for (int y = 0; y < cy * 2; y += 2) {
            g.drawLine(0, y, cx * 2 - 1, y);
        }
    }

    /** An icon-font glyph centred on (cx, cy). */
    public static void drawIcon(GraphicsContext g, int cx, int cy, char icon) {
        FontRenderer font = SurfaceFactory.createDefaultSurface();
        String text = Selection.iconText(icon);
        font.drawString(g, text, cx - font.stringWidth(text) / 2, cy - font.getFontHeight() / 2);
    }

    public static void drawMarker(GraphicsContext g, byte code, int x, int y, int index) {
        Layouts.current().drawIcon(g, code, x, y, index);
    }

    /** A duration in seconds as minutes, or as hours and minutes ("1:05") from an hour on. */
    public String format(long seconds) {
        long minutes = (seconds + 30) / 60;
        return (minutes < 60) ? String.valueOf(minutes)
                : minutes / 60 + ((minutes % 60 < 10) ? ":0" : ":") + minutes % 60;
    }

    /** The name under number; empty when there is none (the names are hidden text, not filled). */
    public String lookup(int number) {
        String name = (String) names.get(new Integer(number));
        return (name == null) ? "" : name;
    }
}
