package unnamed;

/** Receives the bytes loaded for a URL; data is null when the load failed. */
public interface DataListener {
    void onDataLoaded(String url, byte[] data);
}
