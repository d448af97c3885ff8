package unnamed;

/**
 * A list of places or the steps of a route as markers on the map. It also sends the directions
 * requests and shows the route that comes back.
 */
public final class ItemListScreen extends InfoBubble implements RequestListener {
    private RouteContext pending;
    /** Opens the contacts of the route's legs. */
    MapActionHandler owner;

    public ItemListScreen(Settings settings, MapController map, PathShape shapes) {
        super(settings, map, map, shapes);
    }

    public static void record(String action) {
        EventLog.log(action);
    }

    /** Shows a route on the map at its selected trip; an unanswered one is sent first. */
    public void submit(RouteContext request) {
        request.seek(-1);
        if (request.isComplete()) {
            onResult(request);
        } else {
            pending = request;
            request.setListener(this);
            request.send();
        }
    }

    public void onReply(RouteContext route) {
        onResult(route);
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
            Positioned shown = reply.current();
            settings.setListener(shown == null ? null : shown.getPosition());
        }
    }

    public String getSubtitle() {
        return items instanceof RouteContext ? ((RouteContext) items).getName() : null;
    }

    /** A route also lays its selected trip's line on the map; any other list takes it off. */
    public void attachItems(Source list) {
        items = list;
        if (resources != null) {
            resources.setLayouts(list instanceof RouteContext ? new Widget((RouteContext) list) : null);
        }
        if (list != null && list.size() > 0 && list.currentIndex() < 0) {
            list.setState((byte) 1);
            list.seek(0);
            updateFocus();
        }
    }

    /**
     * Back from a step on the map (its details closed) leaves the map for the step list; a Request,
     * whose step list is never shown, leaves the route for the plain map.
     */
    public boolean onKeyUnhandled(KeyEvent key) {
        if (key.action == 8 && items instanceof RouteContext && items.getState() != 2 && owner != null) {
            RouteContext route = (RouteContext) items;
            settings.onBackStateChanged();
            switchItemList(null);
            // With no step pending, the step list opens at the step it remembers.
            route.selectStep(-1);
            if (!(route instanceof Request)) {
                owner.getMapTask().open();
            }
            return true;
        }
        return super.onKeyUnhandled(key);
    }

    /** A leg run by an operator with contacts opens the route's contacts instead of its details. */
    public void onThirdAction() {
        RouteContext route = items instanceof RouteContext ? (RouteContext) items : null;
        if (route != null && owner != null && route.currentIndex() >= 0
                && route.getContact(route.getStep(route.currentIndex()).getContactIndex()) != null) {
            owner.addHistory(route);
        } else {
            super.onThirdAction();
        }
    }
}
