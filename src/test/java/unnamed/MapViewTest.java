/*
 * Runs the whole program once, against a stub server on loopback with the touch UI on, and drives
 * its single map controller, which every test shares. Each test starts from London at zoom 12, so
 * panning and zooming done by one test does not leak into the next. Tests paint the map into
 * off-screen images and compare pixels, or send key and pointer events and poll until the program
 * reacts.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import com.google.googlenav.GoogleNav;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import server.StubServer;

/** The running program's map view: projection, keys, tiles, zoom preview and the traffic overlay. */
public class MapViewTest {
	private static final LatLng LONDON = new LatLng(51500208, -126729);
	private static GoogleNav nav;
	private static MapController map;

	@BeforeClass
	public static void start() throws Exception {
		// The stub server's port is taken from start and baked into the address the program reads.
		TestDevice.setAppProperty("ServerAddress", "http://127.0.0.1:" + StubServer.start() + "/");
		TestDevice.setAppProperty("TouchUi", "true");
		// The shared controller is cleared before start, so the one read afterwards is the one the
		// started program uses.
		MapController.setInstance(null);
		nav = TestDevice.startAccepted();
		map = MapController.getInstance();
	}

	@AfterClass
	public static void stop() throws Exception {
		TestDevice.stopPrograms();
		// Turned off again so later test classes start without the touch UI.
		TestDevice.setAppProperty("TouchUi", null);
	}

	@Before
	public void atLondon() {
		map.setCenter(LONDON);
		map.setZoom(ZoomLevel.forLevel(12));
	}

	private static KeyEvent key(char c) {
		return new KeyEvent(c, c, 0, false);
	}

	/**
	 * Returns pixels row by row, so (x, y) is at y * viewWidth + x.
	 */
	private static int[] paint(MapController map, boolean overlays, boolean preview) {
		Image image = Image.createImage(map.viewWidth, map.viewHeight);
		map.drawTo(new GraphicsContext(image.getGraphics()), overlays, preview, false, false);
		int[] pixels = new int[map.viewWidth * map.viewHeight];
		image.getRGB(pixels, 0, map.viewWidth, 0, 0, map.viewWidth, map.viewHeight);
		return pixels;
	}

	@Test
	public void pointProjectsToItsZoomPixelAndBack() {
		ZoomLevel zoom = ZoomLevel.forLevel(14);
		map.setZoom(zoom);
		LatLng point = new LatLng(51503000, -120000);
		ScreenPoint p = map.toScreen(point);
		// Screen x is the point's world pixel minus the centre's plus half the view; the centre
		// itself lands at viewWidth / 2.
		assertEquals(point.getPixelX(zoom) - LONDON.getPixelX(zoom) + map.viewWidth / 2, p.x);
		assertEquals(point.getPixelY(zoom) - LONDON.getPixelY(zoom) + map.viewHeight / 2, p.y);
		assertTrue(map.isInView(point, true));
		// The round trip is checked in screen pixels, since it only has to land back on the same
		// pixel.
		LatLng back = map.fromScreen(p.x, p.y);
		assertEquals(p.x, map.toScreen(back).x);
		assertEquals(p.y, map.toScreen(back).y);
		// Farther east than the view reaches at zoom 14.
		assertFalse(map.isInView(new LatLng(51500208, -100000), true));
	}

	@Test
	public void panAndZoomKeysChangeTheTilesAskedFor() {
		// Painting fills tileKeys; lookup returning a tile shows the requested tile came back.
		paint(map, false, false);
		TileKey first = map.tileKeys[0];
		assertNotNull(map.lookup(first, false));
		for (int i = 0; i < 3; i++) {
			nav.onKey(key('6'));
		}
		paint(map, false, false);
		TileKey panned = map.tileKeys[0];
		assertTrue(panned.x > first.x);
		assertNotNull(map.lookup(panned, false));
		// Each level doubles the world, so the same spot's tile x roughly doubles, and the pan
		// adds to it, hence more than 2 * first.x.
		nav.onKey(key('3'));
		paint(map, false, false);
		assertEquals(13, map.getZoom().level);
		assertSame(map.getZoom(), map.tileKeys[0].zoom);
		assertTrue(map.tileKeys[0].x > 2 * first.x);
		assertNotNull(map.lookup(map.tileKeys[0], false));
	}

