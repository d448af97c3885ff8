/*
 * STAND-IN for the server's search answer (type 30): it looks the query up in the made-up place
 * list (Places), keeps the matches inside the viewport, nearest first, and answers one page of
 * them. A "what loc: where" query whose where names one town searches around that town and names
 * it; where it names several towns the answer is ambiguous (status 3) with those towns to pick
 * from; where it names none, the search stays in the viewport with a warning. A query that names
 * one town itself answers that town. A KML asked for by its name (panel 3, request field 16)
 * answers the places of that kind wherever they lie, the viewport on them.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.LatLng;
import unnamed.MessageType;
import unnamed.ProtoCodec;
import unnamed.ProtoMessage;

final class SearchHandler implements StubServer.Handler {
    /** The viewport spans around a town that a "loc:" query names. */
    private static final int TOWN_SPAN = 200000;

    public void answer(DataInputStream request, DataOutputStream reply) throws IOException {
        ProtoMessage in = ProtoCodec.read(MessageType.SEARCH_REQUEST, request);
        String query = in.getString(2);
        ProtoMessage view = in.getMessage(3);
        ProtoMessage centre = view.getMessage(1);
        int lat = centre.getInt(1);
        int lng = centre.getInt(2);
        int latSpan = view.getInt(2);
        int lngSpan = view.getInt(3);
        int start = in.getInt(4);
        int size = in.hasField(5) ? in.getInt(5) : 10;

        ProtoMessage out = new ProtoMessage(MessageType.SEARCH_RESPONSE);
        String what = query;
        int at = query.indexOf(" loc: ");
        List<Places.Place> found;
        int type = 1;
        if (at >= 0) {
            what = query.substring(0, at);
            found = Places.matching(query.substring(at + 6), true);
            if (found.size() == 1) {
                Places.Place town = found.get(0);
                lat = town.lat;
                lng = town.lng;
                latSpan = lngSpan = TOWN_SPAN;
                out.setString(6, town.name);
                ProtoMessage names = new ProtoMessage(MessageType.ADDRESS_INFO);
                names.setString(7, town.name);
                out.setMessage(9, names);
            } else if (found.isEmpty()) {
                out.addString(10, "No town called " + query.substring(at + 6));
            }
        } else {
            found = Places.matching(query, true);
        }
        if (at < 0 && found.size() == 1) {
            // The town itself, a type 2 place as the towns to pick from are, in its viewport.
            lat = found.get(0).lat;
            lng = found.get(0).lng;
            latSpan = lngSpan = TOWN_SPAN;
            out.setInt(1, 0);
            type = 2;
        } else if (at >= 0 && found.size() > 1) {
            out.setInt(1, 3);
            type = 2;
        } else {
            out.setInt(1, 0);
            found = Places.matching(what, false);
            boolean kml = in.getInt(16) == 3 && !found.isEmpty();
            if (kml) {
                lat = found.get(0).lat;
                lng = found.get(0).lng;
            }
            for (int i = found.size() - 1; i >= 0 && !kml; i--) {
                if (!found.get(i).inside(lat, lng, latSpan, lngSpan)) {
                    found.remove(i);
                }
            }
            final int cLat = lat, cLng = lng;
            Collections.sort(found, new Comparator<Places.Place>() {
                public int compare(Places.Place a, Places.Place b) {
                    return Long.compare(distance(a, cLat, cLng), distance(b, cLat, cLng));
                }
            });
        }
        out.setString(3, query);
        out.setString(4, what);
        out.setBool(5, false);
        ProtoMessage viewOut = new ProtoMessage(MessageType.VIEWPORT);
        viewOut.setMessage(1, new LatLng(lat, lng).toMessage());
        viewOut.setInt(2, latSpan);
        viewOut.setInt(3, lngSpan);
        out.setMessage(7, viewOut);
        for (int i = start; i < Math.min(found.size(), start + size); i++) {
            out.addMessage(8, place(found.get(i), type));
        }
        out.setInt(11, start);
        out.setInt(13, found.size());
        reply.writeInt(out.getSize());
        out.writeTo(reply);
    }

    private static long distance(Places.Place p, int lat, int lng) {
        long dLat = p.lat - lat;
        long dLng = p.lng - lng;
        return dLat * dLat + dLng * dLng;
    }

    private static ProtoMessage place(Places.Place p, int type) {
        ProtoMessage m = new ProtoMessage(MessageType.PLACE);
        m.setString(ProtoCodec.NAME, p.name);
        m.setMessage(ProtoCodec.POSITION, new LatLng(p.lat, p.lng).toMessage());
        if (p.address1.length() > 0) {
            m.setString(ProtoCodec.ADDRESS1, p.address1);
        }
        m.setString(ProtoCodec.ADDRESS2, p.address2);
        if (p.phone != null) {
            m.setString(ProtoCodec.PHONE, p.phone);
        }
        if (p.url != null) {
            m.setString(ProtoCodec.URL, p.url);
        }
        if (p.kml != null) {
            m.setString(ProtoCodec.KML_NAME, p.kml);
        }
        m.setLong(ProtoCodec.ID, p.id);
        m.setInt(ProtoCodec.ICON, p.town ? 2 : 1);
        m.setInt(ProtoCodec.TYPE, type);
        return m;
    }
}
