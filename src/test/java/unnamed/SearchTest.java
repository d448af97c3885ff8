package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Image;
import com.google.googlenav.GoogleNav;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SearchTest {
    private static final LatLng NORTH_VALE = new LatLng(45120000, 10230000);
    private static MapController map;
    private static Settings settings;
    private static final Object lock = new Object();
    private static Sizeable answered;
    private static GoogleNav nav;

    @BeforeClass
    public static void start() throws Exception {
        TestDevice.setUp();
        TestDevice.clearRecordStores();
        TestDevice.setAppProperty("ServerAddress", "http://127.0.0.1:" + server.StubServer.start() + "/");
        Route.setInstance(new Route());
        map = new MapController(NORTH_VALE, ZoomLevel.forLevel(15), 240, 320);
        MapController.setInstance(map);
        map.setListener(listener);
        settings = new Settings(map);
    }

    private static final ChangeListener listener = new ChangeListener() {
        public void onReplyRead(Sizeable request) {
            synchronized (lock) {
                if (request instanceof Route) {
                    answered = request;
                    lock.notifyAll();
                }
            }
        }

        public void onRequestFailed(int failure, boolean alternate) {
        }
    };

    private static KeyEvent key(int action) {
        return new KeyEvent(0, 0, 0, action, false);
    }

    /** Searches through the results screen and hands it the reply, as the app does. */
    private static ResultsScreen search(String query) throws Exception {
        ResultsScreen results = new ResultsScreen(settings, map, null);
        synchronized (lock) {
            answered = null;
            results.startSearch(query, null, null, null, NORTH_VALE, 0, 0);
            for (int i = 0; i < 20 && answered == null; i++) {
                lock.wait(500);
            }
        }
        assertTrue("no reply", answered instanceof Route);
        results.onResult((Route) answered);
        return results;
    }

    private static boolean drawnNear(Image img, int x, int y) {
        int[] px = new int[5 * 12];
        img.getRGB(px, 0, 5, x - 2, y - 12, 5, 12);
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xFFFFFF) != 0xFFFFFF) {
                return true;
            }
        }
        return false;
    }

    private static String selectRowWith(PageNode page, String part) {
        for (int i = 0; i < page.childCount(); i++) {
            Widget w = page.getChild(i);
            if (w instanceof TextItem && ((TextItem) w).getText().indexOf(part) >= 0) {
                page.select(w);
                return ((TextItem) w).getText();
            }
        }
        return null;
    }

    /**
     * The running program on its own map: terms accepted (first start), Search from the menu, the
     * query typed and taken; returns the bubble that shows the results.
     */
    private static BaseContentScreen programSearch(String query) throws Exception {
        MapController.setInstance(null);
        nav = TestDevice.startAccepted();
        MapController.getInstance().setCenter(NORTH_VALE);
        return menuSearch(query);
    }

    /** Search from the running program's menu, the query typed and taken. */
    private static BaseContentScreen menuSearch(String query) throws Exception {
        nav.onKey(key(6));
        nav.onKey(key(7));
        SearchTask task = (SearchTask) nav.getHandler().activeTask;
        for (int i = 0; i < query.length(); i++) {
            nav.onKey(new KeyEvent(query.charAt(i), query.charAt(i), 0, false));
        }
        nav.onKey(key(7));
        synchronized (nav) {
            task.onCommand(Commands.OK, null);
        }
        return waitForAnswer(programSettings());
    }

    /** Waits for the bubble that shows the answer, or for the message that says there is none. */
    private static BaseContentScreen waitForAnswer(Settings shown) throws Exception {
        for (int i = 0; i < 100 && (shown.getBubble() == null || shown.getBubble().getItemList() == null)
                && !Environment.getString(10).equals(message()); i++) {
            Thread.sleep(50);
        }
        return shown.getBubble();
    }

    private static String message() throws Exception {
        Field f = MapController.class.getDeclaredField("message");
        f.setAccessible(true);
        return (String) f.get(MapController.getInstance());
    }

    @After
    public void ownMap() throws Exception {
        TestDevice.stopPrograms();
        MapController.setInstance(map);
        Route.setInstance(new Route());
    }

    @AfterClass
    public static void noMap() {
        MapController.setInstance(null);
    }

    @Test
    public void searchShowsBothMatchesAsMarkersAndLists() throws Exception {
        BaseContentScreen results = programSearch("cafe");
        Source list = results.getItemList();
        assertEquals(2, list.size());
        assertEquals("Blue Heron Cafe", ((ProtoCodec) list.itemAt(0)).getName());
        assertEquals("Copper Kettle Cafe", ((ProtoCodec) list.itemAt(1)).getName());
        Image img = Image.createImage(240, 320);
        results.drawItems(new GraphicsContext(img.getGraphics()));
        for (int i = 0; i < 2; i++) {
            ScreenPoint p = MapController.getInstance().toScreen(list.itemAt(i).getPosition());
            assertTrue("marker " + i, drawnNear(img, p.x, p.y));
        }
        nav.onKey(new KeyEvent('#', '#', 0, false));
        assertSame(list.itemAt(1), results.getCurrentItem());
        assertEquals(list.itemAt(1).getPosition(), MapController.getInstance().getCenter());
    }

    @Test
    public void selectedPlaceOpensDetailsWithCallAndDirections() throws Exception {
        BaseContentScreen results = programSearch("blue heron");
        MapController.getInstance().setCenter(new LatLng(45121500, 10231200));
        results.runUpdate();
        results.drawAll(new GraphicsContext(Image.createImage(240, 320).getGraphics()));
        PageNode bubble = (PageNode) results.inputState.getChild();
        assertEquals("Blue Heron Cafe", ((TextItem) bubble.getChild(0)).getText());
        assertEquals("12 Quay Street, Millbrook, North Vale", ((TextItem) bubble.getChild(1)).getText());
        nav.onKey(key(7));
        assertTrue(results.focused instanceof TabBar);
        String phoneRow = ((TextItem) results.container.getFocused()).getText();
        assertTrue(phoneRow, phoneRow.indexOf("+1 555 0101") >= 0);
        assertEquals("tel:+15550101", results.getTitle());
        assertNotNull(selectRowWith(results.container, Environment.getString(175)));
        String link = results.getTitle();
        assertTrue(link, link.startsWith("dirto:45121500,10231200\u0003Blue Heron Cafe\u0003"));
        nav.onKey(key(7));
        assertTrue(nav.getHandler().activeTask instanceof DirectionsWizard);
    }

    /** The head of the pin at (x, y) as drawn, or as Layouts draws it with index (-1: none). */
    private static int[] head(Image img, ProtoCodec place, int x, int y, int index) {
        if (img == null) {
            img = Image.createImage(240, 320);
            Layouts.current().drawIcon(new GraphicsContext(img.getGraphics()), place.code, x, y, index);
        }
        int w = Layouts.current().getIconWidth(place.code);
        int[] px = new int[(w - 6) * (w - 6)];
        img.getRGB(px, 0, w - 6, x - w / 2 + 3, y - Layouts.current().getIconHeight(place.code) + 3, w - 6, w - 6);
        return px;
    }

    /** Draws the results' markers and tells whether the focused one carries the letter of index. */
    private static boolean focusedLetterIs(BaseContentScreen results, int index) {
        Image img = Image.createImage(240, 320);
        results.drawItems(new GraphicsContext(img.getGraphics()));
        ProtoCodec place = (ProtoCodec) results.getCurrentItem();
        ScreenPoint p = MapController.getInstance().toScreen(place.getPosition());
        int[] drawn = head(img, place, p.x, p.y, 0);
        return java.util.Arrays.equals(drawn, head(null, place, p.x, p.y, index))
                && !java.util.Arrays.equals(drawn, head(null, place, p.x, p.y, -1));
    }

    private static Source nextList(BaseContentScreen results, Source shown) throws Exception {
        for (int i = 0; i < 100 && results.getItemList() == shown; i++) {
            Thread.sleep(50);
        }
        return results.getItemList();
    }

    @Test
    public void resultsComePageByPageWithLetteredMarkersAsTheKeysStepPastTheEnds() throws Exception {
        BaseContentScreen results = programSearch("bakery loc: ashford");
        MapController.getInstance().setZoom(ZoomLevel.forLevel(17));
        Route first = (Route) results.getItemList();
        assertEquals(10, first.size());
        assertEquals(12, first.maxSteps);
        assertTrue(focusedLetterIs(results, 0));
        for (int i = 0; i < 10; i++) {
            nav.onKey(new KeyEvent('#', '#', 0, false));
        }
        Route second = (Route) nextList(results, first);
        assertEquals(10, second.currentStep);
        assertEquals(2, second.size());
        assertSame(second.itemAt(0), results.getCurrentItem());
        assertEquals(second.itemAt(0).getPosition(), MapController.getInstance().getCenter());
        assertTrue(focusedLetterIs(results, 10));
        nav.onKey(new KeyEvent('*', '*', 0, false));
        Route back = (Route) nextList(results, second);
        assertEquals(0, back.currentStep);
        assertEquals(((ProtoCodec) first.itemAt(9)).getName(), ((ProtoCodec) results.getCurrentItem()).getName());
    }

    @Test
    public void placeWebAddressIsListedOnceAndOpensWithItsSchemeKeepingTheDetails() throws Exception {
        BaseContentScreen results = programSearch("honey crust loc: ashford");
        results.drawAll(new GraphicsContext(Image.createImage(240, 320).getGraphics()));
        nav.onKey(key(7));
        nav.onKey(key(4));
        PageNode tab = (PageNode) results.focused.getChild();
        EllipsizedLabel link = null;
        int shown = 0;
        for (int i = 0; i < tab.childCount(); i++) {
            if (tab.getChild(i) instanceof EllipsizedLabel) {
                link = (EllipsizedLabel) tab.getChild(i);
                shown++;
            }
        }
        assertEquals(1, shown);
        assertEquals("http://www.honeycrust.example", link.label);
        tab.select(link);
        assertEquals("http://www.honeycrust.example", results.getTitle());
        nav.onKey(key(7));
        assertEquals(2, results.getItemList().getState());
        assertSame(results, results.settings.getBubble());
    }

    @Test
    public void placesSavedFromTheirDetailsAreMyPlacesAndThePickShowsThemWithThePickedOneFocused() throws Exception {
        BaseContentScreen results = programSearch("cafe loc: north vale");
        MapActionHandler handler = nav.getHandler();
        Positioned first = results.getItemList().itemAt(0);
        Positioned second = results.getItemList().itemAt(1);
        for (int i = 0; i < 2; i++) {
            results.drawAll(new GraphicsContext(Image.createImage(240, 320).getGraphics()));
            nav.onKey(key(7));
            assertNotNull(selectRowWith(results.container, Environment.getString(222)));
            nav.onKey(key(7));
            assertSame(handler.getNavTask(), handler.activeTask);
            nav.onKey(key(8));
            nav.onKey(new KeyEvent('#', '#', 0, false));
        }
        // Back leaves the result; * on the map opens My places at the last saved, which is picked.
        for (int i = 0; i < 5 && programSettings().getBubble() != null; i++) {
            nav.onKey(key(8));
        }
        nav.onKey(new KeyEvent('*', '*', 0, false));
        assertSame(handler.getNavTask(), handler.activeTask);
        nav.onKey(key(7));
        assertNull(handler.activeTask);
        BaseContentScreen places = programSettings().getBubble();
        assertTrue(places instanceof NavigableBubble);
        assertEquals(2, places.getItemList().size());
        assertSame(second, places.getCurrentItem());
        assertEquals(second.getPosition(), MapController.getInstance().getCenter());
        // The place under the map centre is the focused one; back takes the places off the map.
        MapController.getInstance().setCenter(first.getPosition());
        for (int i = 0; i < 4; i++) {
            nav.onKey(new KeyEvent('3', '3', 0, false));
        }
        assertSame(first, places.getCurrentItem());
        nav.onKey(key(8));
        assertNull(programSettings().getBubble());
    }

    @Test
    public void modifySearchOnATownsDetailsRunsTheChangedQueryAndItsResultsComeToTheFront() throws Exception {
        BaseContentScreen results = programSearch("north vale");
        assertEquals(2, ((ProtoCodec) results.getCurrentItem()).type);
        results.drawAll(new GraphicsContext(Image.createImage(240, 320).getGraphics()));
        nav.onKey(key(7));
        nav.onKey(new KeyEvent('9', '9', 0, false));
        MapActionHandler handler = nav.getHandler();
        ModeTask modify = (ModeTask) handler.activeTask;
        assertEquals("north vale", modify.getQuery());
        for (char c : " cafe".toCharArray()) {
            nav.onKey(new KeyEvent(c, c, 0, false));
        }
        nav.onKey(key(7));
        Source shown = results.getItemList();
        synchronized (nav) {
            modify.onCommand(Commands.OK, null);
        }
        Source found = nextList(results, shown);
        assertEquals(2, found.size());
        assertEquals("Blue Heron Cafe", ((ProtoCodec) found.itemAt(0)).getName());
        assertNull(handler.activeTask);
        assertSame(results, programSettings().getBubble());
    }

    @Test
    public void kmlRowOnAPlacesDetailsShowsThePlacesOfItsKmlOnTheMap() throws Exception {
        BaseContentScreen results = programSearch("trail");
        results.drawAll(new GraphicsContext(Image.createImage(240, 320).getGraphics()));
        nav.onKey(key(7));
        assertNotNull(selectRowWith(results.container, InfoBubble.KML_FORMAT));
        Source shown = results.getItemList();
        nav.onKey(key(7));
        Route stops = (Route) nextList(results, shown);
        assertEquals(3, stops.travelMode);
        assertEquals(3, stops.size());
        assertEquals("Weir Steps", ((ProtoCodec) stops.itemAt(0)).getName());
        Image img = Image.createImage(240, 320);
        results.drawItems(new GraphicsContext(img.getGraphics()));
        for (int i = 0; i < 3; i++) {
            ScreenPoint p = MapController.getInstance().toScreen(stops.itemAt(i).getPosition());
            assertTrue("marker " + i, drawnNear(img, p.x, p.y));
        }
    }

    private static Settings programSettings() throws Exception {
        Field f = GoogleNav.class.getDeclaredField("settings");
        f.setAccessible(true);
        return (Settings) f.get(nav);
    }

    @Test
    public void ambiguousQueryOpensPickerAndPickIsRemembered() throws Exception {
        BaseContentScreen picker = programSearch("pizza loc: millbrook");
        assertTrue(picker instanceof DialogWidget);
        assertEquals(2, picker.getItemList().size());
        Settings shown = picker.settings;
        nav.onKey(key(2));
        nav.onKey(key(7));
        BaseContentScreen results = waitForAnswer(shown);
        assertTrue(results instanceof ResultsScreen);
        Route found = (Route) results.getItemList();
        assertEquals("Old Mill Pizza", ((ProtoCodec) found.itemAt(0)).getName());
        assertEquals("Millbrook, North Vale", found.destinationName);
        assertEquals("pizza loc: millbrook, north vale",
                SearchHistory.getInstance("queryMemory").getEntryStrings()[0]);
    }

    @Test
    public void aSearchAnsweredAfterANetworkErrorClearsTheStatusLine() throws Exception {
        programSearch("zebra");
        MapController programMap = MapController.getInstance();
        server.StubServer.stop();
        try {
            menuSearch("pizza");
            for (int i = 0; i < 100 && programMap.getStatus() == null; i++) {
                Thread.sleep(50);
            }
            assertEquals(Environment.getString(3), programMap.getStatus());
        } finally {
            server.StubServer.start();
        }
        menuSearch("pizza");
        for (int i = 0; i < 100 && programMap.getStatus() != null; i++) {
            Thread.sleep(50);
        }
        assertNull(programMap.getStatus());
    }

    @Test
    public void searchWithoutMatchGivesNoResultsText() throws Exception {
        assertNull(programSearch("zebra"));
        assertEquals(Environment.getString(10), message());
    }

    @Test
    public void laterPageAndSavedPageComeBack() throws Exception {
        Route first = (Route) search("millbrook").getItemList();
        int total = first.maxSteps;
        assertTrue(total > 2);
        synchronized (lock) {
            answered = null;
            map.submit(first.withStep(2));
            for (int i = 0; i < 20 && answered == null; i++) {
                lock.wait(500);
            }
        }
        Route page = (Route) answered;
        assertEquals(2, page.currentStep);
        assertEquals(total - 2, page.size());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        page.writeRouteTo(new DataOutputStream(bytes));
        Route back = Route.readRoute(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(page.size(), back.size());
        assertEquals(((ProtoCodec) page.itemAt(0)).getName(), ((ProtoCodec) back.itemAt(0)).getName());
        assertEquals(page.itemAt(0).getPosition(), back.itemAt(0).getPosition());
        assertEquals(-1, back.currentIndex());
    }

    @Test
    public void routeDecodesItsPolylineAndAlertsSkipTheDestinationLeg() {
        ProtoMessage msg = new ProtoMessage(MessageType.ROUTE);
        msg.addMessage(7, RouteContext.buildPath(RouteContext.buildLocation(NORTH_VALE, 1), new byte[] {0, 10, 0, 20}));
        ProtoMessage step = new ProtoMessage(MessageType.STEP);
        msg.addMessage(10, step);
        Route route = new Route(new Request(new Endpoints()), msg);
        assertEquals(new LatLng(45120010, 10230020), route.destination);
        assertFalse(route.hasAlerts());
        step.setMessage(17, new ProtoMessage(null));
        assertTrue(route.hasAlerts());
        ProtoMessage again = new ProtoMessage(MessageType.ROUTE);
        route.selectedIndex = 2;
        route.fillMessage(again);
        Route decoded = new Route(new Request(new Endpoints()), again);
        assertEquals(route.destination, decoded.destination);
        assertEquals(2, decoded.selectedIndex);
    }

    @Test
    public void sizedTextIsAddedOnce() {
        Screen box = Themes.createScreen(false, false);
        PageNode page = Layouts.createPage(box);
        BaseContentScreen.createSizedText(page, "x", 0, SurfaceFactory.createSmoothSurface());
        assertEquals(1, page.childCount());
    }
}
