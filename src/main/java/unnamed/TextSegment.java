/*
 * Lays out and paints one run of text that can wrap over several rows. It shares a LineState with
 * sibling segments of the same TextRoot, so a row can continue into the next segment. wrapText
 * gets each break position from findWrap, whose scan can run on into following siblings. It
 * records every row as start, length and x offset in segmentData and sets the widget height.
 * onPaint reads segmentData back, stacking rows by font height plus the gaps wrapText computed,
 * and paints a highlight behind the text while the host is locked. A run that fits on the current
 * row keeps segmentData null and is drawn as one string.
 */
package unnamed;

public final class TextSegment extends Widget {
    /**
     * Space above the first row, one part of the first row's slack.
     */
    private int topOffset;
    /**
     * Space below the first row, the rest of that slack.
     */
    private int firstRowGap;
    /**
     * Space added before the last row, set by adjustPosition.
     */
    private int otherRowGap;

    public TextHost textHost;
    public boolean focusable;

    public String text;
    // Three entries per wrapped row: start index, length and x offset.
    public short[] segmentData;

    /**
     * A segment without row data counts as one line.
     */
    public final int getLineCount() {
        if (segmentData != null) {
            return segmentData.length / 3;
        } else {
            return 1;
        }
    }

    public final FontRenderer getMetrics() {
        return textHost.styles.getFont();
    }

    public final boolean isSelectable() {
        return focusable;
    }

