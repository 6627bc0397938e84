public final class Device {
    /** The phone's language: first two letters of microedition.locale, lower case; "en" if unknown. */
    public static String getLanguage() {
        String loc = System.getProperty("microedition.locale");
        if (loc == null || loc.length() < 2) {
            return "en";
        }
        return loc.substring(0, 2).toLowerCase();
    }
}
