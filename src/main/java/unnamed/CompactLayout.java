package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Extension of GraphicsContext that shifts font styles up by one step
 * when the display is taller than 18 lines of the small system font.
 */
public final class CompactLayout
        extends GraphicsContext {

    private final boolean compact;

    @Override
    public final FontRenderer createRenderer(int style, boolean bold, boolean italic, int size, boolean fixed) {
        if (compact) {
            // Only styles 1 and 2 move up one step. Other styles pass through unchanged.
            switch (style) {
                case 1:
                    style = 2;
                    break;
                case 2:
                    style = 3;
                    break;
            }
        }
        return super.createRenderer(style, bold, italic, size, fixed);
    }

    public CompactLayout(int displayHeight) {
        // The layout is compact when the display is taller than 18 lines of the small plain system
        // font. A 12 px font gives a threshold of 216.
        compact = (displayHeight > Font.getFont(0, 0, 8).getHeight() * 18);
    }
}
