package unnamed;

/**
 * Pageable directions whose trips are kept when a page asked for has none.
 */
public abstract class RouteState extends RouteSnapshot {
    /** A status 6 answer for a page: these directions learn the direction that was asked for. */
    public void mergeFrom(RouteContext page) {
        direction = page.direction;
        routeSession = page.routeSession;
    }
}
