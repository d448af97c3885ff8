package unnamed;

/** Test-mode screen: the map view's centre, zoom and the tile under the centre. */
public final class TileTask extends Panel {
    public TileTask(MapActionHandler handler) {
        super(handler);
    }

    /** Tiles can be had only with a server address. */
    public static boolean isAvailable() {
        return !TextUtils.isEmpty(Route.getInstance().getServerAddress());
    }

    public void layoutContent() {
        MapController map = MapController.getInstance();
        LatLng c = map.getCenter();
        ZoomLevel z = map.getZoom();
        root = Themes.createScreen(false, false);
        form = Layouts.createPage(root);
        root.show(form);
        createLabel(c.lat + "," + c.lng, 4);
        createLabel("z" + z.level, 4);
        createLabel((c.getPixelX(z) >> 8) + "," + (c.getPixelY(z) >> 8), 4);
        form.layoutItems();
    }

    public int handleKey(KeyEvent key) {
        return key.action == 8 || key.action == 7 ? 1 : 3;
    }
}
