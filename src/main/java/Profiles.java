import java.io.ByteArrayInputStream;
import java.util.Vector;
import javax.microedition.rms.RecordStore;

/**
 * The player profiles, in order: each has a name and its own save (a record id in Input's "saves" store).
 * The list is kept in the RecordStore "profiles", record 1: int count, then per profile UTF name, int save id.
 * The active profile is the one whose GameState is GameState.instance.
 */
public final class Profiles {
    private static final Vector names = new Vector();
    /**
     * Parallel to names: index i in both is the same profile.
     */
    private static final Vector saveIds = new Vector(); // Integer
    private static int current = -1;

    static {
        // Runs once when the class loads. A read error leaves the list empty or partial.
        try {
            RecordStore rs = RecordStore.openRecordStore("profiles", true);
            try {
                if (rs.getNumRecords() > 0) {
                    DataReader in = new DataReader(new ByteArrayInputStream(rs.getRecord(1)));
                    for (int n = in.readInt(); n > 0; n--) {
                        names.addElement(in.readUTF());
                        saveIds.addElement(new Integer(in.readInt()));
                    }
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            // Errors are only printed.
            e.printStackTrace();
        }
    }

    public static int count() {
        return names.size();
    }

    public static boolean exists(String name) {
        return names.contains(name);
    }

    /** @return the index of the profile called name, -1 if none */
    public static int indexOf(String name) {
        return names.indexOf(name);
    }

    public static String getName(int index) {
        return (String) names.elementAt(index);
    }

    public static String[] getNames() {
        String[] a = new String[names.size()];
        names.copyInto(a);
        return a;
    }

    /** @return the index of the active profile, -1 if none */
    public static int currentIndex() {
        return current;
    }

    /** Adds a profile with a new game, saves it and makes it the active one. */
    public static void create(String name) {
        // Saved before listing, because the save gives it its save id.
        Input profile = Input.load(0, name);
        profile.save();
        names.addElement(name);
        saveIds.addElement(new Integer(profile.saveId));
        store();
        activate(profile, names.size() - 1);
    }

    /** Renames the active profile. */
    public static void renameCurrent(String name) {
        // Needs an active profile (current >= 0).
        names.setElementAt(name, current);
        GameState.instance.profileName = name;
        store();
    }

    /** Makes a profile the active one: loads its saved GameState and activates it. */
    public static void select(int index) {
        activate(Input.load(((Integer) saveIds.elementAt(index)).intValue(), getName(index)), index);
    }

    /** Deletes the active profile and its save; no profile is active afterwards. */
    public static void removeCurrent() {
        // Needs an active profile (current >= 0).
        Input.delete(((Integer) saveIds.elementAt(current)).intValue());
        names.removeElementAt(current);
        saveIds.removeElementAt(current);
        current = -1;
        store();
    }

    private static void activate(Input profile, int index) {
        Input previous = GameState.instance;
        // The new profile is activated before the old one is released.
        profile.activate();
        if (previous != null) {
            previous.release();
        }
        current = index;
    }

    /**
     * Rewrites the whole list; errors are only printed.
     */
    private static void store() {
        try {
            DataWriter out = new DataWriter();
            out.writeInt(names.size());
            for (int i = 0; i < names.size(); i++) {
                out.writeUTF((String) names.elementAt(i));
                out.writeInt(((Integer) saveIds.elementAt(i)).intValue());
            }
            out.saveAsRecord("profiles");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
