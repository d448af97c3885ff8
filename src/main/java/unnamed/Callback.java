package unnamed;

/**
 * Receives the tracks that a cell-location reply carries.
 */
public interface Callback {
    void onTracks(LocationTracker[] tracks);
}
