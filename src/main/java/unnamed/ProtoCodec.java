/*
 * Wraps one PLACE message as a map place: the message constructor copies position, type, icon
 * code, label, disabled flag and image out of it once, while every other getter reads its field
 * from the message on each call. The second constructor builds that message from plain values, so
 * both kinds of place answer the same getters. The entity field picks how the place is drawn: a
 * Region when the message carries an outline, the place itself when it has a position, otherwise
 * nothing. The static helpers read fields null-safely, read length-prefixed messages, and encode
 * or clean up text for links.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * A place on the map (a search result or a picked point), backed by its PLACE message: position,
 * name, address, icon code, image and display state. A place with a position is its own map
 * entity (kind 1), or its area's Region when it has an outline. Also holds the null-safe message
 * helpers.
 */
public class ProtoCodec implements MapItem, Tickable {
    // PLACE message fields
    public static final int NAME = 1, POSITION = 2, ADDRESS1 = 3, ADDRESS2 = 4, PHONE = 5, ID = 6,
            ICON = 7, TYPE = 8, PRIMARY = 9, URL = 10, DESCRIPTION = 11, STYLE = 12, IMAGE = 13,
            LABEL = 14, LINK_TITLE = 15, LINK_URL = 16, KML_NAME = 17, KML_MARKER = 18, KML_TYPE = 19,
            HOTKEY_TITLE = 20, HOTKEY_SUBTITLE = 21, FLAGS = 22, AUTHOR = 23, AUTHOR_DATE = 24,
            HTML_BODY = 25, HTML_LINK = 26, HTML_NOTE = 27, DETAILS = 28, PHOTOS = 29, REVIEWS = 30,
            DEST_NAME = 31, ALT_NAME = 32, ORIGIN_NAME = 33, OWN_ADDRESS = 34, OUTLINE = 35;
    // FLAGS bits
    public static final int REVIEWABLE = 1, ROUTABLE = 2, NEARBY = 4, OPEN = 8, TEMPORARY = 16,
            HOTKEY = 32, HOTKEY_SET = 64, NAMES = 128, DISABLED = 256;

    private static String prefix;

    /**
     * The backing message; setters such as setDestinationName write into it, so later getters see
     * the new value.
     */
    public final ProtoMessage message;
    /**
     * Null when the message has no POSITION, which leaves entity null unless an outline is
     * present.
     */
    private final LatLng position;
    public byte type;
    public byte code;
    public int state;
    public boolean disabled;
    public boolean flagged;
    public String text;
    public ImageData icon;
    /**
     * Region for an outline, this for a plain point, null when the place has neither.
     */
    public Tickable entity;
    public Content content;
    /**
     * One bit per logged event id, taken modulo 32; bits are only ever set, never cleared.
     */
    private int loggedFlags;

    public ProtoCodec(ProtoMessage message) {
        this.message = message;
        position = LatLng.fromMessage(message.getMessage(POSITION));
        type = (byte) getInt(message, TYPE);
        code = (byte) getInt(message, ICON);
        text = getString(message, LABEL);
        disabled = flag(DISABLED);
        state = 1;
        // The outline is checked first, so a place with both an outline of three or more entries
        // and a position is drawn as its Region.
        if (message.getCount(OUTLINE) > 2) {
            entity = new Region();
        } else if (position != null) {
            entity = this;
        }
        byte[] image = message.getBytes(IMAGE);
        // An absent or empty IMAGE leaves icon null, so isDrawable is false.
        if (image != null && image.length > 0) {
            try {
                icon = new ImageData(javax.microedition.lcdui.Image.createImage(image, 0, image.length));
            } catch (IllegalArgumentException e) {
                // createImage throws IllegalArgumentException for bytes it cannot decode; the
                // place is still built, just without an icon.
                Log.warn("PLACE", e);
            }
        }
    }

    public ProtoCodec(LatLng position, String name, byte type) {
        this(position, 0, name, null, null, type);
    }

    /**
     * ICON and TYPE are always written, even as 0; text fields are written only when non-empty.
     * State, label and disabled keep their defaults here.
     */
    public ProtoCodec(LatLng position, int code, String name, String address1, String address2, byte type) {
        message = new ProtoMessage(MessageType.PLACE);
        if (position != null) {
            message.setMessage(POSITION, position.toMessage());
        }
        setText(NAME, name);
        setText(ADDRESS1, address1);
        setText(ADDRESS2, address2);
        message.setInt(ICON, code);
        message.setInt(TYPE, type);
        this.position = position;
        this.type = type;
        // The message keeps the full int, but the field keeps only the low byte: code 200 is
        // stored here as -56.
        this.code = (byte) code;
        entity = position == null ? null : this;
    }

    /**
     * Skipping null and "" leaves the field absent, so hasField stays false and a setter never
     * blanks an earlier value.
     */
    private void setText(int field, String s) {
        if (!TextUtils.isEmpty(s)) {
            message.setString(field, s);
        }
    }

    private String string(int field) {
        return getString(message, field);
    }

    private boolean flag(int bit) {
        return (getInt(message, FLAGS) & bit) != 0;
    }

