// Stand-in for the vendor SDK base class of GameState (under the name the SDK gives it).
// Profile saves: one record per profile in the RecordStore "saves" (achievements, then GameState.write).
// Online services: a local stand-in "server", the RecordStore "server", keeps what is sent to it and
// answers from it. SMS billing always answers unpaid. Links come from the MIDlet's
// application properties (null, so hidden, when absent).
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public abstract class Input {
    /** Whether the phone can send billing SMS; a test may turn it off. */
    public static boolean smsAvailable = true;

    int saveId;                // record of this profile in "saves", 0 before the first save
    String profileName;
    private long achievements; // bit i set = achievement i (0..39) unlocked
    private int points;        // score set for the next submit

    // Hooks for the game's save class.
    protected abstract void read(DataReader dr) throws IOException;
    protected abstract void write(DataWriter dw) throws IOException;
    protected abstract void readShared(DataReader dr, int mode) throws IOException;
    protected abstract void writeShared(DataWriter dw) throws IOException;
    protected abstract void activate();
    protected abstract void release();
    protected abstract void mergeFrom(Input in);
    protected abstract void report(String source, String messageText, String smsNumber, String smsText, String url);
    protected abstract void exchangeGold(int kind, int action, int state);

    // Results of the *Async calls; error is null on success.
    protected void onLoad(Object context, Listener error) {
    }

    protected void onLoadBytes(byte[] data, Object context, Listener error) {
    }

    protected void onOpen(Object context, Listener error) {
    }

    protected void onLoadIds(int[] ids, Object context, Listener error) {
    }

    protected void onLoadNames(String[][] rows, Object context, Listener error) {
    }

    public static String getLinkUrl(int index) {
        return property("Link-URL-" + index);
    }

    public static boolean isOnlineEnabled() {
        return true;
    }

    public static String getUpdateUrl() {
        return property("Update-URL");
    }

    public static boolean isSmsAvailable() {
        return smsAvailable;
    }

    public static boolean isSmsEnabled(int kind) {
        return true;
    }

    /** Bit 2: global scores; bit 256: the extra link. */
    public static boolean hasFeature(long mask) {
        return (mask & (2L | (property("Extra-URL") != null ? 256L : 0L))) != 0;
    }

    /** 1: the global scores are shown inside the game (0 or 2 would open scoresUrl). */
    public static int getScoreMode() {
        return 1;
    }

    private static String property(String key) {
        return Main.instance.getAppProperty(key);
    }

    protected final int getSaveId() {
        return saveId;
    }

    /** Loads a profile's saved game; saveId 0 gives a new game. */
    static Input load(int saveId, String name) {
        Input profile = new GameState();
        profile.saveId = saveId;
        profile.profileName = name;
        if (saveId != 0) {
            try {
                RecordStore rs = RecordStore.openRecordStore("saves", false);
                DataReader dr = new DataReader(new ByteArrayInputStream(rs.getRecord(saveId)));
                rs.closeRecordStore();
                profile.achievements = dr.readLong();
                profile.read(dr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return profile;
    }

    static void delete(int saveId) {
        try {
            RecordStore rs = RecordStore.openRecordStore("saves", false);
            rs.deleteRecord(saveId);
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Saves this profile. */
    public final void save() {
        try {
            DataWriter dw = new DataWriter();
            dw.writeLong(achievements);
            write(dw);
            byte[] b = dw.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("saves", true);
            if (saveId == 0) {
                saveId = rs.addRecord(b, 0, b.length);
            } else {
                rs.setRecord(saveId, b, 0, b.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getProfileName() {
        return profileName;
    }

    public final boolean isAchievementUnlocked(int index) {
        return (achievements >> index & 1) != 0;
    }

    public final void unlockAchievement(int index) {
        achievements |= 1L << index;
    }

    public final String moreGamesUrl() {
        return property("More-Games-URL");
    }

    public final String extraUrl() {
        return property("Extra-URL");
    }

    public final String scoresUrl(String board, int period, int top, int above, int below) {
        return property("Scores-URL");
    }

    /** Billing: blocks until the SMS payment of an offer (0: 300 gold, 1: checkpoint) is done. */
    public final boolean buyBySms(int kind) {
        return false;
    }

    /** Sets the score the next submitScore sends. */
    public final void setScore(String board, int points) {
        this.points = points;
    }

    /** Sends the score; @return {0, the player's place, this week's, today's}: -1000 = none (the stand-in keeps no periods) */
    public final int[] submitScore(String board) throws Listener {
        try {
            DataWriter row = row("s" + board);
            row.writeInt(points);
            put("s" + board, row);
        } catch (Exception e) {
            throw new Listener(e.toString());
        }
        return new int[] {0, Integer.parseInt(fetchScores(board, 0, 0, 0, 0)[0][0]), -1000, -1000};
    }

    public final boolean isScoreSubmitted(String board) {
        try {
            DataReader r = get("s" + board);
            return r != null && r.readInt() == points;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return rows {rank, name, points, "*" for the player else ""}, best first: the top rows
     *         and the rows from above before the player's to below after it
     */
    public final String[][] fetchScores(String board, int period, int top, int above, int below) throws Listener {
        Vector rows = new Vector();
        try {
            RecordStore rs = RecordStore.openRecordStore("server", true);
            find(rs, "s" + board, rows);
            rs.closeRecordStore();
        } catch (Exception e) {
            throw new Listener(e.toString());
        }
        int me = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (((Object[]) rows.elementAt(i))[0].equals(profileName)) {
                me = i;
            }
        }
        Vector out = new Vector();
        for (int i = 0; i < rows.size(); i++) {
            if (i < top || me >= 0 && i >= me - above && i <= me + below) {
                Object[] row = (Object[]) rows.elementAt(i);
                out.addElement(new String[] {String.valueOf(i + 1), (String) row[0], row[1].toString(), i == me ? "*" : ""});
            }
        }
        String[][] result = new String[out.size()][];
        out.copyInto(result);
        return result;
    }

    /** @return whether the server holds exactly this profile's achievements */
    public final boolean isSynced() {
        try {
            DataReader r = get("r");
            return r != null && r.readLong() == achievements;
        } catch (Exception e) {
            return false;
        }
    }

    /** Joins the achievements with the server's copy, on both sides, and saves. */
    public final void syncRanks() throws Listener {
        try {
            DataReader r = get("r");
            if (r != null) {
                achievements |= r.readLong();
            }
            DataWriter row = row("r");
            row.writeLong(achievements);
            put("r", row);
        } catch (Exception e) {
            throw new Listener(e.toString());
        }
        save();
    }

    /** Merges the server's copy of the shared save into this one, sends the result back, and saves. */
    public final void syncScores() throws Listener {
        try {
            DataReader r = get("d");
            if (r != null) {
                Input copy = new GameState();
                copy.readShared(r, 0);
                mergeFrom(copy);
            }
            DataWriter row = row("d");
            writeShared(row);
            put("d", row);
        } catch (Exception e) {
            throw new Listener(e.toString());
        }
        save();
    }

    public final void syncRanksAsync(Object context) {
        call(0, null, null, context);
    }

    public final void syncScoresAsync(Object context) {
        call(1, null, null, context);
    }

    public final void submitScoreAsync(String board, Object context) {
        call(2, board, null, context);
    }

    public final void fetchScoresAsync(String board, int period, int top, int above, int below, Object context) {
        call(3, board, new int[] {period, top, above, below}, context);
    }

    /** Runs a server call on its own thread and hands the result to the matching on* hook. */
    private void call(final int op, final String board, final int[] args, final Object context) {
        new Thread() {
            public void run() {
                Object result = null;
                Listener error = null;
                try {
                    if (op == 0) {
                        syncRanks();
                    } else if (op == 1) {
                        syncScores();
                    } else if (op == 2) {
                        result = submitScore(board);
                    } else {
                        result = fetchScores(board, args[0], args[1], args[2], args[3]);
                    }
                } catch (Listener e) {
                    error = e;
                }
                if (op == 0) {
                    onLoad(context, error);
                } else if (op == 1) {
                    onOpen(context, error);
                } else if (op == 2) {
                    onLoadIds((int[]) result, context, error);
                } else {
                    onLoadNames((String[][]) result, context, error);
                }
            }
        }.start();
    }

    // The server's rows are the records of the RecordStore "server": UTF table, UTF player name, data.
    // Tables: "s"+board = score (int), "r" = achievements (long), "d" = shared save (GameState.writeShared).

    /** @return a writer holding the head of this player's row in table */
    private DataWriter row(String table) throws IOException {
        DataWriter row = new DataWriter();
        row.writeUTF(table);
        row.writeUTF(profileName);
        return row;
    }

    /** Stores a row made by row(table), replacing this player's previous row of table. */
    private void put(String table, DataWriter row) throws Exception {
        byte[] b = row.toByteArray();
        RecordStore rs = RecordStore.openRecordStore("server", true);
        int id = find(rs, table, null);
        if (id == 0) {
            rs.addRecord(b, 0, b.length);
        } else {
            rs.setRecord(id, b, 0, b.length);
        }
        rs.closeRecordStore();
    }

    /** @return the data of this player's row in table, null if there is none */
    private DataReader get(String table) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("server", true);
        int id = find(rs, table, null);
        DataReader r = null;
        if (id != 0) {
            r = new DataReader(new ByteArrayInputStream(rs.getRecord(id)));
            r.readUTF();
            r.readUTF();
        }
        rs.closeRecordStore();
        return r;
    }

    /**
     * @param scores if not null, gets every row of the (score) table as {name, Integer points}, best first
     * @return the record id of this player's row in table, 0 if none
     */
    private int find(RecordStore rs, String table, Vector scores) throws Exception {
        int found = 0;
        RecordEnumeration en = rs.enumerateRecords(null, null, false);
        while (en.hasNextElement()) {
            int id = en.nextRecordId();
            DataReader r = new DataReader(new ByteArrayInputStream(rs.getRecord(id)));
            if (r.readUTF().equals(table)) {
                String name = r.readUTF();
                if (name.equals(profileName)) {
                    found = id;
                }
                if (scores != null) {
                    int p = r.readInt();
                    int k = 0;
                    while (k < scores.size() && ((Integer) ((Object[]) scores.elementAt(k))[1]).intValue() >= p) {
                        k++;
                    }
                    scores.insertElementAt(new Object[] {name, new Integer(p)}, k);
                }
            }
        }
        en.destroy();
        return found;
    }
}
