/*
 * Contract for objects that report a request type, read and write themselves on data streams, and
 * expose visible and enabled flags.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Sizeable {
	public int getRequestType();
	void writeTo(DataOutput dataOutput)
			throws IOException;
	boolean readFrom(DataInput dataInput)
			throws IOException;
	boolean isVisible();
	boolean isEnabled();
}
