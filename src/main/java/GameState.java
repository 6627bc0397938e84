/*
 * Holds one player's saved progress and fits it into the save framework of `Input`, which calls
 * `read`, `write`, `activate`, `release` and `mergeFrom` on it. Two byte layouts exist. The full
 * one also carries language, flags, bank gold and equipment; the shared one leaves those out. In
 * each pair, the write order must match the read order field for field. Merging combines two saves
 * by union and maximum so that no progress is lost. The network callbacks report completion and
 * errors through `GameScreen` fields. One instance is global through `instance` once activated.
 */
import java.io.IOException;
import java.util.Vector;

public class GameState extends Input {
    public static GameState instance = null;

    public int languageIndex = -1;// the language chosen (Main.languageIndex)
    public int stageIndex = 1; // current stage number

    /**
     * Also read by `Animation.drawAnimation`, where parts of a frame can require a bit here to be
     * set.
     */
    public int flags = 0;//bits
    /**
     * Each entry packs the stage in the low two bits and the flags, masked to 15 bits, above them.
     * Example: stage 1 with flags 0x1000 gives 1 | 0x4000 = 0x4001.
     */
    public Vector items = new Vector(); // encoded entries: stage | (flags << 2)

    public int score;

    public int questId; // -1 when no quest is active

    /**
     * 25 rows of 10 counters. A new game sets column 3 of every row to -1 and every other cell to
     * 0.
     */
    public int[][] levelStats = new int[25][10];

    public boolean perkTipShown;

    public Wallet goldPurse = new Wallet(0);

    public Wallet bankAccount = new Wallet(0);

    public int checkpointsBought;

    public byte friendsTold,purchaseCount;

    public int experience;

    public boolean[] unlocked = new boolean[25];

    public byte[] equipped = {-1, -1, -1, -1, -1};

    public boolean[] checkpointBought = new boolean[25];

    public boolean hasQuest = false; // currently going through quest

    public static int[] savedIds = null; // set by onLoadIds

    public static String[][] savedNames = null; // set by onLoadNames

    /**
     * Builds the state of a new game. It starts at stage 1 with flag bit 12 set through
     * `GameScreen.setBit` and one item entry recording that start.
     */
    public GameState() {
        this.languageIndex = Main.languageIndex;
        this.stageIndex = 1;
        this.flags = 0;
    	this.flags = GameScreen.setBit(this.flags, 12, 1);
        for (int i = 0; i < this.unlocked.length; i++) {
            this.unlocked[i] = false;
        }
        for (int i = 0; i < this.equipped.length; i++) {
            this.equipped[i] = -1;
        }
        this.perkTipShown = false;
        this.items.addElement(new Integer(this.stageIndex | (this.flags & 0x7fff)<<2));
        this.questId = -1;
        for (int row = 0; row < this.levelStats.length; row++) {
            for (int col = 0; col < this.levelStats[row].length; col++) {
                this.levelStats[row][col] = 0;
            }
            this.levelStats[row][3] = -1;
        }
        this.friendsTold = 0;
        this.purchaseCount = 0;
        this.experience = 0;
        this.checkpointsBought = 0;
        this.score = 0;
        this.goldPurse = new Wallet(0);
        this.bankAccount = new Wallet(0);
        for (int i = 0; i < this.checkpointBought.length; i++) {
            this.checkpointBought[i] = false;
        }
        this.hasQuest = false;
    }

    /**
     * Reads the game state
     * @param dr the data reader that will deserialize the data
     */
    @Override
    protected final void read(DataReader dr) throws IOException {
        GameScreen.playedSinceSync = false;
        this.languageIndex = dr.readInt();
        this.stageIndex = dr.readInt();
        this.flags = dr.readInt();
        int size = dr.readInt();
        for (int i = 0; i < size; i++) {
            int item = dr.readInt();
            if (!this.items.contains(new Integer(item))) {
                this.items.addElement(new Integer(item));
            }
        }
        this.score = dr.readInt();
        this.questId = dr.readInt();
        for (int row = 0; row < this.levelStats.length; row++) {
            for (int col = 0; col < this.levelStats[row].length; col++) {
                this.levelStats[row][col] = dr.readInt();
            }
        }
        this.perkTipShown = dr.readBoolean();
        this.goldPurse.read(dr);
        this.bankAccount.read(dr);
        this.checkpointsBought = dr.readInt();
        this.friendsTold = dr.readByte();
        this.experience = dr.readInt();
        this.purchaseCount = dr.readByte();
        for (int i = 0; i < this.unlocked.length; i++) {
            this.unlocked[i] = dr.readBoolean();
        }
        for (int i = 0; i < this.equipped.length; i++) {
            this.equipped[i] = dr.readByte();
        }
        for (int i = 0; i < this.checkpointBought.length; i++) {
            this.checkpointBought[i] = dr.readBoolean();
        }
        this.hasQuest = this.questId >= 0;
    }

    /**
     * Sets this save file as the global instance
     */
    @Override
    protected final void activate() {
        GameState.instance = this;
    }

