package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class Issue4Test {
    private static final int BLACK = 0xFF000000;

    @BeforeClass
    public static void device() {
        TestDevice.setUp();
    }

    private static FontRenderer font() {
        return new GraphicsContext().createRenderer(1, false, false, BLACK, true);
    }

    private static Image image(int w, int h) {
        Image img = Image.createImage(w, h);
        return img;
    }

    /** Pixels near the given colour in the rectangle (text is drawn antialiased). */
    private static int count(Image img, int color, int x, int y, int w, int h) {
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, x, y, w, h);
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            boolean near = true;
            for (int shift = 0; shift <= 16; shift += 8) {
                near &= Math.abs(((px[i] >> shift) & 0xFF) - ((color >> shift) & 0xFF)) <= 0x30;
            }
            n += near ? 1 : 0;
        }
        return n;
    }

    private static RouteStep key(int action) {
        return new RouteStep(0, 0, action, false);
    }

    @Test
    public void textBoxEllipsizesAndWrapsToItsWidth() {
        FontRenderer f = font();
        String text = "the quick brown fox jumps over the lazy dog";
        TextBox one = new TextBox(0, 0, 60, f, text, true);
        assertEquals(1, one.lines.length);
        assertTrue(one.lines[0].endsWith("..."));
        assertTrue(f.stringWidth(one.lines[0]) <= 60);

        TextBox wrapped = new TextBox(0, 0, 60, f, text);
        assertTrue(wrapped.lines.length > 2);
        for (int i = 0; i < wrapped.lines.length; i++) {
            assertTrue(f.stringWidth(wrapped.lines[i]) <= 60);
        }
        assertEquals(wrapped.lines.length * f.getHeight2(), wrapped.height);

        Image img = image(80, 120);
        wrapped.paintIfVisible(new GraphicsContext(img.getGraphics()), 0, 0);
        int h = f.getHeight2();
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
        int width = f.stringWidth(first) + f.stringWidth("gamma delta") + 4;
        TextRoot root = new TextRoot(0, 0, width, 0);
        TextSegment a = new TextSegment(host, first, false);
        TextSegment b = new TextSegment(host, second, false);
        root.add(a);
        root.add(b);
        root.layoutText();

        assertNull(a.segmentData);
        assertEquals(3 * b.getLineCount(), b.segmentData.length);
        assertTrue(b.getLineCount() > 1);
        // b's first row carries on the row of a, after it.
        assertEquals(f.stringWidth(first), b.segmentData[2]);
        assertEquals("gamma delta", second.substring(b.segmentData[0], b.segmentData[0] + b.segmentData[1]));
        assertEquals(0, b.segmentData[5]);
        assertEquals(b.getLineCount() * f.getHeight2(), root.height);

        Image img = image(width, root.height + 10);
        root.paintIfVisible(new GraphicsContext(img.getGraphics()), 0, 0);
        int h = f.getHeight2();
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

        assertEquals(-1, label.findIndex(key(7)));
        page.select(label);
        assertEquals(-3, page.findIndex(key(7)));
        assertEquals(-2, page.findIndex(key(2)));
        assertSame(other, page.getFocused());

        Image img = image(200, 60);
        page.paintIfVisible(new GraphicsContext(img.getGraphics()), 0, 0);
        assertTrue(count(img, 0xFF2A4568, 0, 0, 200, label.height) > 0);
        assertEquals(BLACK, f.getColor());
    }

    @Test
    public void rendererFactoryGivesSizesAndStylesAsked() {
        GraphicsContext factory = new GraphicsContext();
        FontRenderer small = factory.createRenderer(1, false, false, 0xFFFF0000, true);
        FontRenderer large = factory.createRenderer(3, true, false, BLACK, true);
        assertEquals(Font.getFont(0, 0, Font.SIZE_SMALL).getHeight(), small.getHeight2());
        assertEquals(Font.getFont(0, 1, Font.SIZE_LARGE).stringWidth("Wide"), large.stringWidth("Wide"));

        Image img = image(60, 40);
        GraphicsContext g = new GraphicsContext(img.getGraphics());
        small.drawString(g, "XX", 0, 0);
        g.setColor(0xFF00FF00);
        factory.createRenderer(1, false, false, 0xFFFF0000, false).drawString(g, "XX", 0, 20);
        assertTrue(count(img, 0xFFFF0000, 0, 0, 60, 20) > 0);
        assertEquals(0, count(img, 0xFFFF0000, 0, 20, 60, 20));
        assertTrue(count(img, 0xFF00FF00, 0, 20, 60, 20) > 0);

        int tall = Font.getFont(0, 0, 8).getHeight() * 18 + 1;
        assertEquals(Font.getFont(0, 0, Font.SIZE_MEDIUM).getHeight(),
                new CompactLayout(tall).createRenderer(1, false, false, BLACK, true).getHeight2());
        assertEquals(small.getHeight2(),
                new CompactLayout(tall - 1).createRenderer(1, false, false, BLACK, true).getHeight2());
    }

    @Test
    public void dirtyAreaGrowsAndClears() {
        FontRenderer f = font();
        WidgetContainer root = new WidgetContainer(0, 0, 100, 100);
        TextBox moving = new TextBox(10, 10, f, "move");
        TextBox still = new TextBox(0, 60, f, "still");
        root.add(moving);
        root.add(still);
        root.takePendingRect();
        assertNull(root.takePendingRect());

        moving.setX(30);
        Rect dirty = root.takePendingRect();
        assertEquals(new Rect(10, 10, 20 + moving.width, moving.height), dirty);
        assertNull(root.takePendingRect());

        Image img = image(100, 100);
        GraphicsContext g = new GraphicsContext(img.getGraphics());
        g.setClip(dirty.x, dirty.y, dirty.width, dirty.height);
        root.paintIfVisible(g, 0, 0);
        assertTrue(count(img, BLACK, 30, 10, moving.width, moving.height) > 0);
        assertEquals(0, count(img, BLACK, 0, 60, 100, 40));
    }

    @Test
    public void wrapTextKeepsNewlinesAndEllipsizesTheLastKeptLine() {
        FontRenderer f = font();
        String[] lines = MathUtil.wrapText(500, 5, f, "one\ntwo\n", 0, true);
        assertEquals(3, lines.length);
        assertEquals("", lines[2]);
        String[] cut = MathUtil.wrapText(f.stringWidth("aaaa bbbb"), 2, f, "aaaa bbbb cccc dddd eeee", 0, true);
        assertEquals(2, cut.length);
        assertEquals("aaaa bbbb", cut[0]);
        assertTrue(cut[1].endsWith("..."));
        assertEquals(1, MathUtil.wrapText(1, 3, f, "", 0, true).length);
    }

    @Test
    public void containerSkipsUnselectableRowsScrollsToFocusAndFiresShortcuts() {
        FontRenderer f = font();
        WidgetContainer page = new WidgetContainer(0, 0, 100, 40);
        TextItem[] rows = new TextItem[4];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new TextItem(0, i * 20, 100, 4, 0, f, "row " + i, false, null);
            rows[i].stateFlag = i != 1;
            page.add(rows[i]);
        }
        rows[3].setShortcut('9', true);
        page.selectFirst();
        assertEquals(-2, page.findIndex(key(2)));
        assertSame(rows[2], page.getFocused());
        page.layoutItems();
        assertEquals(rows[2].getBottom() - page.height, page.scrollY);
        assertEquals(-3, page.findIndex(new RouteStep(57, '9', 0, false)));
        assertSame(rows[3], page.getFocused());
        assertEquals(-1, page.findIndex(key(2)));
    }

    @Test
    public void keysScrollTheBoxAroundAPageWithoutFocusableRows() {
        WidgetContainer box = new WidgetContainer(0, 0, 100, 40);
        PageNode page = new PageNode(0, 0, 100, 0);
        page.add(new TextBox(0, 0, 100, 5, font(), "a\nb\nc\nd\ne"));
        box.add(page);
        assertEquals(-2, page.findIndex(key(2)));
        box.onSelectionChanged(500);
        assertEquals(20, box.scrollY);
        assertEquals(-2, page.findIndex(key(1)));
        box.onSelectionChanged(500);
        assertEquals(0, box.scrollY);
        assertEquals(-1, page.findIndex(key(1)));
    }

    @Test
    public void cellGridKeepsItsHeightOnRefresh() {
        FontRenderer f = font();
        CellGrid grid = new CellGrid(0, 0, 100, 4, 0, f, "a\nb", null, 0, new FontRenderer[] {f}, null);
        int h = grid.height;
        assertEquals(TextItem.PADDING * 2 + 2 * f.getHeight2(), h);
        grid.refresh(true);
        grid.refresh(false);
        assertEquals(h, grid.height);
    }

    @Test
    public void htmlPageRequestsImagesAndReportsFiredLinks() throws Exception {
        final Vector calls = new Vector();
        ActionSource listener = new ActionSource() {
            public void onResourceLoaded(HtmlPage page, int id, String key, int type, byte[] data) {
                calls.addElement(type + ":" + key);
            }
        };
        String doc = "<?xml version=\"1.0\"?><html><head><title>t</title></head><body>"
                + "<p>Some &amp; text</p><p><img src=\"pic.png\"/> see <a href=\"next.html\">more</a></p></body></html>";
        HtmlPage html = new HtmlPage(150, listener, "http://h.example/dir/page.html", null, false);
        html.parse(new ByteArrayInputStream(doc.getBytes("UTF-8")), "UTF-8");
        assertEquals(2, html.childCount());
        assertEquals("Some & text", ((TextSegment) ((TextRoot) html.getChild(0)).getChild(0)).text);
        assertEquals("2:http://h.example/dir/pic.png", calls.elementAt(0));

        assertEquals(-2, html.findIndex(key(2)));
        assertEquals(-3, html.findIndex(key(7)));
        assertEquals("1:next.html", calls.elementAt(1));
    }

    @Test
    public void effectRendererDrawsTheShadowBehindTheText() {
        FontRenderer f = font();
        FontRenderer shadowed = new EffectRenderer(f, new FontEffect(0xFF0000FF, 2, 2));
        Image img = image(40, 30);
        shadowed.drawString(new GraphicsContext(img.getGraphics()), "I", 5, 5);
        assertTrue(count(img, 0xFF0000FF, 0, 0, 40, 30) > 0);
        assertTrue(count(img, BLACK, 0, 0, 40, 30) > 0);
        assertEquals(BLACK, f.getColor());
    }

    @Test
    public void marqueeRestsThenScrollsAndStartsOverOnReset() {
        Marquee m = new Marquee(font(), "a long label", 20, BLACK);
        assertEquals(0, m.offsetAt(1000L));
        assertEquals(0, m.offsetAt(1900L));
        assertEquals(20, m.offsetAt(2500L));
        m.reset();
        assertEquals(0, m.offsetAt(5000L));
    }
}
