package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The app's environment and several small objects that share its name:
 * <ul>
 * <li>the singleton (getInstance): app properties of the running MIDlet (system properties when
 * none runs, as in tests), device flags, key codes, language, the string markers, the data store
 * and the factories for renderers, images, text editors and date pickers;</li>
 * <li>a load request for a URL, answered to its DataListener (request type 33: the body is the
 * URL as UTF; the reply is an int length, -1 when there is nothing, then that many bytes);</li>
 * <li>a request for a resource of an HTML page, answered by setting the page's header (request
 * type 34: the body is the key as UTF and the type as int; the reply as for type 33, DEFLATE
 * compressed);</li>
 * <li>a detail record of a place (key and payload) and a photo record (key, value and named
 * attributes);</li>
 * <li>the tile store of an overlay (lookup, activate, deactivate), on the singleton.</li>
 * </ul>
 */
public final class Environment implements Sizeable {
	public static final int LOAD_TYPE = 33;
	public static final int RESOURCE_TYPE = 34;
	private static Environment instance;

	// ---- singleton ----

	public String language;
	private DataStore store;
	private GraphicsContext fontFactory;

	private Environment() {
		this(null, null, null, null, 0);
		language = getLanguage();
	}

	public static synchronized Environment getInstance() {
		if (instance == null) {
			instance = new Environment();
		}
		return instance;
	}

	/** Called before the strings are read; the strings table isn't in the tree, so there is none to load. */
	public static void init() {
	}

	/** The text with the given id: without the strings table, a marker such as "#480". */
	public static String getString(int id) {
		return "#" + id;
	}

	/** An app property of the running MIDlet, or the system property when no MIDlet runs. */
	public static String getAppProperty(String key) {
		MIDlet midlet = com.google.googlenav.GoogleNav.getInstance();
		String value = midlet == null ? null : midlet.getAppProperty(key);
		return value != null ? value : System.getProperty(key);
	}

	private static boolean getFlag(String key, boolean defaultValue) {
		return Resources.getInstance().getBoolean(key, defaultValue);
	}

	public int getKeyCode(String name, int defaultCode) {
		String value = getAppProperty(name);
		try {
			return value == null ? defaultCode : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultCode;
		}
	}

	public static boolean hasSoftKeys() {
		return getFlag("SoftKeys", true);
	}

	public static boolean hasMiddleKey() {
		return getFlag("MiddleKey", false);
	}

	public static boolean isTouchUi() {
		return getFlag("TouchUi", false);
	}

	/** On-screen zoom buttons are shown where the screen is touched. */
	public static boolean isSupported() {
		return isTouchUi();
	}

	public static boolean isOnline() {
		return !getFlag("Offline", false);
	}

	public static boolean isCompactMode() {
		return Themes.screenHeight > 0 && Themes.screenHeight < 240;
	}

	public static boolean isNarrowScreen() {
		return Themes.screenWidth > 0 && Themes.screenWidth < 176;
	}

	public static boolean hasLargeFonts() {
		return getFlag("LargeFonts", Themes.screenWidth >= 320);
	}

	/** The language of the device locale, e.g. "en"; app property "Language" overrides it. */
	public static String getLanguage() {
		String language = getAppProperty("Language");
		if (language == null) {
			language = getLocaleCode();
			int cut = language.indexOf('_');
			language = cut < 0 ? language : language.substring(0, cut);
		}
		return language;
	}

	/** The device locale as language_COUNTRY, e.g. "en_US". */
	public static String getLocaleCode() {
		String locale = System.getProperty("microedition.locale");
		return locale == null || locale.length() == 0 ? "en" : locale.replace('-', '_');
	}

	/** Languages whose names and addresses are written in the other order. */
	public static boolean isAlternateLocale() {
		String language = getLanguage();
		return "ja".equals(language) || "ko".equals(language) || "zh".equals(language);
	}

	public DataStore getStore() {
		if (store == null) {
			store = new DataStore("DataStore");
		}
		return store;
	}

	/** The factory of text renderers; larger sizes on tall screens. */
	public GraphicsContext getFontFactory() {
		if (fontFactory == null) {
			fontFactory = new CompactLayout(Themes.screenHeight);
		}
		return fontFactory;
	}

	/** A renderer of font that draws its text over a light shadow dx, dy pixels away. */
	public static FontRenderer styledRenderer(FontRenderer font, String text, int dx, int dy) {
		return TextUtils.isEmpty(text) ? font : new EffectRenderer(font, new FontEffect(0xFFD0D0D0, dx, dy));
	}

	// The factories are this object in the roles below.

	public Environment getImageDecoder() {
		return this;
	}

	public Environment getImageFactory() {
		return this;
	}

	public Environment getScreenManager() {
		return this;
	}

