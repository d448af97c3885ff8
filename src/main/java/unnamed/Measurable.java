package unnamed;

/**
 * A map overlay as the path cache sees it: an id that keys the cache, and two readiness flags.
 */
public interface Measurable {
    int getCacheId();

    boolean isLoading();

    boolean isReady();
}
