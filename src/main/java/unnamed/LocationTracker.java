/*
 * Collects position fixes from a list of providers, picks one of them, and forwards its fixes and
 * status events to registered observers, while onPosition uses timers and distances to decide when
 * to start route sessions. The same class also holds six affine shift coefficients loaded from a
 * data store and applied by projectPoint, a timed route model read by interpolatePosition, and a
 * composite overlay that caches packed pixel paths per zoom level and draws them clipped to the
 * view. Each constructor sets only the fields its role uses, and several fields such as
 * segmentIndex, offsetY and accuracy mean different things in different roles. Pixel points are
 * packed into a long with x in the high 32 bits and y in the low 32 bits.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class LocationTracker
    implements PositionSource, Sizeable, Runnable, Tickable, Observer, DirectionsModel {
	
	/**
	 * Overlays drawn by draw; set only by the Measurable[] constructor, and their indexes match
	 * the first index of segmentCache.
	 */
	private Measurable[] overlays;
	/**
	 * Observers called by fireLocation and fireStatus, which iterate while holding the vector's
	 * own lock.
	 */
	private Vector listeners;
	public LatLng[] route;
	/**
	 * In onPosition this is the time of the first fix or of the last switch of finished; in the
	 * route role interpolatePosition treats it as the animation duration.
	 */
	private long startTime;
	private LatLng lastPosition;
	/**
	 * Read from the store; projectPoint treats half of it as the distance a position may move
	 * before counting as a shift.
	 */
	private int validBoxSize;
	/**
	 * Fixed-point factor: a coefficient equal to scale multiplies by 1, and isNearLastPosition
	 * treats 360 * scale as one full turn of longitude.
	 */
	private static final long scale = 1000000;
	/**
	 * One entry per whole degree, read as unsigned by sinLookup and cosLookup, which need indexes
	 * 0 through 90.
	 */
	private static final byte[] sinTable;

	static {
		// The first character holds the entry count; characters above 127 stand for negative bytes
		int pos = 1;
		char length = "\133\0\4\11\15\21\26\32\36\43\47\53\60\64\70\74\101\105\111\115\121\126\132\136\142\146\152\156\161\165\171\175\376\373\367\363\360\354\351\345\342\336\333\330\325\321\316\313\310\305\302\277\275\272\267\265\262\260\255\253\251\246\244\242\240\236\234\233\231\227\226\224\223\221\220\217\216\214\213\212\212\211\210\207\207\206\206\206\205\205\205\205"
				.charAt(0);
		byte[] table = new byte[length];
		for (int i = 0; i < length; i++) {
			// The same literal is read again, one character per entry, starting after the count
			// character.
			int value = "\133\0\4\11\15\21\26\32\36\43\47\53\60\64\70\74\101\105\111\115\121\126\132\136\142\146\152\156\161\165\171\175\376\373\367\363\360\354\351\345\342\336\333\330\325\321\316\313\310\305\302\277\275\272\267\265\262\260\255\253\251\246\244\242\240\236\234\233\231\227\226\224\223\221\220\217\216\214\213\212\212\211\210\207\207\206\206\206\205\205\205\205"
					.charAt(pos);
			pos++;
			if (value > 127) {
				value = 127 - value;
			}
			// The cast keeps the low eight bits; the lookups mask with 0xFF to read them back as 0
			// to 255.
			table[i] = (byte) value;
		}
		sinTable = table;
	}

	/**
	 * Reference point that onPosition measures against; projectPoint replaces it on a shift and
	 * writeTo serializes it, so writeTo needs it non-null.
	 */
	public LatLng targetPosition;
	/**
	 * Affine terms: fx = (c0 + c1*lat + c2*lng) / scale and fy = (c3 + c4*lat + c5*lng) / scale.
	 */
	private long[] coefficients;
	/**
	 * Holds the end index in the route role, the x offset after projectPoint, and the id from
	 * nextId that getCacheId returns.
	 */
	private int segmentIndex;
	/**
	 * offsetY is the start index, the y offset or the line color by role; accuracy is a counter in
	 * onPosition, the width in getLineWidth and the curve choice in interpolate.
	 */
	public int offsetY, accuracy;
	public LocationTracker2[] providers;
	/**
	 * finished picks the branch in onPosition and cancels the delayed start in run; started tells
	 * resume whether the delayed start thread may be launched.
	 */
	public boolean finished;
	public boolean started;
	/**
	 * 0 means the stored coefficients were loaded, as isSynced reports.
	 */
	private int state;
	private static LocationTracker instance;

	/**
	 * Returns the route array itself; buildPathCache uses it as layer 0.
	 */
	public final LatLng[] getStartItems() {
		return route;
	}
	/**
	 * Store entry read by the default constructor and rewritten by readFrom.
	 */
	private static String storeKey = "savedLocationShiftCoefficients";
	public int getProviderIndex() {
		LocationTracker2 locationTracker2 = selectProvider();
		return locationTracker2 == null ? -1 : locationTracker2.index;
	}
	/**
	 * The arithmetic shift keeps the sign, so a negative packed x comes back negative.
	 */
	public static int high32(long i) {
		return (int) (i >> 32);
	}
	/**
	 * Works on the sender's selected provider position, not on the position argument. The first
	 * call only sets startTime. Unfinished and more than ten minutes in, a fix within 40000 of
	 * targetPosition increments accuracy and any other fix resets it to 0, and a count below 2
	 * switches to finished and restarts the timer; for example accuracy 0 with a distance of 50000
	 * stays 0 and sets finished.
	 */
	public void onPosition(LatLng position, LocationTracker sender) {
		LatLng filteredPosition = sender.getProviderPosition();
		long now = System.currentTimeMillis();
		long timeSinceStart = 0;
		if (startTime != 0) {
			timeSinceStart = now - startTime;
		} else {
			startTime = now;
		}
		boolean locationChanged = false;
		if (!finished && timeSinceStart > 60000 * 10) {
			// With no target the distance is Long.MAX_VALUE, so the count resets.
			long distance = targetPosition == null ? Long.MAX_VALUE : targetPosition.distanceTo(filteredPosition);

			if (distance < 40000L) {
				accuracy++;
			} else {
				accuracy = 0;
			}
			if (accuracy < 2) {
				finished = true;
				startTime = now;
			}
		}
		if (!finished) {
			// A fix within 10000 of the last handled one returns before lastPosition changes, so
			// the reference point stays fixed until the position moves that far.
			long distance = lastPosition == null ? Long.MAX_VALUE : lastPosition.distanceTo(filteredPosition);

			if (distance < 10000) {
				return;
			}
			LocationTracker2 locationTracker2 = sender.selectProvider();
			if (locationTracker2 != null && locationTracker2.isValid()) {
				// A provider priority of exactly 1000 starts a route session; any other value
				// starts a reverse route with false.
				if (sender.getProviderPriority() != 1000) {
					locationChanged = false;
					MapActionHandler.startReverseRoute(sender, locationChanged);
				} else {
					MapActionHandler.startRouteSession(sender);
				}
			}
		} else {
			// While finished, fixes are dropped if the last handled one is under 12 seconds old or
			// the provider priority value is above 100.
			if (now - lastUpdate < 12000 || sender.getProviderPriority() > 100) {
				return;
			}
			// After two minutes finished, the tracker leaves that state, takes the current fix as
			// target and passes true to startReverseRoute.
			if (now - startTime > 120000) {
				locationChanged = true;
				finished = false;
				targetPosition = filteredPosition;
			}
			MapActionHandler.startReverseRoute(sender, locationChanged);
		}
		// Only fixes that get this far update the time and position that the throttles use.
		lastUpdate = now;
		lastPosition = filteredPosition;
	}
	/**
	 * Returns true when the event's pixel lies about 4 pixels or less from any segment of the
	 * packed path; a null path gives false. Each segment is first rejected by its bounding box
	 * widened by 4 pixels, then measured by cross product over length.
	 */
	public static boolean hitsPath(long[] a, LatLng event, ZoomLevel zoomLevel) {
		if (a != null) {
			int px = event.getPixelX(zoomLevel);
			int py = event.getPixelY(zoomLevel);
			int j = 1;
			for (int i = 0; i < a.length - 1; i++, j++) {
				int yi;
				int xi = (int) (a[i] >> 32);
				int xj = (int) (a[j] >> 32);

				if (low32(a[i]) > low32(a[j])) {
					if (!(low32(a[j]) - 4 <= py && py <= low32(a[i]) + 4))
						continue;
				} else
					if (!(low32(a[i]) - 4 <= py && py <= low32(a[j]) + 4))
						continue;

				if (xi > xj) {
					if (!(xj - 4 <= px && px <= xi + 4))
						continue;
				} else
					if (!(xi - 4 <= px && px <= xj + 4))
						continue;

				// Translates both endpoints so the event is the origin; then xi*dy - yi*dx is the
				// cross product. Example: segment (0,-10) to (0,10) and event x 3 give xi = xj =
				// -3, dy = 20, cross -60, len 20, distance 3, a hit.
				xi -= px;
				xj -= px;
				yi = low32(a[i]) - py;
				int yj = low32(a[j]) - py;
				int dx = xj - xi;
				int dy = yj - yi;
				// The lower bound of 1 keeps a zero-length segment from dividing by zero.
				int len = Math.max(1, Math.min(80, isqrt(dx * dx + dy * dy)));
				// Simple distance estimate
				if (Math.abs(xi * dy - yi * dx) / len <= 4) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Rebuilds the pixel cache for the zoom, then per overlay draws Selection rectangles or
	 * DirectionsModel paths shifted by localX and localY and culled against 0..maxX and 0..maxY,
	 * and finally draws that overlay's end markers.
	 */
	public void draw(Canvas canvas, int localX, int localY, int maxX, int maxY, ZoomLevel zoom) {
		// Nothing is drawn until every overlay is ready
		if (cacheKey() != 0) {
			buildPathCache(zoom);
			int i = 0;
			for (; i < overlays.length; i++) {
				if (overlays[i] instanceof Selection) {	
					Selection overlay = (Selection) overlays[i];
					// A fill and a stroke both of -1 draw nothing.
					if (overlay.getFill() != -1 || overlay.getStroke() != -1) {
						LatLng xy = overlay.getCenter();
						int width = zoom.toPixels(overlay.getWidth());
						int height = zoom.toPixels(overlay.getHeight());
						int x = xy.getPixelX(zoom);
						int y = xy.getPixelY(zoom);
						x -= localX;
						y -= localY;
						// The AND of the two corner outcodes is non-zero only when both corners
						// lie beyond the same edge, so only then is the rectangle skipped.
						if ((outcode(maxX, maxY, x - width / 2, y - height / 2) & outcode(maxX, maxY, x + width / 2, y + height / 2)) == 0) {
							canvas.drawSelection(x, y, width, height, overlay.getStyle(zoom), overlay.getFill(), overlay.getStroke());
						}
					}
					continue;
				} 
				// Draw path overlays
				DirectionsModel overlay = (DirectionsModel) overlays[i];
				// Loading overlays are drawn as whole paths in one drawPaths call; others are
				// drawn point pair by pair with clipping.
				if (overlays[i].isLoading()) {
					// The whole path is drawn only if one of its segments may cross the view
					long[][] paths = segmentCache[i];
					
					// Only layer 0 decides culling; the other layers are shifted only once drawing
					// is certain.
					long[][] offsetPaths = new long[countLayers(overlay)][];
					offsetPaths[0] = shiftSegments(localX, localY, paths[0]);
					int outcodes = outcode(maxX, maxY, (int) (offsetPaths[0][0] >> 32), low32(offsetPaths[0][0]));
					int lastOutCode = outcodes;
					int fullOutcode = outcodes;
					boolean shouldDraw = false;
					for (int m = 1; m < offsetPaths[0].length; m++) {
						outcodes = outcode(maxX, maxY, (int) (offsetPaths[0][m] >> 32), low32(offsetPaths[0][m]));
						// Two consecutive points not beyond the same edge mean the line may cross
						// the view, so the search stops.
						if ((lastOutCode & outcodes) == 0) {
							shouldDraw = true;
							break;
						}
						fullOutcode |= lastOutCode = outcodes;
					}
					// 0x0F means points were seen left, right, above and below the view, so the
					// path may surround or cross it even though no single pair was found.
					if (fullOutcode == 0x0F) {
						shouldDraw = true;
					}
					if (shouldDraw) {
						for (int l = 1; l < offsetPaths.length; l++) {
							offsetPaths[l] = shiftSegments(localX, localY, paths[l]);
						}
						canvas.drawPaths(offsetPaths, overlay.getLineColor(), overlay.getLineWidth(zoom), overlay.getLayer());
					}
				} else {					
					for (int k = 0; k < segmentCache[i].length; k++) {
						long[] segment = segmentCache[i][k];
						boolean lineColorSet = false;

						// Both arrays are reused across the points of one path.
						int[] coord = new int[2];
						int[] lastCoord = new int[2];
						lastCoord[0] = (int) (segment[0] >> 32) - localX;
						lastCoord[1] = low32(segment[0]) - localY;
						int lastCoordOutCode = outcode(maxX, maxY, lastCoord[0], lastCoord[1]);
						int coordOutCode = lastCoordOutCode;
						boolean lineStart = true;
						for (int m = 1; m < segment.length; m++) {
							coord[0] = (int) (segment[m] >> 32) - localX;
							coord[1] = low32(segment[m]) - localY;
							coordOutCode = outcode(maxX, maxY, coord[0], coord[1]);

							// beginLine runs at most once per path, on the first pair that may be
							// visible, so endLine is called only when a line was begun.
							if ((lastCoordOutCode & coordOutCode) == 0) {
								if (!lineColorSet) {
									lineColorSet = true;
									canvas.beginLine(overlay.getLineColor(), overlay.getLineWidth(zoom), overlay.getTotalHeight());
								}
								int[] coord0 = null;
								// A point beyond the ±4000 limit is moved onto the limit along the
								// segment; coord itself stays unclipped because the next pair
								// starts from it.
								if (!isInBounds(coord)) {
									coord0 = clipSegment(coord[0], coord[1], lastCoord[0], lastCoord[1]);
								}
								// Replacing lastCoord with the clipped array is harmless because
								// it is overwritten with coord right after drawing.
								if (!isInBounds(lastCoord)) {
									lastCoord = clipSegment(lastCoord[0], lastCoord[1], coord[0], coord[1]);
								}
								if (!isInBounds(coord)) {
									canvas.drawSegment(coord0, lastCoord, lineStart);
								} else {
									canvas.drawSegment(coord, lastCoord, lineStart);
								}

								// The next pair continues this line only if its shared point was
								// inside the limit; a clipped end starts a new line.
								if (isInBounds(coord)) {
									lineStart = false;
								} else {
									lineStart = true;
								}
							} else {
								// A culled pair breaks the line so the next drawn pair starts
								// fresh.
								lineStart = true;
							}
							lastCoord[0] = coord[0];
							lastCoord[1] = coord[1];
							lastCoordOutCode = coordOutCode;
						}

						if (lineColorSet) {
							canvas.endLine();
						}
					}
				}
				// Markers are visited from last to first and stop at the first null; only those
				// within -5 to 133 pixels of the local origin are drawn.
				LatLng[] last = overlay.getEndItems();
				if (last != null) {
					for (int k = last.length - 1; k >= 0; k--) {
						LatLng pos = last[k];
						if (pos == null) {
							break;
						}
						int x = pos.getPixelX(zoom) - localX;
						int y = pos.getPixelY(zoom) - localY;
						if (x > -5 && x < 133 && y > -5 && y < 133) {
							canvas.drawMarker(x, y, overlay.getItem(k), overlay.getItemCount());
						}
					}
				}
			}
		}
	}
	public void onEvent(int eventId, LocationTracker sender) {}
	public LatLng getFirstPoint() {
		return route[0];
	}
	/**
	 * Writes the message size as an int, then the message; the cast needs output to be an
	 * OutputStream such as DataOutputStream.
	 */
	public void writeTo(DataOutput output) throws IOException {
		ProtoMessage msg = new ProtoMessage(MessageType.TARGET_POSITION);
		msg.setMessage(2, targetPosition.toMessage());
		output.writeInt(msg.getSize());
		msg.writeTo((OutputStream) output);
	}
	public int getRequestType() {
		return 53;
	}
	public int getKind() {
		return 2;
	}
	public int getState() {
		return state;
	}
	/**
	 * Observers are called in the order they were added.
	 */
	public void addListener(Observer observer) {
		listeners.addElement(observer);
	}
	public int getLayer() {
		return -1;
	}
	/**
	 * With keepSynced, adds a URL provider when url is given and a cell-id provider when the
	 * UseCellid setting, default true, allows; otherwise providers stays empty. started = true
	 * lets the first resume launch the delayed start.
	 */
	public LocationTracker(boolean keepSynced, String url) {
		listeners = new Vector(2);
		providers = new LocationTracker2[0];
		started = true;
		finished = false;
		if (keepSynced) {
			Vector vector = new Vector();
			if (url != null) {
				vector.addElement(new UrlProvider(this, url));
			}
			if (Resources.getInstance().getBoolean("UseCellid", true)) {
				vector.addElement(new CellIdProvider(this));
			}
			if (vector.size() > 0) {
				providers = new LocationTracker2[vector.size()];
				vector.copyInto(providers);
			}
		}
	}
	/**
	 * Loads the shift state from the store; an IOException deletes the stored entry. Without
	 * loaded state the coefficients become the identity: c1 and c5 equal scale, so fx = lat and fy
	 * = lng.
	 */
	public LocationTracker() {
		coefficients = new long[6];
		DataStore store = Resources.getInstance().getStore();
		DataInput input = Navigator.openInput(store, storeKey);
		boolean loaded;
		try {
			loaded = readFrom(input);
		} catch (IOException e) {
			loaded = false;
			store.delete(storeKey);
		}
		if (!loaded) {
			// Identity transform
			coefficients[0] = 0L;
			coefficients[1] = scale;
			coefficients[2] = 0L;
			coefficients[3] = 0L;
			coefficients[4] = 0L;
			coefficients[5] = scale;
			validBoxSize = 0;
			accuracy = 0;
			segmentIndex = 0;
			offsetY = 0;
			state = 1;
		}
	}
	/**
	 * Leaves every field at its default, including listeners and providers.
	 */
	private LocationTracker(boolean first) {}

	public LocationTracker(boolean first, boolean second) {}

	/**
	 * Registers a bare tracker as an observer of source and returns it.
	 */
	public static LocationTracker createListener(LocationTracker source) {
		LocationTracker listener = new LocationTracker(false);
		source.addListener(listener);
		return listener;
	}
	public static boolean isOffline() {
		return false;
	}

	public final boolean isReady() {
		return true;
	}
	/**
	 * Only fixes from the currently selected provider reach the observers; others are dropped.
	 */
	public void fireLocation(LatLng event, LocationTracker2 locationTracker2) {
		if (selectProvider() == locationTracker2) {
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++) {
					((Observer) listeners.elementAt(i)).onPosition(event, this);
				}
			}
		}
	}
	public boolean isLoading() {
		return false;
	}
	/**
	 * Status events pass when they come from the selected provider or when no provider is
	 * selected.
	 */
	public void fireStatus(int eventId, LocationTracker2 provider) {
		LocationTracker2 selected = selectProvider();
		if (selected == null || selected == provider) {
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++) {
					((Observer) listeners.elementAt(i)).onEvent(eventId, this);
				}
			}
		}
	}
	/**
	 * floorMod brings the angle into 0..359, then quadrant symmetry maps it onto the table: cos a
	 * = sin(90 - a), negated in the middle two quadrants. Example: 450 becomes 90 and yields
	 * -sinTable[0].
	 */
	public static int cosLookup(int angle) {
		angle = floorMod(angle, 360);
		if (angle < 90) {
			return sinTable[90 - angle] & 0xFF;
		}
		if (angle < 180) {
			return -(sinTable[angle - 90] & 0xFF);
		}
		if (angle < 270) {
			return -(sinTable[270 - angle] & 0xFF);
		}
		return sinTable[angle - 270] & 0xFF;
	}
	/**
	 * Same reduction; the sign is negative from 180 on. Example: -30 becomes 330 and yields
	 * -sinTable[30]; 270 falls to the last branch and yields -sinTable[90].
	 */
	public static int sinLookup(int angle) {
		angle = floorMod(angle, 360);
		if (angle < 90) {
			return sinTable[angle] & 0xFF;
		}
		if (angle < 180) {
			return sinTable[180 - angle] & 0xFF;
		}
		if (angle < 270) {
			return -(sinTable[angle - 180] & 0xFF);
		}
		return -(sinTable[360 - angle] & 0xFF);
	}
	
	public static boolean isCellIdUsable() {
		// The country code is refreshed at most once per checkInterval; lastCheckTime starts one
		// interval back so the first call refreshes, and Math.abs also refreshes if the clock
		// moved backwards.
		if (Math.abs(System.currentTimeMillis() - lastCheckTime) >= checkInterval) {
			ResourceKey cell = ResourceKey.current();
			if (cell != null) {
				// A null cell keeps the previously seen code.
				lastCountryCode = cell.countryCode;
			}
			lastCheckTime = System.currentTimeMillis();
		}
		// Once any code is known, only preferredCode or fallbackCode count as usable; before that
		// the resource default decides.
		if (lastCountryCode != -1) {
			return lastCountryCode == preferredCode || lastCountryCode == fallbackCode;
		}
		return Resources.isCellIdDefault();
	}
	private static long checkInterval = 10 * 60 * 1000;
	private static long lastCheckTime = -checkInterval;
	public static int preferredCode = 460;
	public static int fallbackCode = 1120;
	public static int otherCode = 629;
	public static long updatePeriod = 1000;
	private static int lastCountryCode = -1;
	public final int getItemCount() {
		return -1;
	}

	public final int getItem(int x) {
		return -1;
	}
	/**
	 * The state field is set from message field 1 even when it is non-zero. Only status 0 loads
	 * the six coefficients from repeated field 2, the last position from field 3, accuracy from 4
	 * and box size from 5, then re-encodes them under storeKey with the same int size framing; a
	 * failed write deletes the entry. A null input returns false and leaves state unchanged.
	 */
	public boolean readFrom(DataInput input) throws IOException {
		ProtoMessage msg;
		if (input != null && ((state = (msg = ProtoCodec.read(MessageType.SHIFT_COEFFICIENTS, input)).getInt(1)) == 0)) {
			for (int i = 0; i < 6; i++) {
				coefficients[i] = msg.getRepeated(2, i);
			}
			accuracy = msg.getInt(4);
			validBoxSize = msg.getInt(5);
			lastPosition = LatLng.fromMessage(msg.getMessage(3));
			if (state == 0) {
				DataStore store = Resources.getInstance().getStore();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutput output = new DataOutputStream(baos);
				try {
					msg = new ProtoMessage(MessageType.SHIFT_COEFFICIENTS);
					msg.setInt(1, state);
					for (int i = 0; i < 6; i++) {
						msg.addLong(2, coefficients[i]);
					}
					msg.setMessage(3, lastPosition.toMessage());
					msg.setInt(4, accuracy);
					msg.setInt(5, validBoxSize);
					output.writeInt(msg.getSize());
					msg.writeTo((DataOutputStream) output);
					store.write(baos.toByteArray(), storeKey);
				} catch (IOException e) {
					store.delete(storeKey);
				}
			}
			return state == 0;
		}
		return false;
	}
	public boolean isEnabled() {
		return false;
	}
	public boolean isVisible() {
		return true;
	}
	/**
	 * State 1 with no target position, so isSynced is false.
	 */
	public static LocationTracker createEmpty() {
		return new LocationTracker(1, null, 0, 0);
	}
	/**
	 * Two-point route from index 0 to index 1 over the given duration.
	 */
	public LocationTracker(LatLng from, LatLng to, int duration, int accuracy) {
		this(new LatLng[] { from, to }, 0, 1, duration, accuracy);
	}
	
	private LocationTracker(int state, LatLng pos, int accuracy, int reserved) {
		this.state = state;
		targetPosition = pos;
		this.accuracy = accuracy;
	}
	/**
	 * Field 2 holds a nested message whose field 1 is the start point; its coordinates are divided
	 * by 10 with truncation toward zero, so 123457 becomes 12345. The reserved value is passed on,
	 * and the constructor does not store it.
	 */
	public static LocationTracker fromLegacyMessage(ProtoMessage pm) {
		int statusCode = pm.getInt(1);
		if (statusCode != 0) {
			// A non-zero status yields an empty tracker
			return LocationTracker.createEmpty();
		}
		
		ProtoMessage whole = pm.getMessage(2);
		ProtoMessage startPoint = whole.getMessage(1);
		int x = startPoint.getInt(1) / 10;
		int y = startPoint.getInt(2) / 10;
		LatLng position = new LatLng(x, y);
		int accuracy = whole.getInt(3);
		int reserved = whole.getInt(4);
		LocationTracker tracker = new LocationTracker(0, position, accuracy, reserved);
		return tracker;
    }

	/**
	 * Field numbers match fromMessage: 5 offsetY, 4 accuracy, 6 the points packed by
	 * serializePoints.
	 */
	public ProtoMessage toMessage() throws IOException {
		ProtoMessage lst = new ProtoMessage(null);
		lst.setInt(5, offsetY);
		lst.setInt(4, accuracy);
		lst.setBytes(6, serializePoints(route));
		return lst;
	}
	
	public static LocationTracker fromMessage(ProtoMessage pm) {
		int offset = pm.getInt(5);
		int accuracy = pm.getInt(4);
		LatLng[] points = deserializePoints(pm.getBytes(6));
		// The three-argument constructor gives the rebuilt tracker a new id.
		LocationTracker tracker = new LocationTracker(points, offset, accuracy);
		return tracker;
	}
	public int getProviderSlot() {
		LocationTracker2 provider = selectProvider();
		return provider == null ? -1 : provider.slot;
	}
	/**
	 * At zoom level 11 or more the width is accuracy clamped to 2..10, so 15 gives 10 and 0 gives
	 * 2; below that it is 2.
	 */
	public final int getLineWidth(ZoomLevel zoomLevel) {
		return zoomLevel.level >= 11 ? Math.min(10, Math.max(2, accuracy)) : 2;
	}
	
	/**
	 * The first call hands startup to a thread that waits two seconds; later calls start the
	 * providers at once. started stays false unless run finds the tracker paused.
	 */
	public synchronized void resume() {
		finished = false;
		if (!started) {
			for (int i = 0; i < providers.length; i++) {
				providers[i].startAsync();
			}
		} else {
			started = false;
			Thread thread = new Thread(this);
			thread.start();
		}
	}
	public void run() {
		try {
			// The wait lets a pause within two seconds cancel startup; an interrupt only ends the
			// wait early.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		synchronized (this) {
			if (finished) {
				started = true;
				return;
			}
		}
		// finished is checked again under the lock so a pause between the two blocks still
		// prevents the start.
		synchronized (this) {
			if (!finished) {
				for (int i = 0; i < providers.length; i++) {
					providers[i].startAsync();
				}
			}
		}
	}
	/**
	 * Marks the tracker paused, which makes a pending run return, and asks each provider to save
	 * its state without stopping it.
	 */
	public synchronized void pause() {
		finished = true;
		for (int i = 0; i < providers.length; i++) {
			providers[i].saveState();
		}
	}
	public void stop() {
		for (int i = 0; i < providers.length; i++) {
			providers[i].stop();
		}
	}
	public boolean isSynced() {
		return state == 0;
	}
	public boolean hasProvider() {
		return selectProvider() != null;
	}
	public boolean isPrimaryProvider() {
		LocationTracker2 provider = selectProvider();
		return provider != null && provider.isPrimary();
	}
	/**
	 * A primary provider decides alone; otherwise any alive provider counts. No selected provider
	 * gives false.
	 */
	public boolean hasFix() {
		LocationTracker2 locationTracker2 = selectProvider();
		if (locationTracker2 != null) {
			if (locationTracker2.isPrimary()) {
				return locationTracker2.isAlive();
			}
			for (int i = 0; i < providers.length; i++) {
				if (providers[i].isAlive()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Same rule as hasFix, using each provider's active flag.
	 */
	public boolean isActive() {
		LocationTracker2 locationTracker2 = selectProvider();
		if (locationTracker2 != null) {
			if (locationTracker2.isPrimary()) {
				return locationTracker2.active;
			}
			for (int i = 0; i < providers.length; i++) {
				if (providers[i].active) {
					return true;
				}
			}
		}
		return false;
	}
	public int getProviderPriority() {
		LocationTracker2 provider = selectProvider();
		// 99999 when no provider is selected, above both thresholds that onPosition tests.
		return provider != null ? provider.getPriority() : 99999;
	}
	public String getProviderName() {
		LocationTracker2 provider = selectProvider();
		return provider != null ? provider.getName() : "none";
	}
	public LatLng getProviderPosition() {
		LocationTracker2 provider = selectProvider();
		return provider == null ? null : provider.position;
	}
	/**
	 * Null and disabled entries are skipped; the first enabled one becomes the candidate, and a
	 * later one replaces it by the rule below, with ties keeping the earlier one. Example:
	 * candidate expiry 1000 and priority 5 loses to expiry 13000 with priority 50. Returns null
	 * when no provider is enabled.
	 */
	private LocationTracker2 selectProvider() {
		LocationTracker2 result = null;
		for (int i = 0; i < providers.length; i++) {
			LocationTracker2 provider = providers[i];
			boolean betterProvider = false;
			if (provider != null && provider.enabled) {
				if (result != null) {
					// A provider ahead by more than 11000 wins; otherwise the lower priority value
					if (provider.expiryTime > result.expiryTime + 11000) {
						betterProvider = true;
					} else {
						betterProvider = provider.getPriority() < result.getPriority();
					}
				} else {
					betterProvider = provider.enabled;
				}
			}
			if (betterProvider) {
				result = providers[i];
			}
		}
		return result;
	}
	
	/*
	 * Applies the stored affine shift coefficients and records the resulting offset.
	 */
	public LatLng projectPoint(LatLng position) {
		// Products are taken as long before the truncating division; with the identity
		// coefficients, lat 100 gives fx 100.
		long fx = (coefficients[0] + coefficients[1] * position.lat + coefficients[2] * position.lng) / LocationTracker.scale;
		long fy = (coefficients[3] + coefficients[4] * position.lat + coefficients[5] * position.lng) / LocationTracker.scale;

		// A position outside half of validBoxSize around the last position counts as a shift,
		// unless it equals the last or the target position.
		boolean changedLocation = !isNearLastPosition(position, validBoxSize / 2);

		if (changedLocation && !position.equals(lastPosition) && !position.equals(targetPosition)) {
			targetPosition = position;
			MapController.getInstance().locationShifted(this);
		}

		// These offsets overwrite the id and line color roles and are what toLocal and toGlobal
		// subtract and add; for example lat 100 with fx 130 stores 30.
		segmentIndex = (int) (fx - position.lat);
		offsetY = (int) (fy - position.lng);

		return new LatLng((int) fx, (int) fy);
	}

	/**
	 * Time of the last handled fix in onPosition; creation time in the route role.
	 */
	private long lastUpdate;
	/**
	 * In the route role offsetY is the start index, segmentIndex the end index and startTime the
	 * duration. Once the duration has passed, or the end index is beyond the route, it sets
	 * finished and returns the end point clamped to the route; otherwise it picks a route index
	 * from elapsed time, then blends that point with its neighbour toward the end.
	 */
	public LatLng interpolatePosition() {
		long now = System.currentTimeMillis();
		long delta = now - lastUpdate;
		if (now >= lastUpdate + startTime || segmentIndex > route.length - 1) {
			finished = true;
			return route[Math.min(segmentIndex, route.length - 1)];
		}

		int pIndex = interpolate(offsetY, segmentIndex, delta, startTime);
		// One step toward the end index, clamped to the valid indexes of the route.
		int adjacentIndex = Math.max(Math.min(pIndex + (segmentIndex > offsetY ? 1 : -1), route.length - 1), 0);

		long b = startTime * (segmentIndex - offsetY);
		// c over b is the fraction handed to interpolate for blending between the two route
		// points.
		long c = delta * (segmentIndex - offsetY) - (pIndex - offsetY) * startTime;

		int interpolatedX = interpolate(route[pIndex].lat, route[adjacentIndex].lat, c, b);
		int interpolatedY = interpolate(route[pIndex].lng, route[adjacentIndex].lng, c, b);

		LatLng result = new LatLng(interpolatedX, interpolatedY);
		return result;
	}
	
	// Linear when accuracy is 1, otherwise smoothstep
	private int interpolate (int start, int end, long delta, long time) {
		if (accuracy == 1) {
			// Linear blend start + (end - start) * delta / time.
			return (int) (start + (end - start) * delta / time);
		} else {
			if (time != 0) {
				// Smoothstep 3t² - 2t³ with t = delta / time in integer form. Example: 0 to 100,
				// delta 500, time 1000 gives 100 * 500000000 / 1000000000 = 50. A zero time
				// returns end.
				return (int) (start + (end - start) * (3 * delta * delta * time - 2 * delta * delta * delta) / (time * time * time));
			} else {
				return end;
			}
		}
	}
	
	// x in the high 32 bits, y in the low 32 bits
	private static long packPoint(int x, int y) {
		// Shifting y left then unsigned right clears its sign extension, so y = -1 packs as
		// 0x00000000FFFFFFFF and leaves x untouched.
		return ((long) (x) << 32) | (((long) (y) << 32) >>> 32);
	}
	public static int low32(long p) {
		return (int) (p & 0xFFFFFFFFL);
	}
	/**
	 * Uses accuracy as the box size, so positions within half of it count as near.
	 */
	public boolean isWithinAccuracy(LatLng position) {
		return isNearLastPosition(position, accuracy / 2);
	}
	
	public LatLng toLocal(LatLng position) {
		return new LatLng(position.lat - segmentIndex, position.lng - offsetY);
	}
	public LatLng toGlobal(LatLng position) {
		return new LatLng(position.lat + segmentIndex, position.lng + offsetY);
	}

	/**
	 * Guards nextId, which starts at 1, so each route id handed out is at least 1.
	 */
	private static final Object lock = new Object();
	private static int nextId = 1;
	/**
	 * Each tracker built here takes the next id as segmentIndex, which getCacheId returns.
	 */
	public LocationTracker(LatLng[] route, int offsetY, int accuracy) {
		int segmentIndex;
		synchronized (LocationTracker.lock) {
			segmentIndex = LocationTracker.nextId;
			LocationTracker.nextId += 1;
		}
		this.segmentIndex = segmentIndex;
		this.route = route;
		this.offsetY = offsetY;
		this.accuracy = accuracy;
	}
	
	public LocationTracker(LatLng[] route, int offsetY, int segmentIndex, long startTime, int accuracy) {
		this.route = route;
		this.offsetY = offsetY;
		this.segmentIndex = segmentIndex;
		this.accuracy = accuracy;
		this.startTime = startTime;
		// Marks the animation start that interpolatePosition measures elapsed time from.
		lastUpdate = System.currentTimeMillis();
		finished = false;
	}
	
	/**
	 * No last position gives false. Latitude is compared directly; the longitude difference wraps
	 * into one turn and takes the shorter way, so a difference of -10 becomes 360 * scale - 10 and
	 * then 10.
	 */
	private boolean isNearLastPosition(LatLng position, int halfSize) {
		if (lastPosition == null || Math.abs(position.lat - lastPosition.lat) >= halfSize) {
			return false;
		}
		int dy = position.lng - lastPosition.lng;
		while (dy < 0) {
			dy += 360 * LocationTracker.scale;
		}
		dy = Math.min(dy, (int) (360 * LocationTracker.scale - dy));
		return dy < halfSize;
	}
	
	/**
	 * Newton iteration seeded with (n >> 15) + 2, stopping at a fixed point within 32 steps; the
	 * loop below then settles on the floor of the root. Non-positive n gives 0. Example: n 10
	 * seeds 2, steps to 3, stays at 3.
	 */
	public static int isqrt(int n) {
		int x, y;
		if (n > 0) {
			// Initial seed for Newton's iteration
			x = (n >> 15) + 2;
			
			for (int i = 0; i < 32; i++) {
				y = (x + n / x) >> 1;
				if (x == y) {
					return x;
				}
				x = y;
			}
			
			// Step to the floor of the root
			while (true) {
				if (x > n / x) {
					x--;
					continue;
				}
				// x * x <= n - 2x - 1 tests (x + 1)² <= n without computing the larger square.
				if (x * x <= n - 2 * x - 1) {
					x++;
					continue;
				}
				return x;
			}
		}
		return 0;
	}
	
	/**
	 * Layout: int offsetY, a signed byte accuracy, then the points in the readPoints format.
	 */
	public static LocationTracker readFrom2(DataInput input) throws IOException {
		int offsetY = input.readInt();
		byte accuracy = input.readByte();
		LatLng[] route = readPoints(input);
		return new LocationTracker(route, offsetY, accuracy);
	}
	public static LatLng[] readPoints(DataInput input) throws IOException {
		// An unsigned short count, so at most 65535 points.
		int pointLen = input.readUnsignedShort();
		LatLng[] scv = new LatLng[pointLen];
		for (int i = 0; i < pointLen; i++) {
			scv[i] = LatLng.readFrom(input);
		}
		return scv;
	}
	public static byte[] serializePoints(LatLng[] route) throws IOException {
		// Eight bytes per point: lat, then lng, both big-endian ints.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(route.length * 8);
		DataOutputStream dos = new DataOutputStream(baos);
		for (int i = 0; i < route.length; i++) {
			dos.writeInt(route[i].lat);
			dos.writeInt(route[i].lng);
		}
		return baos.toByteArray();
	}
	public static LatLng[] deserializePoints(byte[] data) {
		// Bytes beyond a multiple of 8 are ignored, so reading never runs past the data.
		LatLng[] route = new LatLng[data.length / 8];
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			for (int i = 0; i < route.length; i++) {
				int x = dis.readInt();
				int y = dis.readInt();
				route[i] = new LatLng(x, y);
			}
		} catch (IOException e) {
		}
		return route;
	}

	/**
	 * Rebuilds only when the zoom object differs by identity from the last one. For each
	 * DirectionsModel overlay, layer 0 is its start items and further layers come from its grid;
	 * each layer is projected to pixels and thinned. Other overlays keep null entries, and every
	 * layer needs at least one point.
	 */
	private void buildPathCache(ZoomLevel zoomLevel) {
		if (zoomLevel != lastView) {
			segmentCache = new long[overlays.length][][];
			for (int i = 0; i < overlays.length; i++) {
				if (!(overlays[i] instanceof DirectionsModel)) {
					continue;
				}
				DirectionsModel pathOverlay = (DirectionsModel) overlays[i];
				int layerCount = countLayers(pathOverlay);
				segmentCache[i] = new long[layerCount][];

				LatLng[][] coordinates;
				if (pathOverlay.getGrid() != null) {
					coordinates = new LatLng[countLayers(pathOverlay)][];
					coordinates[0] = pathOverlay.getStartItems();
					for (int k = 1; k < coordinates.length; k++) {
						coordinates[k] = pathOverlay.getGrid()[k - 1];
					}
				} else {
					coordinates = new LatLng[1][];
					coordinates[0] = pathOverlay.getStartItems();
				}

				for (int layer = 0; layer < layerCount; layer++) {
					LatLng[] segments = coordinates[layer];
					long[] packed = new long[segments.length];
					int lastWrittenIndex = 0;

					// lastView is assigned only here, so with no path overlay the cache is rebuilt
					// on every call.
					lastView = zoomLevel;
					packed[lastWrittenIndex++] = packPoint(segments[0].getPixelX(lastView), segments[0].getPixelY(lastView));

					// Skip points within 2 pixels of the last kept one, but always keep the last point
					for (int k = 1; k < segments.length; k++) {
						int x = segments[k].getPixelX(lastView);
						int y = segments[k].getPixelY(lastView);

						// Example: with (10,10) kept, (12,11) is skipped and (13,10) is kept
						// because its x is 3 away.
						if (Math.abs(x - high32(packed[lastWrittenIndex - 1])) > 2 ||
							Math.abs(y - low32(packed[lastWrittenIndex - 1])) > 2 ||
							k == segments.length - 1) {
							packed[lastWrittenIndex++] = packPoint(x, y);
						}
					}

					// Copies only the kept points into an exact-size array.
					this.segmentCache[i][layer] = new long[lastWrittenIndex];
					System.arraycopy(packed, 0, this.segmentCache[i][layer], 0, lastWrittenIndex);
				}
			}
		}
	}
	
	private long[][][] segmentCache;
	private ZoomLevel lastView;
	
	/**
	 * Returns layer 0 of the overlay matched by identity, or null when target is not one of the
	 * overlays.
	 */
	public long[] getSegmentsFor(Measurable target, ZoomLevel zoomLevel) {
		buildPathCache(zoomLevel);
		for (int i = 0; i < overlays.length; i++) {
			if (overlays[i] == target) {
				return segmentCache[i][0];
			}
		}
		return null;
	}
	
	private static int countLayers(DirectionsModel dpo) {
		if (dpo.getGrid() != null) {
			return 1 + dpo.getGrid().length;
		}
		return 1;
	}
	
	/**
	 * Returns a shifted copy and leaves the cached path unchanged.
	 */
	private static long[] shiftSegments(int xOffset, int yOffset, long[] segments) {
		long[] offsetSegments = new long[segments.length];
		for (int i = 0; i < segments.length; i++) {
			int x = high32(segments[i]) - xOffset;
			int y = low32(segments[i]) - yOffset;
			offsetSegments[i] = packPoint(x, y);
		}
		return offsetSegments;
	}
	public LatLng[][] getGrid() {
		return null;
	}
	public final int getTotalHeight() {
		return 0;
	}
	// Region code: 8 left, 4 right, 2 above, 1 below
	private static int outcode(int maxX, int maxY, int x, int y) {
		// Edges are inclusive, so x 0 and x maxX count as inside.
		int oc = 0;
		if (x < 0) {
			oc += 8;
		} else if (x > maxX) {
			oc += 4;
        }
        if (y < 0) {
            oc += 2;
        } else if (y > maxY) {
            oc += 1;
        }
		return oc;
	}
	
	private static boolean isInBounds(int[] a) {
		// The ±4000 limit is the same one clipSegment clips to.
		return !(a[0] > 4000 || a[0] < -4000 || a[1] > 4000 || a[1] < -4000);
	}

	/**
	 * Moves (x, y) along the line from (lx, ly) onto the ±4000 limit, x first and then y; long
	 * products keep the multiply from overflowing. Example: from (0,0), the point (8000,2000)
	 * becomes (4000,1000).
	 */
	private static int[] clipSegment(int x, int y, int lx, int ly) {
		int dy = y - ly;
		int dx = x - lx;
		if (x > 4000 || x < -4000) {
			if (x <= 0) {
				x = -4000;
			} else {
				x = 4000;
			}
			y = ly + (int) (((long) (x - lx) * dy) / dx);
		}
		if (y > 4000 || y < -4000) {
			// dy + ly equals the original y, so its sign picks the edge.
			if (dy + ly <= 0) {
				y = -4000;
			} else {
				y = 4000;
			}
			x = lx + (int) (((long) (y - ly) * dx) / dy);
		}
		return new int[] { x, y };
	}
	/**
	 * The tracker is built on the first call to getInstance.
	 */
	private static synchronized void createInstance() {
		instance = new LocationTracker();
	}
	public static LocationTracker getInstance() {
		if (instance == null) {
			createInstance();
		}
		return instance;
	}
	public static int divRoundUp(int n, int density) {
        // Rounds away from zero: 7 and 2 give 4, -7 and 2 give -4.
        return n < 0 ? (n - (density - 1)) / density : (n + (density - 1)) / density;
	}
	private static int floorMod(int n, int m) {
		// Java's % keeps the sign of n, so -30 mod 360 becomes -30 + 360 = 330.
		int result = n % m;
		if (result < 0)
			return result + m;
		return result;
	}
	/**
	 * In the overlay role offsetY serves as the line color.
	 */
	public final int getLineColor() {
		return offsetY;
	}
	public final int getCacheId() {
		return segmentIndex;
	}
	public final LatLng[] getEndItems() {
		return null;
	}
	
	/**
	 * Rejects an empty array; every field other than overlays keeps its default.
	 */
	public LocationTracker(Measurable[] overlays) {
		if (overlays.length == 0) {
			throw new IllegalArgumentException();
        }
        this.overlays = overlays;
	}
	
	/**
	 * Folds the overlay ids with multiplier 29, so ids 1 and 2 give 31; 0 signals an overlay that
	 * is not ready, and draw then does nothing.
	 */
	public int cacheKey() {
		int cacheKey = 0;
		for (int i = 0; i < overlays.length; i++) {
			if (!overlays[i].isReady()) {
				return 0;
			}
			cacheKey = cacheKey * 29 + overlays[i].getCacheId();
		}
		return cacheKey;
	}

	public ResourceKey readCellId() {
		// Reads the CELLID property in base 10; -1 means no cell, which triggers a refresh and
		// returns an empty key.
		int cellId = Navigator.getInt("CELLID", 10);
		if (cellId != -1) {
			int lac = Navigator.getInt("", 10);
			int mnc = Navigator.getInt("", 10);
			return ResourceKey.create(null, -1, cellId, lac, -1, Navigator.getInt("", 10), mnc, -1, -1, -1);
		}
		ResourceKey.refresh();
		return ResourceKey.empty();
	}
}
