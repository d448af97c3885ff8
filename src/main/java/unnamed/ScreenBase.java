package unnamed;

/**
 * Base of every task screen painted over the map. open and close set the active flag and let the
 * dispatcher pick the active task again.
 */
public abstract class ScreenBase {
    public boolean active;
    protected final MapActionHandler owner;
    /** Opens links through the platform; null when the screen has no dispatcher. */
    protected final ScreenManager screenManager;
    private long lastTick;

    public ScreenBase(MapActionHandler owner, ViewParams params) {
        this.owner = owner;
        screenManager = owner != null ? owner.stateListener : null;
    }

    /** Shows the screen: active is set before onShow, so onShow may build content. */
    public void open() {
        active = true;
        lastTick = 0;
        onShow();
        if (owner != null) {
            owner.updateActiveTask();
        }
    }

    public void close() {
        if (active) {
            active = false;
            reset();
            if (owner != null) {
                owner.updateActiveTask();
            }
        }
    }

    public void onShow() {
    }

    public void reset() {
    }

    /** Rebuilds the content of a shown screen. */
    public void refresh() {
        if (active) {
            onShow();
        }
    }

    public void paint(GraphicsContext g) {
    }

    /** Per-frame tick; returns whether a repaint is needed. */
    public boolean tick(boolean showing) {
        return false;
    }

    /** 1 = done (the dispatcher runs the next task), 3 = consumed; back (8) finishes by default. */
    public int handleKey(KeyEvent key) {
        return key.action == 8 ? 1 : 3;
    }

    public NamedConstant getLeftCommand() {
        return null;
    }

    public NamedConstant getRightCommand() {
        return RenderModes.CMD_BACK;
    }

    /** Whether the soft keys, select and '*' go to this screen while the map is idle. */
    public boolean wantsKeys() {
        return true;
    }

    /** True for a screen that leaves the map in control (the map takes the other keys). */
    public boolean isWrapping() {
        return false;
    }

    public static boolean isTouchMode() {
        return Environment.isTouchUi();
    }

    public static int getSpacing() {
        return Layouts.margin;
    }

    /**
     * Advances the box's animations by the time since the last tick and returns whether it has
     * something to repaint. The first tick after open only records the time.
     */
    protected final boolean animate(OutlinedBox box) {
        long now = System.currentTimeMillis();
        boolean dirty = false;
        if (box != null && lastTick != 0) {
            box.onSelectionChanged((int) (now - lastTick));
            dirty = box.takePendingRect() != null;
        }
        lastTick = now;
        return dirty;
    }
}
