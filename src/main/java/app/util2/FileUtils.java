/*
 * Deletes a file tree depth-first, because a directory can be removed only after its children are
 * gone.
 */
package app.util2;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a directory with everything under it. True when nothing is left at the
     * path.
     */
    public static boolean deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Child results are ignored; the final check reports only on the top path.
                deleteDir(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
