/*
 * STAND-IN for the server's answer to the client-state request (type 41): it keeps the session
 * key that the request carries, or gives a new one computed from the request when it has none.
 */
package server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import unnamed.ClientStateEnvelopes;
import unnamed.ProtoFields;
import unnamed.ProtoMessage;

final class ClientStateHandler implements StubServer.Handler {
    public void answer(DataInputStream request, DataOutputStream reply) throws IOException {
        int length = request.readInt();
        byte[] body = new byte[length];
        request.readFully(body);
        ProtoMessage state = new ProtoMessage(ClientStateEnvelopes.REQUEST);
        state.readFrom(body);
        ProtoMessage client = state.getMessage(2).getMessage(1);
        String key = client != null && client.hasField(3) ? client.getString(3)
                : "k" + Integer.toHexString(java.util.Arrays.hashCode(body));
        ProtoMessage config = new ProtoMessage(ProtoFields.CLIENT);
        config.setString(3, key);
        ProtoMessage answer = new ProtoMessage(ClientStateEnvelopes.REPLY);
        answer.setInt(1, 0);
        answer.setMessage(2, config);
        reply.writeInt(answer.getSize());
        answer.writeTo(reply);
    }
}
