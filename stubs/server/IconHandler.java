/*
 * STAND-IN for the server's icons (type 27): each icon is a small PNG drawn from its id. The
 * icon set has one revision; a cache of another revision gets all its icons again.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

final class IconHandler implements StubServer.Handler {
    static final int REVISION = 1;

    public void answer(DataInputStream request, DataOutputStream reply) throws IOException {
        boolean sameRevision = request.readInt() == REVISION;
        List<Long> wanted = new ArrayList<Long>();
        for (int n = request.readUnsignedShort(); n > 0; n--) {
            long id = request.readLong();
            if (!request.readBoolean() || !sameRevision) {
                wanted.add(id);
            }
        }
        reply.writeInt(REVISION);
        reply.writeShort(wanted.size());
        for (long id : wanted) {
            int size = 8 + (int) Math.floorMod(id, 9L);
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color((int) (id * 2654435761L) | 0xFF000000, true));
            g.fillOval(0, 0, size, size);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            reply.writeLong(id);
            reply.writeInt(png.size());
            png.writeTo(reply);
        }
    }
}
