import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Play: the level map, a level played with the keys, its results, the ending (one game, tests in name order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
    /**
     * Number rather than Integer, so byte, short and int fields all read.
     */
    private static int num(String field) {
        return ((Number) Game.get(field)).intValue();
    }

    /** Holds a key down for a while, as a thumb on the keypad. */
    private static void hold(int code, long ms) {
        // Blocks the calling thread for the whole hold; the game keeps running meanwhile.
        Main.canvas.keyPressed(code);
        MathUtil.sleep(ms);
        Main.canvas.keyReleased(code);
    }

    @Test
    public void aPlayAsksTheNameThenTheMapLoadsTheLevelAndShowsItsObjective() {
        Game.toMainMenu();
        Game.key(Game.FIRE);
        Game.waitScreen(7);
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(38);
        assertEquals(0, num("levelIndex"));
        // The map does not move past the highest level reached.
        Game.key(Game.UP); // no further level reached yet
        assertEquals(0, num("levelIndex"));
        Game.key(Game.FIRE);
        Game.waitScreen(49);
        assertEquals(600, Animation.loadCounter); // the loading bar ran full
        // The objective's first menu row is the start of the TARGET0 text.
        assertTrue(Strings.get("TARGET0").startsWith((String) ((ScrollMenu) Game.get("mainMenu")).items.elementAt(0)));
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(5);
    }

    @Test
    public void bThePlayerWalksJumpsAndCollectsGold() {
        Actor p = GameScreen.player;
        // The starting position, kept to check that the walk and the jump moved the player.
        int x = p.posX, y = p.posY;
        hold(Game.RIGHT, 800); // into the elder's talk: skip it
        Game.waitScreen(12);
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(5);
        assertTrue(p.posX > x);
        // Checked while UP is still held, in mid-jump; a smaller y is higher on the screen.
        Main.canvas.keyPressed(Game.UP);
        MathUtil.sleep(300L);
        assertTrue(p.posY < y);
        Main.canvas.keyReleased(Game.UP);
        hold(Game.RIGHT, 1500);
        assertTrue(num("goldCollected") > 0);
    }

    @Test
    public void cTheExitWinsTheResultsShowTheCountsAndTheRewardIsSaved() {
        int gold = num("goldCollected");
        GameScreen.player.setPosition(950, 208); // just before the exit
        hold(Game.RIGHT, 800);
        Game.waitScreen(24);
        String[] rows = (String[]) Game.get("cachedItems");
        // The gold row reads collected/total, e.g. "7/40".
        assertEquals(gold + "/" + num("goldTotal"), rows[1]);
        assertEquals("+" + gold, rows[10]); // no bonus below 90 % of the gold
        Game.key(Game.FIRE);
        Game.waitScreen(25);
        assertEquals(0, GameState.instance.questId);
        assertEquals(gold, GameState.instance.goldPurse.get());
        assertEquals(gold, GameState.instance.levelStats[0][0]);
        // Read back from the record store, so this checks what was written, not only the state in
        // memory.
        GameState saved = (GameState) Input.load(GameState.instance.saveId, "saved");
        assertEquals(0, saved.questId);
        assertEquals(gold, saved.goldPurse.get());
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(38);
        assertEquals(1, num("levelIndex")); // the next level is open; 8 goes back, a tap on its node selects it
        Game.key(Game.DOWN);
        assertEquals(0, num("levelIndex"));
        // Level 1's node on the map; on a 240 wide screen the tap lands at x 88.
        Main.canvas.pointerPressed(MainCanvas.screenWidth / 2 - 32, 40);
        MathUtil.sleep(120L);
        Main.canvas.pointerReleased(MainCanvas.screenWidth / 2 - 32, 40);
        MathUtil.sleep(120L);
        assertEquals(1, num("levelIndex"));
    }

    @Test
    public void czPastTheNextStagesPointsACrystalGrowsTheDragonIntoItAndItBreathesFire() {
        GameState.instance.levelStats[0][1] = 105; // stage 1, though a level's end took the points past stage 2's 100
        Game.play();
        Actor c = Actors.find(Actor.CRYSTAL);
        GameScreen.player.setPosition(c.posX, c.posY + 10);
        Game.waitScreen(51);
        Game.waitScreen(5);
        // The stage index follows the points, not the count of crystals taken.
        assertEquals(2, GameState.instance.stageIndex);
        Game.key(Game.FIRE);
        assertTrue(Actors.find(Actor.FIRE) != null);
        Game.key(Game.RIGHT_SOFT); // pause, exit, abort: back to the map
        Game.waitScreen(33);
        Game.keys(Game.DOWN, 4);
        Game.key(Game.FIRE);
        Game.waitScreen(34);
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(38);
    }

    @Test
    public void dACrystalGrowsTheDragonGoldGivesAPerkAndBeatingDraculaShowsTheEnding() {
        GameState s = GameState.instance; // progress: all but the last level done, the dragon in its
        s.questId = 23; // last stage (with its big fire, key 7), one crystal short of its next growth
        s.stageIndex = 3;
        s.levelStats[0][1] = 329;
        Game.key(Game.RIGHT_SOFT);
        Game.waitScreen(1);
        Game.key(Game.FIRE);
        Game.waitScreen(38);
        assertEquals(24, num("levelIndex"));
        Game.play();
        Actor p = GameScreen.player, c = Actors.find(Actor.CRYSTAL);
        p.setPosition(c.posX, c.posY + 10); // onto a crystal
        Game.waitScreen(51);
        Game.waitScreen(50);
        Game.waitScreen(5);
        assertEquals(1, s.flags & 7);
        // Goes through the pool in order, taking only coins still there and left of x 600; 150 ms
        // gives a frame time to collect each one. Ends once 10 coins are counted.
        for (int i = 0; num("goldCollected") < 10; i++) { // onto the coins before Dracula's hall, one by one
            Actor g = Actors.get(i);
            if (g.objType == Actor.GOLD && !g.removed && g.posX < 600) {
                p.setPosition(g.posX, g.posY + 10);
                MathUtil.sleep(150L);
            }
        }
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(32);
        // The perk chosen is read before FIRE confirms it.
        int perk = ((ScrollMenu) Game.get("mainMenu")).getValue(0);
        Game.key(Game.FIRE);
        Game.waitScreen(5);
        assertEquals(1, num("perksUsed"));
        // 25 allows for the frames that ran between taking the perk and this check.
        assertEquals(Constants.perkDurations[perk], ((int[]) Game.get("perkTimers"))[perk], 25);
        p.setPosition(700, 208); // past Dracula's speech, in front of him
        Game.waitScreen(12);
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(5);
        // Final, as the anonymous Condition below reads it.
        final Actor d = GameScreen.bossUnit;
        // 55 is the 7 key, held down until Dracula's health reaches 0.
        Main.canvas.keyPressed(55); // big fire at him until he falls
        Game.waitUntil("Dracula beaten", new Game.Condition() {
            public boolean holds() {
                return d.health == 0;
            }
        });
        Main.canvas.keyReleased(55);
        Game.waitScreen(12); // his last words
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(24);
        Game.key(Game.FIRE);
        Game.waitScreen(31); // new rank: the last level won
        MathUtil.sleep(1000L); // it slides in
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(15); // the first rank opens the hall; back returns to the results
        Game.key(Game.RIGHT_SOFT);
        Game.waitScreen(25);
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(37);
        assertEquals(24, s.questId);
        Game.waitUntil("the ending's end", new Game.Condition() {
            public boolean holds() {
                return !((Animation) Game.get("animLoader")).playing;
            }
        });
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(13);
    }

    @Test
    public void eLevel8sDoorLoadsItsSecondPartWithHealthAndCountsAndItsExitWinsTheLevel() {
        Game.key(Game.RIGHT_SOFT);
        Game.waitScreen(38);
        // One DOWN per level back, e.g. 16 presses from level 24.
        Game.keys(Game.DOWN, num("levelIndex") - 8);
        assertEquals(8, num("levelIndex"));
        Game.play();
        Actor p = GameScreen.player, g = Actors.find(Actor.GOLD);
        assertEquals(null, GameScreen.bossUnit); // the first part: no bat
        p.setPosition(g.posX, g.posY + 10); // onto a coin
        Game.waitUntil("a coin", () -> num("goldCollected") == 1);
        p.health = 90;
        p.setPosition(990, 208); // onto the door
        Game.waitUntil("the second part", () -> GameScreen.bossUnit != null);
        Game.waitScreen(5);
        // Read again: after the second part loads, the old reference need not be the player.
        p = GameScreen.player;
        assertTrue(p.posX < 100); // at its start, with the health and gold of the first part
        assertEquals(90, p.health);
        assertEquals(1, num("goldCollected"));
        int gold = 0;
        // Counts the coins still in the second part's pool; the total must add the one taken in
        // the first part, e.g. 12 here gives 13.
        for (int i = 0; i < Actors.pool.size(); i++) {
            gold += Actors.get(i).objType == Actor.GOLD ? 1 : 0;
        }
        assertEquals(1 + gold, num("goldTotal"));
        p.setPosition(990, 208); // onto the real exit
        Game.waitScreen(24);
    }

    /** Reads level 8's map as the game does, from a stream that gives at most piece bytes a read. */
    private static byte[][] map(final int piece) throws Exception {
        // Caps every array read at piece bytes; a loader that took a short read for the end of the
        // data would build a different grid.
        DataInputStream in = new DataInputStream(new FilterInputStream(MathUtil.openResource("/level8.dat")) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, piece));
            }
        });
        // The count is a signed byte: a value of 128 or more reads as negative and loads no bank.
        for (int n = in.readByte(); n > 0; n--) { // the level's animation banks, as the game loads them
            int bank = in.readByte();
            // The second call finds the banks already loaded and skips them, so only the map read
            // differs.
            if (!Animation.hasBank(bank)) {
                Animation.loadBank("/anims", bank);
            }
        }
        TileMap.load(in);
        Field f = TileMap.class.getDeclaredField("tileGrid");
        f.setAccessible(true);
        return (byte[][]) f.get(null);
    }

    @Test
    public void fALevelReadInShortPiecesGivesTheSameMap() throws Exception {
        // Integer.MAX_VALUE puts no cap on a read; 3 gives at most 3 bytes per read.
        assertArrayEquals(map(Integer.MAX_VALUE), map(3));
    }
}
