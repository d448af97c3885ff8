package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Directions asked for and, once answered, their result: the endpoints, the reply status, the
 * candidates of an ambiguous endpoint, the trips (routes) with their stages, and the route
 * options. The request goes to the server as type TYPE_ID: an int length and a DIRECTIONS message
 * {1 travel mode, 5 endpoint* {7 WAYPOINT}, 10 time choice, 11 route token, 12 session, 14 option
 * STATE*, 16 options message, 17 time (ms), 18 direction}. The reply is an int length and a
 * DIRECTIONS_RESULT {1 title, 2 DIRECTIONS {3 status, 4 total time (s), 5 endpoint* {6 0 found,
 * 1 ambiguous, 2 not found; 7 WAYPOINT* (the candidates)}, 6 total distance (m), 7 warning,
 * 8 {9 ROUTE}* (the trips), 11 route token, 12 session, 13 option descriptor*,
 * 14 option STATE*, 15 contact INFO* {4 icon id, asked for as a glyph}}}.
 * Status: 0 found, 3 an endpoint not found, 4 an endpoint ambiguous, 5 no route, 6 no earlier or
 * later trip.
 */
public abstract class Result {
    public static final int TYPE_ID = 21;

    public int status = -1;
    public Endpoint firstPoint;
    public Endpoint secondPoint;
    public Endpoint[] primaryList;
    public Endpoint[] alternateList;
    public Endpoint selected;
    public Endpoint selectedAlt;
    public Endpoint sourceLabel;
    public Endpoint destLabel;
    public Route[] routes = new Route[0];
    public int stepCount;
    public int stepIndex = -1;
    public long totalTime;
    public int totalDistance;
    public String warningText;
    public String routeToken;
    public String routeSession;
    public int direction;
    public boolean needsReset;
    public LatLng startLocation;
    public LatLng endLocation;
    public ProtoMessage[] stepMessages = new ProtoMessage[0];
    public ProtoMessage[] routeMessages = new ProtoMessage[0];
    public Date time;
    public int timeChoice;
    public boolean locked;
    /** 3: directions, which the route screen opens for. */
    public int kind = 3;
    protected Endpoints endpoints = new Endpoints();
    protected RequestListener listener;
    private ProtoMessage reply;
    private PathShape[] contacts = new PathShape[0];
    private long[] contactIcons = new long[0];
    private int[] endpointKinds = new int[2];
    private Endpoint savedFirst;
    private Endpoint savedSecond;

    /** 1 driving, 2 transit, 4 walking: the wizard tab and the travel mode sent. */
    protected abstract int getTravelMode();

    public Endpoints getEndpoints() {
        return endpoints;
    }

    public static boolean supportsTimeOptions() {
        return Route.supportsTransit();
    }

    public boolean isFirstInvalid() {
        return endpointKinds[0] == 2;
    }

    public boolean isSecondInvalid() {
        return endpointKinds[1] == 2;
    }

    /** An endpoint was picked among candidates: the route screen offers to change the endpoints. */
    public boolean hasPickedEndpoint() {
        return sourceLabel != null || destLabel != null;
    }

    /** Earlier and later trips can be asked for. */
    public boolean canPageTrips() {
        return routeToken != null;
    }

    public void selectStep(int i) {
        stepIndex = i;
    }

    private Route trip() {
        return routes.length == 0 ? null : routes[stepIndex < 0 || stepIndex >= routes.length ? 0 : stepIndex];
    }

    /** The selected trip's label (e.g. its times); empty when it has none. */
    public String getStepLabel() {
        String label = trip().version;
        return label == null ? "" : label;
    }

    public Route getCurrentStep() {
        return trip();
    }

    /** Stages of the selected trip; the last one is its destination. */
    public int getStepCount() {
        Route trip = trip();
        return trip == null ? 0 : trip.legs.length;
    }

    public Resources getStep(int i) {
        return trip().legs[i];
    }

    public int getContactCount() {
        return contacts.length;
    }

    public PathShape getContact(int i) {
        return i >= 0 && i < contacts.length ? contacts[i] : null;
    }

    /** The icon of contact i (its line's) as an icon in text and a space; empty while it has none. */
    public String getContactIcon(int i) {
        char c = i >= 0 && i < contacts.length ? Layouts.current().savedState.getCharForId(contactIcons[i]) : 0;
        return c == 0 ? "" : Selection.iconText(c) + " ";
    }

