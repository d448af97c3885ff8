package unnamed;

/**
 * A place that a result list shows as a marker on the map.
 */
public interface MapItem extends Positioned {
}
