/*
 * Shows candidate places both as icons drawn through a map painter and as rows of a text list,
 * lets the user step through them, and commits one. setSource turns the primary or alternate
 * endpoint array of a RouteContext into a Route of ProtoCodec items and hands it to setupList,
 * which marks it state 3, measures its coordinate bounds and selects item 0. onKeyUnhandled moves
 * the current index and passes the current item's position to settings. onFocusedLink writes the
 * chosen endpoint back into source in modes 1 to 3, or sets a search link from getRefinedQuery in
 * mode 0. Whether the Route is resolved (no error status and a locale) decides between one locale
 * row and one row per item.
 */
package unnamed;

public final class DialogWidget extends BaseContentScreen {

    static {
        // Static initializers run in source order, so Environment is initialized before the string
        // constants below are looked up.
        Environment.init();
    }

    /**
     * getSubtitle picks firstPrefix, lastPrefix, or middlePrefix with middleIndent, by where the
     * current item sits. modeLabel is chosen once, at class load, by whether the UI is touch at
     * that moment.
     */
    public static final String
            heading = Environment.getString(58),
            firstPrefix = Environment.getString(324),
            lastPrefix = Environment.getString(327),
            middlePrefix = Environment.getString(337),
            middleIndent = Environment.getString(335),
            footer = Environment.getString(15),
            modeLabel = !Environment.isTouchUi() ? Environment.getString(452) : Environment.getString(473),
            prefixLabel = Environment.getString(403),
            alternateLabel = Environment.getString(93);

    /**
     * Assigned in the later static block, which runs after Environment.init.
     */
    public static final FontRenderer defaultFont;

    /**
     * Shown in red as an extra list row, only while no location is resolved and soft keys are
     * lacking.
     */
    public final String title = Environment.getString(353);

    /**
     * Spread of the items' coordinates, latitude range as width and longitude range as height,
     * filled in by setupList.
     */
    private int contentWidth, contentHeight;
    /**
     * True when the list was built from alternateList. onFocusedLink reads the same flag, so a
     * list index always addresses the array the list came from.
     */
    private boolean useAlternate;

    /**
     * Holds committed endpoints that DirectionsWizard.isRealPoint accepts.
     */
    private MruStore locationMemory = MruStore.getInstance("locationMemory");

    /**
     * 0 makes a commit produce a search link and logs direction code "s". 1, 2 and 3 write the
     * pick back into source and log "w".
     */
    public int mode;
    public RouteContext source;

    static {
        defaultFont = SurfaceFactory.createSmoothSurface();
    }

    public DialogWidget(Settings context, MapController controller, MapController painter, PathShape shape) {
        super(context, controller, painter, shape);
    }

    private static void logMessage(String tag) {
        Log.log((short)56, "a", tag);
    }

    /**
     * Used for action 8: logs "r=b" in place of an index, notifies settings and drops the item
     * list, the same closing steps a commit ends with.
     */
    public final void refreshAfterChange() {
        postStatus(true);
        settings.onSelectionShifted();
        items = null;
    }

    public final void onBackStateChanged() {}

    public final String getTitle() { return null; }

    public final MapController getPainter() {
        return painter;
    }

    public final Route getRoute() {
        return (Route)items;
    }

    /**
     * For an icon 30 wide and 20 high, the offsets are 10 and -10.
     */
    public final int getItemOffsetX(Positioned item) {
        return getItemWidth(item) / 3;
    }

    public final int getItemOffsetY(Positioned item) {
        return -getItemHeight(item) / 2;
    }

    public final int getItemWidth(Positioned item) {
        return metrics.getIconWidth(item.getType());
    }

    public final int getItemHeight(Positioned item) {
        return metrics.getIconHeight(item.getType());
    }

    /**
     * Becomes the m= parameter of every log record this screen writes.
     */
    private String getDirectionCode() {
        boolean flag = mode == 0;
        return !flag ? "w" : "s";
    }

    private boolean isMultiMode() {
        return mode == 1 || mode == 2 || mode == 3;
    }

    /**
     * items must be a Route, because getRoute casts it. A null or other list fails here.
     */
    public final boolean isLocationResolved() {
        Route route = getRoute();
        return !route.isStatusError() && route.hasLocale();
    }

    /**
     * Under these conditions the red title row sits before the item rows. Focus positions then run
     * one above item indices, so focus row 3 is item 2 in notifyOrSelect.
     */
    private int getExtraOffset() {
        return !isLocationResolved() && lacksSoftKeys() ? 1 : 0;
    }

    /**
     * Once a location is resolved, the single locale row gets no focus box.
     */
    public final void drawFocusBox(GraphicsContext graphics) {
        if (!isLocationResolved()) super.drawFocusBox(graphics);
    }

