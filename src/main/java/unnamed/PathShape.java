package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PathShape implements Runnable, Sizeable, FontRenderer, PositionSource {
   private LatLng start;
   private FontRenderer delegate;
   private ResourceKey[] keys;
   private ClientInfo[] clients;
   private LatLng end;
   private LatLng mid;
   private Callback sink;
   private LocationTracker[] tracks;
   private boolean flagged;
   public PathShape overlay;
   private ToggleField toggle;
   private Segment segment;
   private Canvas cache;
   private boolean enabled;
   private PathShape scratch;
   public Environment env;
   public int[] lengths;
   public int offsetX;
   public LocationTracker tracker;
   public String title;
   public int scaleX;
   public int[] xs;
   public Measurable measurable;
   public byte[] kinds;
   public int count;
   public int[] starts;
   public int[] ys;
   public int scaleY;
   public String subtitle;
   public int dataSize;
   public int offsetY;
   public String extra;

   static {
      new Object();
   }

   // Blends a horizontal span of the pixel buffer with the canvas colour.
   public void fillSpan(Canvas canvas, int alpha, int from, int to, int row) {
      int remaining = to - from;
      int index = from + row * this.offsetY;
      switch (0) {
      case 0: {
         int color = canvas.left;
         int colorAlpha = color >>> 24 & 0xff;
         if (colorAlpha != 255) {
            alpha = alpha * colorAlpha >> 8;
         }

         if (alpha != 255) {
            if (alpha != 0) {
               while (remaining > 0) {
                  int pixel = this.starts[index];
                  if (pixel != 0) {
                     int red = pixel >> 16 & 0xff;
                     int green = pixel >> 8 & 0xff;
                     int blue = pixel & 0xff;
                     this.starts[index] = -16777216 + (red + (((color >> 16 & 0xff) - red) * alpha + 128 >> 8) << 16)
                           + (green + (((color >> 8 & 0xff) - green) * alpha + 128 >> 8) << 8)
                           + (blue + (((color & 0xff) - blue) * alpha + 128 >> 8));
                  } else {
                     this.starts[index] = (alpha << 24) + (color & 0xffffff);
                  }

                  remaining--;
                  index++;
               }
            }

            break;
         }

         while (remaining-- > 0) {
            this.starts[index] = color;
            index++;
         }

         return;
      }
      case 1: {
         this.scratch.scaleX = 0;
         this.scratch.offsetX = 0;
         if (remaining > 0) {
            this.scratch.offsetX = from << 8;
            this.scratch.scaleX = row << 8;
            canvas.matrix.mapBounds(this.scratch);
            canvas.markStart(this.scratch.offsetX, this.scratch.scaleX);
            int length = ((Object[]) null).length;
            return;
         }

         break;
      }
      case 2: {
         this.scratch.scaleX = 0;
         this.scratch.offsetX = 0;
         if (remaining > 0) {
            this.scratch.offsetX = from << 8;
            this.scratch.scaleX = row << 8;
            canvas.matrix.mapBounds(this.scratch);
            canvas.markEnd(this.scratch.offsetX, this.scratch.scaleX);
            int length = ((Object[]) null).length;
            return;
         }

         break;
      }
      case 3:
      case 4: {
         this.scratch.scaleX = 0;
         this.scratch.offsetX = 0;
         PathShape pathMatrix = canvas.pathMatrix;
         if (remaining > 0) {
            this.scratch.offsetX = from << 8;
            this.scratch.scaleX = row << 8;
            pathMatrix.mapBounds(this.scratch);
            int length = ((Object[]) null).length;
         }

         break;
      }
      default:
         break;
      }
   }

   public boolean getTile(TileRequest request, boolean load) {
      TileEntry windEntry = null;
      TileKey key = request.key;
      if (this.enabled && key.zoom.level >= 9 && key.zoom.level <= 19) {
         TileKey windKey = toKey(request.key);
         windEntry = this.env.lookup(windKey, load);
      }

      int age = 0;
      if (this.enabled) {
         TileEntry entry = this.env.lookup(toKey(request.key), false);
         if (entry != null && entry.isReady()) {
            if (!entry.isComplete()) {
               age = (int) entry.getAge();
            }

            entry.lastUsed = System.currentTimeMillis();
         }
      }

      int trackerHash;
      if (this.tracker != null) {
         trackerHash = this.tracker.cacheKey();
      } else {
         trackerHash = 0;
      }

      int version = age * 29 + trackerHash;
      if (!request.isVisible() || request.pending || request.version == version) {
         return false;
      }

      if (windEntry == null && this.tracker == null || request.version != 0) {
         if (request.version != 0 && request.version != version) {
            request.reset();
            request.getImage();
         }

         return true;
      }

      if (windEntry != null && !windEntry.isReady()) {
         windEntry = null;
      }

      LayerSet layers = new LayerSet();
      if (windEntry != null) {
         Canvas windCanvas = new Canvas(false, false, false);
         PathShape overlay = this.overlay;
         windEntry.lastUsed = System.currentTimeMillis();
         WindVector[][] vectors = windEntry.tiles;
         TileKey entryKey = windEntry.key;
         ZoomLevel zoom = entryKey.zoom;
         boolean fixed = windEntry.fixed;
         int outlineWidth;
         if (zoom.level <= 13) {
            if (zoom.level <= 11) {
               if (zoom.level > 9) {
                  outlineWidth = 6;
               } else {
                  outlineWidth = 5;
               }
            } else {
               outlineWidth = 8;
            }
         } else {
            outlineWidth = 9;
         }

         int outlineStroke = outlineWidth << 8;
         Canvas outlinePath = windCanvas.newPath();
         for (int row = 0; row < vectors.length; row++) {
            WindVector[] line = vectors[row];
            drawWind(outlinePath, line[0], zoom, false, fixed);
            for (int column = 1; column < line.length; column++) {
               WindVector vector = line[column];
               boolean connect;
               if (vector.isCalm()) {
                  connect = false;
               } else {
                  connect = true;
               }

               drawWind(outlinePath, vector, zoom, connect, fixed);
            }
         }

         windCanvas.draw(outlinePath, -2130706433, outlineStroke);
         ZoomLevel lineZoom = entryKey.zoom;
         boolean lineFixed = windEntry.fixed;
         int lineWidth;
         if (lineZoom.level <= 13) {
            if (lineZoom.level <= 11) {
               lineWidth = 2;
            } else {
               lineWidth = 3;
            }
         } else {
            lineWidth = 4;
         }

         int stroke = lineWidth << 8;
         for (int row = 0; row < vectors.length; row++) {
            WindVector[] line = vectors[row];
            WindVector first = line[0];
            Canvas path = overlay.buildWindLayer(windCanvas, first, lineZoom, lineFixed);
            int color = colorOf(first);
            for (int column = 1; column < line.length; column++) {
               WindVector vector = line[column];
               boolean connect;
               if (!vector.isCalm()) {
                  connect = true;
               } else {
                  connect = false;
               }

               drawWind(path, vector, lineZoom, connect, lineFixed);
               if (!vector.isCalm()) {
                  int vectorColor = colorOf(vector);
                  // a colour change starts a new path segment
                  if (vectorColor != color) {
                     drawWithOutline(windCanvas, path, color, stroke);
                     path = overlay.buildWindLayer(windCanvas, vector, lineZoom, lineFixed);
                     color = vectorColor;
                  }
               }
            }

            drawWithOutline(windCanvas, path, color, stroke);
         }

         layers.add(windCanvas.layer, -1);
      }

      if (this.tracker != null) {
         Canvas trackCanvas = Canvas.forTracker(this.tracker, request.key);
         if (trackCanvas != null) {
            layers.add(trackCanvas, -1);
         }
      }

      RenderedTile image;
      if (Canvas.hasContent(layers)) {
         if (this.cache == null) {
            this.cache = new Canvas(128, 128);
         }

         image = this.cache.render(request.getImage(), layers);
      } else {
         image = null;
      }

      if (image != null) {
         request.setImage(image, version);
         return true;
      }

      request.setImage(request.getImage(), version);
      return true;
   }

   public static boolean hasLocalAuth() {
      int found;
      if (TileEntry.lookup("local") != null) {
         found = 1;
      } else {
         found = 0;
      }

      if (found == 0) {
         return false;
      }

      return true;
   }

   public static boolean isAuthAvailable() {
      if (!hasLocalAuth()) {
         return false;
      }

      return true;
   }

   public static boolean isSupported() {
      return false;
   }

   public boolean areWindTilesReady(MapController controller) {
      TileKey[] tileKeys = controller.tileKeys;
      if (tileKeys != null) {
         for (int index = 0; index < tileKeys.length; index++) {
            TileEntry entry = this.env.lookup(toKey(tileKeys[index]), false);
            if (entry == null || !entry.isReady() || !entry.isComplete() && entry.getAge() != 0L) {
               return false;
            }
         }
      }

      return true;
   }

   public void writeTo(DataOutput output) throws IOException {
      ProtoMessage request = new ProtoMessage(ClientStateEnvelopes.REQUEST);
      request.setInt(1, 0);
      ProtoMessage body = new ProtoMessage(ProtoFields.ROOT);
      request.setMessage(2, body);
      ProtoMessage network = new ProtoMessage(ProtoFields.SESSION);
      body.addMessage(4, network);
      ProtoMessage client = new ProtoMessage(ProtoFields.CLIENT);
      String sessionKey = Preferences.getSessionKey();
      if (!TextUtils.isEmpty(sessionKey)) {
         client.setString(3, sessionKey);
      }

      if (this.keys != null) {
         client.setString(6, this.keys[0].toCellString());
         network.setString(1, this.keys[0].toNetworkString());
      }

      body.setMessage(1, client);
      output.writeInt(request.getSize());
      request.writeTo((OutputStream) output);
   }

   public boolean readFrom(DataInput input) throws IOException {
      ProtoMessage response = new ProtoMessage(ClientStateEnvelopes.REPLY);
      int size = input.readInt();
      response.readFrom((InputStream) input, size);
      switch (response.getInt(1)) {
      case 0: {
         ProtoMessage body = response.getMessage(2);
         if (body.hasField(3)) {
            Preferences.setSessionKey(body.getString(3));
         }

         LocationTracker track = LocationTracker.fromMessage(body.getMessageAt(2, 0));
         this.tracks[0] = track;
         break;
      }
      default:
         this.tracks[0] = LocationTracker.createEmpty();
         break;
      }

      if (this.sink != null) {
         this.sink.onTracks(this.tracks);
      }

      return true;
   }

   public ProtoMessage encodeState() {
      ProtoMessage state = new ProtoMessage(MessageType.STATE);
      state.setInt(1, this.count);
      int value;
      if (this.offsetY == 0) {
         if (!this.toggle.checked) {
            value = 0;
         } else {
            value = 1;
         }
      } else if (this.offsetY == 1) {
         value = this.segment.getSelectedIndex();
      } else {
         value = -1;
      }

      state.setInt(2, value);
      return state;
   }

   public ProtoMessage encodeInfo() {
      ProtoMessage info = new ProtoMessage(MessageType.INFO);
      info.addString(1, this.subtitle);
      info.addString(2, this.title);
      if (!TextUtils.isEmpty(this.extra)) {
         info.addString(3, this.extra);
      }

      return info;
   }

   public void setMeasurables(Measurable[] list) {
      int given;
      if (list == null) {
         given = 0;
      } else {
         given = list.length;
      }

      int own;
      if (this.measurable != null) {
         own = 1;
      } else {
         own = 0;
      }

      int total = given + own;
      if (total != 0) {
         if (this.measurable != null) {
            Measurable[] all = new Measurable[total];
            if (list != null) {
               System.arraycopy(list, 0, all, 0, list.length);
            }

            all[total - 1] = this.measurable;
            this.tracker = new LocationTracker(all);
         } else if (list != null) {
            this.tracker = new LocationTracker(list);
            return;
         }

         return;
      }

      this.tracker = null;
   }

   public void removeAt(int segmentIndex) {
      if (segmentIndex >= 0 && segmentIndex <= this.count - 1) {
         int segmentStart = this.starts[segmentIndex];
         int segmentLength = this.lengths[segmentIndex];
         int tail = this.dataSize - segmentStart - segmentLength;
         if (tail > 0) {
            System.arraycopy(this.xs, segmentStart + segmentLength, this.xs, segmentStart, tail);
            System.arraycopy(this.ys, segmentStart + segmentLength, this.ys, segmentStart, tail);
         }

         this.dataSize -= segmentLength;
         for (int index = segmentIndex + 1; index < this.count; index++) {
            this.starts[index] -= segmentLength;
         }

         int following = this.count - segmentIndex - 1;
         if (following > 0) {
            System.arraycopy(this.starts, segmentIndex + 1, this.starts, segmentIndex, following);
            System.arraycopy(this.lengths, segmentIndex + 1, this.lengths, segmentIndex, following);
         }

         this.count--;
      }
   }

   public void insertAt(int position, int[] newXs, int[] newYs, int amount) {
      int last = this.count - 1;
      int segmentLength = this.lengths[last];
      if (position >= segmentLength - 1) {
         position = segmentLength - 1;
      }

      int moved = segmentLength - position - 1;
      int base = position + this.starts[last];
      System.arraycopy(this.xs, base + 1, this.xs, base + 1 + amount, moved);
      System.arraycopy(this.ys, base + 1, this.ys, base + 1 + amount, moved);
      for (int index = 0; index < amount; index++) {
         this.xs[base + 1 + index] = newXs[index];
         this.ys[base + 1 + index] = newYs[index];
      }

      this.lengths[last] += amount;
   }

   public void addPoint(int x, int y, byte kind) {
      if (this.dataSize == this.kinds.length - 1) {
         int capacity = this.kinds.length + 16;
         int[] newXs = new int[capacity];
         int[] newYs = new int[capacity];
         byte[] newKinds = new byte[capacity];
         System.arraycopy(this.lengths, 0, newXs, 0, this.dataSize);
         System.arraycopy(this.ys, 0, newYs, 0, this.dataSize);
         System.arraycopy(this.kinds, 0, newKinds, 0, this.dataSize);
         this.lengths = newXs;
         this.ys = newYs;
         this.kinds = newKinds;
      }

      this.lengths[this.dataSize] = x;
      this.ys[this.dataSize] = y;
      this.kinds[this.dataSize] = kind;
      this.dataSize++;
   }

   public void appendSegment(int[] pointXs, int[] pointYs, int length, int reserve) {
      int segmentIndex = this.count;
      if (this.count + 1 > this.starts.length) {
         int growth = MathUtil.max(1, 16);
         int[] newStarts = new int[this.count + growth];
         System.arraycopy(this.starts, 0, newStarts, 0, this.count);
         this.starts = newStarts;
         int[] newLengths = new int[this.count + growth];
         System.arraycopy(this.lengths, 0, newLengths, 0, this.count);
         this.lengths = newLengths;
      }

      this.starts[segmentIndex] = this.dataSize;
      this.lengths[segmentIndex] = length;
      this.count++;
      this.ensureCapacity(reserve);
      this.dataSize += reserve;
      System.arraycopy(pointXs, 0, this.xs, this.starts[segmentIndex], this.lengths[segmentIndex]);
      System.arraycopy(pointYs, 0, this.ys, this.starts[segmentIndex], this.lengths[segmentIndex]);
   }

   public void appendPoint(int x, int y) {
      if (this.count + 1 > this.lengths.length) {
         int growth = MathUtil.max(1, 16);
         int[] newLengths = new int[this.count + growth];
         System.arraycopy(this.lengths, 0, newLengths, 0, this.count);
         this.lengths = newLengths;
         int[] newXs = new int[this.count + growth];
         System.arraycopy(this.xs, 0, newXs, 0, this.count);
         this.xs = newXs;
      }

      this.lengths[this.count] = x;
      this.xs[this.count] = y;
      this.count++;
   }

   public void mapBounds(PathShape point, PathShape result) {
      int x = MathUtil.mul(this.scaleX, point.offsetX) + this.dataSize;
      if (this.offsetY != 0) {
         x += MathUtil.mul(this.offsetY, point.scaleX);
      }

      int y = MathUtil.mul(this.scaleY, point.scaleX) + this.count;
      if (this.offsetX != 0) {
         y += MathUtil.mul(this.offsetX, point.offsetX);
      }

      result.offsetX = x >> 8;
      result.scaleX = y >> 8;
   }

   public void mapBounds(PathShape point) {
      int x = MathUtil.mul(this.scaleX, point.offsetX) + this.dataSize;
      if (this.offsetY != 0) {
         x += MathUtil.mul(this.offsetY, point.scaleX);
      }

      int y = MathUtil.mul(this.scaleY, point.scaleX) + this.count;
      if (this.offsetX != 0) {
         y += MathUtil.mul(this.offsetX, point.offsetX);
      }

      point.offsetX = x;
      point.scaleX = y;
   }

   // Like mapBounds, but without the translation part.
   private void applyTo(PathShape point) {
      int x = MathUtil.mul(this.scaleX, point.offsetX);
      if (this.offsetY != 0) {
         x += MathUtil.mul(this.offsetY, point.scaleX);
      }

      int y = MathUtil.mul(this.scaleY, point.scaleX);
      if (this.offsetX != 0) {
         y += MathUtil.mul(this.offsetX, point.offsetX);
      }

      point.offsetX = x;
      point.scaleX = y;
   }

   public void compose(PathShape other) {
      int newScaleX = MathUtil.mul(this.scaleX, other.scaleX);
      int newScaleY = MathUtil.mul(this.scaleY, other.scaleY);
      int newX = MathUtil.mul(this.dataSize, other.scaleX) + other.dataSize;
      int newY = MathUtil.mul(this.count, other.scaleY) + other.count;
      int newOffsetX = 0;
      int newOffsetY = 0;
      if (this.offsetX != 0 || this.offsetY != 0 || other.offsetX != 0 || other.offsetY != 0) {
         newScaleX += MathUtil.mul(this.offsetX, other.offsetY);
         newScaleY += MathUtil.mul(this.offsetY, other.offsetX);
         newOffsetX = MathUtil.mul(this.scaleX, other.offsetX) + MathUtil.mul(this.offsetX, other.scaleY);
         newOffsetY = MathUtil.mul(this.offsetY, other.scaleX) + MathUtil.mul(this.scaleY, other.offsetY);
         newX += MathUtil.mul(this.count, other.offsetY);
         newY += MathUtil.mul(this.dataSize, other.offsetX);
      }

      this.scaleX = newScaleX;
      this.offsetX = newOffsetX;
      this.offsetY = newOffsetY;
      this.scaleY = newScaleY;
      this.dataSize = newX;
      this.count = newY;
   }

   public PathShape invert() {
      PathShape inverse = new PathShape(false, false, false, false, false);
      PathShape point = new PathShape();
      if (this.offsetX == 0 && this.offsetY == 0) {
         inverse.scaleX = MathUtil.div(65536, this.scaleX);
         inverse.scaleY = MathUtil.div(65536, this.scaleY);
         inverse.dataSize = -MathUtil.mul(inverse.scaleX, this.dataSize);
         inverse.count = -MathUtil.mul(inverse.scaleY, this.count);
      } else {
         int fixedScaleX = MathUtil.div(this.scaleX, 65536);
         int fixedOffsetX = MathUtil.div(this.offsetX, 65536);
         int fixedOffsetY = MathUtil.div(this.offsetY, 65536);
         int determinant = MathUtil.mul(fixedScaleX, MathUtil.div(this.scaleY, 65536)) - MathUtil.mul(fixedOffsetX, fixedOffsetY);
         if (determinant != 0) {
            inverse.scaleX = MathUtil.div(this.scaleY, determinant);
            inverse.offsetX = -MathUtil.div(this.offsetX, determinant);
            inverse.offsetY = -MathUtil.div(this.offsetY, determinant);
            inverse.scaleY = MathUtil.div(this.scaleX, determinant);
            point.offsetX = this.dataSize;
            point.scaleX = this.count;
            inverse.applyTo(point);
            inverse.dataSize = -point.offsetX;
            inverse.count = -point.scaleX;
            return inverse;
         }
      }

      return inverse;
   }

   private static void drawWind(Canvas path, WindVector vector, ZoomLevel zoom, boolean connect, boolean fixed) {
      int x = vector.posX << 8;
      int y = vector.posY << 8;
      int length;
      if (zoom.level > 10) {
         length = 5;
      } else {
         length = 4;
      }

      int direction = vector.azimuth;
      if (!fixed) {
         direction += 180;
      }

      int endX = x + (length << 7) * LocationTracker.sinLookup(direction) / 250;
      int endY = y + (length << 7) * LocationTracker.cosLookup(direction) / 250;
      if (connect) {
         path.lineTo(endX, endY);
         return;
      }

      path.moveTo(endX, endY);
   }

   public void fillRect(int color, Canvas rect) {
      int width = rect.right - rect.left;
      int rows = rect.bottom - rect.top;
      int offset = rect.top * this.offsetY;
      int[] pixels = this.starts;
      while (rows-- > 0) {
         int index = rect.left + offset;
         int remaining = width;
         while (remaining-- > 0) {
            pixels[index] = color;
            index++;
         }

         offset += this.offsetY;
      }
   }

   public static PathShape roundedRect(int x, int y, int width, int height, int radius) {
      int halfWidth = radius;
      int halfHeight = radius;
      PathShape path = new PathShape(18);
      int maxY = y + height;
      int radiusX = MathUtil.min(width / 2, halfWidth);
      int radiusY = MathUtil.min(height / 2, halfHeight);
      int maxX = x + width;
      if (radiusX != 0 && radiusY != 0) {
         // control point distance for a quarter-circle Bezier approximation
         int controlX = MathUtil.mul(29341, radiusX);
         int controlY = MathUtil.mul(29341, radiusY);
         path.moveTo(maxX - radiusX, y);
         path.cubicTo(maxX - controlX, y, maxX, y + controlY, maxX, y + radiusY);
         path.lineTo(maxX, maxY - radiusY);
         path.cubicTo(maxX, maxY - controlY, maxX - controlX, maxY, maxX - radiusX, maxY);
         path.lineTo(x + radiusX, maxY);
         path.cubicTo(x + controlX, maxY, x, maxY - controlY, x, maxY - radiusY);
         path.lineTo(x, y + radiusY);
         path.cubicTo(x, y + controlY, x + controlX, y, x + radiusX, y);
         path.closePath();
         return path;
      }

      path.moveTo(x, y);
      path.lineTo(maxX, y);
      path.lineTo(maxX, maxY);
      path.lineTo(x, maxY);
      path.closePath();
      return path;
   }

   public boolean isEnabled2() {
      return this.enabled;
   }

   public boolean isVisible() {
      return this.enabled;
   }

   public LocationTracker getPath() {
      return this.tracker;
   }

   public int getFontHeight() {
      return this.delegate.getFontHeight();
   }

   public int getColor() {
      return this.delegate.getColor();
   }

   public int getBaseline() {
      return this.delegate.getBaseline();
   }

   public int getRequestType() {
      return 41;
   }

   public Canvas transformBounds(Canvas rect) {
      Canvas result = new Canvas(false, false, false, false);
      PathShape corner = new PathShape();
      PathShape mapped = new PathShape();
      if (!rect.isEmpty()) {
         corner.offsetX = rect.left;
         corner.scaleX = rect.top;
         mapped.offsetX = 0;
         mapped.scaleX = 0;
         this.mapBounds(corner, mapped);
         result.include(mapped);
         corner.offsetX = rect.right;
         this.mapBounds(corner, mapped);
         result.include(mapped);
         corner.scaleX = rect.bottom;
         this.mapBounds(corner, mapped);
         result.include(mapped);
         corner.offsetX = rect.left;
         this.mapBounds(corner, mapped);
         result.include(mapped);
      }

      return result;
   }

   public int angle(int length) {
      PathShape origin = new PathShape();
      PathShape alongX = new PathShape();
      PathShape alongY = new PathShape();
      origin.scaleX = 0;
      origin.offsetX = 0;
      this.applyTo(origin);
      alongX.offsetX = length;
      alongX.scaleX = 0;
      this.applyTo(alongX);
      alongY.offsetX = 0;
      alongY.scaleX = length;
      this.applyTo(alongY);
      return MathUtil.max(origin.distanceTo(alongX), origin.distanceTo(alongY));
   }

   public boolean isClosed() {
      if (this.count > 1 && this.lengths[this.count - 1] == this.lengths[0] && this.xs[this.count - 1] == this.xs[0]) {
         return true;
      }

      return false;
   }

   public boolean isSegmentClosed(int segmentIndex) {
      if (this.lengths[segmentIndex] > 1
            && this.xs[this.starts[segmentIndex] + this.lengths[segmentIndex] - 1] == this.xs[this.starts[segmentIndex]]
            && this.ys[this.starts[segmentIndex] + this.lengths[segmentIndex] - 1] == this.ys[this.starts[segmentIndex]]) {
         return true;
      }

      return false;
   }

   private void ensureCapacity(int extraPoints) {
      if (this.dataSize + extraPoints > this.xs.length) {
         int growth = MathUtil.max(extraPoints, 64);
         int[] newXs = new int[this.dataSize + growth];
         System.arraycopy(this.xs, 0, newXs, 0, this.dataSize);
         this.xs = newXs;
         int[] newYs = new int[this.dataSize + growth];
         System.arraycopy(this.ys, 0, newYs, 0, this.dataSize);
         this.ys = newYs;
      }
   }

   public void closeRing() {
      if (!this.isClosed() && this.count > 1) {
         this.appendPoint(this.lengths[0], this.xs[0]);
      }
   }

   public boolean isEnabled() {
      return this.flagged;
   }

   public PathShape() {
   }

   public PathShape(boolean ignored, boolean ignored2, boolean ignored3, boolean ignored4, boolean ignored5, boolean ignored6) {
   }

   public PathShape(boolean ignored, boolean ignored2, boolean ignored3, boolean ignored4) {
   }

   public PathShape(int[] initialLengths, int[] initialXs, int count, int capacity) {
      this.count = count;
      this.lengths = new int[capacity];
      this.xs = new int[capacity];
      System.arraycopy(initialLengths, 0, this.lengths, 0, this.count);
      System.arraycopy(initialXs, 0, this.xs, 0, this.count);
   }

   public PathShape(int capacity, boolean ignored) {
      this.lengths = new int[capacity];
      this.xs = new int[capacity];
   }

   public PathShape(int capacity) {
      this.lengths = new int[capacity];
      this.ys = new int[capacity];
      this.kinds = new byte[capacity];
   }

   public PathShape(boolean ignored, boolean ignored2, boolean ignored3, boolean ignored4, boolean ignored5) {
      this.scaleX = 65536;
      this.scaleY = 65536;
   }

   public PathShape(PathShape other) {
      this.scaleX = 65536;
      this.scaleY = 65536;
      this.scaleX = other.scaleX;
      this.offsetX = other.offsetX;
      this.offsetY = other.offsetY;
      this.scaleY = other.scaleY;
      this.dataSize = other.dataSize;
      this.count = other.count;
   }

   public void setTranslation(int x, int y) {
      this.scaleX = 65536;
      this.scaleY = 65536;
      this.offsetY = 0;
      this.offsetX = 0;
      this.dataSize = x;
      this.count = y;
   }

   public PathShape(int x, int y) {
      this.offsetX = x;
      this.scaleX = y;
   }

   private PathShape(int count, int offsetY, boolean ignored, boolean ignored2) {
      this.count = count;
      this.offsetY = offsetY;
   }

   public PathShape(RouteContext context, String subtitle, String title, String extra) {
      this.subtitle = subtitle;
      this.title = title;
      this.extra = extra;
   }

   public PathShape(LatLng start, String title, String subtitle, String extra, LatLng mid, LatLng end) {
      this.start = start;
      this.title = title;
      this.subtitle = subtitle;
      this.extra = extra;
      this.mid = mid;
      this.end = end;
   }

   public PathShape(ResourceKey[] keys, ClientInfo[] clients, boolean enabled, boolean flagged, Callback sink) {
      this.keys = keys;
      this.clients = clients;
      this.sink = sink;
      this.enabled = enabled;
      this.flagged = flagged;
      this.tracks = new LocationTracker[1];
   }

   public PathShape(LocationTracker tracker, LatLng start, int offsetY, int scaleY, String subtitle, int count, boolean flagged) {
      this.tracker = tracker;
      this.start = start;
      this.offsetY = offsetY;
      this.scaleY = scaleY;
      this.subtitle = subtitle;
      this.count = count;
      this.flagged = flagged;
   }

   public final int distanceTo(PathShape other) {
      return MathUtil.distance(other.offsetX - this.offsetX, other.scaleX - this.scaleX);
   }

   private Canvas buildWindLayer(Canvas canvas, WindVector vector, ZoomLevel zoom, boolean fixed) {
      Canvas path = canvas.newPath();
      drawWind(path, vector, zoom, false, fixed);
      return path;
   }

   private static TileKey toKey(TileKey key) {
      return new TileKey((byte) 4, key);
   }

   public static PathShape rectPath(int minX, int minY, int maxX, int maxY) {
      PathShape path = new PathShape(6);
      path.moveTo(minX, minY);
      path.lineTo(maxX, minY);
      path.lineTo(maxX, maxY);
      path.lineTo(minX, maxY);
      path.closePath();
      return path;
   }

   public static PathShape ofSegment(int count, Segment segment) {
      PathShape shape = new PathShape(count, 1, false, false);
      shape.segment = segment;
      return shape;
   }

   public static PathShape ofToggle(int count, ToggleField toggle) {
      PathShape shape = new PathShape(count, 0, false, false);
      shape.toggle = toggle;
      return shape;
   }

   private static int parseOrMinus(String text) {
      if (text != null) {
         try {
            return Integer.parseInt(text);
         } catch (NumberFormatException e) {
         }
      }

      return -1;
   }

   public static FontRenderer wrap(FontRenderer renderer) {
      if ("ja".equals(Environment.getLanguage())) {
         return new PathShape(renderer);
      }

      return renderer;
   }

   private static void drawWithOutline(Canvas canvas, Canvas path, int color, int stroke) {
      if (color == 1627382784 || color == 815333376) {
         int outlineColor;
         if (color != 1627382784) {
            outlineColor = -1605894144;
         } else {
            outlineColor = 1627372032;
         }

         canvas.draw(path, outlineColor, stroke + 384);
      }

      canvas.draw(path, color, stroke);
   }

   public static void registerAuth() {
      MapController.getInstance().put("Auth", TileEntry.lookup("local"));
   }

   private PathShape(FontRenderer delegate) {
      this.delegate = delegate;
   }

   public void setEnvironment(Environment env) {
      this.env = env;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public void resetBuffers() {
      if (this.xs.length - 1024 > 64) {
         this.xs = new int[1024];
         this.ys = new int[1024];
      }

      if (this.starts.length - 128 > 16) {
         this.starts = new int[128];
         this.lengths = new int[128];
      }

      this.dataSize = 0;
      this.count = 0;
   }

   public void closePath() {
      if (this.dataSize <= 0 || this.kinds[this.dataSize - 1] != 5) {
         this.addPoint(0, 0, (byte) 5);
      }
   }

   public static PathShape parse(String text) {
      String[] parts = TextUtils.split(text, '\u0004');
      LatLng start = LatLng.parse(parts[0]);
      String title;
      if (parts.length > 1) {
         title = parts[1];
      } else {
         title = "";
      }

      String subtitle;
      if (parts.length > 2) {
         subtitle = parts[2];
      } else {
         subtitle = "";
      }

      String extra;
      if (parts.length > 3) {
         extra = parts[3];
      } else {
         extra = "";
      }

      LatLng mid;
      if (parts.length > 4) {
         mid = LatLng.parse(parts[4]);
      } else {
         mid = null;
      }

      LatLng end;
      if (parts.length > 5) {
         end = LatLng.parse(parts[5]);
      } else {
         end = null;
      }

      return new PathShape(start, title, subtitle, extra, mid, end);
   }

   public PathShape(boolean ignored, boolean ignored2, boolean ignored3) {
      this.xs = new int[1024];
      this.ys = new int[1024];
      this.starts = new int[128];
      this.lengths = new int[128];
   }

   public PathShape(int width, int height, boolean ignored) {
      this.scratch = new PathShape();
      this.offsetY = width;
      this.offsetX = height;
      this.dataSize = width * height;
      this.starts = new int[this.dataSize];
   }

   public void appendLine(int x, int y) {
      this.ensureCapacity(1);
      this.xs[this.dataSize] = x;
      this.ys[this.dataSize] = y;
      this.dataSize++;
      this.lengths[this.count - 1]++;
   }

   public void setPointAt(int position, int x, int y) {
      int last = this.count - 1;
      int index = position + this.starts[last];
      this.xs[index] = x;
      this.ys[index] = y;
   }

   private static int colorOf(WindVector vector) {
      if (!vector.isCalm()) {
         if (vector.hasSpeed()) {
            if (vector.speed >= 25) {
               if (vector.speed >= 50) {
                  return 1610660864;
               }

               return 1627382784;
            }

            return 815333376;
         }

         return 1624363473;
      }

      return 16777215;
   }

   public void activate() {
      this.env.activate();
   }

   public void deactivate() {
      this.env.deactivate();
      this.cache = null;
   }

   public void register() {
      MapController.getInstance().addOverlay(this);
   }

   public void clearPoints() {
      this.count = 0;
   }

   public PathShape(boolean ignored, boolean ignored2) {
      this(false);
   }

   public void setLayouts(Measurable layouts) {
      this.measurable = layouts;
      this.setMeasurables((Measurable[]) null);
   }

   public void setColorValue(int style) {
      this.delegate.setColorValue(style);
   }

   public int stringWidth(String text) {
      return this.delegate.stringWidth(TextCodec.encode(text));
   }

   public int substringWidth(String text, int offset, int length) {
      return this.delegate.stringWidth(TextCodec.encode(text.substring(offset, offset + length)));
   }

   public int charWidth(char character) {
      String text = String.valueOf(character);
      return this.delegate.stringWidth(TextCodec.encode(text));
   }

   public void drawString(GraphicsContext graphics, String text, int x, int y) {
      this.delegate.drawString(graphics, TextCodec.encode(text), x, y);
   }

   public void appendSegment(int[] pointXs, int[] pointYs, int length) {
      this.appendSegment(pointXs, pointYs, length, length);
   }

   public void drawSubstring(GraphicsContext graphics, String text, int offset, int length, int x, int y) {
      this.drawString(graphics, text.substring(offset, offset + length), x, y);
   }

   private void cubicTo(int control1X, int control1Y, int control2X, int control2Y, int endX, int endY) {
      this.addPoint(control1X, control1Y, (byte) 4);
      this.addPoint(control2X, control2Y, (byte) 4);
      this.addPoint(endX, endY, (byte) 4);
   }

   public void lineTo(int x, int y) {
      this.addPoint(x, y, (byte) 2);
   }

   public void moveTo(int x, int y) {
      this.addPoint(x, y, (byte) 1);
   }

   public Canvas bounds() {
      int maxY = Integer.MIN_VALUE;
      int minY = Integer.MAX_VALUE;
      int minX = Integer.MAX_VALUE;
      int maxX = Integer.MIN_VALUE;
      for (int index = 0; index < this.dataSize; index++) {
         switch (this.kinds[index]) {
         case 1:
         case 2:
         case 3:
         case 4:
            if (this.lengths[index] < minX) {
               minX = this.lengths[index];
            }

            if (this.lengths[index] > maxX) {
               maxX = this.lengths[index];
            }

            if (this.ys[index] < minY) {
               minY = this.ys[index];
            }

            if (this.ys[index] > maxY) {
               maxY = this.ys[index];
            }
            break;
         default:
            break;
         }
      }

      return new Canvas(minX, minY, maxX, maxY);
   }

   public ResourceKey currentCellId() {
      int cellId = parseOrMinus(System.getProperty("CellID"));
      if (cellId != -1) {
         int networkCode = -1;
         int areaCode = parseOrMinus(System.getProperty("LocAreaCode"));
         int countryCode = -1;
         String imsi = System.getProperty("IMSI");
         if (imsi != null && imsi.length() >= 6) {
            networkCode = parseOrMinus(imsi.substring(3, 6));
            countryCode = parseOrMinus(imsi.substring(0, 3));
         }

         return ResourceKey.create(null, -1, cellId, areaCode, -1, -1, -1, countryCode, networkCode, -1);
      }

      ResourceKey.refresh();
      return ResourceKey.empty();
   }

   public void run() {
      ResourceKey cell = ResourceKey.current();
      ClientInfo client = ClientInfo.getInstance();
      if (cell.isValid() || !client.isEmpty() || this.tracker != null) {
         MapActionHandler action = new MapActionHandler(this.start, this.offsetY, this.scaleY, cell, client, this.tracker, this.subtitle, this.count, this.flagged, null);
         MapController.getInstance().submit(action);
      }
   }

   public void writeTo(StringBuffer buffer) {
      buffer.append(this.start.toString());
      buffer.append('\u0004');
      buffer.append(TextUtils.escape(this.title));
      buffer.append('\u0004');
      buffer.append(TextUtils.escape(this.subtitle));
      buffer.append('\u0004');
      buffer.append(TextUtils.escape(this.extra));
      buffer.append('\u0004');
      if (this.mid != null) {
         buffer.append(this.mid.toString());
      }

      buffer.append('\u0004');
      if (this.end != null) {
         buffer.append(this.end.toString());
      }
   }

   public PathShape(boolean ignored) {
      this.overlay = new PathShape(false, false, false, false);
      this.setMeasurables((Measurable[]) null);
   }
}
