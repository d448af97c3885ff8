package unnamed;

/**
 * Told the new height of a box after it was laid out at a new width.
 */
public interface SizeListener {

    void heightChanged(int height);
}
