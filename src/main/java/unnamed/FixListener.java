package unnamed;

/**
 * An Observer that also follows the route answers it asked for.
 */
public interface FixListener extends Observer {
}
