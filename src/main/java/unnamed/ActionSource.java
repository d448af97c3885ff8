package unnamed;

/**
 * Told by an HtmlPage about its links and resources: type 1 when a link is fired (key is its
 * target), type 2 when an image is needed (key is its source; the answer goes to
 * HtmlPage.setHeader).
 */
public interface ActionSource {
    void onResourceLoaded(HtmlPage page, int requestId, String key, int type, byte[] data);
}
