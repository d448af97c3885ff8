package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Two kinds of object share this class:
 * <ul>
 * <li>the app configuration (getInstance): the MIDlet's app properties, the data store, the
 * version, language and platform;</li>
 * <li>one leg of a directions route, read from its STEP message (MessageType.STEP). A leg
 * without a message (the destination) takes its name, point index and start from the setters
 * and its kind and flags from the constructor.</li>
 * </ul>
 */
public final class Resources {
	private static Resources instance;
	private static ImageData defaultIcon;

	public static Resources getInstance() {
		if (instance == null) {
			instance = new Resources(false, false, false, false, false, false, false, false, false);
		}
		return instance;
	}

	/** An app property of the running MIDlet (a system property in tests); null when unset. */
	public String getString(String key) {
		return Environment.getAppProperty(key);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : "true".equalsIgnoreCase(value.trim());
	}

	public DataStore getStore() {
		return Environment.getInstance().getStore();
	}

	public String getVersion() {
		String version = getString("MIDlet-Version");
		return version == null ? "" : version;
	}

	/** The screen the app runs on, for screens that size themselves to it. */
	public Selection getMetrics() {
		return Selection.getInstance();
	}

	public Resources getConfig() {
		return this;
	}

	public static String getLanguage() {
		return Environment.getLanguage();
	}

	public static boolean isDebugMode() {
		return getInstance().getBoolean("DebugMode", false);
	}

	public static boolean isExperimentForced() {
		return getInstance().getBoolean("ForceExperiment", false);
	}

	/** Whether cell ids are used for the position when no cell has been seen yet. */
	public static boolean isCellIdDefault() {
		return getInstance().getBoolean("UseCellid", true);
	}

	public static String getPlatform() {
		String platform = System.getProperty("microedition.platform");
		return platform == null ? "" : platform;
	}

	/** The language with the device's country when the device locale is of that language. */
	public static LocaleInfo getLocaleInfo(String language) {
		String locale = Environment.getLocaleCode();
		if (language.indexOf('_') < 0 && locale.startsWith(language + "_")) {
			return new LocaleInfo(locale);
		}
		return new LocaleInfo(language);
	}

	/** The icon of a directions row: a small filled dot. */
	public static ImageData getDefaultIcon() {
		if (defaultIcon == null) {
			ImageData icon = new ImageData(9, 9);
			Graphics g = icon.image.getGraphics();
			g.setColor(0x2a4568);
			g.fillArc(0, 0, 8, 8, 0, 360);
			defaultIcon = icon;
		}
		return defaultIcon;
	}

	// ---- directions leg ----
	public ProtoMessage message;
	private final boolean subStep;
	private final boolean continuesRow;
	private int stepIndex = -1;
	private String name;
	private String note;
	private LatLng start;

	/**
	 * The first two flags stand in for a missing message: the leg is a sub-step, the leg continues
	 * the row before it. The others are reserved.
	 */
	public Resources(boolean subStep, boolean continuesRow, boolean reserved2, boolean reserved3,
			boolean reserved4, boolean reserved5, boolean reserved6, boolean reserved7, boolean reserved8) {
		this.subStep = subStep;
		this.continuesRow = continuesRow;
	}

	private int field(int number) {
		return message == null ? 0 : message.getInt(number);
	}

	public int getKind() {
		return message == null ? (subStep ? 2 : 0) : message.getInt(1);
	}

	public int getType() {
		return getKind();
	}

	public boolean isSegmentStart() {
		return message == null ? !continuesRow : message.getBool(6);
	}

	/** Whether routes show traffic; app property "Traffic". */
	public static boolean isEnabledForTraffic() {
		return getInstance().getBoolean("Traffic", false);
	}

	public int getStepIndex() {
		return stepIndex >= 0 ? stepIndex : field(5);
	}

	public void setStepIndex(int index) {
		stepIndex = index;
	}

	public String getName() {
		return name != null || message == null ? name : message.getString(2);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setStart(LatLng start) {
		this.start = start;
	}

	public LatLng getEnd() {
		return message == null ? start : LatLng.fromMessage(message.getMessage(8));
	}

	/** Seconds. */
	public int getDuration() {
		return field(3);
	}

	/** Metres. */
	public int getDistance() {
		return field(4);
	}

	/** Index of the leg's contact (the operator of a transit line) in the directions; -1 none. */
	public int getContactIndex() {
		return message == null || !message.hasField(14) ? -1 : message.getInt(14);
	}

	public long getTimestamp() {
		return message == null ? 0 : message.getLong(9);
	}

	/** Rows of text the leg's description takes. */
	public int getWidth() {
		return field(12);
	}

	/** Number of steps the leg stands for (e.g. walked blocks). */
	public int getCount() {
		return field(13);
	}
}
