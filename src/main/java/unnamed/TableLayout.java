/*
 * Lays out a table. collectCells gathers header nodes, stored first in cells, and body cells after
 * them. computeLayout gives each body cell a row and column from rowspan and colspan, then sizes
 * the columns from the cells' minimum, maximum and natural widths. It then places the cells row by
 * row and stretches cells that end in the same row to one height. relayout only measures, filling
 * minWidth and prefWidth; setExtent does the full layout and reports the height.
 */
package unnamed;

public final class TableLayout extends MathUtil {
	private int headerCount;
	public final void setExtent(int extent, SizeListener listener, boolean flag) {
		// Lays out again when the layout is not yet dirty, when the extent changed, or when a
		// listener is waiting for the height.
		if (!dirty || extent != this.extent || listener != null) {
			dirty = true;
			this.extent = extent;
			computeLayout(extent, flag, false);
			if (listener != null) listener.heightChanged(totalHeight);
		}
	}
	/**
	 * Walks child elements of kind 1. Style keyword 1214 becomes a body cell and is not descended
	 * into. 1208 is inserted at the end of the header section, and then descended into like any
	 * other element.
	 */
	private void collectCells(DocumentNode node) {
		for (int i = 0; i < node.childCount(); i++) {
			if (node.childKind(i) != 1) continue;
			DocumentNode child = node.childAt(i);
			int type = child.style.getKeyword(5);
			if (type == 1214) {
				cells.addElement(new MathUtil(child, new boolean[] {false, true}));
			} else {
				if (type == 1208) {
					cells.insertElementAt(new MathUtil(child, false), headerCount++);
				}
				collectCells(child);
			}
		}
	}
	public TableLayout(DocumentNode node) {
		super(node, false);
		collectCells(node);
	}
	public final void relayout(int extent) {
		widthsMeasured = true;
		computeLayout(extent, false, true);
	}
	/**
	 * Closes one row. spans holds, for each column, the rows its cell still covers, and offsets
	 * holds the height used by that cell's earlier rows. Cells ending here (count 1) set the row
	 * height to their largest remaining height, are stretched to it and dropped. For example, a
	 * 50-high cell with offset 20 and a 30-high single-row cell give a row height of 30.
	 */
	private static int advanceSpans(MathUtil[] cells, StringBuffer spans,
			int[] offsets) {
		int maxSpan = 0;
		for (int idx = 0; idx < cells.length; idx++) {
			char ch = spans.charAt(idx);
			MathUtil cell = cells[idx];
			if (ch == 1 && cell != null) {
				maxSpan = Math.max(maxSpan, cell.totalHeight - offsets[idx]);
			}
		}
		for (int idx = 0; idx < cells.length; idx++) {
			char ch = spans.charAt(idx);
			MathUtil cell = cells[idx];
			if (ch == 1 && cell != null) {
				int oldHeight = cell.totalHeight;
				cell.totalHeight = maxSpan + offsets[idx];
				cell.adjustContentHeight(cell.totalHeight - oldHeight);
				cell.setHeight(cell.outerHeight + cell.totalHeight - oldHeight);
				cells[idx] = null;
			}
			if (ch > 0) {
				spans.setCharAt(idx, (char) (ch - 1));
				offsets[idx] += maxSpan;
			}
		}
		return maxSpan;
	}
	private void computeLayout(int size, boolean useContent, boolean sizeOnly) {
		StringBuffer spans = new StringBuffer();
		StyleSheet info = element.style;
		int leftPad = info.resolveLength(41, size) + info.resolveLength(46, size) + info.resolveLength(27, size);
		int rightPad = info.resolveLength(39, size) + info.resolveLength(44, size) + info.resolveLength(25, size);
		int topPad = info.resolveLength(38, size) + info.resolveLength(43, size) + info.resolveLength(24, size);
		int bottomPad = info.resolveLength(40, size) + info.resolveLength(45, size) + info.resolveLength(26, size);
		int avail;
		// The width to fit is the style's width when flag 52 is set, otherwise size minus the
		// insets. When sizing to content, it is the natural width instead.
		if (!useContent) {
			if (info.getFlag(52, true)) {
				avail = info.resolveLength(52, size);
			} else {
				avail = size - leftPad - rightPad;
			}
		} else {
			avail = naturalWidth(size);
		}
		int contentWidth;
		int row = 0;
		int col = 0;
		DocumentNode lastParent = null;
		int[] rowOf = new int[cells.size() - headerCount],
				colOf = new int[cells.size() - headerCount];
		int[] rowSpans = new int[cells.size() - headerCount],
				colSpans = new int[cells.size() - headerCount];
		// A change of parent node starts a new row and counts down the rows still covered from
		// above. Occupied columns are then skipped. For example, a rowspan-2 cell at column 0
		// leaves a count of 2, which drops to 1 at the next row, so that row's first cell goes to
		// column 1.
		for (int idx = 0; idx < colOf.length; idx++) {
			DocumentNode node = ((MathUtil)cells.elementAt(headerCount + idx)).element;
			if (lastParent != null) {
				if (lastParent != node.parent) {
					row++;
					col = 0;
					lastParent = node.parent;
					for (int j = 0; j < spans.length(); j++) {
						char ch = spans.charAt(j);
						if (ch > 0) {
							spans.setCharAt(j, (char) (ch - 1));
						}
					}
				}
			} else {
				lastParent = node.parent;
			}
			while (col < spans.length()
					&& spans.charAt(col) > 0) {
				col++;
			}
			// Spans below 1 count as 1.
			int spanRows = Math.max(node.getIntAttribute("rowspan", 1), 1);
			int spanCols = Math.max(node.getIntAttribute("colspan", 1), 1);
			colOf[idx] = col;
			rowOf[idx] = row;
			colSpans[idx] = spanCols;
			rowSpans[idx] = spanRows;
			while (spans.length() < col + spanCols) {
				spans.append('\1');
			}
			for (int ii = 0; ii < spanCols; ii++) {
				spans.setCharAt(col++, (char) spanRows);
			}
		}
		int colCount = spans.length();
		int[] shrunkWidths = new int[colCount], expandedWidths =
				new int[colCount], naturalWidths = new int[colCount];
		boolean[] isPercent = new boolean[colCount];
		for (int idx = 0; idx < colOf.length; idx++) {
			if (colSpans[idx] == 1) {
				MathUtil cell = (MathUtil)cells.elementAt(headerCount + idx);
				int k = colOf[idx];
				shrunkWidths[k] = Math.max(shrunkWidths[k], cell.minimumWidth(avail));
				expandedWidths[k] = Math.max(expandedWidths[k], cell.maximumWidth(avail));
				naturalWidths[k] = Math.max(naturalWidths[k],
						cell.naturalWidth(avail));
				isPercent[k] |= cell.element.style.getFlag(52, false);
			}
		}
		// A spanning cell's shortfall is shared, rounded up, over its columns without flag 52, or
		// over all its columns if every one has the flag. For example, a minimum of 100 over three
		// columns summing 70, with two unflagged, gives each of those two (30+1)/2 = 15 more.
		for (int idx = 0; idx < colOf.length; idx++) {
			MathUtil cell = (MathUtil)cells.elementAt(headerCount + idx);
			if (colSpans[idx] > 1) {
				int cellShrink = 0, firstCol = colOf[idx], span = colSpans[idx],
						cellNatural = 0, freeCols = 0;
				for (int k = 0; k < span; k++) {
					cellShrink += shrunkWidths[firstCol + k];
					cellNatural += naturalWidths[firstCol + k];
					if (!isPercent[firstCol + k]) freeCols++;
				}
				int shareCols = freeCols == 0 ? span : freeCols;
				int extraShrink = Math.max(((cell.minimumWidth(avail) - cellShrink)
						+ (shareCols - 1)) / shareCols, 0);
				int extraNatural = Math.max(((cell.naturalWidth(avail) - cellNatural)
						+ (shareCols - 1)) / shareCols, 0);
				for (int k = 0; k < span; k++) {
					if (shareCols == span
							|| !isPercent[firstCol + k]) {
						shrunkWidths[firstCol + k] += extraShrink;
						naturalWidths[firstCol + k] += extraNatural;
					}
				}
			}
		}
		// Maximums are raised to at least the minimums. spanningToLeft sums the natural widths,
		// where flagged columns use their maximum.
		int spanningToLeft = 0, maxTotal = 0, minTotal = 0;
		for (int idx = 0; idx < colCount; idx++) {
			minTotal += shrunkWidths[idx];
			expandedWidths[idx] = Math.max(shrunkWidths[idx],
					expandedWidths[idx]);
			maxTotal += expandedWidths[idx];
			naturalWidths[idx] = !isPercent[idx] ? naturalWidths[idx]
					: expandedWidths[idx];
			spanningToLeft += naturalWidths[idx];
		}
		if (sizeOnly) {
			minWidth = minTotal;
			prefWidth = spanningToLeft;
			return;
		}
		// When the natural widths all fit, they replace the minimums as the starting widths.
		if (spanningToLeft < avail) {
			minTotal = spanningToLeft;
			System.arraycopy(naturalWidths, 0, shrunkWidths, 0,
					colCount);
		}
		// Room beyond the minimum, capped at maxTotal, is shared in proportion to each column's
		// range from minimum to maximum, rounding down. For example, with avail 300, min 200 and
		// max 260, the extra is 60, and a column whose range is 40 of the 60 gains 40.
		if (avail > minTotal
				&& maxTotal > minTotal) {
			contentWidth = minTotal;
			int extra = Math.min(avail, maxTotal) - minTotal;
			for (int k = 0; k < colCount; k++) {
				int share = ((expandedWidths[k] - shrunkWidths[k]) * extra)
						/ (maxTotal - minTotal);
				contentWidth += share;
				shrunkWidths[k] += share;
			}
		} else {
			contentWidth = minTotal;
		}
		if (avail > maxTotal
				&& spanningToLeft > minTotal) {
			int extra = avail - maxTotal;
			for (int k = 0; k < colCount; k++) {
				if (!isPercent[k]) {
					int share = (naturalWidths[k] * extra) / spanningToLeft;
					contentWidth += share;
					shrunkWidths[k] += share;
				}
			}
		}
		// The spanningToLeft check rules out colCount being 0 in the division below.
		if (info.getFlag(52, true)
				&& spanningToLeft > 0
				&& avail > contentWidth) {
			int share = (avail - contentWidth) / colCount;
			for (int k = 0; k < colCount; k++) {
				contentWidth += share;
				shrunkWidths[k] += share;
			}
		}
		this.totalWidth = contentWidth + leftPad + rightPad;
		this.startX = info.resolveLength(41, size);
		endX = info.resolveLength(39, size);
		// When keywords 41 and 39 both equal 1001, the leftover width becomes equal left and right
		// margins, which are also added to totalWidth.
		if (!useContent
				&& info.getKeyword(41) == 1001
				&& info.getKeyword(39) == 1001) {
			endX = (size - leftPad
					- rightPad - contentWidth) / 2;
			this.startX = endX;
			this.totalWidth += this.startX
					+ endX;
		}
		int currentRow = 0, colCursor = 0, rowTop = 0;
		MathUtil[] cellsOf = new MathUtil[colCount];
		int[] spanHeights = new int[colCount];
		int currentCol = this.startX;
		for (int i = 0; i < spans.length(); i++) {
			spans.setCharAt(i, '\0');
		}
		int pos = 0;
		clearChildren();
		StringBuffer rowHeights = new StringBuffer();
		while (pos < colOf.length) {
			MathUtil cell = (MathUtil)cells.elementAt(headerCount + pos);
			addChild(cell);
			// A new row index closes the previous row: advanceSpans gives its height, and x
			// returns to the start.
			if (currentRow != rowOf[pos]) {
				colCursor = 0;
				int rowHeight = advanceSpans(cellsOf, spans, spanHeights);
				rowHeights.append((char) rowHeight);
				rowTop += rowHeight;
				currentCol = this.startX;
				currentRow = rowOf[pos];
			}
			int startCol;
			while (colOf[pos] > (startCol = colCursor++)) {
				currentCol += shrunkWidths[startCol];
			}
			cellsOf[startCol] = cell;
			spanHeights[startCol] = 0;
			cell.setX(leftPad + currentCol);
			int k = 0;
			cell.setY(topPad + rowTop);
			int cellWidth = 0;
			for (; k < colSpans[pos]; k++) {
				cellWidth += shrunkWidths[startCol + k];
				spans.setCharAt(startCol + k, (char) rowSpans[pos]);
			}
			// Laying the cell out at its spanned width gives it the height that advanceSpans
			// reads.
			cell.setExtent(cellWidth, null, false);
			colCursor = startCol + colSpans[pos];
			currentCol += cellWidth;
			pos++;
		}
		rowHeights.append((char) advanceSpans(cellsOf, spans, spanHeights));
		int offsetY = 0;
		// The first headerCount rows each also place one header entry, at the full content width
		// and that row's height, inserted ahead of the body children.
		for (int rowIdx = 0; rowIdx < rowHeights.length(); rowIdx++) {
			char ch = rowHeights.charAt(rowIdx);
			if (rowIdx < headerCount) {
				MathUtil cell = (MathUtil)cells.elementAt(rowIdx);
				cell.left = 0;
				cell.top = 0;
				cell.totalWidth = contentWidth;
				cell.totalHeight = ch;
				cell.setBounds(0, offsetY, contentWidth,
						ch);
				insertChild(cell, rowIdx);
			}
			offsetY += ch;
		}
		totalHeight = topPad + offsetY + bottomPad;
		setWidth(totalWidth);
		setHeight(totalHeight);
	}
}
