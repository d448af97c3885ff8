/*
 * Loads each named list from the store on first use and saves it as a length-prefixed ProtoMessage
 * after every change. Stores are registered by name in a static table and with Navigator, and
 * trimForward empties the in-memory list so the next access reloads it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Most-recently-used list of Endpoint items, with the newest at the end of the vector. It is stored
 * under "MRUMemory_" plus the name, and stores are looked up by name.
 */
public class MruStore implements Trimmable {
    /**
     * A later store built with the same name replaces the earlier one in this table.
     */
    private static final Hashtable instances;
    public final Vector items;
    public final int maxSize;
    private final String storageKey;
    private boolean loaded;

    public final String[] getEntryStrings() {
        // size() loads the list first; reverseIndex makes entry 0 the newest, so with 3 items
        // index 0 reads element 2.
        int count = this.size();
        String[] entries = new String[count];

        for (int index = 0; index < count; ++index) {
            entries[index] = this.getEntryText(this.reverseIndex(index));
        }

        return entries;
    }

    /**
     * The flag is ignored.
     */
    private MruStore(String name, int maxSize, boolean flag) {
        this(name, maxSize);
    }

    public MruStore(String name, int maxSize) {
        this.items = new Vector();
        if (maxSize < 1) {
            throw new IllegalArgumentException("maxSize < 1: " + maxSize);
        }
        this.storageKey = "MRUMemory_" + name;
        this.maxSize = maxSize;
        Navigator.register(this);
        instances.put(name, this);
    }

    /**
     * Each item becomes a field-1 sub-message holding the request message in field 2 and the item
     * data in field 3. The byte size is written first so readEntries knows how much to read.
     */
    public void writeEntries(DataOutputStream output) throws IOException {
        ProtoMessage message = new ProtoMessage(MessageType.MRU_LIST);

        for (int index = 0; index < this.size(); ++index) {
            ProtoMessage entry = message.getMessageSlot(1);
            Endpoint item = (Endpoint) this.items.elementAt(index);
            entry.setMessage(2, Route.buildRequestMessage(item));
            entry.setString(3, item.getData());
            message.addMessage(1, entry);
        }

        output.writeInt(message.getSize());
        message.writeTo(output);
    }

    public void readEntries(DataInputStream input) throws IOException {
        int length = input.readInt();
        ProtoMessage message = new ProtoMessage(MessageType.MRU_LIST);
        message.readFrom(input, length);
        int count = message.getCount(1);
        // The message is fully read before the old contents are removed, so a failed read leaves
        // the list as it was.
        this.items.removeAllElements();

        for (int index = 0; index < count; ++index) {
            ProtoMessage entry = message.getMessageAt(1, index);
            Endpoint item = Endpoint.create(entry.getString(3), entry.getMessage(2));
            this.items.addElement(item);
        }

    }

    public static MruStore getInstance(String name) {
        MruStore store = findInstance(name);
        if (store == null) {
            // Stores created on demand hold at most 20 items.
            store = new MruStore(name, 20, false);
        }

        return store;
    }

    public static MruStore findInstance(String name) {
        return (MruStore) instances.get(name);
    }

    public final void trimForward() {
        this.loaded = false;
        this.items.removeAllElements();
    }

    public final int size() {
        // getItem and getEntryText do not load; they see the stored items only after something
        // such as size() has loaded them.
        this.load();
        return this.items.size();
    }

    public final int reverseIndex(int index) {
        return this.size() - index - 1;
    }

    public String getEntryText(int index) {
        return DirectionsWizard.formatPoint((Endpoint) this.items.elementAt(index));
    }

    public Endpoint getItem(int index) {
        // Out-of-range indexes give null, whereas getEntryText throws for them.
        return index >= 0 && index < this.items.size() ? (Endpoint) this.items.elementAt(index) : null;
    }

    public void remove(Endpoint item) {
        this.load();
        if (this.items.removeElement(item)) {
            this.save();
        }

    }

    public boolean addItem(Endpoint item) {
        if (item != null) {
            this.load();
            // Re-adding the current newest item saves nothing but still returns true. Otherwise an
            // equal earlier copy moves to the end and the oldest drops when full. Example: with
            // max 3, [a,b,c] plus b gives [a,c,b], then plus d gives [c,b,d].
            if (this.items.size() <= 0 || !this.items.lastElement().equals(item)) {
                this.items.removeElement(item);
                if (this.items.size() >= this.maxSize) {
                    this.items.removeElementAt(0);
                }

                this.items.addElement(item);
                this.save();
            }

            return true;
        } else {
            return false;
        }
    }

    public final void load() {
        if (!this.loaded) {
            // Set before reading so a failed load is not retried; on failure the stored record is
            // deleted and the list emptied.
            this.loaded = true;

            try {
                DataInputStream input = Navigator.openInput(this.storageKey);
                if (input != null) {
                    this.readEntries(input);
                }
            } catch (IOException e) {
                Log.error("MEMORY", e);
                this.loaded = true;
                Environment.getInstance().getStore().write((byte[]) null, this.storageKey);
                this.items.removeAllElements();
            }
        }

    }

    public final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            this.writeEntries(new DataOutputStream(bytes));
            byte[] data = bytes.toByteArray();
            Environment.getInstance().getStore().write(data, this.storageKey);
        } catch (IOException e) {
            // A write failure is only logged; the in-memory list keeps the change.
            Log.error("MEMORY", e);
        }

    }

    static {
        instances = new Hashtable();
    }

}
