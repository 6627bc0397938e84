import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class MathUtil {
    private static final Random rnd = new Random();

    /** Opens a jar resource; null when it is absent. Names without a leading '/' resolve from the jar root. */
    public static InputStream openResource(String path) {
        return MathUtil.class.getResourceAsStream(path);
    }

    public static void closeStream(InputStream in) {
        close(in);
    }

    /** Closes an InputStream or DataReader; null and errors are ignored. */
    public static void close(Object o) {
        try {
            if (o instanceof DataReader) {
                ((DataReader) o).close();
            } else if (o instanceof InputStream) {
                ((InputStream) o).close();
            }
        } catch (Exception e) {
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** MIDlet.platformRequest; true means the MIDlet must exit first. False if the request failed. */
    public static boolean openUrl(String url) {
        try {
            return Main.instance.platformRequest(url);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean sendSms(String number, String text) {
        return SmsSender.send(number, text);
    }

    /** Random int in [lo, hi], both ends included. */
    public static int random(int lo, int hi) {
        return lo + rnd.nextInt(hi - lo + 1);
    }

    /** lo <= v <= hi. */
    public static boolean isBetween(int v, int lo, int hi) {
        return v >= lo && v <= hi;
    }

    /** Frees memory before a network request allocates its buffers. */
    public static void prepareNetwork() {
        clearCache();
    }

    public static void clearCache() {
        System.gc();
    }

    public static void cleanup() {
        clearCache();
    }

    public static void release() {
        clearCache();
    }

    /** Splits on sep; empty fields are kept except one after a trailing separator. */
    public static String[] split(String s, char sep) {
        Vector parts = new Vector();
        int start = 0;
        int i;
        while ((i = s.indexOf(sep, start)) >= 0) {
            parts.addElement(s.substring(start, i));
            start = i + 1;
        }
        if (start < s.length()) {
            parts.addElement(s.substring(start));
        }
        String[] out = new String[parts.size()];
        parts.copyInto(out);
        return out;
    }
}
