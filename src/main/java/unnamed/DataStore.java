package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Persistent key to bytes store over one MIDP record store. Each record holds the key (UTF)
 * followed by the value; an index from key to record id is built when the store is opened.
 */
public final class DataStore {
	private final String name;
	private RecordStore records;
	private Hashtable index;

	public DataStore(String name) {
		this.name = name;
	}

	public synchronized byte[] read(String key) {
		try {
			Integer id = (Integer) open().get(key);
			if (id == null) {
				return null;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.getRecord(id.intValue())));
			in.readUTF();
			byte[] value = new byte[in.available()];
			in.readFully(value);
			return value;
		} catch (Exception e) {
			Log.error("STORE", e);
			return null;
		}
	}

	/** Stores data under key, replacing any earlier value; null data deletes the key. */
	public synchronized void write(byte[] data, String key) {
		if (data == null) {
			delete(key);
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(key);
			out.write(data);
			byte[] record = bytes.toByteArray();
			Integer id = (Integer) open().get(key);
			if (id != null) {
				records.setRecord(id.intValue(), record, 0, record.length);
			} else {
				index.put(key, new Integer(records.addRecord(record, 0, record.length)));
			}
		} catch (Exception e) {
			Log.error("STORE", e);
		}
	}

	public synchronized void delete(String key) {
		try {
			Integer id = (Integer) open().remove(key);
			if (id != null) {
				records.deleteRecord(id.intValue());
			}
		} catch (RecordStoreException e) {
			Log.error("STORE", e);
		}
	}

	/** Closes the record store so the platform writes it out; the next access reopens it. */
	public synchronized void commit() {
		if (records != null) {
			try {
				records.closeRecordStore();
			} catch (RecordStoreException e) {
				Log.error("STORE", e);
			}
			records = null;
			index = null;
		}
	}

	private Hashtable open() throws RecordStoreException {
		if (records == null) {
			records = RecordStore.openRecordStore(name, true);
			index = new Hashtable();
			RecordEnumeration e = records.enumerateRecords(null, null, false);
			while (e.hasNextElement()) {
				int id = e.nextRecordId();
				try {
					String key = new DataInputStream(new ByteArrayInputStream(records.getRecord(id))).readUTF();
					index.put(key, new Integer(id));
				} catch (IOException bad) {
					records.deleteRecord(id);
				}
			}
			e.destroy();
		}
		return index;
	}
}
