// Stand-in for the vendor MIDlet wrapper that Main extends.
import javax.microedition.midlet.MIDlet;

public abstract class BaseMidlet extends MIDlet {
    protected abstract void destroyApp(boolean unconditional);

    /** Hook: repaints the game's screen while the vendor SDK works. */
    protected abstract void tickCanvas();

    /**
     * Hook for the SDK when the game is hidden or paused outside a level (GameScreen.quit, from
     * hideNotify and pauseApp, which then calls notifyPaused): the MIDlet goes on, e.g. under the
     * tell-a-friend Form. Nothing to do here.
     */
    public final void exit() {
    }
}
