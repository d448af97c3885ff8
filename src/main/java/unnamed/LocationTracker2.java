/*
 * Keeps a tracked position with a priority and an expiry time, and also runs a short zoom preview
 * on a MapController. The preview works in steps. refresh() steps the display zoom and snapshots
 * the base view into a pixel buffer. It then builds a scaled overlay image, which drawOverlay
 * paints centred on the tracked position. tick() ends the preview once its 1200 ms deadline
 * passes. saveState and the restoring constructor form a pair that persist the last position under
 * a key derived from the class name. A second role makes an instance a Layer that routes character
 * queries to a primary and a secondary layer.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Each constructor sets only some fields, so the methods that work depend on the constructor used.
 * Zoom preview needs the MapController constructor, and position reporting and saving need the
 * LocationTracker one.
 */
public class LocationTracker2 implements Trimmable, PositionSource, Layer, Runnable {
   /**
    * Assigned only by the (LocationTracker, boolean, boolean) constructor; reportState and
    * updatePosition lock on it, so they need a tracker built that way.
    */
   private LocationTracker stateManager;
   public LatLng position;
   public boolean active;
   /**
    * Display zoom captured when a preview session starts; overlay sizes are ratios of currentZoom
    * to it.
    */
   public ZoomLevel baseZoom;
   private MapController display;
   /**
    * Holds two kinds of value. refresh and extendExpiry store a deadline 1200 ms ahead, which tick
    * checks. updatePosition and the restore path store the fix time, and getPriority expires the
    * tracker once that is more than 720000 ms old.
    */
   public long expiryTime;
   public int range;
   public boolean running;
   /**
    * Set once tick or saveState has ended activity; startAsync, refresh and extendExpiry read it
    * to decide whether a session is live.
    */
   public volatile boolean stopped;
   public int sourceType;
   /**
    * Values of 99999 or more make isAlive false.
    */
   private int priority;
   /**
    * Overlay built by refresh and drawn by drawOverlay; tick waits for it to become null before
    * ending a stopped session.
    */
   private ImageData cachedImage;
   /**
    * Zoom currently previewed, stepped one level per refresh call.
    */
   private ZoomLevel currentZoom;
   private SoftKey zoomInButton;
   private SoftKey zoomOutButton;
   private Layer primaryLayer;
   private Layer secondaryLayer;
   /**
    * Half-size snapshot of the view at baseZoom, reduced to one zoom-out step; reused by later
    * refresh calls until trimmed or cleared.
    */
   private int[] cachedPixels;
   public String name;
   public int index;
   public int slot;
   public boolean enabled = true;

   public boolean isPrimary() {
      return false;
   }

   public boolean isValid() {
      return this.isAlive();
   }

   public String getName() {
      return this.name;
   }
   
   public Layer[] getLayers() {
      // Entries are null when the two-layer constructor was not used.
      Layer[] layers = new Layer[]{this.primaryLayer, this.secondaryLayer};
      return layers;
   }

   public int getCharWidth(char ch) {
      // The primary layer wins whenever it has the character; otherwise the secondary layer
      // answers even if it lacks it too.
      if (!this.primaryLayer.hasChar(ch)) {
         return this.secondaryLayer.getCharWidth(ch);
      } else {
         return this.primaryLayer.getCharWidth(ch);
      }
   }

   public int getCharHeight(char ch) {
      if (!this.primaryLayer.hasChar(ch)) {
         return this.secondaryLayer.getCharHeight(ch);
      } else {
         return this.primaryLayer.getCharHeight(ch);
      }
   }

   public boolean drawChar(char ch, GraphicsContext g, int x, int y) {
      // Short-circuit: the secondary layer draws only when the primary one reports it did not
      // draw.
      return this.primaryLayer.drawChar(ch, g, x, y) || this.secondaryLayer.drawChar(ch, g, x, y);
   }

   public String getText() {
      return this.primaryLayer.getText() + this.secondaryLayer.getText();
   }

