package unnamed;

/**
 * Content whose body arrives later: ready once the data is set.
 */
public class ContentItem extends Content {
    public byte[] data;

    public ContentItem(int type) {
        super(type);
    }

    public boolean isReady() {
        return data != null;
    }
}
