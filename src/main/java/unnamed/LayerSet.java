package unnamed;

import java.util.Vector;

/**
 * The drawing layers of one tile, kept in order (a negative order appends).
 */
public final class LayerSet {
    final Vector layers = new Vector();

    public void add(Canvas layer, int order) {
        if (order < 0 || order > layers.size()) {
            layers.addElement(layer);
        } else {
            layers.insertElementAt(layer, order);
        }
    }
}
