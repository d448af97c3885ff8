package unnamed;

public class CellGrid extends TextItem {
	public final void refresh(boolean paintNow) {
		measure(paintNow);
		super.refresh(paintNow);
	}
	/**
	 * Height is twice the padding plus the line heights: each line's own font when paintNow,
	 * otherwise the default font for maxLineIndex+1 lines. For example, 2*4 + 10*3 = 38.
	 */
	public void measure(boolean paintNow) {
		int height = PADDING * 2;
		if (paintNow) {
			for (int i = 0; i < lines.length; i++) {
				height += getCell(i, paintNow).getFontHeight();
			}
		} else {
			height += (defaultFont.getFontHeight() * (maxLineIndex + 1));
		}
		setHeight(height);
	}
	/**
	 * When paintNow, lines past lineFonts fall back to defaultFont. Otherwise, lines past
	 * maxLineIndex give null.
	 */
	public final FontRenderer getCell(int i, boolean paintNow) {
		FontRenderer result;
		if (paintNow) {
			if (i < lineFonts.length) {
				result = lineFonts[i];
			} else {
				result = defaultFont;
			}
		} else if (i <= maxLineIndex) {
			result = super.getCell(i, paintNow);
		} else {
			result = null;
		}
		return result;
	}
	public CellGrid(int x, int y, int width, int height, int flags, FontRenderer font, String text, DialogCallback action,
			int mode, FontRenderer[] fonts, ImageData icon) {
		super(x, y, width, height, flags, font, text, false, action, mode, fonts,
				icon);
		measure(true);
	}
}
