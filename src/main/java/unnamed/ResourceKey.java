package unnamed;

/**
 * The identity of the serving radio cell, as the phone's system properties give it. The last key
 * made is the current one until refresh() says the cell is no longer known.
 */
public final class ResourceKey {
    private static final ResourceKey EMPTY = new ResourceKey(null, -1, -1, -1, -1, -1, -1, -1, -1, -1);
    private static ResourceKey latest = EMPTY;

    public final String carrier;
    public final int radio;
    public final int cellId;
    public final int lac;
    public final int signal;
    public final int mcc;
    public final int mnc;
    public final int homeMcc;
    public final int homeMnc;
    public final int timing;
    /** The country code of the cell (the home one when the current is unknown). */
    public final int countryCode;

    private ResourceKey(String carrier, int radio, int cellId, int lac, int signal, int mcc, int mnc,
                        int homeMcc, int homeMnc, int timing) {
        this.carrier = carrier;
        this.radio = radio;
        this.cellId = cellId;
        this.lac = lac;
        this.signal = signal;
        this.mcc = mcc;
        this.mnc = mnc;
        this.homeMcc = homeMcc;
        this.homeMnc = homeMnc;
        this.timing = timing;
        this.countryCode = mcc != -1 ? mcc : homeMcc;
    }

    public static ResourceKey create(String carrier, int radio, int cellId, int lac, int signal, int mcc,
                                     int mnc, int homeMcc, int homeMnc, int timing) {
        ResourceKey key = new ResourceKey(carrier, radio, cellId, lac, signal, mcc, mnc, homeMcc, homeMnc, timing);
        latest = key;
        return key;
    }

    public static ResourceKey current() {
        return latest;
    }

    /** Forgets the current cell. */
    public static void refresh() {
        latest = EMPTY;
    }

    /** The key of no cell. */
    public static ResourceKey empty() {
        return EMPTY;
    }

    public boolean isValid() {
        return cellId != -1;
    }

    /** Cell, area and network of the serving cell: "cell,lac,mcc,mnc,radio,signal,timing". */
    public String toCellString() {
        return cellId + "," + lac + "," + mcc + "," + mnc + "," + radio + "," + signal + "," + timing;
    }

    /** The home network: "mcc,mnc,carrier". */
    public String toNetworkString() {
        return homeMcc + "," + homeMnc + "," + (carrier != null ? carrier : "");
    }
}
