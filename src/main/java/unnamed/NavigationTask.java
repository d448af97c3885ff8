package unnamed;

import java.util.Vector;

/**
 * "My places": the list of saved places and routes. '*' opens it; picking an entry shows it. The
 * directions wizard also uses it as the list it takes a waypoint from.
 */
public final class NavigationTask extends Panel {
    /** The list title. */
    public String name;
    /** 0 nothing picked, 1 an entry picked, 2 the list was left with back. */
    public byte state;
    /** The mode of the route list that the picked entry belongs to. */
    public int mode;
    /** The index of the focused entry. */
    public int selected;
    private final Vector entries = new Vector();
    private ProtoCodec target;

    public NavigationTask(MapActionHandler handler, ViewParams params, Resources config,
            MapController ui, MapController host, Commands commands) {
        super(handler);
    }

    public void startNavigation() {
        state = 0;
        open();
    }

    public void setTitle(String title) {
        name = title;
        layoutContent();
    }

    /** Saves a place as a new entry and shows the list with it. */
    public void setItem(ProtoCodec place) {
        if (place != null) {
            addPlace(place);
        }
        startNavigation();
    }

    private void addPlace(ProtoCodec place) {
        ItemEntry entry = new ItemEntry(new ProtoCodec[] { place });
        entry.seek(0);
        addItem(entry);
        selected = entries.size() - 1;
    }

    public void setTarget(ProtoCodec place) {
        target = place;
    }

    public void addItem(Source entry) {
        entries.addElement(entry);
        if (active) {
            layoutContent();
        }
    }

    /** Ends the pick: a set target becomes the picked entry. */
    public void finish() {
        if (target != null) {
            addPlace(target);
            target = null;
        }
        state = 1;
        close();
    }

    public Source getCurrentEntry() {
        return selected >= 0 && selected < entries.size() ? (Source) entries.elementAt(selected) : null;
    }

    /** The place of the picked entry: its focused place, or its first one. */
    public ProtoCodec getStart() {
        return placeOf(getCurrentEntry());
    }

    private static ProtoCodec placeOf(Source entry) {
        Positioned p = entry == null ? null : entry.current() != null ? entry.current() : entry.itemAt(0);
        return p instanceof ProtoCodec ? (ProtoCodec) p : null;
    }

    /** The places of the plain entries (not routes), in list order, the picked one current. */
    public ItemList getPlaces() {
        Vector places = new Vector();
        int current = -1;
        for (int i = 0; i < entries.size(); i++) {
            Source entry = (Source) entries.elementAt(i);
            if (!(entry instanceof RouteContext)) {
                if (i == selected) {
                    current = places.size();
                }
                places.addElement(placeOf(entry));
            }
        }
        Positioned[] list = new Positioned[places.size()];
        places.copyInto(list);
        ItemList result = new ItemList(list);
        result.seek(current);
        return result;
    }

    public MapItem getResult(int index, boolean take) {
        if (index < 0 || index >= entries.size()) {
            return null;
        }
        int keep = selected;
        selected = index;
        MapItem result = getStart();
        if (!take) {
            selected = keep;
        }
        return result;
    }

    public int selectedIndex() {
        return selected;
    }

    public boolean hasResults() {
        return !entries.isEmpty();
    }

    public void layoutContent() {
        root = Themes.createScreen(false, false);
        form = Layouts.createPage(root);
        root.show(form);
        if (name != null) {
            BaseContentScreen.createTextItem(form, name, titleRenderer);
        }
        for (int i = 0; i < entries.size(); i++) {
            Source entry = (Source) entries.elementAt(i);
            ProtoCodec place = placeOf(entry);
            createLabel(entry instanceof RouteContext ? ((RouteContext) entry).getName()
                    : place != null ? place.getName() : "", 4);
        }
        form.layoutItems();
        form.setFocus(selected + (name != null ? 1 : 0));
    }

    /** 1 = an entry picked, 2 = left with back, 3 = consumed. */
    public int handleKey(KeyEvent key) {
        if (key.action == 8) {
            state = 2;
            return 2;
        }
        int r = form.findIndex(key);
        selected = form.getFocusIndex() - (name != null ? 1 : 0);
        if (r == -3 && getCurrentEntry() != null) {
            Source entry = getCurrentEntry();
            mode = entry instanceof RouteContext ? ((RouteContext) entry).mode : 0;
            state = 1;
            return 1;
        }
        return 3;
    }
}
