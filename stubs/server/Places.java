/*
 * STAND-IN data: a small list of made-up places (names, addresses, phone numbers, web addresses
 * and coordinates are invented) that the search and directions stand-ins look up. Nothing here is
 * real data.
 */
package server;

import java.util.ArrayList;
import java.util.List;

/** The made-up places and the word matching the stand-ins share. */
public final class Places {
    /** One place; a town is an area name that a "loc:" part of a query can point at. */
    public static final class Place {
        public final int id;
        public final String name;
        public final String address1;
        public final String address2;
        public final String phone;
        /** Kinds of the place, e.g. "cafe coffee"; matched like the name. */
        public final String kinds;
        public final int lat;
        public final int lng;
        public final boolean town;
        /** The place's web address, or null. */
        public final String url;
        /** The name of the KML that the place carries, or null: the kind of the places it holds. */
        public final String kml;

        Place(int id, String name, String address1, String address2, String phone, String kinds,
                int lat, int lng, boolean town) {
            this(id, name, address1, address2, phone, kinds, lat, lng, town, null);
        }

        Place(int id, String name, String address1, String address2, String phone, String kinds,
                int lat, int lng, boolean town, String url) {
            this(id, name, address1, address2, phone, kinds, lat, lng, town, url, null);
        }

        Place(int id, String name, String address1, String address2, String phone, String kinds,
                int lat, int lng, boolean town, String url, String kml) {
            this.id = id;
            this.name = name;
            this.address1 = address1;
            this.address2 = address2;
            this.phone = phone;
            this.kinds = kinds;
            this.lat = lat;
            this.lng = lng;
            this.town = town;
            this.url = url;
            this.kml = kml;
        }

        /** Whether every word is the start of a word of the name, kinds or address. */
        public boolean matches(String[] words) {
            String[] own = Places.words(name + " " + kinds + " " + address1 + " " + address2);
            for (String w : words) {
                boolean found = false;
                for (String o : own) {
                    found |= o.startsWith(w);
                }
                if (!found) {
                    return false;
                }
            }
            return words.length > 0;
        }

        /** Whether the place lies in the box around (lat, lng); spans of 0 take in everything. */
        public boolean inside(int lat, int lng, int latSpan, int lngSpan) {
            return (latSpan <= 0 || Math.abs(this.lat - lat) <= latSpan / 2)
                    && (lngSpan <= 0 || Math.abs(this.lng - lng) <= lngSpan / 2);
        }
    }

    /** Coordinates in micro-degrees. */
    public static final Place[] ALL = {
        new Place(1, "Millbrook, North Vale", "", "North Vale", null, "town", 45120000, 10230000, true),
        new Place(2, "Millbrook, South Vale", "", "South Vale", null, "town", 44310000, 10870000, true),
        new Place(3, "Ashford", "", "Ashford", null, "town", 45050000, 10400000, true),
        new Place(11, "Blue Heron Cafe", "12 Quay Street", "Millbrook, North Vale", "+1 555 0101",
                "cafe coffee", 45121500, 10231200, false),
        new Place(12, "Copper Kettle Cafe", "3 Market Row", "Millbrook, North Vale", "+1 555 0102",
                "cafe tea", 45118800, 10227400, false),
        new Place(13, "Old Mill Pizza", "40 Mill Lane", "Millbrook, North Vale", "+1 555 0103",
                "pizza restaurant", 45123900, 10235100, false),
        new Place(14, "Lantern Bookshop", "7 Chapel Walk", "Millbrook, North Vale", "+1 555 0104",
                "books shop", 45119600, 10233800, false),
        new Place(15, "Quayside Pharmacy", "21 Quay Street", "Millbrook, North Vale", "+1 555 0105",
                "pharmacy chemist", 45121100, 10229900, false),
        new Place(16, "Millrace Trail", "Mill Lane", "Millbrook, North Vale", null, "trail walk",
                45124400, 10236600, false, null, "millrace stop"),
        new Place(17, "Weir Steps", "Mill Lane", "Millbrook, North Vale", null, "millrace stop",
                45125300, 10238100, false),
        new Place(18, "Sluice Gate", "Mill Lane", "Millbrook, North Vale", null, "millrace stop",
                45126500, 10240200, false),
        new Place(19, "Wheel Pond", "Mill Lane", "Millbrook, North Vale", null, "millrace stop",
                45127400, 10242900, false),
        new Place(21, "Riverside Pizza", "9 Ferry Road", "Millbrook, South Vale", "+1 555 0201",
                "pizza restaurant", 44311200, 10871500, false),
        new Place(22, "Granite Hill Museum", "1 Hill Road", "Millbrook, South Vale", "+1 555 0202",
                "museum", 44308400, 10866900, false),
        new Place(31, "Ashford Library", "2 Elm Square", "Ashford", "+1 555 0301",
                "library books", 45051700, 10401900, false),
        new Place(32, "Crumb and Crust Bakery", "3 Elm Square", "Ashford", "+1 555 0310",
                "bakery bread", 45045500, 10394500, false, "www.crumbandcrust.example"),
        new Place(33, "Golden Loaf Bakery", "7 Station Road", "Ashford", "+1 555 0311",
                "bakery bread", 45049201, 10399797, false),
        new Place(34, "Sourdough Corner Bakery", "11 Church Lane", "Ashford", "+1 555 0312",
                "bakery bread", 45052902, 10405094, false),
        new Place(35, "Rye and Barley Bakery", "15 Park Row", "Ashford", "+1 555 0313",
                "bakery bread", 45047603, 10399391, false),
        new Place(36, "Morning Bun Bakery", "19 Bridge Street", "Ashford", "+1 555 0314",
                "bakery bread", 45051304, 10404688, false, "http://www.morningbun.example/menu"),
        new Place(37, "Hearth Stone Bakery", "23 Green Walk", "Ashford", "+1 555 0315",
                "bakery bread", 45046005, 10398985, false),
        new Place(38, "Wheatsheaf Bakery", "27 Elm Square", "Ashford", "+1 555 0316",
                "bakery bread", 45049706, 10404282, false),
        new Place(39, "Little Oven Bakery", "31 Station Road", "Ashford", "+1 555 0317",
                "bakery bread", 45053407, 10398579, false),
        new Place(40, "Honey Crust Bakery", "35 Church Lane", "Ashford", "+1 555 0318",
                "bakery bread", 45048108, 10403876, false, "www.honeycrust.example"),
        new Place(41, "Poppy Seed Bakery", "39 Park Row", "Ashford", "+1 555 0319",
                "bakery bread", 45051809, 10398173, false),
        new Place(42, "Twelve Grains Bakery", "43 Bridge Street", "Ashford", "+1 555 0320",
                "bakery bread", 45046510, 10403470, false),
        new Place(43, "Sugar Lane Bakery", "47 Green Walk", "Ashford", "+1 555 0321",
                "bakery bread", 45050211, 10397767, false),
    };

    private Places() {
    }

    /** Lower-case words of s, split at anything but letters and digits. */
    public static String[] words(String s) {
        List<String> out = new ArrayList<String>();
        for (String w : s.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
            if (w.length() > 0) {
                out.add(w);
            }
        }
        return out.toArray(new String[0]);
    }

    /** The towns (or the other places) that hold every word of text. */
    public static List<Place> matching(String text, boolean towns) {
        String[] words = words(text);
        List<Place> out = new ArrayList<Place>();
        for (Place p : ALL) {
            if (p.town == towns && p.matches(words)) {
                out.add(p);
            }
        }
        return out;
    }
}
