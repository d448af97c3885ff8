/*
 * STAND-IN for the server's tiles (type 26), since the tile renderer cannot be had. A map tile
 * is a plain PNG drawn from the tile's own layer, coordinates and zoom: a tint, grid lines and the
 * tile key. A traffic tile (layer 4) is two made-up roads across the tile whose speeds follow
 * from the tile's coordinates.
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

final class TileHandler implements StubServer.Handler {
    private static final int SIZE = 128;

    public void answer(DataInputStream request, DataOutputStream reply) throws IOException {
        int layer = request.readUnsignedByte();
        int zoom = request.readUnsignedByte();
        int x = request.readInt();
        int y = request.readInt();
        if (layer == 4) {
            traffic(reply, zoom, x, y);
            return;
        }
        BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(200 + Math.floorMod(x * 7 + zoom, 40), 210 + Math.floorMod(y * 5 + layer, 40), 190 + ((x + y) & 1) * 30));
        g.fillRect(0, 0, SIZE, SIZE);
        g.setColor(new Color(150, 150, 150));
        for (int i = 0; i < SIZE; i += 32) {
            g.drawLine(i, 0, i, SIZE);
            g.drawLine(0, i, SIZE, i);
        }
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, SIZE - 1, SIZE - 1);
        g.drawString(layer + "/" + zoom + "/" + x + "/" + y, 4, 14);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        reply.writeInt(png.size());
        png.writeTo(reply);
    }

    /**
     * Fixed flag, data age in seconds (the time since the current minute began), then rows of records: x, y, azimuth (shorts) and speed (byte), -2 a break.
     */
    private static void traffic(DataOutputStream reply, int zoom, int x, int y) throws IOException {
        reply.writeBoolean(((x + y) & 1) == 0);
        reply.writeInt(1 + (int) (System.currentTimeMillis() / 1000 % 60));
        reply.writeShort(2);
        int row = 16 + Math.floorMod(y * 37 + zoom, 96);
        reply.writeShort(SIZE / 16 + 1);
        for (int i = 0; i <= SIZE; i += 16) {
            record(reply, i, row, 90, speed(x, y, zoom, i));
        }
        int column = 16 + Math.floorMod(x * 53 + zoom, 96);
        reply.writeShort(SIZE / 16 + 1);
        for (int i = 0; i <= SIZE; i += 16) {
            record(reply, column, i, 180, i == 64 ? -2 : speed(y, x, zoom, i));
        }
    }

    private static int speed(int a, int b, int zoom, int along) {
        return Math.floorMod(a * 31 + b * 17 + zoom * 5 + along, 70);
    }

    private static void record(DataOutputStream out, int x, int y, int azimuth, int speed) throws IOException {
        out.writeShort(x);
        out.writeShort(y);
        out.writeShort(azimuth);
        out.writeByte(speed);
    }
}
