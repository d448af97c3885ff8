/*
 * Paints one histogram row: label on the left, a grey track with an amber bar filled to percent,
 * value text at the right edge.
 */
package unnamed;

/**
 * One row of a rating histogram: label, a bar filled to percent, and the count.
 */
public class BarEntry extends Widget {
    private final FontRenderer font;
    private final int barHeight;
    private final int labelWidth;
    private final int valueWidth;
    public final String label;
    public final String value;
    public final int percent;

    public BarEntry(int width, FontRenderer font, int barHeight, int labelWidth, int valueWidth,
                    String label, String value, int percent) {
        // Row height is the taller of bar and font, plus two pixels.
        super(0, 0, width, Math.max(barHeight, font.getFontHeight()) + 2);
        this.font = font;
        this.barHeight = barHeight;
        this.labelWidth = labelWidth;
        this.valueWidth = valueWidth;
        this.label = label;
        this.value = value;
        // Clamped so the filled bar never runs outside its track.
        this.percent = Math.max(0, Math.min(100, percent));
    }

    public void onPaint(GraphicsContext g, int x, int y) {
        font.drawString(g, label, x, y);
        int barX = x + labelWidth + 4;
        // Track width is what the two columns and 12 pixels of gaps leave: width 200, labels 40,
        // values 30 give 118, so 50 percent fills 59.
        int barW = width - labelWidth - valueWidth - 12;
        int barY = y + (height - barHeight) / 2;
        g.setColor(0xFFEDEDED);
        g.fillRect(barX, barY, barW, barHeight);
        g.setColor(0xFFF2A600);
        g.fillRect(barX, barY, barW * percent / 100, barHeight);
        font.drawString(g, value, x + width - valueWidth, y);
    }
}
