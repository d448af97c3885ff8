package unnamed;

/**
 * Fixed list of places (e.g. waypoints) with a cursor and a display state byte; drawn north to
 * south.
 */
public class ItemList implements Source {
    private final Positioned[] items;
    private final int[] order;
    private int selected = -1;
    private byte state;

    public ItemList(Positioned[] items) {
        this.items = items;
        order = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            int j = i;
            for (; j > 0 && north(items[i], items[order[j - 1]]); j--) {
                order[j] = order[j - 1];
            }
            order[j] = i;
        }
    }

    private static boolean north(Positioned a, Positioned b) {
        return a.getPosition() != null && (b.getPosition() == null || a.getPosition().lat > b.getPosition().lat);
    }

    public Positioned itemAt(int index) {
        return index >= 0 && index < items.length ? items[index] : null;
    }

    public int currentIndex() {
        return selected;
    }

    public int drawOrderAt(int index) {
        return order[index];
    }

    public Positioned current() {
        return itemAt(selected);
    }

    public int size() {
        return items.length;
    }

    public void seek(int index) {
        selected = index;
        state = stateAfterSeek(index, state);
    }

    /** The display state once the cursor is at index: 0 off the list, else at least 1. */
    static byte stateAfterSeek(int index, byte state) {
        return index < 0 ? 0 : state == 0 ? 1 : state;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }
}
