import java.io.DataInputStream;
import java.io.IOException;

/**
 * Rectangle table read once from /layout.dat (written by tools/genres.py):
 * s16 count, then count x (s16 x, s16 y, s16 w, s16 h).
 * Ids 45..49 are the shop touch rects, 50..74 the map level rects; frames that carry
 * layout data hold their id in part 0 bits 39..50 (Animation.getLayoutId).
 * A rect is relative to the anchor where the caller draws the matching frame.
 */
public final class Layout {
    private static short[] rects;

    public static int[] unpack(int id) {
        // Loaded on the first call and kept.
        if (rects == null) {
            try {
                DataInputStream in = new DataInputStream(MathUtil.openResource("/layout.dat"));
                // Four shorts per rect.
                short[] table = new short[in.readShort() << 2];
                for (int i = 0; i < table.length; i++) {
                    table[i] = in.readShort();
                }
                in.close();
                rects = table;
            } catch (IOException e) {
                // Rethrown unchecked so callers need no IOException handling.
                throw new RuntimeException(e.toString());
            }
        }
        id <<= 2;
        // Id 3 reads shorts 12..15. A new array each call, so callers may change it.
        return new int[] {rects[id], rects[id + 1], rects[id + 2], rects[id + 3]};
    }
}
