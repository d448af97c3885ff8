/*
 * Checks the text widgets by drawing them into emulator images and counting pixels near a colour.
 * It covers wrapping and ellipsizing, rows shared across text segments, link labels and focus, the
 * renderer factory's font choice, dirty-rectangle tracking and a grid's height on refresh.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextWidgetsTest {
    private static final int BLACK = 0xFF000000;

    @BeforeClass
    public static void device() {
        TestDevice.setUp();
    }

    /**
     * Size 1, plain, black; the last flag true draws in the renderer's own colour rather than the
     * colour set on the graphics.
     */
    private static FontRenderer font() {
        return new GraphicsContext().createRenderer(1, false, false, BLACK, true);
    }

    private static Image image(int w, int h) {
        return Image.createImage(w, h);
    }

    /** Pixels near the given colour in the rectangle (text is drawn antialiased). */
    private static int count(Image img, int color, int x, int y, int w, int h) {
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, x, y, w, h);
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            boolean near = true;
            // Compares blue, green and red (shifts 0, 8, 16) and ignores alpha; each must lie
            // within 0x30. For black, 0x303030 counts and 0x313131 does not, so a white background
            // never counts.
            for (int shift = 0; shift <= 16; shift += 8) {
                near &= Math.abs(((px[i] >> shift) & 0xFF) - ((color >> shift) & 0xFF)) <= 0x30;
            }
            n += near ? 1 : 0;
        }
        return n;
    }

    private static KeyEvent key(int action) {
        return new KeyEvent(0, 0, action, false);
    }

    @Test
    public void textBoxEllipsizesAndWrapsToItsWidth() {
        FontRenderer f = font();
        String text = "the quick brown fox jumps over the lazy dog";
        // The extra true keeps one line, cut with "..." to fit 60 px; the form without it wraps
        // instead.
        TextBox one = new TextBox(0, 0, 60, f, text, true);
        assertEquals(1, one.lines.length);
        assertTrue(one.lines[0].endsWith("..."));
        assertTrue(f.stringWidth(one.lines[0]) <= 60);

        TextBox wrapped = new TextBox(0, 0, 60, f, text);
        assertTrue(wrapped.lines.length > 2);
        for (int i = 0; i < wrapped.lines.length; i++) {
            assertTrue(f.stringWidth(wrapped.lines[i]) <= 60);
        }
        assertEquals(wrapped.lines.length * f.getFontHeight(), wrapped.height);

        Image img = image(80, 120);
        wrapped.paintIfVisible(new GraphicsContext(img.getGraphics()), 0, 0);
        int h = f.getFontHeight();
        // The band from 2h to 3h is the third line. Nothing may be drawn below the box's height,
        // or in columns 61 to 79, right of its 60 px width.
        assertTrue(count(img, BLACK, 0, h * 2, 60, h) > 0);
        assertEquals(0, count(img, BLACK, 0, wrapped.height, 80, 120 - wrapped.height));
        assertEquals(0, count(img, BLACK, 61, 0, 19, 120));
    }

    @Test
    public void textSegmentRunWrapsAcrossSegments() {
        FontRenderer f = font();
        TextHost host = new TextHost(new TextStyle(f, BLACK), null);
        String first = "alpha beta ";
        String second = "gamma delta epsilon zeta eta theta";
        // Leaves room on the first row for "alpha beta " and "gamma delta", with 4 px spare, but
        // not for " epsilon", so b breaks after "gamma delta".
        int width = f.stringWidth(first) + f.stringWidth("gamma delta") + 4;
        TextRoot root = new TextRoot(0, 0, width, 0);
        TextSegment a = new TextSegment(host, first, false);
        TextSegment b = new TextSegment(host, second, false);
        root.add(a);
        root.add(b);
        root.layoutText();

        // a keeps no data. b keeps three ints per line: start, length and x. So entry 2 is its
        // first x, right after a, and entry 5 is its second line's x, 0.
        assertNull(a.segmentData);
        assertEquals(3 * b.getLineCount(), b.segmentData.length);
        assertTrue(b.getLineCount() > 1);
        // b's first row carries on the row of a, after it.
        assertEquals(f.stringWidth(first), b.segmentData[2]);
        assertEquals("gamma delta", second.substring(b.segmentData[0], b.segmentData[0] + b.segmentData[1]));
        assertEquals(0, b.segmentData[5]);
        assertEquals(b.getLineCount() * f.getFontHeight(), root.height);

        Image img = image(width, root.height + 10);
        root.paintIfVisible(new GraphicsContext(img.getGraphics()), 0, 0);
        int h = f.getFontHeight();
        assertTrue(count(img, BLACK, 0, h, width, h) > 0);
        assertEquals(0, count(img, BLACK, 0, root.height, width, 10));
    }

    @Test
    public void ellipsizedLabelShowsItsLinkAndFiresOnSelect() {
        FontRenderer f = font();
        if (Route.getInstance() == null) {
            Route.setInstance(new Route());
        }
        WidgetContainer page = new WidgetContainer(0, 0, 200, 100);
        EllipsizedLabel label = new EllipsizedLabel(0, 0, 200, f, "Open", "/help", 4);
        EllipsizedLabel other = new EllipsizedLabel(0, 30, 200, f, "Next", "http://a.example/", 4);
        page.add(label);
        page.add(other);
        assertTrue(label.link.startsWith("gmm"));
        assertTrue(label.link.endsWith("/help"));

        // The label alone answers select with -1. Once the page focuses it, the page answers
        // select with -3 and down with -2, and down moves the focus to the second label.
        assertEquals(-1, label.findIndex(key(7)));
        page.select(label);
        assertEquals(-3, page.findIndex(key(7)));
        assertEquals(-2, page.findIndex(key(2)));
        assertSame(other, page.getFocused());

        Image img = image(200, 60);
        page.paintIfVisible(new GraphicsContext(img.getGraphics()), 0, 0);
        // Pixels near 0xFF2A4568 within the label's rows show its text drawn in that colour.
        assertTrue(count(img, 0xFF2A4568, 0, 0, 200, label.height) > 0);
    }

    @Test
    public void rendererFactoryGivesSizesAndStylesAsked() {
        GraphicsContext factory = new GraphicsContext();
        FontRenderer small = factory.createRenderer(1, false, false, 0xFFFF0000, true);
        FontRenderer large = factory.createRenderer(3, true, false, BLACK, true);
        assertEquals(Font.getFont(0, 0, Font.SIZE_SMALL).getHeight(), small.getFontHeight());
        assertEquals(Font.getFont(0, 1, Font.SIZE_LARGE).stringWidth("Wide"), large.stringWidth("Wide"));

        Image img = image(60, 40);
        GraphicsContext g = new GraphicsContext(img.getGraphics());
        // Drawn before green is set, the own-colour renderer paints red at y 0. The renderer with
        // the flag false paints at y 20 in the graphics' green, with no red.
        small.drawString(g, "XX", 0, 0);
        g.setColor(0xFF00FF00);
        factory.createRenderer(1, false, false, 0xFFFF0000, false).drawString(g, "XX", 0, 20);
        assertTrue(count(img, 0xFFFF0000, 0, 0, 60, 20) > 0);
        assertEquals(0, count(img, 0xFFFF0000, 0, 20, 60, 20));
        assertTrue(count(img, 0xFF00FF00, 0, 20, 60, 20) > 0);

        // At a height of 18 small lines plus one pixel, size 1 gets the medium font; one pixel
        // less gives the small font. With a 14 px small font, that is 253 against 252.
        int tall = Font.getFont(0, 0, Font.SIZE_SMALL).getHeight() * 18 + 1;
        assertEquals(Font.getFont(0, 0, Font.SIZE_MEDIUM).getHeight(),
                new CompactLayout(tall).createRenderer(1, false, false, BLACK, true).getFontHeight());
        assertEquals(small.getFontHeight(),
                new CompactLayout(tall - 1).createRenderer(1, false, false, BLACK, true).getFontHeight());
    }

    @Test
    public void dirtyAreaGrowsAndClears() {
        FontRenderer f = font();
        WidgetContainer root = new WidgetContainer(0, 0, 100, 100);
        TextBox moving = new TextBox(10, 10, f, "move");
        TextBox still = new TextBox(0, 60, f, "still");
        root.add(moving);
        root.add(still);
        // The first take clears what adding the children queued; taking empties the pending
        // rectangle, so the next take is null.
        root.takePendingRect();
        assertNull(root.takePendingRect());

        moving.setX(30);
        Rect dirty = root.takePendingRect();
        // Moving from x 10 to x 30 dirties the union of the old and new places: it starts at x 10
        // and spans 20 plus the box's width.
        assertEquals(new Rect(10, 10, 20 + moving.width, moving.height), dirty);
        assertNull(root.takePendingRect());

        Image img = image(100, 100);
        GraphicsContext g = new GraphicsContext(img.getGraphics());
        // Clipped to that rectangle, the moved text is drawn at x 30, while "still" at y 60 lies
        // outside the clip, so rows 60 to 99 stay blank.
        g.setClip(dirty.x, dirty.y, dirty.width, dirty.height);
        root.paintIfVisible(g, 0, 0);
        assertTrue(count(img, BLACK, 30, 10, moving.width, moving.height) > 0);
        assertEquals(0, count(img, BLACK, 0, 60, 100, 40));
    }

    @Test
    public void cellGridKeepsItsHeightOnRefresh() {
        FontRenderer f = font();
        CellGrid grid = new CellGrid(0, 0, 100, 4, 0, f, "a\nb", null, 0, new FontRenderer[] {f}, null);
        int h = grid.height;
        // Two lines from "a\nb" plus padding above and below; refreshing with either flag must
        // keep this height.
        assertEquals(TextItem.PADDING * 2 + 2 * f.getFontHeight(), h);
        grid.refresh(true);
        grid.refresh(false);
        assertEquals(h, grid.height);
    }
}
