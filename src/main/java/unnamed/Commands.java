package unnamed;

/** Menu commands of the map screen; an instance is the command set handed to the screens. */
public final class Commands {
    public static final NamedConstant OK = NamedConstant.create("OK", NamedConstant.KIND_C, 1);
    public static final NamedConstant SEARCH_MENU = NamedConstant.create("Search", NamedConstant.KIND_F, 2);
    public static final NamedConstant DIRECTIONS = NamedConstant.create("Directions", NamedConstant.KIND_F, 3);
    public static final NamedConstant NAVIGATE = NamedConstant.create("My places", NamedConstant.KIND_F, 4);
    public static final NamedConstant RECENT_PLACES = NamedConstant.create("Recent places", NamedConstant.KIND_F, 10);
    public static final NamedConstant PATH_VIEW = NamedConstant.create("Path", NamedConstant.KIND_F, 5);
    public static final NamedConstant HELP = NamedConstant.create("Help", NamedConstant.KIND_D, 6);
    public static final NamedConstant LAYERS = NamedConstant.create("Layers", NamedConstant.KIND_F, 7);
    public static final NamedConstant ABOUT = NamedConstant.create("About", NamedConstant.KIND_F, 8);
    public static final NamedConstant EXIT = NamedConstant.create("Exit", NamedConstant.KIND_E, 9);
    public static final NamedConstant REMOVED_ACTION = NamedConstant.create("-", NamedConstant.KIND_F, 98);
    public static final NamedConstant REMOVED_OPTION = NamedConstant.create("-", NamedConstant.KIND_F, 99);

    /** The commands offered in the map screen's menu, in menu order. */
    public final NamedConstant[] menu = { SEARCH_MENU, DIRECTIONS, NAVIGATE, RECENT_PLACES, HELP, LAYERS, ABOUT, EXIT };
}
