/*
 * Routes map UI input (bubble events, action URLs, menu commands and keys) to a set of task
 * screens, each built lazily by its getter on first use, and reads and writes the client state as
 * length-prefixed protobuf messages. updateActiveTask picks one active task into activeTask, which
 * paint, refresh, handleKey and closeCurrent then act on. When the position provider has no fix,
 * startRoute and startQueryRoute store their inputs and set deadline 12 seconds ahead.
 * checkPendingTimeout later replays the stored query or route once a fix arrives or that deadline
 * passes, and clearPending ends the wait.
 */
package unnamed;

import com.google.googlenav.GoogleNav;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Dispatches map actions to the task screens and persists the client state. */

public final class MapActionHandler implements Sizeable {
  /**
   * Written to route field 6 by writeTo only when it is greater than zero.
   */
  private int travelMode;
  /**
   * Only read by updateCheck, which reports whether it is a DirectionsCanvas.
   */
  public ScreenBase currentTask;
  /**
   * Set only by updateActiveTask; most methods treat null as no task on screen.
   */
  public ScreenBase activeTask;
  private ScreenBase savedTask;
  private LatLng startLocation;
  /**
   * In writeTo, a value of 2 also writes routeOption and lastUrl into the route message.
   */
  private int routeMode;
  private boolean testMode;
  private int routeOption;
  private String pendingQuery;
  private LocationTracker2 pendingDestination;
  private ResourceKey userProfile;
  /**
   * Zero means nothing is deferred, and checkPendingTimeout acts only when it is nonzero.
   * Deferrals set it to now plus 12000 ms, clearPending resets it to 0, and the private
   * constructor sets it to the construction time.
   */
  private long deadline;

  public HelpPage pendingRouteTask;

  /** Handles an event from the navigation bubble and returns whether navigation took over. */
  public boolean processEvent(NavigableBubble dialog, BaseContentScreen bubble) {
    // Non-route entries switch the map to the start position and return true. Route entries only
    // trigger showRoute while the nav task is in state 1, and the list sync below runs for both.
    displayHost.trace(getNavTask().name, 2);
    Source item = getNavTask().getCurrentEntry();
    boolean navigating = false;
    if (item != null) {
      if (!(item instanceof RouteContext)) {
        ui.show(getNavTask().getStart().getPosition());
        navigator.reset();
        dialog.refreshAfterChange();
        dialog.getCurrentPlace().state = 6;
        navigating = true;
      } else {
        boolean resume = false;
        RouteContext request = (RouteContext) item;
        if (getNavTask().state == 1) {
          // Saving needs a session with a fix and a request that allows it. Otherwise only a
          // Request instance is prepared, and in either case resume becomes true.
          if (routeSession != null && routeSession.hasFix() && request.canSave()) {
            request.save();
            resume = true;
          } else if (request instanceof Request) {
            request.prepare();
            resume = true;
          }
          // Runs after the save or prepare step, so an unwrapped PendingRequest with remaining
          // work replaces the request that showRoute receives, and resume becomes true.
          if (request instanceof PendingRequest) {
            if (request.hasRemaining()) {
              request = ((PendingRequest) request).unwrap();
              resume = true;
            }
          }
          stateListener.showRoute(request, resume);
        }
      }
    }
    // The nav task is closed before its state is read on the next line, so the list update below
    // sees the state after closing.
    getNavTask().close();
    short state = getNavTask().state;
    if (bubble instanceof ItemListScreen) {
      RouteContext list = (RouteContext) bubble.getItemList();
      // Because && binds tighter than ||, this reads as (mode matches and state is 2) or (state is
      // 0 and the entry is a route). For example, state 0 with a plain entry skips the update.
      if (getNavTask().mode == list.mode && state == 2
          || state == 0 && item instanceof RouteContext) {
        RouteContext waitingRequest = item instanceof RouteContext ? (RouteContext) item : null;
        // In the mode-match branch, item can be null or a plain entry, which is no route, so the
        // list is cleared instead.
        if (waitingRequest != null) {
          list.setName(waitingRequest.getName());
          list.setMode(waitingRequest.mode, waitingRequest.flags);
        } else {
          list.clear();
          list.setName("");
        }
      }
      bubble.updateFocus();
    }
    return navigating;
  }

