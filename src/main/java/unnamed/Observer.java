package unnamed;

/**
 * Receives the fixes and status changes of the provider a LocationTracker has selected.
 */
public interface Observer {
	void onPosition(LatLng position, LocationTracker sender);

	void onEvent(int eventId, LocationTracker sender);
}
