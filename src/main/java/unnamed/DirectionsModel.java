package unnamed;

/**
 * Declares only accessors: item count and lookup, total height, and point arrays.
 */
public interface DirectionsModel extends Measurable {

    public abstract int getItemCount();

    public abstract int getTotalHeight();

    public abstract int getItem(int i);

    public abstract LatLng[][] getGrid();

    public abstract LatLng[] getStartItems();

    public abstract LatLng[] getEndItems();

    public abstract int getOffsetY();

    public abstract int getCellSize(ZoomLevel zoom);

    public abstract int getLayer();
}
