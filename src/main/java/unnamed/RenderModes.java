/*
 * Holds the soft-key commands and screen hints as shared constants, built once when the class
 * loads. Many later fields alias earlier ones, so such fields hold the same object and compare
 * equal by reference.
 */
package unnamed;

/** The soft-key commands and hints that the screens show. */
public final class RenderModes {
    /**
     * Accept and decline take their labels from Environment.getString, so their text follows that
     * lookup; the other commands here use fixed English labels.
     */
    public static final NamedConstant CMD_ACCEPT = NamedConstant.create(Environment.getString(1), NamedConstant.TYPE_OK, 1);
    public static final NamedConstant CMD_DECLINE = NamedConstant.create(Environment.getString(50), NamedConstant.TYPE_CANCEL, 1);
    public static final NamedConstant CMD_SELECT = NamedConstant.create("Select", NamedConstant.TYPE_OK, 1);
    public static final NamedConstant CMD_CANCEL = NamedConstant.create("Cancel", NamedConstant.TYPE_CANCEL, 1);
    public static final NamedConstant CMD_BACK = NamedConstant.create("Back", NamedConstant.TYPE_BACK, 1);
    public static final NamedConstant CMD_CLOSE = NamedConstant.create("Close", NamedConstant.TYPE_EXIT, 1);
    public static final NamedConstant CMD_DONE = NamedConstant.create("Done", NamedConstant.TYPE_BACK, 1);
    /**
     * These aliases point at the same instances, so changing CMD_SELECT or CMD_BACK also changes
     * leftCommand, rightCommand, baseStyle, defaultHint and defaultMode.
     */
    public static final NamedConstant leftCommand = CMD_SELECT;
    public static final NamedConstant rightCommand = CMD_BACK;
    /**
     * tickerStyle is the only field taken from Commands rather than created or aliased here.
     */
    public static final NamedConstant tickerStyle = Commands.OK;
    public static final NamedConstant baseStyle = CMD_BACK;
    public static final NamedConstant HINT = NamedConstant.create("Details", NamedConstant.TYPE_ITEM, 2);
    public static final NamedConstant HINT_ALT = NamedConstant.create("Menu", NamedConstant.TYPE_ITEM, 3);
    public static final NamedConstant HINT_LEFT = HINT;
    public static final NamedConstant HINT_RIGHT = HINT_ALT;
    public static final NamedConstant namedHint = HINT;
    public static final NamedConstant defaultHint = CMD_SELECT;
    public static final NamedConstant touchHint = HINT;
    public static final NamedConstant touchListHint = HINT_ALT;
    /**
     * stepListHint and stepNamedHint differ only in label, and listMode aliases stepListHint.
     */
    public static final NamedConstant stepListHint = NamedConstant.create("Steps", NamedConstant.TYPE_ITEM, 4);
    public static final NamedConstant stepNamedHint = NamedConstant.create("Route", NamedConstant.TYPE_ITEM, 4);
    public static final NamedConstant optionsMode = NamedConstant.create("Options", NamedConstant.TYPE_ITEM, 5);
    public static final NamedConstant defaultMode = CMD_SELECT;
    public static final NamedConstant listMode = stepListHint;
}