   public boolean hasChar(char ch) {
      return this.primaryLayer.hasChar(ch) || this.secondaryLayer.hasChar(ch);
   }

   private String getStorageKey() {
      // Uses the runtime class name, so subclasses get separate records; saveState writes and the
      // restoring constructor reads this same key.
      return "LastLocation_" + this.getClass().getName();
   }

   private static int getNetIntProperty(String key, int radix) {
      // Reads a network property through Navigator.getInt in the given radix; getCellInfo uses 16
      // for cell id and lac and 10 for the MNC/MCC values.
      return Navigator.getInt("com.lge.net." + key, radix);
   }

   public boolean isReady() {
      return true;
   }

   public boolean isLoading() {
      return false;
   }

   public String getTitle() {
      return null;
   }

   public void unregister() {
      Navigator.unregister(this);
   }

   public void onUpdate() {
   }

   private void setZoomInVisible(boolean visible) {
      this.zoomInButton.visible = visible;
   }

   private static int getRightX() {
      return 0;
   }

   private void setZoomOutVisible(boolean visible) {
      this.zoomOutButton.visible = visible;
   }

   /**
    * Places the zoom-in button one indicator width to the right of the zoom-out button, which sits
    * at getRightX().
    */
   private int getScreenX() {
      Layouts layouts = Layouts.current();
      return getRightX() + layouts.getIndicatorSize();
   }

   private static int getScreenY() {
      Layouts layouts = Layouts.current();
      // Puts the buttons just above the bar: screen height minus the top offset and the bar
      // height.
      return layouts.screenHeight - (layouts.topOffset + layouts.getBarHeight());
   }

   private LocationTracker2(String name, int x, int y, int sourceType) {
      this.name = name;
      this.position = new LatLng(x, y);
      this.sourceType = sourceType;
   }

   public LocationTracker2(String name) {
      this(name, 0, 0, 0);
   }

   public LocationTracker2(int x, int y) {
      this((String)null, x, y, 1);
   }

   public LocationTracker2(int source) {
      this(null, 0, 0, source);
      // Only 2, 3 and 4 pass; any other value throws once the fields are already set.
      if (source != 2 && source != 4 && source != 3) {
         throw new IllegalArgumentException("Invalid source: " + source);
      }
   }

   public LocationTracker2(Layer primary, Layer secondary) {
      this.primaryLayer = primary;
      this.secondaryLayer = secondary;
   }

   public LocationTracker2(LatLng position, ZoomLevel baseZoom, boolean active) {
      this.position = position;
      this.baseZoom = baseZoom;
      this.active = active;
   }

   public LocationTracker2(ResourceKey cellKey) {
      // The key is not stored; only sourceType is set.
      this.sourceType = 5;
   }

   public LocationTracker2(boolean flag) {
   }

   public LocationTracker2() {
   }

   /**
    * Also drops position and baseZoom, so after stop() a preview must be restarted by refresh,
    * which reassigns them when not running or stopped.
    */
   private void clearCache() {
      this.cachedImage = null;
      this.currentZoom = null;
      this.position = null;
      this.baseZoom = null;
      this.cachedPixels = null;
   }

   public void trimForward() {
      // Keeps zoom state; the next refresh re-renders the snapshot when display zoom equals
      // baseZoom.
      this.cachedPixels = null;
      this.cachedImage = null;
   }

   public final boolean isAlive() {
      // 99999 is the value expire() sets; getPriority also returns it when not running.
      return this.getPriority() < 99999;
   }

   private boolean isBlocked() {
      // Takes corners half a view width and height from the position at currentZoom. It returns
      // true only when the position and both corners are in view, and then refresh only sets the
      // zoom and drawOverlay paints nothing.
      LatLng topLeft = this.position.offset(-this.display.viewWidth / 2, -this.display.viewHeight / 2, this.currentZoom);
      LatLng bottomRight = this.position.offset(this.display.viewWidth / 2, this.display.viewHeight / 2, this.currentZoom);
      return this.display.isInView(this.position, true) && this.display.isInView(topLeft, true) && this.display.isInView(bottomRight, true);
   }

