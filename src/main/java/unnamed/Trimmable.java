package unnamed;

/**
 * Something that holds data it can drop when memory runs low and load again later.
 */
public interface Trimmable {
	void trimForward();
}
