package unnamed;

/** The soft-key commands and hints that the screens show. */
public final class RenderModes {
    public static final NamedConstant CMD_ACCEPT = NamedConstant.create(Environment.getString(1), NamedConstant.KIND_C, 1);
    public static final NamedConstant CMD_DECLINE = NamedConstant.create(Environment.getString(50), NamedConstant.KIND_B, 1);
    public static final NamedConstant CMD_SELECT = NamedConstant.create("Select", NamedConstant.KIND_C, 1);
    public static final NamedConstant CMD_CANCEL = NamedConstant.create("Cancel", NamedConstant.KIND_B, 1);
    public static final NamedConstant CMD_BACK = NamedConstant.create("Back", NamedConstant.KIND_A, 1);
    public static final NamedConstant CMD_CLOSE = NamedConstant.create("Close", NamedConstant.KIND_E, 1);
    public static final NamedConstant CMD_DONE = NamedConstant.create("Done", NamedConstant.KIND_A, 1);
    public static final NamedConstant leftCommand = CMD_SELECT;
    public static final NamedConstant rightCommand = CMD_BACK;
    public static final NamedConstant tickerStyle = Commands.OK;
    public static final NamedConstant baseStyle = CMD_BACK;
    public static final NamedConstant HINT = NamedConstant.create("Details", NamedConstant.KIND_F, 2);
    public static final NamedConstant HINT_ALT = NamedConstant.create("Menu", NamedConstant.KIND_F, 3);
    public static final NamedConstant HINT_LEFT = HINT;
    public static final NamedConstant HINT_RIGHT = HINT_ALT;
    public static final NamedConstant namedHint = HINT;
    public static final NamedConstant defaultHint = CMD_SELECT;
    public static final NamedConstant touchHint = HINT;
    public static final NamedConstant touchListHint = HINT_ALT;
    public static final NamedConstant stepListHint = NamedConstant.create("Steps", NamedConstant.KIND_F, 4);
    public static final NamedConstant stepNamedHint = NamedConstant.create("Route", NamedConstant.KIND_F, 4);
    public static final NamedConstant optionsMode = NamedConstant.create("Options", NamedConstant.KIND_F, 5);
    public static final NamedConstant defaultMode = CMD_SELECT;
    public static final NamedConstant listMode = stepListHint;
}
