package unnamed;

// контейнер для одного элемента с отступом 4 и подсветкой при фокусе
public final class IndicatorItem extends WidgetContainer {
    public IndicatorItem(int x, int y, int width, Widget content) {
        // Height is the content height plus 4 pixels of padding above and below, and the content
        // sits at 4,4.
        super(x, y, width, content.height + 8);
        content.setX(4);
        content.setY(4);
        addItem(content);
    }

    public final void paint(GraphicsContext g, int x, int y) {
        if (hasFocus()) {
            MathUtil.drawHighlight(g, x, y, this);
        }
        super.paint(g, x, y);
    }

    public final boolean isSelectable() {
        return true;
    }

    /**
     * On a focused item, key 7 left unhandled by the child (-1) is turned into -3.
     */
    public final int handleEvent(RouteStep key) {
        int r = super.handleEvent(key);
        if (r == -1) {
            if (hasFocus()) {
                switch (key.endIndex) {
                    case 7:
                        r = -3;
                        break;
                }
            }
        }
        return r;
    }
}
