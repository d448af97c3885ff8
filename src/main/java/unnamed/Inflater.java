/*
 * Decodes the input block by block: each block header selects stored bytes, fixed codes, or codes
 * described in the stream, and Huffman blocks expand literals and back-references into the growing
 * out buffer. bits reads bits least significant first, and symbol matches Huffman codes one bit at
 * a time against tables built by table. A read past the input or a code that matches nothing
 * throws ArrayIndexOutOfBoundsException, which decode turns into null. The state of one call lives
 * in instance fields, so an instance must not decode two inputs at once.
 */
package unnamed;

/**
 * Decompresses raw DEFLATE data (RFC 1951), the form in which the server sends the detail
 * payloads of a place.
 */
public final class Inflater {
	/**
	 * Base values and extra-bit counts for length symbols 257 to 285, indexed by the symbol minus
	 * 257.
	 */
	private static final int[] LENGTH_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43,
			51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
	private static final int[] LENGTH_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4,
			4, 4, 5, 5, 5, 5, 0 };
	/**
	 * The same two tables for distance codes 0 to 29.
	 */
	private static final int[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385,
			513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
	private static final int[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9,
			10, 10, 11, 11, 12, 12, 13, 13 };
	/**
	 * The order in which the lengths of the code-length code appear in the stream.
	 */
	private static final int[] CODE_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

	private byte[] in;
	private int pos;
	private byte[] out;
	private int size;
	private int bitBuffer;
	private int bitCount;

	/** The inflated bytes, or null when the data is not valid DEFLATE. */
	public byte[] decode(byte[] data, int offset, int length) {
		in = data;
		pos = offset;
		bitBuffer = 0;
		bitCount = 0;
		int end = offset + length;
		// Output starts at four times the input length and put doubles it whenever it is full.
		out = new byte[Math.max(64, length * 4)];
		size = 0;
		try {
			boolean last;
			do {
				last = bits(1, end) == 1;
				int kind = bits(2, end);
				if (kind == 0) {
					// Fewer than 8 bits are ever left buffered after a read, so dropping them
					// moves to the byte boundary where the stored block starts.
					bitBuffer = 0;
					bitCount = 0;
					int len = (in[pos] & 0xff) | (in[pos + 1] & 0xff) << 8;
					// Skips the two length bytes and the two bytes after them, which are not
					// checked.
					pos += 4;
					if (pos + len > end) {
						return null;
					}
					for (int i = 0; i < len; i++) {
						put(in[pos++]);
					}
				} else if (kind == 1 || kind == 2) {
					// Kind 1 uses the fixed code lengths and kind 2 reads them from the stream;
					// kind 3 is rejected below.
					int[][] tables = kind == 1 ? fixedTables() : dynamicTables(end);
					if (!inflateBlock(tables[0], tables[1], end)) {
						return null;
					}
				} else {
					return null;
				}
			} while (!last);
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
		byte[] result = new byte[size];
		System.arraycopy(out, 0, result, 0, size);
		out = null;
		return result;
	}

	private void put(byte b) {
		if (size == out.length) {
			byte[] grown = new byte[size * 2];
			System.arraycopy(out, 0, grown, 0, size);
			out = grown;
		}
		out[size++] = b;
	}

	private boolean inflateBlock(int[] literals, int[] distances, int end) {
		while (true) {
			int symbol = symbol(literals, end);
			if (symbol < 256) {
				put((byte) symbol);
			} else if (symbol == 256) {
				return true;
			} else {
				symbol -= 257;
				// Only symbols 257 to 285 are lengths; 286 and 287 fail the block.
				if (symbol >= 29) {
					return false;
				}
				int len = LENGTH_BASE[symbol] + bits(LENGTH_EXTRA[symbol], end);
				int d = symbol(distances, end);
				if (d >= 30) {
					return false;
				}
				int distance = DIST_BASE[d] + bits(DIST_EXTRA[d], end);
				// A distance that reaches before the start of the output fails.
				if (distance > size) {
					return false;
				}
				// Copies one byte at a time so that overlaps repeat: after "a", distance 1 with
				// length 5 appends "aaaaa".
				for (int i = 0; i < len; i++) {
					put(out[size - distance]);
				}
			}
		}
	}

	private int bits(int n, int end) {
		while (bitCount < n) {
			if (pos >= end) {
				throw new ArrayIndexOutOfBoundsException();
			}
			bitBuffer |= (in[pos++] & 0xff) << bitCount;
			bitCount += 8;
		}
		// With buffered bits 101 in binary, bits(1) returns 1 and leaves 10.
		int value = bitBuffer & ((1 << n) - 1);
		bitBuffer >>>= n;
		bitCount -= n;
		return value;
	}

	/**
	 * A canonical Huffman table as counts per code length (entries 0..15) followed by the
	 * symbols ordered by code.
	 */
	private static int[] table(int[] lengths, int from, int count) {
		// Entries 0 to 15 count the codes of each length; unused symbols have length 0.
		int[] table = new int[16 + count];
		for (int i = 0; i < count; i++) {
			table[lengths[from + i]]++;
		}
		int[] offsets = new int[16];
		for (int len = 1; len < 16; len++) {
			// offsets[len] is where the symbols of that length start in the list; symbols of
			// length 0 are left out.
			offsets[len] = offsets[len - 1] + (len > 1 ? table[len - 1] : 0);
		}
		for (int i = 0; i < count; i++) {
			if (lengths[from + i] != 0) {
				table[16 + offsets[lengths[from + i]]++] = i;
			}
		}
		// The count of unused symbols is cleared; symbol starts matching at length 1.
		table[0] = 0;
		return table;
	}

	private int symbol(int[] table, int end) {
		int code = 0;
		int first = 0;
		int index = 0;
		for (int len = 1; len < 16; len++) {
			// The code grows by one bit per step and is compared with the first code of that
			// length; with the fixed literal table, seven zero bits give code 0, below the 24
			// codes of length 7, so the result is symbol 256, the end of a block.
			code |= bits(1, end);
			int count = table[len];
			if (code - first < count) {
				return table[16 + index + code - first];
			}
			index += count;
			first = (first + count) << 1;
			code <<= 1;
		}
		// No code of up to 15 bits matched; decode turns this into null.
		throw new ArrayIndexOutOfBoundsException();
	}

	private static int[][] fixedTables() {
		int[] lengths = new int[288 + 30];
		for (int i = 0; i < 288; i++) {
			lengths[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
		}
		for (int i = 0; i < 30; i++) {
			lengths[288 + i] = 5;
		}
		return new int[][] { table(lengths, 0, 288), table(lengths, 288, 30) };
	}

	private int[][] dynamicTables(int end) {
		// The header gives 257 to 288 literal lengths, 1 to 32 distance lengths and 4 to 19
		// code-length lengths.
		int literalCount = bits(5, end) + 257;
		int distanceCount = bits(5, end) + 1;
		int codeCount = bits(4, end) + 4;
		int[] codeLengths = new int[19];
		for (int i = 0; i < codeCount; i++) {
			codeLengths[CODE_ORDER[i]] = bits(3, end);
		}
		int[] codes = table(codeLengths, 0, 19);
		int[] lengths = new int[literalCount + distanceCount];
		for (int i = 0; i < lengths.length;) {
			int symbol = symbol(codes, end);
			if (symbol < 16) {
				lengths[i++] = symbol;
			} else {
				// 16 repeats the previous length 3 to 6 times, 17 writes 3 to 10 zeros, and 18
				// writes 11 to 138 zeros; a run past the end of the array throws, and the data is
				// rejected.
				int repeat = symbol == 16 ? 3 + bits(2, end) : symbol == 17 ? 3 + bits(3, end) : 11 + bits(7, end);
				int value = symbol == 16 ? lengths[i - 1] : 0;
				while (repeat-- > 0) {
					lengths[i++] = value;
				}
			}
		}
		// Literal and distance lengths are read into one array and split here into the two tables.
		return new int[][] { table(lengths, 0, literalCount), table(lengths, literalCount, distanceCount) };
	}
}
