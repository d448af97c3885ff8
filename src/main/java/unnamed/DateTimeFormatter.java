package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Dates and times of day as texts: the editable forms "2026-12-16" (day) and "14:05" (clock),
 * their parsers, the short display date "16/12" and the current time.
 */
public final class DateTimeFormatter {
	private DateTimeFormatter() {
	}

	public static String formatDay(Calendar c) {
		return c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH) + 1) + "-" + two(c.get(Calendar.DAY_OF_MONTH));
	}

	public static String formatClock(Calendar c) {
		return two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
	}

	public static String formatDate(Calendar c) {
		return two(c.get(Calendar.DAY_OF_MONTH)) + "/" + two(c.get(Calendar.MONTH) + 1);
	}

	public static String formatTime(Calendar c) {
		return formatClock(c);
	}

	/** The time of day now. */
	public static String currentTime() {
		return formatClock(Calendar.getInstance());
	}

	/** The clock time seconds from now: the arrival time of a trip that long. */
	public static String format(int seconds) {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(System.currentTimeMillis() + seconds * 1000L));
		return formatClock(c);
	}

	/** The given day at the time of day of base; null when the text is not a valid day. */
	public static Date parseDay(String text, Date base) {
		int[] parts = numbers(text, '-', 3);
		if (parts == null || parts[1] < 1 || parts[1] > 12 || parts[2] < 1 || parts[2] > 31) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(base);
		c.set(Calendar.YEAR, parts[0]);
		c.set(Calendar.MONTH, parts[1] - 1);
		c.set(Calendar.DAY_OF_MONTH, parts[2]);
		return c.get(Calendar.DAY_OF_MONTH) == parts[2] ? c.getTime() : null;
	}

	/** The day of base at the given time; null when the text is not a valid time. */
	public static Date parseClock(String text, Date base) {
		int[] parts = numbers(text, ':', 2);
		if (parts == null || parts[0] > 23 || parts[1] > 59) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(base);
		c.set(Calendar.HOUR_OF_DAY, parts[0]);
		c.set(Calendar.MINUTE, parts[1]);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static int[] numbers(String text, char separator, int count) {
		String[] parts = TextUtils.split(text.trim(), separator);
		if (parts.length != count) {
			return null;
		}
		int[] values = new int[count];
		for (int i = 0; i < count; i++) {
			try {
				values[i] = Integer.parseInt(parts[i].trim());
			} catch (NumberFormatException e) {
				return null;
			}
			if (values[i] < 0) {
				return null;
			}
		}
		return values;
	}

	private static String two(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
