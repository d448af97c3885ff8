package unnamed;

/** About the program: its version, the memory in use and the experiment group. */
public final class InfoTask extends Panel {
    public InfoTask(MapActionHandler handler) {
        super(handler);
    }

    public void layoutContent() {
        root = Themes.createScreen(false, false);
        form = Layouts.createPage(root);
        root.show(form);
        BaseContentScreen.createTextItem(form, Resources.getInstance().getVersion(), titleRenderer);
        createLabel(Route.getMemoryUsedPercent() + "%", 4);
        createLabel(String.valueOf(Route.getExpGroup()), 4);
        form.layoutItems();
    }

    /** 2 = leave (the dispatcher has no next task for it), 3 = consumed. */
    public int handleKey(KeyEvent key) {
        return key.action == 8 || key.action == 7 ? 2 : 3;
    }
}
