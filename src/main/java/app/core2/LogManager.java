/*
 * Configures TagLogger to write files into a logs folder under app storage with the tag "AIStyle",
 * then picks a log level from preferences. The folder path is computed once and cached in the
 * static logDir field.
 */
package app.core2;

import app.core.TagLogger;
import app.core.LogConfig;

import android.content.Context;

import java.io.File;

public class LogManager {
    public static String logDir;

    /**
     * getExternalFilesDir returns null when shared storage is unavailable, so the internal cache
     * dir serves as the fallback.
     */
    private static String getBaseDir(Context context) {
        File path = context.getExternalFilesDir(null);
        if (path == null) {
            path = context.getCacheDir();
        }

        return path.toString();
    }

    public static String getLogDir(Context context) {
        // Cached after the first call, so later calls ignore the context they are given.
        if (logDir == null) {
            logDir = getBaseDir(context) + File.separator + "logs";
        }
        return logDir;
    }

    public static void initLogger(Context context) {
        TagLogger.apply(new LogConfig.LogConfigBuilder()
                .tagName("AIStyle")
                .withFile(getLogDir(context))
                .strict(false)
                .build());
        // Level 1 when the debug flag is on, otherwise 4; AppPrefs.isDisabled returns false, so
        // only the debug flag decides.
        if (AppPrefs.isDebugEnabled(context) || AppPrefs.isDisabled(context)) {
            TagLogger.setLevel(1);
        } else {
            TagLogger.setLevel(4);
        }
    }


}
