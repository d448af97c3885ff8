package unnamed;

/**
 * One callback installs a listener and the other reports an index's enabled state.
 */
public interface ChangeListener {

    void setListener(Sizeable listener);

    void onStateChanged(int index, boolean enabled);

}
