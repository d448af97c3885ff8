package unnamed;

/**
 * Results screen component.
 */
public final class ResultPanel extends ScreenBase {
    // UI defaults
    private static final String layerName = Environment.getString(316);
    private static final String dividerText = Environment.getString(483);
    private static final String headerPrefix = Environment.getString(402);
    private static final String footerPrefix = Environment.getString(92);

    private OutlinedBox screen;
    private PageNode layout;

        /** cached response model */
    public RouteContext model;
    private boolean hasHeader;    // if we have a source location label.
    private boolean hasFooter;    // if we have a dest location label.
    // 0 none, 1 source chosen, 2 destination chosen, 3 change chosen, 4 back
    public int state = 0;
    
    public final void paint(GraphicsContext g) { screen.paintIfVisible(g, 0, 0); }
    public final void reset() { screen = null; layout = null; }
    public final void onShow() { buildLayout(); }

    private static void trace(String msg) { Log.log((short) 56, "ir", msg); }
    public ResultPanel(MapActionHandler c, ViewParams p) { super(c, p); }
    public final NamedConstant getRightCommand() { return RenderModes.rightCommand; }
    public final NamedConstant getLeftCommand() { return RenderModes.leftCommand; }

    /**
     * Binds the specified route model and opens the layer.
     */
    public final void bindModel(RouteContext route) {
        applyModel(route);
        super.open();
    }

    public final void attach(RouteContext route) {
        // Unlike bindModel, attach clears the previous choice and calls begin on the route before
        // binding it.
        state = 0;
        route.begin();
        applyModel(route);
        super.open();
    }
    
    public final boolean tick(boolean showing) { return animate(screen); }

    public final void refresh() {
        // Nothing is rebuilt while the panel is inactive.
        if(!active) {return;}
        int focusedIndex = -1;
        // Focus is kept by position because buildLayout replaces every item; this holds only while
        // the rebuild adds items in the same order.
        if(layout != null) { focusedIndex = layout.indexOf(layout.getFocused()); }
        buildLayout();
        if(focusedIndex != -1) { layout.select(layout.getChild(focusedIndex)); }
    }
    
    private TextItem buildLabel(String text, FontRenderer font) {
        return BaseContentScreen.createDialogWithLayer(layout, text, false, font, Themes.labelStyle);
    }
    
    private void applyModel(RouteContext nmod) {
        model = nmod;
        // buildLayout and handleKey use these flags to pick selectable labels and their indexes,
        // so they must be set before the layout is built.
        hasHeader = (nmod.sourceLabel != null);
        hasFooter = (nmod.destLabel != null);
    }
    
    private void buildLayout() {
        // assign a new screen.
        screen = Themes.createScreen(false, true);
        layout = (PageNode) screen.getChild();

        // create label and text renderers.
        FontRenderer ttxt = SurfaceFactory.createSmoothSurface();
        FontRenderer blbl = SurfaceFactory.createLightSurface(true);
        SurfaceFactory.createLightSurface(true);

        // create the top bar..
        TextBox lbl = new TextBox(0, 0, layout.getWidth(), Integer.MAX_VALUE, ttxt, layerName);
        lbl.stateFlag = true;
        lbl.textColor = 0xff000000;
        layout.add(lbl);
        // line break
        BaseContentScreen.addSpacer(layout, 4);

        // transform canonical names to current locale strings.
        String nlbl = TextUtils.format(headerPrefix, DirectionsWizard.formatPoint(model.firstPoint));
        if(!hasHeader) {
            // no label: plain text that is not selectable.
            BaseContentScreen.createSizedTextWrap(layout, nlbl, 0xff000000, blbl, true);
        }
        else { buildLabel(nlbl, blbl); }

        // add the footer label.
        nlbl = TextUtils.format(footerPrefix, DirectionsWizard.formatPoint(model.secondPoint));
        if(!hasFooter) {
            BaseContentScreen.createSizedTextWrap(layout, nlbl, 0xff000000, blbl, true);
        }
        else { buildLabel(nlbl, blbl); }

        // spacer followed by a divider.
        BaseContentScreen.addSpacer(layout, 4);
        BaseContentScreen.createTitleItem(layout, dividerText);

        // finish, focus the header.
        layout.layoutItems();
        layout.selectFirst();
    }
    
    public final int handleKey(KeyEvent key) {
        switch(key.action) {
            // Action 8 (back) restores and dismisses the model, sets state 4 and consumes the
            // key without passing it to the screen.
            case 8: {
                trace("b");
                model.restore();
                model.dismiss();
                state = 4;
                return 1;
            }
        }
        
        //
        // try handling the event w/ the screen element.
        final int scode = screen.findIndex(key);
        switch(scode) {
            case -3: // find out which item is selected, enact that option.
                {
                    final Widget cur = layout.getFocused();
                    final int idx = Layouts.indexOf(layout, cur);
                    
                    // A missing label is compared with -1, so no index of 0 or more selects it;
                    // with a header present, the header is index 0.
                    if(idx == (!hasHeader ? -1 : 0)) {
                        trace("s");
                        state = 1;
                    }
                    else if(idx == (!hasFooter ? -1 : ((hasHeader) ? 1 : 0))) {
                        trace("s");
                        state = 2;
                    }
                    else { trace("c"); state = 3; }

                    // event consumed.
                    return 1;
                }
        }

        //
        // unhandled event type.
        return 3;
    }
}
