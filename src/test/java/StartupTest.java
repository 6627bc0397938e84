import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** First start: language list, sound question, main menu (one game, the tests run in name order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupTest {
    @Test
    public void aFirstStartOffersTheLanguages() {
        Game.start();
        Game.waitScreen(61);
        // -1 means no language is chosen yet. The list has two entries, so one DOWN in the next
        // test selects the second, index 1.
        assertEquals(-1, Main.languageIndex);
        assertEquals(2, ((ScrollMenu) Game.get("mainMenu")).itemCount);
    }

    @Test
    public void bChosenLanguageIsLoadedAndSaved() {
        // This relies on the previous test leaving the language list on screen 61.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitScreen(35);
        assertEquals(1, Main.languageIndex);
        assertEquals(1, GameState.instance.languageIndex);
        assertEquals("Ohne Ton spielen?", Strings.get("SOUND_Q"));
    }

    @Test
    public void cSoundAnswerLeadsToTheMainMenuBoard() {
        // The left soft key answers yes to playing without sound, so soundOn ends false.
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(1);
        assertFalse(((Boolean) Game.get("soundOn")).booleanValue());
        // the board answers the keys: right moves to the hall column, up opens it, fire enters
        Game.key(Game.DOWN);
        Game.key(Game.RIGHT);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.waitScreen(15);
        assertTrue(Animation.hasBank(14));
    }

    @Test
    public void dTheCanvasSoftKeyCommandsActAsTheSoftKeys() {
        // This runs on the hall, screen 15, where test c left the game.
        Main.canvas.initCommands();
        Main.canvas.commandAction(KeyState.okCommand, Main.canvas); // the hall's left soft key: sync the ranks?
        Game.waitScreen(63);
        Main.canvas.commandAction(KeyState.cancelCommand, Main.canvas); // right soft key: no, back to the hall
        Game.waitScreen(15);
    }
}
