package unnamed;

/**
 * Declares only accessors: item count and lookup, total height, point arrays, and the line colour,
 * width and layer it is drawn with.
 */
public interface DirectionsModel extends Measurable {

    public abstract int getItemCount();

    public abstract int getTotalHeight();

    public abstract int getItem(int i);

    public abstract LatLng[][] getGrid();

    public abstract LatLng[] getStartItems();

    public abstract LatLng[] getEndItems();

    public abstract int getLineColor();

    public abstract int getLineWidth(ZoomLevel zoom);

    public abstract int getLayer();
}
