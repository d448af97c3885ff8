/*
 * A glyph key sizes itself to its glyph plus a margin, while a label key takes the box it is
 * given; onStateChanged records the pressed state that onPaint uses to pick a glyph.
 */
package unnamed;

/**
 * On-screen soft key: an icon glyph (with a pressed glyph) or a text label over a filled bar.
 */
public class SoftKey extends Widget {
    private final char glyph;
    private final char pressedGlyph;
    private final String label;
    private final FontRenderer font = SurfaceFactory.createSmoothSurface();
    private boolean pressed;

    public SoftKey(int x, int y, char glyph, char pressedGlyph) {
        super(x, y, 0, 0);
        this.glyph = glyph;
        this.pressedGlyph = pressedGlyph;
        this.label = null;
        // The 4 leaves two pixels on each side: a 10-pixel glyph in a 12-pixel font gives a 14 by
        // 16 key.
        setSize(font.charWidth(glyph) + 4, font.getFontHeight() + 4);
    }

    public SoftKey(int x, int y, int w, int h, String label) {
        super(x, y, w, h);
        this.glyph = 0;
        this.pressedGlyph = 0;
        this.label = label;
    }

    public void onStateChanged(boolean stateFlag) {
        pressed = stateFlag;
        // Stored before the superclass call, so anything that call does already sees the new
        // pressed state.
        super.onStateChanged(stateFlag);
    }

    public void onPaint(GraphicsContext g, int x, int y) {
        if (label != null) {
            g.setColor(0xFF2A4568);
            g.fillRect(x, y, width, height);
            font.setColorValue(0xFFFFFFFF);
            font.drawString(g, label, x + (width - font.stringWidth(label)) / 2, y + (height - font.getFontHeight()) / 2);
            // Return here because a label key has glyph and pressedGlyph set to 0.
            return;
        }
        String s = String.valueOf(pressed ? pressedGlyph : glyph);
        font.setColorValue(0xFF000000);
        font.drawString(g, s, x + (width - font.stringWidth(s)) / 2, y + (height - font.getFontHeight()) / 2);
    }
}
