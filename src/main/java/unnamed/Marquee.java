package unnamed;

/**
 * Text too wide for its box, scrolled sideways while shown: it rests for a second, then moves left
 * at 40 px a second and starts over after a gap. reset() starts it from the beginning again.
 */
public final class Marquee {
    private static final int PAUSE = 1000;
    private static final int SPEED = 40;
    private static final int GAP = 20;

    private final FontRenderer font;
    private final String text;
    private final int width;
    private final int color;
    private long start;

    public Marquee(FontRenderer font, String text, int width, int color) {
        this.font = font;
        this.text = text;
        this.width = width;
        this.color = color;
    }

    public void reset() {
        start = 0L;
    }

    /** Left shift of the text at time now, in pixels. */
    int offsetAt(long now) {
        if (start == 0L) {
            start = now;
        }
        long moving = now - start - PAUSE;
        if (moving <= 0) {
            return 0;
        }
        int cycle = font.stringWidth(text) + GAP;
        return (int) ((moving * SPEED / 1000) % cycle);
    }

    public void paint(GraphicsContext g, int x, int y) {
        int offset = offsetAt(System.currentTimeMillis());
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, width, font.getFontHeight());
        int saved = font.getColor();
        font.setColorValue(color);
        font.drawString(g, text, x - offset, y);
        if (offset > 0) {
            font.drawString(g, text, x - offset + font.stringWidth(text) + GAP, y);
        }
        font.setColorValue(saved);
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
