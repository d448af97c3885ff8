package unnamed;

/**
 * A focusable text row: wrapped text with an indicator column on the left and an optional
 * shortcut key on the right, painted in the colours of its DialogCallback. Firing it (key 7) or
 * pressing its shortcut returns -3.
 */
public class TextItem extends Widget {
    /** Space above and below the text. */
    public static final int PADDING = 4;

    public String text;
    public String[] lines;
    public FontRenderer defaultFont;
    public FontRenderer[] lineFonts;
    public int maxLineIndex;
    public final int indent;
    public final boolean linkable;
    public final DialogCallback style;
    public final int mode;
    public final ImageData icon;
    private int maxLines = Integer.MAX_VALUE;
    private int color;
    private int focusedColor;
    private char indicator;
    private char shortcut;

    public TextItem(int x, int y, int width, int indent, int flags, FontRenderer font, String text,
            boolean linkable, DialogCallback style) {
        this(x, y, width, indent, flags, font, text, linkable, style, 0, null, null);
    }

    /**
     * indent is the width of the indicator column; mode aligns the lines (0 left, 1 centre,
     * 2 right); lineFonts gives fonts to the first lines; icon is drawn before the text.
     */
    public TextItem(int x, int y, int width, int indent, int flags, FontRenderer font, String text,
            boolean linkable, DialogCallback style, int mode, FontRenderer[] lineFonts, ImageData icon) {
        super(x, y, width, 0);
        this.indent = indent;
        this.defaultFont = font;
        this.text = text;
        this.linkable = linkable;
        this.style = style;
        this.mode = mode;
        this.lineFonts = (lineFonts != null) ? lineFonts : new FontRenderer[0];
        this.icon = icon;
        if (style != null) {
            color = style.textColor;
            focusedColor = style.focusedTextColor;
        } else {
            color = focusedColor = font.getColor();
        }
        refresh(false);
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
        refresh(true);
    }

    public final void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        refresh(true);
    }

    public final void setColors(int color, int focusedColor) {
        this.color = color;
        this.focusedColor = focusedColor;
        repaint();
    }

    /** A mark drawn in the indicator column, shown when visible is set. */
    public final void setIndicator(char mark, boolean visible) {
        indicator = visible ? mark : 0;
        repaint();
    }

    /** A key that fires the item from anywhere in its container; shown at the right edge. */
    public final void setShortcut(char key, boolean enabled) {
        shortcut = enabled ? key : 0;
        refresh(true);
    }

    public final boolean matchesShortcut(KeyEvent key) {
        return shortcut != 0 && key.getCharValue() == shortcut;
    }

    public boolean isSelectable() {
        return stateFlag;
    }

    public int findIndex(KeyEvent key) {
        return (isActiveChild() && key.action == 7) || matchesShortcut(key) ? -3 : -1;
    }

    private int textLeft() {
        return indent + ((icon != null) ? icon.getWidth() + 2 : 0);
    }

    private int textWidth() {
        int w = width - textLeft() - PADDING;
        if (shortcut != 0) {
            w -= defaultFont.charWidth(shortcut) + PADDING;
        }
        return Math.max(w, 1);
    }

    /** The font of a line: its own from lineFonts when there is one, else the default font. */
    public FontRenderer getCell(int line, boolean paintNow) {
        return (line < lineFonts.length) ? lineFonts[line] : defaultFont;
    }

    /** Height: the padding above and below plus the height of each line. */
    public void measure(boolean paintNow) {
        int h = PADDING * 2;
        for (int i = 0; i < lines.length; i++) {
            h += getCell(i, paintNow).getFontHeight();
        }
        if (icon != null) {
            h = Math.max(h, icon.getHeight() + PADDING * 2);
        }
        setHeight(h);
    }

    /** Wraps the text again to the width and line limit, measures, and repaints when paintNow. */
    public void refresh(boolean paintNow) {
        lines = (text == null) ? new String[0]
                : MathUtil.wrapText(textWidth(), maxLines, defaultFont, text, 0, true);
        maxLineIndex = lines.length - 1;
        measure(paintNow);
        if (paintNow) {
            repaint();
        }
    }

    public void onResize(int oldX, int oldWidth) {
        if (oldWidth != width) {
            refresh(true);
        }
    }

    public void onPaint(GraphicsContext g, int x, int y) {
        boolean focused = isActiveChild() && isSelectable();
        if (style != null) {
            style.paintBackground(g, x, y, this, focused);
        } else if (focused) {
            MathUtil.drawFocus(g, x, y, this);
        }
        int textColor = focused ? focusedColor : color;
        int left = x + textLeft();
        int top = y + PADDING;
        if (icon != null) {
            g.drawImage(icon, x + indent, top);
        }
        if (indicator != 0) {
            drawChar(g, defaultFont, indicator, textColor, x + (indent - defaultFont.charWidth(indicator)) / 2, top);
        }
        if (shortcut != 0) {
            drawChar(g, defaultFont, shortcut, textColor, x + width - PADDING - defaultFont.charWidth(shortcut), top);
        }
        int w = textWidth();
        for (int i = 0; i < lines.length; i++) {
            FontRenderer font = getCell(i, true);
            int lineW = font.stringWidth(lines[i]);
            int lx = left + ((mode == 1) ? (w - lineW) / 2 : (mode == 2) ? w - lineW : 0);
            int saved = font.getColor();
            font.setColorValue(textColor);
            font.drawString(g, lines[i], lx, top);
            font.setColorValue(saved);
            if (linkable) {
                g.setColor(textColor);
                g.drawLine(lx, top + font.getBaseline() + 1, lx + lineW - 1, top + font.getBaseline() + 1);
            }
            top += font.getFontHeight();
        }
    }

    private static void drawChar(GraphicsContext g, FontRenderer font, char c, int color, int x, int y) {
        int saved = font.getColor();
        font.setColorValue(color);
        font.drawString(g, String.valueOf(c), x, y);
        font.setColorValue(saved);
    }
}
