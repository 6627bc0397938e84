/*
 * Keeps a single static board of tile columns along the bottom of a rectangle. Each column has a
 * head tile on a shared row and, when expanded, a stack of sub-tiles that slide upward above it.
 * init must run first to set the area, the tile animation and the optional corner cursor;
 * addColumn and addCell then fill the packed cell array, and each of them re-runs layoutColumns to
 * recompute spacing and the row baseline. Each frame, updateSelection reads pointer and key state
 * from KeyState to move the selection, expand or collapse a column and publish selectedKind. draw
 * then paints the tiles and the four-corner cursor while easing sub-tiles toward their targets.
 */
import javax.microedition.lcdui.Graphics;

public final class ColumnBoard {

    /**
     * Resets the board: columns, sub-cell position arrays, selection and layout values are
     * cleared, so addColumn must be called before draw or updateSelection, which index cells
     * directly. The four corner animations use consecutive ids starting at cursorAnim; a negative
     * cursorAnim turns the cursor off, which also disables key navigation in updateSelection.
     */
    public static void init(int x, int y, int w, int h, int cornerAnim, int cursorAnim) {
        left = x;
        top = y;
        areaWidth = w;
        areaHeight = h;
        tileId = 12289;
        // Every cell frame is drawn from this one animation id, and tileSlot is the slot passed
        // with it to Animation.drawFrame.
        tileSlot = Animation.getFirstSlot(tileId);
        if (cursorAnim >= 0) {
            cornerBottomLeft = new Animation(cursorAnim);
            cornerTopLeft = new Animation(cursorAnim + 1);
            cornerBottomRight = new Animation(cursorAnim + 2);
            cornerTopRight = new Animation(cursorAnim + 3);
            cornerSlot = Animation.getFirstSlot(cursorAnim);
            hasCursor = true;
        } else {
            cornerTopLeft = (cornerTopRight = (cornerBottomRight = (cornerBottomLeft = null)));
            hasCursor = false;
        }
        cells = null;
        subCellTargetY = null;
        subCellY = null;
        selRow = 0;
        selColumn = 0;
        rowY = 0;
        contentX = 0;
        rowGap = 0;
        columnGap = 0;
        // Requests collection so the arrays dropped above can be reclaimed before new ones are
        // built.
        System.gc();
    }

    /**
     * Appends a column holding one head cell by copying the outer array one longer; the existing
     * column arrays are carried over by reference. The fresh long is zero, which setKind's OR
     * relies on, and setCell stores the measured size before the relayout reads it.
     */
    public static void addColumn(int kind, int frame) {
        if (cells == null) {
            cells = new long[1][1];
        } else {
            int n = cells.length;
            long[][] tmp = new long[n + 1][];
            for (int i = 0; i < n; i++) {
                tmp[i] = cells[i];
            }
            tmp[n] = new long[1];
            cells = tmp;
        }
        setKind(cells.length - 1, 0, kind);
        setCell(cells.length - 1, 0, frame);
        layoutColumns();
    }

    /**
     * Grows an existing column by one cell at the end; since sub-cells are stacked upward in index
     * order, the new cell becomes the top of the expanded stack.
     */
    public static void addCell(int col, int kind, int frame) {
        long[] tmp = new long[cells[col].length + 1];
        System.arraycopy(cells[col], 0, tmp, 0, cells[col].length);
        cells[col] = tmp;
        int idx = cells[col].length - 1;
        setKind(col, idx, kind);
        setCell(col, idx, frame);
        layoutColumns();
    }