    public boolean isValid() {
        return status == 0 && routes.length > 0;
    }

    public boolean isComplete() {
        return status != -1;
    }

    public boolean hasRemaining() {
        return false;
    }

    public boolean canSave() {
        return isValid();
    }

    /** Keeps these directions as the saved ones, the same store DirectionsCanvas restores from. */
    public void save() {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            writeTo(new DataOutputStream(bytes));
            Environment.getInstance().getStore().write(bytes.toByteArray(), "PROTO_SAVED_DIRECTIONS_DB");
        } catch (IOException e) {
            Log.warn("Save directions", e);
        }
    }

    /** Forgets the answer, so the request is sent again. */
    public void prepare() {
        status = -1;
        routes = new Route[0];
        stepCount = 0;
        stepIndex = -1;
    }

    public void markStale() {
        prepare();
    }

    /** The options changed: a new search, no longer paged from the old trips. */
    public void rebuild() {
        routeToken = null;
        direction = 0;
        prepare();
    }

    /** Takes the candidates picked for ambiguous endpoints and asks again. */
    public void commit() {
        if (selected != null) {
            endpoints.first = selected;
            sourceLabel = selected;
        }
        if (selectedAlt != null) {
            endpoints.second = selectedAlt;
            destLabel = selectedAlt;
        }
        primaryList = null;
        alternateList = null;
        prepare();
        send();
    }

    public void begin() {
        savedFirst = endpoints.first;
        savedSecond = endpoints.second;
    }

    public void restore() {
        endpoints.first = savedFirst;
        endpoints.second = savedSecond;
    }

    public void dismiss() {
        sourceLabel = null;
        destLabel = null;
        primaryList = null;
        alternateList = null;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    /** Sends the request through the dispatcher; the listener is told when the answer is in. */
    public void send() {
        MapController.getInstance().submit(new Sizeable() {
            public int getRequestType() {
                return TYPE_ID;
            }

            public void writeTo(DataOutput out) throws IOException {
                ProtoMessage request = buildRequest();
                out.writeInt(request.getSize());
                request.writeTo((OutputStream) out);
            }

            public boolean readFrom(DataInput in) throws IOException {
                ProtoMessage answer = new ProtoMessage(MessageType.DIRECTIONS_RESULT);
                answer.readFrom((InputStream) in, in.readInt());
                apply(answer);
                try {
                    if (listener != null) {
                        listener.onReply((RouteContext) Result.this);
                    }
                } catch (RuntimeException e) {
                    // The dispatcher goes on with the other answers.
                    Log.error("Directions", e);
                }
                return true;
            }

            public boolean isVisible() {
                return true;
            }

            /** Urgent: the user waits for the answer. */
            public boolean isEnabled() {
                return true;
            }
        });
    }

    private ProtoMessage buildRequest() {
        ProtoMessage m = new ProtoMessage(MessageType.DIRECTIONS);
        m.setInt(1, getTravelMode());
        Endpoint[] ends = {endpoints.first, endpoints.second};
        for (int i = 0; i < 2; i++) {
            ProtoMessage end = m.getMessageSlot(5);
            end.addMessage(7, Route.buildRequestMessage(ends[i]));
            m.addMessage(5, end);
        }
        if (time != null) {
            m.setInt(10, timeChoice);
            m.setLong(17, time.getTime());
        }
        m.setString(11, routeToken);
        m.setString(12, routeSession);
        m.setInt(18, direction);
        for (int i = 0; i < routeMessages.length; i++) {
            m.addMessage(14, routeMessages[i]);
        }
        m.setMessage(16, endpoints.message);
        return m;
    }

    /** Reads an answer (a DIRECTIONS_RESULT) into this result. */
    protected void apply(ProtoMessage answer) {
        reply = answer;
        ProtoMessage d = answer.getMessage(2);
        status = d.getInt(3);
        needsReset = direction == 0;
        Endpoint[][] found = new Endpoint[2][];
        for (int i = 0; i < 2; i++) {
            ProtoMessage end = i < d.getCount(5) ? d.getMessageAt(5, i) : null;
            int n = end == null ? 0 : end.getCount(7);
            endpointKinds[i] = end == null ? 0 : end.getInt(6);
            found[i] = new Endpoint[n];
            for (int j = 0; j < n; j++) {
                found[i][j] = Endpoint.create(null, end.getMessageAt(7, j));
            }
        }
        firstPoint = found[0].length > 0 ? found[0][0] : endpoints.first;
        secondPoint = found[1].length > 0 ? found[1][0] : endpoints.second;
        primaryList = endpointKinds[0] == 1 ? found[0] : null;
        alternateList = endpointKinds[1] == 1 ? found[1] : null;
        startLocation = firstPoint == null ? null : firstPoint.location;
        endLocation = secondPoint == null ? null : secondPoint.location;
        routes = new Route[status == 0 ? d.getCount(8) : 0];
        for (int i = 0; i < routes.length; i++) {
            routes[i] = new Route((RouteContext) this, d.getMessageAt(8, i).getMessage(9));
        }
        stepCount = routes.length;
        stepIndex = -1;
        totalTime = d.getInt(4);
        totalDistance = d.getInt(6);
        if (!d.hasField(4) && routes.length > 0) {
            Resources[] legs = routes[0].legs;
            for (int i = 0; i < legs.length; i++) {
                totalTime += legs[i].getDuration();
                totalDistance += legs[i].getDistance();
            }
        }
        warningText = d.getString(7);
        routeToken = d.getString(11);
        routeSession = d.getString(12);
        stepMessages = messages(d, 13);
        if (d.getCount(14) > 0) {
            routeMessages = messages(d, 14);
        }
        contacts = new PathShape[d.getCount(15)];
        contactIcons = new long[contacts.length];
        java.util.Hashtable icons = new java.util.Hashtable();
        for (int i = 0; i < contacts.length; i++) {
            ProtoMessage c = d.getMessageAt(15, i);
            contacts[i] = new PathShape((RouteContext) this, c.getString(1), c.getString(2), c.getString(3));
            contactIcons[i] = c.getLong(4);
            icons.put(new Long(contactIcons[i]), c);
        }
        ImageRequest.requestIcons(Layouts.current().savedState, icons);
    }

    private static ProtoMessage[] messages(ProtoMessage m, int field) {
        ProtoMessage[] list = new ProtoMessage[m.getCount(field)];
        for (int i = 0; i < list.length; i++) {
            list[i] = m.getMessageAt(field, i);
        }
        return list;
    }

    /** Saved form: the travel mode (0 for a request still awaiting its answer), the request, the answer. */
    public void writeTo(DataOutputStream out) throws IOException {
        out.writeByte(status == -1 ? 0 : getTravelMode());
        writeMessage(out, buildRequest());
        writeMessage(out, status == -1 ? null : reply);
    }

    private static void writeMessage(DataOutputStream out, ProtoMessage m) throws IOException {
        out.writeInt(m == null ? -1 : m.getSize());
        if (m != null) {
            m.writeTo(out);
        }
    }

    public static RouteContext readFrom(DataInput in, RemoteIconCache icons) throws IOException {
        int mode = in.readByte();
        ProtoMessage request = new ProtoMessage(MessageType.DIRECTIONS);
        request.readFrom((InputStream) in, in.readInt());
        Endpoint[] ends = new Endpoint[2];
        for (int i = 0; i < 2 && i < request.getCount(5); i++) {
            ProtoMessage waypoint = request.getMessageAt(5, i).getMessage(7);
            ends[i] = waypoint == null ? null : Endpoint.create(null, waypoint);
        }
        Endpoints h = new Endpoints(ends[0], ends[1], request.getMessage(16));
        int travel = mode != 0 ? mode : request.getInt(1);
        RouteContext result = travel == 2 ? new RouteRequest(h, messages(request, 14))
                : travel == 4 ? (RouteContext) new NavRequest(h) : new Request(h);
        if (request.hasField(17)) {
            result.timeChoice = request.getInt(10);
            result.time = new Date(request.getLong(17));
        }
        result.routeMessages = messages(request, 14);
        int length = in.readInt();
        if (length >= 0) {
            ProtoMessage answer = new ProtoMessage(MessageType.DIRECTIONS_RESULT);
            answer.readFrom((InputStream) in, length);
            result.apply(answer);
        }
        return mode == 0 ? new PendingRequest(result) : result;
    }
}
