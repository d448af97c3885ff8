package unnamed;

/**
 * A shadow drawn under text: its colour and its offset from the text.
 */
public final class FontEffect {
    public final int color;
    public final int dx;
    public final int dy;

    public FontEffect(int color, int dx, int dy) {
        this.color = color;
        this.dx = dx;
        this.dy = dy;
    }
}
