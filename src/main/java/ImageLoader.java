import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Reader of an /anims&lt;b&gt;.pak image package (written by tools/genres.py).
 * One entry per image, in image index order:
 * s16 w, s16 h, s8 n, n x (s32 border ARGB, s32 fill ARGB).
 * Image i in slot j is a w x h rectangle drawn with colour pair min(j, n-1).
 */
public final class ImageLoader {
    public Hashtable sizeCache = new Hashtable();  // image name -> int[] {w, h}
    public Hashtable colourCache = new Hashtable(); // image name -> int[] colour pairs

    private DataInputStream in;
    private int next; // index of the next unread entry

    public ImageLoader(DataInputStream in) {
        this.in = in;
    }

    // Images must be asked for in ascending index order; skipped entries are read past.
    public Image loadImage(String imageName, String slotName, boolean unused) throws IOException {
        // Each image's header is read once. Later calls for other slots use the caches.
        int[] size = (int[]) sizeCache.get(imageName);
        if (size == null) {
            int index = Integer.parseInt(imageName);
            // The stream only goes forward. Each skipped entry is 4 bytes of size plus 8 bytes per
            // colour pair, so n = 3 skips 28 bytes.
            for (; next < index; next++) {
                in.skipBytes(4);
                in.skipBytes(in.readByte() << 3);
            }
            size = new int[] {in.readShort(), in.readShort()};
            int[] colours = new int[in.readByte() << 1];
            for (int i = 0; i < colours.length; i++) {
                colours[i] = in.readInt();
            }
            next++;
            sizeCache.put(imageName, size);
            colourCache.put(imageName, colours);
        }
        int[] colours = (int[]) colourCache.get(imageName);
        // Slots past the last pair reuse it. Slot 5 with 2 pairs uses pair 1 (c = 2).
        int c = Math.min(Integer.parseInt(slotName), (colours.length >> 1) - 1) << 1;
        int w = size[0];
        int h = size[1];
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // A 1-px border in the first colour around a fill in the second.
                pixels[y * w + x] = (x == 0 || y == 0 || x == w - 1 || y == h - 1) ? colours[c] : colours[c + 1];
            }
        }
        return Image.createRGBImage(pixels, w, h, true);
    }
}
