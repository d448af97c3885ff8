/*
 * Shows a help screen built from a cached or downloaded binary help file, with an optional terms
 * page that must be answered first. rebuild makes a new screen and shows one of three things: the
 * terms page, a placeholder root while loadHelpData fetches the data, or the pages from
 * buildPages. onDataLoaded takes both downloads and completes whichever page is waiting.
 * buildPages turns the data into a root list of links plus one page per header, kept in pagesByKey
 * by title. handleKey follows those links or returns numeric result codes to the caller, and
 * leaves any terms answer in pendingAnswer for takePendingAnswer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Help page.
 */
public final class HelpPage extends ScreenBase implements Trimmable,
    DataListener {

  /**
   * Raw help data from the store or the download. It is null until loaded or after trimForward,
   * and its presence decides between parsing and loading.
   */
  private volatile byte[] helpData;
  /**
   * True from the start of a download in loadHelpData until onDataLoaded receives it. It blocks a
   * second request and stops trimForward from dropping helpData mid-load.
   */
  private volatile boolean loading;
  /**
   * Maps each header title in the help data to its page, so the text of a root link finds its
   * target.
   */
  private Hashtable pagesByKey;
  private PageNode rootPage; 
  private PageNode currentPage;
  private PageNode termsPage;
  private PageNode settingsPage;
  /**
   * Notice item that navigateTo adds to settingsPage when the content is not ready; a later visit
   * removes it.
   */
  private Widget pendingItem;

  /**
   * Pages picked out in buildPages by comparing their titles with fixed strings; handleKey returns
   * a separate code for each.
   */
  private PageNode sectionPageA, sectionPageB, sectionPageC;
  private PageNode miscPage;
  /**
   * Titles of the 'p' and 'E' headers, compared with selected text in handleKey.
   */
  private String privacyKey;
  private String locationKey;

  /**
   * Comma-wrapped feature names such as ",GPS,", tested by the '?' and '!' items in buildPages.
   */
  private String enabledFeatures;

  /**
   * When true, the terms page comes first and selections feed pendingAnswer; accepting clears it.
   */
  public boolean acceptRequired;

  /** The user's answer to the terms, taken by takePendingAnswer. */
  private Boolean pendingAnswer;

  /**
   * Page asked for in showPage before the data was parsed; buildPages opens it when done.
   */
  private String pendingPageKey;
  /**
   * True when the current page was reached through a link in handleKey, which makes navigateTo
   * drop the settings notice.
   */
  private boolean fromLink;
  /**
   * Set by showPage; when true, back returns 2 instead of going to the root. rebuild clears it.
   */
  private boolean keepState;
  private Screen screen;

  /** Have we asked controller to load terms? */
  private boolean termsShown;

  private final FontRenderer headerStyle;
  private final FontRenderer textStyle;
  private final FontRenderer linkStyle;
  private final LocationTracker locationSettings;

  private static final String HOME_PAGE_KEY = Environment.getString(0);
  private static final String LEGAL_PAGE_KEY = Environment.getString(228);

  /**
   * Every show builds a fresh screen, so the pages follow the current acceptance state and cache.
   */
  public final synchronized void onShow() {
    rebuild();
    Log.log((short) 6, loading ? "i" : "a");
  }

  public final boolean tick(boolean isShowing) {
    return animate(screen);
  }

  public final void paint(GraphicsContext gfx) {
    screen.paintIfVisible(gfx, 0, 0);
  }

  /**
   * With acceptance pending and terms not yet requested, this gives Accept when canShowCurrent
   * holds, else Select when offline. Without acceptance, the root gives Cancel before data arrives
   * and Select when offline; other pages give Select when offline and canShowCurrent fails;
   * anything else gives null.
   */
  public final NamedConstant getLeftCommand() {
    if (acceptRequired) {
      if (!termsShown) {
        if (canShowCurrent()) {
          return RenderModes.CMD_ACCEPT;
        } else if (!Environment.isOnline()) {
          return RenderModes.CMD_SELECT;
        }
      }
    } else {
      if (currentPage == rootPage) {
        if (helpData == null) {
          return RenderModes.CMD_CANCEL;
        } else if (!Environment.isOnline()) {
          return RenderModes.CMD_SELECT;
        }
      } else if (!canShowCurrent()) {
        if (!Environment.isOnline()) {
          return RenderModes.CMD_SELECT;
        }
      }
    }
    return null;
  }

  public final NamedConstant getRightCommand() {
    if (acceptRequired && currentPage == termsPage) {
      return RenderModes.CMD_DECLINE;
    } else {
      return currentPage != rootPage ? RenderModes.CMD_BACK
          : RenderModes.CMD_CLOSE;
    }
  }

  /**
   * Result codes: 1 handled here, 2 leave, 3 after moving or opening an address, 6, 7, 8 and 10
   * for the section pages, 13 after the location toggle, 15 and 16 for special items.
   */
  public final synchronized int handleKey(KeyEvent event) {
    // Actions 8 and 5 act as back: focus goes to the first item, then acceptance records a
    // decline, the root (or keepState) closes with 2, and other pages return to the root.
    if (event.action == 8 || event.action == 5) {
      currentPage.select(currentPage.getChild(0));
      if (acceptRequired) {
        pendingAnswer = Boolean.FALSE;
      } else if (currentPage == rootPage || keepState) {
        return 2;
      } else {
        navigateTo(rootPage);
        return 3;
      }
    } else if (acceptRequired && event.action == 6
        && canShowCurrent()) {
      if (termsShown) {
        return 3;
      } else {
        pendingAnswer = Boolean.TRUE;
        acceptRequired = false;
      }
    } else if (currentPage == miscPage) {
      currentPage.findIndex(event);
      return 6;
    } else if (currentPage == sectionPageA) {
      currentPage.findIndex(event);
      return 7;
    } else if (currentPage == sectionPageB) {
      currentPage.findIndex(event);
      return 8;
    } else if (currentPage == sectionPageC) {
      currentPage.findIndex(event);
      return 10;
    } else {
      // -3 from findIndex means the focused text item was chosen, and its text is the key below;
      // the home link text falls through to return 1.
      switch (currentPage.findIndex(event)) {
        case -3:
          String key = ((TextItem) currentPage.getFocused()).getText();
          Widget item = BaseContentScreen.getContainerItem(currentPage);
          if (!key.equals(HOME_PAGE_KEY)) {
            Log.log((short) 6, "", key);
            // These two texts are the accept and decline items that onDataLoaded appends to the
            // terms page.
            if (acceptRequired && key.equals(Environment.getString(1))) {
              pendingAnswer = Boolean.TRUE;
              acceptRequired = false;
              return 1;
            } else if (acceptRequired
                && key.equals(Environment.getString(50))) {
              pendingAnswer = Boolean.FALSE;
              return 1;
            } else if (key.equals(locationKey) && currentPage != rootPage) {
              return 16;
            } else if (key.equals(getLocationKey())) {
              DataStore store = Environment.getInstance().getStore();
              byte[] value;
              // The stored flag is inverted: a present value means disabled. Enabling deletes it;
              // disabling writes one byte. Example: enabled now, 0x01 is written,
              // isLocationEnabled turns false and "o" is logged.
              if (isLocationEnabled()) {
                value = new byte[1];
                value[0] = 0x01;
              } else {
                // Delete key.
                value = null;
              }
              store.write(value, "EnableMyLocation");
              String actionKey = isLocationEnabled() ? "i" : "o";
              Log.log((short) 50, actionKey);
              store.commit();
              return 13;
            } else if (key.equals(privacyKey)) {
              if (screenManager != null) {
                screenManager.open("http://www.maps.example/privacy.html");
              }
              return 3;
            } else if (key.equals(LEGAL_PAGE_KEY)) {
              if (screenManager != null) {
                screenManager.open("http://m.maps.example/legalnotices");
              }
              return 3;
            } else if (pendingItem != item) {
              fromLink = true;
              PageNode page = (PageNode) pagesByKey.get(key);
              if (page == null) {
                throw new RuntimeException("Unknown page: " + key);
              }
              navigateTo(page);
              // Reaching the terms page by link requests its text the first time.
              checkTermsAccepted();
              return 3;
            } else {
              return 15;
            }
          }
          break;
        default:
          return 3;
      }
    }
    return 1;
  }

  /**
   * Starts a page with one link-style text item, used for the root before and after the data
   * arrives.
   */
  private PageNode newLinkPage() {
    PageNode page = Layouts.createPage(screen);
    BaseContentScreen.createTextItem(page, Environment.getString(190),
        linkStyle);
    return page;
  }

  /** Drops the cached help data unless it is being loaded. */
  public final synchronized void trimForward() {
    if (!loading) {
      helpData = null;
    }
  }

  /**
   * Opening settingsPage removes the notice when content is ready or the page was reached by link.
   * Otherwise it appends a new notice: a fixed message plus any extra info on a second line.
   */
  private void navigateTo(PageNode page) {
    if (settingsPage == page) {
      if (!BaseContentScreen.isNotReady() || fromLink) {
        settingsPage.remove(pendingItem);
      } else {
        String msg = Environment.getString(320);
        String info = BaseContentScreen.emptyString();
        if (!TextUtils.isEmpty(info)) {
          msg = msg + "\n" + info;
        }
        pendingItem = addText(settingsPage, msg, textStyle);
      }
    }
    currentPage = page;
    screen.show(currentPage);
  }

  /**
   * Drops pages and screen but keeps helpData, so the next rebuild parses the cache without
   * downloading.
   */
  public final synchronized void reset() {
    pagesByKey = null;
    termsPage = null;
    currentPage = null;
    rootPage = null;
    screen = null;
  }

  /**
   * The part after the first '/' is compared with DATA_FILE; with no '/', indexOf gives -1 and the
   * whole url is compared.
   */
  public final void onDataLoaded(String url, byte[] data) {
    if (DATA_FILE.equals(url.substring(url.indexOf("/") + 1))) {
      helpData = data;
      if (data != null) {
        // Saved under the locale-specific name that loadHelpData reads.
        Environment.getInstance().getStore().write(helpData, getDataFileName());
      }
      // Pages are only built here while shown and before a terms page exists. A null result
      // replaces the root's last item with a fixed message.
      if (active && termsPage == null) {
        if (data == null) {
          addNextItem(rootPage);
        } else {
          buildPages();
        }
      }
      loading = false;
      Log.log((short) 6, "l", "h");
    } else if ("http://www.maps.example/terms.html?ver=3".equals(url)) {
      PageNode page = termsPage;
      if (active && page != null) {
        if (data == null) {
          addNextItem(page);
        } else {
          try {
            HtmlPage content = new HtmlPage(widthOf(page),
                null, "http://www.maps.example/terms.html?ver=3",
                page, false);
            content.parse(new ByteArrayInputStream(data), "UTF-8");
            removeLastItem(page);
            page.add(content);
          } catch (IOException e) {
            Log.error("UI-Help2", e);
          }
        }
      }
      if (termsPage != null) {
        page = termsPage;
        // Focus index 2 is the first appended item, the decline text, because the page holds two
        // items before these.
        if (acceptRequired) {
          addText(page, Environment.getString(50), textStyle);
          addText(page, Environment.getString(1), textStyle);
          page.setFocus(2);
        }
      }
      // Clearing termsShown lets checkTermsAccepted ask again if the page still has fewer than
      // three items.
      termsShown = false;
      Log.log((short) 6, "l", "t1");
    }
  }

  /**
   * An unknown title leaves the current page unchanged; without data, the key waits for
   * buildPages.
   */
  public final synchronized void showPage(String pageKey,
      boolean keepPosition) {
    fromLink = false;
    Log.log((short) 6, "", pageKey);
    keepState = keepPosition;
    if (helpData != null) {
      PageNode page = (PageNode) pagesByKey.get(pageKey);
      if (page != null) {
        navigateTo(page);
      }
    } else {
      pendingPageKey = pageKey;
    }
  }

  /**
   * Keeps the user's place across rebuild. It takes the root's focus index and the current page's
   * key first, reopens that page through pendingPageKey, and restores keepState after rebuild
   * clears it.
   */
  public final void refresh() {
    if (!active) {
      return;
    }
    int focusPos = -1;
    boolean keepPos = keepState;
    if (rootPage != null) {
      focusPos = rootPage.indexOf(rootPage.getFocused());
      if (pagesByKey != null) {
        Enumeration keys = pagesByKey.keys();
        for (; keys.hasMoreElements();) {
          String key = (String) keys.nextElement();
          if (pagesByKey.get(key) == currentPage) {
            pendingPageKey = key;
            break;
          }
        }
      }
    }
    rebuild();
    keepState = keepPos;
    checkTermsAccepted();
    if (focusPos != -1) {
      rootPage.select(rootPage.getChild(focusPos));
    }
  }

  /**
   * Hands out the answer once; later calls give null until a new answer is recorded.
   */
  public final Boolean takePendingAnswer() {
    Boolean ret = pendingAnswer;
    pendingAnswer = null;
    return ret;
  }

  public final void requireAccept() {
    acceptRequired = true;
  }

  private synchronized void rebuild() {
    screen = Themes.createScreen(false, false);
    keepState = false;
    if (this.acceptRequired) {
      // For acceptance, show a short terms page first; the terms
      // and the help data are loaded from it.
      termsPage = Layouts.createPage(screen);
      BaseContentScreen.createTextItem(termsPage, Environment
          .getString(438), headerStyle);
      addPrivacyLink(termsPage);
      navigateTo(termsPage);
      checkTermsAccepted();
    } else if (helpData == null) {
      rootPage = newLinkPage();
      addHomeLink(rootPage);
      addPrivacyLink(rootPage);
      navigateTo(rootPage);
      loadHelpData();
    } else {
      buildPages();
    }
  }

  /**
   * Requests the terms text once while the terms page is current and holds fewer than three items,
   * before content or answer items exist.
   */
  private void checkTermsAccepted() {
    if (currentPage == termsPage && termsPage.childCount() < 3 && !termsShown) {
      termsShown = true;
      MapController mapProvider = MapController.getInstance();
      mapProvider
          .load(new Environment("http://www.maps.example/terms.html?ver=3",
              this));
      if (acceptRequired) {
        // As we don't load help data before acceptance, load it now.
        loadHelpData();
      }
    }
  }

  /**
   * True when nothing inside the current page holds focus: no focused widget, the page itself, or
   * a widget outside it.
   */
  private boolean canShowCurrent() {
    Widget w = currentPage.getFocused();
    return w == null || w == currentPage || !currentPage.contains(w);
  }

  private void addHomeLink(PageNode page) {
    addText(page, HOME_PAGE_KEY, textStyle);
  }

  private void addPrivacyLink(PageNode page) {
    BaseContentScreen.createTextItem(page,
        Environment.getString(498), textStyle);
  }

  private void addNextItem(PageNode page) {
    removeLastItem(page);
    BaseContentScreen.createTextItem(page, Environment
        .getString(192), textStyle);
  }

  /**
   * Items made here carry stateFlag and are the selectable entries whose text handleKey compares.
   */
  private Widget addText(PageNode page, String text,
      FontRenderer style) {
    Widget item = new TextItem(4,
        0, widthOf(page), EllipsizedLabel.getIndentWidth(style), 0,
        style, text, false, Themes.defaultStyle);
    item.stateFlag = true;
    page.add(item);
    return item;
  }

  private static int widthOf(PageNode page) {
    return page.getWidth();
  }

  private static void removeLastItem(PageNode page) {
    int count = page.childCount();
    if (count > 0) {
      page.removeAt(count - 1);
    }
  }

  /**
   * Only downloads when no cache exists for the locale; loading makes repeated calls send one
   * request.
   */
  private void loadHelpData() {
    if (!loading) {
      DataStore store = Environment.getInstance().getStore();
      helpData = store.read(getDataFileName());
      if (helpData == null) {
        loading = true;
        MapController mapProvider = MapController.getInstance();
        mapProvider.load(new Environment(DATA_FILE, this));
      } else {
        buildPages();
      }
    }
  }

  /**
   * For locale "en" this gives "help12.dat_en", so each language keeps its own cache.
   */
  private static String getDataFileName() {
    return DATA_FILE + "_" + Environment.getLocaleCode();
  }

  /**
   * False only when no location provider exists and location is still enabled.
   */
  private boolean needsLocationItem() {
    if (!locationSettings.hasProvider() && isLocationEnabled()) {
      return false;
    }
    return true;
  }

  public static boolean isLocationEnabled() {
    DataStore store = Environment.getInstance().getStore();
    // Assume location is enabled by default.
    return store.read("EnableMyLocation") == null;
  }

  private static String getLocationKey() {
    return isLocationEnabled() ? Environment.getString(65) : Environment
        .getString(88);
  }

  /**
   * Reads an unsigned short count, then a char type and a UTF string per item. PAGE_HEADERS types
   * start a new page linked from the root, other types add lines to the current page, and '?' or
   * '!' makes the next item depend on enabledFeatures.
   */
  private void buildPages() {
    if (!active) {
      return;
    }
    byte[] data = helpData;
    // Filled as a local and stored in the field only at the end, so the old root stays in place
    // while parsing.
    PageNode rootPage = newLinkPage(); 
    pagesByKey = new Hashtable();
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
    PageNode pageToAppend = rootPage;
    // skipping drops the next item; if that item is a header, checkBox also drops its body up to
    // the next header.
    int skipping = 0;
    boolean checkBox = false;
    boolean locationPage = false;
    PageNode linkPage = null;
    PageNode keysPage = null;
    if (needsLocationItem()) {
      if (enabledFeatures.indexOf(",GPS,") == -1) {
        enabledFeatures += ",GPS,";
      }
    }
    try {
      int itemCount = in.readUnsignedShort();
      for (int i = 0; i < itemCount; ++i) {
        char type = in.readChar();
        String s = in.readUTF();
        boolean pageHeader = PAGE_HEADERS.indexOf(type) >= 0;
        if (skipping != 0) {
          if (pageHeader) {
            checkBox = true;
          }
          skipping = 0;
          continue;
        } else {
          if (type == '?' || type == '!') {
            boolean toggleOff = enabledFeatures.indexOf(',' + s + ',') >= 0;
            // == binds tighter than ^, so '?' keeps the next item when the feature is listed and
            // '!' keeps it when it is not. Example: with ",GPS,", '?' GPS gives true^true, so the
            // item stays; '!' GPS gives true^false, so it is skipped.
            skipping = toggleOff ^ type == '?' ? 1 : 0;
            continue;
          }
          if (checkBox && !pageHeader) {
            continue;
          }
        }
        checkBox = false;
        if (pageHeader) {
          // Add the current page to the list of root items and
          // create a new page.
          if (pageToAppend == rootPage) {
            addHomeLink(rootPage);
          }
          pageToAppend = Layouts.createPage(screen);
          pagesByKey.put(s, pageToAppend);
          addText(rootPage, s, textStyle);
          switch (type) {
            case 'L':
              linkPage = pageToAppend;
              break;
            case 'E':
              locationKey = s;
              keysPage = pageToAppend;
              break;
            case 'S':
              settingsPage = pageToAppend;
              break;
            case 'Z':
              this.miscPage = pageToAppend;
              break;
            case 'p':
              privacyKey = s;
              break;
            case 't':
              // With acceptance required, a 't' header leaves the terms page from rebuild in
              // place.
              if (!acceptRequired) {
                termsPage = pageToAppend;
                break;
              }
              // Otherwise matched by its title like the other pages.
            default:
              if (s.equals(Environment.getString(196))) {
                this.sectionPageA = pageToAppend;
              } else if (s.equals(Environment.getString(341))) {
                this.sectionPageB = pageToAppend;
              } else if (s.equals(Environment.getString(103))) {
                this.sectionPageC = pageToAppend;
              }
              break;
          }
        }
        // A 'P' item after body text gets a blank line first; 'I' items are indented by five
        // spaces.
        if (type == 'P' && locationPage) {
          // Insert space to separate current line from the previous one.
          BaseContentScreen.createTextItem(pageToAppend, " ", textStyle);
        } else if (type == 'I') {
          s = "     " + s;
        }
        FontRenderer style = pageHeader ? headerStyle : textStyle;
        BaseContentScreen.createTextItem(pageToAppend, s,
            style);
        locationPage = !pageHeader;
      }
      addText(rootPage, LEGAL_PAGE_KEY,
          textStyle);
      if (keysPage != null) {
        // Blank line before the added link.
        BaseContentScreen.createTextItem(keysPage, " ", textStyle);
        addText(keysPage, locationKey, textStyle);
      }
      if (linkPage != null && needsLocationItem()) {
        BaseContentScreen.createTextItem(linkPage, " ", textStyle);
        addText(linkPage, getLocationKey(), textStyle);
      }
    } catch (IOException e) {
      Log.error("UI-Help1", e);
    }
    this.rootPage = rootPage;
    // With acceptance pending and no pending page, the terms page stays current.
    if (pendingPageKey != null) {
      showPage(pendingPageKey, keepState);
      pendingPageKey = null;
    } else if (!this.acceptRequired) {
      navigateTo(rootPage);
    }
  }

  public HelpPage(MapActionHandler canvas, String features,
      LocationTracker locSettings) {
    super(canvas, null);
    this.locationSettings = locSettings;
    if (features == null) {
      features = "";
    }
    // Commas on both ends let ',' + name + ',' match the first and last names too; null becomes
    // ",,".
    this.enabledFeatures = "," + features + ",";
    Navigator.register(this);
    linkStyle = SurfaceFactory.createSmoothSurface();
    headerStyle = SurfaceFactory.createBoldSurface();
    textStyle = SurfaceFactory.createLightSurface(false);
  }

  private static final String PAGE_HEADERS = "HELZptS";
  private static final String DATA_FILE = "help12.dat";

}
