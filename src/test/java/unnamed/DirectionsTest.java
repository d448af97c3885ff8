/*
 * Runs the whole program against a stub server and drives directions as a user would: asking
 * through the wizard, picking among endpoints, paging trips, showing steps on the map, restarting
 * with a saved route and opening a step's phone link. The program starts once for the class, with
 * its parts kept in static fields, and each test first closes the route screen and the wizard.
 * Screens that follow server replies are awaited by polling at most 100 times 50 ms. Private
 * fields are read or replaced by reflection.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import com.google.googlenav.GoogleNav;
import server.StubServer;

/** Directions through the wizard, the route screen, the saved route and step contacts. */
public class DirectionsTest {
    /**
     * Set by program() and set again when a test restarts the program, so each test reaches the
     * running instance.
     */
    private static MapController map;
    private static Settings settings;
    private static MapActionHandler handler;
    private static GoogleNav nav;

    @BeforeClass
    public static void start() throws Exception {
        TestDevice.setUp();
        StubServer.start();
        // Points the app at the stub server through the ServerAddress app property, set before
        // program() starts it.
        TestDevice.setAppProperty("ServerAddress", System.getProperty("ServerAddress"));
        program();
    }

    /** Starts the program as the phone does, the terms accepted with the keys, and takes its parts. */
    private static MapActionHandler program() throws Exception {
        nav = TestDevice.startAccepted();
        // settings is private, so it is read by reflection.
        Field f = GoogleNav.class.getDeclaredField("settings");
        f.setAccessible(true);
        settings = (Settings) f.get(nav);
        map = MapController.getInstance();
        return handler = nav.getHandler();
    }

    @AfterClass
    public static void forgetSavedRoute() throws Exception {
        TestDevice.stopPrograms();
        // Deletes the route store, so the route saved by the restart test is not left behind.
        Environment.getInstance().getStore().delete("PROTO_SAVED_DIRECTIONS_DB");
    }

    @Before
    public void closeScreens() {
        // Each test starts with neither the route screen nor the wizard open, whatever the test
        // before left.
        handler.getMapTask().close();
        handler.getDirectionsTask().close();
    }

    private static KeyEvent key(int action) {
        // A key event with only its action set, handed straight to a screen's handleKey.
        return new KeyEvent(0, 0, 0, action, false);
    }

    /** Asks for directions as the wizard's go button does and waits for the route screen. */
    private static DirectionsCanvas ask(String from, String to, int tab) throws Exception {
        DirectionsWizard wizard = handler.getDirectionsTask();
        wizard.restoreState(new Endpoints(Endpoint.fromText(from), Endpoint.fromText(to)), tab);
        // The queued request must return 1 before the route screen is awaited.
        assertEquals(1, handler.runNextTask());
        return waitForRoute();
    }

    private static DirectionsCanvas waitForRoute() throws Exception {
        DirectionsCanvas canvas = handler.getMapTask();
        // Polls at most 100 times 50 ms, about 5 seconds, for the route screen to become the
        // active task.
        for (int i = 0; i < 100 && handler.activeTask != canvas; i++) {
            Thread.sleep(50);
        }
        assertSame("route screen shown", canvas, handler.activeTask);
        return canvas;
    }

    /** The texts of the route screen's rows. */
    private static String texts(DirectionsCanvas canvas) throws Exception {
        Field f = DirectionsCanvas.class.getDeclaredField("form");
        f.setAccessible(true);
        StringBuffer out = new StringBuffer();
        // Walks the private form depth first; collect writes one line per TextBox and skips other
        // leaf widgets.
        collect((Widget) f.get(canvas), out);
        return out.toString();
    }

    private static void collect(Widget w, StringBuffer out) {
        if (w instanceof TextBox) {
            out.append(((TextBox) w).text).append('\n');
        } else if (w instanceof WidgetContainer) {
            WidgetContainer c = (WidgetContainer) w;
            for (int i = 0; i < c.childCount(); i++) {
                collect(c.getChild(i), out);
            }
        }
    }

