package unnamed;

/**
 * Computed style of one document node: per property id a pixel length, a percentage or a
 * keyword (1001 auto). Unset properties resolve to 0.
 */
public final class StyleSheet {

    private static final byte NONE = 0, LENGTH = 1, PERCENT = 2, KEYWORD = 3;

    private byte[] kinds = new byte[0];
    private int[] values = new int[0];

    private void put(int prop, byte kind, int value) {
        if (prop >= kinds.length) {
            byte[] k = new byte[prop + 8];
            int[] v = new int[prop + 8];
            System.arraycopy(kinds, 0, k, 0, kinds.length);
            System.arraycopy(values, 0, v, 0, values.length);
            kinds = k;
            values = v;
        }
        kinds[prop] = kind;
        values[prop] = value;
    }

    private byte kindOf(int prop) {
        return (prop < kinds.length) ? kinds[prop] : NONE;
    }

    public void setLength(int prop, int pixels) {
        put(prop, LENGTH, pixels);
    }

    public void setKeyword(int prop, int keyword) {
        put(prop, KEYWORD, keyword);
    }

    /** The keyword of prop, or 0 when it holds no keyword. */
    public int getKeyword(int prop) {
        return (kindOf(prop) == KEYWORD) ? values[prop] : 0;
    }

    /** A percentage is taken of base; keywords and unset properties give 0. */
    public int resolveLength(int prop, int base) {
        switch (kindOf(prop)) {
            case LENGTH:
                return values[prop];
            case PERCENT:
                return values[prop] * base / 100;
            default:
                return 0;
        }
    }

    /**
     * With anySize, whether prop holds a length or a percentage; otherwise whether it holds a
     * percentage.
     */
    public boolean getFlag(int prop, boolean anySize) {
        byte kind = kindOf(prop);
        return kind == PERCENT || (anySize && kind == LENGTH);
    }
}
