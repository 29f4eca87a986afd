/*
 * Packs files and folder trees into one zip. zip walks the source list, and add recurses through
 * folders, naming each entry by its path from the source's own name down.
 */
package app.util2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Writes one zip of the sources: a directory goes in with everything under it, under its own
     * name; a file as one entry. Null and missing sources are skipped. False when writing fails.
     */
    public static boolean zip(List<File> sources, File zipFile) {
        // An existing zipFile is overwritten. Any IOException from opening, adding or closing
        // turns into false, with whatever was written left on disk.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File source : sources) {
                if (source != null && source.exists()) {
                    add(out, source, source.getName());
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        // listFiles gives null for a plain file, so a non-null array marks a directory. An empty
        // directory still gets its own entry.
        File[] children = file.listFiles();
        if (children != null) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            for (File child : children) {
                // For example, a source logs holding sub/a.txt gives the entries logs/, logs/sub/
                // and logs/sub/a.txt.
                add(out, child, name + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            in.transferTo(out);
        }
        out.closeEntry();
    }
}