    /**
     * Releases all references and frees memory
     */
    @Override
    protected final void release() {
        this.items = null;
        this.levelStats = null;
        this.unlocked = null;
        this.equipped = null;
        this.goldPurse = null;
        this.bankAccount = null;
        MathUtil.cleanup();
    }

    /**
     * Writes the game state
     * @param dw the data writer that will serialize the data
     */
    @Override
    protected final void write(DataWriter dw) throws IOException {
        dw.writeInt(this.languageIndex);
        dw.writeInt(this.stageIndex);
        if (GameScreen.screenId == 23) {
            dw.writeInt(GameScreen.flagsBeforeGallery);
        } else {
            dw.writeInt(this.flags);
        }
        int size = this.items.size();
        dw.writeInt(size);
        for (int i = 0; i < size; i++) {
            dw.writeInt(((Integer) this.items.elementAt(i)).intValue());
        }
        dw.writeInt(this.score);
        dw.writeInt(this.questId);
        for (int row = 0; row < this.levelStats.length; row++) {
            for (int col = 0; col < this.levelStats[row].length; col++) {
                dw.writeInt(this.levelStats[row][col]);
            }
        }
        dw.writeBoolean(this.perkTipShown);
        this.goldPurse.write(dw);
        this.bankAccount.write(dw);
        dw.writeInt(this.checkpointsBought);
        dw.writeByte(this.friendsTold);
        dw.writeInt(this.experience);
        dw.writeByte(this.purchaseCount);
        for (int i = 0; i < this.unlocked.length; i++) {
            dw.writeBoolean(this.unlocked[i]);
        }
        for (int i = 0; i < this.equipped.length; i++) {
            dw.writeByte(this.equipped[i]);
        }
        for (int i = 0; i < this.checkpointBought.length; i++) {
            dw.writeBoolean(this.checkpointBought[i]);
        }
    }

    /**
     * Reads the shared part of the game state (no world id, flags, bank account or equipment)
     * @param dr the data reader that will deserialize the data
     * @param mode not used
     */
    protected final void readShared(DataReader dr, int mode) throws IOException {
        this.stageIndex = dr.readInt();
        this.items.removeAllElements();
        int size = dr.readInt();
        for (int i = 0; i < size; i++) {
            int item = dr.readInt();
            if (!this.items.contains(new Integer(item))) {
                this.items.addElement(new Integer(item));
            }
        }
        this.score = dr.readInt();
        this.questId = dr.readInt();
        for (int row = 0; row < 25; row++) {
            for (int col = 0; col < 10; col++) {
                this.levelStats[row][col] = dr.readInt();
            }
        }
        this.perkTipShown = dr.readBoolean();
        this.goldPurse.read(dr);
        this.checkpointsBought = dr.readInt();
        this.friendsTold = dr.readByte();
        this.experience = dr.readInt();
        this.purchaseCount = dr.readByte();
        for (int i = 0; i < this.unlocked.length; i++) {
            this.unlocked[i] = dr.readBoolean();
        }
        for (int i = 0; i < this.checkpointBought.length; i++) {
            this.checkpointBought[i] = dr.readBoolean();
        }
    }

    /**
     * Writes the shared part of the game state; the item list may be capped at 60 entries
     * @param dw the data writer that will serialize the data
     */
    protected final void writeShared(DataWriter dw) throws IOException {
        dw.writeInt(this.stageIndex);
        int size = this.items.size();
        // With the limit on, only the first 60 items are written, and the count written matches so
        // the reader stays aligned.
        if (GameScreen.glimitOn) {
            size = Math.min(size, 60);
        }
        dw.writeInt(size);
        for (int i = 0; i < size; i++) {
            dw.writeInt(((Integer) this.items.elementAt(i)).intValue());
        }
        dw.writeInt(this.score);
        dw.writeInt(this.questId);
        for (int row = 0; row < 25; row++) {
            for (int col = 0; col < 10; col++) {
                dw.writeInt(this.levelStats[row][col]);
            }
        }
        dw.writeBoolean(this.perkTipShown);
        this.goldPurse.write(dw);
        dw.writeInt(this.checkpointsBought);
        dw.writeByte(this.friendsTold);
        dw.writeInt(this.experience);
        dw.writeByte(this.purchaseCount);
        for (int i = 0; i < this.unlocked.length; i++) {
            dw.writeBoolean(this.unlocked[i]);
        }
        for (int i = 0; i < this.checkpointBought.length; i++) {
            dw.writeBoolean(this.checkpointBought[i]);
        }
    }

