package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * Access helpers around the data store and the system: stored values as streams, integer system
 * properties, and the registry of holders to trim when memory runs low.
 */
public final class Navigator {
	static final Vector trimmables = new Vector();

	private Navigator() {
	}

	public static void register(Trimmable t) {
		if (!trimmables.contains(t)) {
			trimmables.addElement(t);
		}
	}

	public static void unregister(Object t) {
		trimmables.removeElement(t);
	}

	/** The value stored under key as a stream, or null when there is none. */
	public static DataInputStream openInput(DataStore store, String key) {
		byte[] data = store.read(key);
		return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
	}

	public static DataInputStream openInput(String key) {
		return openInput(Environment.getInstance().getStore(), key);
	}

	/** A system property read as an integer in the given radix; -1 when absent or invalid. */
	public static int getInt(String property, int radix) {
		String value = System.getProperty(property);
		if (value == null) {
			return -1;
		}
		try {
			return Integer.parseInt(value.trim(), radix);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
