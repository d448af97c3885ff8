package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Typed settings kept in the app's data store: integers by name and the server session key.
 */
public final class Preferences {
	private static final String SESSION_KEY = "SessionKey";

	private Preferences() {
	}

	public static int getInt(String key, int defaultValue) {
		DataInputStream in = Navigator.openInput(key);
		if (in == null) {
			return defaultValue;
		}
		try {
			return in.readInt();
		} catch (IOException e) {
			return defaultValue;
		}
	}

	public static void putInt(String key, int value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			new DataOutputStream(bytes).writeInt(value);
		} catch (IOException e) {
			// ByteArrayOutputStream does not fail.
		}
		Environment.getInstance().getStore().write(bytes.toByteArray(), key);
	}

	/** The session key the server gave; null before the first one arrives. */
	public static String getSessionKey() {
		DataInputStream in = Navigator.openInput(SESSION_KEY);
		if (in == null) {
			return null;
		}
		try {
			return in.readUTF();
		} catch (IOException e) {
			return null;
		}
	}

	public static void setSessionKey(String key) {
		byte[] data = null;
		if (key != null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				new DataOutputStream(bytes).writeUTF(key);
			} catch (IOException e) {
				// ByteArrayOutputStream does not fail.
			}
			data = bytes.toByteArray();
		}
		Environment.getInstance().getStore().write(data, SESSION_KEY);
	}

	/** After an OutOfMemoryError: every registered holder drops what it can reload. */
	public static void releaseMemory() {
		for (int i = Navigator.trimmables.size() - 1; i >= 0; i--) {
			((Trimmable) Navigator.trimmables.elementAt(i)).trimForward();
		}
		System.gc();
	}
}
