package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Writes a request body and reads its answer.
 */
public interface StreamHandler {
    void writeTo(DataOutput out) throws IOException;

    boolean readFrom(DataInput in) throws IOException;
}
