/*
 * Runs the program end to end on the emulated device against the local stub server. It covers the
 * terms on a first start, accepting and declining them, a help topic, the layers choice, the About
 * memory figure and the session key across a restart. Each test starts with empty record stores
 * and destroys its programs afterwards.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import com.google.googlenav.GoogleNav;
import javax.microedition.lcdui.Image;
import org.junit.After;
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

	/**
	 * Every test begins as a first start: after the commit all record stores are deleted, so no
	 * acceptance or key carries over from an earlier test.
	 */
	@Before
	public void firstStart() {
		Environment.getInstance().getStore().commit();
		TestDevice.clearRecordStores();
	}

	@After
	public void stop() throws Exception {
		TestDevice.stopPrograms();
	}

	private static KeyEvent key(int action) {
		return new KeyEvent(-1, 0, action, false);
	}

	/** Opens the map's menu and picks its item at index. */
	private static void menu(GoogleNav nav, int index) {
		// Action 6 opens the menu, 2 moves down and 7 selects. Index 4 means four downs and so the
		// fifth item, which these tests find is Help; 5 is the layers page and 6 is About.
		nav.onKey(key(6));
		for (int i = 0; i < index; i++) {
			nav.onKey(key(2));
		}
		nav.onKey(key(7));
	}

	@Test
	public void firstStartShowsTheTermsAndAcceptingLeadsToTheMap() throws Exception {
		GoogleNav nav = TestDevice.startAccepted();
		assertNull(nav.getHandler().activeTask);
		TestDevice.stopPrograms();
		assertNull(TestDevice.start().getHandler().activeTask);
	}

	@Test
	public void decliningTheTermsEndsTheProgram() throws Exception {
		GoogleNav nav = TestDevice.start();
		MapActionHandler handler = nav.getHandler();
		assertTrue(handler.activeTask instanceof HelpPage);
		assertSame(RenderModes.CMD_DECLINE, handler.activeTask.getRightCommand());
		TestDevice.awaitHelp();
		int ended = TestDevice.ended;
		// The end count read above must rise by exactly one on action 8, while Decline is the
		// right command.
		nav.onKey(key(8));
		assertEquals(ended + 1, TestDevice.ended);
		TestDevice.stopPrograms();
		assertTrue(TestDevice.start().getHandler().activeTask instanceof HelpPage);
	}

	@Test
	public void helpFromTheMenuOpensATopic() throws Exception {
		GoogleNav nav = TestDevice.startAccepted();
		menu(nav, 4);
		HelpPage help = (HelpPage) nav.getHandler().activeTask;
		assertSame(RenderModes.CMD_CLOSE, help.getRightCommand());
		Field f = HelpPage.class.getDeclaredField("currentPage");
		f.setAccessible(true);
		PageNode root = (PageNode) f.get(help);
		String topic = "";
		// Presses down at least once and at most five times, stopping on "Moving the map"; if that
		// topic never comes, another topic opens and the title assertion fails.
		for (int i = 0; i < 5 && !topic.equals("Moving the map"); i++) {
			nav.onKey(key(2));
			topic = ((TextItem) root.getFocused()).getText();
		}
		nav.onKey(key(7));
		PageNode page = (PageNode) f.get(help);
		assertEquals("Moving the map", ((TextBox) page.getChild(0)).text);
		assertSame(RenderModes.CMD_BACK, help.getRightCommand());
	}

	@Test
	public void aLayersChoiceShowsThatLayersMapUntilChosenAgain() throws Exception {
		GoogleNav nav = TestDevice.startAccepted();
		MapController map = MapController.getInstance();
		GraphicsContext g = new GraphicsContext(Image.createImage(map.viewWidth, map.viewHeight).getGraphics());
		// layer takes 7, then 0. Choosing the item one down on the layers page switches the drawn
		// tiles to layer 7, and choosing it again switches them back.
		for (int layer = 7; layer >= 0; layer -= 7) {
			menu(nav, 5);
			assertTrue(nav.getHandler().activeTask instanceof MapOverlayPage);
			nav.onKey(key(2));
			nav.onKey(key(7));
			assertNull(nav.getHandler().activeTask);
			map.drawTo(g, false, false, false, false);
			assertEquals(layer, map.tileKeys[0].layer);
		}
	}

	@Test
	public void aboutShowsTheMemoryInUseAsAPercentAlsoAbove21Megabytes() throws Exception {
		GoogleNav nav = TestDevice.startAccepted();
		// 32 << 20 is 33,554,432 bytes, held until the assertion. The pattern accepts 1% to 99%
		// without a leading zero, or 100%, so 0% or a figure above 100% fails.
		byte[] used = new byte[32 << 20];
		Thread.sleep(300);
		menu(nav, 6);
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
		TestDevice.stopPrograms();
		int posts = StubServer.posts;
		TestDevice.start();
		// Waits up to about 5 s for the restarted program's first post, then 200 ms more before
		// comparing. The stub keeps a key that the request carries, so an equal key is what a
		// request carrying the stored key gets back.
		for (int i = 0; i < 100 && StubServer.posts == posts; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
		assertEquals(key, Preferences.getSessionKey());
	}
}