  /** Handles an action URL such as a directions, search or hotkey link. */
  public boolean handleUrlAction(String url, String item, BaseContentScreen gPSQueryBubble) {
    Endpoints directionsFrom = null;
    if (url.startsWith("dirfrom:") || url.startsWith("dirto:")) {
      // Takes everything after the first colon, so "dirto:abc" gives "abc".
      String queryString = url.substring(url.indexOf(':') + 1);
      Endpoint locationQuery = null;

      // Character code 3 is the same separator that the split below uses. Without it, the whole
      // payload is treated as a location text with no point.
      if (queryString.indexOf(3) != -1) {
        String[] pair = TextUtils.split(queryString, '\003');
        String str1 = pair.length > 2 ? pair[2] : null;
        // Field 0 is always parsed as a point. Fields 2 and 4 are optional, and field 4 is dropped
        // when empty. Only a field 3 equal to "1" selects the codec path, which ignores fields 1
        // and 4.
        boolean gpsQuery = pair.length > 3 && "1".equals(pair[3]);
        String str2 = pair.length > 4 && !TextUtils.isEmpty(pair[4]) ? pair[4] : null;
        if (gpsQuery) {
          locationQuery = Endpoint.fromCodec(new ProtoCodec(LatLng.parse(pair[0]), str1, (byte) 0));
        } else {
          locationQuery = Endpoint.fromParts(pair[1], LatLng.parse(pair[0]), null, str1, str2);
        }
      } else {
        locationQuery = Endpoint.fromLocation(queryString, null);
      }
      // A dirto link fills only the destination and a dirfrom link fills only the origin, leaving
      // the other endpoint null for the directions task to complete.
      if (url.startsWith("dirto:")) {
        directionsFrom = new Endpoints(null, locationQuery);
      } else {
        directionsFrom = new Endpoints(locationQuery, null);
      }
    }
    if (directionsFrom != null) {
      getDirectionsTask().setState(directionsFrom);
      return true;
    }
    // A hotkey link counts as handled for every bubble type, including types that match none of
    // the branches below.
    if (url.startsWith("hotkey:")) {
      if (gPSQueryBubble instanceof ResultsScreen) {
        ResultsScreen resultList = (ResultsScreen) gPSQueryBubble;
        getNavTask().setItem(resultList.getItem());
        return true;
      }
      if (gPSQueryBubble instanceof NavigableBubble) {
        getNavTask().finish();
      } else if (gPSQueryBubble instanceof ItemListScreen) {
        ItemEntry m = (ItemEntry) ((ItemListScreen) gPSQueryBubble).getItemList();
        // A selectable entry becomes the target and finishes navigation. Otherwise the entry is
        // added to the nav task's items.
        if (m.isSelectable()) {
          getNavTask().setTarget(m.target);
          getNavTask().finish();
        } else {
          getNavTask().addItem(m);
        }
      }
      return true;
    } else if (url.startsWith("nearby:")) {
      openSearch("o");
      return true;
    } else if (url.startsWith("search:")) {
      showScreen(item, 2, 0);
      return true;
    } else if (url.startsWith("kmlload:")) {
      showScreen(item, 2, 3);
      return true;
    } else if (url.startsWith("modifysearch:")) {
      // Throws NumberFormatException for a non-numeric item. Values outside the byte range wrap,
      // so "300" becomes level 44.
      byte level = (byte) Integer.parseInt(item);
      setLevel(level);
      return true;
    } else if (url.startsWith("gmm:")) {
      pushUrl(url);
      return true;
    } else if (url.startsWith("streetview_latlon:")) {
      LatLng.parse(item);
      return true;
    } else if (url.startsWith("streetview_panoid:")) {
      // Counts as handled only when the item has at least two separator fields. Otherwise the
      // method falls through to return false.
      String[] directionParams = TextUtils.split(item, '\003');
      if (directionParams.length >= 2) {
        LatLng.parse(directionParams[1]);
        return true;
      }
    } else if (url.startsWith("streetview_directionstep:")) {
      String[] data = TextUtils.split(item, '\003');
      // Every field after the first is a path, so "5\0033a\003\003b" has three paths. The slot for
      // an empty field stays null.
      int numPaths = data.length - 1;
      if (numPaths >= 1) {
        Integer.parseInt(data[0]);
        PathShape[] paths = new PathShape[numPaths];
        for (int i = 0; i < numPaths; i++) {
          String str = data[i+1];
          if (!TextUtils.isEmpty(str)) {
            paths[i] = PathShape.parse(str);
          }
        }
        return true;
      }
    }
    return false;
  }

  /** Execute menu actions. */
  public boolean handleMenuCommand(NamedConstant command, ProtoMessage obj) {
    // Commands are compared with equals and the first match wins. Any command not listed returns
    // false.
    if (command.equals(Commands.SEARCH_MENU)) {
      openSearch("m");
      return true;
    } else if (command.equals(Commands.DIRECTIONS)) {
      getDirectionsTask().setOrigin(obj);
      return true;
    } else if (command.equals(Commands.HELP)) {
      getPendingRouteTask().open();
      return true;
    } else if (command.equals(Commands.NAVIGATE)) {
      getNavTask().startNavigation();
      return true;
    } else if (command.equals(Commands.PATH_VIEW)) {
      // PATH_VIEW counts as handled only when PathShape reports support.
      if (PathShape.isSupported()) {
        return true;
      }
      if (!PathShape.hasLocalAuth()) {
        int length = ((Object[]) null).length;
        return false;
      }
      String baseUrl = settings.defaultUrl;
    } else if (command.equals(Commands.REMOVED_ACTION)) {
      int length = ((Object[]) null).length;
      return false;
    } else if (command.equals(Commands.REMOVED_OPTION)) {
      int length = ((Object[]) null).length;
      return false;
    }
    return false;
  }

  private GoogleNav nav;
  private Layouts navigator;

  public final boolean readFrom(DataInput input) throws IOException {
    // The payload is a 4-byte big-endian length from readInt followed by that many message bytes.
    // The cast requires the DataInput to also be an InputStream, such as a DataInputStream.
    ProtoMessage msg = new ProtoMessage(ClientStateEnvelopes.REPLY);
    final int len = input.readInt();
    msg.readFrom((InputStream) input, len);
    // Only status 0 is handled. Its nested field 3 string, when present, becomes the stored
    // session key. Any other status is read and ignored, and the method still returns true.
    switch(msg.getInt(1)) {
      case 0: {
        if (msg.hasField(2)) {
          ProtoMessage config = msg.getMessage(2);
          if (config.hasField(3)) {
            Preferences.setSessionKey(config.getString(3));
          }
        }
        break;
      }
    }
    return true;
  }

