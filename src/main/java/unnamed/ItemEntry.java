package unnamed;

/** A list of places shown as markers, one of them focused; the focused place is the target. */
public final class ItemEntry implements Source {
    private final ProtoCodec[] places;
    private int focus = -1;
    private byte mode;
    /** The focused place, null when none is focused. */
    public ProtoCodec target;

    public ItemEntry(ProtoCodec[] places) {
        this.places = places;
    }

    /** A place is focused, so it can be taken as the target. */
    public boolean isSelectable() {
        return target != null;
    }

    public Positioned itemAt(int index) {
        return index >= 0 && index < places.length ? places[index] : null;
    }

    public int currentIndex() {
        return focus;
    }

    public int drawOrderAt(int index) {
        return index;
    }

    public Positioned current() {
        return target;
    }

    public int size() {
        return places.length;
    }

    public void seek(int index) {
        focus = index >= 0 && index < places.length ? index : -1;
        target = focus >= 0 ? places[focus] : null;
    }

    public byte getState() {
        return mode;
    }

    public void setState(byte state) {
        mode = state;
    }
}
