package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import com.google.googlenav.GoogleNav;
import org.junit.BeforeClass;
import org.junit.Test;
import server.StubServer;

/** The map view: projection, tiles, zoom preview and the traffic overlay. */
public class MapViewTest {
	private static final LatLng LONDON = new LatLng(51500208, -126729);

	@BeforeClass
	public static void start() throws Exception {
		TestDevice.setUp();
		StubServer.start();
		Themes.screenWidth = 176;
		Themes.screenHeight = 208;
	}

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
		MapController map = new MapController(LONDON, zoom, 176, 208);
		LatLng point = new LatLng(51503000, -120000);
		ScreenPoint p = map.toScreen(point);
		assertEquals(point.getPixelX(zoom) - LONDON.getPixelX(zoom) + 88, p.x);
		assertEquals(point.getPixelY(zoom) - LONDON.getPixelY(zoom) + 104, p.y);
		assertTrue(map.isInView(point, true));
		LatLng back = map.fromScreen(p.x, p.y);
		assertEquals(p.x, map.toScreen(back).x);
		assertEquals(p.y, map.toScreen(back).y);
		assertFalse(map.isInView(new LatLng(51500208, -100000), true));
	}

	@Test
	public void panningAndZoomingChangeTheTilesAskedFor() {
		MapController map = new MapController(LONDON, ZoomLevel.forLevel(12), 176, 208);
		paint(map, false, false);
		TileKey first = map.tileKeys[0];
		assertNotNull(map.lookup(first, false));
		for (int i = 0; i < 3; i++) {
			assertTrue(map.handleKey(new RouteStep(0, '6', 0, false)));
		}
		paint(map, false, false);
		TileKey panned = map.tileKeys[0];
		assertTrue(panned.x > first.x);
		assertNotNull(map.lookup(panned, false));
		map.setZoom(ZoomLevel.forLevel(13));
		paint(map, false, false);
		assertEquals(13, map.tileKeys[0].zoom.level);
		assertTrue(map.tileKeys[0].x > 2 * first.x);
		assertNotNull(map.lookup(map.tileKeys[0], false));
	}

	@Test
	public void zoomPreviewStepsTheLevelAndDrawsItsButtons() {
		System.setProperty("TouchUi", "true");
		try {
			MapController map = new MapController(LONDON, ZoomLevel.forLevel(10), 176, 208);
			assertTrue(map.zoomStep(false));
			assertEquals(11, map.getZoom().level);
			int[] plain = paint(map, false, false);
			int[] withButtons = paint(map, false, true);
			int changed = 0;
			for (int i = 0; i < plain.length; i++) {
				changed += plain[i] != withButtons[i] ? 1 : 0;
			}
			assertTrue(changed > 0);
			assertTrue(map.zoomStep(true));
			assertTrue(map.zoomStep(true));
			assertEquals(9, map.getZoom().level);
		} finally {
			System.getProperties().remove("TouchUi");
		}
	}

	@Test
	public void trafficLayerDrawsColouredLinesFromItsRecords() throws Exception {
		MapController map = MapController.getInstance();
		map.setSize(176, 208);
		map.setZoom(ZoomLevel.forLevel(12));
		map.setCenter(LONDON);
		map.toggleLayer(MapController.TRAFFIC_LAYER);
		int green = 0;
		int red = 0;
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
		assertArrayEquals(paint(map, false, false), off);
	}

	@Test
	public void aRecentPlacePickedFromTheMenuCentresTheMap() throws Exception {
		TestDevice.setAppProperty("ServerAddress", System.getProperty("ServerAddress"));
		GoogleNav nav = TestDevice.startAccepted();
		MruStore.getInstance("locationMemory").addItem(Decoder.fromLocation("Old Mill", LONDON));
		nav.onKey(new RouteStep(-1, 0, 6, false));
		for (int i = 0; i < 3; i++) {
			nav.onKey(new RouteStep(-1, 0, 2, false));
		}
		nav.onKey(new RouteStep(-1, 0, 7, false));
		assertTrue(nav.getHandler().activeTask instanceof FeedScreen);
		nav.onKey(new RouteStep(-1, 0, 7, false));
		assertNull(nav.getHandler().activeTask);
		assertEquals(LONDON, MapController.getInstance().getCenter());
	}
}
