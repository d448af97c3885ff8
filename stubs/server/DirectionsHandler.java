/*
 * STAND-IN for the server's directions (type 21): it computes each answer from the request and
 * the made-up place list; nothing in it is a reply of the real service.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;
import unnamed.LatLng;
import unnamed.MessageType;
import unnamed.ProtoMessage;

/**
 * Endpoints given as text are looked up in the place list: none found gives status 3, several
 * give status 4 with the candidates. Between two places the route is an L-shaped polyline (north or
 * south, then east or west); its distance comes from the geometry and its duration from a speed per
 * travel mode. A transit answer holds three trips (walk, ride, walk) 20 minutes apart around the
 * asked time, pages by the route token and direction, and lists the operator as a contact with
 * the id of its line's icon.
 */
final class DirectionsHandler implements StubServer.Handler {
    private static final double METRES_PER_MICRODEGREE = 0.111195;
    private static final int[] KMH = {0, 50, 25, 0, 5};
    private static final int RAIL_KMH = 40;
    private static final int MAX_PAGE = 2;
    private static final long TRIP_GAP = 20 * 60000L;

    public void answer(DataInputStream in, DataOutputStream reply) throws IOException {
        ProtoMessage request = new ProtoMessage(MessageType.DIRECTIONS);
        request.readFrom(in, in.readInt());
        ProtoMessage result = answer(request);
        reply.writeInt(result.getSize());
        result.writeTo(reply);
    }

    static ProtoMessage answer(ProtoMessage request) {
        ProtoMessage d = new ProtoMessage(MessageType.DIRECTIONS);
        int mode = request.getInt(1);
        LatLng[] ends = new LatLng[2];
        int status = 0;
        for (int i = 0; i < 2; i++) {
            ProtoMessage asked = request.getMessageAt(5, i).getMessage(7);
            Vector found = resolve(asked);
            ProtoMessage end = d.getMessageSlot(5);
            end.setInt(6, found.isEmpty() ? 2 : found.size() > 1 ? 1 : 0);
            if (found.isEmpty()) {
                end.addMessage(7, asked);
                status = 3;
            } else if (found.size() > 1 && status == 0) {
                status = 4;
            }
            for (int j = 0; j < found.size(); j++) {
                end.addMessage(7, (ProtoMessage) found.elementAt(j));
            }
            if (found.size() == 1) {
                ends[i] = location((ProtoMessage) found.elementAt(0));
            }
            d.addMessage(5, end);
        }
        if (status == 0) {
            status = mode == 2 ? addTrips(d, request, ends[0], ends[1]) : addRoute(d, mode, ends[0], ends[1]);
        }
        d.setInt(3, status);
        ProtoMessage result = new ProtoMessage(MessageType.DIRECTIONS_RESULT);
        result.setMessage(2, d);
        return result;
    }

    private static LatLng location(ProtoMessage waypoint) {
        ProtoMessage where = waypoint.getMessage(2);
        return where == null ? null : LatLng.fromMessage(where.getMessage(14));
    }

    /** A waypoint with a point is taken as it is; a name is looked up among the places, then the towns. */
    private static Vector resolve(ProtoMessage asked) {
        Vector found = new Vector();
        if (location(asked) != null) {
            found.addElement(asked);
            return found;
        }
        String query = asked.getString(1);
        java.util.List<Places.Place> places = Places.matching(query == null ? "" : query, false);
        if (places.isEmpty()) {
            places = Places.matching(query == null ? "" : query, true);
        }
        for (Places.Place p : places) {
            found.addElement(waypoint(p.name, p.address1 + ", " + p.address2, new LatLng(p.lat, p.lng)));
        }
        return found;
    }

    private static ProtoMessage waypoint(String name, String address, LatLng point) {
        ProtoMessage w = new ProtoMessage(MessageType.WAYPOINT);
        w.setString(1, name);
        ProtoMessage where = w.getMessageSlot(2);
        where.setInt(1, 5);
        where.setMessage(14, point.toMessage());
        w.setMessage(2, where);
        w.setString(3, address);
        return w;
    }

