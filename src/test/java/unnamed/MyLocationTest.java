/*
 * Drives the location tracker, alone or inside the running program, against a stub server, with
 * cell id, area code and IMSI supplied as system properties for the whole class. Programs are
 * stopped after each test and the properties cleared at the end. Most tests start a tracker and
 * poll in 50 ms steps until a fix, a report or a state change shows up, then stop it before
 * asserting. Others check pure parts: the location shift surviving a restart, parsing GPS
 * sentences from a socket, hitting a polyline, the sine and cosine tables and provider choice when
 * one provider is disabled.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import com.google.googlenav.GoogleNav;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import server.LocationHandler;
import server.StubServer;

/** My location: the cell-id provider, position reports, the location shift and the provider rules. */
public class MyLocationTest {
	@BeforeClass
	public static void start() throws Exception {
		TestDevice.setAppProperty("ServerAddress", "http://127.0.0.1:" + StubServer.start() + "/");
		System.setProperty("CellID", "4021");
		System.setProperty("LocAreaCode", "310");
		System.setProperty("IMSI", "262011234567890");
	}

	@After
	public void stop() throws Exception {
		TestDevice.stopPrograms();
	}

	@AfterClass
	public static void end() {
		System.clearProperty("CellID");
		System.clearProperty("LocAreaCode");
		System.clearProperty("IMSI");
	}

	@Test
	public void cellLocationFromServerReachesListener() throws Exception {
		LocationTracker tracker = new LocationTracker(true, null);
		final LatLng[] got = new LatLng[1];
		tracker.addListener(new Observer() {
			public void onPosition(LatLng position, LocationTracker sender) {
				// Records the tracker's own position, so the test can compare it with the value
				// after stop.
				got[0] = sender.getProviderPosition();
			}

			public void onEvent(int eventId, LocationTracker sender) {
			}
		});
		tracker.resume();
		for (int i = 0; i < 200 && got[0] == null; i++) {
			Thread.sleep(50);
		}
		// Stopped before the assertions so no later update changes the position.
		tracker.stop();
		assertTrue(tracker.hasFix());
		assertEquals("cellid", tracker.getProviderName());
		assertEquals(tracker.getProviderPosition(), got[0]);
		assertFalse(new LatLng(0, 0).equals(got[0]));
	}

	@Test
	public void zeroCentresTheMapOnMyLocationThatWasReported() throws Exception {
		GoogleNav nav = TestDevice.startAccepted();
		Field f = GoogleNav.class.getDeclaredField("tracker");
		f.setAccessible(true);
		LocationTracker tracker = (LocationTracker) f.get(nav);
		// Waits up to 10 s until the tracker's fix equals the last position the stub reported.
		for (int i = 0; i < 200 && (!tracker.hasFix() || !tracker.getProviderPosition().equals(LocationHandler.lastReport)); i++) {
			Thread.sleep(50);
		}
		assertEquals(tracker.getProviderPosition(), LocationHandler.lastReport);
		// The map starts elsewhere, so the '0' key is what moves it.
		assertFalse(tracker.getProviderPosition().equals(MapController.getInstance().getCenter()));
		nav.onKey(new KeyEvent('0', '0', 0, false));
		assertEquals(tracker.getProviderPosition(), MapController.getInstance().getCenter());
	}

	/** The last row of the open help page, where the My location page has its setting. */
	private static String lastHelpRow(GoogleNav nav) throws Exception {
		Field f = HelpPage.class.getDeclaredField("currentPage");
		f.setAccessible(true);
		PageNode page = (PageNode) f.get(nav.getHandler().activeTask);
		Widget last = page.getChild(page.childCount() - 1);
		// Returns "" when the last child is not text, so it can be polled before the page has
		// content.
		return last instanceof TextItem ? ((TextItem) last).getText() : "";
	}

	/** Opens the help page on My location (once the help has come in) and selects its setting. */
	private static String toggleMyLocation(GoogleNav nav) throws Exception {
		nav.getHandler().showMessage("My location");
		// Waits up to 5 s for the setting row, which begins with "#".
		for (int i = 0; i < 100 && !lastHelpRow(nav).startsWith("#"); i++) {
			Thread.sleep(50);
		}
		nav.onKey(new KeyEvent(-1, 0, 2, false));
		nav.onKey(new KeyEvent(-1, 0, 7, false));
		// The label is read after the selection, before action 8 leaves the page.
		String label = lastHelpRow(nav);
		nav.onKey(new KeyEvent(-1, 0, 8, false));
		return label;
	}

	@Test
	public void myLocationTurnedOffStopsTheTrackerAndZeroUntilTurnedOnAgain() throws Exception {
		// Committing and clearing the record stores makes the setting start from its default.
		Environment.getInstance().getStore().commit();
		TestDevice.clearRecordStores();
		GoogleNav nav = TestDevice.startAccepted();
		Field f = GoogleNav.class.getDeclaredField("tracker");
		f.setAccessible(true);
		LocationTracker tracker = (LocationTracker) f.get(nav);
		for (int i = 0; i < 200 && !tracker.hasFix(); i++) {
			Thread.sleep(50);
		}
		assertTrue(tracker.hasFix());
		assertEquals(Environment.getString(88), toggleMyLocation(nav));
		LatLng center = MapController.getInstance().getCenter();
		nav.onKey(new KeyEvent('0', '0', 0, false));
		// With My location off, '0' leaves the centre where it was.
		assertEquals(center, MapController.getInstance().getCenter());
		for (int i = 0; i < 100 && tracker.isActive(); i++) {
			Thread.sleep(50);
		}
		assertFalse(tracker.isActive());
		assertEquals(Environment.getString(65), toggleMyLocation(nav));
		for (int i = 0; i < 100 && !tracker.isActive(); i++) {
			Thread.sleep(50);
		}
		assertTrue(tracker.isActive());
	}

