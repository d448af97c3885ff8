package unnamed;

import java.util.Vector;

/**
 * String helpers: emptiness, splitting and "{0}" placeholder templates.
 */
public final class TextUtils {
	private TextUtils() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Splits at every separator; empty parts are kept, so "a,,b" gives three parts. */
	public static String[] split(String s, char separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = s.indexOf(separator, start)) >= 0) {
			parts.addElement(s.substring(start, end));
			start = end + 1;
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static String format(String template, String arg) {
		return format(template, new String[] { arg });
	}

	public static String format(String template, String arg0, String arg1) {
		return format(template, new String[] { arg0, arg1 });
	}

	/**
	 * Replaces each "{n}" with args[n]; a placeholder without a matching argument is kept as it
	 * is. A null template gives null. A bare "#n" marker (no strings table) keeps the arguments
	 * after it, each after a space: "#20" and "5" give "#20 5".
	 */
	public static String format(String template, String[] args) {
		if (template == null) {
			return null;
		}
		StringBuffer out = new StringBuffer();
		if (template.length() > 1 && template.charAt(0) == '#'
				&& parseIndex(template.substring(1)) >= 0) {
			out.append(template);
			for (int i = 0; i < args.length; i++) {
				out.append(' ').append(args[i]);
			}
			return out.toString();
		}
		int i = 0;
		int n = template.length();
		while (i < n) {
			char c = template.charAt(i);
			int close = c == '{' ? template.indexOf('}', i) : -1;
			if (close > i + 1) {
				int index = parseIndex(template.substring(i + 1, close));
				if (index >= 0 && index < args.length) {
					out.append(args[index]);
					i = close + 1;
					continue;
				}
			}
			out.append(c);
			i++;
		}
		return out.toString();
	}

	private static int parseIndex(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Makes a text safe as one field of a record whose fields are split at '\u0004': that
	 * character becomes a space. Null gives "".
	 */
	public static String escape(String s) {
		return s == null ? "" : s.replace('\u0004', ' ');
	}
}
