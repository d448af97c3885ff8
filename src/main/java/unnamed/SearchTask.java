package unnamed;

/**
 * The search screen: the query line, then the recent queries. Selecting the query line opens the
 * text input; selecting a recent query takes it. The dispatcher then runs the search.
 */
public final class SearchTask extends ScreenElement {
    /** The search kind: "o" a plain search, "m" from the menu, "c" places nearby. */
    public String mode = "o";
    private String query = "";
    private int label = -1;

    public SearchTask(MapActionHandler handler, ViewParams params, boolean compact,
            NavigationTask places, Commands commands) {
        super(handler, params, "", Commands.SEARCH_MENU.name, "", "", commands);
    }

    public String getQuery() {
        return query;
    }

    /** The index of the recent query that was taken, or -1 for a typed one. */
    public int getLabel() {
        return label;
    }

    /** True when the results of this query are already on show, so nothing is searched again. */
    public boolean hasResults() {
        return screenManager != null && screenManager.isShowingResults(query);
    }

    public void onShow() {
        label = -1;
        super.onShow();
        refreshContent();
    }

    public MruStore getModel() {
        return SearchHistory.getInstance("queryMemory");
    }

    public boolean isRowVisible(int i) {
        return true;
    }

    public void refreshContent() {
        Screen screen = Themes.createScreen(false, false);
        cursor = Layouts.createPage(screen);
        screen.show(cursor);
        createCell(cursor, query + "_", true);
        buildCells(cursor);
        cursor.layoutItems();
        cursor.setFocus(0);
        focusedCell = screen;
    }

    /** 1 = search now, 2 = leave, 3 = consumed. */
    public int handleKey(KeyEvent key) {
        if (key.action == 8) {
            return 2;
        }
        String edited = edit(query, key);
        if (edited != null) {
            query = edited;
            refreshContent();
            return 3;
        }
        if (cursor.findIndex(key) != -3) {
            return 3;
        }
        int row = cursor.getFocusIndex();
        if (row == 0) {
            ticker.setText(query);
            ticker.show();
            return 3;
        }
        // Row 1 is the header; the recent queries follow, newest first.
        String[] recent = getModel().getEntryStrings();
        if (row - 2 >= 0 && row - 2 < recent.length) {
            label = row - 2;
            query = recent[label];
            return 1;
        }
        return 3;
    }

    /**
     * The query after an editing key: a typed character is added, clear takes the last one off;
     * null for any other key.
     */
    static String edit(String query, KeyEvent key) {
        char c = key.getCharValue();
        if (key.action == 0 && c >= ' ') {
            return query + c;
        }
        if (key.action == 5 && query.length() > 0) {
            return query.substring(0, query.length() - 1);
        }
        return null;
    }

    /** The text input's OK takes its text as the query and runs the search. */
    public void onCommand(NamedConstant command, Object source) {
        if (Commands.OK.equals(command)) {
            query = ticker.getText();
            refreshContent();
            if (!TextUtils.isEmpty(query)) {
                owner.runNextTask();
            }
        }
    }

    public NamedConstant getLeftCommand() {
        return RenderModes.CMD_SELECT;
    }
}
