package unnamed;

/**
 * Indexed positioned items with a current position and a byte value.
 */
public interface Source {
    Positioned itemAt(int index);
    int count();
    int countAt(int index);
    Positioned current();
    int position();
    void seek(int index);
    byte readByte();
    void writeByte(byte state);
}
