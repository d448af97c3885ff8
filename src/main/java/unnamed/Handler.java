package unnamed;

/**
 * The two endpoints of a directions request and the options message that goes with them.
 */
public final class Handler {
    public Decoder first;
    public Decoder second;
    public ProtoMessage message;

    public Handler() {
    }

    public Handler(Decoder first, Decoder second) {
        this.first = first;
        this.second = second;
    }

    public Handler(Decoder first, Decoder second, ProtoMessage message) {
        this(first, second);
        this.message = message;
    }
}
