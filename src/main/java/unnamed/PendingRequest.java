package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Directions saved while their answer was still awaited; unwrap gives the request to send again.
 */
public final class PendingRequest extends RouteContext {
    private final RouteContext request;

    public PendingRequest(RouteContext request) {
        this.request = request;
        endpoints = request.getEndpoints();
    }

    protected int getTravelMode() {
        return request.getTravelMode();
    }

    public boolean hasRemaining() {
        return !request.isComplete();
    }

    public RouteContext unwrap() {
        return request;
    }

    public void writeTo(DataOutputStream out) throws IOException {
        request.writeTo(out);
    }
}
