package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tile-sized ARGB image that overlays are rendered into; 0 is a clear pixel.
 */
public final class RenderedTile {
    public final int[] pixels = new int[TileKey.SIZE * TileKey.SIZE];
    /** The pixels as an image, made again after they change. */
    Image image;

    public void draw(Graphics g, int x, int y) {
        if (image == null) {
            image = Image.createRGBImage(pixels, TileKey.SIZE, TileKey.SIZE, true);
        }
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