	@Test
	public void touchZoomButtonsShowAtStartAndATapOnPlusZoomsIn() throws Exception {
		int[] plain = paint(map, false, false);
		int[] withButtons = paint(map, false, true);
		// The two buttons are compared as two size by size squares side by side at the bottom of
		// the screen; each must differ somewhere between plain and preview paints.
		int size = Layouts.current().getBarHeight();
		int top = Themes.screenHeight - Layouts.current().topOffset - size;
		int[] changed = new int[2];
		for (int y = top; y < top + size; y++) {
			for (int x = 0; x < 2 * size; x++) {
				changed[x / size] += plain[y * map.viewWidth + x] != withButtons[y * map.viewWidth + x] ? 1 : 0;
			}
		}
		assertTrue(changed[0] > 0 && changed[1] > 0);
		int level = map.getZoom().level;
		Display display = Display.getDisplay(nav);
		display.setCurrent(nav.getScreen());
		// Waits up to 2 s for the screen to become current, so the pointer event reaches it.
		for (int i = 0; i < 40 && display.getCurrent() == null; i++) {
			Thread.sleep(50);
		}
		// Taps the centre of the second square, the one the zoom-in is expected from.
		MIDletBridge.getMIDletAccess(nav).getDisplayAccess().pointerPressed(size + size / 2, top + size / 2);
		for (int i = 0; i < 40 && map.getZoom().level == level; i++) {
			Thread.sleep(50);
		}
		assertEquals(level + 1, map.getZoom().level);
		// The zoom step ends before another test zooms.
		Thread.sleep(1500);
	}

	@Test
	public void trafficLayerDrawsColouredLinesFromItsRecords() throws Exception {
		map.toggleLayer(MapController.TRAFFIC_LAYER);
		int green = 0;
		int red = 0;
		// Polls up to 5 s while traffic data comes in; shift is how much greener (positive) or
		// redder (negative) a pixel is with overlays than without.
		for (int n = 0; n < 100 && (green <= 50 || red <= 50); n++) {
			Thread.sleep(50);
			int[] plain = paint(map, false, false);
			int[] traffic = paint(map, true, false);
			green = red = 0;
			for (int i = 0; i < plain.length; i++) {
				int shift = (traffic[i] >> 8 & 0xff) - (traffic[i] >> 16 & 0xff) - (plain[i] >> 8 & 0xff) + (plain[i] >> 16 & 0xff);
				green += shift > 30 ? 1 : 0;
				red += shift < -30 ? 1 : 0;
			}
		}
		map.toggleLayer(MapController.TRAFFIC_LAYER);
		assertTrue(green > 50);
		assertTrue(red > 50);
		int[] off = paint(map, true, false);
		// With the layer toggled off, overlays add nothing.
		assertArrayEquals(paint(map, false, false), off);
	}

	@Test
	public void zoomLevelsStepAndScale() {
		ZoomLevel z7 = ZoomLevel.forLevel(7);
		assertEquals(256 << 6, z7.worldSize);
		assertEquals(8, z7.zoomIn().level);
		// From 7, zooming out goes to 5 and in from 5 back to 7, so level 6 is stepped over; 22
		// has nothing above it.
		assertEquals(5, z7.zoomOut().level);
		assertEquals(7, ZoomLevel.forLevel(5).zoomIn().level);
		assertNull(ZoomLevel.forLevel(22).zoomIn());
		assertEquals(40, z7.scaleBy(10, 9));
		assertEquals(4, ZoomLevel.forLevel(2).ratioTo(ZoomLevel.forLevel(4)));
		assertEquals(1, ZoomLevel.forLevel(1).toPixels(1000));
	}

	@Test
	public void trafficRecordsReadAndRejectBadAzimuth() throws Exception {
		byte[] ok = {0, 1, 0, 5, 0, 6, 0, 90, 12};
		WindVector[] v = WindVector.readArray(new ForecastData(1),
				new DataInputStream(new ByteArrayInputStream(ok)));
		assertEquals(90, v[0].azimuth);
		assertTrue(v[0].hasSpeed());
		// Differs from ok only in the two bytes before the last, which turn the azimuth read as 90
		// into one readArray rejects.
		byte[] bad = {0, 1, 0, 5, 0, 6, 1, (byte) 200, 12};
		try {
			WindVector.readArray(null, new DataInputStream(new ByteArrayInputStream(bad)));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void aRecentPlacePickedFromTheMenuCentresTheMap() throws Exception {
		LatLng mill = new LatLng(51510000, -120000);
		// A place is put in the recent-locations store before the key sequence opens the menu and
		// moves three entries down to it.
		MruStore.getInstance("locationMemory").addItem(Endpoint.fromLocation("Old Mill", mill));
		nav.onKey(new KeyEvent(-1, 0, 6, false));
		for (int i = 0; i < 3; i++) {
			nav.onKey(new KeyEvent(-1, 0, 2, false));
		}
		nav.onKey(new KeyEvent(-1, 0, 7, false));
		assertTrue(nav.getHandler().activeTask instanceof FeedScreen);
		nav.onKey(new KeyEvent(-1, 0, 7, false));
		assertNull(nav.getHandler().activeTask);
		assertEquals(mill, map.getCenter());
	}
}
