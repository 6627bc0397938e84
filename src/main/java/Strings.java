import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Localised texts from a UTF-8 text pack (/trans/translateloc):
 *   line 1:  LOCALES=en|de          locale codes, one column each
 *   then:    KEY=text0|text1        one text per column; a single text serves every column
 * '#' starts a comment line; blank lines are skipped; '^' inside a text is a line break.
 */
public final class Strings {
    private static Hashtable table = new Hashtable();

    public static String get(String key) {
        return get(key, key);
    }

    public static String get(String key, String def) {
        String[] v = (String[]) table.get(key);
        if (v == null) {
            return def;
        }
        return v[LocaleList.selected < v.length ? LocaleList.selected : 0];
    }

    public static int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key, "" + def).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Loads the pack and selects its first language; clear drops the texts loaded before. */
    public static void load(String path, boolean clear) {
        loadLanguage(path, 0, clear);
    }

    /** Loads the pack and selects column idx (column 0 if idx is out of range). */
    public static void loadLanguage(String path, int idx, boolean clear) {
        if (clear) {
            table = new Hashtable();
        }
        String text;
        InputStream in = MathUtil.openResource(path);
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[512];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            text = new String(buf.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(path + ": " + e);
        } finally {
            MathUtil.close(in);
        }
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            int eq = line.indexOf('=');
            if (eq <= 0 || line.charAt(0) == '#') {
                continue;
            }
            String[] values = MathUtil.split(line.substring(eq + 1), '|');
            if (values.length == 0) {
                values = new String[] {""};
            }
            table.put(line.substring(0, eq), values);
        }
        LocaleList.codes = (String[]) table.get("LOCALES");
        LocaleList.select(idx >= 0 && idx < LocaleList.codes.length ? idx : 0);
    }
}
