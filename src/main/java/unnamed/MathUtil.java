package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Integer maths (16.16 fixed point for mul and div), scroll easing, text wrapping and drawing
 * helpers.
 */
public class MathUtil extends LayoutBox {
    // An instance is a layout box of a document (TableLayout and its cells).
    public MathUtil(DocumentNode element, boolean shrink) {
        super(element, shrink);
    }

    public MathUtil(DocumentNode element, boolean[] mode) {
        super(element, mode);
    }

    // Scroll positions are kept with 4 fractional bits so that easing moves smoothly.
    private static final int SCROLL_SHIFT = 4;

    public static int max(int a, int b) {
        return (a > b) ? a : b;
    }

    public static int min(int a, int b) {
        return (a < b) ? a : b;
    }

    /** Product of two 16.16 fixed-point values. */
    public static int mul(int a, int b) {
        return (int) (((long) a * b) >> 16);
    }

    /** Quotient of two 16.16 fixed-point values. */
    public static int div(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    /** Length of the vector (dx, dy), rounded down. */
    public static int distance(int dx, int dy) {
        long sq = (long) dx * dx + (long) dy * dy;
        long r = (long) Math.sqrt((double) sq);
        while (r * r > sq) {
            r--;
        }
        while ((r + 1) * (r + 1) <= sq) {
            r++;
        }
        return (int) r;
    }

    /** The scroll position, in easing units, for a pixel offset. */
    public static int targetFor(int pixels) {
        return pixels << SCROLL_SHIFT;
    }

    /** The pixel offset of a scroll position in easing units. */
    public static int offsetOf(int position) {
        return position >> SCROLL_SHIFT;
    }

    /**
     * Moves pos toward target by a share of the distance that grows with the elapsed time (all of
     * it after 200 ms), and by at least one unit.
     */
    public static int stepToward(int pos, int target, int elapsed) {
        int diff = target - pos;
        if (diff == 0) {
            return pos;
        }
        int step = (int) ((long) diff * min(max(elapsed, 0), 200) / 200);
        if (step == 0) {
            step = (diff > 0) ? 1 : -1;
        }
        return pos + step;
    }

    /**
     * Breaks text into lines no wider than width: at '\n', else at the last space that fits, else
     * inside the word. The first line is narrower by indent (and stays empty when no word fits
     * there). With more lines than maxLines, the last kept line ends in "..." when ellipsize is
     * set. Always gives at least one line.
     */
    public static String[] wrapText(int width, int maxLines, FontRenderer font, String text, int indent,
            boolean ellipsize) {
        Vector out = new Vector();
        int len = text.length();
        int start = 0;
        boolean more = false;
        while (start <= len) {
            if (out.size() == maxLines) {
                more = true;
                break;
            }
            int limit = width - (out.isEmpty() ? indent : 0);
            int end = start;
            int lastSpace = -1;
            while (end < len && text.charAt(end) != '\n'
                    && font.substringWidth(text, start, end - start + 1) <= limit) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            int next;
            if (end >= len || text.charAt(end) == '\n' || text.charAt(end) == ' ') {
                next = end + 1;
            } else if (lastSpace > start) {
                end = lastSpace;
                next = lastSpace + 1;
            } else if (out.isEmpty() && indent > 0) {
                end = start;
                next = start;
            } else {
                end = max(end, start + 1);
                next = end;
            }
            out.addElement(text.substring(start, end));
            start = next;
        }
        String[] lines = new String[max(out.size(), 1)];
        if (out.isEmpty()) {
            lines[0] = "";
        } else {
            out.copyInto(lines);
        }
        if (more && ellipsize) {
            int last = lines.length - 1;
            String line = lines[last];
            int limit = width - font.stringWidth("...") - (last == 0 ? indent : 0);
            int cut = line.length();
            while (cut > 0 && font.substringWidth(line, 0, cut) > limit) {
                cut--;
            }
            lines[last] = line.substring(0, cut) + "...";
        }
        return lines;
    }

    /** The focus highlight over a widget's bounds. */
    public static void drawFocus(GraphicsContext g, int x, int y, Widget w) {
        g.setColor(0xFFB5D5F9);
        g.fillRoundRect(x, y, w.width, w.height, 6, 6);
        g.setColor(0xFF2A4568);
        g.drawRoundRect(x, y, w.width - 1, w.height - 1, 6, 6);
    }

    /** Vertical gradient from top colour to bottom colour over the rectangle. */
    public static void fillBar(GraphicsContext g, int top, int bottom, int x, int y, int w, int h) {
        for (int i = 0; i < h; i++) {
            g.setColor(blend(top, bottom, i, max(h - 1, 1)));
            g.drawLine(x, y + i, x + w - 1, y + i);
        }
    }

    private static int blend(int from, int to, int num, int den) {
        int rgb = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = (from >> shift) & 0xFF;
            int b = (to >> shift) & 0xFF;
            rgb |= (a + (b - a) * num / den) << shift;
        }
        return rgb;
    }

    /** Draws part of the image as Graphics.drawRegion does; false when there is no image. */
    public static boolean drawRegion(ImageData img, GraphicsContext g, int xSrc, int ySrc, int w, int h,
            int transform, int xDest, int yDest, int anchor) {
        if (img == null || img.image == null) {
            return false;
        }
        Graphics graphics = g.graphics;
        graphics.drawRegion(img.image, xSrc, ySrc, w, h, transform, xDest, yDest, anchor);
        return true;
    }
}
