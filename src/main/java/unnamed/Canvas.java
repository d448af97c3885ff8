/*
 * Records vector drawing for map tiles and rasterises it. A drawing-layer instance collects
 * operations, each a PathShape, an ARGB colour and a 24.8 stroke width where 0 means fill. A
 * rasteriser instance's render replays every layer's operations over a base tile. There each path
 * is flattened to 28.4 point lists, each stroked segment becomes a filled quad, and polygons are
 * scan-converted row by row with even-odd crossings. Rectangle instances grow through include, and
 * a rectangle built from a colour carries it in left.
 */
package unnamed;

import java.util.Vector;

/**
 * Vector drawing for map tiles, in several roles that each constructor sets up:
 * a drawing layer (three booleans) that keeps strokes and fills in 24.8 fixed-point tile pixels;
 * a path of such a layer (newPath); a tile rasteriser (width, height) that renders layers into a
 * tile image; and a rectangle (four booleans: empty; or left, top, right, bottom). A rectangle used
 * as a paint holds its ARGB colour in left.
 */
public final class Canvas {
    /**
     * Number of straight pieces that flatten cuts each cubic curve into.
     */
    private static final int FLAT = 6;

    public int left;
    public int top;
    public int right;
    public int bottom;
    /** The layer a drawing context draws into. */
    public Canvas layer;
    /** Transforms of gradient paints. */
    public PathShape matrix;
    public PathShape pathMatrix;

    private Vector ops;
    private PathShape path;
    private PathShape raster;
    private PathShape line;
    private int lineColor;
    private int lineWidth;

    public Canvas(boolean a, boolean b, boolean c) {
        // Drawing layer: ops holds the recorded operations and layer points back at this instance.
        ops = new Vector();
        layer = this;
    }

    public Canvas(int width, int height) {
        raster = new PathShape(width, height, false);
    }

    public Canvas(boolean a, boolean b, boolean c, boolean d) {
        // Starts inverted so isEmpty is true until include is called; the first point then becomes
        // all four edges.
        left = top = Integer.MAX_VALUE;
        right = bottom = Integer.MIN_VALUE;
    }