  private SearchTask searchTask;
  private Settings settings;

  public boolean isNavigating() {
    // Needs both an active task and touch mode.
    return activeTask != null && ScreenBase.isTouchMode();
  }
  private NavigationTask navTask;
  private DirectionsCanvas mapTask;

  public void handleStarKey(KeyEvent evt) {
    // Ignores '*' while navigation is already active, so a second press does not restart it. The
    // getter creates the nav task on first use.
    if (evt.getCharValue() == '*' && !getNavTask().active) {
      getNavTask().startNavigation();
    }
  }

  private ItemListScreen routes;
  private static void runTask(final int type,
                              final LocationTracker tracker,
                              final String str,
                              final int p,
                              final LatLng points,
                              final int idx,
                              final boolean b) {
    // The argument order differs from this helper's own order. The task is built and its run
    // method is called directly in the calling thread.
    new PathShape(tracker, points, idx, type, str, p, b).run();
  }

  public static void startReverseRoute(final LocationTracker tracker,
      final boolean b) {
    runTask(4, tracker, null, 0, tracker.getProviderPosition(), 0, b);
  }

  private LocationTracker routeSession;

  /** Starts directions between two locations, deferring while a position fix is pending. */
  public void startRoute(LocationTracker2 fromLocation,
                               LocationTracker2 toLocation) {
    // Must be read before clearPending, which nulls pendingOrigin. A non-null value means this
    // call is checkPendingTimeout replaying an earlier deferral.
    boolean isRetry = pendingOrigin != null;
    clearPending();
    // Names are remembered only on the first attempt, so a replay does not add them a second time.
    if (!isRetry) {
      recordLocation(fromLocation);
      recordLocation(toLocation);
    }
    // With no provider, or on a replay still without a fix, any sourceType 2 endpoint is replaced
    // by a new sourceType 4 tracker, so the route can go ahead without a position.
    if (!routeSession.hasProvider()
        || (isRetry && !routeSession.hasFix())) {
      if (fromLocation.sourceType == 2) {
        fromLocation = new LocationTracker2(4);
      }
      if (toLocation.sourceType == 2) {
        toLocation = new LocationTracker2(4);
      }
    }
    // For example, with no fix, a type 2 origin and a type 1 destination, this test fails and the
    // request is deferred below. On replay after the deadline, the origin has become type 4, so
    // routeBetween is used.
    if (routeSession.hasFix()
        || (fromLocation.sourceType != 2 && toLocation.sourceType != 2)) {
      // Only when neither endpoint is type 4 are both converted by toLocation and dispatched as
      // endpoints. Otherwise the raw trackers go to routeBetween.
      if (fromLocation.sourceType != 4 && toLocation.sourceType != 4){
        Endpoints directionsFrom = new Endpoints(toLocation(fromLocation),  toLocation(toLocation));
        stateListener.dispatch(directionsFrom, true);
      } else {
        stateListener.routeBetween(fromLocation, toLocation);
      }
    } else if (fromLocation.sourceType != 2 || toLocation.sourceType != 2) {
      pendingOrigin = fromLocation;
      pendingDestination = toLocation;
      deadline = System.currentTimeMillis() + 12000;
    }
  }

  public boolean hasPendingInput() {
    // True only for input stored without a timer, which is the sourceType 0 path of startLookup.
    // The sourceType 2 wait also sets deadline, so this stays false while waiting for a fix.
    return pendingQuery != null && deadline == 0;
  }

  private FeedScreen tripTask;

  public boolean isShowingRoute() {
    // Identity check against the help page, which canShowPlace relies on before casting.
    return activeTask != null && pendingRouteTask != null
        && activeTask == pendingRouteTask;
  }

  public boolean isShowingModeTask() {
    return activeTask != null && activeTask == modeTask;
  }

  private String pendingAddress;

  public static void startSearchTask(final String query,
                                     final int p,
                                     final LatLng point,
                                     final int i) {
    runTask(2, null, query, p, point, i, false);
  }

  private Commands commandIds;
  private LocationTracker2 pendingOrigin;
  private String pendingSource;

  public void clearPendingStrings() {
    pendingAddress = null;
    pendingQuery = null;
    pendingSource = null;
  }

  public void restoreSession() {
    // A saved route is shown again, with resume set only when it is a Request.
    RouteContext bestRequest = DirectionsCanvas.loadSaved(Layouts.current().savedState);
    if (bestRequest != null) {
      stateListener.showRoute(bestRequest, bestRequest instanceof Request);
    }
  }
  private String lastUrl;
  private String features;

