/*
 * Keeps a list of map items, draws them on the map, and runs a focus state machine driven by the
 * list's state byte (0 to 3). Static helpers build text, link, button and spacer widgets inside
 * PageNode containers. Subclasses install the list and supply item geometry, the input box and
 * several callbacks. Keys go first to the focused box or input box and otherwise to
 * onKeyUnhandled. updateFocus builds a fresh input box, and restoreState then puts back the focus
 * saved for the current state. drawAll paints the focused item, then the soft keys, then the focus
 * box.
 */
package unnamed;

/**
 * Abstract base for content screens.
 *
 * Subclasses must implement the factory/query methods that the shared engine
 * calls into. The shared engine handles:
 * input dispatch, content list management, focus state, and drawing.
 */
public abstract class BaseContentScreen implements Trimmable {

    // ── Display ──────────────────────────────────────────────────────────────
    public final MapController painter;
    /**
     * Assigned from the constructor argument and not read again in this class.
     */
    public final MapController loader;
    /**
     * Scratch point that every painter.project call overwrites, so its x and y are only valid
     * until the next projection.
     */
    public final ScreenPoint cursorPosition = new ScreenPoint();
    /**
     * The three font layers are built once in the constructor, and each is a separate surface
     * instance.
     */
    public final FontRenderer labelLayer;
    public final FontRenderer titleLayer;
    public final FontRenderer bodyLayer;

    /**
     * Supplies the path segments that findItemIndex tests against for kind-2 and kind-3 entities.
     */
    public final PathShape resources;

    /**
     * Built by Layouts.create in the constructor. It supplies icon sizes, key widths, screen size,
     * margins and the link callback.
     */
    public final Layouts metrics;

    // ── Soft keys ────────────────────────────────────────────────────────────
    public final SoftKey nextSoftKey;
    /**
     * The soft keys are null when the environment has no soft keys. middleSoftKey is also null
     * without a middle key.
     */
    public final SoftKey prevSoftKey;
    public final SoftKey middleSoftKey;

    // ── Content list ─────────────────────────────────────────────────────────
    public Source items;

    // ── Focus state ──────────────────────────────────────────────────────────
    public Screen inputState;
    /**
     * isFocusActive needs both focused and container to be non-null, and the list to be in state 2
     * or 3.
     */
    public OutlinedBox focused;
    public PageNode container;

    /**
     * Reset to false by onFirstAction and onThirdAction.
     */
    public boolean pending;

    // ── Saved focus state ────────────────────────────────────────────────────
    public OutlinedBox savedFocusAlt;
    /**
     * The Alt pair holds the focus saved for state 3. savedFocus and savedContainer hold the focus
     * saved for state 2.
     */
    public PageNode savedContainerAlt;
    /**
     * Current index recorded when focus is saved in state 2. restoreState reuses the state-2 focus
     * only while the index still matches. clearSavedState leaves this value untouched.
     */
    public int savedItemIndex;
    public OutlinedBox savedFocus;
    public PageNode savedContainer;

    /**
     * Read for fastMode, isVisible and pickedLink.
     */
    protected final Settings settings;
    /**
     * Null when the environment has no soft keys.
     */
    public final SoftKey footerBar;
    /**
     * Zero means no earlier tick, so tickTimer records the time without reporting an elapsed
     * delta.
     */
    private long lastUpdateTime;

    /**
     * Outline colours applied to the input box when the current item is icon-only.
     */
    public static final int[] colors = new int[]{
            0xFF2A4568, 0xFFB5D5F9, 0xC5F5FF,
            0xFFFFF9DD
    };

    // ── Key codes (read from Environment) ────────────────────────────────────
    public final int nextKey;
    /**
     * Both key codes are looked up by name through Environment.getKeyCode, each with its own
     * second argument.
     */
    public final int prevKey;

    // Abstract descriptors
    public abstract String getTitle();
    public abstract String getSubtitle();
    /**
     * switchItemList calls this with the new list, after clearing saved state when the list
     * changes. This class never assigns items itself.
     */
    public abstract void attachItems(Source list);
    /**
     * Called by runUpdate.
     */
    public abstract void onCursorMoved();
    /**
     * Called by restoreState in state 3 when no saved focus can be set. The focus it leaves is
     * then saved.
     */
    public abstract void onSelectionShifted();
    /**
     * Called by restoreState in state 2 when the index changed or the saved focus is missing. The
     * focus it leaves is then saved.
     */
    public abstract void onBackStateChanged();

    /**
     * Final handler for every key that handleKey does not consume.
     */
    public abstract boolean onKeyUnhandled(KeyEvent event);
    /**
     * itemCovers and drawItem use the four geometry hooks for hit areas and box offsets.
     */
    public abstract int getItemHeight(Positioned item);
    public abstract int getItemWidth(Positioned item);
    public abstract int getItemOffsetX(Positioned item);
    public abstract int getItemOffsetY(Positioned item);
    /**
     * updateFocus calls this for every rebuild while a current item exists.
     */
    public abstract Screen createInputState();

