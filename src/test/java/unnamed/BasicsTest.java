package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import org.junit.Test;

public class BasicsTest {
	@Test
	public void zoomLevelsStepAndScale() {
		ZoomLevel z7 = ZoomLevel.forLevel(7);
		assertEquals(256 << 6, z7.worldSize);
		assertEquals(8, z7.zoomIn().level);
		assertEquals(5, z7.zoomOut().level);
		assertEquals(7, ZoomLevel.forLevel(5).zoomIn().level);
		assertNull(ZoomLevel.forLevel(22).zoomIn());
		assertEquals(40, z7.scaleBy(10, 9));
		assertEquals(4, ZoomLevel.forLevel(2).ratioTo(ZoomLevel.forLevel(4)));
		assertEquals(1, ZoomLevel.forLevel(1).toPixels(1000));
	}

	@Test
	public void lengthLimitedStreamStopsAtItsLimit() throws Exception {
		LengthLimitedInputStream in = new LengthLimitedInputStream(
				new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5}), 3);
		byte[] buf = new byte[10];
		assertEquals(3, in.read(buf, 0, 10));
		assertEquals(3, buf[2]);
		assertEquals(-1, in.read());
	}

	@Test
	public void codeTablePadsAndMasks() {
		CodeTable t = new CodeTable("t").put(277, 3, "v");
		assertEquals(16, t.codeAt(0));
		assertEquals(21, t.codeAt(3));
		assertEquals("v", t.valueAt(3));
		assertNull(t.valueAt(9));
	}

	@Test
	public void windRecordsReadAndRejectBadAzimuth() throws Exception {
		byte[] ok = {0, 1, 0, 5, 0, 6, 0, 90, 12};
		WindVector[] v = WindVector.readArray(new ForecastData(1),
				new DataInputStream(new ByteArrayInputStream(ok)));
		assertEquals(90, v[0].azimuth);
		assertTrue(v[0].hasSpeed());
		byte[] bad = {0, 1, 0, 5, 0, 6, 1, (byte) 200, 12};
		try {
			WindVector.readArray(null, new DataInputStream(new ByteArrayInputStream(bad)));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
