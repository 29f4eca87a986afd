/*
 * Keeps one text record in a fixed file whose path is resolved by getInstance; the file is then
 * read and replaced as a whole. Each getInstance call builds a new object over the same path, so
 * instances share the file but no state in memory.
 */
package app.analytics;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A small text file kept in the app's external files folder (internal files when there is none),
 * read and written whole.
 */
public final class SdcardStorage {

    private static final String FILE_NAME = ".se_editing";

    private final File file;

    private SdcardStorage(File file) {
        this.file = file;
    }

    public static SdcardStorage getInstance(Context context) {
        // getExternalFilesDir gives null when shared storage is unavailable, hence the fallback to
        // the internal files folder.
        File dir = context.getExternalFilesDir(null);
        return new SdcardStorage(new File(dir != null ? dir : context.getFilesDir(), FILE_NAME));
    }

    /**
     * The file's text, or "" when it is missing or unreadable.
     */
    public String readEditingContent() {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }

    public void writeEditingContent(String content) {
        // The stream is opened without append mode, so each write replaces the earlier text rather
        // than adding to it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the record is optional; a failed write leaves the old content
        }
    }
}
