/*
 * Shows the contacts of a route model as a form, with one block per distinct contact: a stage
 * caption, an optional phone row and an optional web link row. setModel stores the model and opens
 * the screen, and onShow and refresh rebuild the rows only while the screen is active. In
 * handleKey, action 7 turns a focused phone row into a tel: link, or a focused link row into its
 * URL, and hands it to the LinkHandler. paint, tick and handleKey use the screen built by
 * buildItems, and reset discards that screen.
 */
package unnamed;

public final class ContactsForm
        extends ScreenBase {
    private static final FontRenderer regularRenderer = SurfaceFactory.createLightSurface(false);
    private static final FontRenderer boldRenderer = SurfaceFactory.createSmoothSurface();
    /**
     * Used to build each phone row and, formatted with an empty string, to recognise those rows in
     * handleKey, so both uses depend on this one format.
     */
    private static final String phoneTemplate = Environment.getString(20);
    private static final String headerText = Environment.getString(5);
    private RouteContext model;
    private OutlinedBox screen;
    private PageNode form;
    private LinkHandler linkHandler;

    public ContactsForm(MapActionHandler handler, LinkHandler linkHandler) {
        super(handler, null);
        this.linkHandler = linkHandler;
    }

    public final void refresh() {
        buildItems();
    }

    public final void onShow() {
        buildItems();
    }

    public final NamedConstant getRightCommand() {
        return RenderModes.rightCommand;
    }

    public final NamedConstant getLeftCommand() {
        return Environment.isCompactMode() ? null : RenderModes.leftCommand;
    }

    private int getWidth() {
        return form.getWidth();
    }

    public final void reset() {
        screen = null;
        form = null;
    }

    public final void paint(GraphicsContext g) {
        screen.paintIfVisible(g, 0, 0);
    }

    public final boolean tick(boolean first) {
        return animate(screen);
    }

    public final int handleKey(KeyEvent key) {
        // Action 8 returns 1 at once and never reaches the screen; every other action falls
        // through to findIndex below and returns 3.
        if (key.action == 8) {
            return 1;
        }
        if (key.action == 7) {
            // The phone text comes from the focused item under the screen's child, and any item
            // that is not a TextItem gives an empty string.
            Widget parent = screen.getChild();
            Widget item = parent.getRootIfActive();
            String phone;
            if (item instanceof TextItem) {
                phone = ((TextItem) item).getText();
            } else {
                phone = "";
            }
            item = form.getRootIfActive();
            // The phone row's text before its number.
            String prefix = TextUtils.format(phoneTemplate, "");
            // A phone match is checked before the link test and wins over it; the text after the
            // prefix goes through ProtoCodec.extractDigits before it becomes the tel: link.
            if (phone.startsWith(prefix)) {
                EventLog.log("ac");
                String p = ProtoCodec.extractDigits(phone.substring(prefix.length()));
                linkHandler.open("tel:" + p);
            } else if (item instanceof EllipsizedLabel) {
                EventLog.log("al");
                String url = ((EllipsizedLabel) item).link;
                linkHandler.open(url);
            }
        }
        // The key is still passed to the screen after a link is opened.
        screen.findIndex(key);
        return 3;
    }

    public final void setModel(RouteContext context) {
        model = context;
        super.open();
    }

    /**
     * Creates a new screen and form on each call, so no earlier rows carry over.
     */
    private void buildItems() {
        if (!active) {
            return;
        }
        screen = Themes.createScreen
                (false, true);
        form = (PageNode) screen.getChild();

        // Marks contacts already shown; steps using contact indices 0, 1, 0 give two blocks,
        // because the third step is skipped.
        boolean processed[] = new boolean [model.getContactCount()];
        BaseContentScreen.createTextItem
                (form, headerText, boldRenderer);
        for (int i = 0; i < model.getStepCount(); i++) {
            // контакты для этапа
            int contactIndex = model.getStep(i).getContactIndex();
            PathShape contact = model.getContact(contactIndex);
            // The null test runs first, so processed is indexed only for a step whose contact
            // exists.
            if (contact == null || processed[contactIndex]) {
                continue;
            }
            processed[contactIndex] = true;

            String stageName = Themes.stageNames.lookup(model.getStep(i).getKind());
            stageName = Layouts.formatTitle(stageName);
            FontRenderer titleRenderer = Environment.styledRenderer(regularRenderer, stageName, 1, 1);
            String caption = stageName + " " + model.getContactIcon(contactIndex) + contact.subtitle;
            TextBox item = new TextBox(4, 0, getWidth(), titleRenderer, caption);
            form.add(item);

            if (!TextUtils.isEmpty(contact.title)) {
                String phone = TextUtils.format(phoneTemplate, contact.title);
                BaseContentScreen.createDialog
                        (form, phone, false, Themes.dialogStyle);
            }

            if (!TextUtils.isEmpty(contact.extra)) {
                String url = contact.extra;
                if (!TextUtils.isEmpty(url)) {
                    String lower = url.toLowerCase();
                    if (!lower.startsWith("http:") && !lower.startsWith("https:")) {
                        url = "http://" + url;
                    }
                    String parts[] = InfoBubble.splitUrl(url);
                    EllipsizedLabel text = new EllipsizedLabel
                            (4, 0, getWidth(), regularRenderer, parts[1], parts[0], 4);
                    text.stateFlag = true;
                    form.add(text);
                }
            }
            // Every block, including the last, ends with a spacer of 4.
            BaseContentScreen.addSpacer(form, 4);
        }
        // Layout runs once, after all rows have been added.
        form.layoutItems();
    }
}
