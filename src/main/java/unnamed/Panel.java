/*
 * Base for screens whose content is built by the subclass's layoutContent, which runs on onShow
 * and, only while active, on refresh. layoutContent has to set root before paint or tick run,
 * since reset clears root and form and both of those methods use root directly. Each instance
 * creates its own three renderers, and createLabel adds a dialog row to form, so form must be
 * built first.
 */
package unnamed;

public abstract class Panel extends ScreenBase {
    public final FontRenderer textRenderer;
    public final FontRenderer titleRenderer;
    public final FontRenderer labelRenderer;
    public PageNode form;
    public String title;
    public Screen root;

    public Panel(MapActionHandler handler) {
        super(handler, null);
        textRenderer = SurfaceFactory.createSmoothSurface();
        titleRenderer = SurfaceFactory.createLightSurface(true);
        labelRenderer = SurfaceFactory.createSurfaceWithBorder(true);
    }

    public abstract void layoutContent();

    public void paint(GraphicsContext g) {
        root.paintIfVisible(g, 0, 0);
    }

    public boolean tick(boolean first) {
        return animate(root);
    }

    public void reset() {
        form = null;
        root = null;
    }

    public void onShow() {
        layoutContent();
    }

    public final void refresh() {
        if (active) {
            layoutContent();
        }
    }

    public final TextItem createLabel(String str, int indent) {
        return BaseContentScreen.createDialogWithIndent(form, str, false, indent, Themes.dialogStyle);
    }

    public NamedConstant getLeftCommand() {
        return Environment.isCompactMode() ? null : RenderModes.leftCommand;
    }
}
