package unnamed;

/**
 * A driving directions request (wizard tab 1); also the form old saved directions come back in.
 */
public final class Request extends RouteContext implements EtaRequest {
    public Request(Endpoints endpoints) {
        this.endpoints = endpoints;
    }

    protected int getTravelMode() {
        return 1;
    }

    /** Directions that come with their answer already (a DIRECTIONS_RESULT). */
    public static Request create(ProtoMessage result, RequestListener listener) {
        Request request = new Request(new Endpoints());
        request.listener = listener;
        request.apply(result);
        request.endpoints.first = request.firstPoint;
        request.endpoints.second = request.secondPoint;
        return request;
    }
}
