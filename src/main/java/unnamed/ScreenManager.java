package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * Shows what the dispatcher asks for: search results, routes, places and messages. Links (web
 * pages, calls) leave through the MIDlet's platform request.
 */
public final class ScreenManager implements LinkHandler, RouteNotifier, RequestListener {
    private final MIDlet midlet;
    private final MapController map;
    private final Settings settings;
    private final ResultsScreen results;
    private final ItemListScreen routes;
    private MapActionHandler handler;

    public ScreenManager(MIDlet midlet, MapController map, Settings settings,
            ResultsScreen results, ItemListScreen routes) {
        this.midlet = midlet;
        this.map = map;
        this.settings = settings;
        this.results = results;
        this.routes = routes;
    }

    public void setHandler(MapActionHandler handler) {
        this.handler = handler;
    }

    public void open(String url) {
        try {
            midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            showMessage(url, 2);
        }
    }

    /** The route on the map changes; null takes the old one's steps off the map. */
    public void notifyRoute(RouteContext shown) {
        if (shown == null && settings.getBubble() == routes) {
            settings.onBackStateChanged();
            routes.switchItemList(null);
        }
        settings.changed = true;
    }

    /** Shows a route; with resume an unfinished one is requested first. */
    public void showRoute(RouteContext request, boolean resume) {
        notifyRoute(request);
        if (resume && !request.isComplete()) {
            request.setListener(this);
            request.send();
        } else {
            handler.showDirections(request);
        }
    }

    /**
     * The directions answer: the route is shown, an ambiguous endpoint opens the picker (the pick
     * asks again), and any other failure goes back to the wizard.
     */
    public void onReply(RouteContext route) {
        // The answer comes on the dispatcher's thread; the MIDlet's keys and ticks hold its lock.
        synchronized (midlet != null ? (Object) midlet : this) {
            if (route.status == 4) {
                DialogWidget picker = new DialogWidget(settings, map, map, new PathShape());
                picker.setSource(route, 1);
                settings.setListener(picker);
            } else if (route.status == 0 || route.status == 6) {
                handler.showDirections(route);
            } else {
                handler.handleRequest(route);
            }
        }
    }

    /** Directions between two endpoints: sent at once, or opened in the wizard to finish. */
    public void dispatch(Endpoints endpoints, boolean send) {
        if (send) {
            showRoute(new Request(endpoints), true);
        } else {
            handler.requestDirections(endpoints.first, endpoints.second, endpoints.message);
        }
    }

    /** Directions where an endpoint is still unset: the wizard opens with the known one. */
    public void routeBetween(LocationTracker2 from, LocationTracker2 to) {
        handler.appendRouteParams(from, to, handler, null);
    }

    /**
     * Records the query in the search history, searches it and shows the results. A
     * LocationTracker2 option is the place to search near; otherwise the search is near the map
     * centre. The search is of the screen type, for the panel.
     */
    public void show(String query, int screenType, int panel, int label, Object option, String mode) {
        SearchHistory.getInstance("queryMemory").add(query);
        LatLng point = option instanceof LocationTracker2 ? ((LocationTracker2) option).position : null;
        results.startSearch(query, mode, point != null ? point : map.getCenter(), screenType, panel);
    }

    public boolean isShowingResults(String query) {
        return settings.getBubble() == results && query.equals(results.getQuery());
    }

    public void showLocation(LatLng point) {
        map.setCenter(point);
    }

    public void showMessage(String message, int seconds) {
        map.showMessage(message, seconds);
    }
}
