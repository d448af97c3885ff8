package unnamed;

/**
 * Rich content attached to a place; its type tells how it is shown.
 */
public class Content {
    public final int type;

    public Content(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
