/*
 * Builds the intent that asks the system for an image, then turns the URI the picker returns into
 * a uniquely named cache file. The file extension is guessed from the content's MIME type, with
 * the URI text as a fallback.
 */
package app.logs;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import app.core.TagLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Picks an image for a feedback and copies it into the app's cache, under feedback/, where the
 * FileProvider serves it and where it stays until the ticket is sent.
 */
public class ImagePickHelper {

    private static final TagLogger logger = TagLogger.forTag("ImagePickHelper");

    public static Intent createPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // CATEGORY_OPENABLE limits the choices to content that openInputStream can read, which
        // getFileFromUri needs.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /**
     * A copy of the picked content, named with the content's extension; null when it cannot be
     * read.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        // The resolver's MIME type is tried first, e.g. "image/png" gives "png"; the URI's own
        // text is used only when that yields nothing.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        if (extension == null) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        File dir = new File(context.getCacheDir(), "feedback");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // A random UUID name keeps picks from overwriting each other; with no extension the name
        // has no trailing dot.
        File file = new File(dir, UUID.randomUUID() + (extension == null || extension.isEmpty() ? "" : "." + extension));
        // Resources open in order, so a failing openInputStream never creates the output stream;
        // both are closed before the delete below runs.
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in != null) {
                in.transferTo(out);
                return file;
            }
        } catch (IOException | SecurityException e) {
            logger.logError("Fail to copy picked image", e);
        }
        // Reached on a null stream or a copy error, and removes the empty or partial file.
        file.delete();
        return null;
    }
}
