package unnamed;

/**
 * Spacing used around one-line items.
 */
public final class Spacing {
    private static final int PADDING = 2;

    private Spacing() {
    }

    /** Vertical padding in pixels above and below a one-line item. */
    public static int getPadding() {
        return PADDING;
    }
}
