/*
 * Names one tile by layer, column x, row y and zoom level. writeTo sends it as the layer and level
 * bytes, then x and y as ints, ten bytes in all. equals and hashCode let it key a table.
 */
package unnamed;

import java.io.DataOutput;
import java.io.IOException;

/**
 * One 128-pixel tile of a layer at a zoom level: 4 is the traffic overlay, the others are maps.
 */
public final class TileKey {
    public static final int SIZE = 128;

    public final byte layer;
    public final int x;
    public final int y;
    public final ZoomLevel zoom;

    /**
     * Same tile position and zoom, under another layer.
     */
    public TileKey(byte layer, TileKey base) {
        this(layer, base.x, base.y, base.zoom);
    }

    public TileKey(byte layer, int x, int y, ZoomLevel zoom) {
        this.layer = layer;
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeByte(layer);
        out.writeByte(zoom.level);
        out.writeInt(x);
        out.writeInt(y);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof TileKey)) {
            return false;
        }
        TileKey other = (TileKey) obj;
        // Zoom is compared by identity, so two keys match only when they share one ZoomLevel
        // object.
        return other.layer == layer && other.x == x && other.y == y && other.zoom == zoom;
    }

    public int hashCode() {
        return ((x * 31 + y) * 31 + zoom.level) * 31 + layer;
    }

    public String toString() {
        return layer + "/" + zoom.level + "/" + x + "/" + y;
    }
}
