/*
 * Process-wide holder of two app-private directories for push data. The directories are created
 * lazily under a per-instance lock and re-created with mkdirs if missing. init must run once
 * before getInstance returns non-null, and a second init throws IllegalStateException.
 */
package push;

import android.content.Context;

import java.io.File;

class PushStorage {

    private static final Object instanceLock = new Object();
    private static PushStorage instance;
    final Object lock = new Object();
    private File filesDir;
    private File dataDir;
    private Context appContext;

    private PushStorage(Context context) {
        // A null context leaves appContext null, so the directory getters would then throw
        // NullPointerException.
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    private static File ensureDirectory(File path) {
        if (!path.exists()) {
            // The result of mkdirs is ignored; the path is returned whether or not creation
            // succeeded.
            path.mkdirs();
        }
        return path;
    }

    public static PushStorage getInstance() {
        synchronized (instanceLock) {
            return instance;
        }
    }

    static void init(Context context) {
        setInstance(new PushStorage(context));
    }

    static void setInstance(PushStorage instance) {
        synchronized (instanceLock) {
            if (PushStorage.instance != null) {
                throw new IllegalStateException("PushPlugins is already initialized");
            }
            PushStorage.instance = instance;
        }
    }

    File getFilesDirectory() {
        synchronized (lock) {
            if (filesDir == null) {
                filesDir = new File(appContext.getFilesDir(), "com.welvelix.push");
            }
            return ensureDirectory(filesDir);
        }
    }

    File getDataDirectory() {
        synchronized (lock) {
            if (dataDir == null) {
                // getDir creates the directory if needed and prefixes its name with "app_".
                dataDir = appContext.getDir("Push", Context.MODE_PRIVATE);
            }
            return ensureDirectory(dataDir);
        }
    }
}
