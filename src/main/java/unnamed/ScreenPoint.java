package unnamed;

/**
 * A point in screen pixels.
 */
public final class ScreenPoint {
    public int x;
    public int y;
}
