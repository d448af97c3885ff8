/*
 * Builds the map-screen commands with NamedConstant.create from a label, a type and a numeric id,
 * and each instance carries its own menu array that lists eight of them. OK, PATH_VIEW and the two
 * "-" entries stay outside that array.
 */
package unnamed;

/** Menu commands of the map screen; an instance is the command set handed to the screens. */
public final class Commands {
    public static final NamedConstant OK = NamedConstant.create("OK", NamedConstant.TYPE_OK, 1);
    public static final NamedConstant SEARCH_MENU = NamedConstant.create("Search", NamedConstant.TYPE_ITEM, 2);
    public static final NamedConstant DIRECTIONS = NamedConstant.create("Directions", NamedConstant.TYPE_ITEM, 3);
    public static final NamedConstant NAVIGATE = NamedConstant.create("My places", NamedConstant.TYPE_ITEM, 4);
    /**
     * The id is 10, although the constant is declared between those with ids 4 and 5, so ids do
     * not follow declaration order.
     */
    public static final NamedConstant RECENT_PLACES = NamedConstant.create("Recent places", NamedConstant.TYPE_ITEM, 10);
    public static final NamedConstant PATH_VIEW = NamedConstant.create("Path", NamedConstant.TYPE_ITEM, 5);
    public static final NamedConstant HELP = NamedConstant.create("Help", NamedConstant.TYPE_HELP, 6);
    public static final NamedConstant LAYERS = NamedConstant.create("Layers", NamedConstant.TYPE_ITEM, 7);
    public static final NamedConstant ABOUT = NamedConstant.create("About", NamedConstant.TYPE_ITEM, 8);
    public static final NamedConstant EXIT = NamedConstant.create("Exit", NamedConstant.TYPE_EXIT, 9);
    /**
     * Both "-" commands share one label and differ only by id, 98 or 99.
     */
    public static final NamedConstant REMOVED_ACTION = NamedConstant.create("-", NamedConstant.TYPE_ITEM, 98);
    public static final NamedConstant REMOVED_OPTION = NamedConstant.create("-", NamedConstant.TYPE_ITEM, 99);

    /** The commands offered in the map screen's menu, in menu order. */
    public final NamedConstant[] menu = { SEARCH_MENU, DIRECTIONS, NAVIGATE, RECENT_PLACES, HELP, LAYERS, ABOUT, EXIT };
}
