/*
 * Abstract screen that builds a list of text cells from a subclass's MruStore: first a header,
 * chosen by whether the store is empty, then one cell per entry. All the cells share one
 * light-style font made at construction. Subclasses supply the model, row visibility and
 * refreshContent, and refresh wraps refreshContent so that focus stays on the same item. onShow
 * starts a ticker, tick animates focusedCell, and reset drops ticker, cursor and focusedCell.
 */
package unnamed;

public abstract class ScreenElement extends ScreenBase
		implements AppCommandListener {
	/**
	 * Resolved once at class load. isSpecial compares container titles against it, and
	 * createStarred uses it as the cell label.
	 */
	private static final String ELEMENT_TYPE_KEY = Environment.getString(366);
	private final String tag;
	private final String key;
	public final String label;
	public final String emptyLabel;
	public final FontRenderer surface;
	private Environment manager;
	public Segment ticker;
	public PageNode cursor;
	public OutlinedBox focusedCell;
	public ScreenElement(MapActionHandler context, ViewParams params, String tag,
			String key, String emptyLabel, String label, Commands config) {
		super(context, params);
		this.tag = tag;
		this.key = key;
		this.emptyLabel = emptyLabel;
		this.label = label;
		Environment mgr = Environment.getInstance();
		surface = SurfaceFactory.createLightSurface(true);
		manager = mgr.getScreenManager();
	}
	public final TextItem createCell(PageNode page, String text,
			boolean flag) {
		return createCellWithMask(page, text, flag,
				EllipsizedLabel.getIndentWidth(surface));
	}
	public final TextItem createCellWithMask(PageNode page, String text,
			boolean flag, int indent) {
		return BaseContentScreen.createDialogWithIndent(page, text, flag, indent, Themes.itemStyle);
	}
	public void reset() {
		ticker = null;
		cursor = null;
		focusedCell = null;
	}
	public abstract void refreshContent();
	public abstract boolean isRowVisible(int i);
	public abstract MruStore getModel();
	public static boolean isSpecial(PageNode page) {
		return ELEMENT_TYPE_KEY.equals(BaseContentScreen.getContainerTitle(page));
	}
	public final boolean isOwnName(PageNode page) {
		return tag.equals(BaseContentScreen.getContainerTitle(page));
	}
	public boolean tick(boolean flag) {
		return animate(focusedCell);
	}
	/**
	 * Requires focusedCell to be non-null, so this must not run between reset and the point where
	 * it is set again.
	 */
	public void paint(GraphicsContext gfxctx) {
		focusedCell.paintIfVisible(gfxctx, 0, 0);
	}
	public final Widget createNamed(PageNode page) {
		return createCell(page, tag, false);
	}
	public final Widget createStarred(PageNode page) {
		TextItem result = createCell(page, ELEMENT_TYPE_KEY,
				false);
		result.setIndicator('*', true);
		return result;
	}
	public void onShow() {
		// Runs on every show and replaces the field's reference to any earlier ticker.
		ticker = manager.createTicker(this, key, RenderModes.tickerStyle, RenderModes.baseStyle);
		ticker.setDelay(200);
	}
	/**
	 * Returns the last cell made, or null when the store has no entries. The header uses
	 * emptyLabel only when size() is 0.
	 */
	public final Widget buildCells(PageNode page) {
		TextItem result = null;
		MruStore model = getModel();
		String[] values = model.getEntryStrings();
		String header = model.size() == 0 ? emptyLabel : label;
		BaseContentScreen.createTextOn(page, header);
		for (int i = 0; i < values.length; i++) {
			result = createCell(page, values[i], isRowVisible(i));
		}
		return result;
	}
	public final void refresh2() {
		refreshContent();
	}
	public static int getCount(PageNode page) {
		return page.childCount();
	}
	/**
	 * Does nothing unless the screen is active. The focus index is mapped to an item index before
	 * the rebuild and mapped back after it, so focus follows the item rather than the position. -1
	 * means there is no cursor, and then focus is left alone.
	 */
	public void refresh() {
		if (active) {
			int itemIndex = -1;
			if (cursor != null) {
				itemIndex = cursor.mapIndex(cursor.getFocusIndex());
			}
			refreshContent();
			if (itemIndex != -1) {
				cursor.setFocus(cursor.mapIndex(itemIndex));
			}
		}
	}
}
