package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A cached tile and its request to the server (type 26): the rows of speed records of a traffic
 * (layer 4) tile, or the image of a map tile. A layer-4 reply tells how many seconds old its data
 * is.
 */
public final class TileEntry implements Sizeable {
    public static final int TYPE = 26;

    public final TileKey key;
    public Image image;
    public WindVector[][] tiles;
    /** The records run against the drawing direction. */
    public boolean fixed;
    public long lastUsed;
    private long loadedAt;
    private int dataAge;

    public TileEntry(TileKey key) {
        this.key = key;
        this.lastUsed = System.currentTimeMillis();
    }

    /** A named entry of the component registry, or null. */
    public static Object lookup(String name) {
        return ComponentRegistry.registry.get(name);
    }

    public boolean isReady() {
        return loadedAt != 0;
    }

    /** Whether the tile holds no traffic records to draw. */
    public boolean isComplete() {
        return tiles == null || tiles.length == 0;
    }

    /** The second at which the data was taken; it changes only with newer data. */
    public long getAge() {
        return loadedAt / 1000 - dataAge;
    }

    public int getRequestType() {
        return TYPE;
    }

    public void writeTo(DataOutput out) throws IOException {
        key.writeTo(out);
    }

    public boolean readFrom(DataInput in) throws IOException {
        if (key.layer == 4) {
            fixed = in.readBoolean();
            dataAge = in.readInt();
            WindVector[][] rows = new WindVector[in.readUnsignedShort()][];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = WindVector.readArray(null, in);
            }
            tiles = rows;
        } else {
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            image = Image.createImage(data, 0, data.length);
        }
        loadedAt = System.currentTimeMillis();
        return true;
    }

    /** The view repaints when a tile arrives; tiles wait to go with the rest of the view's. */
    public boolean isVisible() {
        return true;
    }

    public boolean isEnabled() {
        return false;
    }
}
