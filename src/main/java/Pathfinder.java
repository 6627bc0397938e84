import java.io.DataInputStream;
import java.io.IOException;

/** Waypoint block of a mode-0 TileMap (4 + 8 bytes per node). No actor walks waypoints, so it is consumed. */
public final class Pathfinder {
    public static void load(DataInputStream in, int bytes) throws IOException {
        in.readFully(new byte[bytes]);
    }
}