   public static void write(LocationTracker2 tracker, DataOutput output) throws IOException {
      // A null tracker writes nothing; otherwise the order is position, zoom level int, active
      // flag, which read consumes in the same order; baseZoom must be set.
      if (tracker != null) {
         LatLng.writeTo(tracker.position, output);
         output.writeInt(tracker.baseZoom.level);
         output.writeBoolean(tracker.active);
      }
   }

   public static LocationTracker2 read(DataInput input) throws IOException {
      LatLng pos = LatLng.readFrom(input);
      // Argument evaluation is left to right, so the int is read before the boolean, matching
      // write.
      return new LocationTracker2(pos, ZoomLevel.forLevel(input.readInt()), input.readBoolean());
   }

   public void run() {
      try {
         // Runs on the thread started by startAsync; a SecurityException is passed to listeners
         // through reportState instead of escaping the thread.
         this.stop();
      } catch (SecurityException e) {
         this.reportState(3);
      }
   }

   private boolean isZoomable() {
      // Only while baseZoom is finer than currentZoom does refresh build an overlay and
      // drawOverlay draw it.
      return this.baseZoom.isFinerThan(this.currentZoom);
   }

   private void deactivate() {
      this.active = false;
      this.display.setZoom(this.currentZoom);
   }

   public final void expire() {
      this.priority = 99999;
   }

   public final synchronized void startAsync() {
      if (this.stopped) {
         // Cleared under the monitor before the thread starts, so a second call before it runs
         // starts no other thread.
         this.stopped = false;
         (new Thread(this)).start();
      }

   }

   public void extendExpiry() {
      if (this.running && !this.stopped) {
         this.expiryTime = System.currentTimeMillis() + 1200L;
      }

   }

   public final int getPriority() {
      // Reading the priority has a side effect. A running tracker whose expiryTime lies more than
      // 720000 ms in the past is expired here, and stays so until updatePosition sets a new
      // priority. For example, a fix at t=0 gives priority 99999 from t=720001.
      if (this.running && System.currentTimeMillis() - this.expiryTime > 720000L) {
         this.expire();
      }

      return this.running ? this.priority : 99999;
   }

   public boolean tick() {
      // Returns true only on the call that finds the deadline passed. Example: refresh at t=1000
      // sets 2200, and a tick at 2201 returns true.
      if (this.running) {
         if (!this.stopped) {
            if (System.currentTimeMillis() > this.expiryTime) {
               if (this.isZoomable()) {
                  // A zoomed-out preview keeps running so its overlay stays on screen; otherwise
                  // stop() ends everything at once.
                  this.deactivate();
               } else {
                  this.stop();
               }

               this.stopped = true;
               return true;
            }
         } else if (this.cachedImage == null) {
            this.running = false;
            this.active = false;
            this.clearCache();
         }
      }

      return false;
   }

   public LocationTracker2 withPosition(LatLng newPosition) {
      // The copies hold the same LatLng and ZoomLevel objects; display, buttons and listeners are
      // not carried over.
      return new LocationTracker2(newPosition, this.baseZoom, this.active);
   }

   public LocationTracker2 withZoom(ZoomLevel zoom) {
      return new LocationTracker2(this.position, zoom, this.active);
   }

   public LocationTracker2 copyToggled() {
      return new LocationTracker2(this.position, this.baseZoom, !this.active);
   }

   public void stop() {
      if (this.running) {
         // deactivate runs first while the display reference is still needed; clearing afterwards
         // resets running, active and the cache.
         this.deactivate();
         this.running = false;
         this.active = false;
         this.clearCache();
      }
   }

