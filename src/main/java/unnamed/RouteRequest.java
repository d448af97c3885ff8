package unnamed;

/**
 * A transit directions request (wizard tab 2): it carries a time to depart or arrive by, and
 * pages to earlier and later trips.
 */
public final class RouteRequest extends RouteState {
    public RouteRequest(Endpoints endpoints, ProtoMessage[] settings) {
        this.endpoints = endpoints;
        if (settings != null) {
            routeMessages = settings;
        }
    }

    protected int getTravelMode() {
        return 2;
    }

    public RouteContext copy() {
        RouteRequest next = new RouteRequest(endpoints, routeMessages);
        next.time = time;
        next.timeChoice = timeChoice;
        next.listener = listener;
        return next;
    }
}
