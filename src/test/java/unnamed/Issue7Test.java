package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;
import server.StubServer;

/** The map view: projection, tiles, zoom preview and the traffic overlay. */
public class Issue7Test {
	private static final LatLng LONDON = new LatLng(51500208, -126729);

	@BeforeClass
	public static void start() throws Exception {
		TestDevice.setUp();
		StubServer.start();
		Themes.screenWidth = 176;
		Themes.screenHeight = 208;
	}

	private static int[] paint(MapController map, boolean preview) {
		Image image = Image.createImage(map.viewWidth, map.viewHeight);
		map.drawTo(new GraphicsContext(image.getGraphics()), false, preview, false, false);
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
		paint(map, false);
		TileKey first = map.tileKeys[0];
		assertNotNull(map.lookup(first, false));
		for (int i = 0; i < 3; i++) {
			assertTrue(map.handleKey(new RouteStep(0, '6', 0, false)));
		}
		paint(map, false);
		TileKey panned = map.tileKeys[0];
		assertTrue(panned.x > first.x);
		assertNotNull(map.lookup(panned, false));
		map.setZoom(ZoomLevel.forLevel(13));
		paint(map, false);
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
			int[] plain = paint(map, false);
			int[] withButtons = paint(map, true);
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
	public void trafficOverlayDrawsColouredLinesFromItsRecords() throws Exception {
		MapController map = MapController.getInstance();
		map.setSize(176, 208);
		map.setZoom(ZoomLevel.forLevel(12));
		map.setCenter(LONDON);
		PathShape traffic = new PathShape(true);
		traffic.setEnvironment(Environment.getInstance());
		traffic.activate();
		traffic.setEnabled(true);
		traffic.register();
		paint(map, false);
		TileKey key = map.tileKeys[0];
		TileEntry records = Environment.getInstance().lookup(new TileKey((byte) 4, key), true);
		for (int i = 0; i < 100 && !records.isReady(); i++) {
			Thread.sleep(50);
		}
		TileRequest request = new TileRequest(key, map);
		assertTrue(traffic.getTile(request, false));
		int green = 0;
		int red = 0;
		int[] pixels = request.getImage().pixels;
		for (int i = 0; i < pixels.length; i++) {
			int r = pixels[i] >> 16 & 0xff;
			int g = pixels[i] >> 8 & 0xff;
			green += g > r + 40 ? 1 : 0;
			red += r > g + 40 ? 1 : 0;
		}
		assertTrue(green > 50);
		assertTrue(red > 50);
	}
}
