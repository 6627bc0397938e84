/*
 * Scrollable vertical list with two modes chosen by setup: given text, it shows wrapped lines that
 * can only be scrolled; without text, it is a selectable menu filled by addItem. In menu mode,
 * items whose flag bit is clear are drawn in disabledFont and cannot be chosen. update runs once
 * per frame: it either animates scrollOffset toward targetScroll, or reads KeyState keys and
 * pointer drags to scroll, move the selection and report a choice through pressedIndex and
 * selectedValue. draw then paints only the rows inside the clipped viewport and marquees an
 * over-wide selected item. All positions are pixels, with scrollOffset the distance of the
 * viewport's top below the first item's top.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollMenu {

    /**
     * Must be called before the other methods, and again to switch modes. Text mode wraps at width
     * w - 2 and uses the font height per row; menu mode uses GameScreen.fontHeight, starts empty
     * with every flag set, and leaves visibleLength to addItem. visibleLength is the height
     * rounded down to whole rows and capped at the content height, for example h 100 with 18-pixel
     * rows gives 90.
     */
    public final void setup(int x, int y, int w, int h, String text, int align, Font f, Font disabledFont) {
        left = x;
        top = y;
        width = w;
        height = h;
        font = f;
        this.disabledFont = disabledFont;
        targetScroll = -1;
        direction = 0;
        scrollOffset = 0;
        if (text != null) {
            mode = 1;
            itemValues = null;
            items = null;
            items = f.wrap(text, w - 2);
            itemCount = items.size();
            itemHeight = f.getHeight();
            totalLength = itemCount * itemHeight;
            visibleLength = (h / itemHeight) * itemHeight;
            if (visibleLength > totalLength) {
                visibleLength = totalLength;
            }
        } else {
            mode = 0;
            items = null;
            itemValues = null;
            items = new Vector();
            itemValues = new Vector();
            itemHeight = GameScreen.fontHeight;
            totalLength = 0;
            itemCount = 0;
            selected = 0;
            marqueeX = left;
            // Marquee speed is one pixel per 85 pixels of width, with 3 when the width is under
            // 85.
            marqueeStep = w / 85;
            if (marqueeStep == 0) {
                marqueeStep = 3;
            }
            flags = -1;
            keepSelection = false;
        }
        alignment = align;
        dragStart = -1;
    }

    /**
     * Recomputes visibleLength after each add, and the scroll margin as a third of the visible
     * rows; key navigation keeps that many rows between the selection and the viewport edge.
     */
    public final void addItem(String s, int value) {
        items.addElement(s);
        itemValues.addElement(new Integer(value));
        itemCount++;
        totalLength += itemHeight;
        visibleLength = (height / itemHeight) * itemHeight;
        if (visibleLength > totalLength) {
            visibleLength = totalLength;
        }
        scrollMarginRows = (getVisibleRows() / 3);
    }

    public final String getItem(int i) {
        return (String) items.elementAt(i);
    }

    public final int getValue(int i) {
        return ((Integer) itemValues.elementAt(i)).intValue();
    }

    public final void draw(Graphics g) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.setClip(left, top, width, visibleLength);
        int x;
        // Picks the anchor x: the centre or right edge of the area, otherwise its left edge.
        switch (alignment) {
            case Graphics.HCENTER:
                x = left + (width >> 1);
                break;
            case Graphics.RIGHT:
                x = left + width;
                break;
            default:
                x = left;
                break;
        }
        int startIdx = scrollOffset / itemHeight;
        // For example scrollOffset 25 with 18-pixel rows starts at item 1, drawn 7 pixels above
        // top and clipped, plus half the gap between row and font height.
        int dy = top - (scrollOffset % itemHeight) + ((itemHeight - font.getHeight()) >> 1);
        while (dy < top + visibleLength) {
            String text = (String) items.elementAt(startIdx);
            if (mode == 0) {
                int textWidth = font.stringWidth(text);
                if (!isFlagSet(startIdx)) {
                    // Over-wide text is anchored left whatever the alignment, so its start stays
                    // visible.
                    if (textWidth > width) {
                        disabledFont.drawString(g, text, left, dy, Graphics.LEFT | Graphics.TOP);
                    } else {
                        disabledFont.drawString(g, text, x, dy, alignment | Graphics.TOP);
                    }
                } else {
                    if (textWidth > width) {
                        if (startIdx == selected) {
                            // Marquee-scroll the selected item when it is wider than the menu
                            marqueeX -= marqueeStep;
                            // Once the text has fully left the viewport it jumps forward by its
                            // width plus half the menu width, the trailing copy's spacing, so the
                            // loop looks continuous. marqueeX moves inside draw, so the speed
                            // follows the paint rate.
                            if (marqueeX + textWidth <= left) {
                                marqueeX += textWidth + (width >> 1);
                            }
                            int secondX = marqueeX + textWidth + (width >> 1);
                            font.drawString(g, text, marqueeX, dy, Graphics.LEFT | Graphics.TOP);
                            if (secondX < left + width) {
                                font.drawString(g, text, secondX, dy, Graphics.LEFT | Graphics.TOP);
                            }
                        } else {
                            font.drawString(g, text, left, dy, Graphics.LEFT | Graphics.TOP);
                        }
                    } else {
                        font.drawString(g, text, x, dy, alignment | Graphics.TOP);
                    }
                }
            } else {
                font.drawString(g, text, x, dy, alignment | Graphics.TOP);
            }
            startIdx++;
            dy += itemHeight;
        }
        g.setClip(cx, cy, cw, ch);
    }

    public final void update() {
        // While an animation runs, update only moves scrollOffset and returns, ignoring input.
        // Each step is half the remaining distance, at least 2 pixels, and never overshoots; from
        // 0 to 36 the offsets are 18, 27, 32, 34, 36. targetScroll and direction are cleared only
        // on the call after arriving.
        if (targetScroll >= 0) {
            int diff = scrollOffset - targetScroll;
            int step = Math.abs(diff >> 1);
            if (step < 2) {
                step = 2;
            }
            if (diff < 0) {
                scrollOffset += step;
                if (scrollOffset > targetScroll) {
                    scrollOffset = targetScroll;
                    return;
                }
            } else if (diff > 0) {
                scrollOffset -= step;
                if (scrollOffset < targetScroll) {
                    scrollOffset = targetScroll;
                    return;
                }
            } else {
                targetScroll = -1;
                direction = 0;
            }
            return;
        }
        // Pointer state 0 or -1 ends any drag; a press inside the viewport records its y as the
        // drag anchor.
        if (KeyState.pointerState == 0 || KeyState.pointerState == -1) {
            dragStart = -1;
        }
        if (KeyState.pointerState == 1) {
            if (KeyState.isPointInRect(left, top, width, visibleLength)) {
                dragStart = KeyState.pointerY;
            } else {
                dragStart = -1;
            }
        }
        int diff;
        // A drag scrolls only after moving more than 6 pixels from the anchor. The anchor then
        // follows the pointer and the offset is clamped to the content. direction records whether
        // the offset fell (-1) or rose (1) for snapping on release, and clearing touchStartIndex
        // cancels the pending tap.
        if (KeyState.pointerState == 2 && dragStart != -1 && Math.abs(diff = KeyState.pointerY - dragStart) > 6) {
            scrollOffset -= diff;
            if (scrollOffset + visibleLength > totalLength) {
                scrollOffset = totalLength - visibleLength;
            } else if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            dragStart = KeyState.pointerY;
            direction = (diff > 0 ? -1 : 1);
            touchStartIndex = -1;
        }
        if (mode == 1) {
            // A press inside the text area becomes a drag at once, so text needs no tap handling;
            // keys 8 and 2 set a one-row animated scroll clamped to the ends.
            if (KeyState.pointerState == 1 && KeyState.isPointInRect(left, top, width, visibleLength)) {
                KeyState.pointerState = 2;
            }
            if (KeyState.key8Pressed) {
                targetScroll = scrollOffset + itemHeight;
                if (targetScroll + visibleLength > totalLength) {
                    targetScroll = totalLength - visibleLength;
                    return;
                }
            } else if (KeyState.key2Pressed) {
                targetScroll = scrollOffset - itemHeight;
                if (targetScroll < 0) {
                    targetScroll = 0;
                    return;
                }
            }
        } else {
            int oldSelected = selected;
            selectedValue = -1;
            pressedIndex = -1;
            int counter;
            // Key 8 moves to the next flagged item, wrapping to 0 and stopping after itemCount
            // tries. It then scrolls so scrollMarginRows rows stay visible below the item, or back
            // to it when it wrapped above the viewport.
            if (KeyState.key8Pressed) {
                KeyState.resetKeys();
                counter = 0;
                do {
                    selected++;
                    if (selected == itemCount) {
                        selected = 0;
                    }
                    counter++;
                } while (counter != itemCount && !isFlagSet(selected));
                if (getSelectedY() >= top + visibleLength - scrollMarginRows * itemHeight) {
                    targetScroll = (selected + 1 + scrollMarginRows) * itemHeight - visibleLength;
                    if (targetScroll < 0) {
                        targetScroll = 0;
                    } else if (targetScroll + visibleLength > totalLength) {
                        targetScroll = totalLength - visibleLength;
                    }
                } else if (getSelectedY() < top) {
                    targetScroll = selected * itemHeight;
                }
            } else if (KeyState.key2Pressed) {
                KeyState.resetKeys();
                counter = 0;
                do {
                    selected--;
                    if (selected < 0) {
                        selected = itemCount - 1;
                    }
                    counter++;
                } while (counter != itemCount && !isFlagSet(selected));
                if (getSelectedY() >= top + visibleLength) {
                    targetScroll = (selected + 1) * itemHeight - visibleLength;
                    if (targetScroll < 0) {
                        targetScroll = 0;
                    }
                } else if (getSelectedY() < top + scrollMarginRows * itemHeight) {
                    targetScroll = (selected - scrollMarginRows) * itemHeight;
                    if (targetScroll < 0) {
                        targetScroll = 0;
                    }
                }
            } else if (!KeyState.firePressed && !KeyState.leftSoftPressed || !isFlagSet(selected)) {
                // A fresh press selects the touched row if it is flagged. Without keepSelection a
                // sound plays and the press can become a tap; with keepSelection only a press on
                // the already selected row can, so the first tap selects and a second one
                // activates.
                if (KeyState.pointerState == 1 && dragStart != -1) {
                    int touched = findTouchedIndex();
                    if (isFlagSet(touched)) {
                        if (keepSelection) {
                            if (touched == selected) {
                                touchStartIndex = touched;
                            }
                        } else {
                            GameScreen.playSound(30);
                            touchStartIndex = touched;
                        }
                        selected = touched;
                    }
                    KeyState.pointerState = 2;
                }
                // Pulls the selection back into the viewport by one row per frame after a drag.
                if (getSelectedY() < top && selected < itemCount - 1) {
                    selected++;
                }
                if (getSelectedY() + itemHeight > top + visibleLength && selected > 0) {
                    selected--;
                }
                // On release, a tap counts only if it ends on the row where it began and no drag
                // cleared it; pressedIndex is that row and selectedValue comes from the selection
                // the press set. A part-row offset then snaps in the last drag direction, for
                // example 25 with 18-pixel rows goes to 18 or 36.
                if (KeyState.pointerState == -1) {
                    KeyState.pointerState = 0;
                    int touched = findTouchedIndex();
                    if (touched == touchStartIndex) {
                        pressedIndex = touched;
                        selectedValue = getValue(selected);
                    }
                    touchStartIndex = -1;
                    if (scrollOffset % itemHeight != 0) {
                        if (direction < 0) {
                            targetScroll = (scrollOffset / itemHeight) * itemHeight;
                        } else if (direction > 0) {
                            targetScroll = (scrollOffset / itemHeight + 1) * itemHeight;
                        }
                    }
                }
            } else {
                // Fire or the left soft key on a flagged item reports it at once.
                KeyState.resetKeys();
                pressedIndex = selected;
                selectedValue = getValue(selected);
            }
            if (selected != oldSelected) {
                // The marquee restarts from the left edge whenever the selection changes.
                marqueeX = left;
            }
        }
    }

    /**
     * Screen y of the row's top edge; for example row 3 with 18-pixel rows and scrollOffset 20 is
     * at top + 34.
     */
    public final int getItemY(int idx) {
        return idx * itemHeight - scrollOffset + top;
    }

    public final int getSelectedY() {
        return getItemY(selected);
    }

    /**
     * A partly shown row counts as visible.
     */
    public final int getVisibleRows() {
        int rows = visibleLength / itemHeight;
        if (visibleLength % itemHeight > 0) {
            rows++;
        }
        return rows;
    }

    public final int getFirstVisible() {
        return scrollOffset / itemHeight;
    }

    /**
     * Animates by whole rows from the first visible row, clamped to the content. A selection that
     * would fall outside the target viewport moves to its nearest edge row.
     */
    public final void scrollBy(int delta) {
        targetScroll = getFirstVisible() * itemHeight + delta * itemHeight;
        if (targetScroll < 0) {
            targetScroll = 0;
        } else if (targetScroll + visibleLength > totalLength) {
            targetScroll = totalLength - visibleLength;
        }
        if (selected * itemHeight < targetScroll) {
            selected = targetScroll / itemHeight;
            marqueeX = left;
        } else if (selected * itemHeight >= targetScroll + visibleLength) {
            selected = targetScroll / itemHeight + getVisibleRows() - 1;
            marqueeX = left;
        }
    }

    /**
     * Jumps without animation: a row above the viewport becomes the top row and one below it the
     * bottom row; a visible row leaves scrollOffset unchanged.
     */
    public final void select(int idx) {
        if (selected == idx) {
            return;
        }
        marqueeX = left;
        selected = idx;
        if (getSelectedY() < top) {
            scrollOffset = selected * itemHeight;
            return;
        }
        if (getSelectedY() >= top + visibleLength) {
            scrollOffset = (selected + 1) * itemHeight - visibleLength;
        }
    }

    /**
     * Moves the area down by half the unused height and shrinks it to the visible rows; height 100
     * with visibleLength 90 shifts top by 5.
     */
    public final void centerVertically() {
        top += height - visibleLength >> 1;
        height = visibleLength;
    }

    /**
     * Maps pointerY to an item index, returning -9999 above the viewport and 9999 below it or past
     * the last item, so an off-list touch never equals a row index.
     */
    private int findTouchedIndex() {
        if (KeyState.pointerY < top) {
            return -9999;
        }
        if (KeyState.pointerY >= top + visibleLength) {
            return 9999;
        }
        int index;
        if ((index = (KeyState.pointerY - top + scrollOffset) / itemHeight) < itemCount) {
            return index;
        }
        return 9999;
    }

    /**
     * Flags hold one bit per item in an int, so only indexes 0 to 31 are distinct; a clear bit
     * disables the item.
     */
    public final void setFlag(int idx, boolean enabled) {
        int mask = 1 << idx;
        if (enabled) {
            flags |= mask;
            return;
        }
        flags &= ~mask;
    }

    private boolean isFlagSet(int idx) {
        if ((flags >> idx & 0x1) == 1) {
            return true;
        }
        return false;
    }

    public Vector items;
    private Vector itemValues;
    private int flags;
    public int left;
    public int top;
    public int width;
    public int height;
    public int itemHeight;
    private int alignment;
    public int itemCount;
    public int selected;
    public int pressedIndex;
    /**
     * Static, so shared by every menu: the row where the current tap began, or -1 when no tap is
     * pending.
     */
    private static int touchStartIndex = -1;
    public int selectedValue;
    private Font font;
    private Font disabledFont;
    private int dragStart;
    private int scrollMarginRows;
    public int scrollOffset;
    public int visibleLength;
    public int totalLength;
    /**
     * -1 when no scroll animation is running.
     */
    public int targetScroll;
    /**
     * 1 for wrapped text, 0 for a selectable menu.
     */
    private int mode;
    private int marqueeX;
    private int marqueeStep;
    private int direction;
    public boolean keepSelection;
}
