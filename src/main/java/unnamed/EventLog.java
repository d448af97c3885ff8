package unnamed;

/**
 * Logger for user actions that carry no event id (the contacts screen's call and link actions).
 */
public final class EventLog {
	private EventLog() {
	}

	public static void log(String action) {
		Log.log((short) 0, action);
	}
}
