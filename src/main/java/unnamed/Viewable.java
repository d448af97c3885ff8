/*
 * Interface for a counted set that reports visibility by index, creates views for a
 * MapActionHandler, and can be reset, flushed and closed.
 */
package unnamed;

import java.io.IOException;

public interface Viewable {

    boolean isVisible(int index);

    ViewHandle createView(MapActionHandler context);

    void setActive(boolean active);

    int getCount();

    void reset();

    void flush() throws IOException;

    void close();

}
