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

	@Test
	public void recentPlacesKeepOrderDedupeCapAndSurviveRestart() {
		MruStore places = new MruStore("i3places", 3);
		String[] names = { "a", "b", "a", "c", "d" };
		for (int i = 0; i < names.length; i++) {
			assertTrue(places.addItem(Decoder.fromText(names[i])));
		}
		assertFalse(places.addItem(null));
		assertEquals(3, places.size());
		assertEquals("d", places.getItem(places.reverseIndex(0)).name);
		assertNotNull(Environment.getInstance().getStore().read("MRUMemory_i3places"));
		MruStore restarted = new MruStore("i3places", 3);
		assertSame(restarted, MruStore.findInstance("i3places"));
		assertEquals(3, restarted.size());
		assertEquals(Decoder.fromText("a"), restarted.getItem(0));
		assertEquals("c", restarted.getItem(1).name);
		assertEquals("d", restarted.getItem(2).name);
		restarted.remove(Decoder.fromText("c"));
		assertEquals(2, new MruStore("i3places", 3).size());
	}

	@Test
	public void queryHistoryKeepsOrderDedupesCapsAndSurvivesRestart() throws Exception {
		SearchHistory history = SearchHistory.getInstance("i3queries");
		assertTrue(history.add("  Pizza "));
		assertTrue(history.add("cafe"));
		assertTrue(history.add("PIZZA"));
		assertFalse(history.add("   "));
		assertEquals("pizza", history.getEntryStrings()[0]);
		assertEquals("cafe", history.getEntryStrings()[1]);
		for (int i = 0; i < 25; i++) {
			history.add("q" + i);
		}
		assertEquals(20, history.size());
		assertEquals("q5", history.getEntryText(0));
		Constructor make = SearchHistory.class.getDeclaredConstructor(new Class[] { String.class, int.class });
		make.setAccessible(true);
		SearchHistory restarted = (SearchHistory) make.newInstance(new Object[] { "i3queries", new Integer(20) });
		assertEquals(20, restarted.size());
		assertEquals("q24", restarted.getEntryStrings()[0]);
		restarted.remove(" Q24");
		assertEquals("q23", restarted.getEntryStrings()[0]);
	}

	@Test
	public void clientInfoSendsNoRequestAndItsStatsWhenUnset() throws Exception {
		ClientInfo info = ClientInfo.getInstance();
		assertTrue(info.isEmpty());
		assertNull(info.toRequestProto());
		ProtoMessage stats = roundTrip(info.toStatsProto(), ProtoTypes.STATS);
		assertTrue(Math.abs(stats.getLong(1) - System.currentTimeMillis()) < 60000);
		ProtoMessage client = stats.getMessage(2);
		assertFalse(client.hasField(1));
		assertEquals(-1, client.getInt(4));
	}

	@Test
	public void cacheEntryExpiresAfterFourHoursAlsoAfterStoring() throws Exception {
		long now = System.currentTimeMillis();
		CacheEntry fresh = new CacheEntry(1, 2, 3, new LatLng(10, -20), now - 4 * 3600000L + 60000);
		assertFalse(fresh.isExpired());
		assertTrue(new CacheEntry(1, 2, 3, null, now - 4 * 3600000L - 1).isExpired());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		fresh.writeTo(new DataOutputStream(bytes));
		CacheEntry back = CacheEntry.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(new LatLng(10, -20), back.page);
		assertFalse(back.isExpired());
		assertFalse(CacheEntry.create(1, 2).hasLayer());
	}

	@Test
	public void protoMessageRoundTripsNestedAndRepeatedFields() throws Exception {
		ProtoMessage list = new ProtoMessage(MessageType.MRU_LIST);
		for (int i = 0; i < 3; i++) {
			ProtoMessage entry = list.getMessageSlot(1);
			ProtoMessage waypoint = entry.getMessageSlot(2);
			waypoint.setString(1, "n\u00e9" + i);
			waypoint.setMessage(2, Route.pointToMessage(new LatLng(-i, 1 << 30)));
			entry.setMessage(2, waypoint);
			list.addMessage(1, entry);
		}
		list.addInt(7, -5);
		list.addInt(7, 300);
		list.setLong(8, 1L << 40);
		list.setBool(9, true);
		list.setBytes(10, new byte[] { 0, -1 });
		ProtoMessage back = roundTrip(list, MessageType.MRU_LIST);
		assertEquals(3, back.getCount(1));
		ProtoMessage waypoint = back.getMessageAt(1, 2).getMessage(2);
		assertEquals("n\u00e92", waypoint.getString(1));
		assertEquals(new LatLng(-2, 1 << 30), Route.messageToPoint(waypoint.getMessage(2)));
		assertNull(waypoint.getString(3));
		assertEquals(-5, back.getIntAt(7, 0));
		assertEquals(300, back.getIntAt(7, 1));
		assertEquals(1L << 40, back.getLong(8));
		assertTrue(back.getBool(9));
		assertEquals(-1, back.getBytes(10)[1]);
		back.removeAt(1, 0);
		assertEquals("n\u00e91", back.getMessageAt(1, 0).getMessage(2).getString(1));
		assertEquals(-1, new ProtoMessage(MessageType.REMOTE_ICONS).getInt(17));
	}

	@Test
	public void protoMessageRejectsTruncatedInput() {
		ProtoMessage message = new ProtoMessage(null);
		message.setString(1, "abc");
		byte[] data = bytes(message);
		byte[] cut = new byte[data.length - 1];
		System.arraycopy(data, 0, cut, 0, cut.length);
		try {
			new ProtoMessage(null).readFrom(cut);
			fail();
		} catch (java.io.IOException expected) {
		}
	}

	private static byte[] bytes(ProtoMessage message) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			message.writeTo(out);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		assertEquals(out.size(), message.getSize());
		return out.toByteArray();
	}

	private static ProtoMessage roundTrip(ProtoMessage message, CodeTable type) throws java.io.IOException {
		ProtoMessage back = new ProtoMessage(type);
		byte[] data = bytes(message);
		back.readFrom(new ByteArrayInputStream(data), data.length);
		return back;
	}
}
