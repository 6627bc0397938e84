import javax.microedition.lcdui.Graphics;

/**
 * A small sprite drawn by a script in commands[] (shorts). Each draw() runs one tick of the
 * script from position, drawing Graphics primitives around (x + offsetX, y + offsetY).
 * Opcodes (arguments follow the opcode):
 *   0 dx dy w h hi lo  fill a w*h rectangle centred at (dx, dy); colour 0xHH0000 | (lo & 0xFFFF)
 *                      (hi & 0xFF gives the red byte) also becomes the current colour
 *   1 n                end of tick; the whole tick (from its first command) is run n times
 *   2 / 3              flip dirX / dirY (dx/dy arguments of 0, 9, 11, 12 are multiplied by them)
 *   4                  dirX = dirY = 1
 *   5                  end of tick
 *   7 addr             call: push the return address, jump to addr
 *   8                  return; at top level: end of script, restart at startPosition,
 *                      and stop (running = false) when stopAtEnd
 *   9 dx dy            move the offset by (dx, dy)
 *   10                 offset = (0, 0)
 *   11 x1 y1 x2 y2     line in the current colour
 *   12 dx dy w h       filled w*h ellipse centred at (dx, dy) in the current colour
 * Entries: SPINNER (0) a loading spinner meant to loop (stopAtEnd false);
 *          SPARKLE (1694) a star that flashes up and fades (used with stopAtEnd true).
 */
public final class Particle {
    public static final int SPINNER = 0;
    public static final int SPARKLE = 1694;
    public static short[] commands;
    /** Particles drawn since the counter was last cleared (each frame). */
    public static int drawnCount;

    public int position;
    public int startPosition;
    public int[] returnStack = new int[4];
    public int stackDepth;
    public short dirX = 1;
    public short dirY = 1;
    public int offsetX;
    public int offsetY;
    public boolean running = true;
    public boolean stopAtEnd;
    private int repeat;
    private int colour;

    static {
        final short W = -1;
        final short PALE = (short) 0xF0A0;
        final short GOLD = (short) 0xE040;
        short[] spinner = {                      // address 0; RING = 89
            7, 89, 0, 10, 0, 4, 4, 255, W, 1, 2,     // ring, white dot at 3 o'clock, 2 ticks
            7, 89, 0, 7, 7, 4, 4, 255, W, 1, 2,
            7, 89, 0, 0, 10, 4, 4, 255, W, 1, 2,
            7, 89, 0, -7, 7, 4, 4, 255, W, 1, 2,
            7, 89, 0, -10, 0, 4, 4, 255, W, 1, 2,
            7, 89, 0, -7, -7, 4, 4, 255, W, 1, 2,
            7, 89, 0, 0, -10, 4, 4, 255, W, 1, 2,
            7, 89, 0, 7, -7, 4, 4, 255, W, 1, 2,
            8,                                       // end: start over
            0, 10, 0, 3, 3, 112, 28784,              // 89 RING: eight grey (0x707070) dots
            0, 7, 7, 3, 3, 112, 28784,
            0, 0, 10, 3, 3, 112, 28784,
            0, -7, 7, 3, 3, 112, 28784,
            0, -10, 0, 3, 3, 112, 28784,
            0, -7, -7, 3, 3, 112, 28784,
            0, 0, -10, 3, 3, 112, 28784,
            0, 7, -7, 3, 3, 112, 28784,
            8
        };
        short[] sparkle = {                      // address 1694; SMALL = 1745, BIG = 1763
            4, 10, 5,                                // reset direction and offset; blank tick
            5, 5,                                    // two blank ticks
            0, 0, 0, 2, 2, 255, PALE, 5,             // faint dot
            9, 0, -1, 7, 1745, 5,                    // rise, small star
            9, 0, -1, 7, 1763, 5,                    // rise, big star
            2, 9, 1, 0, 7, 1763, 1, 3,               // big star jittering sideways for 3 ticks
            9, 0, -1, 7, 1763, 5,
            7, 1745, 5,                              // small star
            0, 0, 0, 2, 2, 255, PALE, 5,             // faint dot
            8,                                       // end
            0, 0, 0, 3, 3, 255, W,                   // 1745 SMALL: white core and cross
            11, -3, 0, 3, 0, 11, 0, -3, 0, 3, 8,
            0, 0, 0, 1, 1, 255, GOLD,                // 1763 BIG: gold glow, rays, white core
            12, 0, 0, 6, 6,
            11, -7, 0, 7, 0, 11, 0, -7, 0, 7, 11, -4, -4, 4, 4, 11, -4, 4, 4, -4,
            0, 0, 0, 3, 3, 255, W, 8
        };
        commands = new short[SPARKLE + sparkle.length];
        System.arraycopy(spinner, 0, commands, SPINNER, spinner.length);
        System.arraycopy(sparkle, 0, commands, SPARKLE, sparkle.length);
    }

    public Particle(int startPc) {
        position = startPosition = startPc;
    }

    public void reset() {
        position = startPosition;
        stackDepth = 0;
        dirX = dirY = 1;
        offsetX = offsetY = 0;
        repeat = 0;
        running = true;
    }

    /** Runs one tick of the script, drawing around (x, y). */
    public void draw(Graphics g, int x, int y) {
        if (!running) {
            return;
        }
        drawnCount++;
        int tickStart = position;
        short[] c = commands;
        while (true) {
            int px = x + offsetX;
            int py = y + offsetY;
            switch (c[position++]) {
                case 0:
                    colour = (c[position + 4] & 0xFF) << 16 | (c[position + 5] & 0xFFFF);
                    g.setColor(colour);
                    g.fillRect(px + c[position] * dirX - (c[position + 2] >> 1), py + c[position + 1] * dirY - (c[position + 3] >> 1), c[position + 2], c[position + 3]);
                    position += 6;
                    break;
                case 1:
                    if (repeat == 0) {
                        repeat = c[position];
                    }
                    if (--repeat > 0) {
                        position = tickStart;
                    } else {
                        position++;
                    }
                    return;
                case 2:
                    dirX = (short) -dirX;
                    break;
                case 3:
                    dirY = (short) -dirY;
                    break;
                case 4:
                    dirX = dirY = 1;
                    break;
                case 5:
                    return;
                case 7:
                    returnStack[stackDepth++] = position + 1;
                    position = c[position];
                    break;
                case 8:
                    if (stackDepth > 0) {
                        position = returnStack[--stackDepth];
                        break;
                    }
                    position = startPosition;
                    if (stopAtEnd) {
                        running = false;
                    }
                    return;
                case 9:
                    offsetX += c[position++] * dirX;
                    offsetY += c[position++] * dirY;
                    break;
                case 10:
                    offsetX = offsetY = 0;
                    break;
                case 11:
                    g.setColor(colour);
                    g.drawLine(px + c[position] * dirX, py + c[position + 1] * dirY, px + c[position + 2] * dirX, py + c[position + 3] * dirY);
                    position += 4;
                    break;
                case 12:
                    g.setColor(colour);
                    g.fillArc(px + c[position] * dirX - (c[position + 2] >> 1), py + c[position + 1] * dirY - (c[position + 3] >> 1), c[position + 2], c[position + 3], 0, 360);
                    position += 4;
                    break;
            }
        }
    }
}
