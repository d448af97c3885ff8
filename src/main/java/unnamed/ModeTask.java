package unnamed;

/**
 * "Modify search": the query of a search on show and the suggestions its reply gave. Picking one
 * searches it again; back leaves the search as it is.
 */
public final class ModeTask extends Panel {
    /** The refinement level the modify link asked for; the suggestions start there. */
    public byte level;
    /** Set when the screen is left without a new query. */
    public boolean done;
    /** The search type to run the new query with. */
    public int routeId;
    /** The search being modified. */
    public final Route source;
    private String query;

    public ModeTask(MapActionHandler handler, Route search) {
        super(handler);
        source = search;
        routeId = search.routeType;
        query = search.queryText;
    }

    public String getRoute() {
        return query;
    }

    public void onShow() {
        done = false;
        query = source.queryText;
        super.onShow();
    }

    public void layoutContent() {
        root = Themes.createScreen(false, false);
        form = Layouts.createPage(root);
        root.show(form);
        BaseContentScreen.createTextItem(form, source.queryText, titleRenderer);
        String[] suggestions = source.warnings == null ? new String[0] : source.warnings;
        for (int i = Math.max(0, level); i < suggestions.length; i++) {
            createLabel(suggestions[i], 4);
        }
        form.layoutItems();
        form.setFocus(0);
    }

    /** 1 = done; with done false the dispatcher searches getRoute(). */
    public int handleKey(RouteStep key) {
        if (key.endIndex == 8) {
            done = true;
            return 1;
        }
        if (form.findIndex(key) == -3) {
            query = BaseContentScreen.getContainerTitle(form);
            return 1;
        }
        return 3;
    }
}
