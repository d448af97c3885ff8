package unnamed;

/**
 * An overlay's image for one tile of the view. version tells which overlay state the image shows;
 * 0 means none yet.
 */
public final class TileRequest {
    public final TileKey key;
    public boolean pending;
    public int version;
    private RenderedTile image;
    private final MapController view;

    public TileRequest(TileKey key, MapController view) {
        this.key = key;
        this.view = view;
    }

    /** Whether the tile is still one of the view's. */
    public boolean isVisible() {
        TileKey[] keys = view.tileKeys;
        for (int i = 0; keys != null && i < keys.length; i++) {
            if (key.equals(keys[i])) {
                return true;
            }
        }
        return false;
    }

    public void reset() {
        image = null;
        version = 0;
    }

    /** The image, a clear one when none is set. */
    public RenderedTile getImage() {
        if (image == null) {
            image = new RenderedTile();
        }
        return image;
    }

    public void setImage(RenderedTile image, int version) {
        this.image = image;
        this.version = version;
    }

    /** The image to draw, or null while it has nothing drawn on it. */
    RenderedTile shown() {
        return version != 0 ? image : null;
    }
}
