package unnamed;

/**
 * The two endpoints of a directions request and the options message that goes with them.
 */
public final class Endpoints {
    public Endpoint first;
    public Endpoint second;
    public ProtoMessage message;

    public Endpoints() {
    }

    public Endpoints(Endpoint first, Endpoint second) {
        this.first = first;
        this.second = second;
    }

    public Endpoints(Endpoint first, Endpoint second, ProtoMessage message) {
        this(first, second);
        this.message = message;
    }
}