    @Test
    public void directionsBetweenTwoPlacesShowTheirStepsAndTotal() throws Exception {
        DirectionsCanvas canvas = ask("Blue Heron", "Old Mill Pizza", 4);
        RouteContext route = canvas.current;
        assertTrue(route instanceof NavRequest);
        assertEquals(0, route.status);
        assertEquals(1, canvas.mode);
        // 2400 and 3900 micro-degrees at 45 degrees north: 267 m north, then 307 m east, at 5 km/h
        assertEquals(574, route.totalDistance, 2);
        // 5 km/h is 50/36 m/s, so seconds are metres times 36/50: 574 m gives 413 s, within 2.
        assertEquals(route.totalDistance * 36 / 50, route.totalTime, 2);
        String shown = texts(canvas);
        assertTrue(shown, shown.indexOf("Head north") >= 0 && shown.indexOf("Turn east") >= 0);
    }

    @Test
    public void anAmbiguousEndpointOpensThePickerAndThePickCompletesTheRequest() throws Exception {
        DirectionsWizard wizard = handler.getDirectionsTask();
        wizard.restoreState(new Endpoints(Endpoint.fromText("Pizza"), Endpoint.fromText("Blue Heron")), 4);
        assertEquals(1, handler.runNextTask());
        // The ambiguous endpoint makes the program show a picker dialog as the bubble; it is
        // polled like the route screen.
        for (int i = 0; i < 100 && !(settings.getBubble() instanceof DialogWidget); i++) {
            Thread.sleep(50);
        }
        DialogWidget picker = (DialogWidget) settings.getBubble();
        Endpoint[] candidates = picker.source.primaryList;
        assertEquals(2, candidates.length);
        // Selecting and firing inside synchronized(nav) keeps them from interleaving with any
        // program code that locks the same object.
        synchronized (nav) {
            // The second row is picked, so candidates[1] must become the route's first endpoint.
            picker.container.select(Layouts.childAt(picker.container, 1));
            picker.handleKey(key(7));
        }
        DirectionsCanvas canvas = waitForRoute();
        RouteContext route = canvas.current;
        assertEquals(0, route.status);
        assertSame(candidates[1], route.getEndpoints().first);
        MruStore recent = MruStore.getInstance("locationMemory");
        // The pick is also recorded in the recent-locations store, at reverseIndex(0).
        assertEquals(candidates[1], recent.getItem(recent.reverseIndex(0)));
        assertEquals(candidates[1].name, route.firstPoint.name);
        // The notice on top of the picked route leads to the endpoints panel (code 12).
        canvas.handleKey(key(1));
        assertEquals(1, canvas.handleKey(key(7)));
        assertEquals(12, handler.runNextTask());
    }

