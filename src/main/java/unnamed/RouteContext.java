package unnamed;

/**
 * Directions context as a map list: the current trip's legs are its markers. It also keeps the
 * polyline coding mode its Routes decode with, and the labels of the trip's endpoints.
 */
public abstract class RouteContext extends Result implements Source {
    public int mode;
    public int flags;
    public boolean showStartItems;
    /** Collapsible groups of sub-steps are on. */
    public boolean grouped;
    private String name;
    private int pathMode = -1;
    private byte state;
    private ProtoCodec[] legItems;
    private Route legItemsOf;
    /** The map list's cursor on the selected trip's legs (stepIndex selects the trip). */
    private int leg = -1;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMode(int mode, int flags) {
        this.mode = mode;
        this.flags = flags;
    }

    public void clear() {
        routes = new Route[0];
        stepIndex = -1;
        leg = -1;
        state = 0;
    }

    public boolean isEnabled() {
        return grouped;
    }

    /** Keys the map's drawing of the route line: the selected trip, 0 (nothing drawn) without one. */
    public int getHostExtent() {
        Route r = getCurrentStep();
        return r == null ? 0 : r.hashCode();
    }

    public LatLng[] getStartItems() {
        Route r = getCurrentStep();
        return r != null && r.points != null ? r.points : new LatLng[0];
    }

    public LatLng[] getEndItems() {
        Route r = getCurrentStep();
        return r != null && r.legStarts != null ? r.legStarts : new LatLng[0];
    }

    // Source: the legs of the selected trip
    private ProtoCodec[] legItems() {
        Route r = getCurrentStep();
        if (legItems == null || legItemsOf != r) {
            legItemsOf = r;
            int n = r == null || r.legs == null ? 0 : r.legs.length;
            legItems = new ProtoCodec[n];
            for (int i = 0; i < n; i++) {
                legItems[i] = new ProtoCodec(r.legStarts[i], r.legs[i].getName(), (byte) 1);
                // Labelled, the marker of the selected leg shows its bubble.
                legItems[i].text = r.legs[i].getName();
            }
        }
        return legItems;
    }

    public Positioned itemAt(int index) {
        ProtoCodec[] items = legItems();
        return index >= 0 && index < items.length ? items[index] : null;
    }

    public int currentIndex() {
        return leg;
    }

    public int drawOrderAt(int index) {
        return index;
    }

    public Positioned current() {
        return itemAt(leg);
    }

    public int size() {
        return legItems().length;
    }

    public void seek(int index) {
        leg = index;
        state = ItemList.stateAfterSeek(index, state);
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    // Polyline coding used by Route: 1 raw lat/lng deltas, 4 pixel deltas at the anchor's zoom
    public static int getMode(RouteContext context) {
        return context.pathMode;
    }

    public static void setMode(RouteContext context, int mode) {
        context.pathMode = mode;
    }

    /** A LOCATION for a chunk anchor: type 1 for mode 1, otherwise type 4 (pixels at zoom 22). */
    public static ProtoMessage buildLocation(LatLng point, int mode) {
        ProtoMessage location = new ProtoMessage(MessageType.LOCATION);
        if (mode == 1) {
            location.setInt(1, 1);
            location.setMessage(2, Route.pointToMessage(point));
        } else {
            location.setInt(1, 4);
            location.setMessage(13, Route.buildPointMessage(point));
        }
        return location;
    }

    public static ProtoMessage buildPath(ProtoMessage location, byte[] deltas) {
        ProtoMessage chunk = new ProtoMessage(null);
        chunk.setMessage(8, location);
        chunk.setBytes(9, deltas);
        return chunk;
    }

    /** The anchor plus one point per 4-byte delta pair. */
    public static int countPoints(ProtoMessage chunk) {
        byte[] deltas = chunk.getBytes(9);
        return 1 + (deltas == null ? 0 : deltas.length / 4);
    }

    public static int modeOf(ProtoMessage location) {
        return ProtoCodec.getInt(location, 1);
    }

    /** The trip's destination. */
    public static Endpoint getSpec(RouteContext context) {
        return context.secondPoint != null ? context.secondPoint : Endpoint.fromText(null);
    }

    public static String currentLabel() {
        return Environment.getString(188);
    }

    public static String pendingLabel() {
        return Environment.getString(297);
    }

    /** The selection moves onto the group that folded over it. */
    public static void onSegmentCollapsed(RouteContext context, int index) {
        if (context.leg > index) {
            context.leg = index;
        }
    }
}
