/*
 * Shows a computed route as a form the user can move through: it lists each trip's steps, pages to
 * earlier or later trips and edits route settings. setDirections installs a RouteContext in
 * current and parses its step messages into stepList. buildForm then rebuilds the whole widget
 * tree for the current mode: mode 1 lists a summary per step and mode 2 lists toggles and segment
 * choices built from stepList. handleKey stores the focused index for the mode, then maps back,
 * paging keys and focused items to mode changes, step(), jumpTo() or applyOptions().
 * saveDirections and loadSaved keep current in the data store between sessions.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class DirectionsCanvas extends ScreenBase {
    private static final String headerStart;
    private static final String headerEnd;
    private static final String arrivedLeftMessage;
    private static final String arrivedMessage;
    private static final String reverseNotice;
    public static final String stepsTitle;
    public static final String earlierTripsLabel;
    public static final String routeTitle;
    public static final String laterTripsLabel;
    public static final String sectionTitle;
    public static final String savedDirectionsKey;
    /**
     * Read from the environment in the constructor, defaulting to 54 and 52, and used only by
     * handleKey to page between trips.
     */
    private final int nextKeyCode;
    private final int prevKeyCode;
    private final ItemListScreen dispatcher;
    private final RouteNotifier controller;
    private final MapController notifier;
    private final FontRenderer font;
    private final FontRenderer titleFont;
    private final FontRenderer smallFont;
    private static Environment environment = Environment.getInstance();
    /**
     * Root page inside screenHolder, replaced by every buildForm and cleared by reset; handleKey
     * and paint use it without a null check, so a form must have been built while active before
     * keys or paints arrive.
     */
    private PageNode form;
    /**
     * Count of selectable rows built in mode 2, one per toggle and one per segment button;
     * handleKey applies the options when the focused index equals it.
     */
    private int itemCount;
    /**
     * Directions in effect before step() made a copy for another trip; a status-6 reply in
     * setDirections is merged into them, and they are then cleared.
     */
    private RouteContext previousDirections;
    private Screen screenHolder;
    private TextBox clockLabel;
    private long lastUpdateTime;
    /**
     * Focused item index in mode 1, restored by buildForm; savedIndex below plays the same role
     * for mode 2.
     */
    private int selectedIndex;
    private int savedIndex;
    /**
     * Parsed from the directions' step messages; mode 2 builds one row per entry, and mode 1 adds
     * the stepsTitle link only when it is non-empty.
     */
    private Vector stepList = new Vector(0);
    /**
     * Parallel to stepList; an entry stays null when its message type is neither 0 nor 1, and
     * applyOptions skips those.
     */
    private PathShape[] rowItems = null;
    public RouteContext current;
    /**
     * The code uses values 0 to 5. buildForm draws only 1 and 2; 3 and 4 are set by step() and
     * jumpTo(), 5 by the endpoint link, and 0 by backing out of mode 1.
     */
    public int mode;

    static {
        stepsTitle = Environment.getString(239);
        routeTitle = Environment.getString(33);

        // Determine which earlierTripsLabel to use based on device capabilities.
        String savedValue;
        if (!Environment.isTouchUi()) {
            savedValue = Environment.getString(461);
        } else {
            savedValue = Environment.getString(474);
        }
        earlierTripsLabel = savedValue;

        // Determine which laterTripsLabel to use based on device capabilities.
        String totalValue;
        if (!Environment.isTouchUi()) {
            totalValue = Environment.getString(462);
        } else {
            totalValue = Environment.getString(475);
        }
        laterTripsLabel = totalValue;
        sectionTitle = Environment.getString(483);
        savedDirectionsKey = Environment.getString(35);
        headerStart = Environment.getString(401);
        headerEnd = Environment.getString(91);
        arrivedLeftMessage = Environment.getString(253);
        arrivedMessage = Environment.getString(256);
        reverseNotice = Environment.getString(315);
    }

    /**
     * Mode 2 yields optionsMode. Every other mode yields defaultMode on non-touch UIs and null on
     * touch UIs.
     */
    public final NamedConstant getLeftCommand() {
        switch (mode) {
            case 2:
                return RenderModes.optionsMode;
            default:
                return (!Environment.isTouchUi() ?
                        RenderModes.defaultMode : null);
        }
    }

    /**
     * Turns a step index into a form item index. When an endpoint was picked, buildForm adds the
     * reverseNotice link before the steps, and handleKey treats item 0 as that link, so step 0
     * becomes item 1.
     */
    private int adjustIndex(int i) {
        int offset = (!this.current.hasPickedEndpoint() ? 0 : 1);
        return i + offset;
    }

    /**
     * Every mode change rebuilds the form, and the rebuild does nothing while the screen is
     * inactive.
     */
    private int setMode(int mode) {
        this.mode = mode;
        buildForm();
        return mode;
    }

    /**
     * Drops the widget tree; the next buildForm while active creates a new one.
     */
    public final void reset() {
        screenHolder = null;
        form = null;
    }

    private static void logRouteItem(String s) {
        Log.log((short) 56, "ir", s);
    }

    private static void logStep(String s) {
        Log.log((short) 4, "sa", s);
    }

    /**
     * Logs three parameters joined as a=, o= and v= under the same code as logStep, tagged o.
     */
    private static void logOption(String s1, String s2, String s3) {
        String parts[] = new String[3];
        parts[0] = (new StringBuffer()).append("a=").append(s1).toString();
        parts[1] = (new StringBuffer()).append("o=").append(s2).toString();
        parts[2] = (new StringBuffer()).append("v=").append(s3).toString();
        String s = Log.joinParams(parts);
        Log.log((short) 4, "o", s);
    }

    private TextItem addLink(String s, boolean flag) {
        return BaseContentScreen.createDialog(form, s, flag, Themes.linkStyle);
    }

    public final void paint(GraphicsContext g) {
        screenHolder.paintIfVisible(g, 0, 0);
        // The overlay is drawn after the form so it lies on top of it.
        notifier.paintOverlay(g);
    }

    /**
     * Asks for another trip, -1 for earlier and +1 for later. The old directions are kept so a
     * status-6 reply can merge into them; current becomes a copy that keeps the route token and
     * session and carries the direction. current must be a RouteSnapshot. Mode 3 is then set,
     * which isLeaving reports.
     */
    private void step(int i) {
        previousDirections = current;
        current = ((RouteSnapshot) previousDirections).copy();
        current.routeToken = previousDirections.routeToken;
        current.routeSession = previousDirections.routeSession;
        current.direction = i;
        setMode(3);
    }

    /**
     * Mode 4 is set first, and its rebuild draws nothing; the step is then selected and current is
     * submitted to the dispatcher.
     */
    private void jumpTo(int i) {
        setMode(4);
        current.selectStep(i);
        dispatcher.submit(current);
    }

    private int getItemIndex() {
        Widget widget = form.getRootIfActive();
        return Layouts.indexOf(form, widget);
    }

    private int getWidth() {
        return form.getWidth();
    }

    /**
     * Starts in mode 1 with no directions, so setDirections must run before onShow or buildForm,
     * both of which read current.
     */
    public DirectionsCanvas(MapActionHandler h, ItemListScreen dispatcher, MapController notifier, RouteNotifier controller) {
        super(h, null);
        itemCount = 0;
        this.notifier = notifier;
        this.controller = controller;
        nextKeyCode = environment.getKeyCode("NextKey", 54);
        prevKeyCode = environment.getKeyCode("PrevKey", 52);
        this.dispatcher = dispatcher;
        font = SurfaceFactory.createLightSurface(false);
        titleFont = SurfaceFactory.createSmoothSurface();
        smallFont = SurfaceFactory.createSurfaceWithBorder(false);
        mode = 1;
    }

    // Loads the saved directions from storage, or returns null.
    public static RouteContext loadSaved(RemoteIconCache remoteIconCache) {
        DataStore store = environment.getStore();
        Route route = Route.getInstance();
        // After an upgrade the two older saves are wiped; only the proto store is read back.
        if (route.checkUpgrade()) {
            store.delete("SAVED_DIRECTIONS");
            store.delete("SAVED_DIRECTIONS_DB");
        }

        DataInput db = Navigator.openInput(store, "PROTO_SAVED_DIRECTIONS_DB");
        if (db != null) {
            try {
                RouteContext saved = RouteContext.readFrom(db, remoteIconCache);
                if (saved instanceof Request) {
                    saved.markStale();
                }
                return saved;
            } catch (IOException e) {
                Log.error("UI-TDW", e);
            }
        }

        return null;
    }

    // Writes the current directions to proto storage if needed.
    public final void saveDirections() {
        DataStore storage = environment.getStore();
        // Saves only while the screen is active or the dispatcher is busy; otherwise any earlier
        // save is deleted, so the next loadSaved returns null. current must be non-null here.
        if (active || dispatcher.isBusy()) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream stream = new DataOutputStream(bos);
                current.writeTo(stream);
                storage.write(bos.toByteArray(), "PROTO_SAVED_DIRECTIONS_DB");
            } catch (IOException e) {
                // No-op
            } catch (OutOfMemoryError e) {
                Log.warn("UI-DL save", e);
            }
        } else {
            storage.delete("PROTO_SAVED_DIRECTIONS_DB");
        }
    }

    /**
     * Fills savedDirectionsKey with the current time; buildForm and tick both use it for the clock
     * label.
     */
    private static String getClockText() {
        return TextUtils.format(savedDirectionsKey, DateTimeFormatter.currentTime());
    }

    /**
     * Rebuilds while keeping focus. The focused index is converted with mapIndex before the
     * rebuild and back on the new form; -1 stands for no earlier form, and focus is then left as
     * the rebuild set it.
     */
    public final void refresh() {
        if (active) {
            int index = -1;
            if (form != null) {
                int item = form.getFocusIndex();
                index = form.mapIndex(item);
            }
            buildForm();
            if (index != -1) {
                int item = form.mapIndex(index);
                form.setFocus(item);
            }
        }
    }

    /**
     * Index 0 clears the selection instead of focusing item 0. So with no picked endpoint, the
     * first step's item (adjustIndex(0) = 0) leaves nothing focused.
     */
    private void selectItem(int i) {
        if (i == 0) {
            form.clearSelection();
        } else {
            int item = Selection.itemAt(form, i);
            form.setFocus(item);
        }
    }

    /**
     * In mode 1 the clock label is rewritten at most once every 10 s. Math.abs also triggers a
     * rewrite when the system clock moves back by more than 10 s. The return value is whatever
     * animate reports for screenHolder.
     */
    public final boolean tick(boolean flag) {
        if (mode == 1 && clockLabel != null) {
            if (Math.abs(System.currentTimeMillis() - lastUpdateTime) > 10000) {
                lastUpdateTime = System.currentTimeMillis();
                String text = getClockText();
                clockLabel.setText(text);
            }
        }
        return animate(screenHolder);
    }

    public final boolean isOptionsOrStepMode() {
        if (mode != 2 && mode != 3) {
            return false;
        }
        return true;
    }

    public final boolean isLeaving() {
        if (mode != 0 && mode != 3 && mode != 4 && mode != 5) {
            return false;
        }
        return true;
    }

    // Whether the accumulated walking part is too long to be folded into the next step.
    private static boolean isLongWalk(int i, int j) {
        // Long means i above 480 or j above 666; for example (500, 100) is long and (480, 666) is
        // not. buildForm passes the summed counts and widths of the walking parts.
        if (i <= 480 && j <= 666) {
            return false;
        }
        return true;
    }

    public final NamedConstant getRightCommand() {
        switch (mode) {
            case 1:
            case 2:
                return RenderModes.listMode;
        }
        return null;
    }


    // ------------------------------------------------------------------
    // Event handling

    public final void onShow() {
        // A stored step index reopens that step: selectedIndex points at its item and jumpTo
        // enters mode 4. Without one, a Request goes straight to step 0, and other directions show
        // the list in mode 1.
        int selectedStep = current.stepIndex;
        if (selectedStep != -1) {
            selectedIndex = adjustIndex(selectedStep);
            close();
            jumpTo(selectedStep);
        } else if (!(current instanceof Request)) {
            setMode(1);
        } else {
            close();
            jumpTo(0);
        }
    }

    public final void setDirections(RouteContext directions) {
        if (directions.needsReset) {
            controller.notifyRoute(null);
        }
        // Status 6 answers a step() request. The reply is merged into the directions kept from
        // before the request, and those become current. The message chosen depends on the sign
        // step() gave direction.
        if (directions.status == 6) {
            if (previousDirections != null) {
                ((RouteState) previousDirections).mergeFrom(directions);
                directions = previousDirections;
            }
            if (directions.direction < 0) {
                notifier.setStatus(arrivedLeftMessage);
            } else {
                notifier.setStatus(arrivedMessage);
            }
        }
        // Cleared so that a later status-6 reply only merges after a new step().
        previousDirections = null;
        current = directions;
        if (directions.isValid()) {
            ItemListScreen.record("ha");
        }
        if (directions.startLocation != null) {
            logRouteItem("sa");
        }
        if (directions.endLocation != null) {
            logRouteItem("ea");
        }
        // stepMessages must be non-null; an empty array logs nothing and leaves stepList empty.
        if (directions.stepMessages.length > 0) {
            logOption("a", "", "");
        }
        stepList = Environment.getParser().parseSteps(directions.stepMessages);
        // A new route puts focus back on its first step item and resets the mode-2 focus.
        selectedIndex = adjustIndex(0);
        savedIndex = 0;
    }

    public final int handleKey(KeyEvent event) {
        // The focused index is stored for modes 1 and 2 before any action, so the rebuild that
        // follows restores focus there.
        notifier.setStatus((String) null);
        Widget item = form.getRootIfActive();
        int index = Layouts.indexOf(form, item);
        switch (mode) {
            case 1:
                selectedIndex = index;
                break;
            case 2:
                savedIndex = index;
                break;
        }
        // Action 8 goes back one level: mode 1 goes to mode 0, and mode 2 and every other mode go
        // to mode 1. The result is 1 only when mode 0 is reached. The local byte below hides the
        // field, which is read as this.mode.
        if (event.action == 8) {
            if (mode != 2) {
                logStep("b");
            } else {
                logOption("nc", "", "");
            }
            byte mode;
            switch (this.mode) {
                case 1:
                    mode = 0;
                    break;
                case 2:
                    mode = 1;
                    break;
                default:
                    mode = 1;
                    break;
            }
            setMode(mode);
            if (this.mode == 0) {
                return 1;
            }
            return 3;
        }
        // Action 6 in mode 2 applies the options without going through focus.
        if (event.action == 6 && mode == 2) {
            applyOptions();
            return 1;
        }
        int keyCode = event.charCode;
        // The step keys act only while earlier and later trips can be asked for.
        if ((keyCode == nextKeyCode || keyCode == prevKeyCode)
                && current.canPageTrips()) {
            byte dir;
            String id;
            if (keyCode == nextKeyCode) {
                id = "l";
            } else {
                id = "e";
            }
            logStep(id);
            // The previous key gives -1 and the next key gives +1.
            if (keyCode != nextKeyCode) {
                dir = -1;
            } else {
                dir = 1;
            }
            step(dir);
            return 1;
        }
        int relation = form.findIndex(event);
        // Only -3 from the form goes on to act on the focused item below; any other result ends
        // handling with 3.
        if (relation != -3) {
            return 3;
        }
        int itemIndex = getItemIndex();
        switch (mode) {
            case 1:
                int stepCount = current.stepCount;
                int j;

                if (!current.hasPickedEndpoint()) {
                    j = 0;
                } else {
                    j = 1;
                }
                // With a picked endpoint, item 0 is the reverseNotice link, and it switches to
                // mode 5.
                if (current.hasPickedEndpoint() && itemIndex == 0) {
                    logRouteItem("o");
                    setMode(5);
                    return 1;
                }

                // For example, with an endpoint link and 3 steps, items 1 to 3 open steps 0 to 2.
                if (itemIndex - j < stepCount) {
                    logStep(String.valueOf(itemIndex - j));
                    jumpTo(itemIndex - j);
                    return 1;
                }

                // Items after the steps follow the order in which buildForm adds its links. k is
                // earlierTripsLabel, k+1 is laterTripsLabel and k+2 is stepsTitle, which opens
                // options. When no other trips can be asked for, the first two are not added, and
                // k+2 is still stepsTitle.
                int k = stepCount + j + (current.canPageTrips() ? 0 : -2);
                // Worked case: 3 steps, endpoint picked and paging allowed give k = 4, so item 4
                // steps to -1, item 5 to +1 and item 6 opens mode 2. Without paging, k = 2; items
                // 2 and 3 are already taken by the step check above, so only k+2 = 4 is reached.
                if (itemIndex != k) {
                    if (itemIndex == k + 1) {
                        step(1);
                        return 1;
                    }

                    if (itemIndex == k + 2) {
                        logOption("od", "", "");
                        setMode(2);
                    }
                } else {
                    step(-1);
                    return 1;
                }
                break;
            case 2:
                if (getItemIndex() == itemCount) {
                    applyOptions();
                    return 1;
                }
                break;
        }

        return 3;
    }

    // ------------------------------------------------------------------
    // Generate UI

    private void buildForm() {
        // Does nothing while inactive, so mode changes made then build nothing until refresh or
        // another setMode runs while active.
        if (active) {
            screenHolder = Themes.createScreen(false, true);
            form = (PageNode) screenHolder.getChild();
            // Modes other than 1 and 2 leave the fresh form empty.
            switch (mode) {
                case 1: {
                    String text;
                    BaseContentScreen.createSizedText(form, routeTitle, -16777216, titleFont);
                    text = TextUtils.format(headerStart,
                            Formatter.format(current.totalTime));
                    BaseContentScreen.createSizedTextWrap(form, text, -16777216, font, true);
                    text = TextUtils.format(headerEnd,
                            Formatter.format(current.totalDistance));
                    BaseContentScreen.createSizedTextWrap(form, text, -16777216, font, true);
                    if (current.hasPickedEndpoint()) {
                        BaseContentScreen.createDialog(form, reverseNotice, false, Themes.linkStyle);
                    }
                    // clockLabel is kept for tick, and lastUpdateTime restarts its 10 s interval.
                    clockLabel = BaseContentScreen.createSizedText(form, getClockText(), -7566196, font);
                    lastUpdateTime = System.currentTimeMillis();

                    String s = current.warningText;
                    if (!TextUtils.isEmpty(s)) {
                        BaseContentScreen.createSizedText(form, s, -65536, font);
                    }
                    // Step summaries are built only when the status is 0; other statuses show only
                    // the header and links.
                    if (current.status == 0) {
                        TextBox description;
                        String savedIndexValue;

                        // selectStep moves current's selection. The user's step is saved in savedStep and
                        // restored at the end of each pass.
                        for (int i1 = 0; i1 < current.stepCount; i1++) {
                            int savedStep = current.stepIndex;
                            ItemGroup group = new ItemGroup(false, 4);
                            current.selectStep(i1);
                            savedIndexValue = current.getStepLabel();
                            // A highlighted step gets an icon before its label.
                            if (current.getCurrentStep().isHighlighted()) {
                                savedIndexValue = (new StringBuffer()).append(Selection.iconText('\ued3f')).append(" ").append(savedIndexValue).toString();
                            }
                            description = new TextBox(0, 0, getWidth() - 12, smallFont, savedIndexValue);
                            description.textColor = -14006936;
                            // An empty label adds no text box, so the group then holds only the
                            // summary line.
                            if (!TextUtils.isEmpty(description.text)) {
                                group.add(description);
                            }
                            StringBuffer buffer = new StringBuffer();
                            // wroteEntry marks that an entry has been written. Separators go only
                            // between entries.
                            boolean wroteEntry = false;
                            // sh holds the duration of the first walking part in a run, tWalkRows
                            // adds up their widths and walkS their counts.
                            long sh = 0;
                            int tWalkRows = 0;
                            int walkS = 0;
                            int stepCount;
                            Resources step;
                            int type;

                            current.selectStep(i1);
                            // The last part of each step is left out of the summary.
                            stepCount = current.getStepCount() - 1;
                            int l = 0;
                            // Consecutive walking parts are folded into one entry unless they are too long.
                            do {
                                savedIndexValue = null;
                                long duration = 0;
                                // A part other than a walk (type 2) first settles any pending
                                // walk. If the walk is long, this pass writes sh and leaves l in
                                // place, so the next pass writes the part itself. Otherwise the
                                // part is written with its own duration and name, and a short
                                // pending walk adds nothing.
                                if (l < stepCount) {
                                    step = current.getStep(l);
                                    type = step.getType();
                                    if (type != 2) {
                                        if (!isLongWalk(walkS, tWalkRows)) {
                                            l++;
                                            duration = step.getDuration();
                                            savedIndexValue = current.getContactIcon(step.getContactIndex()) + step.getName();
                                        } else {
                                            duration = sh;
                                        }
                                        walkS = 0; sh = 0;
                                        tWalkRows = 0;
                                    } else {
                                        // Only the first walking part's duration is kept; widths
                                        // and counts add up across the run.
                                        if (sh == 0) {
                                            sh = step.getDuration();
                                        }
                                        tWalkRows += step.getWidth();
                                        l++;
                                        walkS += step.getCount();
                                    }
                                } else {
                                    // Past the last counted part, any pending walk is written with
                                    // sh, and the totals are reset so the loop can end.
                                    duration = sh;
                                    tWalkRows = 0;
                                    walkS = 0;
                                }
                                // A zero duration writes nothing, so a pass that only gathered a
                                // walk adds no entry.
                                if (duration != 0L) {
                                    if (wroteEntry) {
                                        buffer.append(" ")
                                                .append(Selection.iconText('\ued17'))
                                                .append(" ");
                                    } else {
                                        wroteEntry = true;
                                    }
                                    buffer.append(Selection.iconText(Themes.timeFormat.format(duration)));
                                    if (!TextUtils.isEmpty(savedIndexValue)) {
                                        buffer.append(" ")
                                                .append(savedIndexValue);
                                    }
                                }
                            } while (l < stepCount || !wroteEntry && sh != 0 || isLongWalk(walkS, tWalkRows));

                            savedIndexValue = buffer.toString();
                            FontRenderer fitFont = Environment.styledRenderer(font, savedIndexValue, 1, 1);
                            description = new TextBox(0, 0, getWidth() - 12, fitFont, savedIndexValue);
                            description.textColor = -13599807;
                            group.add(description);
                            BaseContentScreen.addLabelItem(form, group);
                            BaseContentScreen.createSeparator(form);
                            // Puts back the step the user had selected, which this pass moved.
                            current.selectStep(savedStep);
                        }

                    }
                    // The links are added in the order handleKey expects: earlier trips, later
                    // trips, then the steps link.
                    if (current.canPageTrips()) {
                        addLink(earlierTripsLabel, false);
                        addLink(laterTripsLabel, false);
                    }
                    if (!stepList.isEmpty()) {
                        addLink(stepsTitle, false);
                    }
                    form.layoutItems();
                    break;
                }
                case 2: {
                    BaseContentScreen.createSizedText(form, stepsTitle, -16777216, titleFont);
                    ProtoMessage [] currentRouteMessages = current.routeMessages;
                    // Sized to stepList so that row k matches message k.
                    rowItems = new PathShape[stepList.size()];

                    Segment calloutSegment = null;
                    ProtoMessage message;
                    int i = 0;
                    int id;
                    String text;
                    int group;
                    int defaultSelect;

                    for (int k = 0;
                         k < stepList.size(); k++) {
                        message = (ProtoMessage) stepList.elementAt(k);
                        // Fields read: 3 is the row type, 1 the id, 2 the label and 7 the default
                        // value.
                        int type = message.getInt(3);
                        id = message.getInt(1);
                        text = message.getString(2);
                        group = message.getInt(7);
                        defaultSelect = group;
                        // A value stored in the current route under the same id (its field 2)
                        // overrides the default.
                        for (int l = 0; l < currentRouteMessages.length; l++) {
                            if (currentRouteMessages[l].getInt(1) == id) {
                                defaultSelect = currentRouteMessages[l].getInt(2);
                                break;
                            }
                        }

                        // A toggle row is checked when its value is non-zero. A spacer goes before
                        // it only when it directly follows a segment group.
                        if (type == 0) {
                            if (calloutSegment != null) {
                                BaseContentScreen.addSpacer(form, 4);
                            }
                            ToggleField inputbox = BaseContentScreen.createInputBox(form, text);
                            boolean checked = false;
                            if (defaultSelect != 0) {
                                checked = true;
                            }
                            inputbox.setChecked(checked);
                            rowItems[k] = PathShape.ofToggle(id, inputbox);
                            calloutSegment = null;
                            i++;
                        } else if (type == 1) {
                            BaseContentScreen.addSpacer(form, 4);
                            BaseContentScreen.createSizedText(form, text, -16777216, smallFont);
                            Segment segment = new Segment();
                            rowItems[k] = PathShape.ofSegment(id, segment);
                            int j1 = message.getCount(4);
                            for (int k1 = 0; k1 < j1; k1++) {
                                ProtoMessage pro = message.getMessageAt(4, k1);
                                String segmentText = pro.getString(6);
                                BaseContentScreen.createButton(form, segmentText, segment, font);
                                i++;
                            }

                            // A stored value outside the button range falls back to the default;
                            // for example 3 buttons and a stored 5 select button 7's default
                            // instead.
                            if (defaultSelect >= j1 || defaultSelect < 0) {
                                defaultSelect = group;
                            }
                            segment.get(defaultSelect).select();
                            calloutSegment = segment;
                        }
                    }

                    BaseContentScreen.addSpacer(form, 4);
                    BaseContentScreen.createTitleItem(form, sectionTitle);
                    // Equals toggles plus buttons. Rows of other types add nothing and stay null
                    // in rowItems.
                    itemCount = i;
                    form.layoutItems();
                    break;
                }
            }

            // Select the item corresponding to the cached selection index.
            switch (mode) {
                case 1:
                    selectItem(selectedIndex);
                    break;
                case 2:
                    selectItem(savedIndex);
                    break;
            }
        }
    }

    /**
     * Each non-null row is encoded into a message, read below as id in field 1 and value in field
     * 2. Those messages replace current.routeMessages, and current is rebuilt.
     */
    private void applyOptions() {
        Vector kept = new Vector();
        for (int i = 0; i < rowItems.length; i++) {
            if (rowItems[i] != null) {
                kept.addElement(rowItems[i].encodeState());
            }
        }
        ProtoMessage[] newMessages = new ProtoMessage[kept.size()];
        kept.copyInto(newMessages);

        ProtoMessage[] currentRouteMessages = current.routeMessages;
        // Maps each old id to its old value for the comparison below.
        Hashtable hashtable = new Hashtable();
        for (int j = 0; j < currentRouteMessages.length; j++) {
            ProtoMessage oldMessage = currentRouteMessages[j];
            hashtable.put(new Integer(oldMessage.getInt(1)),
                    new Integer(oldMessage.getInt(2)));
        }

        boolean changed = false;
        for (int k = 0; k < newMessages.length; k++) {
            ProtoMessage newMessage = newMessages[k];
            Integer integer = new Integer(newMessage.getInt(1));
            Integer integer1 = new Integer(newMessage.getInt(2));
            // A change is an id that is new or whose value differs, and each one is logged. Ids
            // present only in the old messages do not count.
            if (!hashtable.containsKey(integer)
                    || !hashtable.get(integer).equals(integer1)) {
                changed = true;
                logOption("c", integer.toString(), integer1.toString());
            }
        }
        if (!changed) {
            logOption("nc", "", "");
        }
        // The new list replaces the old one and the rebuild runs even when nothing changed.
        current.routeMessages = newMessages;
        current.rebuild();
    }
}
