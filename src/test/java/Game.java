import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/** Starts the MIDlet Main in MicroEmulator's headless host inside this JVM and plays it through the keys. */
final class Game {
    /**
     * The pad's directions and fire are the digit keys 2, 8, 4, 6 and 5, sent as their character
     * codes; the soft keys are negative codes.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53;

    private Game() {
    }

    /** Starts the game with an empty record store and waits for the first screen after the logo. */
    static void start() {
        // Headless.main runs in its own thread so this one can drive the keys and poll the
        // screens.
        Thread host = new Thread() {
            public void run() {
                Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Main", "--propertiesjad", "Main.jad"});
            }
        };
        // A daemon thread does not keep the JVM alive once the tests are over.
        host.setDaemon(true);
        host.start();
        waitUntil("start-up", new Condition() {
            public boolean holds() {
                // Screen 36 is the logo; any other screen after loading means start-up is done.
                return Main.isLoaded && GameScreen.screenId != 36;
            }
        });
    }

    interface Condition {
        boolean holds();
    }

    static void waitUntil(String what, Condition c) {
        // Every wait gets 20 s, polled each 20 ms; fail throws, so a timed-out test stops at once
        // and names the screen it was on.
        long end = System.currentTimeMillis() + 20000L;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (screen " + GameScreen.screenId + ")");
            }
            MathUtil.sleep(20L);
        }
    }

    static void waitScreen(final int id) {
        waitUntil("screen " + id, new Condition() {
            public boolean holds() {
                return GameScreen.screenId == id;
            }
        });
    }

    /** Presses and releases a key as the phone's keypad does. */
    static void key(int code) {
        Main.canvas.keyPressed(code);
        // 120 ms after the press and after the release let the game's frames see each state; a
        // shorter tap could fall between two frames.
        MathUtil.sleep(120L);
        Main.canvas.keyReleased(code);
        MathUtil.sleep(120L);
    }

    static void keys(int code, int times) {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    /** Reads one of GameScreen's private fields. */
    static Object get(String name) {
        try {
            // Only fields GameScreen itself declares, and only static ones: get(null) on an
            // instance field throws, and any failure comes back as a RuntimeException.
            Field f = GameScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** From a fresh start: English, sound on, and the main menu. */
    static void toMainMenu() {
        start();
        waitScreen(61);
        key(FIRE);
        waitScreen(35);
        key(RIGHT_SOFT);
        waitScreen(1);
    }

    /** From the map: the level's goal, then play. */
    static void play() {
        key(FIRE);
        waitScreen(49);
        key(LEFT_SOFT);
        waitScreen(5);
    }
}
