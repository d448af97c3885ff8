package unnamed;

/**
 * The map screen's state as the bubble screens see it: the bubble on show, the map it moves, the
 * link the user picked, and the drawing flags.
 */
public final class Settings {
    /** The last branch the bubble key handler reached (a trace for error reports). */
    public static int lastStep;
    public String defaultUrl;
    /** Draws only the plain markers, e.g. while the map moves. */
    public boolean fastMode;
    /** Hides the markers of the current bubble. */
    public boolean hidden;
    /** The action link the user picked in a bubble, taken by takeLink. */
    public String pickedLink;
    public String currentKey;
    /** Set when the bubble needs painting. */
    public boolean changed;
    private final MapController map;
    private BaseContentScreen bubble;
    private BaseContentScreen previous;

    public Settings(MapController map) {
        this.map = map;
    }

    public boolean isVisible() {
        return bubble != null;
    }

    public BaseContentScreen getBubble() {
        return bubble;
    }

    /** Shows a bubble over the map; the one on show before comes back on onBackStateChanged. */
    public void setListener(BaseContentScreen screen) {
        if (screen != bubble) {
            previous = bubble;
            bubble = screen;
        }
        changed = true;
    }

    public void setListener(LatLng point) {
        if (point != null) {
            map.setCenter(point);
        }
        changed = true;
    }

    /** Moves the map to a point as the bubble's focus moves. */
    public void onStateChanged(LatLng point, boolean animate) {
        setListener(point);
    }

    public void onBackStateChanged() {
        bubble = previous;
        previous = null;
        changed = true;
    }

    public void onSelectionShifted() {
        changed = true;
    }

    public String takeLink() {
        String link = pickedLink;
        pickedLink = null;
        return link;
    }
}
