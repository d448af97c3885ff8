package unnamed;

/** Told when the directions shown on the map change; null clears them. */
public interface RouteNotifier {
    void notifyRoute(RouteContext route);
}
