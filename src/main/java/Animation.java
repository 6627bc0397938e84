/*
 * Loads packed sprite animations from resource files into shared per-bank tables, then draws and
 * times instances of them. Each animation ID packs a bank index and an animation index, and each
 * frame is a list of 64-bit part entries holding an offset, an image index, a transform, a layout
 * ID and an optional flag requirement. Loading a bank runs in three steps: read the frame data,
 * give compact image-array indices to every (slot, image) pair the animations use, then decode
 * only those images. Instances keep their own frame and tick counters and advance after each draw,
 * using per-frame durations from the shared tables.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Everything static is shared by all instances. The bank tables are indexed by `animId >> 10`, so
 * bank 0 must be loaded first because it allocates the outer arrays for every bank.
 */
public final class Animation {
	 public static int sceneryBank = -1;

	    public static long[][][][] frameData;     // per-bank, per-anim, per-frame, per-part: encoded animation frame data
	    private static byte[][][] frameDurations; // per-bank, per-anim, per-frame: duration for each frame (in ticks)
	    private static Image[][] images;          // per-bank, per-slot: decoded sprite sheet images

	    public static int bankCount; // total number of animation banks present in game data

	    public int frame; // current frame number for the animation

	    private int frameTicks = 1; // number of ticks the current frame is shown before advancing (set from duration table)

	    private int lastFrame; // frame number of the previous draw call; used by getLastLayoutId()
	    private int lastTicks; // tick counter at the time of the previous draw call; pairs with lastFrame

	    private int frameStep = 1; // step applied to the frame counter on each advance

	    public boolean playing = true;       // when false the animation tick is paused (frame does not advance)
	    public boolean visible = true;       // when false the animation is not drawn
	    public boolean stopAtEnd = false;    // when true the animation halts on its final frame instead of looping back to frame 0
	    public boolean autoAdvance = true;   // when true the animation frame advances automatically each tick; false allows manual frame control

	    public static boolean enabled = true; // global animation enable flag; when false all animations are paused across all instances

	    private int tick; // accumulated frame-tick counter for the current frame (resets when frame advances)

	    /**
	     * Example: animId 8195 is 8 * 1024 + 3, which selects bank 8, animation 3.
	     */
	    public int animId; // encoded animation ID: high bits = bank index (animId >> 10), low 10 bits = animation index (animId & 0x3FF)

	    static {
	        String[] bankNames = {"0common", "boss_bat", "castle", "cave", "dracula", "dragon1", "dragon2", "dragon3", "enemies",
	                "fred", "logo", "map", "menu", "shop", "treasury", "victory", "wood"};
	    }


	    /**
	     * The order matters. `loadData` allocates `slotMap` and resets `nextImageIndex`.
	     * `assignSlots` with -1 then numbers every image the bank's animations use, in every slot
	     * they list. `loadImages` sizes the image array from the final `nextImageIndex`. If the
	     * middle step ran after the images were loaded, it would hand out indices past the end of
	     * that array.
	     */
	    public static void loadBank(String namePrefix, int bank) {
	        loadData(namePrefix, bank);
	        for (int i = 0; i < frameData[bank].length; i++) {
	            assignSlots((bank << 10) + i, -1);
	        }
	        loadImages(namePrefix, bank);
	    }


	    public static boolean hasBank(int bank) {
	        // A bank counts as present only once `loadData` has stored its frames.
	        // `frameData[bank]` is set after the whole bank has been read, so a bank whose read
	        // failed still reports false.
	        return !(frameData == null || frameData[bank] == null);
	    }

