/*
 * Holds a process-wide table from names to registered instances; lookup casts the stored value and
 * yields null for an unknown name.
 */
package unnamed;

import java.util.Hashtable;

public final class ComponentRegistry {

    public static ComponentRegistry lookup(String name) {
        return (ComponentRegistry) registry.get(name);
    }

    public static Hashtable registry;

    static {
        registry = new Hashtable();
    }
}
