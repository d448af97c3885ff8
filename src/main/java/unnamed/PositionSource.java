package unnamed;

/**
 * Marks the sources of positions: location providers, their manager and position reports.
 */
public interface PositionSource {
}
