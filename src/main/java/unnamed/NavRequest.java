package unnamed;

/**
 * A walking directions request (wizard tab 4).
 */
public final class NavRequest extends PointRequest {
    public NavRequest(Endpoints endpoints) {
        this.endpoints = endpoints;
    }
}
