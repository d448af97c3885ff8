package unnamed;

import java.util.Stack;
import java.util.Vector;

/**
 * Keeps a list of routes: the one selected, the ones shown (active), the one focused, and the
 * routes selected before (history). state holds the index to focus.
 */
public final class RouteController {
    public final Stack history = new Stack();
    public final Source state;
    private final Vector routes = new Vector();
    private final Vector shown = new Vector();
    private Route selected;
    private Route focused;

    public RouteController(Source state) {
        this.state = state;
    }

    public Route routeAt(int index) {
        return (index >= 0 && index < routes.size()) ? (Route) routes.elementAt(index) : null;
    }

    public void select(Route route) {
        selected = route;
    }

    /** Shows or hides route. */
    public void activate(Route route, boolean show) {
        shown.removeElement(route);
        if (show) {
            shown.addElement(route);
        }
    }

    public void focus(Route route) {
        focused = route;
    }
}
