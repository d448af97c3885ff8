package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A tagged binary message. Each field number holds one value, or several when repeated. On the
 * wire a field is a key (number * 8 + wire type) followed by a varint (ints, longs, bools) or by
 * a length and that many bytes (strings as UTF-8, bytes, sub-messages).
 * <p>
 * The CodeTable schema gives, per field number, a code whose low 8 bits are the type (TYPE_*)
 * and, for messages, the sub-message's CodeTable as value; for other types the value is the
 * default returned while the field is absent. A length-delimited field read from the wire is kept
 * as bytes and turned into a string or message when first asked for as one, so a message read
 * without a schema can still be read field by field.
 */
public class ProtoMessage {
	public static final int TYPE_INT = 21;
	public static final int TYPE_BOOL = 24;
	public static final int TYPE_BYTES = 25;
	public static final int TYPE_MESSAGE = 27;
	public static final int TYPE_STRING = 28;
	/** Modifier bits above the type: an optional and a repeated field (0x200 is a required one). */
	public static final int OPTIONAL = 0x100;
	public static final int REPEATED = 0x400;

	private final CodeTable type;
	private final Hashtable fields = new Hashtable();

	public ProtoMessage(CodeTable type) {
		this.type = type;
	}

	// ---- setters: replace all values of the field; null clears it ----

	public void setInt(int field, int value) {
		set(field, new Long(value));
	}

	public void setLong(int field, long value) {
		set(field, new Long(value));
	}

	public void setBool(int field, boolean value) {
		set(field, new Long(value ? 1 : 0));
	}

	public void setString(int field, String value) {
		set(field, value);
	}

	public void setBytes(int field, byte[] value) {
		set(field, value);
	}

	public void setMessage(int field, ProtoMessage value) {
		set(field, value);
	}

	private void set(int field, Object value) {
		Integer key = new Integer(field);
		if (value == null) {
			fields.remove(key);
		} else {
			Vector values = new Vector();
			values.addElement(value);
			fields.put(key, values);
		}
	}

	// ---- repeated fields: append ----

	public void addInt(int field, int value) {
		add(field, new Long(value));
	}

	public void addLong(int field, long value) {
		add(field, new Long(value));
	}

	public void addString(int field, String value) {
		add(field, value);
	}

	public void addMessage(int field, ProtoMessage value) {
		add(field, value);
	}

	private void add(int field, Object value) {
		Integer key = new Integer(field);
		Vector values = (Vector) fields.get(key);
		if (values == null) {
			values = new Vector();
			fields.put(key, values);
		}
		values.addElement(value);
	}

	/** A new empty message of the field's sub-message type; it is not added to this message. */
	public ProtoMessage getMessageSlot(int field) {
		return new ProtoMessage(childType(field));
	}

	public void removeAt(int field, int index) {
		Vector values = (Vector) fields.get(new Integer(field));
		if (values != null && index >= 0 && index < values.size()) {
			values.removeElementAt(index);
			if (values.isEmpty()) {
				fields.remove(new Integer(field));
			}
		}
	}

	// ---- getters ----

	public boolean hasField(int field) {
		return fields.containsKey(new Integer(field));
	}

	public int getCount(int field) {
		Vector values = (Vector) fields.get(new Integer(field));
		return values == null ? 0 : values.size();
	}

	public int getInt(int field) {
		return (int) getRepeated(field, 0);
	}

	public int getIntAt(int field, int index) {
		return (int) getRepeated(field, index);
	}

	public long getLong(int field) {
		return getRepeated(field, 0);
	}

	public boolean getBool(int field) {
		return getRepeated(field, 0) != 0;
	}

	/** The number at index of the field; the schema default (or 0) when it holds no number. */
	public long getRepeated(int field, int index) {
		Object value = get(field, index);
		if (!(value instanceof Long)) {
			Object fallback = type == null ? null : type.valueAt(field);
			if (fallback instanceof Long) {
				return ((Long) fallback).longValue();
			} else if (fallback instanceof Integer) {
				return ((Integer) fallback).intValue();
			} else if (fallback instanceof Boolean) {
				return ((Boolean) fallback).booleanValue() ? 1 : 0;
			}
			return 0;
		}
		return ((Long) value).longValue();
	}

	public String getString(int field) {
		return getStringAt(field, 0);
	}

	public String getStringAt(int field, int index) {
		Object value = get(field, index);
		if (value == null) {
			Object fallback = type == null ? null : type.valueAt(field);
			return fallback instanceof String ? (String) fallback : null;
		}
		if (value instanceof byte[]) {
			value = utf8((byte[]) value);
			replace(field, index, value);
		}
		return (String) value;
	}

