import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The actors of the running level: a pool indexed in level-file order (removed slots are reused). */
public final class Actors {
    /** Camera target of TileMap.updateCamera (the player). */
    public static Actor focus;
    static Vector pool = new Vector();

    /** Advances every active actor one tick, then moves the camera. */
    public static void updateAll() {
        for (int i = 0; i < pool.size(); i++) {
            Actor a = (Actor) pool.elementAt(i);
            if (a.active) {
                a.update();
            }
        }
        TileMap.updateCamera();
    }

    /** Empties the pool before a level loads. */
    public static void clear() {
        pool.removeAllElements();
        focus = null;
    }

    /** A new actor in the first removed slot or at the end; its index is its slot. */
    public static Actor create() {
        Actor a = new Actor();
        int i = 0;
        while (i < pool.size() && !((Actor) pool.elementAt(i)).removed) {
            i++;
        }
        a.index = i;
        if (i < pool.size()) {
            pool.setElementAt(a, i);
        } else {
            pool.addElement(a);
        }
        return a;
    }

    public static Actor get(int idx) {
        return (Actor) pool.elementAt(idx);
    }

    /** The first actor of that objType still in play, or null. */
    public static Actor find(int objType) {
        for (int i = 0; i < pool.size(); i++) {
            Actor a = (Actor) pool.elementAt(i);
            if (!a.removed && a.objType == objType) {
                return a;
            }
        }
        return null;
    }

    /** Draws the active actors of one depth (0 = front .. 5 = back). */
    public static void paintLayer(Graphics g, int layer) {
        for (int i = 0; i < pool.size(); i++) {
            Actor a = (Actor) pool.elementAt(i);
            if (a.active && a.layer == layer) {
                a.paint(g);
            }
        }
    }
}
