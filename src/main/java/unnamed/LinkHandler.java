package unnamed;

/** Opens a URL (web page, phone call) outside the program. */
public interface LinkHandler {
    void open(String url);
}
