/*
 * Keeps a static snapshot of held keys and the pointer position for other code to poll. handleKey
 * runs on each press or release with the raw key code. It first advances a key-sequence matcher
 * while armed, then records the code and maps it onto one boolean flag. Soft keys are checked
 * first, then numeric keys, and only then the canvas game action. resetKeys clears the held flags
 * and pointer state, and the region helpers test the stored pointer position against rectangles
 * supplied by GameScreen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

public final class KeyState {
    /**
     * Each soft key has two accepted codes, and handleKey compares against both.
     */
    public static int leftSoftKey = -6;
    public static int altLeftSoftKey = 21;
    public static int rightSoftKey = -7;
    public static int altRightSoftKey = 22;
    /**
     * An extra code treated as fire, alongside KEY_NUM5.
     */
    public static int selectKey = 23;
    public static Command okCommand = null;
    public static Command cancelCommand = null;
    /**
     * Overwritten with rightSoftKey when a mode-1 device code is remapped, so readers see the soft
     * key rather than the raw code.
     */
    public static int lastKeyCode = 0;
    public static boolean anyKeyPressed = false;
    public static boolean key4Pressed = false;
    public static boolean key6Pressed = false;
    public static boolean key2Pressed = false;
    public static boolean firePressed = false;
    public static boolean key8Pressed = false;
    public static boolean key3Pressed = false;
    public static boolean key1Pressed = false;
    public static boolean key9Pressed = false;
    public static boolean key7Pressed = false;
    public static boolean keyStarPressed = false;
    public static boolean leftSoftPressed = false;
    public static boolean rightSoftPressed = false;
    /**
     * These keys must be pressed in order while cheatArmed is set; cheatIndex is the position of
     * the next expected key.
     */
    public static int[] cheatSequence = new int[]{Canvas.KEY_NUM7, Canvas.KEY_NUM7, Canvas.KEY_NUM9};
    public static int cheatIndex = 0;
    public static boolean cheatMatched = false;
    public static boolean cheatArmed = false;
    public static int pointerX;
    public static int pointerY;
    public static byte pointerState;
    public static boolean pressPending;

    public static final void handleKey(int keyCode, boolean pressed, Canvas canvas) {
        // Track progress through the cheat key sequence while it is armed.
        if (pressed && cheatArmed) {
            // Only presses count, releases are skipped. Example: 7 and 7 bring the index to 2, and
            // 9 reaches length 3, resets it to 0 and sets cheatMatched. With 7, 7, 7, 9 the third
            // 7 fails against the expected 9 and resets, and then 9 fails against 7, so nothing
            // matches.
            if (cheatSequence[cheatIndex] == keyCode) {
                ++cheatIndex;
                if (cheatIndex == cheatSequence.length) {
                    cheatIndex = 0;
                    cheatMatched = true;
                }
            } else {
                cheatIndex = 0;
                cheatMatched = false;
            }
        }

        // This reflects only the latest event, so releasing one key clears it even while another
        // key is held.
        anyKeyPressed = pressed;
        lastKeyCode = keyCode;
        // Some device-specific key codes act as the right soft key in mode 1.
        if (GameScreen.gameMode == 1) {
            // Screen 5 accepts a different device code from the other screens in mode 1.
            if (GameScreen.screenId == 5) {
                if (keyCode == 1048561) {
                    lastKeyCode = rightSoftKey;
                    rightSoftPressed = pressed;
                    return;
                }
            } else if (keyCode == 1048560) {
                lastKeyCode = rightSoftKey;
                rightSoftPressed = pressed;
                return;
            }
        }

        // Left-soft codes are handled here and never reach the game-action lookup.
        if (keyCode != leftSoftKey && keyCode != altLeftSoftKey) {
            if (keyCode == rightSoftKey || keyCode == altRightSoftKey) {
                rightSoftPressed = pressed;
                return;
            }

            int gameAction = 0;

            // getGameAction may throw for codes the canvas does not recognize. The action then
            // stays 0, which matches none of the checks below.
            try {
                gameAction = canvas.getGameAction(keyCode);
            } catch (Exception ignored) {
                // Unsupported key codes have no game action.
            }

            if (keyCode == Canvas.KEY_NUM2) {
                key2Pressed = pressed;
                return;
            }

            if (keyCode == Canvas.KEY_NUM8) {
                key8Pressed = pressed;
                return;
            }

            if (keyCode == Canvas.KEY_NUM4) {
                key4Pressed = pressed;
                return;
            }

            if (keyCode == Canvas.KEY_NUM6) {
                key6Pressed = pressed;
                return;
            }

            if (keyCode == Canvas.KEY_NUM5 || keyCode == selectKey) {
                firePressed = pressed;
                return;
            }

            // KEY_NUM0 and KEY_POUND return without setting a flag, so they never fall through to
            // game-action mapping.
            if (keyCode == Canvas.KEY_NUM0) {
                return;
            }

            if (keyCode == Canvas.KEY_NUM1) {
                key1Pressed = pressed;
                return;
            }

            if (keyCode == Canvas.KEY_NUM3) {
                key3Pressed = pressed;
                return;
            }

            if (keyCode == Canvas.KEY_NUM7) {
                key7Pressed = pressed;
                return;
            }

            if (keyCode == Canvas.KEY_NUM9) {
                key9Pressed = pressed;
                return;
            }

            if (keyCode == Canvas.KEY_STAR) {
                keyStarPressed = pressed;
                return;
            }

            if (keyCode == Canvas.KEY_POUND) {
                return;
            }

            // Only codes outside the numeric set get here, for example arrow keys. Directions
            // alias onto the 2/8/4/6 flags and FIRE onto firePressed. A code matching nothing
            // changes only anyKeyPressed and lastKeyCode.
            if (gameAction == Canvas.UP) {
                key2Pressed = pressed;
                return;
            }

            if (gameAction == Canvas.DOWN) {
                key8Pressed = pressed;
                return;
            }

            if (gameAction == Canvas.LEFT) {
                key4Pressed = pressed;
                return;
            }

            if (gameAction == Canvas.RIGHT) {
                key6Pressed = pressed;
                return;
            }

            if (gameAction == Canvas.FIRE) {
                firePressed = pressed;
                return;
            }
        } else {
            leftSoftPressed = pressed;
        }

    }

    /**
     * lastKeyCode and the key-sequence progress are left untouched.
     */
    public static final void resetKeys() {
        anyKeyPressed = false;
        key2Pressed = false;
        key8Pressed = false;
        key4Pressed = false;
        key6Pressed = false;
        firePressed = false;
        key1Pressed = false;
        key3Pressed = false;
        key7Pressed = false;
        key9Pressed = false;
        keyStarPressed = false;
        leftSoftPressed = false;
        rightSoftPressed = false;
        pointerState = 0;
        pressPending = false;
    }

    public static boolean isPointerInRegion(int regionId) {
        // loadRegionRect fills GameScreen.rect, whose first four entries are read as x, y, width
        // and height.
        GameScreen.loadRegionRect(regionId);
        return isPointInRect(GameScreen.rect[0], GameScreen.rect[1], GameScreen.rect[2], GameScreen.rect[3]);
    }

    public static boolean isPointInRect(int x, int y, int width, int height) {
        // The bounds are half-open. For example, with x=10 and width=20, pointerX values 10
        // through 29 are inside, and 30 is outside.
        return pointerX >= x && pointerX < x + width && pointerY >= y && pointerY < y + height;
    }
}
