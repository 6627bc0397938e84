// Stand-in for the vendor overlay/splash SDK (under the name the SDK gives it). It never shows an overlay
// nor takes keys, loads or preloads nothing, and answers the build's flags. It also holds the SDK's global
// key/value settings, kept in the RecordStore "settings", record 1: int count, then per entry UTF key, UTF value.
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class LevelLoader {
    private static final Hashtable settings = new Hashtable(); // String -> String
    private static boolean firstLaunch = true; // no settings were ever saved before this run

    static {
        try {
            RecordStore rs = RecordStore.openRecordStore("settings", true);
            if (rs.getNumRecords() > 0) {
                firstLaunch = false;
                DataReader in = new DataReader(new ByteArrayInputStream(rs.getRecord(1)));
                for (int n = in.readInt(); n > 0; n--) {
                    settings.put(in.readUTF(), in.readUTF());
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void start(int width, int height, Object listener, boolean flag, int a, int b, int c, Class overlay) {
    }

    public static boolean isBusy() {
        return false;
    }

    public static boolean isLoading() {
        return false;
    }

    public static void draw(Graphics g) {
    }

    /** @param action 0 press, 1 release; @return whether the overlay took the key */
    public static boolean handleKey(int action, int keyCode) {
        return false;
    }

    /** @param action 0 press, 1 release, 2 drag; @return whether the overlay took the touch */
    public static boolean handlePointer(int action, int x, int y) {
        return false;
    }

    public static void preload() {
    }

    public static void unload() {
    }

    public static boolean isFirstLaunch() {
        return firstLaunch;
    }

    public static boolean canTellFriend() {
        return true;
    }

    public static boolean canShowExtras() {
        return true;
    }

    public static boolean hasPrefixMark() {
        return false;
    }

    public static boolean hasSuffixMark() {
        return false;
    }

    public static boolean showsVersionDot() {
        return false;
    }

    public static int getInt(String key, int def) {
        String v = (String) settings.get(key);
        return v == null ? def : Integer.parseInt(v);
    }

    public static String getString(String key, String def) {
        String v = (String) settings.get(key);
        return v == null ? def : v;
    }

    public static boolean getBoolean(String key, boolean def) {
        String v = (String) settings.get(key);
        return v == null ? def : v.equals("true");
    }

    public static void putInt(String key, int value) {
        settings.put(key, String.valueOf(value));
    }

    public static void putString(String key, String value) {
        settings.put(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        settings.put(key, String.valueOf(value));
    }

    /** Writes the settings to the RecordStore. */
    public static void save() {
        try {
            DataWriter out = new DataWriter();
            out.writeInt(settings.size());
            for (Enumeration keys = settings.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                out.writeUTF((String) settings.get(key));
            }
            out.saveAsRecord("settings");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
