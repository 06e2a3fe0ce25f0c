/**
 * Console log of the viewer's actions.
 */
public final class Log {

    public static void write(String message) {
        System.out.println(message);
    }
}
