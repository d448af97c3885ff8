package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

/**
 * The map view and the server request dispatcher, one singleton.
 *
 * View: a centre and zoom level over the Mercator world map of ZoomLevel.worldSize pixels, drawn
 * as 128-pixel tiles from the tile cache, with the overlays' tile images, the zoom-step preview
 * and a status line on top.
 *
 * Dispatcher: submitted requests (Sizeable) queue until a worker thread sends them all in one
 * HTTP POST to the server address. Each part is framed as its type id (u16) and length (int), and
 * the reply holds one part framed the same way for each request, in order. Each part goes to its
 * request's readFrom and then to the network listener's onReplyRead; a failure goes to the
 * listener's onRequestFailed instead (0 no connection, 5 an HTTP error status, 3 no permission).
 *
 * The app wires it up with setSize, setRepainter (its screen's repaint), setListener(new
 * CacheEntry2(new AppController(map, display), new ViewParams(display))) and a call of tick() from
 * its timer.
 */
public class MapController implements Runnable {
    private static final int BATCH_WAIT = 100;
    private static final int MAX_LEVEL = 19;
    /** The layer-menu code of the traffic overlay. */
    public static final int TRAFFIC_LAYER = 8;
    private static MapController instance;

    public int viewWidth;
    public int viewHeight;
    public TileKey[] tileKeys;
    public final long sessionId = new Random().nextLong();

    private LatLng center;
    private ZoomLevel zoom;
    private byte layer;
    private final Hashtable tiles = new Hashtable();
    private final Vector overlays = new Vector();
    private final Vector overlayTiles = new Vector();
    private LocationTracker2 preview;
    private PathShape traffic;
    private String status;
    private String message;
    private long messageUntil;
    private Runnable repainter;

    private final Vector pending = new Vector();
    private final Hashtable properties = new Hashtable();
    private boolean propertiesSent = true;
    private ChangeListener listener;
    private Thread worker;

