package unnamed;

/**
 * Indexed positioned items with a current one, a drawing order and a display state.
 */
public interface Source {
    Positioned itemAt(int index);
    int currentIndex();
    int drawOrderAt(int index);
    Positioned current();
    int size();
    void seek(int index);
    byte getState();
    void setState(byte state);
}
