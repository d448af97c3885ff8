/*
 * STAND-IN for the server's images by URL (type 28): a small banner PNG whose colour and stripes
 * follow from the URL's text, since the real images cannot be had.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

final class ImageHandler implements StubServer.Handler {
    public void answer(DataInputStream request, DataOutputStream reply) throws IOException {
        int hash = request.readUTF().hashCode();
        BufferedImage image = new BufferedImage(64, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(hash & 0xFFFFFF));
        g.fillRect(0, 0, 64, 16);
        g.setColor(Color.WHITE);
        for (int x = Math.floorMod(hash, 8); x < 64; x += 8) {
            g.drawLine(x, 0, x, 15);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        reply.writeInt(png.size());
        png.writeTo(reply);
    }
}