    public MapController(LatLng center, ZoomLevel zoom, int width, int height) {
        this.center = center;
        this.zoom = zoom;
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public static synchronized MapController getInstance() {
        if (instance == null) {
            instance = new MapController(new LatLng(0, 0), ZoomLevel.forLevel(2), 176, 208);
        }
        return instance;
    }

    public static synchronized void setInstance(MapController controller) {
        instance = controller;
    }

    /** The request queue. */
    public static MapController getQueue() {
        return getInstance();
    }

    // ---- dispatcher ----

    /** Receives each answered request and the failures. */
    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public void submit(Sizeable request) {
        synchronized (pending) {
            pending.addElement(request);
            pending.notifyAll();
            if (worker == null) {
                worker = new Thread(this);
                worker.start();
            }
        }
    }

    public void load(Sizeable request) {
        submit(request);
    }

    /** Sends a request of the given type whose body is payload; its reply is not read. */
    public void send(final int type, final byte[] payload, final boolean visible, final boolean enabled) {
        submit(new Sizeable() {
            public int getRequestType() {
                return type;
            }

            public void writeTo(DataOutput out) throws IOException {
                out.write(payload);
            }

            public boolean readFrom(DataInput in) {
                return true;
            }

            public boolean isVisible() {
                return visible;
            }

            public boolean isEnabled() {
                return enabled;
            }
        });
    }

    /** A value for the key/value block that goes with the next batch; null removes the key. */
    public void put(String key, Object value) {
        synchronized (properties) {
            if (value == null) {
                properties.remove(key);
            } else {
                properties.put(key, value.toString());
            }
            propertiesSent = false;
        }
    }

    /** Asks the server for new location-shift coefficients. */
    public void locationShifted(LocationTracker tracker) {
        submit(tracker);
    }

    /** Sends batches for as long as requests come; urgent ones (isEnabled) go without waiting. */
    public void run() {
        while (true) {
            Vector batch = new Vector();
            try {
                synchronized (pending) {
                    while (pending.isEmpty()) {
                        pending.wait();
                    }
                    if (!hasUrgent()) {
                        pending.wait(BATCH_WAIT);
                    }
                    synchronized (properties) {
                        if (!propertiesSent) {
                            batch.addElement(new CacheEntry2((Hashtable) properties.clone()));
                            propertiesSent = true;
                        }
                    }
                    for (int i = 0; i < pending.size(); i++) {
                        batch.addElement(pending.elementAt(i));
                    }
                    pending.removeAllElements();
                }
            } catch (InterruptedException e) {
                return;
            }
            send(batch);
        }
    }

    private boolean hasUrgent() {
        for (int i = 0; i < pending.size(); i++) {
            if (((Sizeable) pending.elementAt(i)).isEnabled()) {
                return true;
            }
        }
        return false;
    }

    private void send(Vector batch) {
        CacheEntry2 connection = null;
        int failure = -1;
        try {
            connection = new CacheEntry2((HttpConnection) Connector.open(serverAddress()), true);
            connection.setHeader("Content-Type", "application/binary");
            DataOutputStream out = connection.openOutput();
            for (int i = 0; i < batch.size(); i++) {
                Sizeable request = (Sizeable) batch.elementAt(i);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                request.writeTo(new DataOutputStream(body));
                out.writeShort(request.getRequestType());
                out.writeInt(body.size());
                out.write(body.toByteArray());
            }
            out.close();
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                failure = 5;
            } else {
                DataInputStream in = connection.openInput();
                for (int i = 0; i < batch.size(); i++) {
                    Sizeable request = (Sizeable) batch.elementAt(i);
                    int type = in.readUnsignedShort();
                    int length = in.readInt();
                    if (type != request.getRequestType()) {
                        throw new IOException("reply " + type + " for request " + request.getRequestType());
                    }
                    byte[] part = new byte[length];
                    in.readFully(part);
                    request.readFrom(new DataInputStream(new LengthLimitedInputStream(
                            new ByteArrayInputStream(part), length)));
                    if (listener != null) {
                        listener.onReplyRead(request);
                    }
                }
                in.close();
            }
        } catch (IOException e) {
            failure = 0;
        } catch (SecurityException e) {
            failure = 3;
        } catch (RuntimeException e) {
            failure = 0;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                    failure = failure < 0 ? 0 : failure;
                }
            }
        }
        if (failure >= 0) {
            for (int i = 0; i < batch.size(); i++) {
                if (batch.elementAt(i) instanceof TileEntry) {
                    tiles.remove(((TileEntry) batch.elementAt(i)).key);
                }
            }
            if (listener != null) {
                listener.onRequestFailed(failure, false);
            }
        }
    }

    private static String serverAddress() {
        if (Route.getInstance() == null) {
            Route.setInstance(new Route());
        }
        return Route.getInstance().getServerAddress();
    }

    // ---- view state ----

    /** Called with each change that needs the view drawn again. */
    public void setRepainter(Runnable repainter) {
        this.repainter = repainter;
    }

    public void repaint() {
        if (repainter != null) {
            repainter.run();
        }
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        repaint();
    }

    public void show(LatLng point) {
        setCenter(point);
    }

    public ZoomLevel getZoom() {
        return zoom;
    }

    public void setZoom(ZoomLevel zoom) {
        this.zoom = zoom;
        placeButtons();
        repaint();
    }

    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        placeButtons();
        repaint();
    }

    /** Where the screen is touched, the zoom-step preview's buttons are there from the start. */
    private void placeButtons() {
        if (Environment.isSupported()) {
            zoomPreview().updateIndicators();
        }
    }

    /** The key of the zoom step ('3' in, '1' out) whose shown on-screen button holds (x, y), else 0. */
    public int keyAt(int x, int y) {
        if (preview == null) {
            return 0;
        }
        return preview.isButtonAt(true, x, y) ? '3' : preview.isButtonAt(false, x, y) ? '1' : 0;
    }

    /**
     * Shows the map of another layer (the layer codes of the layer menu); the same code again
     * goes back to the plain map. The traffic code turns the traffic overlay on or off instead.
     */
    public void toggleLayer(int code) {
        if (code == TRAFFIC_LAYER) {
            getOverlay();
            traffic.setEnabled(!traffic.isVisible());
            if (traffic.isVisible()) {
                traffic.activate();
            } else {
                traffic.deactivate();
            }
        } else {
            layer = layer == code ? 0 : (byte) code;
        }
        repaint();
    }

    /** The overlay drawn into the map tiles: the traffic layer, and the route line laid on it. */
    public PathShape getOverlay() {
        if (traffic == null) {
            traffic = new PathShape(true);
            traffic.setEnvironment(Environment.getInstance());
            traffic.register();
        }
        return traffic;
    }

    /** Arrows and 2, 4, 6, 8 pan by a quarter of the view; 1 zooms out and 3 in. */
    public boolean handleKey(KeyEvent key) {
        int action = key.action;
        int c = key.charCode;
        int dx = action == 3 || c == '4' ? -viewWidth / 4 : action == 4 || c == '6' ? viewWidth / 4 : 0;
        int dy = action == 1 || c == '2' ? -viewHeight / 4 : action == 2 || c == '8' ? viewHeight / 4 : 0;
        if (dx != 0 || dy != 0) {
            setCenter(center.offset(dx, dy, zoom));
            return true;
        }
        if (c == '1' || c == '3') {
            zoomStep(c == '1');
            return true;
        }
        return false;
    }

    /** Pans the centre by pan pixels to the right and steps the zoom in by zoom levels (out if negative). */
    public void scrollTo(int pan, int zoom) {
        LatLng target = center.offset(pan, 0, this.zoom);
        ZoomLevel level = this.zoom;
        for (int i = 0; i < zoom && level.zoomIn() != null && level.zoomIn().level <= MAX_LEVEL; i++) {
            level = level.zoomIn();
        }
        for (int i = 0; i > zoom && level.zoomOut() != null; i--) {
            level = level.zoomOut();
        }
        this.zoom = level;
        setCenter(target);
    }

    /** The finest zoom level the map has at point. */
    public int getScaleAt(LatLng point) {
        return MAX_LEVEL;
    }

    /** Zooms to the finest level at which a span of dLat by dLng micro-degrees fits the view. */
    public void setContentSize(int dLat, int dLng) {
        LatLng a = new LatLng(center.lat + dLat / 2, center.lng - dLng / 2);
        LatLng b = new LatLng(center.lat - dLat / 2, center.lng + dLng / 2);
        for (int level = MAX_LEVEL; level > 1; level--) {
            ZoomLevel z = ZoomLevel.forLevel(level);
            if (b.getPixelX(z) - a.getPixelX(z) <= viewWidth && b.getPixelY(z) - a.getPixelY(z) <= viewHeight) {
                setZoom(z);
                return;
            }
        }
        setZoom(ZoomLevel.forLevel(1));
    }

    /** The latitude span of the view in micro-degrees. */
    public int getLatitudeSpan() {
        return fromScreen(0, 0).lat - fromScreen(0, viewHeight).lat;
    }

    /** The longitude span of the view in micro-degrees. */
    public int getLongitudeSpan() {
        return (int) (360000000L * viewWidth / zoom.worldSize);
    }

    // ---- projection ----

    /** Writes the screen pixel of point into result; x is taken the short way round the world. */
    public void project(LatLng point, ScreenPoint result) {
        int world = zoom.worldSize;
        int dx = point.getPixelX(zoom) - center.getPixelX(zoom);
        if (dx > world / 2) {
            dx -= world;
        } else if (dx < -world / 2) {
            dx += world;
        }
        result.x = dx + viewWidth / 2;
        result.y = point.getPixelY(zoom) - center.getPixelY(zoom) + viewHeight / 2;
    }

    public ScreenPoint toScreen(LatLng point) {
        ScreenPoint result = new ScreenPoint();
        project(point, result);
        return result;
    }

    /** The point at the middle of a screen pixel (its corner at the finest level). */
    public LatLng fromScreen(int x, int y) {
        int world = zoom.worldSize;
        int px = ((center.getPixelX(zoom) + x - viewWidth / 2) % world + world) % world;
        int py = center.getPixelY(zoom) + y - viewHeight / 2;
        return zoom.level < 22 ? LatLng.of(2 * px + 1, 2 * py + 1, zoom.level + 1) : LatLng.of(px, py, zoom.level);
    }

    /** Whether point is on screen; unless strict, a tile's width around the view counts too. */
    public boolean isInView(LatLng point, boolean strict) {
        ScreenPoint p = toScreen(point);
        int margin = strict ? 0 : TileKey.SIZE;
        return p.x >= -margin && p.x < viewWidth + margin && p.y >= -margin && p.y < viewHeight + margin;
    }

    // ---- tiles and overlays ----

    public void addOverlay(PathShape overlay) {
        overlays.addElement(overlay);
        overlayTiles.addElement(new Hashtable());
    }

    /** The cached tile of key; when absent and load is set, it is requested from the server. */
    public TileEntry lookup(TileKey key, boolean load) {
        synchronized (tiles) {
            TileEntry entry = (TileEntry) tiles.get(key);
            if (entry == null && load) {
                entry = new TileEntry(key);
                tiles.put(key, entry);
                submit(entry);
            }
            return entry;
        }
    }

    /**
     * Works out the tiles the view shows, drops cached ones unused for a minute and the overlays'
     * images of tiles out of view.
     */
    private void updateTiles() {
        int world = zoom.worldSize;
        int left = center.getPixelX(zoom) - viewWidth / 2;
        int top = center.getPixelY(zoom) - viewHeight / 2;
        int x0 = floorDiv(left);
        int y0 = Math.max(0, floorDiv(top));
        int x1 = floorDiv(left + viewWidth - 1);
        int y1 = Math.min(world / TileKey.SIZE - 1, floorDiv(top + viewHeight - 1));
        Vector keys = new Vector();
        int columns = world / TileKey.SIZE;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                keys.addElement(new TileKey(layer, (x % columns + columns) % columns, y, zoom));
            }
        }
        TileKey[] result = new TileKey[keys.size()];
        keys.copyInto(result);
        tileKeys = result;
        long old = System.currentTimeMillis() - 60000;
        synchronized (tiles) {
            for (Enumeration e = tiles.elements(); e.hasMoreElements();) {
                TileEntry entry = (TileEntry) e.nextElement();
                if (entry.isReady() && entry.lastUsed < old) {
                    tiles.remove(entry.key);
                }
            }
        }
        for (int k = 0; k < overlayTiles.size(); k++) {
            Hashtable requests = (Hashtable) overlayTiles.elementAt(k);
            for (Enumeration e = requests.elements(); e.hasMoreElements();) {
                TileRequest request = (TileRequest) e.nextElement();
                if (!request.isVisible()) {
                    requests.remove(request.key);
                }
            }
        }
    }

    private static int floorDiv(int pixel) {
        return pixel >= 0 ? pixel / TileKey.SIZE : -((TileKey.SIZE - 1 - pixel) / TileKey.SIZE);
    }

    // ---- painting ----

    public void paint(GraphicsContext g) {
        drawTo(g, true, true, true, true);
    }

    /**
     * Draws the map tiles, then (as asked) the overlays' tile images, the zoom-step preview and
     * its buttons, the status and message lines, and the centre cursor.
     */
    public void drawTo(GraphicsContext g, boolean withOverlays, boolean withPreview, boolean withStatus,
                       boolean withCursor) {
        updateTiles();
        Graphics graphics = g.graphics;
        int originX = center.getPixelX(zoom) - viewWidth / 2;
        int originY = center.getPixelY(zoom) - viewHeight / 2;
        for (int i = 0; i < tileKeys.length; i++) {
            TileKey key = tileKeys[i];
            int x = tileX(key, originX);
            int y = key.y * TileKey.SIZE - originY;
            TileEntry entry = lookup(key, true);
            entry.lastUsed = System.currentTimeMillis();
            if (entry.isReady()) {
                graphics.drawImage(entry.image, x, y, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0xFFEAE6DC);
                g.fillRect(x, y, TileKey.SIZE, TileKey.SIZE);
            }
            if (withOverlays) {
                for (int k = 0; k < overlays.size(); k++) {
                    PathShape overlay = (PathShape) overlays.elementAt(k);
                    if (!overlay.isVisible() && overlay.getPath() == null) {
                        continue;
                    }
                    Hashtable requests = (Hashtable) overlayTiles.elementAt(k);
                    TileRequest request = (TileRequest) requests.get(key);
                    if (request == null) {
                        request = new TileRequest(key, this);
                        requests.put(key, request);
                    }
                    overlay.getTile(request, true);
                    RenderedTile image = request.shown();
                    if (image != null) {
                        image.draw(graphics, x, y);
                    }
                }
            }
        }
        if (withPreview && preview != null) {
            preview.drawOverlay(g);
            preview.draw(g);
        }
        if (withStatus) {
            paintOverlay(g);
        }
        if (withCursor) {
            g.setColor(0xFF000000);
            g.drawLine(viewWidth / 2 - 4, viewHeight / 2, viewWidth / 2 + 4, viewHeight / 2);
            g.drawLine(viewWidth / 2, viewHeight / 2 - 4, viewWidth / 2, viewHeight / 2 + 4);
        }
    }

    private int tileX(TileKey key, int originX) {
        int world = zoom.worldSize;
        int x = key.x * TileKey.SIZE - originX;
        while (x < -TileKey.SIZE) {
            x += world;
        }
        while (x >= viewWidth) {
            x -= world;
        }
        return x;
    }

    /** Draws the status line at the top and the message line at the bottom. */
    public void paintOverlay(GraphicsContext g) {
        String text = status;
        if (text != null) {
            drawLine(g, text, 0);
        }
        if (message != null && System.currentTimeMillis() < messageUntil) {
            drawLine(g, message, viewHeight - Layouts.getSoftKeyStripHeight() - g.graphics.getFont().getHeight() - 2);
        }
    }

    private void drawLine(GraphicsContext g, String text, int y) {
        int height = g.graphics.getFont().getHeight() + 2;
        g.setColor(0xFFFFFFFF);
        g.fillRect(0, y, viewWidth, height);
        g.setColor(0xFF000000);
        g.drawString(text, 2, y + 1);
    }

    public void setStatus(String text) {
        status = text;
        repaint();
    }

    public String getStatus() {
        return status;
    }

    /** Shows text on the message line for the given seconds. */
    public void showMessage(String text, int seconds) {
        message = text;
        messageUntil = System.currentTimeMillis() + seconds * 1000L;
        repaint();
    }

    public void trace(String text, int seconds) {
        showMessage(text, seconds);
    }

    /** Steps the zoom one level in or out through the zoom-step preview. */
    public boolean zoomStep(boolean out) {
        return zoomPreview().refresh(out, this);
    }

    private LocationTracker2 zoomPreview() {
        if (preview == null) {
            preview = new LocationTracker2(this);
        }
        return preview;
    }

    /** The timer tick: ends an expired zoom step and a shown message. */
    public void tick() {
        if (preview != null && preview.tick()) {
            repaint();
        }
        if (message != null && System.currentTimeMillis() >= messageUntil) {
            message = null;
            repaint();
        }
    }
}