  /** Starts a feature query, limiting searches to given point. */
  public boolean startLookup(LocationTracker2 location, String query, String address,
                             String source, int pan, int zoom) {
    LatLng point = null;
    // Scrolls only when either offset is nonzero, and the same values are also passed on to
    // startSearch.
    if (pan != 0 || zoom != 0) {
      ui.scrollTo(pan, zoom);
    }
    switch (location.sourceType) {
      case 1: {
        point = location.position;
        break;
      }
      case 3: {
        point = ui.getCenter();
        break;
      }
      // With no provider the lookup fails and returns false. Without a fix the strings are kept
      // and deadline is set 12 seconds ahead.
      case 2: {
        if (!routeSession.hasProvider()) {
          return false;
        } else if (!routeSession.hasFix()) {
          pendingQuery = query;
          pendingAddress = address;
          pendingSource = source;
          deadline = System.currentTimeMillis() + 12000;
          return true;
        } else {
          point = routeSession.getProviderPosition();
        }
        break;
      }
      // Stores the strings and opens a type 1 screen for the location name. sendRequest later
      // completes the search with the chosen point.
      case 0: {
        pendingQuery = query;
        pendingAddress = address;
        pendingSource = source;
        showScreen(location.name, 1);
        return true;
      }
      default: {
        return false;
      }
    }
    resultsScreen.startSearch(query, address, null, source, point, pan, zoom);
    // Clears the stored strings after the search starts, so a later hasPendingInput or sendRequest
    // does not see them.
    clearPendingStrings();
    return  true;
  }

  public int getModeFlags(KeyEvent evt) {
    return ScreenBase.getSpacing();
  }
  private MapController ui;

  private static void recordLocation(LocationTracker2 directionLocation) {
    // Only named trackers are added to the "locationMemory" store.
    MruStore memory = MruStore.getInstance("locationMemory");
    if (directionLocation.name != null) {
      memory.addItem(Endpoint.fromText(directionLocation.name));
    }
  }

  private void logQuery() {
    if (searchTask != null) {
      // The q and t parameters are sent with empty values, s carries the search mode and c is
      // fixed to "c".
      String[] tuples = new String[4];
      tuples[0] = "q=";
      tuples[1] = "t=";
      tuples[2] = "s=" + searchTask.mode;
      tuples[3] = "c=c";
      Log.log((short) 2, "", Log.joinParams(tuples));
    }
  }

  /** Closes the active task. */
  public void closeCurrent() {
    ScreenBase currentBubble = activeTask;
    if (currentBubble != null) {
      // The query is logged only when the search task exists and is active. The active task is
      // closed in any case.
      if (searchTask != null && searchTask.active) {
        logQuery();
      }
      currentBubble.close();
    }
  }

  private MapController displayHost;

  private ResultsScreen resultsScreen;

  /** Paints the active task. */
  public void paint(GraphicsContext g) {
    ScreenBase activeBubble = activeTask;
    if (activeBubble != null) {
      activeBubble.paint(g);
    }
  }

  public FeedScreen getTripTask() {
    // Every task getter follows this pattern: build the task once, then return the same instance.
    if (tripTask == null) {
      tripTask = new FeedScreen(this, stateListener);
    }
    return tripTask;
  }

  private TileTask tileTask;

  public boolean updateCheck() {
    return currentTask instanceof DirectionsCanvas;
  }

  ScreenManager stateListener;

  private DirectionsWizard directionsTask;

  public boolean isIdle() {
    // Idle means no active task, or an active task that reports it is wrapping.
    return activeTask == null || activeTask.isWrapping();
  }

  /** Remembers the active task. */
  public void saveActive() {
    savedTask = activeTask;
  }

  public byte getLevel() {
    return modeTask.level;
  }

  public void attachResult(RouteContext request) {
    getPlaceTask().attach(request);
  }

  private void showScreen(String query, int screenType) {
    // Panel id 2, -1 and null are fixed here, and the mode is always "o".
    stateListener.show(query, screenType, 2, -1, null, "o");
  }

  private void showScreen(String query, int screenType, int panelId) {
    stateListener.show(query, screenType, panelId, -1, null, "o");
  }

  public void bindResult(RouteContext bestRequest) {
    getPlaceTask().bindModel(bestRequest);
  }

  public void openSearch(String mode) {
    // Both calls go through the getter, so the first call builds the task and sets its mode before
    // it opens.
    getSearchTask().mode = mode;
    getSearchTask().open();
  }

  public void setLevel(byte level) {
    // Requires setMode to have created modeTask first. getLevel has the same precondition.
    modeTask.level = level;
    modeTask.open();
  }

  /** Picks the first task screen that is currently active. */
  public void updateActiveTask() {
    // The order of the checks sets the priority. For example, if the search and nav tasks are both
    // active, the search task wins.
    ScreenBase active;
    if (sessionTask != null && sessionTask.active) {
      active = sessionTask;
    } else if (pendingRouteTask != null && pendingRouteTask.active) {
      active = pendingRouteTask;
    } else if (zoomTask != null && zoomTask.active) {
      active = zoomTask;
    } else if (searchTask != null && searchTask.active) {
      active = searchTask;
    } else if (directionsTask != null && directionsTask.active) {
      active = directionsTask;
    } else if (mapTask != null && mapTask.active) {
      active = mapTask;
    } else if (navTask != null && navTask.active) {
      active = navTask;
    } else if (modeTask != null && modeTask.active) {
      active = modeTask;
    } else if (historyTask != null && historyTask.active) {
      active = historyTask;
    } else if (tripTask != null && tripTask.active) {
      active = tripTask;
    } else if (placeTask != null && placeTask.active) {
      active = placeTask;
    } else if (layerTask != null && layerTask.active) {
      active = layerTask;
    } else if (tileTask != null && tileTask.active) {
      active = tileTask;
    } else if (infoTask != null && infoTask.active) {
      active = infoTask;
    } else {
      active = null;
    }
    activeTask = active;
  }

