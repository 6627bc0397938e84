/*
 * Full-screen MIDP canvas that connects platform callbacks to the game. Painting goes to
 * Main.engine unless LevelLoader is busy. Key, pointer and soft-command events are offered to
 * LevelLoader first, which takes them by returning true; otherwise they are written into
 * KeyState's static fields for the game loop to poll. The canvas also records the screen size,
 * reacts to size changes against GameScreen.orientation and pauses the engine when it is hidden.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements CommandListener {

    /**
     * When the canvas loses the display, GameScreen.quit runs and the engine is flagged paused;
     * nothing happens before an engine exists.
     */
    protected final void hideNotify() {
        if (Main.engine != null) {
            GameScreen.quit();
            Main.engine.paused = true;
        }
    }

    /**
     * Unlike hideNotify it does not check Main.engine, so the engine must exist before the canvas
     * is first shown.
     */
    protected final void showNotify() {
        Main.engine.onResume();
    }

    public static void showDisplay(Displayable d) {
        // A null argument puts this game canvas back on the display.
        Display.getDisplay(Main.instance).setCurrent((d == null) ? Main.canvas : d);
    }

    public MainCanvas() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
    }

    /**
     * Queues a repaint and blocks until paint has run, giving callers a synchronous redraw.
     */
    public final void refresh() {
        repaint();
        serviceRepaints();
    }

    /**
     * LevelLoader draws on every repaint, after the engine's frame; the engine is skipped while
     * the loader is busy.
     */
    public final void paint(Graphics g) {
        if (!LevelLoader.isBusy()) {
            if (Main.engine != null) {
                Main.engine.paint(g);
            }
        }
        LevelLoader.draw(g);
    }

    /**
     * Both commands have empty labels and commandAction maps them to the soft-key codes, so soft
     * keys delivered as commands still reach the key handler.
     */
    public final void initCommands() {
        KeyState.okCommand = new Command("", Command.OK, 1);
        KeyState.cancelCommand = new Command("", Command.SCREEN, 2);
        addCommand(KeyState.okCommand);
        addCommand(KeyState.cancelCommand);
        setCommandListener(this);
    }

    protected final void keyPressed(int keyCode) {
        // LevelLoader gets 0 for a press and 1 for a release.
        if (LevelLoader.handleKey(0, keyCode)) {
            return;
        }
        KeyState.handleKey(keyCode, true, this);
    }

    protected final void keyReleased(int keyCode) {
        if (LevelLoader.handleKey(1, keyCode)) {
            return;
        }
        KeyState.handleKey(keyCode, false, this);
    }

    public final void sizeChanged(int w, int h) {
        // Nothing is done when orientation is 0. With 1 a size wider than tall, or with 2 one
        // taller than wide, is rejected: the saved size is cleared and flipFallback set, and
        // screen 5 is swapped for screen 33 after resetting keys, building the pause menu and
        // stopping sound. Any accepted size is saved.
        if (GameScreen.orientation != 0) {
            if (GameScreen.orientation == 1 && w > h || GameScreen.orientation == 2 && w < h) {
                GameScreen.savedHeight = -1;
                GameScreen.savedWidth = -1;
                GameScreen.flipFallback = true;
                if (GameScreen.screenId == 5) {
                    KeyState.resetKeys();
                    GameScreen.buildPauseMenu();
                    if (GameScreen.soundManager != null) {
                        if (GameScreen.musicId != -1) {
                            GameScreen.soundManager.stop(GameScreen.musicId);
                        }
                        GameScreen.soundManager.reset();
                    }
                    GameScreen.screenId = 33;
                }
                // Errors from the redraw are swallowed so they cannot escape the platform
                // callback.
                try {
                    Main.canvas.refresh();
                } catch (Exception e) {
                }
            } else {
                GameScreen.savedWidth = w;
                GameScreen.savedHeight = h;
                GameScreen.flipFallback = false;
            }
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (LevelLoader.handlePointer(0, x, y)) {
            return;
        }
        // pointerState 1 marks a new press; pressPending then blocks drag updates in
        // pointerDragged until it is cleared elsewhere.
        KeyState.pointerState = 1;
        KeyState.pointerX = x;
        KeyState.pointerY = y;
        KeyState.pressPending = true;
    }

    protected final void pointerReleased(int x, int y) {
        if (LevelLoader.handlePointer(1, x, y)) {
            return;
        }
        // -1 marks a release for this frame.
        KeyState.pointerState = -1;
        KeyState.pointerX = x;
        KeyState.pointerY = y;
        if (KeyState.cheatArmed) {
            // Count consecutive taps in the top-left corner
            if (KeyState.pointerX > 0 && KeyState.pointerX <= 30 && KeyState.pointerY > 0 && KeyState.pointerY <= 30) {
                KeyState.cheatIndex++;
                // Only cheatSequence's length matters here: when cheatIndex reaches it,
                // cheatMatched is set and counting restarts, and a release outside the corner
                // clears both.
                if (KeyState.cheatIndex == KeyState.cheatSequence.length) {
                    KeyState.cheatIndex = 0;
                    KeyState.cheatMatched = true;
                }
            } else {
                KeyState.cheatIndex = 0;
                KeyState.cheatMatched = false;
            }
        }
    }

    protected final void pointerDragged(int x, int y) {
        if (LevelLoader.handlePointer(2, x, y)) {
            return;
        }
        // Drags are dropped while pressPending is set, so the press state 1 is not replaced by 2
        // before the game has read it.
        if (KeyState.pressPending) {
            return;
        }
        KeyState.pointerState = 2;
        KeyState.pointerX = x;
        KeyState.pointerY = y;
    }

    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == KeyState.okCommand) {
            keyPressed(KeyState.leftSoftKey);
            return;
        }
        if (cmd == KeyState.cancelCommand) {
            keyPressed(KeyState.rightSoftKey);
        }
    }

    private static Class cachedClass;
    
    public static int screenWidth;
    public static int screenHeight;

    public static void launch() {
        // Starts LevelLoader with the screen size and fixed settings; the class for the given name
        // is looked up once and cached in cachedClass.
        LevelLoader.start(screenWidth, screenHeight, null, false, 40, 1, 52, (cachedClass == null) ? (cachedClass = classForName("l")) : cachedClass);
    }

    /**
     * Rethrows the checked ClassNotFoundException as the unchecked NoClassDefFoundError so the
     * lookup can sit inside an expression.
     */
    private static Class classForName(String cn) {
        try {
            return Class.forName(cn);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