    /**
     * Merges another save into this one, keeping the higher values
     * @param in the input to merge with
     */
    @Override
    protected final void mergeFrom(Input in) {
        GameState other = (GameState) in;
        this.stageIndex = Math.max(GameState.instance.stageIndex, other.stageIndex);
        int size = other.items.size();
        for (int i = 0; i < size; i++) {
            int item = ((Integer) other.items.elementAt(i)).intValue();
            if (!this.items.contains(new Integer(item))) {
                this.items.addElement(new Integer(item));
            }
        }
        this.score = Math.max(GameState.instance.score, other.score);
        this.questId = Math.max(GameState.instance.questId, other.questId);
        for (int row = 0; row < this.levelStats.length; row++) {
            for (int col = 0; col < this.levelStats[row].length; col++) {
                if (this.levelStats[row][col] < other.levelStats[row][col]) {
                    this.levelStats[row][col] = other.levelStats[row][col];
                }
            }
        }
        if (other.perkTipShown) {
            this.perkTipShown = true;
        }
        this.goldPurse.set(Math.max(this.goldPurse.get(), other.goldPurse.get()));
        this.checkpointsBought = Math.max(this.checkpointsBought, other.checkpointsBought);
        this.friendsTold = (byte) Math.max(this.friendsTold, other.friendsTold);
        this.experience = Math.max(this.experience, other.experience);
        this.purchaseCount = (byte) Math.max(this.purchaseCount, other.purchaseCount);
        for (int i = 0; i < this.unlocked.length; i++) {
            if (other.unlocked[i]) {
                this.unlocked[i] = true;
            }
        }
        // Unlocks 20 to 24 of the other save also set bits 0 to 4 of `GameScreen` flag group 4.
        for (int i = 0; i < 5; i++) {
            if (other.unlocked[i + 20]) {
                GameScreen.setFlag(4, i, 1);
            }
        }
        for (int i = 0; i < this.checkpointBought.length; i++) {
            this.checkpointBought[i] = other.checkpointBought[i] ? true : this.checkpointBought[i];
        }
        // After merging, `GameScreen` recomputes values derived from progress. `hasQuest` is
        // refreshed from the merged `questId`.
        GameScreen.updateGrowthFlags();
        GameScreen.isBitSet(getSaveId(), GameScreen.sumAllLevelPoints());
        this.hasQuest = this.questId >= 0;
    }

    /**
     * Resets the progress to a new game
     */
    public final void reset() {
        this.stageIndex = 1;
        this.flags = 0;
        this.flags = GameScreen.setBit(this.flags, 12, 1);
        for (int i = 0; i < this.equipped.length; i++) {
            this.equipped[i] = -1;
        }
        this.perkTipShown = false;
        this.items.removeAllElements();
        this.items.addElement(new Integer(this.stageIndex | (this.flags & 0x7fff)<<2));
        this.questId = -1;
        for (int row = 0; row < this.levelStats.length; row++) {
            for (int col = 0; col < this.levelStats[row].length; col++) {
                this.levelStats[row][col] = 0;
            }
            this.levelStats[row][3] = -1;
        }
        this.friendsTold = 0;
        this.checkpointsBought = 0;
        this.purchaseCount = 0;
        this.experience = 0;
        this.score = 0;
        this.goldPurse = new Wallet(0);
        this.bankAccount = new Wallet(0);
        this.checkpointBought[GameScreen.levelIndex] = false;
        this.hasQuest = false;

    }

    protected final void report(String source, String messageText, String smsNumber, String smsText, String url) {
        GameScreen.showMessage(messageText, smsNumber, smsText, url);
    }

    /**
     * Acts only for kind 0 with action and state both 2, and takes 300 gold, drawing on the bank
     * account first. Example: bank 120 and purse 500 leave the purse at 320 and the bank at 0. The
     * state is saved afterwards.
     */
    protected final void exchangeGold(int kind, int action, int state) {
        if (kind == 0 && state == 2 && action == 2) {
            if (this.bankAccount.get() >= 300) {
                this.bankAccount.subtract(300);
            } else if (this.goldPurse.get() + this.bankAccount.get() >= 300) {
                this.goldPurse.subtract(300 - this.bankAccount.get());
                this.bankAccount.set(0);
            } else {
                this.bankAccount.add(this.goldPurse.get() - 300);
                this.goldPurse.set(0);
            }
            save();
        }
    }

    /**
     * Each network callback passes to the base class first. It then marks the request done and
     * records whether an error listener came back, which is how `GameScreen` learns the outcome.
     */
    protected final void onLoad(Object context, Listener error) {
    	super.onLoad(context, error);
        GameScreen.netDone = true;
        GameScreen.hasError = error != null;
    }

    protected final void onLoadBytes(byte[] data, Object context, Listener error) {
    	super.onLoadBytes(data, context, error);
        GameScreen.netDone = true;
        GameScreen.hasError = error != null;
    }

    protected final void onOpen(Object context, Listener error) {
    	super.onOpen(context, error);
        GameScreen.netDone = true;
        GameScreen.hasError = error != null;
    }

    /**
     * The received IDs are kept in a static field so that screens can read them after `netDone` is
     * set.
     */
    protected final void onLoadIds(int[] data, Object context, Listener error) {
    	super.onLoadIds(data, context, error);
        GameState.savedIds = data;
        GameScreen.netDone = true;
        GameScreen.hasError = error != null;
    }

    /**
     * The received names are stored statically, the same way as the IDs in `onLoadIds`.
     */
    protected final void onLoadNames(String[][] data, Object context, Listener error) {
    	super.onLoadNames(data, context, error);
        GameState.savedNames = data;
        GameScreen.netDone = true;
        GameScreen.hasError = error != null;
    }

}
