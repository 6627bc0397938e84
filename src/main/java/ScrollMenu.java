import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollMenu {

    public final void setup(int x, int y, int w, int h, String text, int align, Font f, Font enabledFont) {
        left = x;
        top = y;
        width = w;
        height = h;
        font = f;
        altFont = enabledFont;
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
            drawX = left;
            step = w / 85;
            if (step == 0) {
                step = 3;
            }
            flags = -1;
            keepSelection = false;
        }
        alignment = align;
        dragStart = -1;
    }

    public final void addItem(String s, int value) {
        items.addElement(s);
        itemValues.addElement(new Integer(value));
        itemCount++;
        totalLength += itemHeight;
        visibleLength = (height / itemHeight) * itemHeight;
        if (visibleLength > totalLength) {
            visibleLength = totalLength;
        }
        visibleRows = (getVisibleRows() / 3);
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
        switch (alignment) {
            case 1:
                x = left + (width >> 1);
                break;
            case 8:
                x = left + width;
                break;
            default:
                x = left;
                break;
        }
        int startIdx = scrollOffset / itemHeight;
        int dy = top - (scrollOffset % itemHeight) + ((itemHeight - font.getHeight()) >> 1);
        while (dy < top + visibleLength) {
            String text = (String) items.elementAt(startIdx);
            if (mode == 0) {
                int textWidth = font.stringWidth(text);
                if (!isFlagSet(startIdx)) {
                    if (textWidth > width) {
                        altFont.drawString(g, text, left, dy, Graphics.LEFT | Graphics.TOP);
                    } else {
                        altFont.drawString(g, text, x, dy, alignment | Graphics.TOP);
                    }
                } else {
                    if (textWidth > width) {
                        if (startIdx == selected) {
                            // Marquee-scroll the selected item when it is wider than the menu
                            drawX -= step;
                            if (drawX + textWidth <= left) {
                                drawX += textWidth + (width >> 1);
                            }
                            int secondX = drawX + textWidth + (width >> 1);
                            font.drawString(g, text, drawX, dy, Graphics.LEFT | Graphics.TOP);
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
        if (KeyState.pointerState == 2 && dragStart != -1 && Math.abs(diff = KeyState.pointerY - dragStart) > 6) {
            scrollOffset -= diff;
            if (scrollOffset + visibleLength > totalLength) {
                scrollOffset = totalLength - visibleLength;
            } else if (scrollOffset < 0) {
                scrollOffset = 0;
            }
            dragStart = KeyState.pointerY;
            direction = (diff > 0 ? -1 : 1);
            lastSelected = -1;
        }
        if (mode == 1) {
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
                if (getSelectedY() >= top + visibleLength - visibleRows * itemHeight) {
                    targetScroll = (selected + 1 + visibleRows) * itemHeight - visibleLength;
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
                } else if (getSelectedY() < top + visibleRows * itemHeight) {
                    targetScroll = (selected - visibleRows) * itemHeight;
                    if (targetScroll < 0) {
                        targetScroll = 0;
                    }
                }
            } else if (!KeyState.firePressed && !KeyState.leftSoftPressed || !isFlagSet(selected)) {
                if (KeyState.pointerState == 1 && dragStart != -1) {
                    int touched = findTouchedIndex();
                    if (isFlagSet(touched)) {
                        if (keepSelection) {
                            if (touched == selected) {
                                lastSelected = touched;
                            }
                        } else {
                            GameScreen.playSound(30);
                            lastSelected = touched;
                        }
                        selected = touched;
                    }
                    KeyState.pointerState = 2;
                }
                if (getSelectedY() < top && selected < itemCount - 1) {
                    selected++;
                }
                if (getSelectedY() + itemHeight > top + visibleLength && selected > 0) {
                    selected--;
                }
                if (KeyState.pointerState == -1) {
                    KeyState.pointerState = 0;
                    int touched = findTouchedIndex();
                    if (touched == lastSelected) {
                        pressedIndex = touched;
                        selectedValue = getValue(selected);
                    }
                    lastSelected = -1;
                    if (scrollOffset % itemHeight != 0) {
                        if (direction < 0) {
                            targetScroll = (scrollOffset / itemHeight) * itemHeight;
                        } else if (direction > 0) {
                            targetScroll = (scrollOffset / itemHeight + 1) * itemHeight;
                        }
                    }
                }
            } else {
                KeyState.resetKeys();
                pressedIndex = selected;
                selectedValue = getValue(selected);
            }
            if (selected != oldSelected) {
                drawX = left;
            }
        }
    }

    public final int getItemY(int idx) {
        return idx * itemHeight - scrollOffset + top;
    }

    public final int getSelectedY() {
        return getItemY(selected);
    }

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

    public final void scrollBy(int delta) {
        targetScroll = getFirstVisible() * itemHeight + delta * itemHeight;
        if (targetScroll < 0) {
            targetScroll = 0;
        } else if (targetScroll + visibleLength > totalLength) {
            targetScroll = totalLength - visibleLength;
        }
        if (selected * itemHeight < targetScroll) {
            selected = targetScroll / itemHeight;
            drawX = left;
        } else if (selected * itemHeight >= targetScroll + visibleLength) {
            selected = targetScroll / itemHeight + getVisibleRows() - 1;
            drawX = left;
        }
    }

    public final void select(int idx) {
        if (selected == idx) {
            return;
        }
        drawX = left;
        selected = idx;
        if (getSelectedY() < top) {
            scrollOffset = selected * itemHeight;
            return;
        }
        if (getSelectedY() >= top + visibleLength) {
            scrollOffset = (selected + 1) * itemHeight - visibleLength;
        }
    }

    public final void centerVertically() {
        top += height - visibleLength >> 1;
        height = visibleLength;
    }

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
    private static int lastSelected = -1;
    public int selectedValue;
    private Font font;
    private Font altFont;
    private int dragStart;
    private int visibleRows;
    public int scrollOffset;
    public int visibleLength;
    public int totalLength;
    public int targetScroll;
    private int mode;
    private int drawX;
    private int step;
    private int direction;
    public boolean keepSelection;
}
