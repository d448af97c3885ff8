/*
 * Displays text as lines that layoutText builds. It produces either one line, optionally cut with
 * "...", or lines wrapped by MathUtil.wrapText up to maxLines, and sets the height to line count
 * times lineHeight. onPaint draws the lines one lineHeight apart with the chosen alignment and
 * restores the graphics colour and renderer afterwards. Setters lay the text out again, while some
 * constructors fill lines directly without layoutText.
 */
package unnamed;

public class TextBox extends Widget {
    public FontRenderer font;
    public String text;
    public String[] lines;
    /**
     * Integer.MAX_VALUE means no limit; getMeasuredHeight then also returns Integer.MAX_VALUE.
     */
    private int maxLines;
    private int lineHeight;
    public int textColor;
    /**
     * onPaint treats 1 as centred, 2 as right-aligned and anything else as left.
     */
    public int alignment;
    private boolean ellipsize;

    public String toString() {
        return super.toString();
    }

    public final void drawLine(GraphicsContext g, String line, int x, int y) {
        g.setColor(this.textColor);
        g.setRenderer(this.font);
        // The font's own colour is restored after drawing, so this box's colour does not stay on
        // the font.
        int savedColor = this.font.getColor();
        this.font.setColorValue(this.textColor);
        g.drawString(line, x, y);
        this.font.setColorValue(savedColor);
    }

    public final int getMeasuredHeight() {
        return this.maxLines != Integer.MAX_VALUE ? this.maxLines * this.font.getFontHeight() : Integer.MAX_VALUE;
    }

    public final void setText(String newText) {
        String previous = this.text;
        this.text = newText;
        // Setting null or the same text keeps the existing lines.
        if (newText != null && !newText.equals(previous)) {
            this.layoutText();
        }

    }

    public final void onResize(int oldX, int oldWidth) {
        // Layout depends on width only when wrapping or ellipsizing, so other resizes skip it.
        if (oldWidth != this.width && (this.maxLines > 1 || this.ellipsize)) {
            this.layoutText();
        }

    }

    public final void onMove(int newWidth, int newHeight) {
        if (newWidth != this.width) {
            // The width becomes the smaller of the given width and the widest unwrapped text line.
            this.setWidth(Math.min(newWidth, this.getWidth()));
        }

    }

    public final void setEllipsize(boolean ellipsize) {
        this.ellipsize = ellipsize;
        this.layoutText();
    }

