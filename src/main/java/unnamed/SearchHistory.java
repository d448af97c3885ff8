/*
 * Keeps a bounded list of trimmed, lowercased search strings for each category, with the newest
 * last. It loads from storage before each change and saves after it. The stored form is an
 * unsigned count followed by UTF strings.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SearchHistory extends MruStore {
	private SearchHistory(String name, int capacity) {
		super(name, capacity);
	}
	public final void readEntries(DataInputStream dis)
			throws IOException {
		// Keeps only the last maxSize entries of the stream and drops repeats. For example, 25
		// stored entries with maxSize 20 keeps entries 5 to 24.
		int entryCount = dis.readUnsignedShort();
		for (int i = 0; i < entryCount; i++) {
			String item = dis.readUTF();
			if (i >= entryCount - maxSize
					&& !items.contains(item)) {
				items.addElement(item);
			}
		}
	}
	public final void remove(String itemToRemove) {
		if (itemToRemove != null) {
			load();
			itemToRemove = itemToRemove.trim().toLowerCase();
			if (items.removeElement(itemToRemove)) {
				save();
			}
		}
	}
	public final void writeEntries(DataOutputStream stream)
			throws IOException {
		int size = items.size();
		stream.writeShort(size);
		for (int i = 0; i < size; i++) {
			String s = (String)items.elementAt(i);
			stream.writeUTF(s);
		}
	}
	/**
	 * Blank input returns false; any other input returns true even when nothing changes. Re-adding
	 * the newest entry does nothing. An older duplicate moves to the end. When the list is full,
	 * the oldest entry at index 0 is evicted first.
	 */
	public final boolean add(String itemToAdd) {
		if (TextUtils.isEmpty(itemToAdd)
				|| TextUtils.isEmpty(itemToAdd.trim())) { return false; }
		itemToAdd = itemToAdd.trim().toLowerCase();
		load();
		if (items.size() <= 0
				|| !items.lastElement().equals(itemToAdd)) {
			items.removeElement(itemToAdd);
			if (items.size() >= maxSize) items.removeElementAt(0);
			items.addElement(itemToAdd);
			save();
		}
		return true;
	}
	public static SearchHistory getInstance(String category) {
		SearchHistory history = (SearchHistory)findInstance(category);
		if (history == null) history = new SearchHistory(category, 20);
		return history;
	}
	public final String getEntryText(int idx) {
		return (String)items.elementAt(idx);
	}
}
