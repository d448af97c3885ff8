package unnamed;

/** The recent places (the endpoints of past directions); picking one shows it on the map. */
public final class FeedScreen extends ScreenElement {
    private final ScreenManager manager;

    public FeedScreen(MapActionHandler handler, ScreenManager manager) {
        super(handler, null, "", "", "", "", null);
        this.manager = manager;
    }

    public MruStore getModel() {
        return MruStore.getInstance("locationMemory");
    }

    public boolean isRowVisible(int i) {
        return true;
    }

    public void onShow() {
        super.onShow();
        refreshContent();
    }

    public void refreshContent() {
        Screen screen = Themes.createScreen(false, false);
        cursor = Layouts.createPage(screen);
        screen.show(cursor);
        buildCells(cursor);
        cursor.layoutItems();
        cursor.setFocus(1);
        focusedCell = screen;
    }

    /** 1 = done (a place picked, or back), 3 = consumed. */
    public int handleKey(KeyEvent key) {
        if (key.action == 8) {
            return 1;
        }
        if (cursor.findIndex(key) == -3) {
            // Row 0 is the header; the places follow, newest first.
            MruStore model = getModel();
            int row = cursor.getFocusIndex() - 1;
            if (row >= 0 && row < model.size()) {
                Endpoint place = model.getItem(model.reverseIndex(row));
                if (place.location != null) {
                    manager.showLocation(place.location);
                } else {
                    // A place kept by its name only is searched for, as the dispatcher does a named place.
                    manager.show(place.name, 1, 2, -1, null, "o");
                }
                return 1;
            }
        }
        return 3;
    }

    public void onCommand(NamedConstant command, Object source) {
        if (Commands.OK.equals(command)) {
            refresh();
        }
    }
}
