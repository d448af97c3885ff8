package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Constructor;
import org.junit.BeforeClass;
import org.junit.Test;

public class Issue3Test {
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
		assertSame(info, ClientInfo.getInstance());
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
			waypoint.setMessage(2, new LatLng(-i, 1 << 30).toMessage());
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
		assertEquals(new LatLng(-2, 1 << 30), LatLng.fromMessage(waypoint.getMessage(2)));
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

	@Test
	public void latLngPixelsParseAndOffset() {
		ZoomLevel z = ZoomLevel.forLevel(16);
		LatLng p = new LatLng(51500208, -126729);
		LatLng q = LatLng.of(p.getPixelX(z), p.getPixelY(z), 16);
		assertTrue(p.distanceTo(q) < 10);
		assertEquals(0, new LatLng(0, 0).getPixelY(z) * 2 - z.worldSize);
		assertEquals(p, LatLng.parse(p.toString()));
		assertEquals(new LatLng(1500000, -2250000), LatLng.parse("1.5, -2.25"));
		assertNull(LatLng.parse("x,1"));
		assertNull(LatLng.parse("15"));
		LatLng wrapped = new LatLng(0, 179999000).offset(z.worldSize / 2, 0, z);
		assertTrue(wrapped.lng < 0);
		assertEquals(111195, new LatLng(0, 0).distanceTo(new LatLng(1000000, 0)));
	}

	@Test
	public void dataStoreDeletesAndReopens() {
		DataStore store = new DataStore("i3store");
		store.write(new byte[] { 1, 2 }, "k");
		store.write(new byte[] { 3 }, "k");
		store.write(new byte[] { 4 }, "j");
		store.commit();
		assertEquals(3, store.read("k")[0]);
		store.write(null, "k");
		assertNull(store.read("k"));
		store.delete("j");
		assertNull(new DataStore("i3store").read("j"));
	}

	@Test
	public void stringsWithoutTableAreMarkersAndPropertiesFallBack() {
		assertEquals("#480", Environment.getString(480));
		assertFalse(Environment.getString(65).equals(Environment.getString(88)));
		System.setProperty("i3flag", "TRUE");
		assertTrue(Resources.getInstance().getBoolean("i3flag", false));
		assertTrue(Resources.getInstance().getBoolean("i3absent", true));
		assertEquals(7, Environment.getInstance().getKeyCode("i3absent", 7));
	}

	@Test
	public void textUtilsFormatAndSplit() {
		assertEquals("to B from A {2}", TextUtils.format("to {1} from {0} {2}", "A", "B"));
		assertEquals(3, TextUtils.split("a,,b", ',').length);
		assertTrue(TextUtils.isEmpty(""));
		assertEquals("a b", TextUtils.escape("a\u0004b"));
	}

	@Test
	public void inflaterReadsDeflateAndRejectsGarbage() {
		byte[] text = "abcabcabcabcabc and some more text text text".getBytes();
		java.util.zip.Deflater deflater = new java.util.zip.Deflater(9, true);
		deflater.setInput(text);
		deflater.finish();
		byte[] packed = new byte[200];
		int n = deflater.deflate(packed);
		assertEquals(new String(text), new String(new Inflater().decode(packed, 0, n)));
		assertNull(new Inflater().decode(new byte[] { 7, 1, 2 }, 0, 3));
	}

	@Test
	public void formattersParseOrRefuse() {
		java.util.Date base = new java.util.Date(0);
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTime(Formatter2.parseClock("07:45", base));
		assertEquals("07:45", Formatter2.formatClock(c));
		assertNull(Formatter2.parseClock("25:00", base));
		assertNull(Formatter2.parseDay("2026-02-30", base));
		c.setTime(Formatter2.parseDay("2026-02-28", base));
		assertEquals("2026-02-28", Formatter2.formatDay(c));
		assertEquals("1 h 05 min", Formatter.format(3900L));
		assertEquals("12.4 km", Formatter.format(12420));
	}

	@Test
	public void storedEndpointsComeBackAsTheSameKind() {
		Decoder point = Decoder.fromPoint(new LatLng(-1500000, 2000001));
		assertEquals("-1.50000, 2.00000", point.address);
		Decoder back = Decoder.create("d", Route.buildRequestMessage(point));
		assertEquals(4, back.type);
		assertEquals(point, back);
		assertTrue(Decoder.create(null, Route.buildRequestMessage(Decoder.fromText("x"))).isEditable());
		assertFalse(Decoder.fromMyLocation(point.location).equals(Decoder.fromLocation(null, point.location)));
	}

	@Test
	public void loadRequestSendsUrlAndHandsReplyToListener() throws Exception {
		final Object[] got = new Object[2];
		Environment request = new Environment("help12.dat", new DataListener() {
			public void onDataLoaded(String url, byte[] data) {
				got[0] = url;
				got[1] = data;
			}
		});
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		request.writeTo(new DataOutputStream(body));
		assertEquals("help12.dat", new DataInputStream(new ByteArrayInputStream(body.toByteArray())).readUTF());
		request.readFrom(new DataInputStream(new ByteArrayInputStream(new byte[] { 0, 0, 0, 2, 5, 6 })));
		assertEquals("help12.dat", got[0]);
		assertEquals(6, ((byte[]) got[1])[1]);
		request.readFrom(new DataInputStream(new ByteArrayInputStream(new byte[] { -1, -1, -1, -1 })));
		assertNull(got[1]);
	}

	@Test
	public void legWithoutMessageUsesItsSettersAndFlags() {
		Resources last = new Resources(false, false, false, false, false, false, false, false, false);
		assertTrue(last.isSegmentStart());
		assertEquals(0, last.getKind());
		last.setStart(new LatLng(1, 2));
		last.setName("end");
		assertEquals(new LatLng(1, 2), last.getEnd());
		assertEquals("end", last.getName());
		Resources leg = new Resources(true, true, false, false, false, false, false, false, false);
		assertFalse(leg.isSegmentStart());
		leg.message = new ProtoMessage(MessageType.STEP);
		assertTrue(leg.isSegmentStart());
		leg.message.setInt(5, 9);
		leg.message.setString(2, "turn");
		assertEquals(9, leg.getStepIndex());
		leg.setStepIndex(3);
		assertEquals(3, leg.getStepIndex());
		assertEquals("turn", leg.getName());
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
