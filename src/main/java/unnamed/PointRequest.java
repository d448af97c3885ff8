package unnamed;

/**
 * Directions on foot; opened again, they go back to the wizard's walking tab.
 */
public abstract class PointRequest extends RouteContext {
    protected int getTravelMode() {
        return 4;
    }
}