    @Test
    public void aTransitRequestCarriesTheTimeSetInTheDateForm() throws Exception {
        DirectionsWizard wizard = handler.getDirectionsTask();
        // Tab 2 gives a transit route, as the RouteRequest assertion below checks.
        wizard.restoreState(new Endpoints(Endpoint.fromText("Blue Heron"), Endpoint.fromText("Riverside Pizza")), 2);
        // Three downs and two fire keys open the date form, which is then taken from the private
        // datePicker field.
        for (int i = 0; i < 3; i++) {
            wizard.handleKey(key(2));
        }
        wizard.handleKey(key(7));
        wizard.handleKey(key(7));
        Field f = DirectionsWizard.class.getDeclaredField("datePicker");
        f.setAccessible(true);
        CacheEntry2 form = (CacheEntry2) f.get(wizard);
        // Tomorrow at 9:30; the exact Date, seconds included, must come back as the route's time.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DATE, 1);
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 30);
        form.setDate(when.getTime());
        Thread.sleep(1100);
        form.commandAction(new javax.microedition.lcdui.Command("OK", javax.microedition.lcdui.Command.OK, 1), null);
        // Down, then fire, asks for the route.
        wizard.handleKey(key(2));
        wizard.handleKey(key(7));
        assertEquals(1, handler.runNextTask());
        RouteContext route = waitForRoute().current;
        assertTrue(route instanceof RouteRequest);
        assertEquals(when.getTime(), route.time);
        route.selectStep(0);
        // The first trip's label starts at the chosen time.
        assertTrue(route.getStepLabel(), route.getStepLabel().startsWith("9:30-"));
        assertEquals(3, route.stepCount);
    }

    @Test
    public void theRouteIsSavedAndBackAfterARestart() throws Exception {
        RouteContext shown = ask("Lantern", "Quayside", 4).current;
        // Stops the program and starts it again, so the route shown must come from what was saved.
        TestDevice.stopPrograms();
        DirectionsCanvas canvas = program().getMapTask();
        assertTrue(canvas.active);
        RouteContext back = canvas.current;
        // A new object, equal in distance, step count, second step's name and first route's point
        // count.
        assertNotSame(shown, back);
        assertTrue(back instanceof NavRequest);
        assertEquals(shown.totalDistance, back.totalDistance);
        assertEquals(shown.getStepCount(), back.getStepCount());
        assertEquals(shown.getStep(1).getName(), back.getStep(1).getName());
        assertEquals(shown.routes[0].points.length, back.routes[0].points.length);
        canvas.close();
    }

    @Test
    public void aStepContactsPhoneLinkReachesTheLinkHandler() throws Exception {
        DirectionsCanvas canvas = ask("Ashford Library", "Granite Hill", 2);
        RouteContext route = canvas.current;
        // Two downs and fire pick the second trip on the route screen.
        canvas.handleKey(key(2));
        canvas.handleKey(key(2));
        assertEquals(1, canvas.handleKey(key(7)));
        assertEquals(0, handler.runNextTask());
        // The map shows the second trip's legs from the first; the next key steps to the ride.
        ItemListScreen bubble = (ItemListScreen) settings.getBubble();
        assertSame(route.routes[1], route.getCurrentStep());
        assertEquals(0, route.currentIndex());
        // nextKey goes in as the key code, not as the action.
        bubble.handleKey(new KeyEvent(0, bubble.nextKey, 0, 0, false));
        assertEquals(1, route.currentIndex());
        // Painted, the bubble stands at the leg's marker.
        bubble.drawAll(new GraphicsContext(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics()));
        // Fire on the bubble opens the step's contacts as the active task.
        assertTrue(bubble.handleKey(key(7)));
        ContactsForm contacts = (ContactsForm) handler.activeTask;
        final Vector opened = new Vector();
        Field link = ContactsForm.class.getDeclaredField("linkHandler");
        link.setAccessible(true);
        // A recording link handler replaces the private one, so opening the link only adds its URL
        // to opened.
        link.set(contacts, new LinkHandler() {
            public void open(String url) {
                opened.addElement(url);
            }
        });
        Field f = ContactsForm.class.getDeclaredField("form");
        f.setAccessible(true);
        // Focuses the first selectable row, the phone link, and fires it.
        assertTrue(((WidgetContainer) f.get(contacts)).selectFirst());
        contacts.handleKey(key(7));
        assertEquals(1, opened.size());
        assertTrue(((String) opened.elementAt(0)).matches("tel:\\+15550101"));
        assertEquals(1, contacts.handleKey(key(8)));
        assertEquals(0, handler.runNextTask());
    }

    /** A key pressed on the phone, as the MIDlet takes it. */
    private static void press(int action) {
        // Unlike key, this goes through the program's key entry point, so it reaches whichever
        // screen is active.
        GoogleNav.getInstance().onKey(new KeyEvent(0, 0, action, false));
    }

    /** The map's pixel at a point, drawn with or without the overlays' tile images. */
    private static int mapPixel(LatLng point, boolean overlays) {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(map.viewWidth, map.viewHeight);
        // Draws the full view offscreen, then reads the one pixel at the point's screen position
        // without its alpha byte.
        map.drawTo(new GraphicsContext(image.getGraphics()), overlays, false, false, false);
        ScreenPoint p = map.toScreen(point);
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, p.x, p.y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    private static TextBox rowWith(Widget w, String part) {
        if (w instanceof TextBox) {
            return ((TextBox) w).text.indexOf(part) >= 0 ? (TextBox) w : null;
        }
        // Returns the first TextBox, depth first, whose text contains part; a widget that is not a
        // container ends the loop at once.
        for (int i = 0; w instanceof WidgetContainer && i < ((WidgetContainer) w).childCount(); i++) {
            TextBox row = rowWith(((WidgetContainer) w).getChild(i), part);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void aTransitStepDrawsItsLinesIconFromTheServer() throws Exception {
        DirectionsCanvas canvas = ask("Ashford Library", "Granite Hill", 2);
        String icon = "";
        // Waits until the first step's contact icon string is known and appears in the rows.
        for (int i = 0; i < 100 && (icon.length() == 0 || texts(canvas).indexOf(icon) < 0); i++) {
            icon = canvas.current.getContactIcon(0);
            Thread.sleep(50);
        }
        assertTrue(icon.length() > 0);
        Field f = DirectionsCanvas.class.getDeclaredField("form");
        f.setAccessible(true);
        TextBox row = rowWith((Widget) f.get(canvas), icon);
        javax.microedition.lcdui.Image shown = javax.microedition.lcdui.Image.createImage(row.width, row.height);
        row.onPaint(new GraphicsContext(shown.getGraphics()), 0, 0);
        int[] px = new int[row.width * row.height];
        shown.getRGB(px, 0, row.width, 0, 0, row.width, row.height);
        javax.microedition.lcdui.Image dot = javax.microedition.lcdui.Image.createImage(20, 20);
        // The icon's second character, drawn alone, gives the colour to look for, sampled at pixel
        // 4,4.
        Layouts.current().savedState.drawChar(icon.charAt(1), new GraphicsContext(dot.getGraphics()), 0, 0);
        int[] colour = new int[1];
        dot.getRGB(colour, 0, 1, 4, 4, 1, 1);
        int found = 0;
        for (int i = 0; i < px.length; i++) {
            found += px[i] == colour[0] ? 1 : 0;
        }
        assertTrue(found > 16);
    }

    @Test
    public void aPickedStepDrawsTheTripsLineIntoTheMapTilesUntilTheRouteIsLeft() throws Exception {
        RouteContext route = ask("Ashford Library", "Blue Heron Cafe", 4).current;
        // Down and fire on the route screen show the first step on the map, with the route in the
        // bubble.
        press(2);
        press(7);
        assertSame(route, settings.getBubble().getItemList());
        // Halfway along the first leg, away from the markers at the legs' starts
        LatLng[] legs = route.getCurrentStep().legStarts;
        // Latitude midway between the first two leg starts, at the first leg's longitude.
        LatLng onLine = new LatLng((legs[0].lat + legs[1].lat) / 2, legs[0].lng);
        map.setCenter(onLine);
        map.setZoom(ZoomLevel.forLevel(12));
        // With overlay tiles the point is black from the trip's line; without them the map shows
        // something else there.
        assertEquals(0, mapPixel(onLine, true));
        assertTrue(mapPixel(onLine, false) != 0);
        // Back leaves the route: the path is cleared and the tiles no longer draw the line.
        press(8);
        assertNull(map.getOverlay().getPath());
        assertTrue(mapPixel(onLine, true) != 0);
    }

    @Test
    public void backFromADrivingRouteOnTheMapLeavesTheRoute() throws Exception {
        // Tab 1 asks for a driving route; the test then waits for the bubble to hold the route
        // rather than for the route screen.
        handler.getDirectionsTask().restoreState(
                new Endpoints(Endpoint.fromText("Ashford Library"), Endpoint.fromText("Blue Heron Cafe")), 1);
        assertEquals(1, handler.runNextTask());
        DirectionsCanvas canvas = handler.getMapTask();
        for (int i = 0; i < 100 && (settings.getBubble() == null || settings.getBubble().getItemList() != canvas.current); i++) {
            Thread.sleep(50);
        }
        assertTrue(canvas.current instanceof Request);
        assertNotNull(map.getOverlay().getPath());
        // Back from the map clears both the bubble and the drawn path.
        press(8);
        assertNull(settings.getBubble());
        assertNull(map.getOverlay().getPath());
    }

    @Test
    public void backFromAStepOnTheMapReturnsToTheStepListAtThatStep() throws Exception {
        DirectionsCanvas canvas = ask("Blue Heron", "Riverside Pizza", 2);
        RouteContext route = canvas.current;
        // Two downs and fire show the second trip on the map.
        press(2);
        press(2);
        press(7);
        assertSame(route.routes[1], route.getCurrentStep());
        press(8);
        // Back returns to the route screen in mode 1, with the bubble gone.
        assertSame(canvas, handler.activeTask);
        assertEquals(1, canvas.mode);
        assertNull(settings.getBubble());
        // Select on the focused row shows the same trip again; back from the list leaves it.
        press(7);
        assertSame(route.routes[1], route.getCurrentStep());
        press(8);
        // Two more backs leave the step list (mode 0) and then the route screen.
        press(8);
        assertEquals(0, canvas.mode);
        assertNotSame(canvas, handler.activeTask);
    }

    @Test
    public void anUnknownEndpointReopensTheWizardWithTheError() throws Exception {
        DirectionsWizard wizard = handler.getDirectionsTask();
        // Zebra matches no place, so the wizard comes back instead of the route screen.
        wizard.restoreState(new Endpoints(Endpoint.fromText("Zebra"), Endpoint.fromText("Blue Heron")), 4);
        handler.runNextTask();
        for (int i = 0; i < 100 && handler.activeTask != wizard; i++) {
            Thread.sleep(50);
        }
        assertSame(wizard, handler.activeTask);
        // The map status carries message 23, formatted with the unknown name.
        assertEquals(TextUtils.format(Environment.getString(23), "Zebra"), map.getStatus());
    }

    @Test
    public void laterTripsPageUntilThereAreNoMoreAndTheLastOnesStay() throws Exception {
        DirectionsCanvas canvas = ask("Blue Heron", "Riverside Pizza", 2);
        RouteContext first = canvas.current;
        first.selectStep(0);
        String firstTrip = first.getStepLabel();
        RouteContext kept = first;
        for (int page = 1; page <= 3; page++) {
            kept = canvas.current;
            // The later-trips key, from the NextKey setting or 54 by default.
            int later = Environment.getInstance().getKeyCode("NextKey", 54);
            assertEquals(1, canvas.handleKey(new KeyEvent(0, later, 0, 0, false)));
            assertEquals(0, handler.runNextTask());
            canvas = waitForRoute();
        }
        // After the third page the route from before it stays shown, so the last request brought
        // no new trips.
        assertSame(kept, canvas.current);
        assertEquals(1, kept.direction);
        kept.selectStep(0);
        // The kept trips are later ones: their first trip's label differs from the first page's.
        assertFalse(firstTrip.equals(kept.getStepLabel()));
    }

    @Test
    public void backFromTheEndpointsPanelPutsTheEndpointsBack() throws Exception {
        RouteContext route = ask("Lantern", "Quayside", 4).current;
        handler.getMapTask().close();
        Endpoint first = route.getEndpoints().first;
        // Opens the endpoints panel over the route, then changes its first endpoint.
        handler.attachResult(route);
        route.getEndpoints().first = Endpoint.fromText("Ashford");
        ResultPanel panel = (ResultPanel) handler.activeTask;
        // Back returns 1, leaves the panel in state 4 and puts the old endpoint back.
        assertEquals(1, panel.handleKey(key(8)));
        assertEquals(4, panel.state);
        assertSame(first, route.getEndpoints().first);
        assertEquals(0, handler.runNextTask());
        // The next task shows the same route object again.
        assertSame(route, waitForRoute().current);
    }

    @Test
    public void changedRouteOptionsAskAgainWithThem() throws Exception {
        DirectionsCanvas canvas = ask("Blue Heron", "Riverside Pizza", 2);
        Field f = DirectionsCanvas.class.getDeclaredField("form");
        f.setAccessible(true);
        PageNode form = (PageNode) f.get(canvas);
        // The row at index stepCount + 2 holds the options; fire opens them in mode 2.
        form.select(Layouts.childAt(form, canvas.current.stepCount + 2));
        assertEquals(3, canvas.handleKey(key(7)));
        assertEquals(2, canvas.mode);
        // Action 6 returns 1 and leaves the current route at status -1 until the new one arrives.
        assertEquals(1, canvas.handleKey(key(6)));
        assertEquals(-1, canvas.current.status);
        assertEquals(0, handler.runNextTask());
        RouteContext again = waitForRoute().current;
        // The new route comes with two messages.
        assertEquals(2, again.routeMessages.length);
        assertEquals(0, again.status);
    }
}
