package unnamed;

/**
 * The listener type handed along with a directions request.
 */
public interface RequestListener {
    /** The answer to the directions request is in. */
    void onReply(RouteContext route);
}
