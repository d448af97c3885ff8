package unnamed;

/**
 * Sums and fills over a range [from, to) of an int array.
 */
public final class ArrayUtil {
	private ArrayUtil() {
	}

	public static int sum(int[] values, int from, int to) {
		int total = 0;
		for (int i = from; i < to; i++) {
			total += values[i];
		}
		return total;
	}

	public static void fill(int[] values, int value, int from, int to) {
		for (int i = from; i < to; i++) {
			values[i] = value;
		}
	}
}
