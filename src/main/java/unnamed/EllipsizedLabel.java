package unnamed;

public final class EllipsizedLabel extends Widget {

    private final FontRenderer font;
    private final int leftPadding;
    private final String suffix;
    public final String label;
    public final String link;
    private Marquee truncatedText;

    public final boolean isSelectable() {
        return true;
    }

    private int getTextWidth() {
        return width - leftPadding - 2;
    }

    public static int getIndentWidth(FontRenderer font) {
        return font.stringWidth("XX");
    }

    public final int findIndex(KeyEvent event) {
        if (isActiveChild()) {
            switch (event.action) {
                case 7:
                    return -3;
                default:
                    return super.findIndex(event);
            }
        } else {
            return super.findIndex(event);
        }
    }

    private boolean isTruncated() {
        return isActiveChild() && truncatedText != null;
    }

    public final void onSelectionChanged(int i) {
        if (isTruncated()) {
            repaint();
        }
    }

    public final void onResize(int oldX, int oldWidth) {
        if (oldWidth != width) {
            updateTruncation();
        }
    }

    public final void onPaint(GraphicsContext g, int x, int y) {
        int textWidth = getTextWidth();
        if (!isActiveChild()) {
            if (truncatedText != null) {
                truncatedText.reset();
            }
        } else {
            MathUtil.drawFocus(g, x, y, this);
        }
        font.setColorValue(-14006936);
        if (!isTruncated()) {
            FontRenderer renderer = font;
            String s = label;
            int j1 = textWidth
                    - font.stringWidth(suffix);
            if (font.stringWidth(s) > j1) {
                j1 -= font.stringWidth("...");
                int k = 2;
                do {
                    if (k > s.length()) {
                        s = (new StringBuffer()).append(s).append(suffix).toString();
                        break;
                    }
                    if (font.substringWidth(s, 0, k) > j1) {
                        s = (new StringBuffer()).append(s.substring(0, k - 1)).append("...")
                                .append(suffix).toString();
                        break;
                    }
                    k++;
                } while (true);
            } else {
                s = (new StringBuffer()).append(s).append(suffix).toString();
            }
            renderer.drawString(g, s, x
                    + leftPadding, y + Spacing.getPadding());
        } else {
            truncatedText.paint(g, x
                    + leftPadding, y + Spacing.getPadding());
        }
        font.setColorValue(-16777216);
    }

    public EllipsizedLabel(int x, int y, int width, FontRenderer font, String label, String url, int leftPadding) {
        super(x, y, width, font.getFontHeight() + Spacing.getPadding() * 2);
        this.font = font;
        this.label = label;
        this.leftPadding = leftPadding;
        if (url.startsWith("/")) {
            String serverAddress = Route.getInstance().getServerAddress();
            url = (new StringBuffer())
                    .append("gmm").append(serverAddress.substring(4))
                    .append(url).toString();
        }
        link = url;
        suffix = (!this.link.startsWith("gmm:") ?
                " \u0001\ued09" : "");
        updateTruncation();
    }

    private void updateTruncation() {
        if (font.stringWidth(label) > getTextWidth()
                - font.stringWidth(suffix)) {
            truncatedText = new Marquee(font, (new StringBuffer())
                    .append(label).append(suffix).toString(),
                    getTextWidth(), -14006936);
        } else {
            truncatedText = null;
        }
    }
}
