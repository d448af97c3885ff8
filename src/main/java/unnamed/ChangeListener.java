package unnamed;

/**
 * Told about the server requests: each request once its reply has been read, and the failure
 * code of a batch that failed (0 no connection, 3 no permission, 5 an HTTP error status).
 */
public interface ChangeListener {

    void onReplyRead(Sizeable request);

    void onRequestFailed(int failure, boolean alternate);

}