	public Environment inputs() {
		return this;
	}

	public static Environment pickers(Environment environment) {
		return environment;
	}

	public static Environment display() {
		return getInstance();
	}

	public static Environment getParser() {
		return getInstance();
	}

	public Inflater getDecompressor() {
		return new Inflater();
	}

	/** An image from PNG (or other platform-supported) bytes. */
	public ImageData decode(byte[] data, int offset, int length) {
		return new ImageData(Image.createImage(data, offset, length));
	}

	public ImageData createImage(int width, int height) {
		return new ImageData(width, height);
	}

	public ImageData createImage(int[] argb, int width, int height, boolean alpha) {
		return new ImageData(Image.createRGBImage(argb, width, height, alpha));
	}

	public Segment createTextField(AppCommandListener listener, String title, NamedConstant ok, NamedConstant back) {
		return new Segment(listener, title, ok, back);
	}

	public Segment createTicker(AppCommandListener listener, String title, NamedConstant ok, NamedConstant back) {
		return createTextField(listener, title, ok, back);
	}

	/** A date and time picker form on the MIDlet's display; null when no MIDlet runs. */
	public CacheEntry2 createDatePicker(AppCommandListener listener, String title, NamedConstant ok, NamedConstant back) {
		MIDlet midlet = com.google.googlenav.GoogleNav.getInstance();
		return midlet == null ? null : new CacheEntry2(Display.getDisplay(midlet), listener, title, ok, back);
	}

	/** Puts the shown canvas back into full-screen mode, e.g. after a native form. */
	public void prepare() {
		MIDlet midlet = com.google.googlenav.GoogleNav.getInstance();
		Displayable shown = midlet == null ? null : Display.getDisplay(midlet).getCurrent();
		if (shown instanceof Canvas) {
			((Canvas) shown).setFullScreenMode(true);
		}
	}

	/** The route options this client shows: toggles (type 0) and choices (type 1), in order. */
	public Vector parseSteps(ProtoMessage[] options) {
		Vector shown = new Vector();
		for (int i = 0; i < options.length; i++) {
			int type = options[i].getInt(3);
			if (type == 0 || type == 1) {
				shown.addElement(options[i]);
			}
		}
		return shown;
	}

	// ---- tile store of an overlay ----

	private boolean active;

	/** The cached tile of key; it is asked from the server only while the store is active. */
	public TileEntry lookup(TileKey key, boolean load) {
		return MapController.getInstance().lookup(key, load && active);
	}

	public void activate() {
		active = true;
	}

	public void deactivate() {
		active = false;
	}

	// ---- requests ----

	public final String url;
	public final DataListener listener;
	public final HtmlPage page;
	public final int type;

	public Environment(String url, DataListener listener) {
		this(url, listener, null, null, 0);
	}

	/** A request for the resource key of page; the answer becomes the page's header key. */
	public Environment(HtmlPage page, String key, int type) {
		this(null, null, page, key, type);
	}

	private Environment(String url, DataListener listener, HtmlPage page, String key, int type) {
		this.url = url;
		this.listener = listener;
		this.page = page;
		this.key = key;
		this.type = type;
	}

	public int getRequestType() {
		return page != null ? RESOURCE_TYPE : LOAD_TYPE;
	}

	public void writeTo(DataOutput out) throws IOException {
		if (page != null) {
			out.writeUTF(key);
			out.writeInt(type);
		} else {
			out.writeUTF(url);
		}
	}

	/** Hands the loaded bytes (null when there are none) to whoever asked. */
	public boolean readFrom(DataInput in) throws IOException {
		int length = in.readInt();
		byte[] data = null;
		if (length >= 0) {
			data = new byte[length];
			in.readFully(data);
		}
		if (listener != null) {
			listener.onDataLoaded(url, data);
		} else if (data != null) {
			page.setHeader(key, getDecompressor().decode(data, 0, data.length));
		}
		return true;
	}

	/** The user waits for a load: it is shown and sent at once. */
	public boolean isVisible() {
		return true;
	}

	public boolean isEnabled() {
		return true;
	}

	// ---- records ----

	public String key;
	public byte[] payload;
	public String value;
	public String[] keys;
	public Hashtable valueMap;

	/** A detail of a place: its key and its compressed payload. */
	public Environment(String key, byte[] payload) {
		this(null, null, null, key, 0);
		this.payload = payload;
	}

	/** A photo: its link (key, value) and named attributes in order. */
	public Environment(String key, String value, String[] keys, String[] values) {
		this(null, null, null, key, 0);
		this.value = value;
		this.keys = keys;
		valueMap = new Hashtable();
		for (int i = 0; i < keys.length; i++) {
			valueMap.put(keys[i], values[i]);
		}
	}
}
