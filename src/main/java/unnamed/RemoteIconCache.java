package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class RemoteIconCache implements Layer {

    /**
     * Evaluates to 60466, so capacity can never exceed 50 characters (60466 - 60416).
     */
    public static final char charLimit = (char) Math.min(60466, 60671);
    private Vector freeChars;
    private long[] ids;

    private Hashtable charIndex;
    private Hashtable idIndex;

    public int capacity;
    public int revision;

    public RemoteIconCache(int size)
    {
        // Limits capacity so that every assigned character stays below charLimit. For example,
        // size 80 gives capacity 50.
        capacity = Math.min(size, charLimit - 60416);
        reset();
        DataStore store = Environment.getInstance().getStore();

        // reset() has already cleared everything, so a missing or unreadable block leaves an empty
        // cache with revision -1.
        if(Navigator.openInput(store, "SAVED_REMOTE_ICONS_DATA_BLOCK") != null)
        {
            ProtoMessage dataRecord = new ProtoMessage(MessageType.REMOTE_ICONS);

            try
            {
                dataRecord.readFrom(store.read("SAVED_REMOTE_ICONS_DATA_BLOCK"));
            }
            catch(IOException ex)
            {
                // Entries put before this point are kept, and revision stays -1.
                return;
            }

            revision = dataRecord.getInt(17);
            int count = dataRecord.getCount(1);
            // Every saved id is recorded here, even when put() below rejects it because its
            // content is null, its id is zero or no character is free.
            ids = new long[count];

            for(int i = 0; i < count; ++i)
            {
                ProtoMessage e = dataRecord.getMessageAt(1, i);
                byte[] content = e.getBytes(3);
                long id = e.getLong(2);
                ids[i] = id;
                // Entries go in in saved order, so they take the lowest free characters in that
                // order.
                put(content, id);
            }
        }
    }

    public final int getCharWidth(char charCode) {
        CacheEntry2 entry = findByChar(charCode);
        return entry != null && CacheEntry2.getDecoded(entry) != null ? CacheEntry2.getDecoded(entry).getWidth() : 0;
    }

    public final void setRevision(int newRevision)
    {
        if(revision != newRevision)
        {
            reset();
            revision = newRevision;
        }
    }

    public final boolean hasChar(char charCode)
    {
        return findByChar(charCode) != null;
    }

    private static boolean isNegativeId(long id)
    {
        return id < 0L;
    }

    public final int getCharHeight(char charCode) {
        CacheEntry2 entry = findByChar(charCode);
        return entry != null && CacheEntry2.getDecoded(entry) != null ? CacheEntry2.getDecoded(entry).getHeight() : 0;
    }

    public final boolean drawChar(char charCode, GraphicsContext context, int x, int y) {
        CacheEntry2 dataRecord = findByChar(charCode);
        if(dataRecord != null && CacheEntry2.getDecoded(dataRecord) != null) {
            context.drawImage(CacheEntry2.getDecoded(dataRecord), x, y);
            return true;
        } else {
            return false;
        }
    }

    public final char getCharForId(long id) {
        CacheEntry2 dataRecord = findById(id);
        return dataRecord != null ? CacheEntry2.getKey(dataRecord) : '\u0000';
    }

    public final byte[] getDataForId(long id) {
        CacheEntry2 e = findById(id);
        return e != null ? e.data : null;
    }

    private CacheEntry2 findById(long id)
    {
        return (CacheEntry2) idIndex.get(new Long(id));
    }

    private CacheEntry2 findByChar(char key)
    {
        return (CacheEntry2) charIndex.get(new Integer(key));
    }

    private void reset()
    {
        // Sets -1 only as a default. setRevision() overwrites it straight after a reset.
        revision = -1;
        charIndex = new Hashtable();
        char freeChar = '\uec00';
        idIndex = new Hashtable();
        ids = new long[0];
        freeChars = new Vector(capacity);

        // Fills the free list in ascending order. put() takes from the front and freed characters
        // go on the back, so new ids get the lowest unused character first.
        for(; freeChar < '\uec00' + capacity; ++freeChar) {
            freeChars.addElement(new Integer(freeChar));
        }

    }

    public final String getText() {
        StringBuffer buffer = new StringBuffer();
        Enumeration keys = charIndex.keys();

        while(keys.hasMoreElements()) {
            buffer.append((char) ((Integer) keys.nextElement()).intValue());
        }

        return buffer.toString();
    }

    public final CacheEntry2 put(byte[] content, long id)
    {
        // Zero is refused because it marks the end of ids. Null content is refused too, so
        // getDecoded() always has bytes to decode.
        if(id != 0L && content != null)
        {
            CacheEntry2 e = findById(id);

            // A known id keeps its character. Only the bytes are replaced, and the image is
            // decoded again from them.
            if(e != null)
            {
                e.data = content;
                e.decoded = null;
                return e;
            }

            if(!freeChars.isEmpty())
            {
                // When no character is free, put() returns null and creates no entry.
                char nextChar = (char) ((Integer) freeChars.firstElement()).intValue();
                freeChars.removeElementAt(0);
                CacheEntry2 newEntry = new CacheEntry2(this, content, id, nextChar, null);
                charIndex.put(new Integer(nextChar), newEntry);
                idIndex.put(new Long(id), newEntry);
                return newEntry;
            }
        }

        return null;
    }

    /**
     * Rebuilds ids from the requested set, then frees the characters of cached ids that no longer
     * fit. Returns the requested ids that exceed capacity, or null when none do.
     */
    public final Hashtable updateIds(Hashtable requestedIds)
    {
        long[] newIds = new long[capacity];
        Hashtable missing = null;
        int newIndex = 0;

        Enumeration keys = requestedIds.keys();
        while(keys.hasMoreElements()) {
            Long requested = (Long) keys.nextElement();
            if(requested.longValue() != 0L) {
                // Requested ids fill the table first, in Hashtable enumeration order. Any beyond
                // capacity are reported to the caller and get no slot.
                if(newIndex >= capacity) {
                    if(missing == null) {
                        missing = new Hashtable();
                    }

                    missing.put(requested, requested);
                    continue;
                }

                newIds[newIndex++] = requested.longValue();
            }
        }

        CacheEntry2 entry;
        for(int i = 0; i < this.ids.length; ++i)
        {
            long id = this.ids[i];

            // Zero ends the used part of ids.
            if(id == 0L)
            {
                break;
            }

            // Negative ids are never carried over, so their characters are always released.
            if(!isNegativeId(id))
            {
                // A requested id already has a slot from the first loop, so its entry is kept as
                // is.
                if(requestedIds.containsKey(new Long(id)) && (missing == null || !missing.containsKey(new Long(id))))
                {
                    continue;
                }

                // An unrequested positive id is kept only while slots remain.
                if(newIndex < newIds.length)
                {
                    newIds[newIndex++] = id;
                    continue;
                }
            }

            // A requested id does not need to have an entry yet. Entries are created later through
            // put().
            entry = findById(id);

            if(entry != null)
            {
                Integer freed = new Integer(entry.key);
                freeChars.addElement(freed);
                charIndex.remove(freed);
                idIndex.remove(new Long(id));
            }
        }

        // Slots left unfilled stay zero and act as the end marker.
        this.ids = newIds;
        return missing;
    }

    public final long[] getPositiveIds()
    {
        int count = 0;

        for(int i = 0; i < ids.length && ids[i] != 0L; ++i)
        {
            long id = ids[i];
            if(!isNegativeId(id))
            {
                ++count;
            }
        }

        long[] result = new long[count];
        int idx = 0;
        int j = 0;

        // Stops once count ids are copied, so it never reads past the first zero that ended the
        // counting pass.
        while(j < count)
        {
            long id = ids[idx];

            if(!isNegativeId(id))
            {
                result[j++] = id;
            }

            ++idx;
        }

        return result;
    }

    public final void save() {
        try {
            DataStore store = Environment.getInstance().getStore();
            ProtoMessage message = new ProtoMessage(MessageType.REMOTE_ICONS);
            message.setInt(17, revision);

            for(int i = 0; i < ids.length; ++i) {
                long id = ids[i];
                // Only ids before the first zero are saved, and only those that are non-negative
                // and have an entry.
                if(id == 0L) {
                    break;
                }

                if(!isNegativeId(id)) {
                    CacheEntry2 entry = findById(id);
                    if(entry != null) {
                        ProtoMessage item = message.getMessageSlot(1);
                        // The entry's lastTime holds its id. The constructor stores the id there,
                        // and the loading code reads this field back as the id.
                        item.setLong(2, entry.lastTime);
                        item.setBytes(3, entry.data);
                        message.addMessage(1, item);
                    }
                }
            }

            int count = message.getCount(1);
            for(; count > 4; count--) {
                message.removeAt(1, count - 1);
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            message.writeTo(stream);
            store.write(stream.toByteArray(), "SAVED_REMOTE_ICONS_DATA_BLOCK");
        } catch (IOException ex) {
            // saving is best effort
        }

    }
}