  /**
   * Returns an action code for the caller, where 0 means nothing further. Only the first matching
   * group of branches runs.
   */
  public int runNextTask() {
    if (pendingRouteTask != null && pendingRouteTask.active) {
      // A null answer opens the zoom task, creating it on first use, and returns 0. True returns 2
      // and false returns 3. The help page is closed in all three cases.
      Boolean b = pendingRouteTask.takePendingAnswer();
      int action = 0;
      if (b == null) {
        if (zoomTask == null) {
          zoomTask = new ZoomTask(this, nav.getScreen(), Resources.getInstance().getMetrics(), ui);
        }
        zoomTask.open();
      } else if (b.booleanValue()) {
        action = 2;
      } else {
        action = 3;
      }
      pendingRouteTask.close();
      return action;
    }
    if (zoomTask != null && zoomTask.active) {
      zoomTask.close();
      return 0;
    }
    if (searchTask != null && searchTask.active) {
      // A search with no results is sent again through show and returns 1. With results, it is
      // logged and closed, and the method returns 0 because the remaining checks are in the else
      // branch.
      if (!searchTask.hasResults()) {
        stateListener.show(searchTask.getQuery(), 2, 0,
                      searchTask.getLabel(), null, searchTask.mode);
        searchTask.close();
        return 1;
      }
      logQuery();
      searchTask.close();
    } else {
      if (directionsTask != null && directionsTask.active) {
        RouteContext request = directionsTask.buildRequest();
        stateListener.showRoute(request, true);
        directionsTask.close();
        return 1;
      }
      if (mapTask != null && mapTask.active) {
        // The mode is read after closing. Mode 5 returns 12. Otherwise the method goes on to check
        // the place task, so one call can close several tasks.
        mapTask.close();
        int mode = mapTask.mode;
        if (mode == 5) {
          return 12;
        }
        if (!mapTask.isOptionsOrStepMode()) {
          // Outside options or step mode, only mode 0 hands the route's endpoints back to the
          // directions task with state 2.
          if (mode == 0) {
            getDirectionsTask().restoreState(mapTask.current.getEndpoints(), 2);
          }
        } else {
          RouteContext resultReq = mapTask.current;
          stateListener.showRoute(resultReq, true);
        }
      }
      if (placeTask != null && placeTask.active) {
        placeTask.close();
        int state = placeTask.state;
        // States 1 and 2 return 13 and 14. States 3 and 4 show the place's route, with resume set
        // to true and false respectively, and then continue.
        if (state == 1) {
          return 13;
        } else if (state == 2) {
          return 14;
        } else if (state == 3) {
          stateListener.showRoute(placeTask.model, true);
        } else if (state == 4) {
          stateListener.showRoute(placeTask.model, false);
        }
      }
      if (modeTask != null && modeTask.active) {
        // The mode task is never closed here. An unfinished task reissues its query with its route
        // options and returns 0, and a finished task returns 6.
        if (!modeTask.done) {
          stateListener.show(modeTask.getQuery(),
              modeTask.searchType, 1, -1, modeTask.source.routeOptions, "o");
          return 0;
        }
        return 6;
      }
      if (historyTask != null && historyTask.active) {
        historyTask.close();
        return 0;
      }
      if (tripTask != null && tripTask.active) {
        tripTask.close();
        return 0;
      }
      if (placeTask != null && placeTask.active) {
        placeTask.close();
        return 0;
      }
      // The nav task stays open and the caller receives 5.
      if (navTask != null && navTask.active) {
        return 5;
      }
      if (layerTask != null && layerTask.active) {
        layerTask.close();
        // Layer modes 1 to 6 map to 7, 8, 9, a search in mode "c" returning 0, 11 and 15. Any
        // other mode falls through to the final 0.
        switch(layerTask.mode) {
          case 1:
            return 7;
          case 2:
            return 8;
          case 3:
            return 9;
          case 4:
            openSearch("c");
            return 0;
          case 5:
            return 11;
          case 6:
            return 15;
        }
      } else if (tileTask != null && tileTask.active) {
        tileTask.close();
        return 0;
      }
    }
    return 0;
  }

  public void refreshCache() {
    // Only saves if the map task has been built, and never creates one.
    if (mapTask != null) {
      mapTask.saveDirections();
    }
  }

  private HistoryBrowser getSessionTask() {
    if (sessionTask == null) {
      sessionTask = new HistoryBrowser(this, context, stateListener);
    }
    return sessionTask;
  }

  private HistoryBrowser sessionTask;

  private HelpPage getPendingRouteTask() {
    if (pendingRouteTask == null) {
      pendingRouteTask = new HelpPage(this, features, routeSession);
    }
    return pendingRouteTask;
  }

  private ZoomTask zoomTask;

  public DirectionsCanvas getMapTask() {
    if (mapTask == null) {
      mapTask = new DirectionsCanvas(this, routes, displayHost, stateListener);
    }
    return mapTask;
  }

  public void pushUrl(String url) {
    // Opening before navigating makes sure the session browser exists and is visible when the URL
    // loads.
    getSessionTask().open();
    getSessionTask().navigate(url);
  }

