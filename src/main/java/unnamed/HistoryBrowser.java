/*
 * Keeps a stack of "gmm:" URLs and shows the top one as an HtmlPage inside a newly built screen.
 * navigate pushes a URL and load asks MapController for it, while buildPage shows a waiting text
 * until onDataLoaded delivers the bytes and the page is built again from them. Back pops the stack
 * and fetches the new top again, and emptying the stack ends the browser.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Shows the server's pages that "gmm:" links name, one after another; back returns to the page
 * before and leaves after the first.
 */
public final class HistoryBrowser extends ScreenBase implements DataListener {
    /**
     * URLs in visit order; the last element is the page shown, and load and buildPage both read
     * it, so it must not be empty when they run.
     */
    private final Vector history = new Vector();
    private final FontRenderer textStyle = SurfaceFactory.createLightSurface(false);
    private Screen screen;
    private PageNode page;
    private byte[] content;

    public HistoryBrowser(MapActionHandler handler, ViewParams params, ScreenManager manager) {
        super(handler, params);
    }

    /** Opens the page of a "gmm:" link; the part after the colon is its path on the server. */
    public void navigate(String url) {
        history.addElement(url);
        load();
    }

    private void load() {
        // Clearing the bytes first makes the rebuild below show string 498 instead of the previous
        // page while the new one loads.
        content = null;
        buildPage();
        String url = (String) history.lastElement();
        // The request drops the scheme: "gmm:help/a" asks the server for "help/a", and the reply
        // comes back through onDataLoaded.
        MapController.getInstance().load(new Environment(url.substring(url.indexOf(':') + 1), this));
    }

    public synchronized void onDataLoaded(String url, byte[] data) {
        content = data;
        // Bytes that arrive while the browser is not active are kept, and onShow builds the page
        // from them later.
        if (active) {
            buildPage();
        }
    }

    private synchronized void buildPage() {
        screen = Themes.createScreen(false, false);
        page = Layouts.createPage(screen);
        screen.show(page);
        if (content == null) {
            BaseContentScreen.createTextItem(page, Environment.getString(498), textStyle);
            return;
        }
        // If the bytes cannot be parsed, the page shows string 192 instead.
        try {
            HtmlPage html = new HtmlPage(page.getWidth(), null, (String) history.lastElement(), page, false);
            html.parse(new ByteArrayInputStream(content), "UTF-8");
            page.add(html);
        } catch (IOException e) {
            BaseContentScreen.createTextItem(page, Environment.getString(192), textStyle);
        }
        page.layoutItems();
    }

    public void onShow() {
        if (!history.isEmpty()) {
            buildPage();
        }
    }

    public void reset() {
        history.removeAllElements();
        screen = null;
        page = null;
    }

    public void paint(GraphicsContext g) {
        if (screen != null) {
            screen.paintIfVisible(g, 0, 0);
        }
    }

    public boolean tick(boolean showing) {
        return animate(screen);
    }

    /**
     * 2 = leave (the dispatcher has no next task for it), 3 = consumed. Select follows a focused
     * link.
     */
    public int handleKey(KeyEvent key) {
        if (key.action == 8) {
            // Back drops the current page; content holds only the latest bytes, so the page before
            // it is requested again.
            history.removeElementAt(history.size() - 1);
            if (history.isEmpty()) {
                return 2;
            }
            load();
            return 3;
        }
        // When the page answers -3, the active item is checked for a link: "gmm:" links open here
        // and push history, and any other link goes to the screen manager when there is one.
        if (page != null && page.findIndex(key) == -3) {
            Widget item = page.getRootIfActive();
            if (item instanceof EllipsizedLabel) {
                String link = ((EllipsizedLabel) item).link;
                if (link.startsWith("gmm:")) {
                    navigate(link);
                } else if (screenManager != null) {
                    screenManager.open(link);
                }
            }
        }
        return 3;
    }
}