	@Test
	public void shiftCoefficientsSavedAndAppliedAfterRestart() throws Exception {
		LatLng p = new LatLng(39900000, 116400000);
		LocationTracker shift = new LocationTracker();
		shift.projectPoint(p);
		LocationTracker restarted = null;
		// Each pass commits the store and builds a fresh tracker from it, as after a restart,
		// until that tracker places p within accuracy.
		for (int i = 0; i < 200 && (restarted == null || !restarted.isWithinAccuracy(p)); i++) {
			Thread.sleep(50);
			Environment.getInstance().getStore().commit();
			restarted = new LocationTracker();
		}
		assertTrue(restarted.isSynced());
		LatLng shifted = restarted.projectPoint(p);
		assertFalse(p.equals(shifted));
		assertEquals(shift.projectPoint(p), shifted);
		// toLocal undoes the shift, giving p back.
		assertEquals(p, restarted.toLocal(shifted));
	}

	@Test
	public void gpsReceiverGivesPrimaryFixFromValidSentencesOnly() throws Exception {
		// Port 0 picks any free port; accept gives up after 10 s if the tracker never connects.
		ServerSocket receiver = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		receiver.setSoTimeout(10000);
		LocationTracker tracker = new LocationTracker(true, "socket://127.0.0.1:" + receiver.getLocalPort());
		tracker.resume();
		Socket gps = receiver.accept();
		OutputStream out = gps.getOutputStream();
		out.write(("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\r\n"
				+ "$GPGGA,123520,5007.038,S,01131.000,W,1,08,0.9,545.4,M,46.9,M,,*4C\r\n"
				+ "$GPGGA,123521,4907.038,N,01131.000,E,0,00,,,M,,M,,*58\r\n").getBytes("US-ASCII"));
		gps.close();
		// Closing the socket ends the stream; polls until the priority leaves 99999 and the
		// tracker has stopped.
		for (int i = 0; i < 200 && (tracker.getProviderPriority() == 99999 || tracker.isActive()); i++) {
			Thread.sleep(50);
		}
		tracker.stop();
		receiver.close();
		assertEquals("gps", tracker.getProviderName());
		assertEquals(4, tracker.getProviderPriority());
		// The fix is the first sentence's: 4807.038 N is 48 + 7.038 / 60 = 48.1173 degrees and
		// 01131.000 E is 11 + 31 / 60 = 11.516667, both in millionths.
		assertEquals(new LatLng(48117300, 11516667), LocationTracker.getInstance().toLocal(tracker.getProviderPosition()));
	}

	@Test
	public void tapHitsPolylineOnlyNearItsPath() {
		LocationTracker path = new LocationTracker(new LatLng[] { new LatLng(10000000, 10000000),
				new LatLng(10000000, 10100000) }, 0xFF0000, 4);
		ZoomLevel zoom = ZoomLevel.forLevel(12);
		long[] pixels = new LocationTracker(new Measurable[] { path }).getSegmentsFor(path, zoom);
		// On the path at its midpoint; 10000 north of it, or beyond its end at 10200000, misses.
		assertTrue(LocationTracker.hitsPath(pixels, new LatLng(10000000, 10050000), zoom));
		assertFalse(LocationTracker.hitsPath(pixels, new LatLng(10010000, 10050000), zoom));
		assertFalse(LocationTracker.hitsPath(pixels, new LatLng(10000000, 10200000), zoom));
	}

	@Test
	public void sinAndCosLookupsFollowTheirNames() {
		// Results are scaled by 250: sin 30 = 0.5 gives 125, sin 270 = -1 gives -250; negative
		// angles are accepted.
		assertEquals(125, LocationTracker.sinLookup(30));
		assertEquals(-250, LocationTracker.sinLookup(270));
		assertEquals(125, LocationTracker.cosLookup(60));
		assertEquals(-250, LocationTracker.cosLookup(-180));
	}

	@Test
	public void disabledProviderNeverSelected() {
		LocationTracker tracker = new LocationTracker(false, null);
		CellIdProvider coarse = new CellIdProvider(tracker);
		CellIdProvider fine = new CellIdProvider(tracker);
		tracker.providers = new LocationTracker2[] { coarse, fine };
		coarse.updatePosition(new LatLng(1000000, 2000000), 2, 900, 900);
		fine.updatePosition(new LatLng(1000100, 2000100), 2, 40, 40);
		// The priority of 40 is the second provider's figure, so it was chosen over the 900 one.
		assertEquals(40, tracker.getProviderPriority());
		fine.enabled = false;
		// With it disabled, the first provider's position is used instead.
		assertEquals(new LatLng(1000000, 2000000), tracker.getProviderPosition());
	}
}
