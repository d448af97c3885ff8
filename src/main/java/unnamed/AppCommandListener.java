package unnamed;

/**
 * Receives an application command together with the object it came from.
 */
public interface AppCommandListener {
    void onCommand(NamedConstant command, Object source);
}