    public final void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        this.layoutText();
    }

    public final int getWrappedWidth() {
        int maxWidth = 0;

        for(int index = 0; index < this.lines.length; ++index) {
            // Measures the laid-out lines, whereas getWidth measures the raw text split at
            // newlines.
            int lineWidth = TextMeasurer.measure(this.font, this.lines[index], null)[0];
            maxWidth = lineWidth > maxWidth ? lineWidth : maxWidth;
        }

        return maxWidth;
    }

    public final int getWidth() {
        int maxWidth = 0;
        int start = 0;

        while (true) {
            // "ab\ncde" is measured as "ab" and "cde"; a trailing newline adds an empty last line.
            int newline = this.text.indexOf("\n", start);
            int length;
            if (newline == -1) {
                length = this.text.length() - start;
            } else {
                length = newline - start;
            }

            String line = this.text.substring(start, start + length);
            int lineWidth = TextMeasurer.measure(this.font, line, null)[0];
            maxWidth = Math.max(maxWidth, lineWidth);
            if (newline == -1) {
                return maxWidth;
            }

            start = newline + 1;
        }
    }

    public final void onPaint(GraphicsContext g, int x, int y) {
        int savedColor = g.getPaintColor();
        FontRenderer savedRenderer = g.getRenderer();
        int index = 0;

        // Stops when lines run out or y reaches the widget bottom, so lines past the height are
        // not drawn.
        for(int bottom = y + this.height; index < this.lines.length && y < bottom; y += this.lineHeight) {
            int lineX;
            switch(this.alignment) {
            case 0:
            default:
                lineX = x + 0;
                break;
            case 1:
                // Example: width 100 and a 41-pixel line give an offset of 50 - 20 = 30.
                lineX = x + (this.width - 0 >> 1) - (this.font.stringWidth(this.lines[index]) >> 1);
                break;
            case 2:
                lineX = x + (this.width - 0) - this.font.stringWidth(this.lines[index]);
            }

            if (index == 0) {
                switch(this.alignment) {
                case 0:
                    this.drawLine(g, this.lines[index++], lineX + 0 + 0, y);
                    break;
                default:
                    this.drawLine(g, this.lines[index++], lineX + 0, y);
                }
            } else {
                this.drawLine(g, this.lines[index++], lineX, y);
            }
        }

        g.setColor(savedColor);
        g.setRenderer(savedRenderer);
    }

    public final void layoutText() {
        // Null text leaves the previous lines in place.
        if (this.text != null) {
            String[] wrapped;
            if (this.maxLines == 1) {
                String line = this.text;
                if (this.ellipsize) {
                    int available = this.width - 0;
                    if (this.font.stringWidth(line) > available) {
                        // cut the line so that it fits together with a trailing ellipsis
                        String ellipsis = "...";
                        // The ellipsis width is taken off the available width first so the cut
                        // text plus "..." stays within it.
                        int limit = available - this.font.stringWidth(ellipsis);

                        // Starting at 2 keeps at least one character before "...". If the first 6
                        // characters overflow, 5 are kept. A line of one character stays as is.
                        for(int end = 2; end <= line.length(); ++end) {
                            if (this.font.substringWidth(line, 0, end) > limit) {
                                StringBuffer builder = new StringBuffer();
                                line = builder.append(line.substring(0, end - 1)).append("...").toString();
                                break;
                            }
                        }
                    }
                }

                wrapped = new String[]{line};
            } else {
                wrapped = MathUtil.wrapText(this.width - 0, this.maxLines, this.font, this.text, 0, true);
            }

            this.lines = wrapped;
            // The height follows the line count, so the box grows or shrinks with wrapping.
            this.setHeight(this.lines.length * this.lineHeight);
            this.repaint();
        }

    }

    public TextBox(int x, int y, int width, FontRenderer font, String text, boolean ellipsize) {
        super(x, y, width, font.getFontHeight());
        this.textColor = -16777216;
        this.font = font;
        this.maxLines = 1;
        this.ellipsize = ellipsize;
        this.lineHeight = font.getFontHeight();
        // lines is still null here, so non-null text is always laid out; null text leaves lines
        // null.
        this.setText(text);
    }

    public TextBox(int x, int y, FontRenderer font, String text) {
        // The width is the text's own width, so the single line is not wrapped or cut.
        super(x, y, font.stringWidth(text), font.getFontHeight());
        this.textColor = -16777216;
        this.text = text;
        this.lines = new String[]{text};
        this.font = font;
        this.maxLines = 1;
        this.lineHeight = font.getFontHeight();
        this.alignment = 0;
    }

    public TextBox(FontRenderer font, String text) {
        super();
        this.textColor = -16777216;
        this.text = text;
        this.lines = new String[]{text};
        this.font = font;
        // With no line limit, the text stays one unwrapped line until something calls layoutText.
        this.maxLines = Integer.MAX_VALUE;
        this.lineHeight = font.getFontHeight();
    }

    public TextBox(int x, int y, int width, FontRenderer font, String text) {
        super(x, y, width, 0);
        this.textColor = -16777216;
        this.text = text;
        // Wraps with the font parameter because this.font is assigned only after this call.
        this.lines = MathUtil.wrapText(width, Integer.MAX_VALUE, font, text, 0, true);
        this.setHeight(this.lines.length * font.getFontHeight());
        this.font = font;
        this.maxLines = Integer.MAX_VALUE;
        this.lineHeight = font.getFontHeight();
        this.alignment = 0;
    }

    public TextBox(int x, int y, int width, int maxLines, FontRenderer font, String text) {
        super(x, y, width, 0);
        this.textColor = -16777216;
        this.text = text;
        // Wraps at most maxLines lines.
        this.lines = MathUtil.wrapText(width, maxLines, font, text, 0, true);
        this.setHeight(this.lines.length * font.getFontHeight());
        this.font = font;
        this.maxLines = maxLines;
        this.lineHeight = font.getFontHeight();
        this.alignment = 0;
    }
}
