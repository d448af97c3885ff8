package unnamed;

/**
 * Receives an application command together with the object it came from.
 */
public interface CommandListener2 {
    void onCommand(NamedConstant command, Object source);
}
