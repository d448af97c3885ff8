/*
 * Wraps one widget in a selectable container that draws a focus frame while it is the active
 * child, and turns action 7 into -3 when the superclass returns -1 for the key.
 */
package unnamed;

// контейнер для одного элемента с отступом 4 и подсветкой при фокусе
public final class IndicatorItem extends WidgetContainer {
    public IndicatorItem(int x, int y, int width, Widget content) {
        // A content height of 20 gives 28: the content sits at offset 4 with 4 more below it.
        super(x, y, width, content.height + 8);
        content.setX(4);
        content.setY(4);
        add(content);
    }

    public final void onPaint(GraphicsContext g, int x, int y) {
        if (isActiveChild()) {
            MathUtil.drawFocus(g, x, y, this);
        }
        super.onPaint(g, x, y);
    }

    public final boolean isSelectable() {
        return true;
    }

    public final int findIndex(KeyEvent key) {
        int r = super.findIndex(key);
        if (r == -1) {
            if (isActiveChild()) {
                switch (key.action) {
                    case 7:
                        r = -3;
                        break;
                }
            }
        }
        return r;
    }
}
