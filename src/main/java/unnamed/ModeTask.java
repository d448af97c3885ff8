package unnamed;

/**
 * "Modify search": the query of the search on show, for the user to change. Keys type into it and
 * clear from it; select opens it in the text input, whose OK searches it again with the search's
 * type and place; back leaves the search as it is.
 */
public final class ModeTask extends Panel implements AppCommandListener {
    /** The display state of the search's list when the modify link was picked. */
    public byte level;
    /** Set when the screen is left without a new query. */
    public boolean done;
    /** The search type to run the new query with. */
    public int searchType;
    /** The search being modified. */
    public final Route source;
    private String query;
    private Segment editor;

    public ModeTask(MapActionHandler handler, Route search) {
        super(handler);
        source = search;
        searchType = search.routeType;
        query = search.queryText;
    }

    public String getQuery() {
        return query;
    }

    public void onShow() {
        done = false;
        query = source.queryText;
        editor = Environment.getInstance().createTicker(this, Commands.SEARCH_MENU.name,
                RenderModes.tickerStyle, RenderModes.baseStyle);
        super.onShow();
    }

    public void layoutContent() {
        root = Themes.createScreen(false, false);
        form = Layouts.createPage(root);
        root.show(form);
        createLabel(query + "_", 4);
        form.layoutItems();
        form.setFocus(0);
    }

    /** 1 = done; with done false the dispatcher searches getQuery(). 3 = consumed. */
    public int handleKey(KeyEvent key) {
        if (key.action == 8) {
            done = true;
            return 1;
        }
        String edited = SearchTask.edit(query, key);
        if (edited != null) {
            query = edited;
        } else if (form.findIndex(key) == -3) {
            editor.setText(query);
            editor.show();
            return 3;
        }
        refresh();
        return 3;
    }

    /** The text input's OK takes its text as the query and searches it. */
    public void onCommand(NamedConstant command, Object source) {
        if (Commands.OK.equals(command) && !TextUtils.isEmpty(editor.getText())) {
            query = editor.getText();
            owner.runNextTask();
        }
    }
}
