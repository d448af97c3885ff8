package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Zooming with the map in view: up and down step the zoom level, and a scale at the side shows
 * the level; select or back ends it.
 */
public final class ZoomTask extends ScreenBase {
    private final Canvas canvas;
    private final MapController map;

    public ZoomTask(MapActionHandler handler, Canvas canvas, Selection metrics, MapController map) {
        super(handler, null);
        this.canvas = canvas;
        this.map = map;
    }

    public int handleKey(KeyEvent key) {
        switch (key.action) {
            case 1:
                zoomTo(map.getZoom().zoomIn());
                return 3;
            case 2:
                zoomTo(map.getZoom().zoomOut());
                return 3;
            case 7:
            case 8:
                return 1;
        }
        return 3;
    }

    private void zoomTo(ZoomLevel level) {
        if (level != null) {
            map.setZoom(level);
        }
    }

    public void paint(GraphicsContext g) {
        int h = canvas.getHeight() / 2;
        int x = canvas.getWidth() - 16;
        int y = (canvas.getHeight() - h) / 2;
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, 10, h);
        g.setColor(0x404040);
        g.drawRect(x, y, 10, h);
        int pos = y + h - h * map.getZoom().level / 22;
        g.fillRect(x - 2, pos - 3, 14, 6);
    }

    public NamedConstant getRightCommand() {
        return RenderModes.CMD_DONE;
    }
}