    /**
     * The label is 12 pixels narrower than the container and is wrapped in an IndicatorItem, which
     * is added to the container.
     */
    public final IndicatorItem createLabel(String text, PageNode container) {
        TextBox label = new TextBox(0, 0, safeWidthOf(container)
                - 12, labelLayer, text);
        label.textColor = 0xFF025EC6;
        return addLabelTo(label, container);
    }

    /**
     * Returns null when the text is empty, because createTextInList skips empty text.
     */
    public final TextBox createText(final String text, PageNode fm) {
        return createTextIn(labelLayer, text, fm);
    }

    /**
     * Creates a text box on the given surface.
     */
    public final TextBox createTextIn(final FontRenderer drawer,String text, PageNode fm) {
        // Uses the full container width, or zero for a null container.
        return createTextInList(drawer, text, fm, safeWidthOf(fm));
    }

    /**
     * Builds a link-styled item and caps how many lines it shows.
     */
    public final TextItem createTextAt(final String text, PageNode container, final int maxLines) {
        TextItem button = createLinkItem(text, container);
        button.setMaxLines(maxLines);
        return button;
    }

    /**
     * Helper to create a text box with standard styling.
     */
    public static TextBox createTextOn(PageNode fm, String text) {
        // Creates a new light surface on every call.
        return createTextItem(fm, text, SurfaceFactory.createLightSurface(true));
    }

    public static TextItem createDialog(final PageNode container, final String html,
                                          final boolean linkable, final DialogCallback callback) {
        // The indent is the width of "XX" in the default surface.
        return createDialogWithIndent(container, html, linkable,
                EllipsizedLabel.getIndentWidth(SurfaceFactory.createLightSurface(true)), callback);
    }

    /**
     * The item sits at x 4 with the caller's indent. addItem inserts it with the marker set to
     * false.
     */
    public static TextItem createDialogWithIndent(final PageNode container,
                                                final String html,
                                                final boolean linkable,
                                                final int indent,
                                                final DialogCallback callback) {
        final TextItem textBox = new TextItem(4, 0, widthOf(container), indent, 0, defaultLayer(), html, linkable, callback);
        addItem(container, textBox);
        return textBox;
    }

    /**
     * Unlike createDialog, the indent comes from the supplied drawer, not from the default
     * surface.
     */
    public static TextItem createDialogWithLayer(final PageNode container,
                                                final String html,
                                                final boolean linkable,
                                                final FontRenderer drawer,
                                                final DialogCallback callback) {
        final TextItem textBox = new TextItem(4, 0, widthOf(container), EllipsizedLabel.getIndentWidth(drawer), 0, drawer, html, linkable, callback);
        addItem(container, textBox);
        return textBox;
    }

    /**
     * Helper to create an input box on the default surface.
     */
    public static ToggleField createInputBox(PageNode fm, String hint) {
        // Each call creates its own surface.
        FontRenderer bg = SurfaceFactory.createLightSurface(true);
        ToggleField ib = new ToggleField(bg, hint);
        ib.color = 0xFF2A4568;
        ib.stateFlag = true;
        addItem(fm, ib);
        // The width is applied only after the insert, and it matches the container's full width.
        ib.setWidth(fm.getWidth());
        return ib;
    }

    public static Button createButton(PageNode fm, String label, Segment target, FontRenderer drawer) {
        Button button = new Button(drawer, label, target);
        button.color = 0xFF2A4568;
        addItem(fm, button);
        button.setWidth(fm.getWidth());
        return button;
    }

    /**
     * Inserts a spacer of the given height through addItem.
     */
    public static void addSpacer(PageNode fm, int height) {
        addItem(fm, new SpacerItem(true, 0xFFFFFF, height));
    }

    /**
     * A two-pixel spacer inserted through addItem.
     */
    public static SpacerItem createSeparator(PageNode container) {
        SpacerItem item = new SpacerItem(true, 0xFFEDEDED, 2);
        addItem(container, item);
        return item;
    }

    /**
     * Same as createTextItem, but the drawer's colour is replaced by categoryColor.
     */
    public static TextBox createSizedText(PageNode fm, String text, int categoryColor, FontRenderer drawer) {
        final TextBox textBox = createTextItem(fm, text, drawer);
        textBox.textColor = categoryColor;
        return textBox;
    }

    /**
     * Passes the wrap flag through and places the text at x 4 at full container width.
     */
    public static TextBox createSizedTextWrap(PageNode fm, String text, int categoryColor, FontRenderer drawer, boolean wrap) {
        TextBox textBox = new TextBox(4, 0, widthOf(fm), drawer, text, wrap);
        textBox.textColor = categoryColor;
        addItem(fm, textBox);
        return textBox;
    }

    /**
     * Needs a non-null container for widthOf. It appends with add rather than insert.
     */
    public static IndicatorItem addLabelItem(PageNode container, Widget widget) {
        IndicatorItem item = new IndicatorItem(0, 0, widthOf(container), widget);
        item.stateFlag = true;
        container.add(item);
        return item;
    }

