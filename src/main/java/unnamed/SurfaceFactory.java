/*
 * Builds FontRenderer instances through the environment's font factory, varying the size type, the
 * bold flag and a colour value. The helpers that take useColor pick type 2 only when useColor is
 * set and the environment reports large fonts, and type 1 otherwise. Two helpers pass 2 directly.
 */
package unnamed;

public final class SurfaceFactory {
	private static final int surfaceType;
	static {
		// Fixed at class load, so a later change in the environment's font setting is not picked
		// up.
		surfaceType = Environment.hasLargeFonts() ? 2 : 1;
	}
	/**
	 * The parameter shadows the static field, so this method uses the caller's value.
	 */
	public static FontRenderer createSurface(int surfaceType, boolean boldStyle,
			int color) {
		GraphicsContext fontFactory = Environment.getInstance().getFontFactory();
		return fontFactory.createRenderer(surfaceType, boldStyle, false, color,
				true);
	}
	public static FontRenderer createDefaultSurface() {
		return createSurfaceOf(false, true, -16777216);
	}
	public static FontRenderer createSurfaceWithBorder(boolean useColor) {
		return createSurfaceOf(useColor, true, -16777216);
	}
	public static FontRenderer createLightSurface(boolean useColor) {
		return createSurfaceOf(useColor, false, -16777216);
	}
	public static FontRenderer createGraySurface(boolean useColor) {
		return createSurfaceOf(useColor, false, -11842741);
	}
	public static FontRenderer createInvertedSurface(boolean useColor) {
		return createSurfaceOf(useColor, true, -11842741);
	}
	public static FontRenderer createSmoothSurface() {
		return createSurface(2, true, -16777216);
	}
	public static FontRenderer createBoldSurface() {
		return createSurface(2, false, -16777216);
	}
	private static FontRenderer createSurfaceOf(boolean useColor,
			boolean boldStyle, int color) {
		int surfaceType = useColor ? SurfaceFactory.surfaceType
				: 1;
		return createSurface(surfaceType, boldStyle, color);
	}
}
