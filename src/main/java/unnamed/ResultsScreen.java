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
        search = new Route(text, where, where.position.lat, where.position.lng, 0, 0);
        if (source != null) {
            search.tag = source;
        }
        MapController.getInstance().submit(search);
    }

    /** Shows the places of a search reply. */
    public void onResult(Route reply) {
        if (reply == search) {
            switchItemList(reply);
            settings.setListener(this);
        }
    }

    public String getSubtitle() {
        return getQuery();
    }

    public String getSubtitleHotkey() {
        return HOTKEY_INFO_LABEL;
    }

    public void attachItems(Source list) {
        items = list;
        if (list != null && list.position() > 0) {
            list.writeByte((byte) 1);
            list.seek(0);
        }
    }

    /** Focuses the marker under the map centre, if any. */
    public void onCursorMoved() {
        int index = findItemIndex(painter.getCenter());
        if (index >= 0) {
            selectIndex(index);
        }
    }

    public boolean onKeyUnhandled(RouteStep key) {
        if (items == null) {
            return false;
        }
        if (key.endIndex == 8 && items.readByte() == 2) {
            onFirstAction();
            updateFocus();
            return true;
        }
        if (key.endIndex == 7 && items.readByte() == 1) {
            onThirdAction();
            updateFocus();
            return true;
        }
        if (key.endIndex == 8) {
            settings.onBackStateChanged();
            return true;
        }
        return false;
    }

    public int getItemOffsetX(Positioned item) {
        return -getItemWidth(item) / 2;
    }

    public int getItemOffsetY(Positioned item) {
        return -getItemHeight(item);
    }

    public Screen createInputState() {
        ProtoCodec place = getItem();
        return buildMenu(place == null ? "" : place.getName());
    }
}
