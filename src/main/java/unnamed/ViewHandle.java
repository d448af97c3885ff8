package unnamed;

/**
 * A view that a Viewable makes for one context.
 */
public interface ViewHandle {
}