	    /**
	     * Draws one frame without the flag check that `drawAnimation` applies, and without
	     * touching any instance timing. `slot` picks the row of `slotMap` that turns a part's
	     * image index into an entry of the bank's image array.
	     */
	    public static void drawFrame(Graphics g, int x, int y, int animId, int frame, int slot) {
	        int bankIndex = animId >> 10;
	        int animIndex = animId & 1023;
	        long[][][] bankFrames = frameData[bankIndex];
	        Image[] bankImages = images[bankIndex];
	        short[][] slotImageIds = slotMap[bankIndex];

	        for (int part = 0; part < bankFrames[animIndex][frame].length; part++) {
	            long frameEntry = bankFrames[animIndex][frame][part];
	            // Bits 0-11 and 12-23 are offsets stored with a 2048 bias. A stored 2000 becomes
	            // -48, so offsets range from -2048 to 2047. Bits 24-35 are the image index. Bits
	            // 36-38 are a Sprite transform constant.
	            int offsetX = (int)(frameEntry & 4095L) - 2048;
	            int offsetY = (int)((frameEntry >>> 12) & 4095L) - 2048;
	            int imageIndex = (int)((frameEntry >>> 24) & 4095L);
	            int transform = (int)((frameEntry >>> 36) & 7L);
	            Image image = bankImages[slotImageIds[slot][imageIndex]];

	            // The plain `drawImage` covers the untransformed case. `drawRegion` over the full
	            // image applies mirroring or rotation.
	            if (transform == Sprite.TRANS_NONE) {
	                g.drawImage(image, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
	            } else {
	                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
	            }
	        }
	    }

	    /**
	     * `computeBounds` returns this shared array, so each call overwrites the result of the
	     * previous one.
	     */
	    private static int[] bounds = new int[4]; // reusable 4-element array: store bounding box values

	    public Animation(int animId) {
	        this.animId = animId;
	        // -1 marks "never drawn", which makes `getLastLayoutId` return 4095 until the first
	        // draw.
	        lastFrame = -1;
	    }

	    /**
	     * Draws the current frame if visible, then records which frame and tick were drawn. If
	     * playing and globally enabled, it loads that frame's duration and may step the counter,
	     * so the timing advances even while the animation is hidden.
	     */
	    public final void draw(Graphics g, int x, int y, int slot) {
	        if (visible) {
	            drawFrame(g, x, y, animId, frame, slot);
	        }

	        lastFrame = frame;
	        lastTicks = tick;
	        if (playing && enabled) {
	            frameTicks = frameDurations[animId >> 10][animId & 1023][frame];
	            if (autoAdvance) {
	                advance();
	            }
	        }
	    }


	    /**
	     * Same as `draw`, with two differences: parts can be hidden behind `GameState` flag bits,
	     * and the timing has an override.
	     */
	    public static void drawAnimation(Graphics g, int x, int y, Animation anim, int slot) {
	        int animId = anim.animId;
	        int bankIndex = animId >> 10;
	        int animIndex = animId & 1023;

	        if (anim.visible) {
	            long[][][] bankFrames = frameData[bankIndex];
	            Image[] bankImages = images[bankIndex];
	            short[][] slotImageIds = slotMap[bankIndex]; // [slot][image index] = index into bankImages
	            int partCount = bankFrames[animIndex][anim.frame].length;

	            for (int part = 0; part < partCount; part++) {
	                long frameEntry = bankFrames[animIndex][anim.frame][part];

	                // Bits 51-54 hold a flag number plus one. A field of 0 gives -1, so the part
	                // is always drawn. A field of 3 draws the part only when bit 2 of
	                // `GameState.instance.flags` is set.
	                int requiredItemBit = (int)((frameEntry >> 51) & 15L) - 1;

	                if (requiredItemBit < 0 || ((GameState.instance.flags >> requiredItemBit) & 1) != 0) {
	                    int offsetX = (int)(frameEntry & 4095L) - 2048;
	                    int offsetY = (int)((frameEntry >>> 12) & 4095L) - 2048;
	                    int imageIndex = (int)((frameEntry >>> 24) & 4095L);
	                    int transform = (int)((frameEntry >>> 36) & 7L);
	                    Image image = bankImages[slotImageIds[slot][imageIndex]];

	                    if (transform == Sprite.TRANS_NONE) {
	                        g.drawImage(image, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
	                    } else {
	                        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
	                    }
	                }
	            }
	        }

	        anim.lastFrame = anim.frame;
	        anim.lastTicks = anim.tick;
	        if (anim.playing && enabled) {
	            // While this timer is positive, each frame lasts one tick, so every draw moves to
	            // the next frame whatever the duration table says.
	            if (GameScreen.perkTimers[3] > 0) {
	                anim.frameTicks = 1;
	            } else {
	                anim.frameTicks = frameDurations[bankIndex][animIndex][anim.frame];
	            }

	            if (anim.autoAdvance) {
	                anim.advance();
	            }
	        }
	    }


	    /**
	     * Counts ticks on the current frame and moves on once the count reaches `frameTicks`. A
	     * stored duration of 0 or 1 therefore changes frame on every call. Past the last frame,
	     * the animation either wraps to 0 or clamps to the last frame and stops playing.
	     */
	    public final void advance() {
	        tick++;
	        if (tick >= frameTicks) {
	            long[][][] bankFrames = frameData[animId >> 10];
	            int animIndex = animId & 1023;
	            tick = 0;
	            frame += frameStep;
	            if (frame >= bankFrames[animIndex].length) {
	                if (stopAtEnd) {
	                    playing = false;
	                    frame = bankFrames[animIndex].length - 1;
	                    return;
	                } else {
	                    frame = 0;
	                }
	            }
	        }
	    }

	    /**
	     * Width and height come from the shared bounds array. Both callers throw if
	     * `computeBounds` returns null.
	     */
	    public static int getBoundsWidth(int animId, int frame) {
	        return computeBounds(animId, frame)[2];
	    }

	    public static int getBoundsHeight(int animId, int frame) {
	        return computeBounds(animId, frame)[3];
	    }

	    /**
	     * Returns {left, top, width, height} relative to the draw point, as the union of all part
	     * rectangles in the frame. Example: a 20x40 part at (-10,-20) and a 10x10 part at (5,0)
	     * give x1=-10, y1=-20, x2=20, y2=20, so the result is {-10,-20,30,40}. With zero parts the
	     * sentinels remain, and the width comes out as -19998.
	     */
	    public static int[] computeBounds(int animId, int frame) {
	        int x1 = 9999;
	        int y1 = 9999;
	        int x2 = -9999;
	        int y2 = -9999;
	        int bankIndex = animId >> 10;
	        int animIndex = animId & 1023;
	        long[][][] bankFrames = frameData[bankIndex];
	        Image[] bankImages = images[bankIndex];
	        short[][] slotImageIds = slotMap[bankIndex];
	        int partCount = bankFrames[animIndex][frame].length;

	        for (int part = 0; part < partCount; part++) {
	            long frameEntry = bankFrames[animIndex][frame][part];
	            int offsetX = (int)(frameEntry & 4095L) - 2048;
	            int offsetY = (int)((frameEntry >> 12) & 4095L) - 2048;
	            int imageIndex = (int)((frameEntry >> 24) & 4095L);

	            // Size is taken from the first slot that has this image assigned. If no slot has
	            // it, the part has no image to measure and the method returns null.
	            int slot = 0;
	            while (slot < slotImageIds.length && slotImageIds[slot][imageIndex] < 0) {
	                slot++;
	            }

	            if (slot == slotImageIds.length) {
	                return null;
	            }

	            short imageId = slotMap[bankIndex][slot][imageIndex];

	            int partWidth = bankImages[imageId].getWidth();
	            int partHeight = bankImages[imageId].getHeight();
	            int transform = (int)((frameEntry >> 36) & 7L);
	            // A 90 or 270 degree rotation swaps the drawn width and height.
	            if (transform == Sprite.TRANS_ROT90 || transform == Sprite.TRANS_MIRROR_ROT90 || transform == Sprite.TRANS_ROT270 || transform == Sprite.TRANS_MIRROR_ROT270) {
	                int temp = partWidth;
	                partWidth = partHeight;
	                partHeight = temp;
	            }
	            if (offsetX < x1) {
	                x1 = offsetX;
	            }
	            if (offsetY < y1) {
	                y1 = offsetY;
	            }
	            if (offsetX + partWidth > x2) {
	                x2 = offsetX + partWidth;
	            }
	            if (offsetY + partHeight > y2) {
	                y2 = offsetY + partHeight;
	            }
	        }
	        bounds[0] = x1;
	        bounds[1] = y1;
	        bounds[2] = x2 - x1;
	        bounds[3] = y2 - y1;
	        return bounds;
	    }

	    /**
	     * Reports the layout ID only when the last draw showed its frame's first tick (`lastTicks`
	     * was 0). That way a caller sees each frame's layout once rather than on every tick it
	     * stays up. Otherwise it returns 4095, which is every bit of the 12-bit field.
	     */
	    public final int getLastLayoutId() {
	        if (lastFrame == -1 || lastTicks > 0) {
	            return 4095;
	        }
	        return getLayoutId(animId, lastFrame);
	    }


	    /**
	     * Reads bits 39-50 of the frame's first part. A frame with no parts throws here.
	     */
	    public static int getLayoutId(int animId, int frame) {
	        int bankIndex = animId >> 10;
	        int animIndex = animId & 1023;
	        long frameEntry = frameData[bankIndex][animIndex][frame][0];

	        return (int)((frameEntry >>> 39) & 4095L);
	    }


	    /**
	     * Starts at bank 1, so bank 0 stays loaded.
	     */
	    public static void unloadAll() {
	        for (int bank = 1; bank < bankCount; bank++) {
	            unloadBank(bank);
	        }
	        System.gc();
	    }

	    /**
	     * Clearing `frameData[bank]` makes `hasBank` false, so a later `loadBank` can rebuild the
	     * bank from scratch.
	     */
	    public static void unloadBank(int bank) {
	        if (!hasBank(bank)) {
	            return;
	        }
	        frameData[bank] = null;
	        frameDurations[bank] = null;
	        images[bank] = null;
	        animSlots[bank] = null;
	        slotMap[bank] = null;
	    }


	    public final void reset() {
	        frame = 0;
	        frameTicks = 1;
	        lastFrame = -1;
	        lastTicks = 0;
	        tick = 0;
	        frameStep = 1;
	        autoAdvance = true;
	        visible = true;
	        playing = true;
	        stopAtEnd = false;
	    }

	    private static short[][][] slotMap;              // per-bank, per-slot, per-image: loaded image index (-1 if not loaded)
	    private static byte[][][] animSlots;             // per-bank, per-anim: slot indices used by each animation
	    /**
	     * A single counter shared across banks. It is reset by `clearSlots` when each bank loads,
	     * so indices are only valid for the bank most recently numbered.
	     */
	    private static short nextImageIndex;            // next free index in the bank's image array

	    /**
	     * Marks every (slot, image) pair of the bank as unassigned and restarts numbering at 0. It
	     * must run before `assignSlots`.
	     */
	    private static void clearSlots(int bank) {
	        for (int i = 0; i < slotMap[bank].length; i++) {
	            for (int j = 0; j < slotMap[bank][i].length; j++) {
	                slotMap[bank][i][j] = -1;
	            }
	        }
	        nextImageIndex = 0;
	    }

	    /**
	     * For every part image of every frame, gives each listed slot of the animation a fresh
	     * image-array index if that pair has none yet. With `slotOverride` -1 every listed slot is
	     * used; otherwise only the matching slot is. Example: slots {0,2}, where image 5 appears
	     * in three frames and nothing is assigned yet: `slotMap[0][5]=0`, `slotMap[2][5]=1`, and
	     * `nextImageIndex` ends at 2.
	     */
	    public static void assignSlots(int animId, int slotOverride) {
	        int bankIndex = animId >> 10;
	        int animIndex = animId & 1023;
	        short[][] slotImageIds = slotMap[bankIndex]; // [slot index][image index within slot] = assigned image array index
	        byte[] partSlots = animSlots[bankIndex][animIndex];
	        long[][] animFrames = frameData[bankIndex][animIndex];
	        for (int frame = 0; frame < animFrames.length; frame++) {
	            for (int part = 0; part < animFrames[frame].length; part++) {
	                int imageIndex = (int)((animFrames[frame][part] >> 24) & 4095L);
	                for (int s = 0; s < partSlots.length; s++) {
	                    byte slotId = partSlots[s];

	                    if ((slotOverride == slotId || slotOverride == -1) && slotImageIds[slotId][imageIndex] == -1) {
	                        slotImageIds[slotId][imageIndex] = nextImageIndex;
	                        nextImageIndex++;
	                    }
	                }
	            }
	        }
	    }

	    /**
	     * Works on bank 14, animation 2, and numbers only slot 1 images used by the given frame.
	     * Indices continue from the shared `nextImageIndex`, so they only line up with an image
	     * array sized after this call.
	     */
	    public static void assignFrameSlots(int animId, int frame, int slot) {
	        short[][] slotImageIds = slotMap[14];
	        byte[] partSlots = animSlots[14][2];
	        long[][] animFrames = frameData[14][2];

	        for (int part = 0; part < animFrames[frame].length; part++) {
	            int imageIndex = (int)((animFrames[frame][part] >> 24) & 4095L);
	            for (int s = 0; s < partSlots.length; s++) {
	                byte slotId = partSlots[s];

	                if (1 == slotId && slotImageIds[slotId][imageIndex] == -1) {
	                    slotImageIds[slotId][imageIndex] = nextImageIndex;
	                    nextImageIndex++;
	                }
	            }
	        }
	    }


	    /**
	     * True once any image of the bank has been given an index in this slot.
	     */
	    public static boolean hasSlot(int bank, int slot) {
	        short[][] slotImageIds = slotMap[bank];
	        for (int i = 0; i < slotImageIds[slot].length; i++) {
	            if (slotImageIds[slot][i] >= 0) {
	                return true;
	            }
	        }
	        return false;
	    }

	    /**
	     * Decodes only the images that were given an index, storing each at its assigned position.
	     * The array is sized from `nextImageIndex`, so this must follow `assignSlots` for the same
	     * bank.
	     */
	    public static void loadImages(String namePrefix, int bank) {
	        DataInputStream dis = null;
	        try {
	            animSlots[bank] = null;
	            String filename = namePrefix + bank + ".pak";
	            InputStream stream = MathUtil.openResource(filename);
	            // The file is looked up at up to four paths: plain, then under the full or hybrid
	            // folder chosen by `GameScreen.paused`, then both again with `screenSetIndex`
	            // prepended. The first stream found wins.
	            if (stream == null) {
	                stream = MathUtil.openResource((GameScreen.paused ? "/full" : "/hybrid") + namePrefix + bank + ".pak");
	                if (stream == null) {
	                    stream = MathUtil.openResource(GameScreen.screenSetIndex + namePrefix + bank + ".pak");
	                    if (stream == null) {
	                        stream = MathUtil.openResource(GameScreen.screenSetIndex + (GameScreen.paused ? "/full" : "/hybrid") + namePrefix + bank + ".pak");
	                    }
	                }
	            }
	            dis = new DataInputStream(stream);
	            ImageLoader loader = new ImageLoader(dis);
	            images[bank] = new Image[nextImageIndex];
	            short[][] slotImageIds = slotMap[bank]; // [slot index][image index within slot] = assigned image array index
	            // The outer loop runs over image index and the inner over slot, so all slot
	            // variants of one image are decoded together. That image's cache entries can then
	            // be dropped before moving on.
	            for (int i = 0; i < slotImageIds[0].length; i++) {
	                for (int j = 0; j < slotImageIds.length; j++) {
	                    int imageIndex = slotImageIds[j][i];
	                    if (imageIndex != -1) {
	                        images[bank][imageIndex] = loader.loadImage("" + i, "" + j, false);
	                    }
	                }
	                String key = "" + i;
	                loader.sizeCache.remove(key);
	                loader.colourCache.remove(key);

	                // Every 16th image index across all loads, the canvas is refreshed so the
	                // screen keeps updating during long loads.
	                if ((++loadCounter & 15) == 0) {
	                    Main.canvas.refresh();
	                }
	            }
	        } catch (Exception exc) {
	            // A failure is printed and the bank keeps whatever images were decoded before it.
	            // The finally block closes the stream either way.
	            exc.printStackTrace();
	        } finally {
	            MathUtil.closeStream(dis);
	        }
	    }
	    public static int loadCounter;

	    /**
	     * Record layout: bank 0 starts with a bank-count byte. Every bank then has an unsigned
	     * animation count, a slot-row byte and an images-per-slot short. Each animation has a
	     * slot-count byte, its slot bytes and an unsigned frame count. Each frame has a duration
	     * byte, an unsigned part count and that many longs.
	     */
	    public static void loadData(String namePrefix, int bank) {
	        DataInputStream stream = null;
	        InputStream in = null;
	        try {
	            in = MathUtil.openResource(namePrefix + bank + ".dat");
	            if (in == null) {
	                in = MathUtil.openResource((GameScreen.paused ? "/full" : "/hybrid") + namePrefix + bank + ".dat");
	                if (in == null) {
	                    in = MathUtil.openResource(GameScreen.screenSetIndex + namePrefix + bank + ".dat");
	                    if (in == null) {
	                        in = MathUtil.openResource(GameScreen.screenSetIndex + (GameScreen.paused ? "/full" : "/hybrid") + namePrefix + bank + ".dat");
	                    }
	                }
	            }
	            stream = new DataInputStream(in);
	            // Loading bank 0 throws away every table for every bank and reallocates them all
	            // at the new count, so other banks must be reloaded afterwards.
	            if (bank == 0) {
	                bankCount = stream.readByte();
	                frameData = null;
	                frameDurations = null;
	                images = null;
	                frameData = new long[bankCount][][][];
	                frameDurations = new byte[bankCount][][];
	                images = new Image[bankCount][];
	                slotMap = new short[bankCount][][];
	                animSlots = new byte[bankCount][][];
	                System.gc();
	            }
	            int animCount = stream.readUnsignedByte();
	            animSlots[bank] = new byte[animCount][];
	            int slotRows = stream.readByte();
	            int imagesPerSlot = stream.readShort();
	            slotMap[bank] = new short[slotRows][imagesPerSlot];
	            long[][][] bankFrames = new long[animCount][][];
	            byte[][] bankDurations = new byte[animCount][];
	            for (int anim = 0; anim < animCount; anim++) {
	                int slotCount = stream.readByte();
	                animSlots[bank][anim] = new byte[slotCount];
	                for (int slot = 0; slot < slotCount; slot++) {
	                    animSlots[bank][anim][slot] = stream.readByte();
	                }
	                int frameCount = stream.readUnsignedByte();
	                bankFrames[anim] = new long[frameCount][];
	                bankDurations[anim] = new byte[frameCount];
	                for (int frame = 0; frame < frameCount; frame++) {
	                    bankDurations[anim][frame] = stream.readByte();
	                    int framePartCount = stream.readUnsignedByte();
	                    bankFrames[anim][frame] = new long[framePartCount];
	                    for (int part = 0; part < framePartCount; part++) {
	                        bankFrames[anim][frame][part] = stream.readLong();
	                    }
	                }
	            }
	            MathUtil.closeStream(stream);
	            frameData[bank] = bankFrames;
	            frameDurations[bank] = bankDurations;
	            // Fresh slot rows start unassigned, and numbering restarts for this bank, ready
	            // for `assignSlots`.
	            clearSlots(bank);
	            System.gc();
	        } catch (IOException e) {
	            System.out.println("IOException during animations loading.");
	        }
	    }


	    /**
	     * Looks at the first part of frame 0 and returns the lowest slot that has that image
	     * assigned, or -1 if none does.
	     */
	    public static byte getFirstSlot(int animId) {
	        long[] frameEntry = frameData[animId >> 10][animId & 1023][0];
	        int imageIndex = (int)((frameEntry[0] >>> 24) & 4095L);
	        for (int slot = 0; slot < slotMap[animId >> 10].length; slot++) {
	            if (slotMap[animId >> 10][slot][imageIndex] != -1) {
	                return (byte)slot;
	            }
	        }
	        return -1;
	    }
}