    /**
     * Linear scan of one column, head cell (index 0) included.
     */
    public static boolean containsKind(int col, int kind) {
        for (int i = 0; i < cells[col].length; i++) {
            if (getKind(col, i) == kind) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the column without cells of the given kind into an array exactly one shorter, so
     * the code expects exactly one matching cell in that column.
     */
    public static void removeCell(int col, int kind) {
        int srcIdx;
        int destIdx;
        long[] tmp;
        if (cells[col] == null) {
            return;
        }
        tmp = new long[cells[col].length - 1];
        for (srcIdx = 0, destIdx = 0; srcIdx < cells[col].length; srcIdx++) {
            if (getKind(col, srcIdx) != kind) {
                tmp[destIdx++] = cells[col][srcIdx];
            }
        }
        cells[col] = tmp;
        layoutColumns();
    }

    /**
     * Keeps only the head cell. Unlike the other edits it does not re-run layoutColumns, so rowGap
     * keeps the value computed from the longer stack.
     */
    public static void trimColumn(int col) {
        if (cells[col] == null) {
            return;
        }
        long[] tmp = new long[1];
        tmp[0] = cells[col][0];
        cells[col] = tmp;
    }

    // Each cell packs kind (bits 0-15), tile frame (16-31), width (32-47) and height (48-63)
    private static int getKind(int col, int idx) {
        return (int) (cells[col][idx] & 65535L);
    }

    /**
     * ORs kind into the low 16 bits without clearing them, so it yields the intended kind only on
     * a cell whose kind bits are still zero, as in the freshly allocated cells of addColumn and
     * addCell.
     */
    private static void setKind(int col, int idx, int kind) {
        cells[col][idx] |= kind;
    }

    private static int getTileIndex(int col, int idx) {
        return (int) (cells[col][idx] >>> 16 & 65535L);
    }

    /**
     * Keeps the kind bits and replaces frame, width and height; width and height are entries 2 and
     * 3 of Animation.computeBounds for that frame, so the cached size follows the frame. For
     * example kind 5, frame 3, width 40 and height 24 pack to 5 | 3<<16 | 40<<32 | 24<<48.
     */
    public static void setCell(int col, int idx, int frame) {
        long kindBits = cells[col][idx] & 65535L;
        int[] bounds = Animation.computeBounds(tileId, frame);
        cells[col][idx] = kindBits | (long) frame << 16 | (long) bounds[2] << 32 | (long) bounds[3] << 48;
    }

    private static int getCellWidth(int col, int idx) {
        return (int) (cells[col][idx] >>> 32 & 65535L);
    }

    private static int getCellHeight(int col, int idx) {
        return (int) (cells[col][idx] >>> 48 & 65535L);
    }

    /**
     * Walks columns left to right from contentX. Each head is drawn centred at cx on rowY, and the
     * next column starts at cx plus half the width plus columnGap, matching the left-edge stepping
     * in updateSelection. The cursor box is taken from whichever drawn cell matches selColumn and
     * selRow; if none matches it stays at the origin with zero size. The corners are drawn last,
     * over the tiles.
     */
    public static void draw(Graphics g) {
        int cursorX = 0;
        int cursorY = 0;
        int cursorW = 0;
        int cursorH = 0;
        int dx = contentX;
        for (int i = 0; i < cells.length; i++) {
            // drawFrame receives the tile centre; for example contentX 10 and width 40 put the
            // first head at x 30.
            int cx = dx + (getCellWidth(i, 0) >> 1);
            Animation.drawFrame(g, cx, rowY, tileId, getTileIndex(i, 0), tileSlot);
            if (selColumn == i && selRow == 0) {
                cursorX = cx - (getCellWidth(i, 0) >> 1);
                cursorY = rowY - (getCellHeight(i, 0) >> 1);
                cursorW = getCellWidth(i, 0);
                cursorH = getCellHeight(i, 0);
            }
            if (expandedColumn == i) {
                int cxx = g.getClipX();
                int cyy = g.getClipY();
                int cw = g.getClipWidth();
                int ch = g.getClipHeight();
                // Clips to the full screen width above the head's top edge, so sub-tiles that
                // start behind the head appear to rise out of it; the previous clip is restored
                // after the stack.
                g.setClip(0, 0, MainCanvas.screenWidth, rowY - (getCellHeight(i, 0) >> 1));
                for (int j = 1; j < cells[i].length; j++) {
                    // Sub-cell 4 of column 0 alone is offset right and up by half its own width
                    // and height instead of being centred on the column.
                    if (i == 0 && j == 4) {
                        Animation.drawFrame(g, cx + (getCellWidth(i, j) >> 1), subCellY[j - 1] - (getCellHeight(i, j) >> 1), tileId, getTileIndex(i, j), tileSlot);
                    } else {
                        Animation.drawFrame(g, cx, subCellY[j - 1], tileId, getTileIndex(i, j), tileSlot);
                    }
                    if (selColumn == i && selRow == j) {
                        cursorX = cx - (getCellWidth(i, j) >> 1);
                        cursorY = subCellY[j - 1] - (getCellHeight(i, j) >> 1);
                        cursorW = getCellWidth(i, j);
                        cursorH = getCellHeight(i, j);
                    }
                    // Ease each sub-cell halfway towards its target position
                    subCellY[j - 1] = subCellTargetY[j - 1] + (subCellY[j - 1] - subCellTargetY[j - 1] >> 1);
                }
                g.setClip(cxx, cyy, cw, ch);
            }
            dx = cx + ((getCellWidth(i, 0) >> 1) + columnGap);
        }
        if (hasCursor) {
            // Corners sit on the four corners of the selected cell's box, derived from its centre
            // and packed size.
            cornerBottomLeft.draw(g, cursorX, cursorY + cursorH, cornerSlot);
            cornerTopLeft.draw(g, cursorX, cursorY, cornerSlot);
            cornerBottomRight.draw(g, cursorX + cursorW, cursorY + cursorH, cornerSlot);
            cornerTopRight.draw(g, cursorX + cursorW, cursorY, cornerSlot);
        }
    }

    /**
     * Recomputes horizontal spacing, the head row's centre line and the vertical gap of sub-cell
     * stacks from the packed sizes. It divides by cells.length and reads column 0, so at least one
     * column must exist.
     */
    private static void layoutColumns() {
        int i;
        int x;
        int j;
        int h;
        int k;
        int n;
        int delta;
        int allColW = 0;
        for (i = 0; i < cells.length; i++) {
            allColW += getCellWidth(i, 0);
        }
        // Spare width is divided by the column count and capped at column 0's width. For example
        // area 200 with two 40-wide heads leaves 120, giving gap 60, capped to 40, content width
        // 120, so contentX is left + 40. When the heads are wider than the area the gap is 0 and
        // contentX falls left of left.
        if ((x = areaWidth - allColW) <= 0) {
            columnGap = 0;
        } else {
            columnGap = x / cells.length;
            if (columnGap > (j = getCellWidth(0, 0))) {
                columnGap = j;
            }
            allColW += columnGap * (cells.length - 1);
        }
        contentX = left + (areaWidth - allColW >> 1);
        h = 0;
        for (int col = 0; col < cells.length; col++) {
            if (getCellHeight(col, 0) > h) {
                h = getCellHeight(col, 0);
            }
        }
        // The head row's centre sits half the tallest head above the area's bottom edge.
        rowY = top + areaHeight - (h >> 1);
        // n ends as the tallest stack measured from its head's centre (half the head plus all
        // sub-cells), and maxExtra as that column's sub-cell count; ties keep the earlier column.
        n = 0;
        int maxExtra = 0;
        for (i = 0; i < cells.length; i++) {
            k = getCellHeight(i, 0) >> 1;
            for (int j2 = 1; j2 < cells[i].length; j2++) {
                k += getCellHeight(i, j2);
            }
            if (k > n) {
                n = k;
                maxExtra = cells[i].length - 1;
            }
        }
        // On touch screens one more head height is reserved. The remaining height is split over
        // the tallest stack's sub-cells and capped at half of column 0's head height; for example
        // delta 60 with 3 sub-cells gives 20, capped to 12 for a 24-high head.
        delta = rowY - top - n - (GameScreen.touchScreen ? getCellHeight(0, 0) : 0);
        if (delta > 0 && maxExtra != 0) {
            rowGap = delta / maxExtra;
            int halfH = getCellHeight(0, 0) >> 1;
            if (rowGap > halfH) {
                rowGap = halfH;
            }
        } else {
            rowGap = 0;
        }
    }

    /**
     * Per-frame input. selectedKind is reset to -1 and set only by a tap or fire in this call, so
     * callers read it right after the call as a one-shot event. Taps are tested against each head,
     * and for the expanded column against its sub-cells; a handled tap sets pointerState to 0 so
     * it is not handled again.
     */
    public static void updateSelection() {
        int x = contentX;
        selectedKind = -1;
        for (int i = 0; i < cells.length; i++) {
            int ch = getCellHeight(i, 0);
            int cy = rowY - (ch >> 1);
            int cw = getCellWidth(i, 0);
            if (KeyState.pointerState == 1 && KeyState.isPointInRect(x, cy, cw, ch)) {
                KeyState.pointerState = 0;
                GameScreen.playSound(30);
                selectedKind = getKind(i, 0);
                selColumn = i;
                selRow = 0;
                // A tapped head toggles expansion only when its column has sub-cells; a
                // single-cell column is just selected.
                if (cells[i].length > 1) {
                    if (expandedColumn == i) {
                        expandedColumn = -1;
                    } else {
                        expandColumn(i);
                    }
                }
            } else if (i == expandedColumn) {
                // Sub-cell hit boxes follow the settled layout from expandColumn (bottom edge at
                // ey, rising by each height plus rowGap), not the animated subCellY, so taps land
                // where the tiles come to rest.
                int ex = x + (cw >> 1);
                int ey = cy - rowGap;
                for (int j = 1; j < cells[i].length; j++) {
                    int subCw = getCellWidth(i, j);
                    int subCh = getCellHeight(i, j);
                    if (KeyState.pointerState == 1 && KeyState.isPointInRect(ex - (subCw >> 1), ey - subCh, subCw, subCh)) {
                        KeyState.pointerState = 0;
                        GameScreen.playSound(30);
                        selectedKind = getKind(i, j);
                        selColumn = i;
                        selRow = j;
                    }
                    ey -= subCh + rowGap;
                }
            }
            x += getCellWidth(i, 0) + columnGap;
        }
        // Key navigation runs only when a cursor was set up. Fire reports the selected kind and
        // expands a collapsed head; 4 and 6 move between heads and collapse the column being left;
        // 2 expands a column or climbs its stack, and 8 steps down it.
        if (hasCursor) {
            if (KeyState.firePressed) {
                KeyState.firePressed = false;
                selectedKind = getKind(selColumn, selRow);
                if (selRow != 0 || cells[selColumn].length <= 1) {
                    return;
                }
                if (expandedColumn != selColumn) {
                    expandColumn(selColumn);
                    return;
                }
            } else if (KeyState.key4Pressed) {
                KeyState.key4Pressed = false;
                if (selColumn > 0) {
                    selColumn--;
                    if (expandedColumn == selColumn + 1) {
                        expandedColumn = -1;
                        selRow = 0;
                        return;
                    }
                }
                return;
            } else if (KeyState.key6Pressed) {
                KeyState.key6Pressed = false;
                if (selColumn < cells.length - 1) {
                    selColumn++;
                    if (expandedColumn == selColumn - 1) {
                        expandedColumn = -1;
                        selRow = 0;
                        return;
                    }
                }
                return;
            } else if (KeyState.key2Pressed) {
                KeyState.key2Pressed = false;
                if (cells[selColumn].length > 1) {
                    if (expandedColumn == selColumn) {
                        if (selRow < cells[selColumn].length - 1) {
                            selRow++;
                            return;
                        }
                        return;
                    }
                    expandColumn(selColumn);
                    selRow = 1;
                    return;
                }
                return;
            } else if (!KeyState.key8Pressed) {
                return;
            } else {
                KeyState.key8Pressed = false;
                if (cells[selColumn].length <= 1 || expandedColumn != selColumn) {
                    return;
                }
                if (selRow > 0) {
                    selRow--;
                    return;
                }
            }
            // Reached by fire on the head of the already expanded column, or by 8 while on its
            // head; both collapse it.
            expandedColumn = -1;
        }
    }

    public static void collapseColumn() {
        expandedColumn = -1;
    }

    /**
     * Marks col expanded and rebuilds both position arrays, one entry per sub-cell. Targets stack
     * upward from the head's top edge, and each start is that edge plus half the sub-cell's
     * height, tucked behind the head for draw to ease up. For example head top 200, rowGap 10 and
     * sub heights 20 and 30 give targets 180 and 145 and starts 210 and 215.
     */
    private static void expandColumn(int col) {
        expandedColumn = col;
        subCellTargetY = new int[cells[col].length - 1];
        subCellY = new int[cells[col].length - 1];
        int mainY = rowY - (getCellHeight(col, 0) >> 1);
        int y = mainY - rowGap;
        for (int i = 1; i < cells[col].length; i++) {
            subCellTargetY[i - 1] = y - (getCellHeight(col, i) >> 1);
            subCellY[i - 1] = mainY + (getCellHeight(col, i) >> 1);
            y -= getCellHeight(col, i) + rowGap;
        }
    }

    /**
     * Moves the cursor to the first cell in column-then-row order whose kind equals code and
     * expands its column, even for a head cell or a column without sub-cells; with no match
     * nothing changes.
     */
    public static void selectByKind(int code) {
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if (getKind(i, j) == code) {
                    selColumn = i;
                    selRow = j;
                    if (expandedColumn != i) {
                        expandColumn(i);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Changes the frame, and so the cached size, of every cell of that kind without re-running
     * layoutColumns, so spacing stays based on the earlier sizes.
     */
    public static void replaceKind(int kind, int frame) {
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if (getKind(i, j) == kind) {
                    setCell(i, j, frame);
                }
            }
        }
    }

    /**
     * Outer index is the column, inner index the cell: index 0 is the head on the row, higher
     * indexes are the sub-cells stacked above it.
     */
    private static long[][] cells;
    private static int columnGap;
    private static int rowGap;
    private static int contentX;
    private static int left;
    private static int top;
    private static int areaWidth;
    private static int areaHeight;
    public static int selectedKind = -1;
    private static int tileId;
    private static int tileSlot;
    /**
     * Column whose sub-cells are shown, or -1; the sub-cell position arrays are sized for it.
     */
    private static int expandedColumn = -1;
    /**
     * Y of the head row's centre line.
     */
    private static int rowY;
    /**
     * Indexed by sub-cell index minus one.
     */
    private static int[] subCellTargetY;
    private static int[] subCellY;
    private static boolean hasCursor;
    private static int selColumn;
    private static int selRow;
    private static Animation cornerBottomLeft;
    private static Animation cornerTopLeft;
    private static Animation cornerBottomRight;
    private static Animation cornerTopRight;
    private static int cornerSlot;
}