  public ResultPanel getPlaceTask() {
    if (placeTask == null) {
      placeTask = new ResultPanel(this, context);
    }
    return placeTask;
  }

  private ContactsForm historyTask;

  public SearchTask getSearchTask() {
    if (searchTask == null) {
      // Building the search task also builds the nav task through getNavTask.
      searchTask = new SearchTask(this, context, false, getNavTask(), commandIds);
    }
    return searchTask;
  }

  /**
   * Ends a route or query deferral. The stored lookup strings are left alone, since
   * clearPendingStrings resets those.
   */
  public void clearPending() {
    pendingDestination = null;
    pendingOrigin = null;
    lastUrl = null;
    deadline = 0;
  }

  public NavigationTask getNavTask() {
    if (navTask == null) {
      navTask = new NavigationTask(this, context, Resources.getInstance().getConfig(), ui, displayHost, commandIds);
    }
    return navTask;
  }

  public boolean canShowPlace() {
    // The cast holds because isShowingRoute has just confirmed that activeTask is the help page.
    return !(isShowingRoute() && ((HelpPage) activeTask).acceptRequired);
  }

  /** Runs a deferred query or route once a position fix arrives or the deadline passes. */
  public boolean checkPendingTimeout() {
    // Runs only while a deferral is pending, and fires on whichever comes first: a fix or passing
    // the deadline.
    if (deadline != 0 && (routeSession.hasFix() || System.currentTimeMillis() > deadline)) {
      // A deferred query goes first. It recenters on the fix if there is one, clears the deferral
      // before showing the screen, and searches the stored text.
      if (lastUrl != null) {
        if (routeSession.hasFix()) {
          ui.setCenter(routeSession.getProviderPosition());
        }
        String query = lastUrl;
        clearPending();
        showScreen(query, 2);
        return true;
      }
      if (pendingOrigin != null) {
        // Replaying with the stored trackers makes startRoute treat this as a retry.
        startRoute(pendingOrigin, pendingDestination);
      }
      // Returns true whenever the deadline condition fired, even if nothing was stored.
      return true;
    }
    return false;
  }

  public Endpoint toLocation(LocationTracker2 m) {
    // Type 1 uses the tracker's own name and position, type 2 the provider position, and type 3
    // the map center. Any other type gives null.
    switch (m.sourceType) {
      case 1: {
        return Endpoint.fromLocation(m.name, m.position);
      }
      case 2: {
        return Endpoint.fromMyLocation(routeSession.getProviderPosition());
      }
      case 3: {
        return Endpoint.fromPoint(ui.getCenter());
      }
    }
    return null;
  }
  public DirectionsWizard getDirectionsTask() {
    if (directionsTask == null) {
      directionsTask = new DirectionsWizard(this, ui, routeSession, context, getNavTask(), displayHost, commandIds, DirectionsWizard.getFeatureFlags());
    }
    return directionsTask;
  }

  public void onStart() {
    // Outside test mode, it logs "i" and opens the help page with acceptance required. In test
    // mode it opens the tile task only if that task is available.
    if (!testMode) {
      Log.log((short) 10, "i");
      getPendingRouteTask().requireAccept();
      getPendingRouteTask().open();
    } else {
      startTileTask();
    }
  }

  public void onResponse(RouteContext request) {
    getDirectionsTask().onResponse(request);
  }

  /** Writes the saved client state. */
  public final void writeTo(DataOutput output) throws IOException {
    // The envelope holds 1 in field 1 and the root in field 2. The root holds the client config in
    // field 1, the route in field 2 and the session in field 4.
    ProtoMessage wrapper = new ProtoMessage(ClientStateEnvelopes.REQUEST);
    wrapper.setInt(1, 1);
    ProtoMessage root = new ProtoMessage(ProtoFields.ROOT);
    wrapper.setMessage(2, root);
    ProtoMessage config = new ProtoMessage(ProtoFields.CLIENT);
    String sessionKey = Preferences.getSessionKey();
    if (!TextUtils.isEmpty(sessionKey)) {
      config.setString(3, sessionKey);
    }
    // Requires userProfile, locationSource and startLocation, which only the constructors taking a
    // LatLng set.
    if (userProfile.isValid()) {
      config.setString(6, userProfile.toCellString());
    }
    if (!locationSource.isEmpty()) {
      config.setMessage(7, locationSource.toRequestProto());
    }
    root.setMessage(1, config);
    ProtoMessage route = new ProtoMessage(ProtoFields.ROUTE);
    route.setInt(3, routeMode);
    // The URL is written as an empty string when lastUrl is null, since field 5 is set in every
    // mode-2 case.
    if (routeMode == 2) {
      route.setInt(4, routeOption);
      String url = lastUrl == null ? "" : lastUrl;
      route.setString(5, url);
    }
    if (travelMode > 0) {
      route.setInt(6, travelMode);
    }
    root.addMessage(2, route);
    ProtoMessage session = new ProtoMessage(ProtoFields.SESSION);
    if (userProfile.isValid()) {
      session.setString(1, userProfile.toNetworkString());
    }
    if (!locationSource.isEmpty()) {
      session.setMessage(2, locationSource.toStatsProto());
    }
    ProtoMessage request = new ProtoMessage(ProtoFields.REQUEST);
    // Provider details and deadline are written only with a session. Field 8 below records whether
    // the session is absent (1) or present (0).
    if (routeSession != null) {
      request.setString(2, routeSession.getProviderName());
      request.setInt(3, routeSession.getProviderPriority());
      request.setLong(6, deadline);
      request.setInt(12, routeSession.getProviderSlot());
      request.setInt(13, routeSession.getProviderIndex());
    }
    ProtoMessage viewport = new ProtoMessage(ProtoFields.VIEWPORT);
    // Coordinates are scaled by 10, so a lat of 375 is written as 3750.
    viewport.setInt(1, startLocation.lat * 10);
    viewport.setInt(2, startLocation.lng * 10);
    request.setMessage(1, viewport);
    request.setInt(8, routeSession == null ? 1 : 0);
    session.setMessage(3, request);
    root.addMessage(4, session);
    // Uses the same framing as readFrom: an int size prefix, then the message bytes. The cast
    // requires the DataOutput to also be an OutputStream.
    output.writeInt(wrapper.getSize());
    wrapper.writeTo((OutputStream) output);
  }

