package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

/**
 * Handles the events of the UI queue (CacheEntry2) on the UI thread: it keeps the map view up to
 * date and shows network errors.
 */
public class AppController {
    protected final MapController map;
    private final Display display;
    /** The network error shown on the status line, until a reply comes. */
    private String error;

    public AppController(MapController map, Display display) {
        this.map = map;
        this.display = display;
    }

    public void onTimer() {
        map.tick();
    }

    /** A request that the UI waits for has its reply: the server answers again. */
    public void handleDataRequest(Sizeable request) {
        if (map.getStatus() == error) {
            map.setStatus(null);
        }
        map.repaint();
    }

    public void onGpsFix() {
        map.repaint();
    }

    public void onGpsError(int code) {
        map.repaint();
    }

    public void onLoginRequest() {
        map.repaint();
    }

    public void onPhotoMapCellId() {
        map.repaint();
    }

    public void requestEta(EtaRequest request, boolean shown) {
        if (shown) {
            map.repaint();
        }
    }

    /** Shows an error on the map's status line and, when there is a display, as an alert. */
    public void showMessage(String title, String message, boolean recoverable) {
        map.setStatus(error = title);
        // One alert at a time: an alert shown over another would come back after it, on and on.
        if (display != null && !(display.getCurrent() instanceof Alert)) {
            Alert alert = new Alert(title, message, null, AlertType.ERROR);
            alert.setTimeout(recoverable ? 3000 : Alert.FOREVER);
            display.setCurrent(alert);
        }
    }
}
