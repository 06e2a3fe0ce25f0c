/**
 * Console log of messages about the data that is read.
 */
public final class MessageLog {

    public static void log(String message) {
        System.out.println(message);
    }
}
