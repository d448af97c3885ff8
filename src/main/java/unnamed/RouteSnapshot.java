package unnamed;

/**
 * Directions that can be asked for again for an earlier or a later trip: copy() gives a new
 * request for the same endpoints and options.
 */
public abstract class RouteSnapshot extends RouteContext {
    public abstract RouteContext copy();
}
