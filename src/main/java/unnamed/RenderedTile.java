package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A tile-sized ARGB image that overlays are rendered into; 0 is a clear pixel.
 */
public final class RenderedTile {
    public final int[] pixels = new int[TileKey.SIZE * TileKey.SIZE];

    public void draw(Graphics g, int x, int y) {
        g.drawRGB(pixels, 0, TileKey.SIZE, x, y, TileKey.SIZE, TileKey.SIZE, true);
    }
}
