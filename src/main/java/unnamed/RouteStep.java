package unnamed;

/**
 * Compares and hashes by identity, so two steps with equal fields are not equal.
 */
public final class RouteStep {
    public final int charCode;
    public final int startIndex;
    public final int endIndex;
    public final int startOther;
    public final boolean repeated;

    public RouteStep(int keyCode, int charCode, int action, boolean repeated)
    {
        // The third argument becomes both startOther and endIndex.
        this(keyCode, charCode, action, action, repeated);
    }

    public RouteStep(int startIndex, int charCode, int startOther, int endIndex, boolean repeated) {
        this.startIndex = startIndex;
        this.charCode = charCode;
        this.endIndex = endIndex;
        this.startOther = startOther;
        this.repeated = repeated;
        System.currentTimeMillis();
    }

    public static RouteStep forValue(int value) {
        // The Integer.MIN_VALUE charCode makes getDigit() return -1.
        return new RouteStep(Integer.MIN_VALUE, Integer.MIN_VALUE, value, value, false);
    }

    public final int hashCode() {
        return super.hashCode();
    }

    public final String toString() {
        return super.toString();
    }

    public final String describe() {
        return "(" + this.startIndex + " -> " + this.charCode + ": " + this.startOther + " -> " + this.endIndex + ": " + (this.repeated ? "repeated" : "single") + ")";
    }

    public final char getCharValue() {
        // Keeps only the low 16 bits of charCode.
        return (char) this.charCode;
    }

    public final int getDigit() {
        // Covers '0' to '9' only. For example, 55 gives 7.
        boolean isDigit = this.charCode >= 48 && this.charCode <= 57;
        return isDigit ? this.charCode - 48 : -1;
    }

    public final boolean equals(Object o) {
        return super.equals(o);
    }
}
