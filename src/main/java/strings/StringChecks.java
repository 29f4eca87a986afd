/*
 * Reports whether a string is empty by delegating to StringHelper.isEmpty.
 */
package strings;

import text.StringHelper;

public class StringChecks {
    public static boolean isEmpty(String str) {
        return StringHelper.isEmpty(str);
    }
}
