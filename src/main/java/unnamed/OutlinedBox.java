/*
 * A base container that paints its content clipped to an inner area inside an outline, with a
 * four-entry colour palette that setOutlineColors can replace with another array of the same
 * length.
 */
package unnamed;

public abstract class OutlinedBox extends WidgetContainer {

    public static final int[]
            outlineColors = new int[]{
                0xFF2A4568, 0xFFB5D5F9, 0x00C5F5FF, 0xFFFFFFFF
            };

    /**
     * lastColorIndex is 3 and outlineSize is 5.
     */
    public static final int
            lastColorIndex = (outlineColors.length - 1),
            outlineSize = lastColorIndex + 2;

    public static final int maxColorIndex = lastColorIndex;

    public int[] colors;

    public abstract Widget getChild();

    public abstract int getViewHeight();

    public abstract int getContentTop();

    public final int getOutlineSize() {
        return outlineSize;
    }

    /**
     * A width of 100 gives 100 - 3 - 5 = 92.
     */
    public int getInnerWidth() {
        return width - maxColorIndex - outlineSize;
    }

    public OutlinedBox(int x, int y, int w, int h) {
        super(x, y, w, h);
        setOutlineColors(outlineColors);
    }

    /**
     * Saves the clip, narrows it to the inner area, paints, then restores the clip, so drawing
     * after this box is not cut off.
     */
    public void onPaint(GraphicsContext graphics, int x, int y) {
        int clipX = graphics.getClipX(),
                clipY = graphics.getClipY(),
                clipW = graphics.getClipWidth(),
                clipH = graphics.getClipHeight();

        graphics.clipRect(
                x + outlineSize,
                y + getContentTop(),
                getInnerWidth(),
                getViewHeight()
        );
        super.onPaint(graphics, x, y);
        graphics.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * The array is kept as given, not copied.
     */
    public final void setOutlineColors(int[] colors) {
        if (colors.length != outlineColors.length) {
            throw new IllegalArgumentException("Number of outline colors should be equal to " + outlineColors.length);
        } else {
            this.colors = colors;
            return;
        }
    }
}
