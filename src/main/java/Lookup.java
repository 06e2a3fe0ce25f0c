import java.applet.Applet;
import java.awt.Font;

/**
 * Settings shared by all viewers: the applet that started them, if any, the text of keys and the
 * fonts. A key is the code's own text and is returned as given.
 */
public final class Lookup {

    /** The applet that started the viewers, or null. */
    public static Applet applet;

    /** True when the viewers run as a program of their own rather than in an applet. */
    public static boolean standalone = true;

    /** The address that help pages are looked up under when an applet runs the viewers. */
    public static String baseUrl = "";

    private static final Font[] FONTS = {
        new Font("SansSerif", Font.PLAIN, 10),
        new Font("SansSerif", Font.BOLD, 12)
    };

    public static String localize(boolean text, int group, String key) {
        return key;
    }

    public static String getString(boolean text, int group, String key) {
        return localize(text, group, key);
    }

    public static String version() {
        return "1.0";
    }

    /** Font 0 is used for the version string, font 1 for labels. */
    public static Font font(int index) {
        return FONTS[index];
    }
}
