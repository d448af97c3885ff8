package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Extension of GraphicsContext that shifts font sizes up by one step
 * when the display is taller than 18 lines of the small system font.
 */
public final class CompactLayout
        extends GraphicsContext {

    private final boolean compact;

    @Override
    public final FontRenderer createRenderer(int size, boolean bold, boolean underlined, int color, boolean colored) {
        if (compact) {
            // Only sizes 1 and 2 move up one step. Other sizes pass through unchanged.
            switch (size) {
                case 1:
                    size = 2;
                    break;
                case 2:
                    size = 3;
                    break;
            }
        }
        return super.createRenderer(size, bold, underlined, color, colored);
    }

    public CompactLayout(int displayHeight) {
        // The layout is compact when the display is taller than 18 lines of the small plain system
        // font. A 12 px font gives a threshold of 216.
        compact = (displayHeight > Font.getFont(0, 0, 8).getHeight() * 18);
    }
}
