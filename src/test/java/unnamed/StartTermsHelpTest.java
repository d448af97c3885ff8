package unnamed;

import static org.junit.Assert.*;

import com.google.googlenav.GoogleNav;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import server.StubServer;

/** The full start, the terms and help page, and the layers menu, against the stand-in server. */
public class StartTermsHelpTest {
	@BeforeClass
	public static void startServer() throws Exception {
		TestDevice.setUp();
		TestDevice.setAppProperty("ServerAddress", "http://127.0.0.1:" + StubServer.start() + "/");
	}

	@Before
	public void firstStart() {
		Environment.getInstance().getStore().commit();
		TestDevice.clearRecordStores();
	}

	private static GoogleNav start() {
		GoogleNav nav = new GoogleNav();
		nav.start(null);
		return nav;
	}

	private static RouteStep key(int action) {
		return new RouteStep(-1, 0, action, false);
	}

	@Test
	public void firstStartShowsTheTermsAndAcceptingLeadsToTheMap() throws Exception {
		GoogleNav nav = TestDevice.startAccepted();
		assertNull(nav.getHandler().activeTask);
		assertNull(start().getHandler().activeTask);
	}

	@Test
	public void decliningTheTermsEndsTheProgram() throws Exception {
		GoogleNav nav = start();
		MapActionHandler handler = nav.getHandler();
		assertTrue(handler.activeTask instanceof HelpPage);
		assertSame(RenderModes.CMD_DECLINE, handler.activeTask.getRightCommand());
		TestDevice.awaitHelp();
		synchronized (nav) {
			assertEquals(1, handler.handleKey(key(8)));
			assertEquals(3, handler.runNextTask());
		}
		assertTrue(start().getHandler().activeTask instanceof HelpPage);
	}

	@Test
	public void helpOpensATopic() throws Exception {
		GoogleNav nav = TestDevice.startAccepted();
		MapActionHandler handler = nav.getHandler();
		handler.showMessage("Moving the map");
		assertSame(RenderModes.CMD_BACK, handler.activeTask.getRightCommand());
		nav.onKey(key(8));
		assertNull(handler.activeTask);
		handler.handleMenuCommand(Commands.HELP, null);
		assertSame(RenderModes.CMD_CLOSE, handler.activeTask.getRightCommand());
	}

	@Test
	public void theLayersMenuReturnsItsChoiceOrNothingWhenLeft() throws Exception {
		GoogleNav nav = TestDevice.startAccepted();
		MapActionHandler handler = nav.getHandler();
		synchronized (nav) {
			handler.startLayerTask();
			assertEquals(4, handler.handleKey(key(2)));
			assertEquals(1, handler.handleKey(key(7)));
			assertEquals(7, handler.runNextTask());
			assertNull(handler.activeTask);
			handler.startLayerTask();
			assertEquals(1, handler.handleKey(key(8)));
			assertEquals(0, handler.runNextTask());
		}
	}

	@Test
	public void aboutShowsTheMemoryInUseAsAPercentAlsoAbove21Megabytes() throws Exception {
		GoogleNav nav = TestDevice.startAccepted();
		byte[] used = new byte[32 << 20];
		Thread.sleep(300);
		nav.getHandler().startInfoTask();
		Panel about = (Panel) nav.getHandler().activeTask;
		String percent = ((TextItem) about.form.getChild(1)).getText();
		assertTrue(percent + " of " + used.length, percent.matches("[1-9][0-9]?%|100%"));
	}

	@Test
	public void theClientStateSurvivesARestart() throws Exception {
		TestDevice.startAccepted();
		for (int i = 0; i < 100 && Preferences.getSessionKey() == null; i++) {
			Thread.sleep(50);
		}
		String key = Preferences.getSessionKey();
		assertNotNull(key);
		int posts = StubServer.posts;
		start();
		for (int i = 0; i < 100 && StubServer.posts == posts; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
		assertEquals(key, Preferences.getSessionKey());
	}
}
