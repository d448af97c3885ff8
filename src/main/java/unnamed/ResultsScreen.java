package unnamed;

/**
 * The results of a search as markers on the map: the focused one shows its name, select opens its
 * details, back returns to the markers and then leaves the results.
 */
public final class ResultsScreen extends InfoBubble {
    private Route search;
    /** Whether the page asked for lies before the one on show, so its last place is focused. */
    private boolean back;

    public ResultsScreen(Settings settings, MapController map, PathShape shapes) {
        super(settings, map, map, shapes);
    }

    /** The focused place, or null. */
    public ProtoCodec getItem() {
        return items == null ? null : (ProtoCodec) items.current();
    }

    public String getQuery() {
        return search == null ? null : search.queryText;
    }

    /**
     * Sends the search for the query near the point; an address narrows it to that place. The
     * reply comes back in onResult.
     */
    public void startSearch(String query, String address, String address2, String source,
            LatLng point, int pan, int zoom) {
        String text = query;
        if (!TextUtils.isEmpty(address)) {
            text = text + " loc: " + address + (TextUtils.isEmpty(address2) ? "" : " " + address2);
        }
        startSearch(text, source, point, 0, 0);
    }

    /**
     * Sends the search of the type for the panel (request fields 1 and 16; panel 3 asks for a KML
     * by its name) near the point.
     */
    public void startSearch(String text, String source, LatLng point, int type, int panel) {
        LocationTracker2 where = new LocationTracker2(point != null ? point : painter.getCenter(),
                painter.getZoom(), true);
        search = new Route(text, where, painter, -1, type, panel);
        back = false;
        if (source != null) {
            search.tag = source;
        }
        MapController.getInstance().submit(search);
    }

    /**
     * Shows the places of a search reply; an ambiguous one opens the picker, whose pick searches
     * again, and one without places shows the no-results text.
     */
    public void onResult(Route reply) {
        if (reply != search) {
            return;
        }
        if (reply.isStatusError()) {
            new DialogWidget(settings, painter, painter, new PathShape()).setupList(reply, true, 0);
        } else if (!reply.hasSteps()) {
            painter.showMessage(reply.version, 3);
        } else {
            switchItemList(reply);
            settings.setListener(this);
            if (reply.currentStep > 0 || back) {
                // A further page: the place focused in it comes into view.
                if (back) {
                    selectIndex(reply.size() - 1);
                }
                settings.onStateChanged(reply.current().getPosition(), true);
            } else if (!painter.isInView(reply.destination, true)) {
                // The places lie around the centre of the reply's viewport.
                settings.setListener(reply.destination);
            }
        }
    }

    /**
     * The next key past the last place asks for the next page of results while the total holds
     * more, and the previous key before the first place for the page before.
     */
    public boolean onKeyUnhandled(KeyEvent key) {
        if (items instanceof Route && items.getState() == 1) {
            Route shown = (Route) items;
            int c = key.getCharValue();
            int start = -1;
            if (c == nextKey && shown.currentIndex() == shown.size() - 1 && shown.getRemainingSteps() > 0) {
                start = shown.currentStep + shown.size();
            } else if (c == prevKey && shown.currentIndex() == 0 && shown.currentStep > 0) {
                start = (shown.getProgress() - 1) * shown.getMaxSteps();
            }
            if (start >= 0) {
                back = c == prevKey;
                search = shown.withStep(start);
                MapController.getInstance().submit(search);
                return true;
            }
        }
        return super.onKeyUnhandled(key);
    }

    /** Markers are lettered on from the earlier pages: the first of the second page is K. */
    public void drawItemAt(GraphicsContext dc, Positioned item, int x, int y, int index) {
        super.drawItemAt(dc, item, x, y, index + (items instanceof Route ? ((Route) items).currentStep : 0));
    }

    public String getSubtitle() {
        return getQuery();
    }

    public void attachItems(Source list) {
        items = list;
        if (list != null && list.size() > 0) {
            list.setState((byte) 1);
            list.seek(0);
        }
        updateFocus();
    }
}