    public final void onFocusedLink() {
        // State 0 ignores the link. In state 3 of an unresolved pick, the action row runs the secondary
        // step and skips the commit below.
        if (items.getState() != 0) {
            if (!isLocationResolved() && items.getState() == 3) {
                if (focusedIndex() < getExtraOffset()) {
                    onSecondaryStep();
                    return;
                } else {
                    // Copies the focused row into the current index, so the commit below reads the
                    // row the user is on.
                    notifyOrSelect();
                }
            }
            if (isMultiMode()) {
                // setSource built one ProtoCodec per endpoint in array order, so the Route's
                // current index also indexes the chosen endpoint array.
                final int index = items.currentIndex();
                final Endpoint code =
                        !useAlternate
                        ? source.primaryList[index]
                        : source.alternateList[index];

                if (!useAlternate) {
                    source.selected = code;
                } else {
                    source.selectedAlt = code;
                }

                if (DirectionsWizard.isRealPoint(code)) {
                    locationMemory.addItem(code);
                }
                // Commits only after the selected field matching useAlternate has been set.
                source.commit();
            } else if (mode == 0) {
                // The host searches the refined query.
                settings.pickedLink = "search:" + getRefinedQuery();
            }
            // Logs the committed index, tells settings, then drops the list. Any later call that
            // reads items needs a new list attached first.
            postStatus(false);
            settings.onBackStateChanged();
            items = null;
            return;
        } else {
            return;
        }
    }

    /**
     * State 3 chooses between the list hint and the named hint by resolution. Other states defer
     * to the base class.
     */
    public final NamedConstant getFocusedHintAlt() {
        if (items.getState() == 3) {
            return !isLocationResolved()
                   ? RenderModes.stepListHint
                   : RenderModes.stepNamedHint;
        }
        return super.getFocusedHintAlt();
    }

    /**
     * With focus active: named hint when resolved, touch hint on a non-compact touch UI, otherwise
     * the default hint. Without focus: the touch list hint only on touch UI while unresolved,
     * otherwise null.
     */
    public final NamedConstant getFocusedHint() {
        if (isFocusActive()) {
            return isLocationResolved()
                   ? RenderModes.namedHint
                   : (Environment.isTouchUi() && !Environment.isCompactMode())
                     ? RenderModes.touchHint
                     : RenderModes.defaultHint;
        }

        return (Environment.isTouchUi() && !isLocationResolved()) ?
               RenderModes.touchListHint : null;
    }

    /**
     * Any list is stored. This screen registers as listener and updates focus only for a Route
     * whose items all have type 2, returning at the first other type. An empty Route passes the
     * loop and registers.
     */
    public final void attachItems(Source physics) {
        resources.setMeasurables((Measurable[])null);
        items = physics;

        if (physics != null && (physics instanceof Route)) {
            for (int i1 = 0; i1 < physics.size(); i1++) {
                int ptType = physics.itemAt(i1).getType();
                if (ptType != 2) {
                    return;
                }
            }
            settings.setListener(this);
            updateFocus();
        }

    }

    /**
     * A negative result means the title row is focused: nothing is selected, but settings is still
     * told about the current item.
     */
    private void notifyOrSelect() {
        int index = focusedIndex() - getExtraOffset();
        if (index >= 0) selectIndex(index);
        notifyChanged(false);
    }

    /**
     * States 0 and 1 log "l", run the second action, then move the container's selection onto the
     * current item's row, adding the title offset. State 3 logs "m", syncs selection from focus,
     * runs the first action and refreshes focus. State 2 and other values do nothing.
     */
    private void onSecondaryStep() {
        switch (items.getState()) {
            case 2: default: return;
            case 0: case 1:
                logMessage("l");
                onSecondAction();
                int index = items.currentIndex() + getExtraOffset();
                container.select(Layouts.childAt(container, index));
                return;
            case 3:
                logMessage("m");
                notifyOrSelect();
                onFirstAction();
                updateFocus();
                return;
        }
    }

    /**
     * Unresolved, it gives the current item's name. Resolved, it gives the Route's locale.
     */
    public final String getLocationText() {
        if (!isLocationResolved()) {
            int index = items.currentIndex();
            return ((ProtoCodec)items.itemAt(index)).getName();
        } else {
            return getRoute().locale;
        }
    }

    /**
     * Mode 0 with current index 2 logs "m=s" and "r=2". Passing true logs "r=b" instead.
     */
    private void postStatus(boolean flag) {
        String result = !flag
                ? String.valueOf(items.currentIndex())
                : "b";
        Log.log(
                (short)56,
                "e",
                Log.joinParams(new String[] {
                    "m=" + getDirectionCode(),
                    "r=" + result
                    })
        );
    }