    /**
     * Accepts a null-safe width through safeWidthOf but still calls add on the container.
     */
    public static IndicatorItem addLabelTo(Widget widget, PageNode z) {
        IndicatorItem item = new IndicatorItem(0, 0, safeWidthOf(z), widget);
        item.stateFlag = true;
        z.add(item);
        return item;
    }

    /**
     * Inserted with the marker set to true, unlike addItem.
     */
    public static TitleItem createTitleItem(PageNode container, String title) {
        TitleItem item = new TitleItem(0, 0, title, defaultLayer(), 1, widthOf(container));
        addItemWithFlag(container, item, true);
        return item;
    }

    /**
     * Helper to create a text box with standard styling.
     */
    public static TextBox createTextItem(PageNode fm, String text, FontRenderer drawer) {
        int width = widthOf(fm) - 0;
        // The text colour is copied from the drawer, and the box is inserted with the marker set
        // to true.
        TextBox textBox = new TextBox(0, 0, width, 2147483647, drawer, text);
        textBox.textColor = drawer.getColor();
        textBox.stateFlag = true;
        addItemWithFlag(fm, textBox, true);
        return textBox;
    }

    /**
     * Returns null and adds nothing when the text is empty. Otherwise it appends with add.
     */
    public static TextBox createTextInList(FontRenderer drawer, String text, WidgetContainer list, int width) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        TextBox box = new TextBox(0, 0, width, drawer, text);
        box.stateFlag = true;
        box.textColor = drawer.getColor();
        list.add(box);
        return box;
    }

    /**
     * Returns null for a null or empty label. The url is stored with the label.
     */
    public final EllipsizedLabel createLink(final String label, final String url, PageNode fm) {
        if (label == null || label.length() == 0) {
            return null;
        }
        final EllipsizedLabel result = new EllipsizedLabel(4, 0, safeWidthOf(fm), labelLayer, label, url, 4);
        result.stateFlag = true;
        fm.add(result);
        return result;
    }

    /**
     * Clicks go to metrics.linkCallback. The indent comes from labelLayer.
     */
    public final TextItem createLinkItem(final String label, PageNode fm) {
        int width = safeWidthOf(fm);
        TextItem button = new TextItem(4, 0, width, EllipsizedLabel.getIndentWidth(labelLayer),
                0, labelLayer, label, false, metrics.linkCallback);
        button.stateFlag = true;
        fm.add(button);
        return button;
    }

    /**
     * Builds a new light surface on each call rather than caching one.
     */
    private static FontRenderer defaultLayer() {
        return SurfaceFactory.createLightSurface(true);
    }

    /**
     * Spans the container width, or zero width when the container is null.
     */
    public static SpacerItem createSpacerItem(PageNode fm) {
        SpacerItem spacerItem = new SpacerItem(0, 0,
                safeWidthOf(fm), true, 0xFFEDEDED, 2);
        spacerItem.stateFlag = true;
        fm.add(spacerItem);
        return spacerItem;
    }

    /**
     * Every widget routed through here gets stateFlag set before it is inserted.
     */
    public static void addItem(PageNode container, Widget widget) {
        addItemWithFlag(container, widget, false);
    }

    /**
     * Passes the marker flag to PageNode.insert. Only createTitleItem and createTextItem pass
     * true.
     */
    private static void addItemWithFlag(PageNode container, Widget widget, boolean marker) {
        widget.stateFlag = true;
        container.insert(widget, marker);
    }

    public BaseContentScreen(Settings s, MapController mc,
                             MapController sh, PathShape res) {
        settings = s;
        painter = mc;
        loader = sh;
        // metrics must exist before the soft keys are built, because leftKeyX, middleKeyX,
        // rightKeyX and softKeyY all read it.
        metrics = Layouts.create();
        resources = res;
        Environment env = Environment.getInstance();
        nextKey = env.getKeyCode("NextKey", 54);
        prevKey = env.getKeyCode("PrevKey", 52);
        labelLayer = SurfaceFactory.createLightSurface(true);
        titleLayer = SurfaceFactory.createSurfaceWithBorder(true);
        bodyLayer = SurfaceFactory.createGraySurface(true);
        // The soft keys and footer exist only on soft-key devices. layoutSoftKeys later sets their
        // bounds again.
        if (Environment.hasSoftKeys()) {
            prevSoftKey = new SoftKey(leftKeyX(), softKeyY(), '\ued35', '\ued36');
            nextSoftKey = new SoftKey(middleKeyX(), softKeyY(), '\ued33', '\ued34');
            middleSoftKey = Environment.hasMiddleKey()
                    ? new SoftKey(rightKeyX(), softKeyY(), '\ued37', '\ued38')
                    : null;
            footerBar = new SoftKey(0, 0, 0, 0,
                    Environment.getString(364));
        } else {
            footerBar = null;
            middleSoftKey = null;
            nextSoftKey = null;
            prevSoftKey = null;
        }
    }

    /**
     * switchItemList(null) clears saved focus if a list was attached and hands null to
     * attachItems. The timer is reset so the next tick reports no delta.
     */
    public void resetState() {
        switchItemList(null);
        inputState = null;
        container = null;
        focused = null;
        lastUpdateTime = 0L;
    }

    // ── Hooks (override in subclasses as needed) ──────────────────────────────

    /** Called after a box gains focus. */
    public void onAttached() {}

    /**
     * Settings.lastStep records how far the key got, from 100 to 107. With focus active, the
     * focused box's findIndex result decides the outcome. Otherwise, in state 1, the input box can
     * consume the key.
     */
    public final boolean handleKey(final KeyEvent event) {
        Settings.lastStep = 100;
        if (isFocusActive()) {
            Settings.lastStep = 101;
            int result = focused.findIndex(event);
            // A result of -2 means the focused box consumed the key, whether or not it is a
            // TabBar. For a TabBar with action 3 or 4, the selected tab and items.currentIndex() are
            // also logged.
            if (result == -2) {
                Settings.lastStep = 102;
                if (focused instanceof TabBar) {
                    if (event.action == 4 || event.action == 3) {
                        Settings.lastStep = 103;
                        int tabIdx = ((TabBar) focused).selectedIndex;
                        String tabStr = "t" + tabIdx;
                        Log.log((short) 5, tabStr,
                                String.valueOf(items.currentIndex()));
                        return true;
                    }
                }
                return true;
            }
            // A result of -3 opens the focused link through onFocusedLink and consumes the key.
            if (result == -3) {
                Settings.lastStep = 104;
                onFocusedLink();
                return true;
            }
            // Action 8 that the box did not consume returns the list to state 1 and rebuilds
            // focus.
            if (event.action == 8) {
                Settings.lastStep = 105;
                refreshAfterChange();
                return true;
            }
        } else if (items != null && items.getState() == 1) {
            Settings.lastStep = 106;
            if (inputState != null) {
                int idx = inputState.findIndex(event);
                if (idx != -1) {
                    return true;
                }
            }
        }
        if (Environment.hasSoftKeys()
                && event.action == 6 && (RenderModes.HINT_LEFT
                .equals(getFocusedHint()) || RenderModes.HINT_RIGHT
                .equals(getFocusedHint()))) {
            final KeyEvent e2 = new KeyEvent(35, 35, 13, false);
            return onKeyUnhandled(e2);
        }
        Settings.lastStep = 107;
        // Any key not consumed above falls through to the subclass.
        return onKeyUnhandled(event);
    }

    /** Hook for subclasses; empty by default. */
    public void onDrawOverlay(GraphicsContext dc) {}

    /** Rebuilds the input state for the current item and restores focus. */
    public void updateFocus() {
        // No list means nothing to rebuild, and the current focus is kept.
        if (items == null) {
            return;
        }
        boolean updated = false;
        // getCurrentItem returns null in state 0, which clears all focus below.
        Positioned item = getCurrentItem();
        if (item != null) {
            inputState = createInputState();
            if (item instanceof ProtoCodec
                    && ((ProtoCodec) item).isIconOnly()) {
                inputState.setOutlineColors(BaseContentScreen.colors);
            }
            updated = true;
        }
        // With no current item, the input box, focus and timer are all dropped.
        if (!updated) {
            inputState = null;
            focused = null;
            container = null;
            lastUpdateTime = 0L;
        }
        // Puts back saved focus, or asks the subclass for new focus, depending on the list state.
        restoreState();
    }

    public final boolean tickTimer() {
        Widget box;
        // The focused box ticks while focus is active. Otherwise the input box ticks in state 1.
        if (isFocusActive()) {
            box = focused;
        } else if (items != null && items.getState() == 1
                && inputState != null) {
            box = inputState;
        } else {
            return false;
        }

        if (box == null) {
            return false;
        }

        boolean dirty = false;
        final long now = System.currentTimeMillis();
        if (lastUpdateTime != 0L) {
            // The delta in milliseconds since the previous tick goes to the box. For ticks at 1000
            // and 1040 it receives 40. The result is dirty when the box then has a pending rect.
            box.onSelectionChanged((int) (now - lastUpdateTime));
            dirty = box.takePendingRect() != null;
        }
        lastUpdateTime = now;
        return dirty;
    }

    /**
     * Both passes walk display order, where drawOrderAt(i) maps position i to an item index. Every
     * item must be a ProtoCodec, or the cast fails. The second pass is drawn over the first.
     */
    public void drawItems(final GraphicsContext dc) {
        // The first pass is skipped in fast mode. It draws a base icon under items that are not
        // drawable or whose code is 12.
        if (!settings.fastMode) {
            for (int i = 0; i < items.size(); ++i) {
                final int pos = items.drawOrderAt(i);
                final ProtoCodec item = (ProtoCodec) items.itemAt(pos);
                if (item == null
                    || (item.isDrawable() && item.code != 12)) {
                    continue;
                }

                final LatLng c = item.getPosition();
                if (c == null) {
                    continue;
                }

                painter.project(c, cursorPosition);
                metrics.drawIcon(dc, item.code, cursorPosition.x, cursorPosition.y);
            }
        }

        for (int i = 0; i < items.size(); ++i) {
            final int pos = items.drawOrderAt(i);
            final Positioned item = items.itemAt(pos);
            // Items of type 0 and items without a position are skipped.
            if (item == null || item.getType() == 0) {
                continue;
            }

            final LatLng c = item.getPosition();
            if (c == null) {
                continue;
            }
            painter.project(c, cursorPosition);
            // Passes the item's list index, not its draw position.
            this.drawItemAt(dc, item, cursorPosition.x, cursorPosition.y, pos);
        }
    }

    /**
     * The input box is moved next to the item's projected point, shifted by the subclass offsets.
     * It is then painted centred horizontally: with a screen 240 wide and a box 200 wide, xOffset
     * is 20. inputState must be non-null.
     */
    public final void drawItem(final GraphicsContext dc, final Positioned item) {
        final LatLng c;
        if (item instanceof ProtoCodec) {
            final Tickable entity = ((ProtoCodec) item).entity;
            if (entity == null) {
                c = null;
            } else {
                // Kind-2 and kind-3 entities are anchored at the map centre rather than at their
                // own position. An item with a null entity draws nothing.
                if (entity.getKind() == 2 || entity.getKind() == 3) {
                    c = this.painter.getCenter();
                } else {
                    c = item.getPosition();
                }
            }
        } else {
            c = item.getPosition();
        }
        if (c == null) {
            return;
        }

        this.painter.project(c, this.cursorPosition);
        inputState.onMove(this.cursorPosition.x + this.getItemOffsetX(item), this.cursorPosition.y + this.getItemOffsetY(item));
        final int xOffset = (this.metrics.getWidth() - inputState.width) / 2;
        this.inputState.paintIfVisible(dc, xOffset, 0);
    }

    /**
     * Hits are tried in a fixed order. The current item, whose index is items.currentIndex(), comes
     * first. Items are then tried in index order. Path and region entities are tried last. The
     * result is -1 when nothing is hit.
     */
    public final int findItemIndex(final LatLng c) {
        // For a RouteContext, the hit area is shifted by half of metric 3. A metric of 30 moves it
        // by 15 pixels in itemCovers.
        final int touchSlop = (this.items instanceof RouteContext) ? (metrics.getMetric((byte) 3) / 2) : 0;
        final int id = this.items.currentIndex();
        // Testing the current item first lets it win when items overlap.
        if (id >= 0 && this.itemCovers(this.items.itemAt(id), c, touchSlop)) {
            return id;
        }
        for (int i = 0; i < this.items.size(); ++i) {
            final Positioned p = this.items.itemAt(i);
            if (this.itemCovers(p, c, touchSlop)) {
                return i;
            }
        }
        for (int i = 0; i < this.items.size(); ++i) {
            final Positioned item = this.items.itemAt(i);
            boolean linked = false;
            if (item != null && item instanceof ProtoCodec) {
                final ProtoCodec poi = (ProtoCodec) item;
                final ZoomLevel scale = this.painter.getZoom();
                final Tickable entity = poi.entity;
                if (entity != null) {
                    if (entity.getKind() == 2) {
                        // Segments are fetched for the current zoom, so the hit depends on the
                        // zoom level.
                        final long[] path = this.resources.getPath().getSegmentsFor((LocationTracker) entity, scale);
                        linked = LocationTracker.hitsPath(path, c, scale);
                    } else if (entity.getKind() == 3) {
                        final long[] path = this.resources.getPath().getSegmentsFor((Region) entity, scale);
                        linked = Region.contains(path, c, scale);
                    }
                }
            }
            if (linked) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares the point and the item's position in pixels at the current zoom, with the offset
     * subtracted from the vertical delta.
     */
    private boolean itemCovers(final Positioned item, final LatLng point, final int yOffset) {
        if (item == null) {
            return false;
        }
        final LatLng c = item.getPosition();
        if (c == null) {
            return false;
        }

        final ZoomLevel scale = this.painter.getZoom();
        final int deltaX = point.getPixelX(scale) - c.getPixelX(scale);
        final int deltaY = point.getPixelY(scale) - c.getPixelY(scale) - yOffset;

        if (item instanceof ProtoCodec) {
            final ProtoCodec poi = (ProtoCodec) item;
            // Icon-only items are hit inside an icon-sized box that ends at the anchor, up and to
            // the left of it.
            if (poi.isIconOnly()) {
                return deltaX >= -metrics.getIconWidth(item.getType())
                        && deltaX <= 0
                        && deltaY >= -metrics.getIconHeight(item.getType())
                        && deltaY <= 0;
            }
            // Round items use a box centred on the anchor.
            if (poi.isRound()) {
                return Math.abs(deltaX) <= (getItemWidth(item) / 2)
                        && Math.abs(deltaY) <= (getItemHeight(item) / 2);
            }
        }

        // Other items are hit in a box that stands above the anchor and is centred on it
        // horizontally. With a middle key it grows by 20 pixels. For width 30 and height 40 that
        // gives |dx| ≤ 35 and dy between -60 and 0.
        int extraHalf = 0;
        if (Environment.hasMiddleKey()) {
            extraHalf = 20;
        }
        return Math.abs(deltaX) <= (getItemWidth(item) / 2 + extraHalf)
                && deltaY >= -getItemHeight(item) - extraHalf
                && deltaY <= 0;
    }

    public void drawItemAt(final GraphicsContext dc, final Positioned item, final int midX, final int midY, final int index) {
        // The item is cast without a check, so every item passed here must be a ProtoCodec.
        // Non-drawable items get the generic icon for their type.
        if (!((ProtoCodec) item).isDrawable()) {
            metrics.drawIcon(dc, item.getType(), midX, midY, index);
            return;
        }

        final ProtoCodec poi = (ProtoCodec) item;
        if (poi.isDrawable()) {
            final ImageData tex = poi.icon;
            // Icon-only items draw the base icon first, then the texture inset inside it. Bitmap
            // items draw the texture with its bottom centre on the point.
            if (poi.isIconOnly()) {
                metrics.drawIcon(dc, poi.code, midX, midY, 0);
                dc.drawImage(tex, midX - metrics.getIconWidth(poi.code) + 6, midY - metrics.getIconHeight(poi.code) + 2);
            } else if (poi.isBitmap()) {
                dc.drawImage(tex, midX - tex.getWidth() / 2, midY - tex.getHeight());
            }
        }
    }

    public void drawFocused(final GraphicsContext dc) {
        // The current item must be a ProtoCodec.
        final ProtoCodec item = (ProtoCodec) this.items.current();
        if (item == null) {
            return;
        }

        final LatLng c = item.getPosition();
        // Only state 1 draws here, although isStateOneOrTwo also accepts state 2.
        if (this.items.getState() != 1 || c == null) {
            return;
        }

        this.painter.project(c, this.cursorPosition);
        this.drawItemAt(dc, item, this.cursorPosition.x, this.cursorPosition.y, this.items.currentIndex());
        // The detail box is drawn only for items with a non-zero code or a label.
        if (item.code != 0 || item.hasLabel()) {
            this.drawItem(dc, item);
        }
    }

    public void drawSoftKeys(final GraphicsContext dc) {
        if (Environment.hasSoftKeys()) {
            // The previous key shows when the current index is above 0 or the list is in state 0.
            // The next key shows while the current index is below the last position.
            this.prevSoftKey.visible = (this.items.currentIndex() > 0 || this.items.getState() == 0);
            // With 5 items and index 4, the next key is hidden.
            this.nextSoftKey.visible = (this.items.currentIndex() < this.items.size() - 1);
            this.nextSoftKey.paintIfVisible(dc, 0, 0);
            this.prevSoftKey.paintIfVisible(dc, 0, 0);
            // middleSoftKey is non-null only when the middle key exists.
            if (Environment.hasMiddleKey()) {
                this.middleSoftKey.visible = true;
                this.middleSoftKey.paintIfVisible(dc, 0, 0);
            }
        }
    }

    public void drawFocusBox(final GraphicsContext dc) {
        // The footer is placed just below the focused box and spans the screen width.
        if (Environment.hasMiddleKey() && (this.items.getState() == 3 || this.items.getState() == 2)) {
            this.footerBar.setPosition(this.focused.posX, this.focused.posY + this.focused.height);
            this.footerBar.setSize(this.metrics.getWidth(), this.metrics.getSoftKeyHeight());
            this.footerBar.paintIfVisible(dc, 0, 0);
        }
    }

    /** Full draw pass: focused item → soft keys → focus box and focused box. */
    public final void drawAll(final GraphicsContext dc) {
        // Nothing is drawn while the settings report the screen as hidden.
        if (!this.settings.isVisible()) {
            return;
        }

        if (this.isStateOneOrTwo()) {
            this.drawFocused(dc);
        }

        if (this.isNotFocused()) {
            this.drawSoftKeys(dc);
        }

        // The focused box is painted after the footer, so it ends up on top of it.
        if (this.isFocusActive()) {
            this.drawFocusBox(dc);
            this.focused.paintIfVisible(dc, 0, 0);
        }
    }

    public final void runUpdate() {
        onCursorMoved();
    }

    // Content list
    public Source getItemList() {
        return items;
    }

    public final SpacerItem createContainerSpacer() {
        return createSpacerItem(container);
    }

    /**
     * Saved focus is cleared only when a different list object is passed. attachItems is called in
     * both cases.
     */
    public final void switchItemList(Source list) {
        if (list != items) {
            clearSavedState();
        }
        attachItems(list);
    }

    public final Positioned getCurrentItem() {
        if (items == null || items.getState() == 0) {
            return null;
        }
        return items.current();
    }

    /**
     * Returns -1 when nothing is focused or the focused box has no child. Otherwise it returns the
     * position in container of the child's active root.
     */
    public final int focusedIndex() {
        if (focused == null) {
            return -1;
        }
        if (focused.getChild() == null) {
            return -1;
        }
        final Widget item = focused.getChild().getRootIfActive();
        return Layouts.indexOf(container, item);
    }

    /**
     * Each action number matches the list state it leads to. 1 goes to state 1, 2 to state 2, and
     * 3 to state 3. Other values do nothing.
     */
    public final void applyAction(final byte action) {
        switch (action) {
            case 1:
                onFirstAction();
                break;
            case 2:
                onThirdAction();
                break;
            case 3:
                onSecondAction();
                break;
            default:
                break;
        }
    }

    /**
     * Clearing focus before updateFocus lets restoreState decide focus for the new index.
     */
    public final void selectIndex(final int index) {
        items.seek(index);
        container = null;
        focused = null;
        updateFocus();
    }

    /**
     * Returns to state 1, then rebuilds the input box for the current item.
     */
    public void refreshAfterChange() {
        onFirstAction();
        updateFocus();
    }

    // Soft-key hint accessors (for components/handleKey event remapping)
    public NamedConstant getFocusedHint() {
        // Returns HINT only on devices without soft keys while focus is active.
        if (!Environment.hasSoftKeys() && isFocusActive()) {
            return RenderModes.HINT;
        }
        return null;
    }

    public NamedConstant getFocusedHintAlt() {
        if (!isFocusActive()) {
            return null;
        }
        return RenderModes.HINT_ALT;
    }

    // Focus helpers

    /** Clears saved state, updates focus and lays out the soft keys. */
    public final void commitSelection() {
        // After the saved focus is dropped, restoreState asks the subclass for fresh focus in
        // states 2 and 3.
        clearSavedState();
        updateFocus();
        layoutSoftKeys();
    }

    public static boolean isNotReady() {
        if (0 != 0 && !TextUtils.isEmpty(null)) {
            return true;
        }
        return false;
    }

    public static boolean lacksSoftKeys() {
        return !Environment.hasSoftKeys();
    }

    public static String emptyString() {
        return null;
    }

    private int rightKeyX() {
        // Keys are laid out from the right edge. With a screen 240 wide, keys 60 wide and both key
        // types, right is 120, middle 60 and left 0. Without a middle key, they are 180, 120 and
        // 60.
        int x = metrics.screenWidth;
        if (Environment.hasSoftKeys()) {
            x -= metrics.getKeyWidth();
        }
        if (Environment.hasMiddleKey()) {
            x -= metrics.getKeyWidth();
        }
        return x;
    }

    private int middleKeyX() {
        return rightKeyX() - metrics.getKeyWidth();
    }

    private int leftKeyX() {
        return middleKeyX() - metrics.getKeyWidth();
    }

    private int softKeyY() {
        // Puts the keys one key height above the bottom margin.
        return metrics.screenHeight
                - (metrics.bottomMargin + metrics.getSoftKeyHeight());
    }

    /**
     * Reapplies positions and sizes from the current metrics. The middle key is placed only when
     * it exists.
     */
    public final void layoutSoftKeys() {
        if (Environment.hasSoftKeys()) {
            nextSoftKey.setBounds(middleKeyX(), softKeyY(),
                    metrics.getKeyWidth(), metrics.getSoftKeyHeight());
            prevSoftKey.setBounds(leftKeyX(), softKeyY(),
                    metrics.getKeyWidth(), metrics.getSoftKeyHeight());
            if (Environment.hasMiddleKey()) {
                middleSoftKey.setBounds(rightKeyX(), softKeyY(),
                        metrics.getKeyWidth(), metrics.getSoftKeyHeight());
            }
        }
    }

    /**
     * savedItemIndex is not reset here.
     */
    private void clearSavedState() {
        savedContainerAlt = null;
        savedFocusAlt = null;
        savedContainer = null;
        savedFocus = null;
    }

    /**
     * restoreState may put back saved focus that fits the new state.
     */
    private void clearFocus() {
        focused = null;
        container = null;
        restoreState();
    }

    /**
     * Unlike the other two actions, this leaves pending unchanged.
     */
    public void onSecondAction() {
        items.setState((byte) 3);
        clearFocus();
    }

    public final void onFirstAction() {
        items.setState((byte) 1);
        clearFocus();
        pending = false;
    }

    public void onThirdAction() {
        items.setState((byte) 2);
        clearFocus();
        pending = false;
    }

    // Helpers

    public boolean isSelectable() {
        // Returns false by default. A subclass returning true makes restoreState discard saved
        // focus on every call.
        return false;
    }

    /**
     * Returns 0 for a null container, unlike widthOf.
     */
    public static int safeWidthOf(PageNode container) {
        if (container != null) {
            return container.getWidth();
        }
        return 0;
    }

    public final boolean isNotFocused() {
        return !isFocusActive();
    }

    // Focus and state management
    public boolean setFocus(OutlinedBox item, PageNode container) {
        // Rejects a missing box or container. restoreState relies on this false result to tell
        // that nothing was saved. onAttached runs only after a successful set.
        if (item == null || container == null) {
            return false;
        }
        this.focused = item;
        this.container = container;
        this.onAttached();
        return true;
    }

    public boolean hasItemList() {
        return items != null;
    }

    public void onFocusedLink() {
        // The subclass title is used as the link and stored in settings.pickedLink. In state 2, a
        // link starting with one of these prefixes leaves the state as it is. Any other link
        // returns to state 1 and rebuilds focus.
        final String link = getTitle();
        if (link != null) {
            settings.pickedLink = link;
            if (items.getState() == 2) {
                if (link.startsWith("http:")
                        || link.startsWith("tel:")
                        || link.startsWith("gmm:")) {
                    return;
                }
                onFirstAction();
                updateFocus();
            }
        }
    }

    public final void clearItemState() {
        if (items != null) {
            // In state 0, getCurrentItem returns null.
            items.setState((byte) 0);
        }
    }

    public static Widget getContainerItem(final PageNode cont) {
        if (cont != null) {
            // Returns null for a null container or when nothing in it is focused.
            final Widget item = cont.getFocused();
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    public static String getContainerTitle(final PageNode cont) {
        // Returns text only when the focused widget is a TextItem.
        final Widget item = getContainerItem(cont);
        if (item != null && item instanceof TextItem) {
            return ((TextItem) item).getText();
        }
        return null;
    }

    public final void saveCurrentState() {
        // State 2 saves the index and the focus pair. State 3 saves only its own pair. Other
        // states save nothing.
        switch (items.getState()) {
            case 2: {
                savedItemIndex = items.currentIndex();
                savedContainer = container;
                savedFocus = focused;
                break;
            }
            case 3: {
                savedContainerAlt = container;
                savedFocusAlt = focused;
                break;
            }
        }
    }

    private void restoreState() {
        if (items == null) {
            return;
        }
        // A selectable screen always starts over, without saved focus.
        if (isSelectable()) {
            clearSavedState();
        }
        if (items.getState() == 3) {
            if (!setFocus(savedFocusAlt, savedContainerAlt)) {
                onSelectionShifted();
                saveCurrentState();
            }
        } else if (items.getState() == 2) {
            // Saved state-2 focus is reused only if the current index has not moved since it was
            // saved. Otherwise the subclass builds new focus and it is saved.
            if (items.currentIndex() == savedItemIndex) {
                if (setFocus(savedFocus, savedContainer)) {
                    return;
                }
            }
            onBackStateChanged();
            saveCurrentState();
        } else {
            container = null;
            focused = null;
        }
    }

    public final boolean isStateOneOrTwo() {
        return items != null && (items.getState() == 1
                || items.getState() == 2);
    }

    /** True when a focused box is shown in state 2 or 3. */
    public final boolean isFocusActive() {
        return items != null && container != null && focused != null
                && (items.getState() == 2 || items.getState() == 3);
    }

    /**
     * Drops the saved focus of states that are not current. The current state's pair and
     * savedItemIndex stay.
     */
    public void trimForward() {
        if (items != null) {
            if (items.getState() != 2) {
                savedContainer = null;
                savedFocus = null;
            }
            if (items.getState() != 3) {
                savedContainerAlt = null;
                savedFocusAlt = null;
            }
        }
    }

    /**
     * Needs a non-null container.
     */
    public static int widthOf(PageNode container) {
        return container.getWidth();
    }

    /**
     * Returns "" when nothing is focused or the focused root is a TextBox. Only EllipsizedLabel
     * and TextItem give text.
     */
    public final String getFocusedText() {
        if (focused != null) {
            final Widget item = focused.getChild() == null ? null : focused.getChild().getRootIfActive();
            if (item != null && !(item instanceof TextBox)) {
                if (item instanceof EllipsizedLabel) {
                    return ((EllipsizedLabel) item).label;
                }
                if (item instanceof TextItem) {
                    return ((TextItem) item).getText();
                }
            }
        }
        return "";
    }

    public final boolean handleUrlCommand(final String cmd, final String arg) {
        if (items != null) {
            // A tel: command is only logged, with the current index and the item number when one
            // exists. It returns false so the caller still handles it.
            if (cmd.startsWith("tel:")) {
                long id = -1;
                final Positioned item = items.current();
                if (item instanceof ProtoCodec) {
                    id = ((ProtoCodec) item).getNumber();
                }
                Log.log((short) 1, String.valueOf(items.currentIndex()),
                        (id != -1) ? ("" + id) : "");
            } else if (cmd.startsWith("goto:")) {
                selectIndex(Integer.parseInt(arg));
                return true;
            }
        }
        return false;
    }
}
