// Stand-in for the device's SMS service (WMA, which MicroEmulator lacks): it records each message
// instead of sending it.
import java.util.Vector;

public final class SmsSender {
    /** Every message "sent", as String[] {number, text}. */
    public static final Vector sent = new Vector();

    public static boolean send(String number, String text) {
        sent.addElement(new String[] {number, text});
        return true;
    }
}
