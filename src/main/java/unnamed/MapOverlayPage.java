/*
 * Offers up to four map layer choices in a small centred panel and leaves the chosen one in mode
 * for the caller. layoutContent builds the list and narrows the panel to the widest label.
 * handleKey maps the chosen label to a mode code and logs it. onShow resets mode and stores the
 * map centre, and tick closes the panel once the centre differs.
 */
package unnamed;

/**
 * Menu of map layer options.
 */
public final class MapOverlayPage extends Panel {

  private final MapController mapProvider;
  /**
   * Held while painting so the background and panel are drawn together.
   */
  private final Object lock = new Object();

  /** Code of the chosen option, 0 until one is chosen. */
  public int mode;

  /**
   * Widest label plus 8 pixels, gathered by addLayer during layoutContent.
   */
  private int maxNameWidth;
  private LatLng lastState;

  public MapOverlayPage(MapActionHandler handler, MapController mapCtrl) {
    super(handler);
    this.mapProvider = mapCtrl;
  }

  public final NamedConstant getRightCommand() {
    return RenderModes.CMD_DONE;
  }

  public final int handleKey(KeyEvent key) {
    // For action 8 nothing is chosen and 1 is returned. Otherwise any form result other than -3
    // returns 4 and leaves mode as it is.
    if (key.action != 8) {
      if (form.findIndex(key) != -3) {
        return 4;
      }
      int logId = -1;
      Widget focused = form.getFocused();
      // The chosen label also becomes the panel title; a label matching none of the keys leaves
      // mode unchanged and logs nothing.
      title = ((TextItem) focused).getText();
      if (LAYER_KEY_A.equals(title)) {
        mode = 2;
        logId = 30;
      } else if (LAYER_KEY_B.equals(title)) {
        mode = 1;
        logId = 31;
      } else if (LAYER_KEY_C.equals(title)) {
        mode = 3;
        logId = 33;
      } else if (LAYER_KEY_D.equals(title)) {
        mode = 4;
        logId = 41;
      }
      if (logId != -1) {
        Log.log((short) 16, "c", Log.joinParams(new String[] { "a=s",
            "i=" + logId }));
      }
    }
    return 1;
  }

  public final boolean tick(boolean isShowing) {
    LatLng currentState = mapProvider.getCenter();
    // Any move of the map centre since onShow closes the panel; otherwise the base tick's result
    // is returned.
    if (!currentState.equals(lastState)) {
      close();
    } else if (super.tick(isShowing) || false) {
      return true;
    }
    return false;
  }

  public final void onShow() {
    Log.log((short) 16, "c", Log.joinParams(new String[] { "a=o", "i=" }));
    mode = 0;
    // This is the reference centre that tick compares against.
    lastState = mapProvider.getCenter();
    MapController.getInstance();
    super.onShow();
  }

  public final void paint(GraphicsContext gfx) {
    synchronized (lock) {
      int x = (Themes.screenWidth) >> 1;
      int y = Themes.screenHeight >> 1;
      Themes.drawBackground(gfx, x, y);
      super.paint(gfx);
    }
  }

  public final void reset() {
    super.reset();
    Log.log((short) 16, "c", Log.joinParams(new String[] { "a=c", "i=" }));
  }

  public final void layoutContent() {
    int focusIdx = -1;
    if (form != null) {
      // Relayout keeps focus at the index of the previously focused item.
      focusIdx = form.indexOf(form.getFocused());
    }
    maxNameWidth = 0;
    // Width is 80% of the screen, so 240 gives 192; height is half the space above the soft key
    // strip, less margin and 4.
    int width = Themes.screenWidth * 80 / 100;
    int height = (Themes.screenHeight - Layouts.getSoftKeyStripHeight()) >> 1;
    height -= (Layouts.margin + 4);
    root = new Screen(0, Layouts.margin, width, height, false);
    form = Layouts.createPage(root);
    root.show(form);
    // The first two layers are listed only when Route.isDisabledByDefault holds.
    if (Route.isDisabledByDefault()) {
      addLayer(LAYER_KEY_A, true);
      addLayer(LAYER_KEY_B, true);
    }
    addLayer(LAYER_KEY_C, true);
    addLayer(LAYER_KEY_D, true);
    form.layoutItems();
    // Slack is form width minus 8, reserved width and widest label, and the panel narrows by it
    // when positive. Example: 192 − 8 − 10 − 100 = 74 gives width 118 and x = (240 − 118) >> 1 =
    // 61.
    int maxFormWidth = form.width;
    maxFormWidth -= 8;
    maxFormWidth -= form.reservedWidth;
    maxFormWidth -= maxNameWidth;
    if (maxFormWidth > 0) {
      root.setWidth(root.width - maxFormWidth);
    }
    // Shift binds looser than minus, so y is half the height above the soft key strip.
    int y = Themes.screenHeight - Layouts.getSoftKeyStripHeight() >> 1;
    int x = (Themes.screenWidth - root.width) >> 1;
    root.setX(x);
    root.setPosition(x, y);
    if (focusIdx < 0) {
      form.selectFirst();
    } else {
      Widget item = form.getChild(focusIdx);
      item.trySelect();
      form.select(item);
    }
  }

  private TextItem addLayer(String name, boolean visible) {
    TextItem item = createLabel(name, 4);
    item.visible = visible;
    int width = titleRenderer.stringWidth(name);
    width += 8;
    maxNameWidth = Math.max(maxNameWidth, width);
    return item;
  }

  public static final String LAYER_KEY_A = Environment.getString(63);
  public static final String LAYER_KEY_B = Environment.getString(61);
  public static final String LAYER_KEY_C = Environment.getString(343);
  public static final String LAYER_KEY_D = Environment.getString(356);

}
