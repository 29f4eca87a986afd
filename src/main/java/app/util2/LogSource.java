/*
 * Produces plain-text log files for a feedback bundle. Each writer gets its target file up front
 * and does its work only when write is called. DeviceInfoLogWriter gathers the version, build,
 * locale, screen and memory facts first and then writes them as UTF-8 "Label: value" lines.
 */
package app.util2;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Writers of the extra log files that go into a feedback's log zip.
 */
public class LogSource {

    /**
     * Writes one log file.
     */
    public interface LogWriter {
        void write() throws IOException;
    }

    /**
     * Writes the device, app, locale, screen and memory facts to its target file.
     */
    public static class DeviceInfoLogWriter implements LogWriter {

        private final Context context;
        private final File target;

        public DeviceInfoLogWriter(Context context, File target) {
            // Keeps only the application context, so a writer held for later does not keep an
            // activity alive.
            this.context = context.getApplicationContext();
            this.target = target;
        }

        @Override
        public void write() throws IOException {
            File dir = target.getParentFile();
            // A missing parent folder is created first; if it cannot be made, the write stops
            // before any fact is gathered.
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            // A null result leaves the Version line empty instead of failing.
            DeviceUtils.VersionInfo version = DeviceUtils.getPackageVersionInfo(context, context.getPackageName());
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            // Without an ActivityManager, memory keeps the values a fresh MemoryInfo holds.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                am.getMemoryInfo(memory);
            }
            // FileOutputStream replaces an existing target, and try-with-resources closes the
            // writer even when a write throws.
            try (Writer out = new OutputStreamWriter(new FileOutputStream(target), StandardCharsets.UTF_8)) {
                out.write("Package: " + context.getPackageName() + "\n");
                out.write("Version: " + (version == null ? "" : version.versionName + " (" + version.versionCode + ")") + "\n");
                out.write("Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n");
                out.write("Device: " + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.DEVICE + ")\n");
                out.write("Fingerprint: " + Build.FINGERPRINT + "\n");
                out.write("Locale: " + Locale.getDefault() + "\n");
                out.write("Screen: " + metrics.widthPixels + "x" + metrics.heightPixels + " @" + metrics.densityDpi + "dpi\n");
                // Both figures are byte counts, e.g. "Memory: 2147483648 free of 8589934592".
                out.write("Memory: " + memory.availMem + " free of " + memory.totalMem + "\n");
            }
        }
    }
}
