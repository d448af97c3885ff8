/*
 * Draws one image at a size fixed when the widget is built.
 */
package unnamed;

/**
 * Shows one image; hidden while the image is missing.
 */
public class IconWidget extends Widget {
    public final ImageData image;

    public IconWidget(int x, int y, ImageData image) {
        // An ImageData with no Image gives 0 by 0, which isHidden treats as hidden.
        super(x, y, image == null ? 0 : image.getWidth(), image == null ? 0 : image.getHeight());
        this.image = image;
    }

    public boolean isHidden() {
        return image == null || width == 0 || height == 0;
    }

    public void onPaint(GraphicsContext g, int x, int y) {
        if (!isHidden()) {
            g.drawImage(image, x, y);
        }
    }
}
