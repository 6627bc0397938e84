import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * The options column, the profiles and the exit, played from the main menu of one game: the tests run
 * in name order, and the last one exits and starts the game again to see the saved data come back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfilesOptionsTest {
    @BeforeClass
    public static void start() throws Exception {
        // This machine has no sound card: the game thread, which looks the sound devices up through the
        // context class loader it inherits from here, gets the silent Speaker below.
        File dir = Files.createTempDirectory("speaker").toFile();
        // The service file named after MixerProvider lists Speaker, so javax.sound's provider
        // lookup finds it through the context class loader.
        File services = new File(dir, "META-INF/services/" + MixerProvider.class.getName());
        services.getParentFile().mkdirs();
        Files.write(services.toPath(), Speaker.class.getName().getBytes());
        // deleteOnExit deletes in reverse order of registration: the file first, then each
        // directory once it is empty.
        for (File f : new File[] {dir, services.getParentFile().getParentFile(), services.getParentFile(), services}) {
            f.deleteOnExit(); // the last first
        }
        // Speaker's own loader is the parent, so the service resolves to this same Speaker class
        // and its one static list.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {dir.toURI().toURL()}, Speaker.class.getClassLoader()));
        // Only after the context class loader is set: the game's threads are made here and inherit
        // it.
        Game.toMainMenu();
    }

    @Test
    public void a_optionsSwitchSoundVibrationLanguageAndClearTheProgress() {
        GameState.instance.questId = 2; // levels 1-3 done: the column will offer to clear the progress
        GameState.instance.hasQuest = true;
        // sound: off stops the menu music and keeps the clicks silent; on plays both again
        Game.waitUntil("the menu music", () -> Speaker.playing.size() == 1);
        option(1);
        assertEquals(0, Speaker.playing.size());
        // With sound off, opening and leaving this screen must start no click.
        option(4);
        tapBackIcon();
        assertEquals(0, Speaker.playing.size());
        option(1);
        option(4);
        tapBackIcon();
        // Two clips: the music, and the click from leaving the screen.
        Game.waitUntil("music and click", () -> Speaker.playing.size() == 2);
        option(2);
        assertFalse(SoundManager.vibration); // it was on
        // Read from the stored settings; 1 is only the default for a missing value.
        assertEquals(0, LevelLoader.getInt("vibraOn", 1)); // and is saved at once
        // language: German from the list; then clear the progress
        assertEquals("Exit the game?", Strings.get("EXITQ"));
        option(4);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitScreen(1);
        assertEquals("Spiel beenden?", Strings.get("EXITQ"));
        option(5); // no graphics tile in this game mode: clear is the fifth
        Game.waitScreen(62);
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(1);
        assertFalse(GameState.instance.hasQuest);
        // -1 means no level done.
        assertEquals(-1, GameState.instance.questId);
    }

    @Test
    public void b_profilesAreNamedAddedDeletedAndSelected() {
        option(3);
        Game.waitScreen(7); // no name yet: the first profile is renamed
        name(0);
        Game.waitScreen(39);
        Game.key(Game.LEFT_SOFT); // touch phone: OK adds a profile
        name(1);
        Game.waitScreen(39);
        Game.key(Game.LEFT_SOFT);
        name(0);
        Game.waitScreen(77); // "A" exists
        Game.key(Game.RIGHT_SOFT);
        name(2);
        Game.waitScreen(39);
        // The last name added becomes the current profile, index 2.
        assertEquals("[A, B, C]", Arrays.toString(Profiles.getNames()));
        assertEquals(2, Profiles.currentIndex());
        ScrollMenu list = (ScrollMenu) Game.get("mainMenu"); // C's delete icon, then yes
        // 2 px inside the delete icon, halfway down C's row.
        tap(((Integer) Game.get("deleteIconX")).intValue() + 2, list.getItemY(2) + list.itemHeight / 2);
        Game.waitScreen(41);
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(39);
        Game.key(Game.DOWN); // select B
        Game.key(Game.FIRE);
        assertEquals("[A, B]", Arrays.toString(Profiles.getNames()));
        assertEquals("B", GameState.instance.getProfileName());
        // Just below the bottom margin, where a clear button would sit; the screen must stay 39.
        tap(MainCanvas.screenWidth / 2, MainCanvas.screenHeight - GameScreen.margin + 1); // no clear button in this game mode
        assertEquals(39, GameScreen.screenId);
        Game.key(Game.RIGHT_SOFT);
        Game.waitScreen(1);
    }

    @Test
    public void c_exitAsksToSyncWhenPlayedThenEndsTheMidletAndTheNextStartRestoresProfilesAndSettings() throws Exception {
        Game.key(Game.RIGHT_SOFT);
        Game.waitScreen(3); // not played yet: straight to the exit question; back
        Game.key(Game.RIGHT_SOFT);
        Game.waitScreen(1);
        Game.keys(Game.LEFT, 4);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.waitScreen(38); // play: the level map; back, exit: sync first?
        Game.key(Game.RIGHT_SOFT);
        Game.waitScreen(1);
        Game.key(Game.RIGHT_SOFT);
        Game.waitScreen(66);
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(68);
        assertFalse(((Boolean) Game.get("hasError")).booleanValue());
        Game.key(Game.RIGHT_SOFT);
        Game.waitScreen(3);
        Game.key(Game.LEFT_SOFT);
        Game.waitUntil("the end", () -> Main.destroyed);
        assertFalse(Main.running);
        assertNotSame(Main.instance, MIDletBridge.getCurrentMIDlet()); // MicroEmulator's launcher; this JVM goes on

        ClassLoader next = restart();
        // Read through the new loader: the names used directly in this class are the first start's
        // classes, whose fields stay as they were at exit.
        Game.waitUntil("the next start", () -> read(next, "Main", "isLoaded").equals(true) && !read(next, "GameScreen", "screenId").equals(36));
        // The language question is passed because the language was saved.
        assertEquals(35, read(next, "GameScreen", "screenId")); // the sound question: German is known
        assertEquals(1, read(next, "Main", "languageIndex"));
        assertEquals("[A, B]", read(next, "Profiles", "names").toString());
        assertEquals(1, read(next, "Profiles", "current"));
        assertEquals(true, read(next, "GameScreen", "nameEntered"));
        assertEquals(false, read(next, "SoundManager", "vibration"));
    }

    /** Opens a row of the options column (the last column) with the keys. */
    private static void option(int row) {
        // Four steps right reach the last column; seven down go to its bottom row, so row counts
        // upward from there.
        Game.keys(Game.RIGHT, 4);
        Game.keys(Game.DOWN, 7);
        Game.keys(Game.UP, row);
        Game.key(Game.FIRE);
    }

    /** On the name grid from its first letter: clears the name, types one letter (0 = A) and OKs it. */
    private static void name(int letter) {
        Game.waitScreen(7);
        Game.key(Game.LEFT);
        Game.keys(Game.FIRE, 8);
        Game.keys(Game.RIGHT, letter + 1);
        Game.key(Game.FIRE);
        Game.key(Game.LEFT_SOFT);
    }

    private static void tap(int x, int y) {
        Main.canvas.pointerPressed(x, y);
        MathUtil.sleep(120L);
        Main.canvas.pointerReleased(x, y);
        MathUtil.sleep(120L);
    }

    private static void tapBackIcon() {
        Game.waitScreen(61);
        tap(MainCanvas.screenWidth - 1, MainCanvas.screenHeight - 1);
        Game.waitScreen(1);
    }

    /** Starts the game again in this JVM as after the phone's restart: its classes anew, the same record stores. */
    private static ClassLoader restart() throws Exception {
        ClassLoader next = new URLClassLoader(new URL[] {Main.class.getProtectionDomain().getCodeSource().getLocation()}, Main.class.getClassLoader()) {
            // Synchronized like ClassLoader's own loadClass, so two threads cannot define the same
            // class twice.
            protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                try {
                    Class<?> c = findLoadedClass(name);
                    // Child first: the game's classes are defined anew with fresh static fields,
                    // while the record stores kept by MicroEmulator stay.
                    return c != null ? c : findClass(name); // the game's classes
                } catch (ClassNotFoundException e) {
                    // Classes not found at the game's location come from the parent and are shared
                    // with the first start.
                    return super.loadClass(name, resolve); // MicroEmulator's and Java's are shared
                }
            }
        };
        Field common = Common.class.getDeclaredField("instance");
        // Common's startMidlet and instance are private, hence the reflection.
        Method startMidlet = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
        common.setAccessible(true);
        startMidlet.setAccessible(true);
        // Started with the running MIDletAccess, as MicroEmulator's launcher starts a MIDlet.
        startMidlet.invoke(common.get(null), next.loadClass("Main"), MIDletBridge.getMIDletAccess());
        return next;
    }

    private static Object read(ClassLoader game, String type, String field) {
        try {
            Field f = game.loadClass(type).getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A silent sound card: its clips only keep a list of the ones playing. */
    public static class Speaker extends MixerProvider {
        static final Vector playing = new Vector();

        public Mixer.Info[] getMixerInfo() {
            // An anonymous subclass, as Mixer.Info's constructor is protected.
            return new Mixer.Info[] {new Mixer.Info("silent", "", "", "") { }};
        }

        public Mixer getMixer(Mixer.Info info) {
            return (Mixer) line(Mixer.class);
        }

        private static Object line(Class<?> type) {
            // One proxy answers every call for Mixer and for Clip; getLine hands out a new Clip
            // each time.
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, a) -> {
                String n = m.getName();
                Class<?> r = m.getReturnType();
                if (n.equals("start") || n.equals("loop")) {
                    // Removed before being added, so a clip started twice counts once.
                    playing.remove(self);
                    playing.add(self);
                } else if (n.equals("stop") || n.equals("close")) {
                    playing.remove(self);
                }
                // equals and hashCode by identity, so Vector.remove finds the proxy; without it
                // the boolean branch would make equals false. isLineSupported answers true, other
                // numbers 0, arrays empty, everything else null.
                return n.equals("getLine") ? line(Clip.class) : n.equals("equals") ? self == a[0] : n.equals("hashCode") ? System.identityHashCode(self)
                        : r == boolean.class ? n.equals("isLineSupported") : r == int.class ? 0 : r == long.class ? 0L : r.isArray() ? Array.newInstance(r.getComponentType(), 0) : null;
            });
        }
    }
}
