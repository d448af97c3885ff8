/*
 * Checks layout widgets on a test device set up once before all tests: a grid that places rows in
 * columns and moves focus on direction keys, tables built from styled document nodes, a tab bar,
 * and a page of indicator rows. Small helpers build key events that carry only an action, rows
 * wrapping a smaller widget, and document nodes with style values set. Each test builds its own
 * widgets, so no state is shared beyond the device.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Constructor;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class LayoutTest {
	@BeforeClass
	public static void device() {
		TestDevice.setUp();
	}

	private static KeyEvent key(int action) {
		return new KeyEvent(0, 0, 0, action, false);
	}

	/**
	 * The inner widget is 8 smaller each way, so row(30, 10) holds a 22 by 2 widget; the page test
	 * shows it placed 4 down inside the row.
	 */
	private static IndicatorItem row(int w, int h) {
		return new IndicatorItem(0, 0, w, new Widget(0, 0, w - 8, h - 8));
	}

	private static int pixel(Image img, int x, int y) {
		int[] px = new int[1];
		img.getRGB(px, 0, 1, x, y, 1, 1);
		// Masks off alpha so assertions compare RGB only.
		return px[0] & 0xFFFFFF;
	}

	private static DocumentNode node(DocumentNode parent, int display) {
		DocumentNode n = new DocumentNode();
		n.style.setKeyword(5, display);
		// Nodes without a parent are roots; otherwise the value of add is returned.
		return (parent == null) ? n : parent.add(n);
	}

	private static DocumentNode cell(DocumentNode row, int width, int height) {
		DocumentNode td = node(row, 1214);
		td.style.setLength(52, width);
		td.style.setLength(24, height);
		return td;
	}

	@Test
	public void gridArrangesRowsAndColumnsAndMovesFocus() throws Exception {
		// The (int, int) constructor is reached by reflection, with setAccessible letting the call
		// go through whatever its access.
		Constructor c = GridLayout.class.getDeclaredConstructor(new Class[] {int.class, int.class});
		c.setAccessible(true);
		GridLayout grid = (GridLayout) c.newInstance(new Object[] {new Integer(0), new Integer(2)});
		IndicatorItem[] cells = {row(30, 10), row(20, 16), row(24, 10), row(30, 12)};
		for (int i = 0; i < cells.length; i++) {
			grid.add(cells[i]);
		}
		grid.layoutChildren(null, 0);
		// Two rows of two: max(10, 16) + max(10, 12) = 16 + 12 = 28.
		assertEquals(28, grid.getPreferredHeight());
		grid.arrange(200, 200);
		// Column widths are max(30, 24) = 30 and max(20, 30) = 30, so the second column starts at
		// 30 and the grid is 60 wide.
		assertEquals(30, cells[1].posX);
		assertEquals(16, cells[2].posY);
		assertEquals(30, cells[3].posX);
		assertEquals(60, grid.width);
		assertEquals(28, grid.height);

		// In the returns below, -2 means focus moved; -1 at the right edge means the key was not
		// used. Actions 4, 2, 3 and 1 then trace right, down, left and up round the four cells.
		grid.select(cells[0]);
		assertEquals(-2, grid.findIndex(key(4)));
		assertSame(cells[1], grid.getFocused());
		assertEquals(-1, grid.findIndex(key(4)));
		assertEquals(-2, grid.findIndex(key(2)));
		assertSame(cells[3], grid.getFocused());
		assertEquals(-2, grid.findIndex(key(3)));
		assertSame(cells[2], grid.getFocused());
		assertEquals(-2, grid.findIndex(key(1)));
		assertSame(cells[0], grid.getFocused());

		// A row that had an unbounded child counts no more once the children are laid out anew.
		grid.add(new Widget(0, 0, 10, 10) {
			public int getPreferredHeight() {
				return Integer.MAX_VALUE;
			}
		});
		grid.layoutChildren(null, 0);
		assertEquals(Integer.MAX_VALUE, grid.getPreferredHeight());
		// clearLayout drops every child, so the cells are added again; the height is right without
		// another layoutChildren call.
		grid.clearLayout();
		for (int i = 0; i < cells.length; i++) {
			grid.add(cells[i]);
		}
		assertEquals(28, grid.getPreferredHeight());
	}

	@Test
	public void tableGivesEachColumnTheWidthItsCellsNeed() {
		// First row: cells of 40 by 10 and 20 by 14 plus blank text. Second row: a cell of height
		// 8 whose content is 45 across, then a cell of 50 by 8.
		DocumentNode table = node(null, 0);
		DocumentNode r1 = node(table, 1208);
		cell(r1, 40, 10);
		cell(r1, 20, 14);
		r1.addText(" ");
		DocumentNode r2 = node(table, 1208);
		DocumentNode content = node(r2, 1214);
		content.style.setLength(24, 8);
		node(content, 0).style.setLength(52, 45);
		cell(r2, 50, 8);
		TableLayout layout = new TableLayout(table);
		final int[] reported = {-1};
		layout.setExtent(200, new SizeListener() {
			public void heightChanged(int height) {
				reported[0] = height;
			}
		}, false);
		// Height is the row heights summed: 14 + 8 = 22.
		assertEquals(22, reported[0]);
		// Columns take max(40, 45) = 45 and max(20, 50) = 50, so 95 in all; the blank text adds no
		// child, as the count of six shows.
		assertEquals(95, layout.width);
		// The two row boxes come first, then the cells row by row; the first column takes the
		// width of the content in its second cell.
		assertEquals(6, layout.childCount());
		Widget a = layout.getChild(2), b = layout.getChild(3), d = layout.getChild(5);
		assertEquals(0, a.posX);
		assertEquals(45, a.width);
		// Cells take their row's height, 14, not their own 10.
		assertEquals(14, a.height);
		assertEquals(45, b.posX);
		assertEquals(50, b.width);
		assertEquals(14, d.posY);
		assertEquals(95, layout.getChild(1).width);
	}

	@Test
	public void spanningCellSharesItsShortfallOverItsColumns() {
		DocumentNode table = node(null, 0);
		DocumentNode r1 = node(table, 1208);
		cell(r1, 40, 10);
		cell(r1, 50, 10);
		// Columns alone give 40 + 50 = 90 against 131 asked by the spanning cell.
		DocumentNode wide = cell(node(table, 1208), 131, 10);
		wide.setAttribute("colspan", "2");
		TableLayout layout = new TableLayout(table);
		layout.setExtent(300, null, false);
		// 41 more than the two columns give: 21 each, rounded up.
		assertEquals(61, layout.getChild(2).width);
		assertEquals(71, layout.getChild(3).width);
		// The spanning cell covers both widened columns, 61 + 71 = 132, one more than asked
		// because of the rounding.
		assertEquals(132, layout.getChild(4).width);
	}

	@Test
	public void tabBarPaintsTabsAndSwitchesOnLeftRight() {
		FontRenderer font = SurfaceFactory.createDefaultSurface();
		TabBar tabs = new TabBar(0, 0, 200, 100, font, false);
		Widget[] pages = {new Widget(), new Widget(), new Widget()};
		Vector items = new Vector();
		for (int i = 0; i < pages.length; i++) {
			items.addElement(new GraphicsContext(pages[i], "Tab" + i, font));
		}
		tabs.setItems(items);
		tabs.setSelectedIndex(0);
		assertSame(pages[0], tabs.getChild());
		// Left at the first tab is used (-2) but leaves the selection at 0.
		assertEquals(-2, tabs.findIndex(key(3)));
		assertEquals(0, tabs.selectedIndex);
		assertEquals(-2, tabs.findIndex(key(4)));
		assertEquals(1, tabs.selectedIndex);
		assertSame(pages[1], tabs.getChild());
		assertSame(pages[1], tabs.getSelectedContent());

		Image img = Image.createImage(200, 100);
		tabs.paintIfVisible(new GraphicsContext(img.getGraphics()), 0, 0);
		// The tab strip's height; the border line is drawn on the row just below it.
		int tabHeight = font.getFontHeight() + 2 * OutlinedBox.lastColorIndex;
		// x where the second tab starts: first label's width plus 14.
		int second = ((GraphicsContext) items.elementAt(0)).getTextWidth() + 14;
		// The content border runs under the first tab but opens under the selected one.
		assertEquals(0x2A4568, pixel(img, 4, tabHeight));
		// Under the selected tab the border row has the content's own colour, sampled at (100,
		// 60).
		assertEquals(pixel(img, 100, 60), pixel(img, second + 4, tabHeight));
		assertEquals(0x999C9F, pixel(img, 4, tabHeight - 1));
		assertEquals(0x2A4568, pixel(img, 0, 60));
	}

	@Test
	public void indicatorRowTurnsUnhandledSelectIntoLink() {
		PageNode page = new PageNode(0, 0, 100, 100);
		IndicatorItem a = row(100, 20), b = row(100, 20);
		page.add(a);
		page.add(b);
		// Rows stack: b starts where a's 20 pixels end.
		assertEquals(20, b.posY);
		assertEquals(4, b.getChild(0).posY);
		assertEquals(-1, b.findIndex(key(7)));
		page.select(b);
		// The row alone returns -1 for action 7; with b focused, the page returns -3 for it.
		assertEquals(-3, page.findIndex(key(7)));
		assertEquals(-1, b.findIndex(key(8)));
	}
}
