/*
 * Plays the shop, gallery and gold exchange of a single game. Tests run in name order and share
 * GameState, so the gallery test starts from the look and flags the shop test left. Purse values
 * are set directly before purchases to make the arithmetic independent of earlier play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shop, then the gallery of the looks it saved (one game, the tests run in name order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    @BeforeClass
    public static void start() {
        Game.toMainMenu();
    }

    private static int flags() {
        return GameState.instance.flags;
    }

    private static int num(String field) {
        return ((Number) Game.get(field)).intValue();
    }

    @Test
    public void aShopUnlocksBuysWithGoldRefusesUnpaidSmsAndSaves() {
        // 400 covers the 220 unlock plus the 100 scarf, which leaves the 80 checked below.
        GameState.instance.goldPurse.set(400);
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(16);
        assertEquals(1, num("shopCategory")); // collars: unlock for 220
        Game.key(Game.FIRE);
        Game.waitScreen(17);
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(19);
        Game.waitUntil("the item list", new Game.Condition() {
            public boolean holds() {
                return num("menuTop") == 0;
            }
        });
        Game.key(Game.DOWN); // "Red scarf" for 100
        Game.key(Game.FIRE);
        Game.waitScreen(44);
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(42);
        assertEquals(80, GameState.instance.goldPurse.get());
        // Bits 6 to 8 of flags (mask 7 << 6 = 448) must hold exactly 64.
        assertEquals(1 << 6, flags() & (7 << 6)); // the dragon wears collar 0
        assertEquals(2, GameState.instance.items.size());
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(16);
        Game.key(Game.RIGHT); // colours cost 260: only the SMS offer, which stays unpaid
        assertEquals(2, num("shopCategory"));
        Game.key(Game.FIRE);
        Game.waitScreen(18);
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(16);
        // Input.buyBySms always returns false, so the SMS offer never unlocks anything or takes
        // gold.
        assertFalse(GameState.instance.unlocked[3]);
        assertEquals(80, GameState.instance.goldPurse.get());
        // Input.isSmsAvailable returns this static, so from here the shop takes the path without
        // SMS.
        Input.smsAvailable = false; // without SMS: the plain question, then "not enough gold"
        Game.key(Game.FIRE);
        Game.waitScreen(17);
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(21);
        Game.key(Game.RIGHT_SOFT);
        Game.waitScreen(16);
        assertFalse(GameState.instance.unlocked[3]);
        // 280 minus the 200 hats leaves the same 80 that the saved copy is checked against.
        GameState.instance.goldPurse.set(280); // hats for 200, then their free "none", which owns no slot
        Game.keys(Game.RIGHT, 2);
        assertEquals(4, num("shopCategory"));
        Game.key(Game.FIRE);
        Game.waitScreen(17);
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(19);
        // The list scrolls into place first; keys sent before menuTop reaches 0 could pick the
        // wrong row.
        Game.waitUntil("the item list", () -> num("menuTop") == 0);
        Game.key(Game.FIRE);
        Game.waitScreen(43);
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(42);
        assertFalse(GameState.instance.unlocked[4]); // the minigames stay locked
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(16);
        Game.key(Game.RIGHT_SOFT);
        Game.waitScreen(57); // three purchases: a new achievement
        MathUtil.sleep(1000L); // it slides in
        Game.key(Game.LEFT_SOFT);
        Game.waitScreen(1);
        // Input.load reads this profile's record back from the "saves" store (achievements, then
        // GameState.read), so these asserts check the stored bytes, not the live object.
        GameState saved = (GameState) Input.load(GameState.instance.saveId, "saved");
        assertTrue(saved.unlocked[1]);
        assertEquals(80, saved.goldPurse.get());
        assertEquals(flags(), saved.flags);
    }

    @Test
    public void bGalleryBrowsesTheSavedLooksAndBackRestoresTheLook() {
        // Captured before the gallery changes flags while browsing.
        int worn = flags();
        Game.keys(Game.UP, 3); // from "play" up to the gallery
        Game.key(Game.FIRE);
        Game.waitScreen(23);
        // 4096 is 1 << 12, with the collar bits 6 to 8 all zero.
        assertEquals(4096, flags()); // first look: no collar
        Game.key(Game.RIGHT);
        assertEquals(1, num("galleryIndex"));
        assertEquals(worn, flags());
        Game.key(Game.LEFT);
        assertEquals(4096, flags());
        Game.key(Game.RIGHT_SOFT);
        Game.waitScreen(1);
        assertEquals(worn, flags());
    }

    @Test
    public void cTheGoldExchangeTakesFromThePurseWhatTheBankLacks() {
        GameState s = GameState.instance;
        s.goldPurse.set(250);
        s.bankAccount.set(100);
        // Purse and bank fall from 350 in total to 50, so 300 is taken: the bank's 100 first, then
        // the remaining 200 from the purse.
        s.exchangeGold(0, 2, 2);
        assertEquals(50, s.goldPurse.get());
        assertEquals(0, s.bankAccount.get());
    }
}
