import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** First start: language list, sound question, main menu. */
public class StartupTest {
    @Test
    public void firstStartAsksLanguageThenSoundThenShowsTheMainMenu() {
        Game.start();
        Game.waitScreen(61);
        assertEquals(-1, Main.pendingIndex);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitScreen(35);
        assertEquals(1, Main.pendingIndex);
        assertEquals(1, GameState.instance.worldId);
        assertEquals("Ohne Ton spielen?", Strings.get("SOUND_Q"));
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(1);
        assertFalse(((Boolean) Game.get("soundOn")).booleanValue());
        // the board answers the keys: right moves to the hall column, fire opens its entry
        Game.key(Game.DOWN);
        Game.key(Game.RIGHT);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.waitScreen(15);
        assertTrue(Animation.hasBank(14));
    }
}
