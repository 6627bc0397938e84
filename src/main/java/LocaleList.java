/** The locale codes of the loaded text pack and the column Strings reads. */
public final class LocaleList {
    static String[] codes = new String[0];
    static int selected;

    public static void select(int idx) {
        selected = idx;
    }

    public static String[] getCodes() {
        return codes;
    }
}
