/*
 * Sends real HTTP requests to a local server and checks how replies and failures come back. It
 * checks that requests are batched and each request gets its own reply, and that a stopped server,
 * an HTTP error status or a throwing reply reader ends up as a status message on the map
 * controller. It also checks that key-value pairs ride along with the next batch, and that remote
 * icons persist as glyph characters. Finally it covers the length limits of
 * LengthLimitedInputStream. Tests wait by polling shared static state that the setup has wired to
 * the map controller.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import server.StubServer;

/** Server requests over HTTP against the stand-in on 127.0.0.1, and the remote icon cache. */
public class ServerRequestsTest {
	private static MapController map;
	/**
	 * Incremented by the repainter installed in setup, so tests can count the repaints that
	 * replies cause.
	 */
	private static int repaints;

	@BeforeClass
	public static void start() throws Exception {
		TestDevice.setUp();
		StubServer.start();
		map = MapController.getInstance();
		map.setRepainter(new Runnable() {
			public void run() {
				repaints++;
			}
		});
		map.setListener(new CacheEntry2(new AppController(map, null), new ViewParams(null)));
	}

	@Before
	public void clearStatus() {
		// The status is cleared before each test, so awaitStatus can only see a status set by the
		// current test.
		map.setStatus(null);
	}

	/**
	 * Polls for at most 100 × 50 ms, or 5 s, until the entry is ready or done[0] is set. A null
	 * argument turns off its own condition, so passing two nulls always waits the full 5 s.
	 */
	static void await(boolean[] done, TileEntry entry) throws InterruptedException {
		for (int i = 0; i < 100 && (entry == null || !entry.isReady()) && (done == null || !done[0]); i++) {
			Thread.sleep(50);
		}
	}

	private static void awaitStatus() throws InterruptedException {
		for (int i = 0; i < 100 && map.getStatus() == null; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void twoRequestsInOneBatchGetTheirOwnReplies() throws Exception {
		int posts = StubServer.posts;
		int painted = repaints;
		TileEntry plain = map.lookup(new TileKey((byte) 0, 3, 2, ZoomLevel.forLevel(4)), true);
		TileEntry traffic = map.lookup(new TileKey((byte) 4, 3, 2, ZoomLevel.forLevel(12)), true);
		await(null, plain);
		await(null, traffic);
		// Both lookups are made before either reply arrives, so they go out together in one POST
		// and the post count rises by exactly 1.
		assertEquals(posts + 1, StubServer.posts);
		assertEquals(128, plain.image.getWidth());
		assertNull(plain.tiles);
		assertEquals(2, traffic.tiles.length);
		assertNull(traffic.image);
		// Each of the two replies triggers a repaint, so this waits up to 2 s for at least two
		// more.
		for (int i = 0; i < 100 && repaints < painted + 2; i++) {
			Thread.sleep(20);
		}
		assertTrue(repaints >= painted + 2);
	}

	@Test
	public void stoppedServerReachesTheErrorListenerNotTheRequest() throws Exception {
		StubServer.stop();
		try {
			TileEntry entry = map.lookup(new TileKey((byte) 0, 5, 5, ZoomLevel.forLevel(5)), true);
			awaitStatus();
			assertEquals(Environment.getString(3), map.getStatus());
			// After the failure the entry is not ready, and a lookup with the false flag no longer
			// finds it.
			assertFalse(entry.isReady());
			assertNull(map.lookup(entry.key, false));
		} finally {
			// The server is restarted even if an assertion fails, so later tests can still reach
			// it.
			StubServer.start();
		}
	}

	@Test
	public void httpErrorStatusReachesTheErrorListener() throws Exception {
		map.send(99, new byte[] {1, 2}, false, true);
		awaitStatus();
		assertEquals(Environment.getString(11), map.getStatus());
	}

	@Test
	public void aReplyReaderThatThrowsFailsItsBatchAndTheNextBatchGoesOn() throws Exception {
		// A reply reader that throws makes its whole batch fail with status string 3; the tile
		// lookup that follows must still complete.
		map.submit(new Sizeable() {
			public int getRequestType() {
				return 25;
			}

			public void writeTo(DataOutput out) throws IOException {
				out.writeByte(0);
			}

			public boolean readFrom(DataInput in) {
				throw new IllegalStateException();
			}

			public boolean isVisible() {
				return false;
			}

			public boolean isEnabled() {
				return true;
			}
		});
		awaitStatus();
		assertEquals(Environment.getString(3), map.getStatus());
		TileEntry entry = map.lookup(new TileKey((byte) 0, 1, 1, ZoomLevel.forLevel(3)), true);
		await(null, entry);
		assertTrue(entry.isReady());
	}

	@Test
	public void keyValueBlockGoesWithTheNextBatch() throws Exception {
		map.put("Auth", "k1");
		TileEntry entry = map.lookup(new TileKey((byte) 0, 0, 0, ZoomLevel.forLevel(1)), true);
		await(null, entry);
		assertEquals("k1", StubServer.VALUES.get("Auth"));
		// The key is set back to null so that later batches do not send it.
		map.put("Auth", null);
	}

	@Test
	public void iconsInARouteReplyBecomeGlyphsAndSurviveARestart() throws Exception {
		// The record stores are cleared so that the cache starts with no saved icons.
		TestDevice.clearRecordStores();
		RemoteIconCache cache = Layouts.current().savedState = new RemoteIconCache(80);
		new RouteRequest(new Endpoints(Endpoint.fromText("Blue Heron"), Endpoint.fromText("Riverside Pizza")),
				new ProtoMessage[0]).send();
		for (int i = 0; i < 100 && cache.getText().length() == 0; i++) {
			Thread.sleep(50);
		}
		long id = cache.getPositiveIds()[0];
		char c = cache.getCharForId(id);
		// Icon ids are mapped to characters in a block of 50 starting at U+EC00, and the width
		// follows the id: an id of 10 gives 8 + 10 % 9 = 9.
		assertTrue(c >= '\uec00' && c < '\uec00' + 50);
		assertEquals(8 + id % 9, cache.getCharWidth(c));
		// A second cache with the same capacity reads the saved mapping back, so it gives the same
		// character and a matching height.
		RemoteIconCache restarted = new RemoteIconCache(80);
		assertEquals(c, restarted.getCharForId(id));
		assertEquals(8 + id % 9, restarted.getCharHeight(c));
	}

	@Test
	public void lengthLimitedStreamStopsAtItsLimitOrAtTheEndOfItsSource() throws Exception {
		LengthLimitedInputStream in = new LengthLimitedInputStream(
				new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5}), 3);
		byte[] buf = new byte[10];
		// The limit is 3 even though the source holds 5 bytes, so a read asking for 10 returns 3
		// and the next read returns -1.
		assertEquals(3, in.read(buf, 0, 10));
		assertEquals(3, buf[2]);
		assertEquals(-1, in.read());
		in = new LengthLimitedInputStream(new ByteArrayInputStream(new byte[] {1, 2}), 5);
		// Here the source runs out before the limit of 5, so only 2 bytes come back, and
		// afterwards nothing is left to read.
		assertEquals(2, in.read(buf, 0, 10));
		assertEquals(-1, in.read());
		assertEquals(0, in.available());
	}
}
