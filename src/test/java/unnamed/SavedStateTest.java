/*
 * Checks four kinds of saved state: the recent-places store, the query history, client info and
 * cache entries. The two lists must keep their order, merge duplicates, hold no more than their
 * cap and come back the same when rebuilt under the same name. Client info with nothing set must
 * give no request but still give a stats message, and a cache entry must expire four hours after
 * it was made, even after it is written and read back. The device environment is set up once,
 * before any test runs.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Constructor;
import org.junit.BeforeClass;
import org.junit.Test;

public class SavedStateTest {
	@BeforeClass
	public static void device() {
		TestDevice.setUp();
	}

	/**
	 * A repeated name moves to the newest end instead of being stored twice: a, b, a, c, d gives
	 * b, a, then b, a, c, and with the cap of 3 it ends as a, c, d with b dropped as oldest.
	 */
	@Test
	public void recentPlacesKeepOrderDedupeCapAndSurviveRestart() {
		MruStore places = new MruStore("testPlaces", 3);
		String[] names = { "a", "b", "a", "c", "d" };
		for (int i = 0; i < names.length; i++) {
			assertTrue(places.addItem(Endpoint.fromText(names[i])));
		}
		assertFalse(places.addItem(null));
		assertEquals(3, places.size());
		// Index 0 holds the oldest item, so reverseIndex(0) reaches the newest one, "d".
		assertEquals("d", places.getItem(places.reverseIndex(0)).name);
		assertNotNull(Environment.getInstance().getStore().read("MRUMemory_testPlaces"));
		MruStore restarted = new MruStore("testPlaces", 3);
		// Building a store registers it, so lookup by name now returns the rebuilt store and not
		// the first one.
		assertSame(restarted, MruStore.findInstance("testPlaces"));
		assertEquals(3, restarted.size());
		assertEquals(Endpoint.fromText("a"), restarted.getItem(0));
		assertEquals("c", restarted.getItem(1).name);
		assertEquals("d", restarted.getItem(2).name);
		restarted.remove(Endpoint.fromText("c"));
		// The removal is written back, so a third store built from the saved data holds 2 items.
		assertEquals(2, new MruStore("testPlaces", 3).size());
	}

	@Test
	public void queryHistoryKeepsOrderDedupesCapsAndSurvivesRestart() throws Exception {
		SearchHistory history = SearchHistory.getInstance("testQueries");
		// Queries are trimmed and lower-cased, so "PIZZA" merges with "pizza" and moves back to
		// the front, and a blank query is refused.
		assertTrue(history.add("  Pizza "));
		assertTrue(history.add("cafe"));
		assertTrue(history.add("PIZZA"));
		assertFalse(history.add("   "));
		assertEquals("pizza", history.getEntryStrings()[0]);
		assertEquals("cafe", history.getEntryStrings()[1]);
		for (int i = 0; i < 25; i++) {
			history.add("q" + i);
		}
		// There are 27 distinct queries (pizza, cafe, q0 to q24) with a cap of 20, so q5 to q24
		// remain; getEntryText(0) gives the oldest and getEntryStrings()[0] gives the newest.
		assertEquals(20, history.size());
		assertEquals("q5", history.getEntryText(0));
		// The private constructor is called through reflection so that a new object is built from
		// the saved entries.
		Constructor make = SearchHistory.class.getDeclaredConstructor(new Class[] { String.class, int.class });
		make.setAccessible(true);
		SearchHistory restarted = (SearchHistory) make.newInstance(new Object[] { "testQueries", new Integer(20) });
		assertEquals(20, restarted.size());
		assertEquals("q24", restarted.getEntryStrings()[0]);
		// The text to remove is normalized in the same way, so " Q24" matches "q24".
		restarted.remove(" Q24");
		assertEquals("q23", restarted.getEntryStrings()[0]);
	}

	@Test
	public void clientInfoSendsNoRequestAndItsStatsWhenUnset() throws Exception {
		ClientInfo info = ClientInfo.getInstance();
		assertTrue(info.isEmpty());
		assertNull(info.toRequestProto());
		ProtoMessage stats = roundTrip(info.toStatsProto(), ProtoTypes.STATS);
		// Field 1 of the stats is a millisecond timestamp taken when the message was built, so it
		// must fall within a minute of now.
		assertTrue(Math.abs(stats.getLong(1) - System.currentTimeMillis()) < 60000);
		ProtoMessage client = stats.getMessage(2);
		assertFalse(client.hasField(1));
		assertEquals(-1, client.getInt(4));
	}

	@Test
	public void cacheEntryExpiresAfterFourHoursAlsoAfterStoring() throws Exception {
		long now = System.currentTimeMillis();
		// Four hours is 14,400,000 ms; this entry was made one minute inside that limit, and the
		// next entry one millisecond past it.
		CacheEntry fresh = new CacheEntry(1, 2, 3, new LatLng(10, -20), now - 4 * 3600000L + 60000);
		assertFalse(fresh.isExpired());
		assertTrue(new CacheEntry(1, 2, 3, null, now - 4 * 3600000L - 1).isExpired());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		fresh.writeTo(new DataOutputStream(bytes));
		// The creation time and position survive the write and read, so the copy is still fresh.
		CacheEntry back = CacheEntry.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(new LatLng(10, -20), back.page);
		assertFalse(back.isExpired());
	}

	/**
	 * Writes the message and reads it into a new one of the given type, limited to exactly the
	 * number of bytes that were written.
	 */
	private static ProtoMessage roundTrip(ProtoMessage message, CodeTable type) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.writeTo(out);
		ProtoMessage back = new ProtoMessage(type);
		back.readFrom(new ByteArrayInputStream(out.toByteArray()), out.size());
		return back;
	}
}
