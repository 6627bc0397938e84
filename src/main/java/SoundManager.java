import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays /sounds/<id>.wav through MMAPI, one cached Player per sound id. */
public final class SoundManager {
    /** Vibration setting (saved as "vibraOn"); on by default, as GameScreen.vibraMode (1) that is saved for it. */
    public static boolean vibration = true;

    /**
     * Sound ids must be 0..38.
     */
    private final Player[] players = new Player[39];

    /** Plays sound id; loops = -1 repeats forever, n > 0 plays n times. Sound errors are ignored. */
    public void play(int id, int loops) {
        try {
            Player p = players[id];
            if (p == null) {
                // Realize and prefetch on first use, so later plays start with less delay.
                p = Manager.createPlayer(MathUtil.openResource("/sounds/" + id + ".wav"), "audio/x-wav");
                p.realize();
                p.prefetch();
                players[id] = p;
            } else {
                p.stop();
                try {
                    // If seeking fails, the sound plays on from where it stopped.
                    p.setMediaTime(0);
                } catch (Exception e) {
                }
            }
            p.setLoopCount(loops);
            p.start();
        } catch (Exception e) {
        }
    }

    public void stop(int id) {
        try {
            if (players[id] != null) {
                players[id].stop();
            }
        } catch (Exception e) {
        }
    }

    public void stopAll() {
        for (int i = 0; i < players.length; i++) {
            stop(i);
        }
    }

    /** Stops sound id and gives back its audio resources (on quit). */
    public void release(int id) {
        stop(id);
        if (players[id] != null) {
            // The player stays cached, so the next play reuses it.
            players[id].deallocate();
        }
    }

    /** Closes every player; they are created again when next played. */
    public void close() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                players[i].close();
                // Cleared so play() creates the player again.
                players[i] = null;
            }
        }
    }

    /** After a screen-orientation flip: drop all players (the track is queued again). */
    public void reset() {
        close();
    }

    /** Silences every sound and, with pulse and vibration on, gives a short vibration as feedback. */
    public void refresh(boolean pulse) {
        stopAll();
        if (pulse && vibration) {
            // Vibrates for 100 ms.
            Display.getDisplay(Main.instance).vibrate(100);
        }
    }
}
