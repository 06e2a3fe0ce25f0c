/**
 * Helpers for arrays of strings.
 */
public final class StringArrays {

    /**
     * Returns a new array of the given length holding the leading entries of array, which may be
     * null.
     */
    public static String[] resize(String[] array, int length) {
        String[] resized = new String[length];
        if (array != null) {
            System.arraycopy(array, 0, resized, 0, Math.min(array.length, length));
        }
        return resized;
    }
}
