/*
 * Plays one game session through the keypad, from a fresh start to a minigame, checking
 * GameScreen's screen ids and fields along the way. The tests share one running game and run in
 * name order, so each starts on the screen the one before left. bTalkTriggerOpensTheDialogue
 * starts the MIDlet through Game.toMainMenu, and both cDeathCheckpointSmsOfferAndGameOver and
 * dPauseMenuStallAndAbort end on screen 38, where the next test picks up. Changing one test's end
 * screen breaks the test after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 0 of one game: the talk trigger, death, pause; then a minigame (tests run in name order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeathPauseTest {
    /**
     * The named field must be a static int of GameScreen; Game.get reads it by reflection, boxed
     * as an Integer.
     */
    private static int intField(String name) {
        return ((Integer) Game.get(name)).intValue();
    }

    @Test
    public void bTalkTriggerOpensTheDialogue() {
        Game.toMainMenu();
        Game.key(Game.FIRE);
        Game.waitScreen(7);
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(38);
        Game.play();
        // RIGHT is held, not tapped, until screen 11 shows; only then is it released, after which
        // screen 12 is awaited.
        Main.canvas.keyPressed(Game.RIGHT);
        Game.waitScreen(11);
        Main.canvas.keyReleased(Game.RIGHT);
        Game.waitScreen(12);
        assertTrue(intField("charIndex") < 5); // the text types out
        Game.waitUntil("the second line", () -> intField("itemIndex") == 1);
        Game.keys(Game.FIRE, 3);
        assertEquals(6, intField("pageOffset"));
        Game.key(Game.FIRE);
        Game.waitScreen(5);
    }

    private static void dieAndWait(int screen) {
        // Moving the player 40 past TileMap.viewBottom sends it down a pit; the caller passes the
        // screen that this death must bring.
        GameScreen.player.posY = TileMap.viewBottom + 40; // down a pit
        Game.waitScreen(screen);
    }

    @Test
    public void cDeathCheckpointSmsOfferAndGameOver() {
        Actor w = Actors.find(Actor.WALKER);
        // Health 1 plus the walker's own position makes the first contact fatal.
        GameScreen.player.health = 1;
        GameScreen.player.setPosition(w.posX, w.posY);
        Game.waitScreen(53); // killed by a spider: two free tries from the checkpoint
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(5);
        assertEquals(GameScreen.maxHealth, GameScreen.player.health);
        assertEquals(Actors.get(GameScreen.checkpointIndex).posX, GameScreen.player.posX);
        dieAndWait(53);
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(5);
        // The third death in a row, after the two free tries, brings screen 54 instead of 53.
        dieAndWait(54); // no more free tries: the SMS offer, unpaid
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(29);
        assertFalse(GameState.instance.checkpointBought[0]);
        Game.waitUntil("the totals", () -> ((Boolean) Game.get("finished")).booleanValue());
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(13);
        Game.key(Game.RIGHT_SOFT);
        Game.waitScreen(38);
    }

    @Test
    public void dPauseMenuStallAndAbort() {
        Game.play();
        Game.key(Game.RIGHT_SOFT);
        Game.waitScreen(33);
        Game.key(Game.FIRE); // continue
        Game.waitScreen(5);
        synchronized (Actors.pool) { // a frame over 3 s pauses too
            MathUtil.sleep(3200L);
        }
        Game.waitScreen(33);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitUntil("sound off", () -> !((Boolean) Game.get("soundOn")).booleanValue());
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitUntil("vibration off", () -> !SoundManager.vibration);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitScreen(2); // help, back into the level
        Game.key(Game.RIGHT_SOFT);
        Game.waitScreen(5);
        Game.key(Game.RIGHT_SOFT);
        Game.waitScreen(33);
        // Four DOWN presses and then FIRE reach the entry that opens screen 34.
        Game.keys(Game.DOWN, 4);
        Game.key(Game.FIRE);
        Game.waitScreen(34);
        Game.key(Game.RIGHT_SOFT); // not left: the pause menu again
        Game.waitScreen(33);
        Game.keys(Game.DOWN, 4);
        Game.key(Game.FIRE);
        Game.waitScreen(34);
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(38);
    }

    @Test
    public void eOwnedMinigamePlaysToItsResults() {
        Game.key(Game.RIGHT_SOFT);
        Game.waitScreen(1);
        GameScreen.setFlag(4, 2, 1); // owns minigame 2 only
        ColumnBoard.selectByKind(6);
        Game.key(Game.FIRE);
        Game.waitScreen(27);
        // Screen 27 staying up shows that minigame 0, which is not owned, could not start; two
        // RIGHT presses then move to minigame 2.
        Game.key(Game.FIRE); // minigame 0 is not owned
        assertEquals(27, GameScreen.screenId);
        Game.keys(Game.RIGHT, 2);
        Game.play();
        assertTrue(GameScreen.minigameMode);
        // levelIndex / 10 gives the minigame number, so any levelIndex from 20 to 29 passes.
        assertEquals(2, GameScreen.levelIndex / 10);
        GameScreen.frameCount = 2; // its time runs out: a minigame ends won
        Game.waitScreen(30);
        Game.waitUntil("the totals", () -> ((Boolean) Game.get("finished")).booleanValue());
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(27);
    }
}
