/*
 * Holds one immutable key press, with raw key and character codes, game action, mapped action and
 * a repeat flag. It adds a readable describe() string and helpers that view the character code as
 * a char or a decimal digit. forValue() builds an event that carries only an action value.
 */
package unnamed;

/**
 * Compares and hashes by identity, so two key events with equal fields are not equal.
 */
public final class KeyEvent {
    public final int charCode;
    public final int keyCode;
    public final int action;
    public final int gameAction;
    public final boolean repeated;

    public KeyEvent(int keyCode, int charCode, int action, boolean repeated)
    {
        // The third argument becomes both gameAction and action.
        this(keyCode, charCode, action, action, repeated);
    }

    public KeyEvent(int keyCode, int charCode, int gameAction, int action, boolean repeated) {
        this.keyCode = keyCode;
        this.charCode = charCode;
        this.action = action;
        this.gameAction = gameAction;
        this.repeated = repeated;
        System.currentTimeMillis();
    }

    public static KeyEvent forValue(int value) {
        return new KeyEvent(Integer.MIN_VALUE, Integer.MIN_VALUE, value, value, false);
    }

    public final int hashCode() {
        return super.hashCode();
    }

    public final String toString() {
        return super.toString();
    }

    public final String describe() {
        return "(" + this.keyCode + " -> " + this.charCode + ": " + this.gameAction + " -> " + this.action + ": " + (this.repeated ? "repeated" : "single") + ")";
    }

    public final char getCharValue() {
        return (char) this.charCode;
    }

    public final int getDigit() {
        // 48 to 57 are the codes of '0' to '9'. For example, charCode 55 gives 7.
        boolean isDigit = this.charCode >= 48 && this.charCode <= 57;
        return isDigit ? this.charCode - 48 : -1;
    }

    public final boolean equals(Object o) {
        return super.equals(o);
    }
}
