package unnamed;

/**
 * An area on the map (a closed outline of points) attached to a place; entity kind 3.
 */
public class Region implements Tickable, Measurable {
    public int state;

    public int getKind() {
        return 3;
    }

    public int getState() {
        return state;
    }

    /** The id that keys the overlay path cache. */
    public int getCacheId() {
        return hashCode();
    }

    public boolean isLoading() {
        return false;
    }

    /** The outline is held here, so it is always ready. */
    public boolean isReady() {
        return true;
    }

    /**
     * Even-odd test of the point against the pixel outline; each entry packs x in the high and y
     * in the low 32 bits.
     */
    public static boolean contains(long[] path, LatLng point, ZoomLevel zoom) {
        if (path == null || path.length < 3) {
            return false;
        }
        int px = point.getPixelX(zoom);
        int py = point.getPixelY(zoom);
        boolean inside = false;
        for (int i = 0, j = path.length - 1; i < path.length; j = i++) {
            int xi = (int) (path[i] >> 32), yi = (int) path[i];
            int xj = (int) (path[j] >> 32), yj = (int) path[j];
            if ((yi > py) != (yj > py)
                    && px < (long) (xj - xi) * (py - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }
}