    /**
     * Rebuilds the focus surface and its page from scratch on each call.
     */
    public final void onSelectionShifted() {
        focused = metrics.createSurfaceOf(true, true, Environment.isCompactMode());
        container = (PageNode)focused.getChild();

        createTextIn(defaultFont, heading, container);
        // In the multi modes a label comes first: alternateLabel when the list came from the
        // primary array, prefixLabel when it came from the alternate one.
        if (isMultiMode()) {
            String label =
                    (!this.useAlternate)
                    ? alternateLabel
                    : prefixLabel;
            createText(label, container);
        }

        Route route = getRoute();

        if (!isLocationResolved()) {
            // Added under exactly the conditions for which getExtraOffset returns 1.
            if (lacksSoftKeys()) {
                createTextAt(title, container, 4).setColors(0xFFAA0000, 0xFFAA0000);
            }
            for (int i1 = 0; i1 < route.size(); i1++) {
                createLabel(((ProtoCodec)route.itemAt(i1)).getName(), container);
            }
        } else {
            createLabel(route.locale, container);
        }
        container.layoutItems();
    }

    /**
     * If an item lies under the painter's centre, it becomes current. Otherwise state 0 is set,
     * and onFocusedLink ignores links in that state.
     */
    public final void onCursorMoved() {
        int index = findItemIndex(painter.getCenter());

        if (index != -1) {
            onFirstAction();
            items.seek(index);
        } else {
            items.setState((byte)0);
        }
        updateFocus();
    }

    /**
     * Redraws the current item over the rest, and only in state 1.
     */
    public final void drawFocused(GraphicsContext graphics) {
        ProtoCodec focusedItem = (ProtoCodec)items.current();
        if (focusedItem != null && items.getState() == 1) {
            painter.project(focusedItem.getPosition(), cursorPosition);
            drawItemAt(graphics, focusedItem, cursorPosition.x, cursorPosition.y, items.currentIndex());
            drawItem(graphics, focusedItem);
        }
    }

    /**
     * Labels are drawn first and skipped while settings.hidden is set. Icons go in a second pass
     * on top of them. Both passes follow drawOrderAt and skip items without a position, reusing
     * cursorPosition as scratch.
     */
    public final void drawItems(GraphicsContext graphics) {
        int i1;
        if (!settings.hidden) {
            for (i1 = 0; i1 < items.size(); i1++) {
                int drawIndex;
                drawIndex = items.drawOrderAt(i1);

                ProtoCodec payload = (ProtoCodec)items.itemAt(drawIndex);
                if (payload != null && payload.getPosition() != null) {
                    painter.project(payload.getPosition(), cursorPosition);
                    metrics.drawLabel(graphics, payload.text, cursorPosition.x, cursorPosition.y);
                }
            }
        }

        for (i1 = 0; i1 < items.size(); i1++) {
            int drawIndex;
            drawIndex = items.drawOrderAt(i1);

            Positioned nearest = items.itemAt(drawIndex);
            if (nearest != null && nearest.getPosition() != null) {
                painter.project(nearest.getPosition(), cursorPosition);
                drawItemAt(graphics, nearest, cursorPosition.x, cursorPosition.y, drawIndex);
            }
        }
    }

    /**
     * Type 2 always uses alternateList. Type 1 uses it only when it is non-null, so type 1 with a
     * null alternateList falls back to primaryList. Any other type uses primaryList.
     */
    public final void setSource(RouteContext routePlanner, int type) {
        source = routePlanner;
        mode = type;
        useAlternate = type == 2;
        if (type == 1) {
            useAlternate = routePlanner.alternateList != null;
        }

        Endpoint[] cams =
                !useAlternate
                ? routePlanner.primaryList
                : routePlanner.alternateList;

        ProtoCodec[] codes = new ProtoCodec[cams.length];
        for (int i2 = 0; i2 < cams.length; i2++) {
            // Each endpoint's location, type and name carry over. The two text fields stay empty.
            codes[i2] = new ProtoCodec(cams[i2].location, cams[i2].type, cams[i2].name, "", "", (byte)2);
        }
        Route shape = new Route(codes, null, null, 3);
        setupList(shape, true, type);
    }

    public final void drawItemAt(GraphicsContext graphics, Positioned item, int x, int y, int index) {
        metrics.drawIcon(graphics, item.getType(), x, y, index);
    }