  public void showMessage(String msg) {
    // Opening first builds the help page if needed, so showPage always has a target.
    getPendingRouteTask().open();
    getPendingRouteTask().showPage(msg, true);
  }

  private TileTask getTileTask() {
    if (tileTask == null) {
      tileTask = new TileTask(this);
    }
    return tileTask;
  }

  private MapOverlayPage layerTask;

  private ModeTask modeTask;

  public void startLayerTask() {
    if (layerTask == null) {
      layerTask = new MapOverlayPage(this, ui);
    }
    layerTask.open();
  }

  public void startTileTask() {
    // Does nothing when TileTask reports it is unavailable.
    if (TileTask.isAvailable()) {
      getTileTask().open();
    }
  }

  public void startInfoTask() {
    getInfoTask().open();
  }

  private InfoTask getInfoTask() {
    if (infoTask == null) {
      infoTask = new InfoTask(this);
    }
    return infoTask;
  }

  private void dispatchRequest(Endpoints directionsFrom) {
    getDirectionsTask().setState(directionsFrom);
  }

  public void sendRequest(ProtoCodec point) {
    // Uses the stored address when there is one. Otherwise it uses the point's name and address,
    // so with an empty stored address the search gets the name and address of the point.
    boolean noAddress = TextUtils.isEmpty(pendingAddress);
    resultsScreen.startSearch(pendingQuery, !noAddress ? pendingAddress : point.getName(), !noAddress ? null : point.getAddress(), pendingSource, point.getPosition(), 0, 0);
  }

  private MapActionHandler(LatLng location,
                          int travelMode,
                          int routeMode,
                          ResourceKey identity, ClientInfo  locationSource,
                          LocationTracker routeSession,
                          String lastUrl,
                          int routeOption,
                          boolean testMode) {
    startLocation = location;
    this.travelMode = travelMode;
    this.routeMode = routeMode;
    userProfile = identity;
    this.locationSource = locationSource;
    this.routeSession = routeSession;
    this.lastUrl = lastUrl;
    this.routeOption = routeOption;
    this.testMode = testMode;
    // Starts the timer at construction time rather than 0, so checkPendingTimeout can fire once
    // any fix arrives or that moment has passed.
    deadline = System.currentTimeMillis();
  }

  public MapActionHandler(ViewParams context,
                    Commands commandIds,
                    PathShape pathShape,
                    MapController ui,
                    MapController displayHost,
                    LocationTracker routeSession,
                    GoogleNav nav, Layouts navigator, String features,
                    ItemListScreen routes,
                    boolean testMode,
                    Settings settings,
                    ScreenManager stateListener) {
    this.commandIds = commandIds;
    this.settings = settings;
    this.stateListener = stateListener;
    this.routeSession  = routeSession;
    this.routes = routes;
    // Gives the route list a back-reference to this handler.
    routes.owner = this;
    this.displayHost = displayHost;
    this.context = context;
    this.ui = ui;
    this.nav = nav;
    this.navigator = navigator;
    this.features = features;
    this.testMode = testMode;
  }

  /**
   * Only sets what startLookup, toLocation and the routing calls need, and wires up no task
   * dependencies.
   */
  public MapActionHandler(LocationTracker routeSession,
                          MapController ui,
                          ResultsScreen searchTool,
                          ScreenManager stateListener) {
    this.routeSession = routeSession;
    this.ui = ui;
    this.resultsScreen = searchTool;
    this.stateListener = stateListener;
  }

  public MapActionHandler(LatLng location,
                          int travelMode,
                          int routeMode,
                          ResourceKey identity,
                          ClientInfo locationSource,
                          LocationTracker routeSession,
                          String lastUrl,
                          int routeOption,
                          boolean testMode,
                          PathShape pathShape) {
    this(location, travelMode, routeMode, identity, locationSource, routeSession, lastUrl, routeOption, testMode);
  }

  private ViewParams context;

  public void handleResult(Result objectList) {
    // A PendingRequest opens the map task. A PointRequest restores directions with state 4. Any
    // other Result is cast to Request with state 1, and other types throw ClassCastException.
    if (objectList instanceof PendingRequest) {
      getMapTask().open();
    } else if (objectList instanceof PointRequest) {
      getDirectionsTask().restoreState(((PointRequest) objectList).getEndpoints(), 4);
    } else {
      getDirectionsTask().restoreState(((Request) objectList).getEndpoints(), 1);
    }
  }