   public void updateIndicators() {
      if (Environment.isSupported()) {
         Layouts layouts = Layouts.current();
         // Uses the same positions as the MapController constructor, so calling it after a layout
         // change keeps the buttons on the bar.
         this.zoomInButton.setBounds(this.getScreenX(), getScreenY(), layouts.getIndicatorSize(), layouts.getBarHeight());
         this.zoomOutButton.setBounds(getRightX(), getScreenY(), layouts.getIndicatorSize(), layouts.getBarHeight());
      }

   }

   /**
    * Whether the shown zoom button, the zoom-in one if zoomIn, holds the screen point (x, y).
    */
   public boolean isButtonAt(boolean zoomIn, int x, int y) {
      SoftKey button = zoomIn ? this.zoomInButton : this.zoomOutButton;
      // The right and bottom edges are exclusive; with no buttons, as in an unsupported
      // environment, it is false.
      return button != null && button.visible && x >= button.posX && x < button.getRight() && y >= button.posY && y < button.getBottom();
   }

   public LocationTracker2(MapController display) {
      this.display = display;
      // Buttons exist only when the environment is supported; draw and updateIndicators check the
      // same condition before touching them.
      Navigator.register(this);
      if (Environment.isSupported()) {
         this.zoomInButton = new SoftKey(this.getScreenX(), getScreenY(), '\ued2f', '\ued30');
         this.zoomOutButton = new SoftKey(getRightX(), getScreenY(), '\ued31', '\ued32');
      } else {
         this.zoomOutButton = null;
         this.zoomInButton = null;
      }

   }

