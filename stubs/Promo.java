// Stand-in for the vendor ad/promo banner SDK: it loads nothing and never shows a banner.
public final class Promo {
    private static int state = -1; // -1 not loaded, 0 loaded (no banner)
    private static final int[] times = new int[2]; // [1] display time left

    public static int getState() {
        return state;
    }

    public static void load() {
        state = 0;
    }

    public static boolean isVisible() {
        return false;
    }

    public static void show() {
    }

    public static int[] getTimes() {
        return times;
    }

    public static void hide() {
    }

    public static void suspend() {
    }
}
