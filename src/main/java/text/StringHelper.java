/*
 * Null-tolerant emptiness check; a string of spaces is not empty.
 */
package text;

public class StringHelper {

    /**
     * Null or of length 0.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