    // ---- statics ----

    /** The field's value, its schema default when absent; 0 for no message. */
    public static int getInt(ProtoMessage m, int field) {
        return m == null ? 0 : m.getInt(field);
    }

    /** The field's text, its schema default when absent; null for no message. */
    public static String getString(ProtoMessage m, int field) {
        return m == null ? null : m.getString(field);
    }

    /** Reads a 4-byte length and then a message of that many bytes. */
    public static ProtoMessage read(CodeTable type, DataInput in) throws IOException {
        // A negative length makes the array allocation throw NegativeArraySizeException, and a
        // stream shorter than the length makes readFully throw EOFException.
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        ProtoMessage m = new ProtoMessage(type);
        m.readFrom(data);
        return m;
    }

    public static ProtoCodec fromMessage(ProtoMessage m) {
        return new ProtoCodec(m);
    }

    public static String getPrefix() {
        return prefix;
    }

    /** URL form encoding of the UTF-8 bytes. */
    public static String encode(String s) {
        // Example: "a b/é" becomes "a+b%2F%C3%A9": letters stay, the space becomes '+', and each
        // other byte, including both UTF-8 bytes of é, becomes %XX.
        StringBuffer sb = new StringBuffer();
        byte[] b;
        try {
            b = s.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // Falls back to the platform's default encoding if UTF-8 is not supported.
            b = s.getBytes();
        }
        for (int i = 0; i < b.length; i++) {
            // Masking turns a negative byte into 0..255, so c >> 4 and c & 15 both index the
            // 16-digit table.
            int c = b[i] & 0xff;
            if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || "-_.*".indexOf(c) >= 0) {
                sb.append((char) c);
            } else if (c == ' ') {
                sb.append('+');
            } else {
                sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
            }
        }
        return sb.toString();
    }

    /** A name that only repeats coordinates ("37.42,-122.08"), not a real place name. */
    public static boolean isPlaceholder(String s) {
        if (TextUtils.isEmpty(s)) {
            // Empty text counts as a real name, not a placeholder.
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            // "37.42,-122.08" passes every character; "Cafe 1" fails at 'C'.
            if ("0123456789.,-+ ".indexOf(s.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    /** The digits of a phone number and a leading "+", as a tel: link dials them. */
    public static String extractDigits(String phone) {
        StringBuffer sb = new StringBuffer();
        // A null number gives "".
        for (int i = 0; phone != null && i < phone.length(); i++) {
            char c = phone.charAt(i);
            // '+' is kept only before any digit: "+1 (234) 567" gives "+1234567", while "1+2"
            // gives "12".
            if (c >= '0' && c <= '9' || c == '+' && sb.length() == 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String normalizeUrl(String url) {
        return url.indexOf("://") < 0 ? "http://" + url : url;
    }

    // ---- Positioned ----

    public byte getType() {
        return type;
    }

    public LatLng getPosition() {
        return position;
    }

    // ---- Tickable ----

    public int getKind() {
        return 1;
    }

    public int getState() {
        return state;
    }

    // ---- marker ----

    public boolean isDrawable() {
        return icon != null;
    }

    /** Marker icon with the image set into it. */
    public boolean isIconOnly() {
        return getInt(message, STYLE) == 1;
    }

    /** The image alone, standing on the point. */
    public boolean isBitmap() {
        return getInt(message, STYLE) == 2;
    }

    /** Round marker centred on the point. */
    public boolean isRound() {
        return getInt(message, STYLE) == 3;
    }

    public boolean hasLabel() {
        return !TextUtils.isEmpty(text);
    }

    public int getIconWidth() {
        // Only the bitmap style sizes by its own image; other styles, or a bitmap whose image
        // failed to load, use the layout's size for the icon code.
        return isBitmap() && icon != null ? icon.getWidth() : Layouts.current().getIconWidth(code);
    }

    public int getIconHeight() {
        return isBitmap() && icon != null ? icon.getHeight() : Layouts.current().getIconHeight(code);
    }

    // ---- place data ----

    public long getNumber() {
        // -1 when no ID is present, so getLocationId then returns "-1".
        return message.hasField(ID) ? message.getLong(ID) : -1;
    }

    public String getLocationId() {
        return String.valueOf(getNumber());
    }

    public String getName() {
        return string(NAME);
    }

    /** The title line of the bubble; never null. */
    public String getNote() {
        String name = getName();
        return name == null ? "" : name;
    }

    public String getAddress() {
        String a1 = getAddressLine1();
        String a2 = getAddressLine2();
        // "Main St" and "Springfield" join as "Main St, Springfield"; if one line is empty the
        // other is returned as it is, which may be null.
        return TextUtils.isEmpty(a2) ? a1 : TextUtils.isEmpty(a1) ? a2 : a1 + ", " + a2;
    }

    public String getAddressLine1() {
        return string(ADDRESS1);
    }

    public String getAddressLine2() {
        return string(ADDRESS2);
    }

    public String getPhoneNumber() {
        return string(PHONE);
    }

    public String getDialNumber() {
        return extractDigits(getPhoneNumber());
    }

    /** The point (as LatLng.parse reads it) and the name, for a directions link. */
    public String[] getDirectionEndpoints() {
        // An empty point string when the place has no position; the name part falls back to ""
        // through getNote.
        return new String[] {position == null ? "" : position.toString(), getNote()};
    }

    public String getUrl() {
        return string(URL);
    }

    public boolean hasDescription() {
        return message.hasField(DESCRIPTION);
    }

    public String getDescription() {
        return string(DESCRIPTION);
    }

    public int getCount() {
        return getInt(message, REVIEWS);
    }

    public boolean hasDetails() {
        return message.hasField(AUTHOR);
    }

    public String getAuthorName() {
        return string(AUTHOR);
    }

    public String getAuthorDate() {
        return string(AUTHOR_DATE);
    }

    public boolean hasExtra() {
        return message.hasField(URL) || message.hasField(HTML_BODY) || message.hasField(HTML_LINK)
                || message.hasField(HTML_NOTE) || message.hasField(PHOTOS);
    }

    public String getHtmlBody() {
        return string(HTML_BODY);
    }

    public String getHtmlLink() {
        return string(HTML_LINK);
    }

    public String getHtmlNote() {
        return string(HTML_NOTE);
    }

    public String getLinkTitle() {
        return string(LINK_TITLE);
    }

    public String getLinkUrl() {
        return string(LINK_URL);
    }

    /** The titled link of the extra tab, below the place's web address: its target. */
    public String getLinkHref() {
        return getLinkUrl();
    }

    /** The titled link's label. */
    public String getLinkText() {
        return getLinkTitle();
    }

    public boolean hasKml() {
        return message.hasField(KML_NAME);
    }

    public String getKmlName() {
        return string(KML_NAME);
    }

    public String getKmlMarker() {
        String m = string(KML_MARKER);
        return m == null ? "" : m;
    }

    public int getKmlType() {
        return getInt(message, KML_TYPE);
    }

    public String getHotkeyTitle() {
        return string(HOTKEY_TITLE);
    }

    public String getHotkeySubtitle() {
        return string(HOTKEY_SUBTITLE);
    }

    public boolean isHotkeyEnabled() {
        return flag(HOTKEY);
    }

    public boolean isHotkeyAssigned() {
        return flag(HOTKEY_SET);
    }

    public boolean isReviewable() {
        return flag(REVIEWABLE);
    }

    public boolean isRoutable() {
        return flag(ROUTABLE);
    }

    public boolean isNearbyResult() {
        return flag(NEARBY);
    }

    public boolean isOpen() {
        return flag(OPEN);
    }

    public boolean isTemporary() {
        return flag(TEMPORARY);
    }

    /** Detail records: key and (compressed) payload. */
    public Environment[] getDetails() {
        // Each DETAILS entry holds its key in field 1 and its payload bytes in field 2.
        Environment[] records = new Environment[message.getCount(DETAILS)];
        for (int i = 0; i < records.length; i++) {
            ProtoMessage m = message.getMessageAt(DETAILS, i);
            records[i] = new Environment(getString(m, 1), m.getBytes(2));
        }
        return records;
    }

    /** Photo records: the link (key, value) and its named attributes. */
    public Environment[] getPhotos() {
        Environment[] records = new Environment[message.getCount(PHOTOS)];
        for (int i = 0; i < records.length; i++) {
            ProtoMessage m = message.getMessageAt(PHOTOS, i);
            // Field 3 repeats attribute messages, each a key in field 1 and a value in field 2;
            // keys and values stay parallel, index for index.
            int n = m.getCount(3);
            String[] keys = new String[n];
            String[] values = new String[n];
            for (int j = 0; j < n; j++) {
                ProtoMessage a = m.getMessageAt(3, j);
                keys[j] = getString(a, 1);
                values[j] = getString(a, 2);
            }
            records[i] = new Environment(getString(m, 1), getString(m, 2), keys, values);
        }
        return records;
    }

    // ---- result page ----

    /** A sponsored result: shown first and logged once per event. */
    public boolean isPrimary() {
        return message.getBool(PRIMARY);
    }

    public boolean acceptsNames() {
        return flag(NAMES);
    }

    public boolean hasFlag(short event) {
        // Events 1 and 33 share bit 1, so checking one reports the other as already logged.
        return (loggedFlags & (1 << (event & 31))) != 0;
    }

    public void setFlag(short event) {
        loggedFlags |= 1 << (event & 31);
    }

    /**
     * The step id is the place ID, -1 when there is none.
     */
    public long getStepId() {
        return getNumber();
    }

    /**
     * This and the other setters below go through setText, so passing null or "" leaves any stored
     * value in place.
     */
    public void setOriginName(String s) {
        setText(ORIGIN_NAME, s);
    }

    public void setOwnAddress(String s) {
        setText(OWN_ADDRESS, s);
    }

    public String getDestinationName() {
        return string(DEST_NAME);
    }

    public void setDestinationName(String s) {
        setText(DEST_NAME, s);
    }

    public String getAlternateName() {
        return string(ALT_NAME);
    }

    public void setAlternateName(String s) {
        setText(ALT_NAME, s);
    }
}
