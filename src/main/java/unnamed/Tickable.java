package unnamed;

/**
 * A live map entity; the kind tells its drawing (2 path, 3 region).
 */
public interface Tickable {
    int getKind();

    /** The entity's state; the details bubble offers a hotkey in states 1 and 4. */
    int getState();
}
