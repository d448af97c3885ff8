/*
 * STAND-IN for the server's answer to a load by URL (type 33): the help file, the terms page and
 * the pages that "gmm:" links name are computed here from the URL and a small made-up topic list.
 * An unknown URL is answered with length -1 (nothing there).
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class LoadHandler implements StubServer.Handler {
    /** Made-up help topics: page type, title, then its lines ('?GPS' keeps the next line only with GPS). */
    private static final String[][] TOPICS = {
        { "H", "Moving the map", "P", "Use the arrow keys to move the map.", "I", "1 zooms out, 3 zooms in." },
        { "S", "Searching", "P", "Choose Search and type what you look for." },
        { "L", "My location", "?", "GPS", "P", "Your position is shown as a blue dot." },
        { "p", "Privacy", "P", "What the program sends to the server." },
    };

    public void answer(DataInputStream request, DataOutputStream reply) throws IOException {
        String url = request.readUTF();
        byte[] data = null;
        if (url.startsWith("help")) {
            data = helpFile();
        } else if (url.indexOf("/terms.html") >= 0) {
            String version = url.substring(url.indexOf("ver=") + 4);
            data = ("<html><body><p>Terms of use, version " + version
                    + ".</p><p>Use the maps at your own risk.</p></body></html>").getBytes("UTF-8");
        } else if (!url.startsWith("http")) {
            data = ("<html><body><p>" + url + "</p></body></html>").getBytes("UTF-8");
        }
        reply.writeInt(data == null ? -1 : data.length);
        if (data != null) {
            reply.write(data);
        }
    }

    /** A u16 item count, then each item as a char type and a UTF string. */
    private static byte[] helpFile() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int count = 0;
        for (int i = 0; i < TOPICS.length; i++) {
            count += TOPICS[i].length / 2;
        }
        out.writeShort(count);
        for (int i = 0; i < TOPICS.length; i++) {
            for (int j = 0; j < TOPICS[i].length; j += 2) {
                out.writeChar(TOPICS[i][j].charAt(0));
                out.writeUTF(TOPICS[i][j + 1]);
            }
        }
        return bytes.toByteArray();
    }
}
