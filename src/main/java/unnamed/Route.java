/*
 * Models one page of search or directions results together with the static settings around it.
 * readFrom parses a SEARCH_RESPONSE into ordered steps, warnings and place names, and sortSteps
 * derives a latitude draw order from them. writeTo encodes the matching request, and writeRouteTo
 * encodes the response back in the field layout readFrom expects. The constructor taking a
 * RouteContext and a message decodes delta-encoded polyline chunks into points, builds legs and
 * display segments, and fillMessage reverses that encoding. Static state shared by every instance
 * holds the current instance, the experiment group, the first-page step limit and throttled memory
 * figures, next to helpers for location messages, migration of an older stored format and
 * per-locale defaults.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public final class Route implements Source, Sizeable
{

    /**
     * Supplies the coordinate mode, endpoint spec and enabled flag used when decoding and
     * re-encoding the polyline; only the two context constructors set it.
     */
    private RouteContext routeContext;
    /**
     * Set by the request constructors; readFrom logs the response delay only when it is nonzero,
     * so routes built any other way log no timing.
     */
    private long startTime;
    /**
     * Milliseconds: a memory read that takes at least this long makes refreshMemoryStats wait the
     * slow interval before the next read.
     */
    private static int slowThreshold = 50;
    /**
     * Cached by refreshMemoryStats from the runtime, cast to int, and returned by the memory
     * getters until the next scheduled read.
     */
    private static int freeMemoryBytes;
    private static Route instance;
    private static int totalMemoryBytes;
    /**
     * Starts at Long.MIN_VALUE so the first refreshMemoryStats call always reads the runtime.
     */
    private static long nextMemoryCheck = Long.MIN_VALUE;
    /**
     * Delay in milliseconds until the next memory read after a read that finished under
     * slowThreshold.
     */
    private static int fastCheckInterval = 200;
    /**
     * Delay used instead when the read took slowThreshold or longer.
     */
    private static int slowCheckInterval = 3000;
    /**
     * Experiment bucket written by assignExpGroup, 0 to 3, or 1 to 3 when the experiment is
     * forced; the isExpGroup helpers compare against it.
     */
    private static int expGroup;
    /**
     * Stays -1 until readFrom records the step count of a short first page; getMaxSteps then
     * returns it while upgradeNeeded is set. Being static, it is recorded once for all routes.
     */
    private static int initialStepLimit = -1;
    /**
     * Display rows built by the context constructor from legs; collapseSegment and expandSegment
     * replace the array with a reshaped copy.
     */
    private Segment[] segments;
    /**
     * Copied from queryText by readFrom when the response carries names; getDisplayName prefers it
     * over alternateName.
     */
    private String originName;
    private String alternateName;
    /**
     * Result items in response order, except that readFrom moves the first primary step to index
     * 0.
     */
    private ProtoCodec[] steps;
    /**
     * Permutation of step indices built by sortSteps in descending latitude; because it indexes
     * into steps, it has to be rebuilt whenever steps is replaced.
     */
    private int[] stepOrder;
    /**
     * Response status set by readFrom, which forces it to 1 when no steps remain; the isStatus
     * helpers test for 1, 3 and 6.
     */
    private int status;
    /**
     * Selection state updated by seek: 0 with nothing selected, 1 after a selection made from 0;
     * seek leaves 2 unchanged and logs a different code for it.
     */
    public byte state;
    public boolean valid;
    public int travelMode;
    public String summary;
    public ImageData cobrandingImage;
    /**
     * Decoded polyline filled by the context constructor; fillMessage needs at least one entry
     * because it anchors its first chunk on points[0].
     */
    public LatLng[] points;
    /**
     * One entry per leg message plus a final synthetic leg for the destination, which is why
     * fillMessage and hasAlerts stop one short of the end.
     */
    public Resources[] legs;
    public String version;
    /**
     * Parallel to legs: the point at each leg's step index, with destination in the last slot.
     */
    public LatLng[] legStarts;
    public LatLng startPoint;
    public String locale;
    public boolean versionChecked;
    public boolean upgradeNeeded;
    public String[] warnings;
    public boolean isAlternate;
    /**
     * Total result count from response field 13, or -1 when the field is absent; getRemainingSteps
     * uses it only when positive.
     */
    public int maxSteps;
    public String queryText;
    /**
     * Supplies the fallback origin position and the base zoom that writeTo puts in the viewport.
     */
    public LocationTracker2 routeOptions;
    /**
     * Viewport spans written by writeTo and writeRouteTo and read back by readFrom.
     */
    public int latSpan;
    public int lngSpan;
    public ProtoMessage altRouteData;
    public int routeType;
    public ProtoMessage altRouteInfo;
    public int selectedIndex;
    public int currentStep;
    public String ownAddress;
    public String destinationName;
    public String tag;
    public LatLng destination;

    /**
     * Keeps only the context; steps, warnings, tag and every other field stay at their Java
     * defaults of null, zero or false.
     */
    public Route(RouteContext routeContext)
    {
        this.routeContext = routeContext;
    }

    /**
     * Wraps ready-made steps; sortSteps runs after steps is assigned because stepOrder indexes
     * into it.
     */
    public Route(ProtoCodec[] steps, String locale, String queryText, int status)
    {
        this.steps = new ProtoCodec[0];
        warnings = new String[0];
        maxSteps = -1;
        tag = "o";
        this.steps = steps;
        sortSteps();
        this.locale = locale;
        this.queryText = queryText;
        this.status = status;
    }

    /**
     * Wraps ready-made steps with route type 2, an empty query and the given spans, i for latitude
     * and j for longitude.
     */
    public Route(ProtoCodec[] steps, LocationTracker2 locationtracker2, int i, int j)
    {
        this.steps = new ProtoCodec[0];
        warnings = new String[0];
        maxSteps = -1;
        tag = "o";
        routeType = 2;
        queryText = "";
        routeOptions = locationtracker2;
        latSpan = i;
        lngSpan = j;
        this.steps = steps;
        sortSteps();
    }

    /**
     * Any i other than -1 sets both spans to i * 10, so 5 gives 50 for each; -1 takes both spans
     * from the map controller instead.
     */
    public Route(String s, LocationTracker2 locationtracker2, MapController mapcontroller, int i, int j,
            int k)
    {
        this(s, locationtracker2, i != -1 ? i * 10 : mapcontroller.getLatitudeSpan(), i != -1 ? i * 10 : mapcontroller.getLongitudeSpan(), j, k);
    }

    /**
     * Request for query s starting at step 0, where i and j are the latitude and longitude spans,
     * k the route type and l the travel mode. Recording startTime makes readFrom log the response
     * delay.
     */
    public Route(String s, LocationTracker2 locationtracker2, int i, int j, int k, int l)
    {
        steps = new ProtoCodec[0];
        warnings = new String[0];
        maxSteps = -1;
        tag = "o";
        startTime = System.currentTimeMillis();
        currentStep = 0;
        queryText = s;
        routeOptions = locationtracker2;
        lngSpan = j;
        latSpan = i;
        routeType = k;
        travelMode = l;
    }

    /**
     * Copies the query, options, spans and route type but starts at step i, with empty steps, a
     * fresh startTime and travel mode left at 0.
     */
    private Route(Route route, int i)
    {
        steps = new ProtoCodec[0];
        warnings = new String[0];
        maxSteps = -1;
        tag = "o";
        startTime = System.currentTimeMillis();
        queryText = route.queryText;
        routeOptions = route.routeOptions;
        lngSpan = route.lngSpan;
        latSpan = route.latSpan;
        routeType = route.routeType;
        currentStep = i;
    }

    /**
     * Delegates to Route(boolean), which sets nothing, so steps stays null.
     */
    public Route()
    {
        this(false);
    }

    public Route(boolean flag)
    {
    }

    /**
     * Sets only the empty step and warning arrays, maxSteps -1 and tag; readRoute uses it before
     * readFrom fills in the rest.
     */
    public Route(boolean flag, boolean flag1)
    {
        steps = new ProtoCodec[0];
        warnings = new String[0];
        maxSteps = -1;
        tag = "o";
    }

    /**
     * Builds a request for the same query aimed at step i; the results held by this route are not
     * carried over.
     */
    public Route withStep(int i)
    {
        return new Route(this, i);
    }

    public static LatLng getStartPoint(Route route)
    {
        return route.startPoint;
    }

    /**
     * Dispatches on the location kind in field 1: kind 1 reads a plain point from field 2, kind 4
     * a pixel point with zoom from field 13, kind 5 a latitude/longitude pair from field 14. A
     * null message or any other kind yields null.
     */
    public static LatLng parseLocation(ProtoMessage protomessage)
    {
        if(protomessage != null)
            switch(ProtoCodec.getInt(protomessage, 1))
            {
            case 1:
                return parsePoint(protomessage.getMessage(2));

            case 4:
                return parsePointMessage(protomessage.getMessage(13));

            case 5:
                return messageToPoint(protomessage.getMessage(14));

            default:
                break;
            }
        return null;
    }

    /**
     * Reads fields 1 and 2 directly as the two coordinates; messageToPoint reads the same layout.
     */
    public static LatLng parsePoint(ProtoMessage protomessage)
    {
        return new LatLng(protomessage.getInt(1), protomessage.getInt(2));
    }

    public static LatLng messageToPoint(ProtoMessage protomessage)
    {
        return new LatLng(protomessage.getInt(1), protomessage.getInt(2));
    }

    /**
     * Reads the pixel X, pixel Y and zoom level layout that buildPointMessage writes into fields
     * 1, 2 and 3.
     */
    public static LatLng parsePointMessage(ProtoMessage protomessage)
    {
        return LatLng.of(protomessage.getInt(1), protomessage.getInt(2), protomessage.getInt(3));
    }

    /**
     * Reads two ints and then one byte, in that order; the byte is passed as the third argument of
     * LatLng.of.
     */
    public static LatLng readPoint(DataInput datainput)
        throws IOException
    {
        return LatLng.of(datainput.readInt(), datainput.readInt(), datainput.readByte());
    }

    /**
     * Writes lat to field 1 and lng to field 2 with no message type, the layout parsePoint reads.
     */
    public static ProtoMessage pointToMessage(LatLng latlng)
    {
        ProtoMessage protomessage = new ProtoMessage(null);
        protomessage.setInt(1, latlng.lat);
        protomessage.setInt(2, latlng.lng);
        return protomessage;
    }

    /**
     * Converts the point to pixel coordinates at zoom level 22 and records that level in field 3,
     * so parsePointMessage can rebuild it.
     */
    public static ProtoMessage buildPointMessage(LatLng latlng)
    {
        ProtoMessage protomessage = new ProtoMessage(null);
        ZoomLevel zoomlevel = ZoomLevel.forLevel(22);
        protomessage.setInt(1, latlng.getPixelX(zoomlevel));
        protomessage.setInt(2, latlng.getPixelY(zoomlevel));
        protomessage.setInt(3, zoomlevel.level);
        return protomessage;
    }

    /**
     * Wraps the point as a kind-5 location with the pair in field 14, which parseLocation case 5
     * reads back.
     */
    public static ProtoMessage buildStartPointMessage(LatLng latlng)
    {
        ProtoMessage protomessage = new ProtoMessage(MessageType.LOCATION);
        protomessage.setInt(1, 5);
        ProtoMessage protomessage1 = new ProtoMessage(MessageType.LAT_LNG);
        protomessage1.setInt(1, latlng.lat);
        protomessage1.setInt(2, latlng.lng);
        protomessage.setMessage(14, protomessage1);
        return protomessage;
    }

    /**
     * Copies the selected index from field 3; with full set it also reads the alternate flag and
     * travel mode from field 2, matching fillMessage, which writes field 2 only for an alternate
     * route.
     */
    public static void applyState(Route route, ProtoMessage protomessage, boolean full)
    {
        route.selectedIndex = ProtoCodec.getInt(protomessage, 3);
        if(full)
        {
            route.isAlternate = protomessage.hasField(2);
            route.travelMode = ProtoCodec.getInt(protomessage, 2);
        }
    }

    /**
     * A single shared instance held in a static field, with no synchronization around it.
     */
    public static void setInstance(Route route)
    {
        instance = route;
    }

    public static Route getInstance()
    {
        return instance;
    }

    public static int getExpGroup()
    {
        return expGroup;
    }

    public static boolean isExpGroupNone()
    {
        if(expGroup == 0)
            return true;
        return false;
    }

    public static boolean isExpGroupOne()
    {
        if(expGroup == 1)
            return true;
        return false;
    }

    public static boolean isExpGroupTwo()
    {
        if(expGroup != 2)
            return false;
        return true;
    }

    public static boolean isExpGroupThree()
    {
        if(expGroup == 3)
            return true;
        return false;
    }

    /**
     * Each memory getter calls refreshMemoryStats first, so the value it returns may be as old as
     * the current check interval.
     */
    public static int getFreeMemory()
    {
        refreshMemoryStats();
        return freeMemoryBytes;
    }

    public static int getTotalMemory()
    {
        refreshMemoryStats();
        return totalMemoryBytes;
    }

    public static int getMemoryUsedPercent()
    {
        refreshMemoryStats();
        // Widens to long before multiplying by 100 so large totals do not overflow int; total
        // 4,000,000 and free 1,000,000 give 3,000,000 * 100 / 4,000,000 = 75.
        return (int) ((long) (totalMemoryBytes - freeMemoryBytes) * 100 / totalMemoryBytes);
    }

    public static int getMemoryUsed()
    {
        refreshMemoryStats();
        return totalMemoryBytes - freeMemoryBytes;
    }

    // Reads the runtime memory figures at most once per interval; a slow read widens the interval.
    private static void refreshMemoryStats()
    {
        // The next read is scheduled from the time taken before this read, so a 60 ms read (over
        // the 50 ms threshold) schedules it 3000 ms after l, and a quicker read 200 ms after.
        long l = System.currentTimeMillis();
        // Between scheduled reads the cached figures are returned unchanged.
        if(l >= nextMemoryCheck)
        {
            Runtime runtime = Runtime.getRuntime();
            freeMemoryBytes = (int)runtime.freeMemory();
            totalMemoryBytes = (int)runtime.totalMemory();
            int i;
            if((int)(System.currentTimeMillis() - l) >= slowThreshold)
                i = slowCheckInterval;
            else
                i = fastCheckInterval;
            nextMemoryCheck = l + i;
        }
    }

    /**
     * Integer division: currentStep 25 with a page size of 10 gives 2.
     */
    public int getProgress()
    {
        return currentStep / getMaxSteps();
    }

    /**
     * Page size: 10, or the step count readFrom recorded for a short first page once upgradeNeeded
     * is set.
     */
    public int getMaxSteps()
    {
        if(upgradeNeeded && initialStepLimit != -1)
            return initialStepLimit;
        return 10;
    }

    public static String getStringsResourcePath()
    {
        return "/strings_remote_3564353165.dat";
    }

    /**
     * Rounds bytes to the nearest kilobyte; + binds tighter than >>, so 1536 gives 2048 >> 10 = 2
     * and 1535 gives 1.
     */
    public static int toKilobytes(int i)
    {
        return i + 512 >> 10;
    }

    // Picks a bucket in [0, count) from the controller's session value.
    private static int pickBucket(int count)
    {
        // The remainder is negative for a negative session value, hence Math.abs; -7 with count 4
        // gives -3 and then bucket 3.
        return (int)Math.abs(MapController.getInstance().sessionId % count);
    }

    /**
     * Formats the rounded size with a KB suffix, so 1536 bytes become 2KB.
     */
    public static String formatKilobytes(int i)
    {
        return (new StringBuffer()).append("").append(toKilobytes(i)).append("KB").toString();
    }

    /**
     * True when the server address contains any one of three fixed substrings; getServerAddress
     * supplies a default when none is configured.
     */
    public final boolean isOfficialServer()
    {
        String s = getServerAddress();
        if(s.indexOf("amp.maps.example") == -1 && s.indexOf("gjm.maps.example") == -1 && s.indexOf("/glm/test") == -1)
            return false;
        return true;
    }

    /**
     * Each of these four switches returns true unconditionally.
     */
    public static boolean isMapsEnabled()
    {
        return true;
    }

    public static boolean isSearchEnabled()
    {
        return true;
    }

    public static boolean isTrafficEnabled()
    {
        return true;
    }

    public static boolean isNavigationEnabled()
    {
        return true;
    }

    // Travel modes of the directions wizard's tabs: driving, transit and walking.
    public static boolean supportsDirections() { return true; }
    public static boolean supportsBus() { return true; }
    public static boolean supportsTransit() { return true; }

    /** A trip of directions is marked when one of its steps carries an alert. */
    public boolean isHighlighted() { return hasAlerts(); }

    public boolean isEnabled()
    {
        return true;
    }

    public boolean isVisible()
    {
        return true;
    }

    public final boolean isLegacyMode()
    {
        return false;
    }

    public int getRequestType()
    {
        return 30;
    }

    /**
     * True for any language other than ja, but false in debug mode whatever the language.
     */
    public static boolean isNonJapaneseLocale()
    {
        if(!"ja".equals(Resources.getLanguage()) && !Resources.isDebugMode())
            return true;
        return false;
    }

    /**
     * True for en, en_US or en_GB, and for every language in debug mode.
     */
    public static boolean isEnglishLocale()
    {
        if(!Resources.getLanguage().equals("en") && !Resources.getLanguage().equals("en_US") && !Resources.getLanguage().equals("en_GB") && !Resources.isDebugMode())
            return false;
        return true;
    }

    /**
     * The two leading tests compare constants and are false, so the method returns true for every
     * locale.
     */
    public static boolean isDisabledByDefault()
    {
        if(1 == 0 && 1 == 0 && !isNonJapaneseLocale())
            return false;
        return true;
    }

    public static boolean isNotDebug()
    {
        if(Resources.isDebugMode())
            return false;
        return true;
    }

    /**
     * Status codes come from readFrom, which also forces 1 when a response has no steps.
     */
    public boolean isStatusReady()
    {
        if(status != 1)
            return false;
        return true;
    }

    public boolean isStatusError()
    {
        if(status != 3)
            return false;
        return true;
    }

    public boolean isStatusSix()
    {
        if(status != 6)
            return false;
        return true;
    }

    /**
     * True only for a non-null, non-empty version string.
     */
    public boolean hasVersion()
    {
        if(TextUtils.isEmpty(version))
            return false;
        return true;
    }

    public byte getState()
    {
        return state;
    }

    public int currentIndex()
    {
        return selectedIndex;
    }

    /**
     * Signed 16-bit range, -32768 to 32767, the width writeShort stores for each delta.
     */
    private static boolean fitsInShort(int i)
    {
        if(i >= Short.MIN_VALUE && i <= Short.MAX_VALUE)
            return true;
        return false;
    }

    // Encodes the polyline as short deltas, starting a new chunk whenever a delta does not fit.
    public void fillMessage(ProtoMessage protomessage)
    {
        // Optional fields mirror the context constructor: field 2 only for an alternate route, 1
        // only after the version check, 6 only for a non-empty version and 3 only for a
        // non-negative selection.
        if(isAlternate)
            protomessage.setInt(2, travelMode);
        if(versionChecked)
            protomessage.setInt(1, currentStep);
        if(!TextUtils.isEmpty(version))
            protomessage.setString(6, version);
        if(selectedIndex >= 0)
            protomessage.setInt(3, selectedIndex);
        // The alternate route data and info are written as a pair into fields 4 and 5.
        if(altRouteData != null)
        {
            protomessage.setMessage(4, altRouteData);
            protomessage.setMessage(5, altRouteInfo);
        }
        // Each chunk starts from an absolute anchor followed by relative deltas.
        LatLng anchor = points[0];
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutput dataoutput = new DataOutputStream(bytearrayoutputstream);
        try
        {
            // Deltas are taken between consecutive points: in mode 1 as raw latitude and longitude
            // differences, otherwise as pixel differences at zoom 22. A latitude step from 1000 to
            // 1050 is written as the short 50.
            for(int i = 1; i < points.length; i++)
            {
                LatLng latlng1 = points[i - 1];
                int j;
                if(RouteContext.getMode(routeContext) != 1)
                {
                    ZoomLevel zoomlevel = ZoomLevel.forLevel(22);
                    j = points[i].getPixelX(zoomlevel) - latlng1.getPixelX(zoomlevel);
                } else
                {
                    j = points[i].lat - latlng1.lat;
                }
                LatLng latlng2 = points[i - 1];
                int k;
                if(RouteContext.getMode(routeContext) != 1)
                {
                    ZoomLevel zoomlevel1 = ZoomLevel.forLevel(22);
                    k = points[i].getPixelY(zoomlevel1) - latlng2.getPixelY(zoomlevel1);
                } else
                {
                    k = points[i].lng - latlng2.lng;
                }
                // Both deltas must fit before either is written, so a pair is never split across
                // chunks.
                if(fitsInShort(j) && fitsInShort(k))
                {
                    dataoutput.writeShort(j);
                    dataoutput.writeShort(k);
                } else
                {
                    // Flushes the chunk from anchor with the deltas collected so far. The
                    // point that failed the test is not written as a delta.
                    protomessage.addMessage(7, RouteContext.buildPath(RouteContext.buildLocation(anchor, RouteContext.getMode(routeContext)), bytearrayoutputstream.toByteArray()));
                    // The next chunk restarts with an empty buffer anchored at the point whose
                    // delta overflowed.
                    bytearrayoutputstream = new ByteArrayOutputStream();
                    dataoutput = new DataOutputStream(bytearrayoutputstream);
                    anchor = points[i];
                }
            }

        }
        catch(IOException _ex) { }
        // The last chunk is always emitted, even with no deltas, so a single-point polyline yields
        // one chunk holding just its anchor.
        protomessage.addMessage(7, RouteContext.buildPath(RouteContext.buildLocation(anchor, RouteContext.getMode(routeContext)), bytearrayoutputstream.toByteArray()));
        // The final synthetic destination leg is skipped; the context constructor recreates it
        // when decoding.
        for(int l = 0; l < legs.length - 1; l++)
            protomessage.addMessage(10, legs[l].message);

    }

    /**
     * Converts an older stored directions record into a DIRECTIONS_RESULT wrapped in a Request.
     * Reads in a fixed order: a skipped byte, origin and target names, three skipped strings, an
     * unsigned step count, the steps, a start point, a signed count of delta pairs and an optional
     * trailing title.
     */
    public static Request migrateDirections(DataInput datainput, RequestListener listener)
    {
        try
        {
            int i = 0;
            ProtoMessage directions = new ProtoMessage(MessageType.DIRECTIONS);
            datainput.readByte();
            directions.setInt(1, 0);
            directions.setInt(2, 0);
            // Origin and target each get their own slot in field 5, holding the waypoint in field
            // 7 and 0 in field 6.
            ProtoMessage origin = new ProtoMessage(MessageType.WAYPOINT);
            origin.setString(1, datainput.readUTF());
            ProtoMessage originSlot = directions.getMessageSlot(5);
            originSlot.setInt(6, 0);
            originSlot.addMessage(7, origin);
            directions.addMessage(5, originSlot);
            ProtoMessage target = new ProtoMessage(MessageType.WAYPOINT);
            target.setString(1, datainput.readUTF());
            ProtoMessage targetSlot = directions.getMessageSlot(5);
            targetSlot.setInt(6, 0);
            targetSlot.addMessage(7, target);
            directions.addMessage(5, targetSlot);
            ProtoMessage routeSlot = directions.getMessageSlot(8);
            ProtoMessage route = new ProtoMessage(MessageType.ROUTE);
            datainput.readUTF();
            datainput.readUTF();
            datainput.readUTF();
            // Field 3 is where the context constructor reads the selected index, so -1 leaves the
            // migrated route with no selection.
            route.setInt(3, -1);
            // Up to 255 steps, each holding its text, a point read only to advance the stream, and
            // a signed 16-bit length stored in field 5.
            int stepCount = datainput.readUnsignedByte();
            while(i < stepCount)
            {
                try
                {
                    String text = datainput.readUTF();
                    LatLng.readFrom(datainput);
                    short length = datainput.readShort();
                    ProtoMessage step = new ProtoMessage(MessageType.STEP);
                    step.setString(2, text);
                    step.setInt(5, length);
                    route.addMessage(10, step);
                    i++;
                }
                catch(EOFException _ex)
                {
                    // A record that ends inside a step yields no request at all.
                    return null;
                }
            }

            // Mode 1 marks the start location as plain latitude/longitude, so the copied deltas
            // decode as raw coordinate differences.
            ProtoMessage start = RouteContext.buildLocation(LatLng.readFrom(datainput), 1);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutput dataoutput = new DataOutputStream(bytearrayoutputstream);
            // A negative count skips the loop and yields a path holding only its start point.
            short pointCount = datainput.readShort();
            for(int j = 0; j < pointCount; j++)
            {
                short word0 = datainput.readShort();
                short word1 = datainput.readShort();
                // Pairs are copied verbatim into the new path bytes.
                dataoutput.writeShort(word0);
                dataoutput.writeShort(word1);
            }

            route.addMessage(7, RouteContext.buildPath(start, bytearrayoutputstream.toByteArray()));
            routeSlot.addMessage(9, route);
            directions.addMessage(8, routeSlot);
            String title;
            // The title is optional: a record that ends before it gets an empty title.
            try
            {
                title = datainput.readUTF();
            }
            catch(EOFException _ex)
            {
                title = "";
            }
            ProtoMessage result = new ProtoMessage(MessageType.DIRECTIONS_RESULT);
            result.setString(1, title);
            result.setMessage(2, directions);
            return Request.create(result, listener);
        }
        catch(IOException ioexception)
        {
            // Any other read failure, or running out of memory, is logged and yields null.
            Log.warn("Migrate Directions", ioexception);
            return null;
        }
        catch(OutOfMemoryError outofmemoryerror)
        {
            Log.warn("Migrate Directions", outofmemoryerror);
            return null;
        }
    }

    /**
     * Decodes a route message: scalar flags first, then the polyline chunks in field 7 into
     * points, then legs from field 10 plus a destination leg, and finally the display segments.
     */
    public Route(RouteContext routeContext, ProtoMessage protomessage)
    {
        this.routeContext = routeContext;
        isAlternate = protomessage.hasField(2);
        travelMode = ProtoCodec.getInt(protomessage, 2);
        versionChecked = protomessage.hasField(1);
        currentStep = ProtoCodec.getInt(protomessage, 1);
        version = ProtoCodec.getString(protomessage, 6);
        selectedIndex = ProtoCodec.getInt(protomessage, 3);
        altRouteData = protomessage.getMessage(4);
        altRouteInfo = protomessage.getMessage(5);
        int k = 0;
        // The mode is reset so that the first chunk's location decides it for the whole route.
        RouteContext.setMode(this.routeContext, -1);
        // Point counts are summed across chunks first so that points is allocated once; the chunks
        // then fill it back to back.
        int j = protomessage.getCount(7);
        for(int l = 0; l < j; l++)
            k += RouteContext.countPoints(protomessage.getMessageAt(7, l));

        points = new LatLng[k];
        int j1 = 0;
        int chunkStart = 0;
        boolean allChunksRead;
        while(true)
        {
            // startPoint and destination are set only after every chunk has been processed.
            if(j1 >= j)
            {
                allChunksRead = true;
                startPoint = points[0];
                destination = points[points.length - 1];
                break;
            }
            ProtoMessage chunk = protomessage.getMessageAt(7, j1);
            ProtoMessage location = chunk.getMessage(8);
            if(RouteContext.getMode(this.routeContext) == -1)
                RouteContext.setMode(this.routeContext, RouteContext.modeOf(location));
            // Each chunk writes its anchor at chunkStart and its deltas into the following slots.
            int next = chunkStart + 1;
            points[chunkStart] = parseLocation(location);
            ZoomLevel zoomlevel;
            // Only a kind-4 location carries a zoom, in field 3 of its field-13 message; other
            // kinds decode at zoom 0.
            if(location != null && ProtoCodec.getInt(location, 1) == 4)
                zoomlevel = ZoomLevel.forLevel(ProtoCodec.getInt(location.getMessage(13), 3));
            else
                zoomlevel = ZoomLevel.forLevel(0);
            byte abyte0[] = chunk.getBytes(9);
            // A chunk without delta bytes contributes only its anchor.
            if(abyte0 == null)
                abyte0 = new byte[0];
            DataInput datainput = new DataInputStream(new ByteArrayInputStream(abyte0));
            boolean reachedEnd;
            try
            {
                // Reads delta pairs until the bytes run out, adding each pair to the previous
                // point: (1000, 2000) with deltas (50, -20) gives (1050, 1980). Mode 4 instead
                // offsets the point at the chunk's zoom.
                while(true)
                {
                    short k1 = datainput.readShort();
                    short l1 = datainput.readShort();
                    LatLng latlng1 = points[next - 1];
                    if(RouteContext.getMode(this.routeContext) != 4)
                        points[next] = new LatLng(latlng1.lat + k1, latlng1.lng + l1);
                    else
                        points[next] = latlng1.offset(k1, l1, zoomlevel);
                    next++;
                }
            }
            catch(EOFException _ex)
            {
                // Running off the end of the bytes is the normal end of a chunk.
                reachedEnd = true;
            }
            catch(IOException _ex)
            {
                // Any other read failure stops decoding, leaving later slots null and
                // allChunksRead false.
                reachedEnd = false;
            }
            if(!reachedEnd)
            {
                allChunksRead = false;
                break;
            }
            // Advances by the chunk's declared point count, not by the number of deltas actually
            // read.
            chunkStart += RouteContext.countPoints(chunk);
            j1++;
        }
        // upgradeNeeded records whether the loop finished every chunk.
        upgradeNeeded = allChunksRead;
        // One extra slot holds the destination leg appended after the decoded ones.
        int k2 = protomessage.getCount(10) + 1;
        legs = new Resources[k2];
        legStarts = new LatLng[k2];
        for(int l2 = 0; l2 < k2 - 1; l2++)
        {
            legs[l2] = new Resources(false, false, false, false, false, false, false, false, false);
            legs[l2].message = protomessage.getMessageAt(10, l2);
            // Clamps a leg's step index to the last point: with 5 points an index of 9 becomes 4.
            if(legs[l2].getStepIndex() >= points.length - 1)
                legs[l2].setStepIndex(points.length - 1);
            legStarts[l2] = points[legs[l2].getStepIndex()];
        }

        int last = k2 - 1;
        legs[last] = new Resources(false, false, false, false, false, false, false, false, false);
        String s;
        // Destination label: the pending label for a placeholder spec, the current-location label
        // for the current location, otherwise the spec's name or, when that is empty, its address.
        if(!RouteContext.getSpec(this.routeContext).isPlaceholder())
            if(!RouteContext.getSpec(this.routeContext).isCurrentLocation())
                if(TextUtils.isEmpty(RouteContext.getSpec(this.routeContext).name))
                    s = RouteContext.getSpec(this.routeContext).address;
                else
                    s = RouteContext.getSpec(this.routeContext).name;
            else
                s = RouteContext.currentLabel();
        else
            s = RouteContext.pendingLabel();
        legs[last].setName(s);
        // The destination leg sits on the final point and starts where legs[k2 - 2], the last
        // decoded leg, ends.
        legs[last].setStepIndex(points.length - 1);
        if(!TextUtils.isEmpty(RouteContext.getSpec(this.routeContext).suffix))
            legs[last].setNote(RouteContext.getSpec(this.routeContext).suffix);
        legs[last].setStart(legs[k2 - 2].getEnd());
        legStarts[last] = destination;
        Vector vector = new Vector();
        Segment segment = null;
        // Builds segments from legs marked as segment starts. A leg not of kind 2 closes any open
        // group, naming it after itself, then adds a type 1 segment at its own point and, in an
        // enabled context, a type 2 segment at the next leg's point; the final leg adds a type 3
        // segment instead. Kind-2 legs merge into a group that totals their duration and distance.
        for(int i2 = 0; i2 < legs.length; i2++)
        {
            Resources resources = legs[i2];
            int j2 = resources.getStepIndex();
            if(resources.isSegmentStart())
                if(resources.getKind() != 2)
                {
                    if(segment != null)
                    {
                        segment.info.setName(legs[i2].getName());
                        vector.addElement(segment);
                        segment = null;
                    }
                    if(i2 != legs.length - 1)
                    {
                        vector.addElement(new Segment(resources, i2, 1, j2, points[j2], Resources.getDefaultIcon()));
                        if(this.routeContext.isEnabled())
                        {
                            int k3 = legs[i2 + 1].getStepIndex();
                            vector.addElement(new Segment(resources, i2, 2, k3, points[k3], Resources.getDefaultIcon()));
                        }
                    } else
                    {
                        vector.addElement(new Segment(resources, i2, 3, j2, points[j2], Resources.getDefaultIcon()));
                    }
                } else
                {
                    // A group opens at the first kind-2 leg: type 4 with span 1 in an enabled
                    // context, type 0 otherwise.
                    if(segment == null)
                    {
                        int type;
                        if(!this.routeContext.isEnabled())
                            type = 0;
                        else
                            type = 4;
                        segment = new Segment(resources, i2, type, j2, points[j2], Resources.getDefaultIcon());
                        if(this.routeContext.isEnabled())
                            segment.spanLength = 1;
                    }
                    segment.duration += legs[i2].getDuration();
                    segment.distance += legs[i2].getDistance();
                    // When disabled, each kind-2 leg becomes its own segment. When enabled, the
                    // group stays open and is collapsed for each leg.
                    if(!this.routeContext.isEnabled())
                    {
                        vector.addElement(segment);
                        segment = null;
                    } else
                    {
                        segment.collapse();
                    }
                }
        }

        segments = new Segment[vector.size()];
        vector.copyInto(segments);
    }

    /**
     * Viewport message: centre point in field 1, spans in fields 2 and 3, and the zoom in field 4
     * only when positive; writeRouteTo passes -1 to leave it out.
     */
    public static ProtoMessage buildRouteMessage(LatLng latlng, int i, int j, int k)
    {
        ProtoMessage protomessage = new ProtoMessage(MessageType.VIEWPORT);
        protomessage.setMessage(1, pointToMessage(latlng));
        protomessage.setInt(2, i);
        protomessage.setInt(3, j);
        if(k > 0)
            protomessage.setInt(4, k);
        return protomessage;
    }

    /**
     * A null endpoint, or one without data, gives an empty waypoint; a location is added as a
     * kind-5 message.
     */
    public static ProtoMessage buildRequestMessage(Endpoint decoder)
    {
        ProtoMessage protomessage = new ProtoMessage(MessageType.WAYPOINT);
        if(decoder != null)
        {
            if(decoder.location != null)
                protomessage.setMessage(2, buildStartPointMessage(decoder.location));
            if(!TextUtils.isEmpty(decoder.name))
                protomessage.setString(1, decoder.name);
            if(!TextUtils.isEmpty(decoder.address))
                protomessage.setString(3, decoder.address);
        }
        return protomessage;
    }

    public static int setSelected(Route route, int i)
    {
        route.selectedIndex = i;
        return i;
    }

    public void setState(byte byte0)
    {
        state = byte0;
    }

    /**
     * Returns the viewport centre read by readFrom, or the options position when no destination is
     * known; both writers use it as the viewport point.
     */
    public LatLng getOriginPoint()
    {
        if(destination == null)
            return routeOptions.position;
        return destination;
    }

    /**
     * Returns originName unless it is a placeholder and an alternate name exists; null when
     * originName is empty.
     */
    public String getDisplayName()
    {
        if(!TextUtils.isEmpty(originName))
        {
            if(ProtoCodec.isPlaceholder(originName) && !TextUtils.isEmpty(alternateName))
                return alternateName;
            return originName;
        }
        return null;
    }

    /**
     * getCobrandingImage already fetches on its first call, so load starts only when that fetch
     * returned nothing.
     */
    public final void requestCobrandingImage()
    {
        if(isCobrandedPlatform() && getCobrandingImage() == null)
            ImageRequest.load(getCobrandingImageUrl());
    }

    /**
     * Fetched lazily and cached; later calls reuse the cached image, and off the cobranded
     * platform it stays null unless assigned directly.
     */
    public final ImageData getCobrandingImage()
    {
        if(isCobrandedPlatform() && cobrandingImage == null)
            cobrandingImage = ImageRequest.fetch(getCobrandingImageUrl());
        return cobrandingImage;
    }

    /**
     * Needs both a matching platform prefix and a configured location provider address.
     */
    public final boolean isCobrandedPlatform()
    {
        if(Resources.getPlatform().startsWith("ms-vodafone") && getLocationProviderAddress() != null)
            return true;
        return false;
    }

    public final String getLocationProviderAddress()
    {
        return Resources.getInstance().getString("LocationProviderAddress");
    }

    public final String getCobrandingImageUrl()
    {
        return Resources.getInstance().getString("CobrandingImage");
    }

    public final String getCobrandingAltText()
    {
        return Resources.getInstance().getString("CobrandingAltText");
    }

    /**
     * Caches the configured server address in queryText, falling back to a built-in default when
     * the setting is empty; once queryText is non-null, that value is returned unchanged.
     */
    public final synchronized String getServerAddress()
    {
        if(queryText == null)
        {
            queryText = Resources.getInstance().getString("ServerAddress");
            if(TextUtils.isEmpty(queryText))
                queryText = "http://www.maps.example/glm/mmap";
        }
        return queryText;
    }

    /**
     * The encoded query is returned as a q= parameter only in debug mode; otherwise the result is
     * empty.
     */
    public String getQueryParameter()
    {
        if(Resources.isDebugMode())
            return (new StringBuffer()).append("q=").append(ProtoCodec.encode(queryText)).toString();
        return "";
    }

    /**
     * Runs the version check once per instance, guarded by versionChecked, then reports whether
     * the known version differs from the running one.
     */
    public final synchronized boolean checkUpgrade()
    {
        if(!versionChecked)
        {
            DataStore datastore = Resources.getInstance().getStore();
            String s = Resources.getInstance().getVersion();
            try
            {
                // Without a known version the last stored version is read; a failed read is logged
                // and treated as having no stored version.
                if(version == null)
                {
                    try
                    {
                        byte abyte0[] = Resources.getInstance().getStore().read("LAST_VERSION");
                        if(abyte0 != null && abyte0.length > 0)
                        {
                            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
                            version = (new DataInputStream(bytearrayinputstream)).readUTF();
                        }
                    }
                    catch(IOException ioexception)
                    {
                        Log.warn("Upgrade", ioexception);
                    }

                    boolean flag2;
                    // With no stored version, the running version is kept if it sorts at or after
                    // 2.3.0 and the empty string is used otherwise; either way an upgrade is
                    // flagged.
                    if(version == null)
                    {
                        boolean flag1;
                        if(Resources.getInstance().getVersion().compareTo("2.3.0") >= 0)
                            flag1 = true;
                        else
                            flag1 = false;
                        version = flag1 ? Resources.getInstance().getVersion() : "";
                        flag2 = true;
                    } else
                    if(version.compareTo("2.3.0") < 0)
                        flag2 = true;
                    else
                        flag2 = false;
                    // A stored version that sorts before 2.3.0 by string order, such as 2.2.9,
                    // also flags an upgrade.
                    upgradeNeeded = flag2;
                }
                String s1 = version;
                byte abyte1[] = datastore.read("LAST_VERSION");
                // Rewrites the stored version with the running one when the known version is
                // empty, differs from it, or nothing is stored yet, and logs event 12 with the
                // running and previous versions.
                if(TextUtils.isEmpty(version) || !version.equals(s) || abyte1 == null || abyte1.length == 0)
                {
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    (new DataOutputStream(bytearrayoutputstream)).writeUTF(s);
                    datastore.write(bytearrayoutputstream.toByteArray(), "LAST_VERSION");
                    Log.log((short) 12, s != null ? s : "", version != null ? version : "");
                }
            }
            catch(IOException ioexception1)
            {
                Log.warn("Upgrade", ioexception1);
            }
            // Set even after an I/O failure, so the check is not retried on this instance.
            versionChecked = true;
        }
        // Returns false only when the known version matches the running version exactly.
        if(!TextUtils.isEmpty(version) && version.equals(Resources.getInstance().getVersion()))
            return false;
        return true;
    }

    /**
     * Triggers the one-time check before reading the flag, which readFrom or the context
     * constructor may also have set.
     */
    public final synchronized boolean needsUpgrade()
    {
        checkUpgrade();
        return upgradeNeeded;
    }

    public final void clearUpgradeFlag()
    {
        upgradeNeeded = false;
    }

    /**
     * A stored preference wins over the fresh pick, so the group stays fixed once saved; a forced
     * experiment picks 1 to 3, otherwise 0 to 3.
     */
    public static void assignExpGroup()
    {
        int i;
        if(Resources.isExperimentForced())
            i = pickBucket(3) + 1;
        else
            i = pickBucket(4);
        Preferences.putInt("EXP_GROUP", expGroup = Preferences.getInt("EXP_GROUP", i));
    }

    /**
     * Out-of-range indices, including -1 for no selection, give null.
     */
    public MapItem itemAt(int i)
    {
        if(i >= 0 && i < steps.length)
            return steps[i];
        return null;
    }

    public MapItem current()
    {
        return itemAt(selectedIndex);
    }

    public void setAllStepFlags(boolean flag)
    {
        for(int i = 0; i < steps.length; i++)
            steps[i].flagged = flag;

    }

    /**
     * Sends the code as a 4-byte big-endian int under message type 16; a write failure is logged.
     */
    public static void sendRequestCode(int i)
    {
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            (new DataOutputStream(bytearrayoutputstream)).writeInt(i);
            MapController.getInstance().send(16, bytearrayoutputstream.toByteArray(), false, false);
        }
        catch(IOException ioexception)
        {
            Log.error("NavApp", ioexception);
        }
    }

    // Insertion sort of step indices by descending latitude.
    private void sortSteps()
    {
        // Step j is inserted at the first position whose step has a lower latitude, and the
        // displaced entries shift down one slot; reaching k == j stores the carried index in the
        // new last slot. Latitudes 10, 30 and 20 give the order 1, 2, 0. When either position is
        // null no swap happens at that slot.
        int i = steps.length;
        stepOrder = new int[i];
        for(int j = 0; j < i; j++)
        {
            int carried = j;
            for(int k = 0; k <= j; k++)
            {
                LatLng latlng = steps[stepOrder[k]].getPosition();
                LatLng latlng1 = steps[j].getPosition();
                if(k == j || latlng != null && latlng1 != null && latlng.lat < latlng1.lat)
                {
                    int l = stepOrder[k];
                    stepOrder[k] = carried;
                    carried = l;
                }
            }

        }

    }

    /**
     * Maps a draw position to a step index; valid for 0 to steps.length - 1 once sortSteps has
     * run.
     */
    public int drawOrderAt(int i)
    {
        return stepOrder[i];
    }

    /**
     * A change of selection is logged with code 5 in state 2 and code 18 in state 1, while state 0
     * logs nothing. A negative index resets the state to 0; a non-negative one raises 0 to 1 and
     * leaves 2 alone.
     */
    public void seek(int i)
    {
        if(i != selectedIndex)
            if(state == 2)
                Log.log((short) 5, "1", String.valueOf(i));
            else
            if(state == 1)
                Log.log((short) 18, "1", String.valueOf(i));
        selectedIndex = i;
        if(i >= 0)
        {
            if(state == 0)
                state = 1;
        } else
        {
            state = 0;
        }
    }

    public void writeTo(DataOutput dataoutput)
        throws IOException
    {
        // Builds the search request: query, route type, start step, page size 10, a viewport at
        // the origin with the options' base zoom, fixed boolean options, client properties and
        // travel mode.
        ProtoMessage protomessage = new ProtoMessage(MessageType.SEARCH_REQUEST);
        protomessage.setString(2, queryText);
        protomessage.setInt(1, routeType);
        protomessage.setInt(4, currentStep);
        protomessage.setInt(5, 10);
        protomessage.setMessage(3, buildRouteMessage(getOriginPoint(), latSpan, lngSpan, routeOptions.baseZoom.level));
        protomessage.setBool(7, true);
        protomessage.setBool(18, true);
        protomessage.setBool(8, true);
        protomessage.setBool(17, true);
        protomessage.setBool(6, false);
        protomessage.setBool(13, true);
        protomessage.setBool(20, false);
        ProtoMessage protomessage1 = new ProtoMessage(MessageType.CLIENT_PROPERTIES);
        Selection selection = Selection.getInstance();
        // Screen size minus a 20-pixel margin in each direction.
        protomessage1.setInt(1, selection.getWidth() - 20);
        protomessage1.setInt(2, selection.getHeight(false) - 20);
        protomessage1.setBool(18, false);
        protomessage1.addInt(16, 0);
        protomessage1.addInt(16, 2);
        // Free memory in KB divided by three and capped at 100: 150 KB free gives 50, 600 KB gives
        // 100.
        protomessage1.setInt(3, Math.min((int)Runtime.getRuntime().freeMemory() / 1024 / 3, 100));
        protomessage.setMessage(12, protomessage1);
        protomessage.setInt(16, travelMode);
        // Length-prefixed: the size as an int, then the message bytes. The cast requires
        // dataoutput to also be an OutputStream, such as a DataOutputStream.
        dataoutput.writeInt(protomessage.getSize());
        protomessage.writeTo((OutputStream)dataoutput);
    }

    public void writeRouteTo(DataOutput dataoutput)
        throws IOException
    {
        // Writes the response in the field layout readFrom parses, including the viewport but no
        // zoom.
        ProtoMessage protomessage = new ProtoMessage(MessageType.SEARCH_RESPONSE);
        protomessage.setInt(1, status);
        if(!TextUtils.isEmpty(version))
            protomessage.setString(2, version);
        protomessage.setString(3, queryText);
        if(!TextUtils.isEmpty(locale))
            protomessage.setString(6, locale);
        // Field 5 is written false, so readFrom leaves versionChecked false for this copy.
        protomessage.setBool(5, false);
        protomessage.setMessage(7, buildRouteMessage(getOriginPoint(), latSpan, lngSpan, -1));
        for(int i = 0; i < warnings.length; i++)
            protomessage.addString(10, warnings[i]);

        protomessage.setInt(11, currentStep);
        for(int j = 0; j < steps.length; j++)
            protomessage.addMessage(8, steps[j].message);

        // The names group in field 9 is added only when at least one name is set; when present, it
        // makes readFrom set upgradeNeeded.
        boolean flag = false;
        ProtoMessage protomessage1 = new ProtoMessage(MessageType.ADDRESS_INFO);
        if(!TextUtils.isEmpty(ownAddress))
        {
            flag = true;
            protomessage1.setString(2, ownAddress);
        }
        if(!TextUtils.isEmpty(destinationName))
        {
            flag = true;
            protomessage1.setString(7, destinationName);
        }
        String s = getDisplayName();
        if(!TextUtils.isEmpty(s))
        {
            flag = true;
            protomessage1.setString(8, s);
        }
        if(flag)
            protomessage.setMessage(9, protomessage1);
        dataoutput.writeInt(protomessage.getSize());
        protomessage.writeTo((OutputStream)dataoutput);
    }

    /**
     * Logs the event only for a primary current step that has not yet recorded this code, so each
     * code is logged at most once per step; returns whether it logged.
     */
    public boolean logStepEvent(short word0)
    {
        if(selectedIndex != -1)
        {
            ProtoCodec protocodec = (ProtoCodec)current();
            if(protocodec.isPrimary() && !protocodec.hasFlag(word0))
            {
                protocodec.setFlag(word0);
                StringBuffer stringbuffer = new StringBuffer();
                // Fields are joined by '@' followed by control character 037, in the order step
                // id, -1, index, query, latitude, longitude.
                stringbuffer.append(protocodec.getStepId()).append("@\037");
                stringbuffer.append(-1).append("@\037");
                stringbuffer.append(selectedIndex).append("@\037");
                stringbuffer.append(queryText).append("@\037");
                stringbuffer.append(getOriginPoint().lat).append("@\037");
                stringbuffer.append(getOriginPoint().lng).append("@\037");
                Log.log(word0, "", stringbuffer.toString());
                return true;
            }
        }
        return false;
    }

    /**
     * After parsing, the route type is forced to 2 and no step is selected.
     */
    public static Route readRoute(DataInput datainput)
        throws IOException
    {
        Route route = new Route(false, false);
        route.readFrom(datainput);
        route.routeType = 2;
        route.selectedIndex = -1;
        return route;
    }

    public long getSegmentTime(int i)
    {
        return segments[i].info.getTimestamp();
    }

    /**
     * Returns 0 when segments are not built or the slot is empty.
     */
    public int getSegmentPointIndex(int i)
    {
        if(segments != null && segments[i] != null)
            return segments[i].pointIndex;
        return 0;
    }

    public int getLegStepIndex(int i)
    {
        if(legs != null && legs[i] != null)
            return legs[i].getStepIndex();
        return 0;
    }

    public boolean isSubLeg(int i)
    {
        if(legs[i].getKind() == 2)
            return true;
        return false;
    }

    /**
     * Remaining results, capped by the page size: maxSteps 25 with currentStep 10 and 10 steps
     * gives 5; a non-positive maxSteps leaves only getMaxSteps.
     */
    public int getRemainingSteps()
    {
        int i = Integer.MAX_VALUE;
        if(maxSteps > 0)
            i = maxSteps - (currentStep + steps.length);
        return Math.min(i, getMaxSteps());
    }

    public int size()
    {
        return steps.length;
    }

    public int getLegCount()
    {
        return legs.length;
    }

    public int getSegmentCount()
    {
        return segments.length;
    }

    public boolean hasSteps()
    {
        if(steps != null && steps.length > 0)
            return true;
        return false;
    }

    public boolean hasWarnings()
    {
        if(warnings != null && warnings.length > 0)
            return true;
        return false;
    }

    public boolean hasAlerts()
    {
        // Skips the synthetic destination leg, which the constructor gives no message; an alert is
        // field 17 of a leg message.
        for(int i = 0; i < legs.length - 1; i++)
            if(legs[i].message.hasField(17))
                return true;

        return false;
    }

    public boolean shouldShowTraffic()
    {
        // Unlike hasAlerts, this includes the destination leg.
        for(int i = 0; i < legs.length; i++)
            if(legs[i].isEnabledForTraffic())
                return true;

        return false;
    }

    public boolean hasLocale()
    {
        if(locale != null && !locale.equals(""))
            return true;
        return false;
    }

    public Segment getSegment(int i)
    {
        return segments[i];
    }

    public Resources getLeg(int i)
    {
        return legs[i];
    }

    /**
     * Collects ready content of type 2 or 3 in step order; returns null rather than an empty array
     * when nothing qualifies.
     */
    public ContentItem[] getContentItems()
    {
        int i = 0;
        Vector vector = new Vector();
        while(true)
        {
            if(i >= steps.length)
            {
                if(vector.size() != 0)
                {
                    ContentItem[] items = new ContentItem[vector.size()];
                    vector.copyInto(items);
                    return items;
                }
                return null;
            }
            Content content = steps[i].content;
            int type = content == null ? 0 : content.getType();
            if((type == 2 || type == 3) && ((ContentItem)content).isReady())
                vector.addElement(content);
            i++;
        }
    }

    /**
     * Only an expanded segment in an enabled context collapses. Segments before index are kept,
     * the one at index is collapsed, and the sub-segments right after it are dropped until the
     * first segment that is not one; from there on everything is kept. The context is then told
     * the index.
     */
    public void collapseSegment(int index)
    {
        if(!segments[index].collapsed && routeContext.isEnabled())
        {
            boolean collapsing = false;
            Vector vector = new Vector();
            for(int i = 0; i < segments.length; i++)
            {
                Segment segment = segments[i];
                if(i != index)
                {
                    if(!collapsing || i < index || !segment.isSubSegment())
                    {
                        collapsing = false;
                        vector.addElement(segment);
                    }
                } else
                {
                    collapsing = true;
                    segment.collapse();
                    vector.addElement(segment);
                }
            }

            segments = new Segment[vector.size()];
            vector.copyInto(segments);
            RouteContext.onSegmentCollapsed(routeContext, index);
        }
    }

    /**
     * Inserts one type-4 segment after the expanded one for each following leg of kind 2, stopping
     * at the first other leg; spanLength counts legs from the group start, so with legIndex 3 the
     * legs 4 and 5 get 2 and 3.
     */
    public void expandSegment(int index)
    {
        if(segments[index].collapsed && routeContext.isEnabled())
        {
            Vector vector = new Vector();
            for(int i = 0; i < segments.length; i++)
            {
                Segment segment = segments[i];
                if(i == index)
                {
                    segment.expand();
                    vector.addElement(segment);
                    for(int j = segment.legIndex + 1; j < legs.length && legs[j].getKind() == 2; j++)
                    {
                        Resources leg = legs[j];
                        Segment part = new Segment(leg, j, 4, leg.getStepIndex(), points[leg.getStepIndex()], Resources.getDefaultIcon());
                        part.spanLength = j - segment.legIndex + 1;
                        vector.addElement(part);
                    }

                } else
                {
                    vector.addElement(segment);
                }
            }

            segments = new Segment[vector.size()];
            vector.copyInto(segments);
        }
    }

    /**
     * A configured DefaultZoom wins; an unparsable value is logged and the language decides
     * instead, 3 for en or fr_CA and 5 otherwise.
     */
    public static ZoomLevel getDefaultZoom()
    {
        String s = Resources.getInstance().getString("DefaultZoom");
        if(s != null)
            try
            {
                return ZoomLevel.forLevel(Integer.parseInt(s));
            }
            catch(NumberFormatException numberformatexception)
            {
                Log.warn("GN", numberformatexception);
            }
        String s1 = Resources.getLanguage();
        if(s1.equals("en") || s1.equals("fr_CA"))
            return ZoomLevel.forLevel(3);
        else
            return ZoomLevel.forLevel(5);
    }

    /**
     * A configured DefaultLatLon of exactly two comma-separated integers, such as 1000,2000, wins;
     * otherwise a fixed point is chosen by locale.
     */
    public static LatLng getDefaultLocation()
    {
        String s = Resources.getInstance().getString("DefaultLatLon");
        if(s != null)
        {
            String as[] = TextUtils.split(s, ',');
            if(as.length == 2)
                try
                {
                    return new LatLng(Integer.parseInt(as[0]), Integer.parseInt(as[1]));
                }
                catch(NumberFormatException numberformatexception)
                {
                    Log.warn("GN", numberformatexception);
                }
        }
        // Order matters: exact full locale names are tested first, then region suffixes, so fr_CA
        // matches the CA test before any language test. Languages follow, with full-name cases for
        // pt and zh, and a final fallback point when nothing matches.
        String s1 = Resources.getLanguage();
        String s2 = Resources.getLocaleInfo(s1).fullName;
        if(s2.equals("en_GB"))
            return new LatLng(51500208, -126729);
        if(s2.equals("en_AU"))
            return new LatLng(-26037042, 137197266);
        if(s2.equals("en_NZ"))
            return new LatLng(-41286480, 174776217);
        if(s2.equals("de_AT"))
            return new LatLng(48209206, 16372778);
        if(s2.equals("de_LI"))
            return new LatLng(47141076, 9521482);
        if(s2.endsWith("CA"))
            return new LatLng(49875832, -97150726);
        if(s2.endsWith("BE"))
            return new LatLng(50854509, 4376678);
        if(s2.endsWith("CH"))
            return new LatLng(46948020, 7448206);
        if(s1.equals("ar"))
            return new LatLng(26820553, 30802498);
        if(s1.equals("bg"))
            return new LatLng(42733883, 25485830);
        if(s1.equals("ca"))
            return new LatLng(40463667, -3749220);
        if(s1.equals("cs"))
            return new LatLng(50087811, 14420460);
        if(s1.equals("da"))
            return new LatLng(55679423, 12577114);
        if(s1.equals("de"))
            return new LatLng(52372026, 9735672);
        if(s1.equals("el"))
            return new LatLng(39074208, 21824312);
        if(s1.equals("es"))
            return new LatLng(40420006, -3709924);
        if(s1.equals("fi"))
            return new LatLng(60169653, 24939480);
        if(s1.equals("fil") || s1.equals("tl"))
            return new LatLng(12879721, 121774017);
        if(s1.equals("fr"))
            return new LatLng(48859972, 2340260);
        if(s1.equals("he"))
            return new LatLng(31046051, 34851612);
        if(s1.equals("hi"))
            return new LatLng(20593684, 78962880);
        if(s1.equals("hu"))
            return new LatLng(47162494, 19503304);
        if(s1.equals("id"))
            return new LatLng(-789275, 113921327);
        if(s1.equals("it"))
            return new LatLng(41889998, 12500162);
        if(s1.equals("ja"))
            return new LatLng(35670267, 139769955);
        if(s1.equals("ko"))
            return new LatLng(37560908, 126987705);
        if(s1.equals("lt"))
            return new LatLng(55169438, 23881275);
        if(s1.equals("lv"))
            return new LatLng(55879635, 24603189);
        if(s1.equals("nl"))
            return new LatLng(51589256, 4774396);
        if(s1.equals("no"))
            return new LatLng(59910761, 10749092);
        if(s1.equals("pl"))
            return new LatLng(52235474, 21004057);
        if(s2.equals("pt_BR"))
            return new LatLng(-22863878, -43244097);
        if(s2.equals("pt_PT"))
            return new LatLng(38707163, -9135517);
        if(s1.equals("ro"))
            return new LatLng(45943161, 24966760);
        if(s1.equals("ru"))
            return new LatLng(55750449, 37621136);
        if(s1.equals("sk"))
            return new LatLng(48669026, 19699024);
        if(s1.equals("sl"))
            return new LatLng(46151241, 14995463);
        if(s1.equals("sr"))
            return new LatLng(44016521, 21005859);
        if(s1.equals("sv"))
            return new LatLng(59330650, 18067360);
        if(s1.equals("th"))
            return new LatLng(15870032, 100992541);
        if(s1.equals("tr"))
            return new LatLng(41034435, 28977556);
        if(s1.equals("uk"))
            return new LatLng(48379433, 31165580);
        if(s1.equals("vi"))
            return new LatLng(14058324, 108277199);
        if(s2.equals("zh_CN"))
            return new LatLng(39937795, 116387224);
        if(s2.equals("zh_TW"))
            return new LatLng(25022112, 121478019);
        else
            return new LatLng(36149777, -95993398);
    }

    /**
     * Parses a SEARCH_RESPONSE. Status 3 blanks the version and then takes the status 0 path; any
     * other status keeps only the status and version. Always returns true.
     */
    public boolean readFrom(DataInput datainput)
        throws IOException
    {
        ProtoMessage protomessage = ProtoCodec.read(MessageType.SEARCH_RESPONSE, datainput);
        status = protomessage.getInt(1);
        version = protomessage.getString(2);
        switch(status)
        {
        case 3:
            version = "";
            // fall through

        case 0:
        {
            if(protomessage.hasField(5))
                versionChecked = protomessage.getBool(5);
            if(protomessage.hasField(6))
                locale = protomessage.getString(6);
            if(protomessage.hasField(4))
                summary = protomessage.getString(4);
            if(protomessage.hasField(3))
                queryText = protomessage.getString(3);
            // The viewport in field 7 must be present; its centre becomes destination and its
            // spans are stored.
            ProtoMessage view = protomessage.getMessage(7);
            destination = parsePoint(view.getMessage(1));
            latSpan = view.getInt(2);
            lngSpan = view.getInt(3);
            upgradeNeeded = false;
            // A names group sets upgradeNeeded and supplies the own address, destination name and
            // alternate name; originName copies the query when the query is non-empty.
            if(protomessage.hasField(9))
            {
                upgradeNeeded = true;
                ProtoMessage names = protomessage.getMessage(9);
                ownAddress = ProtoCodec.getString(names, 2);
                destinationName = ProtoCodec.getString(names, 7);
                if(!TextUtils.isEmpty(queryText))
                    originName = queryText;
                alternateName = ProtoCodec.getString(names, 8);
            }
            currentStep = protomessage.getInt(11);
            int limit;
            if(protomessage.hasField(13))
                limit = protomessage.getInt(13);
            else
                limit = -1;
            boolean firstPrimary = true;
            maxSteps = limit;
            int count = protomessage.getCount(8);
            steps = new ProtoCodec[count];
            int index = 0;
            while(index < count)
            {
                try
                {
                    ProtoCodec step = ProtoCodec.fromMessage(protomessage.getMessageAt(8, index));
                    // Secondary steps that accept names always receive the route's origin and own
                    // address, and receive the destination and alternate names only where their
                    // own are empty.
                    if(!step.isPrimary())
                    {
                        if(step.acceptsNames())
                        {
                            step.setOriginName(originName);
                            step.setOwnAddress(ownAddress);
                            if(TextUtils.isEmpty(step.getDestinationName()))
                                step.setDestinationName(destinationName);
                            if(TextUtils.isEmpty(step.getAlternateName()))
                                step.setAlternateName(alternateName);
                        }
                    } else
                    {
                        // The first primary step is moved to the front.
                        if(firstPrimary)
                        {
                            // Shifts the earlier entries up one and puts this step first; step
                            // then takes the entry displaced to index, so [a, b] plus a primary p
                            // at index 2 becomes [p, a, b].
                            for(int k = index; k > 0; k--)
                                steps[k] = steps[k - 1];

                            steps[0] = step;
                            step = steps[index];
                        }
                        firstPrimary = false;
                    }
                    steps[index] = step;
                    index++;
                }
                catch(OutOfMemoryError outofmemoryerror)
                {
                    // On running out of memory, preference memory is released and all steps are
                    // dropped.
                    Preferences.releaseMemory();
                    steps = new ProtoCodec[0];
                    break;
                }
            }
            // The draw order is rebuilt only when steps remain.
            if(hasSteps())
                sortSteps();
            int warningCount = protomessage.getCount(10);
            int w = 0;
            warnings = new String[warningCount];
            for(; w < warningCount; w++)
                warnings[w] = protomessage.getStringAt(10, w);

            // Records, once for all routes, the step count of a first page shorter than the total:
            // maxSteps 25 with 7 steps gives 7. It also requires upgradeNeeded, which the names
            // group sets.
            if(initialStepLimit == -1 && upgradeNeeded && currentStep == 0 && steps.length < maxSteps)
                initialStepLimit = steps.length;
            // An empty result becomes status 1, with Environment string 10 as its version.
            if(!hasSteps())
            {
                status = 1;
                version = Environment.getString(10);
            }
            break;
        }

        default:
            break;
        }
        // Only routes built by the request constructors have a start time, so only they log the
        // delay, as event 22 in milliseconds.
        if(startTime != 0L)
        {
            long l = System.currentTimeMillis() - startTime;
            Log.log((short) 22, "s", (new StringBuffer()).append("").append(l).toString());
        }
        return true;
    }

}