    /**
     * Returns null at the end of the root's children or when the next child is not a TextSegment.
     * The scan in findBreak stops there.
     */
    private static TextSegment getNextSibling(TextRoot root, int index) {
        if (index + 1 < root.children.size()) {
            Object o = root.children.elementAt(index + 1);
            if (o instanceof TextSegment) {
                return (TextSegment)o;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns a position in this segment's own coordinates. Integer.MAX_VALUE means the rest fits.
     * Integer.MIN_VALUE means the width ran out before any break chance, with the search started
     * mid-row. A newline ends the scan at the position just after it.
     */
    private final int findBreak(TextRoot root, int index, char prevChar, int textPos, int curWidth, int breakPos, int limit) {
        int[] charWidths = textHost.styles.getCharWidths();
        FontRenderer font = getMetrics();

        int len = text.length();

        while (true) {
            if (prevChar != '\n') {
                // Returns only after the limit is passed and a break is known. Starting from
                // MAX_VALUE, the scan keeps going until a break chance appears, so a full-width
                // row is never left empty.
                if (curWidth > limit && breakPos != Integer.MAX_VALUE) {
                    return breakPos;
                }

                if (textPos < len) {
                    char breakChar = text.charAt(textPos);
                    // The candidate is the last position where CharUtil.isBreak allows a break
                    // between two characters. Its width is added after it, so the text before it
                    // fits.
                    breakPos =
                            CharUtil.isBreak(prevChar, breakChar)
                            ? textPos
                            : breakPos;
                    textPos = textPos + 1;
                    // Cached widths cover characters inside the style's table. Others ask the
                    // font.
                    curWidth += (breakChar < charWidths.length)
                            ? charWidths[breakChar]
                            : font.charWidth(breakChar);
                    prevChar = breakChar;
                    continue;
                } else {
                    TextSegment next = getNextSibling(root, index);

                    int startOfSegment, nextIndex, nextBreakPos;

                    if (next != null) {
                        // The scan goes on into the next sibling in that sibling's coordinates.
                        // Position 12 in a segment of length 10 is position 2 there.
                        startOfSegment = textPos - len;

                        nextIndex = index + 1;
                        // Sentinels pass through unchanged. Only real positions are shifted.
                        nextBreakPos = (breakPos != Integer.MIN_VALUE && breakPos != Integer.MAX_VALUE)
                                    ? breakPos - len
                                    : breakPos;
                    } else {
                        // The end of the last segment was reached: MAX_VALUE if everything fits,
                        // else the last break known.
                        if (curWidth <= limit) {
                            return Integer.MAX_VALUE;
                        }
                        return breakPos;
                    }

                    int wrap = next.findBreak(root, nextIndex, prevChar, startOfSegment, curWidth, nextBreakPos, limit);

                    // A real position from the sibling is shifted back by this length: 3 there is
                    // 13 here for a length of 10.
                    if (Integer.MIN_VALUE < wrap && wrap < Integer.MAX_VALUE) {
                        return wrap + len;
                    } else {
                        return wrap;
                    }
                }
            } else {
                break;
            }
        }

        return textPos;
    }

    /**
     * The character at pos is measured up front and the scan starts after it, so a break is never
     * placed at pos itself. flag true starts breakPos at MAX_VALUE, flag false at MIN_VALUE.
     */
    private int findWrap(TextRoot root, int index, int pos, int limit, boolean flag) {
        int len = text.length();

        if (pos < len) {
            char prevChar = text.charAt(pos);
            int curWidth = getMetrics().charWidth(prevChar);

            int startOfSegment = pos + 1,
                breakPos = flag
                           ?
                           Integer.MAX_VALUE
                           : Integer.MIN_VALUE;
            return findBreak(root, index, prevChar, startOfSegment, curWidth, breakPos, limit);
        } else {
            // A start past the end is passed to the next sibling. Without one, the rest counts as
            // fitting.
            TextSegment next = getNextSibling(root, index);

            if (next != null) {
                int wrap = next.findWrap(root, index + 1, pos - len, limit, flag);
                if (wrap > Integer.MIN_VALUE && wrap < Integer.MAX_VALUE) {
                    return wrap + len;
                } else {
                    return wrap;
                }
            } else {
                return Integer.MAX_VALUE;
            }
        }
    }

    /**
     * Adds the last row's gap to the height and moves the last row's x offset, the final entry of
     * segmentData, by delta. Expects segmentData to be non-null.
     */
    public final void adjustPosition(int delta, int limit, LineState state) {
        int fontH = getMetrics().getFontHeight();
        otherRowGap = state.gapFor(limit - fontH);
        setHeight(height + otherRowGap);
        segmentData[segmentData.length - 1] += delta;
    }

    public TextSegment(TextHost host, String text, boolean focusable) {
        textHost = host;
        this.text = text;
        this.focusable = focusable;

        // A focusable segment that is already the active child invalidates its host straight away.
        if (focusable && isActiveChild()) {
            host.invalidate();
        }
    }

    /**
     * Invalidates the host only for a focusable segment gaining focus. The root repaints in either
     * case.
     */
    public final void onStateChanged(boolean hasFocus) {
        if (focusable && hasFocus) {
            textHost.invalidate();
        }
        getRootWidget().repaint();
    }

    public final void onPaint(GraphicsContext graphics, int x, int y) {
        TextStyle styles = textHost.styles;
        FontRenderer font = styles.getFont();
        int textColor = styles.colorFor(4);

        // While this segment is the active child, the host is invalidated on each paint unless it
        // is locked.
        if (isActiveChild() && !textHost.isLocked()) {
            textHost.invalidate();
        }

        boolean locked = textHost.isLocked();

        if (segmentData == null) {
            if (locked) {
                graphics.setColor(0xFFB5D5F9);
                graphics.fillRect(x, y, font.stringWidth(text), font.getFontHeight());
            }
            graphics.setColor(textColor);
            font.drawString(graphics, text, x, y);
        } else {
            // Rows outside the clip are skipped but still advance rowY, so later rows keep their
            // places.
            int rowY = y + topOffset;
            int clipTop = graphics.getClipY();
            int clipHeight = graphics.getClipHeight();
            int lineH = font.getFontHeight();
            for (int i3 = 0; i3 < segmentData.length; i3 += 3) {
                boolean isVisible =
                        !(clipTop >= rowY + lineH || rowY >= clipTop + clipHeight);
                if (isVisible) {
                    short rowStart = segmentData[i3 + 0];
                    short rowLength = segmentData[i3 + 1];
                    if (locked) {
                        graphics.setColor(0xFFB5D5F9);
                        graphics.fillRect(x + segmentData[i3 + 2], rowY, font.substringWidth(text, rowStart, rowLength), font.getFontHeight());
                    }
                    graphics.setColor(textColor);
                    font.drawSubstring(graphics, text, rowStart, rowLength, x + segmentData[i3 + 2], rowY);
                }
                rowY += lineH;
                // The first row's gap follows row 0. The last row's gap follows the second-to-last
                // row. With three rows (9 entries), i3 == 3 adds it. With two rows, both gaps
                // follow row 0.
                if (i3 == 0) {
                    rowY += firstRowGap;
                }
                if (i3 == (segmentData.length - 6)) {
                    rowY += otherRowGap;
                }
            }
        }

        int debugFlag = HtmlPage.debugFlag;
        // Debug outlines of the row layout, drawn while HtmlPage.debugFlag is set.
        if (debugFlag != 0) {
            graphics.setColor(0x00FF00);
            graphics.drawRect(x, y, width - 1, height - 1);
            if (getLineCount() > 1) {
                int lineH = font.getFontHeight();

                graphics.setColor(0xFF0000);
                graphics.drawLine(x, y, x, y + topOffset);
                int rowY = y + topOffset;

                int i1 = 0;
                while (i1 < segmentData.length) {
                    graphics.setColor(0x0000FF);
                    graphics.drawRect(x + segmentData[i1 + 2], rowY, font.substringWidth(text, segmentData[i1 + 0], segmentData[i1 + 1]), lineH - 1);
                    rowY += lineH;

                    if (i1 == 0) {
                        graphics.setColor(0xFF0000);
                        graphics.drawLine(x + 2, rowY, x + 2, rowY + firstRowGap);
                        rowY += firstRowGap;
                    }

                    if (i1 == (segmentData.length - 6)) {
                        graphics.setColor(0xFF0000);
                        graphics.drawLine(x + 4, rowY, x + 4, rowY + otherRowGap);
                        rowY += otherRowGap;
                    }
                    i1 += 3;
                }
            }
        }
    }

    /**
     * Starts by zeroing the three gaps. A start of -1 asks findWrap for the first break. The
     * method returns start minus the text length, the next break measured from the end of this
     * text.
     */
    public final int wrapText(int index, LineState state, int start, int offset, int newOffset) {
        topOffset = 0;
        firstRowGap = 0;
        otherRowGap = 0;

        final TextRoot root = (TextRoot)parent;
        final FontRenderer font = getMetrics();
        final int maxWidth = width;
        final int fontH = font.getFontHeight();
        // Width left on the current row. It equals the full width only when the row is empty,
        // which is what the flag passed to findWrap tells it.
        int curWidth = state.remainingWidth(fontH);

        if (start == -1) {
            boolean flag = (curWidth == maxWidth);
            // A MIN_VALUE result clamps to 0. The first row is then empty, and the text begins on
            // the next row.
            start = Math.max(0, findWrap(root, index, 0, curWidth, flag));
        }

        int len = text.length();
        // A break inside the text, or right at its end, means the text wraps. Otherwise it fits on
        // the current row.
        if (start <= len) {
            StringBuffer buffer = new StringBuffer();

            // state.rowHeight is the current row's height. Its slack over fontH is split
            // into topOffset above the first row and firstRowGap below it. For example, 20 and 12
            // leave 8 to split.
            int totalHeight = Math.max(state.rowHeight, fontH);
            state.rowHeight = totalHeight;
            topOffset = state.gapFor(totalHeight - fontH);
            firstRowGap = totalHeight - fontH - topOffset;

            int segEnd = 0;
            do {
                int segBegin = segEnd;
                segEnd = start;

                // One trailing character at or below a space is left out of the row's length and
                // width.
                int trimmedEnd =
                        (segEnd > segBegin && text.charAt(segEnd - 1) <= ' ')
                        ? segEnd - 1
                        : segEnd;

                // Row start and length are stored as chars and later copied into shorts, so
                // positions must fit in 16 bits.
                buffer.append((char)segBegin);
                buffer.append(((char)(trimmedEnd - segBegin)));

                int textW = font.substringWidth(text, segBegin, trimmedEnd - segBegin);
                textW = Math.min(textW, maxWidth);

                if (offset != newOffset) {
                    ((TextRoot)parent).adjustPosition(offset, newOffset, state);
                    offset = newOffset;
                }

                state.placeLine(textW, fontH, state.rowHeight, 0);

                // The x offset is the row start plus the padding LineState gives for the width
                // left unused on the row.
                buffer.append((char)(state.lineStart + state.paddingFor(curWidth - textW)));

                // Ends the row, after which the full width is available again for the next one.
                state.commitRow(state.rowHeight);
                curWidth = state.remainingWidth(fontH);
                boolean flag = (curWidth == maxWidth);
                // Each row after the first adds one font height. With rowHeight 20, fontH 12 and
                // three rows, the total is 20 + 12 + 12 = 44.
                totalHeight += fontH;
                // Never moves backwards. A result below segEnd keeps the next row starting at
                // segEnd.
                start = Math.max(segEnd, findWrap(root, index, segEnd, curWidth, flag));
            } while (start <= len);

            // The text after the last break becomes the final row, placed without committing it,
            // so following content can join the same row.
            buffer.append((char)segEnd);
            buffer.append(((char)(text.length() - segEnd)));

            int lastW = font.substringWidth(text, segEnd, text.length() - segEnd);
            lastW = Math.min(lastW, state.remainingWidth(fontH));
            state.placeLine(lastW, fontH, 0, 0);
            buffer.append((char)state.lineStart);

            // Three shorts per row, in the order onPaint reads them.
            segmentData = new short[buffer.length()];
            for (int i = 0; i < segmentData.length; i++) {
                segmentData[i] = ((short)buffer.charAt(i));
            }

            setHeight(totalHeight);
            return start - len;
        } else {
            // Not wrapped: one line no wider than the widget, shifted right to where the shared
            // row currently starts.
            int preferredWidth = Math.min(font.stringWidth(text), maxWidth);

            state.placeLine(preferredWidth, fontH, 0, 0);

            segmentData = null;
            setX(posX + state.lineStart);
            setWidth(preferredWidth);
            setHeight(fontH);
            return start - len;
        }
    }
}
