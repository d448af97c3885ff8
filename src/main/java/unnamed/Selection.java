package unnamed;

/**
 * Three kinds of use share this class:
 * <ul>
 * <li>a map overlay: a filled and/or outlined area of a size in metres around a centre, drawn
 * with the path overlays (a colour of -1 means none);</li>
 * <li>the screen size (getInstance, getWidth, getHeight(boolean));</li>
 * <li>static helpers of the list screens: icon text, selectable-item indexes, tab headers.</li>
 * </ul>
 */
public final class Selection implements Measurable {
	/** Where the tab strip of a list screen starts. */
	public static int originX;
	public static int originY;
	private static Selection screen;

	private final int id;
	private final LatLng center;
	private int width;
	private final int height;
	private final int fill;
	private final int stroke;

	public Selection(int id, LatLng center, int width, int height, int fill, int stroke) {
		this.id = id;
		this.center = center;
		this.width = width;
		this.height = height;
		this.fill = fill;
		this.stroke = stroke;
	}

	// ---- overlay ----

	public int getCacheId() {
		return id;
	}

	public boolean isLoading() {
		return false;
	}

	public boolean isReady() {
		return true;
	}

	public LatLng getCenter() {
		return center;
	}

	public int getFill() {
		return fill;
	}

	public int getStroke() {
		return stroke;
	}

	/** Width in metres (for the screen instance: in pixels). */
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Outline width in pixels at the zoom: thicker when zoomed in closely. */
	public int getStyle(ZoomLevel zoom) {
		return zoom.level >= 15 ? 3 : zoom.level >= 12 ? 2 : 1;
	}

	// ---- screen ----

	public static Selection getInstance() {
		if (screen == null) {
			screen = new Selection(0, null, 0, 0, -1, -1);
		}
		screen.width = Themes.screenWidth;
		return screen;
	}

	/** Screen height, without the soft-key strip unless coverSoftKeys. */
	public int getHeight(boolean coverSoftKeys) {
		return Themes.availableHeight(coverSoftKeys);
	}

	// ---- list helpers ----

	/** A glyph of the icon font, written as the marker char 1 followed by the glyph's code. */
	public static String iconText(char glyph) {
		return "\u0001" + glyph;
	}

	/** Each char of text as an icon-font glyph. */
	public static String iconText(String text) {
		StringBuffer icons = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			icons.append('\u0001').append(text.charAt(i));
		}
		return icons.toString();
	}

	/** The child index of the index-th selectable child (from 0), or -1 when there are fewer. */
	public static int itemAt(PageNode page, int index) {
		for (int i = 0; i < page.childCount(); i++) {
			if (page.getChild(i).isSelectable() && index-- == 0) {
				return i;
			}
		}
		return -1;
	}

	/** True when the tab strip has more than one tab, so the list shows a "next tab" row. */
	public static boolean hasTabHeader(TabBar tabs) {
		return tabs.getItems().size() > 1;
	}

	/**
	 * The other frame of the crosshair that blinks at the map centre while a point is picked:
	 * a blank, so the crosshair flashes over any map.
	 */
	public static char markerIcon(MapController map) {
		return ' ';
	}
}