	public byte[] getBytes(int field) {
		Object value = get(field, 0);
		if (value instanceof String) {
			return utf8((String) value);
		} else if (value instanceof ProtoMessage) {
			return ((ProtoMessage) value).toByteArray();
		}
		return (byte[]) value;
	}

	public ProtoMessage getMessage(int field) {
		return getMessageAt(field, 0);
	}

	public ProtoMessage getMessageAt(int field, int index) {
		Object value = get(field, index);
		if (value instanceof byte[]) {
			ProtoMessage message = new ProtoMessage(childType(field));
			try {
				message.readFrom((byte[]) value);
			} catch (IOException e) {
				return null;
			}
			replace(field, index, message);
			return message;
		}
		return (ProtoMessage) value;
	}

	private Object get(int field, int index) {
		Vector values = (Vector) fields.get(new Integer(field));
		return values == null || index >= values.size() ? null : values.elementAt(index);
	}

	private void replace(int field, int index, Object value) {
		((Vector) fields.get(new Integer(field))).setElementAt(value, index);
	}

	private CodeTable childType(int field) {
		Object child = type == null ? null : type.valueAt(field);
		return child instanceof CodeTable ? (CodeTable) child : null;
	}

	// ---- wire form ----

	public int getSize() {
		return toByteArray().length;
	}

	public void writeTo(OutputStream out) throws IOException {
		out.write(toByteArray());
	}

	private byte[] toByteArray() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[] numbers = new int[fields.size()];
		int n = 0;
		for (java.util.Enumeration e = fields.keys(); e.hasMoreElements();) {
			int field = ((Integer) e.nextElement()).intValue();
			int i = n++;
			for (; i > 0 && numbers[i - 1] > field; i--) {
				numbers[i] = numbers[i - 1];
			}
			numbers[i] = field;
		}
		for (int i = 0; i < n; i++) {
			Vector values = (Vector) fields.get(new Integer(numbers[i]));
			for (int j = 0; j < values.size(); j++) {
				Object value = values.elementAt(j);
				if (value instanceof Long) {
					writeVarint(out, (long) numbers[i] << 3);
					writeVarint(out, ((Long) value).longValue());
				} else {
					byte[] data = value instanceof String ? utf8((String) value)
							: value instanceof ProtoMessage ? ((ProtoMessage) value).toByteArray() : (byte[]) value;
					writeVarint(out, ((long) numbers[i] << 3) | 2);
					writeVarint(out, data.length);
					out.write(data, 0, data.length);
				}
			}
		}
		return out.toByteArray();
	}

	/** Reads length bytes from in and adds their fields to this message. */
	public void readFrom(InputStream in, int length) throws IOException {
		byte[] data = new byte[length];
		new DataInputStream(in).readFully(data);
		readFrom(data);
	}

	public void readFrom(byte[] data) throws IOException {
		InputStream in = new ByteArrayInputStream(data);
		while (in.available() > 0) {
			long key = readVarint(in);
			int field = (int) (key >>> 3);
			switch ((int) key & 7) {
				case 0:
					add(field, new Long(readVarint(in)));
					break;
				case 1:
					add(field, new Long(readFixed(in, 8)));
					break;
				case 2:
					byte[] value = new byte[(int) readVarint(in)];
					if (in.read(value, 0, value.length) != value.length) {
						throw new EOFException();
					}
					add(field, value);
					break;
				case 5:
					add(field, new Long((int) readFixed(in, 4)));
					break;
				default:
					throw new IOException("wire type " + (key & 7));
			}
		}
	}

	private static void writeVarint(ByteArrayOutputStream out, long value) {
		while ((value & ~0x7fL) != 0) {
			out.write((int) (value & 0x7f) | 0x80);
			value >>>= 7;
		}
		out.write((int) value);
	}

	private static long readVarint(InputStream in) throws IOException {
		long value = 0;
		for (int shift = 0; shift < 64; shift += 7) {
			int b = in.read();
			if (b < 0) {
				throw new EOFException();
			}
			value |= (long) (b & 0x7f) << shift;
			if ((b & 0x80) == 0) {
				return value;
			}
		}
		throw new IOException("varint too long");
	}

	private static long readFixed(InputStream in, int bytes) throws IOException {
		long value = 0;
		for (int i = 0; i < bytes; i++) {
			int b = in.read();
			if (b < 0) {
				throw new EOFException();
			}
			value |= (long) b << (8 * i);
		}
		return value;
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	private static String utf8(byte[] b) {
		try {
			return new String(b, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return new String(b);
		}
	}
}
