package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Image requests to the server: an image by its URL (type 28), kept once loaded; or the icons of
 * a set of ids (type 27), which go into a RemoteIconCache as glyphs and are saved with it.
 */
public final class ImageRequest implements Sizeable {
    public static final int IMAGE_TYPE = 28;
    public static final int ICON_TYPE = 27;
    private static final Hashtable images = new Hashtable();

    private final String url;
    private final RemoteIconCache cache;
    private final Hashtable ids;

    private ImageRequest(String url, RemoteIconCache cache, Hashtable ids) {
        this.url = url;
        this.cache = cache;
        this.ids = ids;
    }

    /** Starts loading the image at url unless it is loaded or loading. */
    public static void load(String url) {
        synchronized (images) {
            if (images.containsKey(url)) {
                return;
            }
            images.put(url, url);
        }
        MapController.getInstance().submit(new ImageRequest(url, null, null));
    }

    /** The image at url, or null while it is not loaded. */
    public static ImageData fetch(String url) {
        Object image = images.get(url);
        return image instanceof ImageData ? (ImageData) image : null;
    }

    /**
     * Makes the cache keep the requested ids (a table of Long) and, when it lacks some of their
     * icons, asks the server for them. Returns the ids that do not fit in the cache, or null.
     */
    public static Hashtable requestIcons(RemoteIconCache cache, Hashtable requested) {
        Hashtable overflow = cache.updateIds(requested);
        for (Enumeration e = requested.keys(); e.hasMoreElements();) {
            long id = ((Long) e.nextElement()).longValue();
            if (id != 0L && cache.getDataForId(id) == null) {
                MapController.getInstance().submit(new ImageRequest(null, cache, requested));
                break;
            }
        }
        return overflow;
    }

    public int getRequestType() {
        return url != null ? IMAGE_TYPE : ICON_TYPE;
    }

    /** Image: the URL. Icons: the cache revision, then each id and whether the cache has it. */
    public void writeTo(DataOutput out) throws IOException {
        if (url != null) {
            out.writeUTF(url);
            return;
        }
        out.writeInt(cache.revision);
        out.writeShort(ids.size());
        for (Enumeration e = ids.keys(); e.hasMoreElements();) {
            long id = ((Long) e.nextElement()).longValue();
            out.writeLong(id);
            out.writeBoolean(cache.getDataForId(id) != null);
        }
    }

    /** A new revision clears the cache, so the ids are kept again before the icons go in. */
    public boolean readFrom(DataInput in) throws IOException {
        if (url != null) {
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            images.put(url, new ImageData(Image.createImage(data, 0, data.length)));
            return true;
        }
        cache.setRevision(in.readInt());
        cache.updateIds(ids);
        for (int n = in.readUnsignedShort(); n > 0; n--) {
            long id = in.readLong();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            cache.put(data, id);
        }
        cache.save();
        return true;
    }

    public boolean isVisible() {
        return true;
    }

    public boolean isEnabled() {
        return false;
    }
}
