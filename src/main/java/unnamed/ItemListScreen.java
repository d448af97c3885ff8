package unnamed;

/**
 * A list of places or the steps of a route as markers on the map. It also sends the directions
 * requests and shows the route that comes back.
 */
public final class ItemListScreen extends InfoBubble {
    private RouteContext pending;

    public ItemListScreen(Settings settings, MapController map, PathShape shapes) {
        super(settings, map, map, shapes);
    }

    public static void record(String action) {
        EventLog.log(action);
    }

    /** Shows a route on the map at its selected step; an unanswered one is sent first. */
    public void submit(RouteContext request) {
        if (request.isComplete()) {
            onResult(request);
        } else {
            pending = request;
            request.send();
        }
    }

    public boolean isBusy() {
        return pending != null;
    }

    /** A reply ends the request; a complete route (or a list of places) is shown. */
    public void onResult(Source reply) {
        if (reply == pending) {
            pending = null;
        }
        if (!(reply instanceof RouteContext) || ((RouteContext) reply).isComplete()) {
            switchItemList(reply);
            settings.setListener(this);
        }
    }

    public String getSubtitle() {
        return items instanceof RouteContext ? ((RouteContext) items).getName() : null;
    }

    public String getSubtitleHotkey() {
        return HOTKEY_INFO_LABEL;
    }

    public void attachItems(Source list) {
        items = list;
        if (list != null && list.position() > 0 && list.count() < 0) {
            list.writeByte((byte) 1);
            list.seek(0);
        }
    }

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
        Positioned p = items == null ? null : items.current();
        return buildMenu(p instanceof ProtoCodec ? ((ProtoCodec) p).getName() : "");
    }
}
