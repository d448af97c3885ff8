/*
 * STAND-IN for the server's answer to the key/value block (type 25): it keeps the pairs for the
 * other handlers and answers with an empty part.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class KeyValueHandler implements StubServer.Handler {
    public void answer(DataInputStream request, DataOutputStream reply) throws IOException {
        synchronized (StubServer.VALUES) {
            StubServer.VALUES.clear();
            for (int n = request.readUnsignedByte(); n > 0; n--) {
                String key = request.readUTF();
                StubServer.VALUES.put(key, request.readUTF());
            }
        }
    }
}
