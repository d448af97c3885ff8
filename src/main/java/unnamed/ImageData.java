package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Holds an lcdui image (or none) for drawing through a GraphicsContext.
 */
public final class ImageData {
    public Image image;

    public ImageData(Image image) {
        this.image = image;
    }

    /** A new mutable image of the given size. */
    public ImageData(int width, int height) {
        this(Image.createImage(width, height));
    }

    public int getWidth() {
        return image == null ? 0 : image.getWidth();
    }

    public int getHeight() {
        return image == null ? 0 : image.getHeight();
    }

    /** A context drawing into the image; the image must be mutable. */
    public GraphicsContext getGraphics() {
        return new GraphicsContext(image.getGraphics());
    }

    /** Reads the ARGB pixels of a region into rgb, as Image.getRGB does. */
    public void getPixels(int[] rgb, int offset, int scanlength, int x, int y, int width, int height) {
        image.getRGB(rgb, offset, scanlength, x, y, width, height);
    }
}
