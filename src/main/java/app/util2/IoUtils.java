/*
 * Closes a resource on cleanup paths that must not fail.
 */
package app.util2;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Null-safe; an IOException on close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Only IOException is caught; a runtime exception thrown by close still propagates.
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
