// Stand-in for the vendor MIDlet wrapper that Main extends.
import javax.microedition.midlet.MIDlet;

public abstract class BaseMidlet extends MIDlet {
    protected abstract void destroyApp(boolean unconditional);

    /** Hook: repaints the game's screen while the vendor SDK works. */
    protected abstract void tickCanvas();

    /** Ends the MIDlet (Main.destroyApp releases everything and calls notifyDestroyed). */
    public final void exit() {
        destroyApp(true);
    }
}
