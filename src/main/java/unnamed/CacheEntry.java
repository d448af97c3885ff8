/*
 * Stores a tile coordinate, layer, LatLng and creation time. writeTo and readFrom use the same
 * field order: three ints, the LatLng, then a long. Equality and hashing use only tileX and tileY.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class CacheEntry {

    public final int tileX;
    public final int tileY;
    public final int layer;
    private final long createdAt;

    public final LatLng page;

    @Override
    public final int hashCode() {
        return 31 * tileX + tileY;
    }

    public final boolean isExpired() {
        // 4 × 3600 × 1000 is 14,400,000 ms, four hours, and it fits in int arithmetic.
        return createdAt + 4 * 3600 * 1000 < System.currentTimeMillis();
    }

    public final boolean hasLayer() {
        return layer > 0;
    }

    @Override
    public final boolean equals(final Object l) {
        if (this != l) {
            if (l == null || getClass() != l.getClass()) {
                return false;
            }

            final CacheEntry other = (CacheEntry) l;
            if (tileX != other.tileX || tileY != other.tileY) {
                return false;
            }
        }
        return true;
    }

    public CacheEntry(int x, int y, int z, LatLng backing, long ts) {
        tileX = x;
        tileY = y;
        layer = z;
        createdAt = ts;
        page = backing;
    }

    public final void writeTo(final DataOutput out) throws IOException {
        out.writeInt(tileX);
        out.writeInt(tileY);
        out.writeInt(layer);
        LatLng.writeTo(page, out);
        out.writeLong(createdAt);
    }

    public static CacheEntry readFrom(final DataInput in) throws IOException {
        return new CacheEntry(in.readInt(), in.readInt(), in.readInt(), LatLng.readFrom(in), in.readLong());
    }

    public static CacheEntry create(final int x, final int y) {
        // A layer of -1 makes hasLayer false.
        return new CacheEntry(x, y, -1, new LatLng(0, 0), System.currentTimeMillis());
    }
}