    public Canvas(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    private Canvas(PathShape path) {
        this.path = path;
    }

    // ---- rectangle ----

    public boolean isEmpty() {
        return right < left || bottom < top;
    }

    public void include(PathShape point) {
        left = Math.min(left, point.offsetX);
        right = Math.max(right, point.offsetX);
        top = Math.min(top, point.scaleX);
        bottom = Math.max(bottom, point.scaleX);
    }

    /** Gradient end points: gradients are not drawn, so they are not kept. */
    public void markStart(int x, int y) {
    }

    public void markEnd(int x, int y) {
    }

    // ---- drawing layer and paths ----

    public Canvas newPath() {
        return new Canvas(new PathShape(16));
    }

    public void moveTo(int x, int y) {
        path.moveTo(x, y);
    }

    public void lineTo(int x, int y) {
        path.lineTo(x, y);
    }

    /** Strokes path with a line of the given 24.8 width; width 0 fills it. */
    public void draw(Canvas path, int argb, int width) {
        ops.addElement(new Object[]{path.path, new Integer(argb), new Integer(width)});
    }

    /** A shape of w by h pixels centred on (x, y): fill and stroke colours, -1 for none. */
    public void drawSelection(int x, int y, int w, int h, Object style, int fill, int stroke) {
        // Pixel coordinates shift left 8 into 24.8; the subtraction binds first, so x 20 and w 10
        // give 15 << 8 = 3840.
        PathShape box = PathShape.rectPath(x - w / 2 << 8, y - h / 2 << 8, x + w / 2 << 8, y + h / 2 << 8);
        if (fill != -1) {
            ops.addElement(new Object[]{box, new Integer(fill), new Integer(0)});
        }
        if (stroke != -1) {
            ops.addElement(new Object[]{box, new Integer(stroke), new Integer(1 << 8)});
        }
    }

    /** Strokes polylines of packed pixel points (x in the high 32 bits, y in the low). */
    public void drawPaths(long[][] paths, int color, int width, int layer) {
        for (int i = 0; i < paths.length; i++) {
            long[] points = paths[i];
            if (points == null || points.length == 0) {
                continue;
            }
            PathShape p = new PathShape(points.length + 2);
            // The high 32 bits give x, and the cast to int keeps the low 32 bits as y.
            p.moveTo((int) (points[0] >> 32) << 8, (int) points[0] << 8);
            for (int k = 1; k < points.length; k++) {
                p.lineTo((int) (points[k] >> 32) << 8, (int) points[k] << 8);
            }
            ops.addElement(new Object[]{p, new Integer(color), new Integer(width << 8)});
        }
    }

    public void beginLine(int color, int width, int extra) {
        line = new PathShape(16);
        lineColor = color;
        lineWidth = width;
    }

    /** Adds the pixel segment from..to to the line; a new stroke starts at from. */
    public void drawSegment(int[] to, int[] from, boolean newStroke) {
        // Only newStroke moves the pen, so calls without it continue from the previous end;
        // beginLine must have run first, since line is null otherwise.
        if (newStroke) {
            line.moveTo(from[0] << 8, from[1] << 8);
        }
        line.lineTo(to[0] << 8, to[1] << 8);
    }

    public void endLine() {
        ops.addElement(new Object[]{line, new Integer(lineColor), new Integer(lineWidth << 8)});
        line = null;
    }

    /** A round marker of the given colour; a longer list gives smaller markers. */
    public void drawMarker(int x, int y, int color, int count) {
        int size = count > 9 ? 6 : 10;
        // A radius of half the size makes the rounded rectangle a circle: size 10 gives corner
        // (x-5, y-5), side 2560 and radius 1280 in 24.8.
        PathShape dot = PathShape.roundedRect(x - size / 2 << 8, y - size / 2 << 8, size << 8, size << 8, size << 7);
        ops.addElement(new Object[]{dot, new Integer(color), new Integer(0)});
    }

    /** The drawing of a track overlay on a tile, or null when it draws nothing there. */
    public static Canvas forTracker(LocationTracker tracker, TileKey key) {
        Canvas canvas = new Canvas(false, false, false);
        // Passes the tile's pixel origin, key.x and key.y times TileKey.SIZE, and the tile's size
        // to the tracker.
        tracker.draw(canvas, key.x * TileKey.SIZE, key.y * TileKey.SIZE, TileKey.SIZE, TileKey.SIZE, key.zoom);
        return canvas.ops.isEmpty() ? null : canvas;
    }

    public static boolean hasContent(LayerSet layers) {
        for (int i = 0; i < layers.layers.size(); i++) {
            if (!((Canvas) layers.layers.elementAt(i)).ops.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    // ---- rasteriser ----

    /** Draws the layers over base, in order, and returns it. */
    public RenderedTile render(RenderedTile base, LayerSet layers) {
        // The raster's pixel buffer is scratch space: base is copied in, painted over in recorded
        // order so later operations cover earlier ones, and copied back.
        int[] pixels = raster.starts;
        System.arraycopy(base.pixels, 0, pixels, 0, pixels.length);
        for (int i = 0; i < layers.layers.size(); i++) {
            Vector list = ((Canvas) layers.layers.elementAt(i)).ops;
            for (int k = 0; k < list.size(); k++) {
                Object[] op = (Object[]) list.elementAt(k);
                paint((PathShape) op[0], ((Integer) op[1]).intValue(), ((Integer) op[2]).intValue());
            }
        }
        System.arraycopy(pixels, 0, base.pixels, 0, pixels.length);
        base.image = null;
        return base;
    }

    private void paint(PathShape shape, int argb, int width) {
        Vector polylines = flatten(shape);
        Canvas colour = new Canvas(argb, 0, 0, 0);
        if (width == 0) {
            fill(polylines, colour);
            return;
        }
        // Width arrives in 24.8; >> 5 turns it into half a width in 28.4, at least 8 (half a
        // pixel): width 3 << 8 = 768 gives half 24, 1.5 pixels.
        int half = Math.max(width >> 5, 8);
        // Segments are clipped to a square reaching 32 pixels (512 in 28.4) beyond every tile
        // edge; limit is its far side.
        int limit = (Math.max(raster.offsetY, raster.offsetX) + 32) << 4;
        for (int i = 0; i < polylines.size(); i++) {
            int[] p = (int[]) polylines.elementAt(i);
            for (int k = 2; k + 1 < p.length; k += 2) {
                int[] s = clip(p[k - 2], p[k - 1], p[k], p[k + 1], -512, limit);
                if (s == null) {
                    continue;
                }
                int dx = s[2] - s[0];
                int dy = s[3] - s[1];
                // At least 1 so a zero-length segment does not divide by zero.
                int len = Math.max(1, (int) Math.sqrt((double) dx * dx + (double) dy * dy));
                // (nx, ny) is the half-width normal and (ex, ey) a half-width step along the
                // segment, so each quad reaches half a width past both ends.
                int nx = -dy * half / len;
                int ny = dx * half / len;
                int ex = dx * half / len;
                int ey = dy * half / len;
                Vector quad = new Vector();
                // Corners go round the quad and repeat the first; the closing edge this gives has
                // zero height and fill skips it.
                quad.addElement(new int[]{s[0] - ex + nx, s[1] - ey + ny, s[2] + ex + nx, s[3] + ey + ny,
                        s[2] + ex - nx, s[3] + ey - ny, s[0] - ex - nx, s[1] - ey - ny, s[0] - ex + nx, s[1] - ey + ny});
                fill(quad, colour);
            }
        }
    }

    /** The closed-or-open subpaths of a path as 28.4 fixed-point point lists {x0,y0,x1,y1,...}. */
    private static Vector flatten(PathShape shape) {
        Vector result = new Vector();
        int[] xs = shape.lengths;
        int[] ys = shape.ys;
        int[] current = null;
        int n = 0;
        for (int i = 0; i < shape.dataSize; i++) {
            // Point kind 1 starts a new list, 4 is a cubic taking this point and the next two, 5
            // closes back to the list's first point, and any other kind adds one point; input is
            // 24.8, so >> 4 gives 28.4.
            byte kind = shape.kinds[i];
            if (kind == 1 || current == null) {
                // Lists holding only one point are dropped.
                if (current != null && n > 2) {
                    result.addElement(trim(current, n));
                }
                current = new int[16];
                n = 0;
            }
            if (kind == 4) {
                // The curve starts at the list's last point, raised back from 28.4 to 24.8; a
                // curve needs such a point before it.
                int x0 = current[n - 2] << 4;
                int y0 = current[n - 1] << 4;
                for (int step = 1; step <= FLAT; step++) {
                    // t and u = 1 - t are 16.16 fractions; t reaches exactly 65536 at step 6, so
                    // the last point is the curve's end.
                    long t = (step << 16) / FLAT;
                    long u = 65536 - t;
                    // Bernstein weights come back as 16.16 after >> 32: at t 0.5 (32768), a and d
                    // are 8192 (0.125) and b and c are 24576 (0.375).
                    long a = u * u * u >> 32;
                    long b = 3 * u * u * t >> 32;
                    long c = 3 * u * t * t >> 32;
                    long d = t * t * t >> 32;
                    // A weight with 16 fraction bits times a 24.8 coordinate has 24 fraction bits;
                    // >> 20 leaves 28.4.
                    current = add(current, n, (int) ((a * x0 + b * xs[i] + c * xs[i + 1] + d * xs[i + 2]) >> 20),
                            (int) ((a * y0 + b * ys[i] + c * ys[i + 1] + d * ys[i + 2]) >> 20));
                    n += 2;
                }
                i += 2;
            } else if (kind == 5) {
                if (n >= 2) {
                    current = add(current, n, current[0], current[1]);
                    n += 2;
                }
            } else {
                current = add(current, n, xs[i] >> 4, ys[i] >> 4);
                n += 2;
            }
        }
        if (current != null && n > 2) {
            result.addElement(trim(current, n));
        }
        return result;
    }

    private static int[] add(int[] points, int n, int x, int y) {
        if (n + 2 > points.length) {
            int[] grown = new int[points.length * 2];
            System.arraycopy(points, 0, grown, 0, n);
            points = grown;
        }
        points[n] = x;
        points[n + 1] = y;
        return points;
    }

    private static int[] trim(int[] points, int n) {
        int[] result = new int[n];
        System.arraycopy(points, 0, result, 0, n);
        return result;
    }

    /** The part of a segment inside the square [min, max), or null. */
    private static int[] clip(int x0, int y0, int x1, int y1, int min, int max) {
        // Liang–Barsky clipping: each side narrows the parameter range [t0, t1]; a segment
        // parallel to a side and outside it gives null.
        double t0 = 0;
        double t1 = 1;
        int dx = x1 - x0;
        int dy = y1 - y0;
        int[] p = {-dx, dx, -dy, dy};
        int[] q = {x0 - min, max - x0, y0 - min, max - y0};
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0) {
                if (q[i] < 0) {
                    return null;
                }
                continue;
            }
            double r = (double) q[i] / p[i];
            if (p[i] < 0) {
                t0 = Math.max(t0, r);
            } else {
                t1 = Math.min(t1, r);
            }
        }
        if (t0 > t1) {
            return null;
        }
        return new int[]{x0 + (int) (t0 * dx), y0 + (int) (t0 * dy), x0 + (int) (t1 * dx), y0 + (int) (t1 * dy)};
    }

    /** Fills the polygons (even-odd) at pixel centres, blending colour.left into the raster. */
    private void fill(Vector polygons, Canvas colour) {
        // The raster's width and height are read from its offsetY and offsetX.
        int width = raster.offsetY;
        int height = raster.offsetX;
        int limit = (Math.max(width, height) + 32) << 4;
        Vector edges = new Vector();
        for (int i = 0; i < polygons.size(); i++) {
            int[] p = (int[]) polygons.elementAt(i);
            for (int k = 0; k + 1 < p.length; k += 2) {
                // The index wraps, so the last point joins the first and every polygon is closed.
                int n = (k + 2) % p.length;
                int ya = clamp(p[k + 1], limit);
                int yb = clamp(p[n + 1], limit);
                // Horizontal edges never cross a sample row, so they are skipped.
                if (ya == yb) {
                    continue;
                }
                CacheEntry2 edge = new CacheEntry2();
                boolean down = ya < yb;
                edge.startCoord = down ? ya : yb;
                edge.endCoord = down ? yb : ya;
                edge.startValue = clamp(down ? p[k] : p[n], limit);
                edge.endValue = clamp(down ? p[n] : p[k], limit);
                edges.addElement(edge);
            }
        }
        int[] cross = new int[edges.size()];
        for (int row = 0; row < height; row++) {
            // Rows are sampled at pixel centres: row 3 samples y = 56 in 28.4.
            int at = (row << 4) + 8;
            int count = 0;
            for (int i = 0; i < edges.size(); i++) {
                CacheEntry2 edge = (CacheEntry2) edges.elementAt(i);
                // Half-open in y, so where one edge ends and the next begins only one crossing is
                // counted.
                if (edge.startCoord <= at && at < edge.endCoord) {
                    edge.computeSpan(at);
                    // edge.value, set by computeSpan for this y, is rounded from 28.4 to the
                    // nearest pixel and placed in order by insertion.
                    int x = edge.value + 8 >> 4;
                    int j = count++;
                    for (; j > 0 && cross[j - 1] > x; j--) {
                        cross[j] = cross[j - 1];
                    }
                    cross[j] = x;
                }
            }
            // Even-odd: pixels from each odd crossing up to, not including, the next are filled,
            // clipped to the raster width.
            for (int i = 0; i + 1 < count; i += 2) {
                int from = Math.max(0, cross[i]);
                int to = Math.min(width, cross[i + 1]);
                if (from < to) {
                    raster.fillSpan(colour, 255, from, to, row);
                }
            }
        }
    }

    private static int clamp(int v, int limit) {
        return Math.max(-limit, Math.min(limit, v));
    }
}
