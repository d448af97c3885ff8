package unnamed;

import java.io.PrintStream;

/**
 * Usage events and failures. Each line goes to the console with a running sequence number, so
 * the order of events can be followed in the emulator output.
 */
public final class Log {
	private static final PrintStream out = System.out;
	private static int sequence;

	private Log() {
	}

	public static void log(short event, String action) {
		log(event, action, null);
	}

	/** One usage event: its id, an action code and an optional detail text. */
	public static synchronized void log(short event, String action, String detail) {
		StringBuffer line = new StringBuffer("EVENT ").append(++sequence).append(' ').append(event)
				.append(' ').append(action == null ? "" : action);
		if (detail != null) {
			line.append(' ').append(detail);
		}
		out.println(line.toString());
	}

	/** Joins "name=value" parameters with commas, the detail form of several events. */
	public static String joinParams(String[] params) {
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < params.length; i++) {
			if (i > 0) {
				joined.append(',');
			}
			joined.append(params[i]);
		}
		return joined.toString();
	}

	public static void error(String tag, Throwable t) {
		report("ERROR", tag, t);
	}

	public static void warn(String tag, Throwable t) {
		report("WARN", tag, t);
	}

	private static synchronized void report(String level, String tag, Throwable t) {
		out.println(level + " " + ++sequence + " " + tag + ": " + t);
	}
}