   /**
    * Marks the tracker stopped and wakes threads waiting on lock. Then, if still alive, it stores
    * the expiry time, priority and position. An IOException leaves whatever was stored
    * before.
    */
   public final synchronized void saveState() {
      // Only the first call after a start does anything, because the flag set here blocks repeats
      // until startAsync or refresh clears it.
      if (!this.stopped) {
         this.stopped = true;
         // lock is assigned only by the (LocationTracker, boolean, boolean) constructor.
         synchronized(this.lock) {
            this.lock.notifyAll();
         }

         this.extendExpiry();
         if (this.isAlive()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);

            try {
               // The constructor reads this layout back: long time, int priority, position.
               output.writeLong(this.expiryTime);
               output.writeInt(this.priority);
               LatLng.writeTo(this.position, output);
               Environment.getInstance().getStore().write(bytes.toByteArray(), this.getStorageKey());
            } catch (IOException e) {
               ;
            }
         }

      }
   }

   public final void reportState(int status) {
      synchronized(this.stateManager) {
         this.stateManager.fireStatus(status, this);
      }
   }

   /**
    * expiryTime becomes now; getPriority measures the 12-minute limit from here. Listeners
    * receive the previous position.
    */
   public final void updatePosition(LatLng newPosition, int sourceType, int range, int priority) {
      LatLng previous = this.position;
      this.position = newPosition;
      this.sourceType = sourceType;
      this.range = range;
      this.priority = priority;
      this.expiryTime = System.currentTimeMillis();
      // Marking it running makes getPriority return this priority instead of 99999.
      this.running = true;
      synchronized(this.stateManager) {
         this.stateManager.fireLocation(previous, this);
      }
   }

   public LocationTracker2(LocationTracker stateManager, boolean running, boolean active) {
      // Starts stopped and expired at position (0, 0), so a tracker with no usable saved record is
      // not alive.
      this.stopped = true;
      this.lock = new Object();
      this.stateManager = stateManager;
      this.running = running;
      this.active = active;
      this.expire();
      this.position = new LatLng(0, 0);
      this.expiryTime = 0L;
      DataInput input = Navigator.openInput(this.getStorageKey());
      if (input != null) {
         try {
            long savedTime = input.readLong();
            // only restore a location saved within the last 12 minutes
            if (System.currentTimeMillis() - savedTime < 720000L) {
               int savedPriority = input.readInt();
               LatLng savedPosition = LatLng.readFrom(input);
               // Fields are assigned only after all three reads succeed, so a truncated record
               // leaves the defaults.
               this.expiryTime = savedTime;
               this.priority = savedPriority;
               this.position = savedPosition;
            }
         } catch (IOException e) {
            ;
         }

         // The stored record is removed after any read attempt, so a saved location is restored at
         // most once, whether it was used, stale or unreadable.
         Environment.getInstance().getStore().write((byte[])null, this.getStorageKey());
      }

   }

   public boolean setLayer(Layer layer) {
      String text = layer.getText();
      // Layers are matched by equal getText, checking primary before secondary.
      if (this.primaryLayer.getText().equals(text)) {
         this.primaryLayer = layer;
         return true;
      } else if (this.secondaryLayer.getText().equals(text)) {
         this.secondaryLayer = layer;
         return true;
      } else {
         // Only a nested tracker in the primary slot is searched; the call returns false when
         // nothing matched.
         boolean replaced = this.primaryLayer instanceof LocationTracker2 ? ((LocationTracker2)this.primaryLayer).setLayer(layer) : false;
         Layer previous;
         if (!replaced) {
            previous = this.secondaryLayer;
         }

         return replaced;
      }
   }

   public ResourceKey getCellInfo() {
      int cellId = getNetIntProperty("cellid", 16);
      // A cell id of -1 triggers ResourceKey.refresh and yields an empty key instead of reading
      // the other properties.
      if (cellId == -1) {
         ResourceKey.refresh();
         return ResourceKey.empty();
      } else {
         int radioType = -1;
         String ratProperty = System.getProperty("com.lge.net.rat");
         // With no property the radio type stays -1; "GSM" maps to 3 and any other value to 5.
         if (ratProperty != null) {
            if ("GSM".equals(ratProperty)) {
               radioType = 3;
            } else {
               radioType = 5;
            }
         }

         int lac = getNetIntProperty("lac", 16);
         int homeMnc = getNetIntProperty("hmnc", 10);
         int currentMnc = getNetIntProperty("cmnc", 10);
         int homeMcc = getNetIntProperty("hmcc", 10);
         int currentMcc = getNetIntProperty("cmcc", 10);
         // The current MCC/MNC pair is passed before the home pair.
         return ResourceKey.create((String)null, radioType, cellId, lac, -1, currentMcc, currentMnc, homeMcc, homeMnc, -1);
      }
   }

   private static int[] downsample(int[] source, int width, int height, int factor) {
      // Keeps every factor-th pixel of every factor-th row. Example: width 10, height 6 and factor
      // 2 give 5x3, with output row 1 read from source indices 20, 22 and so on. Returns null when
      // either size drops to zero, which callers check, and a zero factor throws
      // ArithmeticException.
      int newWidth = width / factor;
      int newHeight = height / factor;
      if (newWidth != 0 && newHeight != 0) {
         int[] result = new int[newWidth * newHeight];

         for(int row = 0; row < newHeight; ++row) {
            int col = 0;
            int target = row * newWidth;

            for(int sourceIndex = row * factor * width; col < newWidth; ++col) {
               result[target++] = source[sourceIndex];
               sourceIndex += factor;
            }
         }

         return result;
      } else {
         return null;
      }
   }

   private void renderQuadrant(ImageData image, int[] pixels, int[] halfPixels, int offsetX, int offsetY, int width, int height) {
      // Clears the image, then shifts drawing by the offset so the view region starting at
      // (offsetX, offsetY) lands at the image origin.
      GraphicsContext graphics = image.getGraphics();
      graphics.setColor(-1);
      graphics.fillRect(0, 0, width, height);
      graphics.translate(-offsetX, -offsetY);
      this.display.drawTo(graphics, false, false, false, false);
      graphics.translate(offsetX, offsetY);
      image.getPixels(pixels, 0, width, 0, 0, width, height);

      // copy every second pixel of every second row into the half-size buffer
      for(int row = 0; row < height / 2; ++row) {
         // With row stride width equal to the half view width, a quadrant at offsetX 120 in a
         // 240-wide view fills columns 60 to 119, so four calls tile the whole half-size buffer.
         int target = (offsetY / 2 + row) * width + offsetX / 2;
         int source = row * 2 * width;

         for(int col = 0; col < width / 2; ++col) {
            halfPixels[target + col] = pixels[source + col * 2];
         }
      }

   }

   public void draw(GraphicsContext g) {
      if (Environment.isSupported()) {
         if (Environment.isSupported()) {
            // During a preview the buttons follow currentZoom; otherwise they follow the display
            // zoom.
            ZoomLevel zoom = this.currentZoom != null ? this.currentZoom : this.display.getZoom();
            // Zoom-in is shown only when a finer level exists and its level does not exceed the
            // display scale at the centre, the same test refresh applies.
            if (zoom.zoomIn() == null || !(zoom.zoomIn().level <= this.display.getScaleAt(this.display.getCenter()))) {
               this.setZoomInVisible(false);
            } else {
               this.setZoomInVisible(true);
            }

            if (zoom.zoomOut() == null) {
               this.setZoomOutVisible(false);
            } else {
               this.setZoomOutVisible(true);
            }
         }

         this.zoomInButton.paintIfVisible(g, 0, 0);
         this.zoomOutButton.paintIfVisible(g, 0, 0);
      }

   }

   public boolean refresh(boolean zoomOut, MapController messageTarget) {
      // A new session captures the display centre and zoom as its base; a running session keeps
      // its base and only steps further.
      if (!this.running || this.stopped) {
         this.clearCache();
         this.running = true;
         this.position = this.display.getCenter();
         this.baseZoom = this.display.getZoom();
         this.currentZoom = this.baseZoom;
      }

      // Each call revives the preview and pushes the deadline 1200 ms ahead, so repeated presses
      // keep it alive.
      this.active = true;
      this.stopped = false;
      this.expiryTime = System.currentTimeMillis() + 1200;
      ZoomLevel nextZoom;
      if (!zoomOut) {
         nextZoom = this.currentZoom.zoomIn();
      } else {
         nextZoom = this.currentZoom.zoomOut();
      }

      this.expiryTime = System.currentTimeMillis() + 1200;
      // A step is refused when there is no next level or it exceeds the display scale at the
      // centre; then nothing changes and false is returned.
      if (nextZoom != null && nextZoom.level <= this.display.getScaleAt(this.display.getCenter())) {
         this.currentZoom = nextZoom;
         if (!this.isBlocked()) {
            if (this.isZoomable()) {
               if (this.cachedPixels == null && this.display.getZoom() == this.baseZoom && this.baseZoom.zoomOut() != null) {
                  try {
                     // render the current view in four quadrants into a half-size pixel buffer
                     int halfWidth = (this.display.viewWidth + 1) / 2;
                     int halfHeight = (this.display.viewHeight + 1) / 2;
                     ImageData snapshot = Environment.getInstance().getImageFactory().createImage(halfWidth, halfHeight);
                     int[] pixels = new int[halfWidth * halfHeight];
                     int[] halfPixels = new int[halfWidth * halfHeight];
                     this.renderQuadrant(snapshot, pixels, halfPixels, 0, 0, halfWidth, halfHeight);
                     this.renderQuadrant(snapshot, pixels, halfPixels, halfWidth, 0, halfWidth, halfHeight);
                     this.renderQuadrant(snapshot, pixels, halfPixels, 0, halfHeight, halfWidth, halfHeight);
                     this.renderQuadrant(snapshot, pixels, halfPixels, halfWidth, halfHeight, halfWidth, halfHeight);
                     // From the half-size buffer, a base-to-coarser ratio of 4 needs a further
                     // factor 2, giving a quarter-size image; a ratio of 2 uses the buffer as is.
                     int ratio = this.baseZoom.zoomOut().ratioTo(this.baseZoom);
                     if (ratio > 2) {
                        this.cachedPixels = downsample(halfPixels, halfWidth, halfHeight, ratio / 2);
                     } else {
                        this.cachedPixels = halfPixels;
                     }
                  } catch (OutOfMemoryError e) {
                     // Without memory the preview goes on with the zoom change but no overlay.
                     this.cachedPixels = null;
                  }
               }

               this.display.setZoom(this.currentZoom);
               ZoomLevel base = this.baseZoom;
               ZoomLevel target = this.currentZoom;
               ImageData overlay = null;

               try {
                  // An overlay is built only when zoomed out past base and a snapshot exists.
                  if (base.isFinerThan(target) && this.cachedPixels != null) {
                     int[] scaled = this.cachedPixels;
                     ZoomLevel coarser = base.zoomOut();
                     // When the target is more than one step out, the one-step snapshot is reduced
                     // again. Example: a 240x320 view with ratio 2 gives a 120x160 cache, and a
                     // further ratio of 2 gives 60x80, matching 240/4 by 320/4 below.
                     if (coarser.isFinerThan(target)) {
                        int width = this.display.viewWidth / coarser.ratioTo(base);
                        int step = target.ratioTo(coarser);
                        int height = this.display.viewHeight / coarser.ratioTo(base);
                        scaled = downsample(scaled, width, height, step);
                     }

                     if (scaled != null) {
                        int width = this.display.viewWidth / target.ratioTo(base);
                        int height = this.display.viewHeight / target.ratioTo(base);
                        overlay = Environment.getInstance().getImageFactory().createImage(scaled, width, height, false);
                     }
                  }
               } catch (OutOfMemoryError e) {
                  // The snapshot is dropped and collection requested, and the overlay stays null.
                  this.cachedPixels = null;
                  System.gc();
               }

               // Assigned even when null, replacing any overlay from an earlier step.
               this.cachedImage = overlay;
            }

            return true;
         } else {
            // When the region checked by isBlocked is all in view, the zoom changes without
            // rebuilding the overlay.
            this.display.setZoom(this.currentZoom);
            return true;
         }
      } else {
         if (messageTarget != null) {
            messageTarget.showMessage(Environment.getString(257), 2);
         }

         return false;
      }
   }

   public void drawOverlay(GraphicsContext g) {
      if (this.running && this.isZoomable() && !this.isBlocked()) {
         ScreenPoint screenPos = this.display.toScreen(this.position);
         // The overlay covers the base view shrunk by this ratio, centred on the position.
         // Example: a 240x320 view at ratio 4 gives 60x80, drawn from 30 and 40 pixels left of and
         // above the point.
         int ratio = this.currentZoom.ratioTo(this.baseZoom);
         if (ratio <= 0) {
            return;
         }

         int width = this.display.viewWidth / ratio;
         int height = this.display.viewHeight / ratio;
         screenPos.x -= width / 2;
         screenPos.y -= height / 2;
         // After tick has stopped the preview, the overlay is dropped once its whole area is in
         // view or it lies fully off screen; that lets the next tick end the session.
         if (this.running && this.stopped) {
            if (screenPos.x <= this.display.viewWidth && screenPos.x + width >= 0 && screenPos.y <= this.display.viewHeight && screenPos.y + height >= 0) {
               LatLng topLeft = this.position.offset(-width / 2, -height / 2, this.currentZoom);
               LatLng bottomRight = this.position.offset(width / 2, height / 2, this.currentZoom);
               if (this.display.isInView(this.position, true) && this.display.isInView(topLeft, true) && this.display.isInView(bottomRight, true)) {
                  this.cachedPixels = null;
                  this.cachedImage = null;
                  return;
               }
            } else {
               this.cachedImage = null;
               this.cachedPixels = null;
            }
         }

         if (this.cachedImage != null) {
            g.drawImage(this.cachedImage, screenPos.x, screenPos.y);
         }
      }

   }

   /**
    * Monitor that saveState notifies when the tracker stops; set only by the (LocationTracker,
    * boolean, boolean) constructor.
    */
   public Object lock;
}
