/*
 * Draws a row of tabs above a bordered content area and tracks which tab is selected. Each item is
 * a GraphicsContext whose text is the tab label and whose parent widget is that tab's content.
 * Left and right keys change selectedIndex, and layoutTabs then recomputes the target scroll shift
 * and which scroll buttons to show. updateScroll moves the drawn position toward that target over
 * time. onPaint draws the frame, each tab, its arrows and the scroll buttons, then restores the
 * caller's clip before calling the superclass.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class TabBar extends OutlinedBox
{
	public final FontRenderer font;
	private boolean showArrows;
	private int arrowMode;  // 0=right scroll button only 1=left scroll button only 2=both buttons 3=no buttons
	private int scrollPos = 0;
	private int scrollShift = 0;  // target scroll position of the tab strip
	public int selectedIndex;
	private int hoverIndex = -1;
	private Vector items;
	private final int tabHeight;
	private final int arrowSize;
	private final static int[] normalEdgeColors = new int[] { 0xFF2A4568, 0x999C9F, 0x999C9F, 0x999C9F };
	private final static int[] hoverEdgeColors = new int[] { 0xFF2A4568, 0x025EC6, 0x025EC6, 0x025EC6 };
	private final static int[][] selectedCornerColors = new int[][] { new int[] { 0xFFFFFF, 0xFFFFFF, 0xFFFFFF },
			new int[] { 0xFFFFFF, 0xFFFFFF, OutlinedBox.outlineColors[0] }, new int[] { 0xFFFFFF, OutlinedBox.outlineColors[0], OutlinedBox.outlineColors[1] } };
	private final static int[][] normalCornerColors = new int[][] { new int[] { 0xFFFFFF, 0xFFFFFF, 0xFFFFFF }, new int[] { 0xFFFFFF, 0xFFFFFF, normalEdgeColors[0] },
			new int[] { 0xFFFFFF, normalEdgeColors[0], normalEdgeColors[1] } };
	private final static int[][] hoverCornerColors = new int[][] { new int[] { 0xFFFFFF, 0xFFFFFF, 0xFFFFFF }, new int[] { 0xFFFFFF, 0xFFFFFF, hoverEdgeColors[0] },
			new int[] { 0xFFFFFF, hoverEdgeColors[0], hoverEdgeColors[1] } };

	/**
	 * The superclass sees the key first. Left and right only act when it returns -1, and both
	 * return -2 even at the first or last tab, so the key counts as handled without any change.
	 */
	@Override
	public final int findIndex(KeyEvent event)
	{
		int key = super.findIndex(event);
		if (key == -1)
		{
			switch (event.action)
			{
				case 3: // left
				{
					if (selectedIndex > 0)
					{
						--selectedIndex;
						layoutTabs();
						refreshContent();
					}

					return -2;
				}
				case 4: // right
				{
					if (selectedIndex < (items.size() - 1))
					{
						++selectedIndex;
						layoutTabs();
						refreshContent();
					}

					return -2;
				}
				default:
				{
					break;
				}
			}
		}
		return key;
	}

	private int itemWidth(final int index)
	{
		// Tab width is the text width plus a border of lastColorIndex on each side, plus 4, plus 8
		// when arrows are shown. For example, text 40 and lastColorIndex 3 give 40+6+4=50, or 58
		// with arrows. Callers add a further 4 pixels between tabs.
		return ((((GraphicsContext) items.elementAt(index)).getTextWidth() + OutlinedBox.lastColorIndex * 2) + 4) + (((!showArrows) ? 0 : 8));
	}

	public final Widget getSelectedContent()
	{
		return ((GraphicsContext) items.elementAt(selectedIndex)).parent;
	}

	public final Widget getChild()
	{
		return (childCount() > 0) ? getChild(0) : null;
	}

	public final int getPreferredWidth()
	{
		return 750;
	}

	private void refreshContent()
	{
		// Called after a keyboard selection change. Focus goes to the child's active root if
		// getRootIfActive gives one, otherwise to the child itself.
		final Widget active = getChild();
		if (active != null)
		{
			final Widget content = active.getRootIfActive();
			if (content == null)
			{
				active.requestFocus();
			}
			else
			{
				content.requestFocus();
			}
		}
	}

	public final void updateScroll(final int deltaTime)
	{
		super.updateScroll(deltaTime);
		// scrollShift is the target set by layoutTabs. scrollPos steps toward MathUtil's target
		// for it by an amount based on deltaTime, with a repaint on each step until the two match.
		final int targetPos = MathUtil.targetFor(scrollShift);
		if (scrollPos != targetPos)
		{
			scrollPos = MathUtil.stepToward(scrollPos, targetPos, deltaTime);
			repaint();
		}
	}

	public final void setSelectedIndex(final int i)
	{
		// Unlike the key path, this does not call refreshContent, so focus stays where it was.
		selectedIndex = i;
		layoutTabs();
	}

	public final Vector getItems()
	{
		// Builds a new Vector holding the same item references, so adding or removing entries in
		// it leaves the bar's own list unchanged.
		final Vector temp = new Vector();
		for (Enumeration e = items.elements(); e.hasMoreElements();)
		{
			temp.addElement(e.nextElement());
		}
		return temp;
	}

	public final void setItems(final Vector newItems)
	{
		// This neither relays out nor checks selectedIndex; setSelectedIndex afterwards runs
		// layoutTabs against the new list.
		final Vector temp = new Vector();
		for (Enumeration e = newItems.elements(); e.hasMoreElements();)
		{
			temp.addElement(e.nextElement());
		}
		items = temp;
	}

	public TabBar(final int x, final int y, final int width, final int height, final FontRenderer font, final boolean showArrows)
	{
		super(x, y, width, height);
		this.font = font;
		// The strip is one font line tall plus a top and bottom border, and the scroll button
		// arrows are 4 pixels smaller.
		tabHeight = font.getFontHeight() + OutlinedBox.lastColorIndex * 2;
		arrowSize = tabHeight - 4;
		items = new Vector();
		this.showArrows = showArrows;
	}

	public final int getViewHeight()
	{
		// Box height minus both borders and the tab strip.
		return (this.height - OutlinedBox.lastColorIndex * 2) - tabHeight;
	}

	public final int getContentTop()
	{
		return OutlinedBox.lastColorIndex + tabHeight;
	}

	private void layoutTabs()
	{
		int selL = 0;
		int totalW = 0;
		// elementAt needs selectedIndex inside the list, so layout requires at least one item.
		final Widget activeWidget = ((GraphicsContext) items.elementAt(selectedIndex)).parent;
		clearLayout();
		setActiveItem(activeWidget);
		// lay out tabs
		for (int i = 0; i < items.size(); ++i)
		{
			// selL is the left edge of the selected tab, the sum of the earlier tab widths plus
			// their 4-pixel gaps. totalW sums every tab plus its gap.
			if (i < selectedIndex) selL += 4 + itemWidth(i);
			totalW += 4 + itemWidth(i);
		}
		// center of selected content
		final int selectionCenter = (selL + (selL + itemWidth(selectedIndex))) / 2;
		totalW -= 4;  // last separator is added in the loop above
		if (totalW >= width)
		{
			// can't fit all tabs in view, have to scroll them around
			int scrollOffset;
			// With width 200 and totalW 500, a centre of 100 gives 100+100<500, so the offset is
			// max(0,0)=0 and mode 0. A centre of 450 gives 550>=500, so the offset is 300 and mode
			// 1.
			if ((selectionCenter + width / 2) < totalW)
			{
				// center selected tab if at all possible
				scrollOffset = Math.max(0, selectionCenter - width / 2);
				arrowMode = ((scrollOffset == 0) ? 0 : 2);
			}
			else
			{
				// otherwise we know we're at the right edge.
				scrollOffset = totalW - width;
				arrowMode = 1;
			}
			int x = 0;
			// The spans, gaps included, reach past totalW, so some tab covers any offset chosen
			// above. The shift is the offset itself, not snapped to a tab edge.
			for (int i = 0; i < items.size(); ++i)
			{
				final int width = itemWidth(i);
				if (scrollOffset >= x && scrollOffset < (x + width + 4))
				{
					scrollShift = -scrollOffset;
					break;
				}
				x += width + 4;
			}
		}
		else
		{
			// Everything fits, so there is no shift and no scroll buttons (mode 3).
			scrollShift = 0;
			arrowMode = 3;
		}
		repaint();
	}

	private void drawScrollButton(final GraphicsContext g, final int x, final int y, final boolean right)
	{
		// The left button sits at x. The right button sits at the box's right edge, drawn
		// arrowSize/2 + 4 pixels in from it.
		if (!right) drawButtonFrame(g, x, y, right);
		else drawButtonFrame(g, (x + width) - arrowSize / 2 - 2 - 2, y, right);
	}

	private void drawArrow(final GraphicsContext g, final int x, final int y, final int width, final boolean right)
	{
		g.setColor(0xFF000000);
		int start;
		if (!right) start = x + OutlinedBox.lastColorIndex + 2;
		else start = x + width - OutlinedBox.lastColorIndex - 2;
		// Three vertical lines grow by one pixel each step away from start, forming a small
		// triangle whose tip points left, or right when right is true. The tip is half a font
		// height plus a border above y.
		final int top = (y - font.getFontHeight() / 2) - OutlinedBox.lastColorIndex;
		final int maxSize = 3;
		for (int i = 0; i < maxSize; ++i)
		{
			final int size = ((right) ? (-i) : (i));
			g.drawLine(start + size, top + i, start + size, top - i);
		}
	}

	private void drawButtonFrame(final GraphicsContext g, final int x, final int y, final boolean right)
	{
		final int arrowX = x + 2;
		g.setColor(0xFFFFFFFF);
		// White fill, a black outline, an inner outline in colors[1], then a triangle of
		// arrowSize/2-1 lines centred vertically in the button.
		g.fillRect(x, y, arrowSize / 2 + 4, arrowSize + 4);
		g.setColor(0xFF000000);
		g.drawRect(x, y, arrowSize / 2 + 4, arrowSize + 4);
		g.setColor(colors[1]);
		g.drawRect(x + 1, y + 1, arrowSize / 2 + 4 - 2, arrowSize + 4 - 2);
		g.setColor(0xFF2A4568);
		final int arrowY = y + arrowSize / 2 + 2;
		for (int i = 0; i < arrowSize / 2 - 1; ++i)
		{
			final int size2 = (right) ? (-i) : (i);
			final int offset = (right) ? (arrowSize / 2) : (0);
			g.drawLine(arrowX + size2 + offset, arrowY + i, arrowX + size2 + offset, arrowY - i);
		}
	}

	public final void onPaint(final GraphicsContext g, final int x, final int y)
	{
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipW = g.getClipWidth();
		final int clipH = g.getClipHeight();
		// drawRect covers width+1 pixels, so the clip is one pixel larger. The caller's clip is
		// restored before super.onPaint.
		g.clipRect(x, y, width + 1, height + 1);
		g.setColor(colors[OutlinedBox.lastColorIndex]);
		// Fills the content area below the strip, then draws lastColorIndex nested rectangles,
		// each inset one more pixel.
		g.fillRect(x, y + tabHeight, width, height - tabHeight);
		for (int i = 0; i < OutlinedBox.lastColorIndex; ++i)
		{
			g.setColor(colors[i]);
			g.drawRect(x + i, (y + tabHeight) + i, width - i * 2, (height - tabHeight) - i * 2);
		}
		// draw tabs
		int startX = x + MathUtil.offsetOf(scrollPos);
		for (int i = 0; i < items.size(); ++i)
		{
			final int tabW = itemWidth(i);
			int[][] cornerColors;
			int[] edgeColors;
			// The selected style wins over hover, and hover over normal.
			if (i == selectedIndex)
			{
				g.setColor(0xFFFFFFFF);
				cornerColors = selectedCornerColors;
				edgeColors = colors;
			}
			else if (i == hoverIndex)
			{
				g.setColor(0x025EC6);
				cornerColors = hoverCornerColors;
				edgeColors = hoverEdgeColors;
			}
			else
			{
				g.setColor(0x999C9F);
				cornerColors = normalCornerColors;
				edgeColors = normalEdgeColors;
			}
			g.fillRect(startX, y + OutlinedBox.lastColorIndex, tabW, tabHeight - OutlinedBox.lastColorIndex);
			// the selected tab gets a two-colour bar over its top half
			if (i == selectedIndex)
			{
				MathUtil.fillBar(g, 0x999C9F, 0xFFFFFFFF, startX + OutlinedBox.lastColorIndex, y, tabW - OutlinedBox.lastColorIndex * 2, tabHeight / 2);
			}
			else
			{
				// non-selected tabs have a single color across
				g.fillRect(startX + OutlinedBox.lastColorIndex, y, tabW - OutlinedBox.lastColorIndex * 2, tabHeight);
			}
			// draw corners and edges with the tab's edge colors
			final int savedColors[] = colors;
			// The tab colours are swapped into this box's outline colours here and restored below.
			setOutlineColors(edgeColors);
			// A 3x3 mask of corner pixels, where 0xFFFFFF entries are skipped, is drawn at the
			// left corner and mirrored at tabW - k on the right.
			for (int j = 0; j < 3; ++j)
			{
				for (int k = 0; k < 3; ++k)
				{
					if (cornerColors[j][k] != 0xFFFFFF)
					{
						g.setColor(cornerColors[j][k]);
						g.fillRect(startX + k, y + j, 1, 1);
						g.fillRect(startX + tabW - k, y + j, 1, 1);
					}
				}
				g.setColor(colors[j]);
				final int H = y + OutlinedBox.lastColorIndex;
				// The sides of the selected tab run further down (tabHeight - 3 + j) than those of
				// other tabs (tabHeight - 4).
				final int H2 = (i != selectedIndex) ? (4) : (3 - j);
				// left vertical
				g.drawLine(startX + j, H, startX + j, H + tabHeight - H2);
				// top
				g.drawLine(startX + OutlinedBox.lastColorIndex, y + j, startX + tabW - OutlinedBox.lastColorIndex, y + j);
				// right vertical
				g.drawLine(startX + tabW - j, H, startX + tabW - j, H + tabHeight - H2);
			}
			// blank out bottom edge if selected
			if (i == selectedIndex)
			{
				// Covers the content border under the selected tab so it opens into the area
				// below.
				g.setColor(0xFFFFFFFF);
				g.fillRect(startX + OutlinedBox.lastColorIndex, y + tabHeight, tabW - OutlinedBox.lastColorIndex * 2 + 1, OutlinedBox.lastColorIndex);
			}
			setOutlineColors(savedColors);
			// A one-pixel highlight line just below the top edge, lighter for the selected tab.
			g.setColor((i != selectedIndex) ? (0xA9BAC2) : (0xD4F2FF));
			g.fillRect(startX + OutlinedBox.lastColorIndex, y + 1, tabW - OutlinedBox.lastColorIndex * 2, 1);
			font.setColorValue((i != selectedIndex) ? (0xFFEDEDED) : (0xFF000000));
			// Centres the label horizontally inside the tab.
			final int textX = startX + (tabW - ((GraphicsContext) items.elementAt(i)).getTextWidth()) / 2;
			g.setRenderer(font);
			((GraphicsContext) items.elementAt(i)).copyTextTo(g, textX, y + 4);
			if (showArrows)
			{
				// left arrow
				if (i > 0 && i == selectedIndex)
				{
					drawArrow(g, startX, y + tabHeight, tabW, false);
				}
				// right arrow
				if (i + 1 < items.size() && i == selectedIndex)
				{
					drawArrow(g, startX, y + tabHeight, tabW, true);
				}
			}
			// Advances by the same width plus 4-pixel gap that layoutTabs uses, so drawn positions
			// match the computed shift.
			startX += tabW + 4;
		}
		// Mode 3, the all-fit case, falls to default and draws no buttons.
		switch (arrowMode)
		{
			default:
			{
				break;
			}
			case 2:
			{
				drawScrollButton(g, x, y, true);
				drawScrollButton(g, x, y, false);
				break;
			}
			case 0:
			{
				drawScrollButton(g, x, y, true);
				break;
			}
			case 1:
			{
				drawScrollButton(g, x, y, false);
				break;
			}
		}
		// The caller's clip is put back before the superclass paints.
		g.setClip(clipX, clipY, clipW, clipH);
		super.onPaint(g, x, y);
	}
}