    /**
     * No subtitle on a touch UI, for a one-item list, or while focus is active. With five items
     * and index 4, the result is lastPrefix, a newline, then footer.
     */
    public final String getSubtitle() {
        if (!Environment.isTouchUi() && items.size() != 1 && !isFocusActive()) {
            StringBuffer buffer = new StringBuffer();
            int current = items.currentIndex();
            if (current != 0) {
                if (current != items.size() - 1) {
                    buffer.append(middlePrefix);
                    buffer.append("   ");
                    buffer.append(middleIndent);
                } else {
                    buffer.append(lastPrefix);
                }
            } else {
                buffer.append(firstPrefix);
            }
            // The newline appears only after a non-empty prefix. null is returned only if both
            // prefix and footer are empty.
            if (buffer.length() > 0) {
                buffer.append("\n");
            }
            buffer.append(footer);
            return buffer.length() > 0
                   ? buffer.toString()
                   : null;
        } else {
            return null;
        }
    }

    /**
     * Forces state 3 on the Route before switching to it, then logs the mode code and item count.
     */
    public final void setupList(Route physics, boolean fitContent, int newMode) {
        mode = newMode;
        physics.state = 3;
        switchItemList(physics);
        Log.log((short)56, "s", Log.joinParams(new String[] {
             "m=" + getDirectionCode(),
             "c=" + items.size()
         }));
        // Items without a position are skipped. Latitudes 100 and 160 give contentWidth 60.
        int maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int minX = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int i4 = 0; i4 < items.size(); i4++) {
            LatLng e = items.itemAt(i4).getPosition();
            if (e != null) {
                minX = Math.min(e.lat, minX);
                maxX = Math.max(e.lat, maxX);
                minY = Math.min(e.lng, minY);
                maxY = Math.max(e.lng, maxY);
            }
        }
        contentWidth = maxX - minX;
        contentHeight = maxY - minY;
        // Item 0 is selected before the resolution check below, whichever branch follows.
        selectIndex(0);
        // The painter is only resized to the content when asked to and when no location is resolved.
        if (fitContent && !isLocationResolved()) {
            painter.setContentSize(contentWidth, contentHeight);
        }
    }

    /**
     * Does nothing without a current item. false passes the position to settings.setListener, true
     * to settings.onStateChanged.
     */
    private void notifyChanged(boolean flag) {
        ProtoCodec currentItem = (ProtoCodec)getCurrentItem();
        if (currentItem != null) {
            if (!flag) {
                settings.setListener(currentItem.getPosition());
            } else {
                settings.onStateChanged(currentItem.getPosition(), false);
            }
        }
    }

    /**
     * Two lines, the location text in the title layer and modeLabel in the label layer.
     */
    public final Screen createInputState() {
        String[] labels = new String[] {getLocationText(), modeLabel};
        FontRenderer[] fonts = new FontRenderer[] {titleLayer, labelLayer};
        return metrics.buildInputState(labels, fonts, 0);
    }

    /**
     * Summary "pizza" with location "Kyoto" gives "pizza loc: Kyoto". Under a language starting
     * with "ja" it gives "pizza Kyoto".
     */
    public final String getRefinedQuery() {
        String locale = Environment.getLanguage();
        StringBuffer buffer = new StringBuffer().append(getRoute().summary);
        return buffer.append((!locale.startsWith("ja") ? " loc: " : " ")).append(getLocationText()).toString();
    }

    /**
     * Checks run in order: '#' while unresolved, action 7 (commit), action 8 (back), then prev and
     * next.
     */
    public final boolean onKeyUnhandled(KeyEvent event) {
        if (event.getCharValue() == '#' && !isLocationResolved()) {
            onSecondaryStep();
            return true;
        } else if (event.action == 7) {
            onFocusedLink();
            return true;
        } else if (event.action == 8) {
            refreshAfterChange();
            return true;
        } else {
            char keyChar = event.getCharValue();
            boolean flag = false;
            byte state = items.getState();
            int count = 0;
            if (isFocusActive() == false) {
                count = items.currentIndex();
                // Prev and next stay within 0..size()-1.
                if (keyChar == prevKey && count > 0) {
                    logMessage("p");
                    count--;
                } else if (keyChar == nextKey && count < items.size() - 1) {
                    logMessage("n");
                    count++;
                }
                // The key is not consumed when the index is unchanged, unless state is 0 and the
                // key is prev or next. At index 0 in state 0, prev leaves count at 0 but still
                // reselects item 0 and tells settings.
                if (count == items.currentIndex() && (state != 0 || keyChar != prevKey && keyChar != nextKey)) {
                    flag = false;
                } else {
                    onFirstAction();
                    selectIndex(count);
                    notifyChanged(true);
                    flag = true;
                }
            }

            // '*' is consumed while the location is resolved even though it does nothing else here.
            if ((flag != false) || (event.getCharValue() == '*' && isLocationResolved())) {
                return true;
            }
        }
        return false;

    }

}