    /** The polyline from a to b: north or south to b's latitude, then east or west, in short pieces. */
    private static LatLng[] polyline(LatLng a, LatLng b) {
        LatLng corner = new LatLng(b.lat, a.lng);
        int n = 10 + Math.max(Math.abs(b.lat - a.lat), Math.abs(b.lng - a.lng)) / 30000;
        LatLng[] points = new LatLng[2 * n + 1];
        for (int i = 0; i <= n; i++) {
            points[i] = new LatLng(a.lat + (corner.lat - a.lat) * i / n, a.lng);
            points[n + i] = new LatLng(b.lat, corner.lng + (b.lng - corner.lng) * i / n);
        }
        return points;
    }

    private static int metres(LatLng[] p, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) {
            double dy = (p[i + 1].lat - p[i].lat) * METRES_PER_MICRODEGREE;
            double dx = (p[i + 1].lng - p[i].lng) * METRES_PER_MICRODEGREE * Math.cos(Math.toRadians(p[i].lat / 1e6));
            sum += Math.sqrt(dx * dx + dy * dy);
        }
        return (int) Math.round(sum);
    }

    private static int seconds(int metres, int kmh) {
        return metres * 36 / (kmh * 10);
    }

    /** Driving or walking: one trip of two steps. */
    private static int addRoute(ProtoMessage d, int mode, LatLng a, LatLng b) {
        LatLng[] p = polyline(a, b);
        int kmh = KMH[mode == 4 ? 4 : 1];
        ProtoMessage route = newRoute(d, p);
        int half = p.length / 2;
        int firstLeg = metres(p, 0, half);
        int secondLeg = metres(p, half, p.length - 1);
        addStep(route, 0, b.lat >= a.lat ? "Head north" : "Head south", seconds(firstLeg, kmh), firstLeg, 0, p[half], -1);
        addStep(route, 0, b.lng >= a.lng ? "Turn east" : "Turn west", seconds(secondLeg, kmh), secondLeg, half, b, -1);
        d.setInt(4, seconds(firstLeg, kmh) + seconds(secondLeg, kmh));
        d.setInt(6, firstLeg + secondLeg);
        return 0;
    }

    /**
     * Transit: walk to a stop, ride, walk from the stop. The page (route token plus direction)
     * moves the trips by an hour; past MAX_PAGE there are no more (status 6). Option 1 (less
     * walking) puts the stops nearer the endpoints; option 2 picks bus (0) or rail (1).
     */
    private static int addTrips(ProtoMessage d, ProtoMessage request, LatLng a, LatLng b) {
        int page = (request.hasField(11) ? Integer.parseInt(request.getString(11)) : 0) + request.getInt(18);
        d.setString(12, request.hasField(12) ? request.getString(12) : "s" + System.currentTimeMillis());
        if (Math.abs(page) > MAX_PAGE) {
            return 6;
        }
        d.setString(11, String.valueOf(page));
        int lessWalking = option(request, 1);
        boolean rail = option(request, 2) == 1;
        addOptions(d, request);
        LatLng[] p = polyline(a, b);
        int firstStop = lessWalking == 1 ? 1 : 2;
        int lastStop = p.length - 1 - firstStop;
        int walkToStop = metres(p, 0, firstStop);
        int ride = metres(p, firstStop, lastStop);
        int walkFromStop = metres(p, lastStop, p.length - 1);
        int total = seconds(walkToStop, KMH[4]) + seconds(ride, rail ? RAIL_KMH : KMH[2]) + seconds(walkFromStop, KMH[4]);
        long base = request.hasField(17) ? request.getLong(17) : System.currentTimeMillis();
        if (request.getInt(10) == 2) {
            base -= total * 1000L;
        }
        String line = rail ? "Rail 2" : "Bus 7";
        for (int k = 0; k < 3; k++) {
            long depart = base + (page * 3 + k) * TRIP_GAP;
            ProtoMessage route = newRoute(d, p);
            route.setString(6, clock(depart) + "-" + clock(depart + total * 1000L));
            addWalk(route, walkToStop, 0, p[firstStop]);
            addStep(route, 1, line, seconds(ride, rail ? RAIL_KMH : KMH[2]), ride, firstStop, p[lastStop], 0);
            addWalk(route, walkFromStop, lastStop, b);
        }
        d.setInt(4, total);
        d.setInt(6, walkToStop + ride + walkFromStop);
        ProtoMessage contact = new ProtoMessage(MessageType.INFO);
        contact.addString(1, rail ? "City Rail" : "Metro Buses");
        contact.addString(2, rail ? "+1 555 0102" : "+1 555 0101");
        contact.addString(3, rail ? "rail.example" : "buses.example");
        contact.setLong(4, line.hashCode() & 0x7fffffff);
        d.addMessage(15, contact);
        return 0;
    }

    private static int option(ProtoMessage request, int id) {
        for (int i = 0; i < request.getCount(14); i++) {
            ProtoMessage state = request.getMessageAt(14, i);
            if (state.getInt(1) == id) {
                return state.getInt(2);
            }
        }
        return 0;
    }

    private static void addOptions(ProtoMessage d, ProtoMessage request) {
        ProtoMessage check = new ProtoMessage(null);
        check.setInt(1, 1);
        check.setString(2, "Less walking");
        check.setInt(3, 0);
        check.setInt(7, 0);
        d.addMessage(13, check);
        ProtoMessage choice = new ProtoMessage(null);
        choice.setInt(1, 2);
        choice.setString(2, "Prefer");
        choice.setInt(3, 1);
        String[] names = {"Bus", "Rail"};
        for (int i = 0; i < names.length; i++) {
            ProtoMessage c = new ProtoMessage(null);
            c.setString(6, names[i]);
            choice.addMessage(4, c);
        }
        choice.setInt(7, 0);
        d.addMessage(13, choice);
        for (int i = 0; i < request.getCount(14); i++) {
            d.addMessage(14, request.getMessageAt(14, i));
        }
    }

    private static String clock(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTime(new java.util.Date(millis));
        int m = c.get(Calendar.MINUTE);
        return c.get(Calendar.HOUR_OF_DAY) + (m < 10 ? ":0" : ":") + m;
    }

    private static ProtoMessage newRoute(ProtoMessage d, LatLng[] p) {
        ProtoMessage holder = d.getMessageSlot(8);
        ProtoMessage route = holder.getMessageSlot(9);
        ProtoMessage chunk = route.getMessageSlot(7);
        ProtoMessage anchor = chunk.getMessageSlot(8);
        anchor.setInt(1, 1);
        anchor.setMessage(2, p[0].toMessage());
        chunk.setMessage(8, anchor);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 1; i < p.length; i++) {
                out.writeShort(p[i].lat - p[i - 1].lat);
                out.writeShort(p[i].lng - p[i - 1].lng);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e.toString());
        }
        chunk.setBytes(9, bytes.toByteArray());
        route.addMessage(7, chunk);
        holder.setMessage(9, route);
        d.addMessage(8, holder);
        return route;
    }

    private static void addWalk(ProtoMessage route, int metres, int index, LatLng end) {
        ProtoMessage step = addStep(route, 2, "Walk", seconds(metres, KMH[4]), metres, index, end, -1);
        step.setInt(12, metres);
        step.setInt(13, seconds(metres, KMH[4]));
    }

    private static ProtoMessage addStep(ProtoMessage route, int kind, String text, int seconds, int metres,
            int index, LatLng end, int contact) {
        ProtoMessage step = route.getMessageSlot(10);
        step.setInt(1, kind);
        step.setString(2, text);
        step.setInt(3, seconds);
        step.setInt(4, metres);
        step.setInt(5, index);
        step.setMessage(8, end.toMessage());
        if (contact >= 0) {
            step.setInt(14, contact);
        }
        route.addMessage(10, step);
        return step;
    }
}
