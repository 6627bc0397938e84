/*
 * Drives the running game through its hall, score, help/about, link and tell-a-friend entries.
 * Each test picks a main-menu entry by kind, presses keys, waits for the expected screen id after
 * each press, and then asserts on GameState or on game fields read by name through Game.get. A
 * listener installed once before the tests collects the URL each emulator message ends with, and
 * the link test polls that list.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The main menu's achievements, scores, help/about, links and tell a friend; each test starts and ends on the menu. */
public class HallTest {
    /**
     * Shared by all tests and never cleared, so a URL reported earlier still counts later; Vector
     * is synchronized because the emulator's thread adds to it while the test thread reads it.
     */
    static final Vector urls = new Vector(); // what MicroEmulator's platformRequest reported

    @BeforeClass
    public static void start() {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                urls.addElement(text.substring(text.lastIndexOf(' ') + 1));
            }
        });
        Game.toMainMenu();
    }

    /**
     * Does not wait, so each caller waits for the screen or URL the entry leads to.
     */
    static void menu(int kind) {
        ColumnBoard.selectByKind(kind);
        Game.key(Game.FIRE);
    }

    /**
     * Waiting after each key makes sure the next key reaches the new screen and not the old one.
     */
    static void press(int key, int screen) {
        Game.key(key);
        Game.waitScreen(screen);
    }

    @Test
    public void hallShowsANewAchievementThenSyncsTheRanksWithTheServer() {
        GameState.instance.checkpointsBought = 3; // three checkpoints bought: achievement 29
        menu(8);
        Game.waitScreen(58);
        // Operator precedence groups this as boxY <= (screenHeight - boxH) >> 1, which means the
        // box has reached the middle. With screenHeight 320 and boxH 100, it passes once boxY is
        // 110 or less.
        Game.waitUntil("the popup in place", () -> (Integer) Game.get("boxY") <= MainCanvas.screenHeight - (Integer) Game.get("boxH") >> 1);
        press(Game.FIRE, 15);
        press(Game.LEFT_SOFT, 63);
        press(Game.LEFT_SOFT, 65);
        assertTrue(GameState.instance.isAchievementUnlocked(29));
        assertTrue(GameState.instance.isSynced());
        press(Game.RIGHT_SOFT, 15);
        press(Game.RIGHT_SOFT, 1);
    }

    @Test
    public void sentScoreShowsItsPlaceAndTheGlobalTable() {
        GameState.instance.questId = 0; // level 0 done with 1234 points
        GameState.instance.levelStats[0][1] = 1234;
        menu(9);
        Game.waitScreen(13);
        press(Game.LEFT_SOFT, 14);
        press(Game.FIRE, 69);
        press(Game.LEFT_SOFT, 71);
        press(Game.RIGHT_SOFT, 72);
        // Input.submitScore takes the place from fetchScores with top, above and below all 0,
        // which returns only the player's own row, so [0][0] is that row's rank.
        assertEquals(1, ((int[]) Game.get("savedScores"))[1]);
        press(Game.RIGHT_SOFT, 13);
        press(Game.LEFT_SOFT, 14);
        Game.key(Game.DOWN);
        press(Game.FIRE, 73);
        press(Game.LEFT_SOFT, 76);
        assertEquals(GameState.instance.getProfileName(), ((String[]) Game.get("globalNames"))[0]);
        assertEquals(-1234, ((int[]) Game.get("globalPoints"))[0]); // negative marks the player's row
        press(Game.LEFT_SOFT, 13);
        press(Game.RIGHT_SOFT, 1);
    }

    @Test
    public void helpThenAboutWithTheMidletVersion() {
        menu(7);
        Game.waitScreen(56);
        press(Game.FIRE, 2);
        press(Game.RIGHT_SOFT, 56);
        Game.key(Game.DOWN);
        press(Game.FIRE, 4);
        assertTrue(((ScrollMenu) Game.get("dialog")).items.contains("Version 1.0.0"));
        press(Game.RIGHT_SOFT, 56);
        press(Game.RIGHT_SOFT, 1);
    }

    @Test
    public void linksOpenTheirUrlsAndTellAFriendSendsAnSms() {
        // Kinds and names pair by index. Each entry only opens its URL, with no new screen, so the
        // loop waits on the collected URLs instead.
        int[] kinds = {17, 15, 13, 12, 14};
        String[] names = {"games", "link0", "link1", "link2", "extra"};
        for (int i = 0; i < kinds.length; i++) {
            final String url = "http://example.com/" + names[i];
            menu(kinds[i]);
            Game.waitUntil(url, () -> urls.contains(url));
        }
        menu(11);
        Game.waitScreen(59);
        Game.key(Game.LEFT_SOFT);
        // The phone-number entry is an LCDUI Form that replaces the canvas, so the test waits for
        // it before casting.
        Game.waitUntil("the phone Form", () -> Display.getDisplay(Main.instance).getCurrent() instanceof Form);
        Form form = (Form) Display.getDisplay(Main.instance).getCurrent();
        ((TextField) form.get(0)).setString("5551234");
        // Sends the OK command straight to the engine's listener, just as the Form would on a
        // press.
        Main.engine.commandAction((Command) Game.get("okCommand"), form);
        Game.waitScreen(60);
        assertArrayEquals(new String[] {"5551234", Strings.get("TFT")}, (String[]) SmsSender.sent.lastElement());
        assertEquals(1, GameState.instance.friendsTold);
        press(Game.RIGHT_SOFT, 1);
        // Leaving the Form resumes the music later, so this wait keeps the pending flag from
        // leaking into the next test.
        Game.waitUntil("the music back after the Form", () -> !Main.engine.musicResumePending);
    }
}
