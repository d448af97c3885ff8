package unnamed;

/**
 * The results of a search as markers on the map: the focused one shows its name, select opens its
 * details, back returns to the markers and then leaves the results.
 */
public final class ResultsScreen extends InfoBubble {
    private Route search;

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
        LocationTracker2 where = new LocationTracker2(point != null ? point : painter.getCenter(),
                painter.getZoom(), true);
        search = new Route(text, where, painter, -1, 0, 0);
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
            if (!painter.isInView(reply.destination, true)) {
                // The places lie around the centre of the reply's viewport.
                settings.setListener(reply.destination);
            }
        }
    }

    public String getSubtitle() {
        return getQuery();
    }

    public void attachItems(Source list) {
        items = list;
        if (list != null && list.position() > 0) {
            list.writeByte((byte) 1);
            list.seek(0);
        }
        updateFocus();
    }
}