  public boolean hasActiveTask() {
    return activeTask != null;
  }

  public boolean isKeyHandled(KeyEvent event) {
    ScreenBase active = activeTask;
    // Code 42 is '*'. Action 6 and game actions 7 and 8 also count, but only while the active task
    // wants keys.
    return active != null && active.wantsKeys()
        && (event.action == 6 || event.charCode == 42 || event.gameAction == 7 || event.gameAction == 8);
  }

  public int handleKey(KeyEvent event) {
    // Requires a non-null activeTask.
    return activeTask.handleKey(event);
  }

  /** Shows the route in the map task and opens the task unless the route is complete and unlocked. */
  public void showDirections(RouteContext routeRequest) {
    getMapTask().setDirections(routeRequest);
    // Leaves the task closed only for a complete, unlocked route whose kind is not 3.
    if (!routeRequest.isComplete() || routeRequest.locked || routeRequest.kind == 3) {
      getMapTask().open();
    }
  }

  public void setResultsScreen(ResultsScreen results) {
    resultsScreen = results;
  }

  public void setMode(Route navRoute) {
    // The old mode task is closed before being replaced, so two instances are never open at once.
    if (modeTask != null) {
      modeTask.close();
    }
    modeTask = new ModeTask(this, navRoute);
  }

  public void startQueryRoute(String queryText,
                                  LocationTracker2 location,
                                  int pan,
                                  int zoom) {
    recordQuery(location);
    // Reset first, so lastUrl is non-null at the end only if the sourceType 2 branch deferred the
    // query.
    lastUrl = null;
    SearchHistory memQuery = SearchHistory.getInstance("queryMemory");
    memQuery.add(queryText);
    if (pan != 0 || zoom != 0) {
      ui.scrollTo(pan, zoom);
    }
    String searchText = queryText;
    switch (location.sourceType) {
      case 1: {
        stateListener.showLocation(location.position);
        break;
      }
      case 2: {
        if (routeSession.hasProvider()) {
          if (!routeSession.hasFix()) {
            lastUrl = queryText;
            deadline = System.currentTimeMillis() + 12000;
            // While waiting for a fix, it shows message 499, stores the query and skips the search
            // at the end until checkPendingTimeout runs.
            stateListener.showMessage(Environment.getString(499), 2);
            break;
          }
          ui.setCenter(routeSession.getProviderPosition());
        } else {
          // Without a provider, it shows message 254 and still searches.
          stateListener.showMessage(Environment.getString(254), 2);
        }
        break;
      }
      case 0: {
        // For example, "pizza" with location "Paris" searches "pizza loc: Paris".
        searchText = queryText + " loc: " + location.name;
        recordQuery(location);
        break;
      }
    }
    if (lastUrl == null) {
      showScreen(searchText, 2);
    }
  }

  private static void recordQuery(LocationTracker2 directionLocation) {
    SearchHistory memory = SearchHistory.getInstance("queryMemory");
    // Only named trackers are added to the "queryMemory" history.
    if (directionLocation.name != null) {
      memory.add(directionLocation.name);
    }
  }

  public static void startLocationTask(final LatLng points, final int b) {
    runTask(7, null, null, 0, points, b, false);
  }
  private InfoTask infoTask;

  public void addHistory(RouteContext  driveResult) {
    if (historyTask == null) {
      historyTask = new ContactsForm(this, stateListener);
    }
    // Sets the model only; opening the form is left to the caller.
    historyTask.setModel(driveResult);
  }

  /** Refreshes the active task. */
  public void refresh() {
    if (activeTask != null) {
      activeTask.refresh();
    }
  }

  private ResultPanel placeTask;

  public void appendRouteParams(final LocationTracker2 srcMc,
                           final LocationTracker2 destMc,
                           final MapActionHandler parent,
                           final ProtoMessage p) {
    Endpoints directionsFrom = new Endpoints();
    // A type 4 source leaves first unset and fills second unless the destination is also type 4.
    // Any other source fills only first, never second.
    if (srcMc.sourceType == 4) {
      if (destMc.sourceType != 4) {
        directionsFrom.second = parent.toLocation(destMc);
      }
    } else {
      directionsFrom.first = parent.toLocation(srcMc);
    }
    directionsFrom.message = p;
    dispatchRequest(directionsFrom);
  }

  public void requestDirections(Endpoint from, Endpoint to, ProtoMessage options) {
    dispatchRequest(new Endpoints(from, to, options));
  }

  public void clearSaved() {
    // Forgets the task stored by saveActive.
    if (savedTask != null) {
      savedTask = null;
    }
  }

  private ClientInfo locationSource;

  public static void startRouteSession(final LocationTracker tracker) {
    runTask(3, tracker, null, 0, tracker.getProviderPosition(), 0, false);
  }

  public void handleRequest(RouteContext routeRequest) {
    getDirectionsTask().onRouteResult(routeRequest);
  }

  public final boolean isTestMode() {
    return testMode;
  }

  public final boolean isVisible() {
    return false;
  }

  public boolean isEnabled() {
    return false;
  }

  public final int getRequestType() {
    return 41;
  }
}
