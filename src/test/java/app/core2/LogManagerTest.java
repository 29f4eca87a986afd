/*
 * Checks that the logging set up at app start writes tagged lines to log.txt in a logs directory,
 * keeping only warnings and above unless the main debug_enabled pref is on. Each test logs a line
 * carrying a random UUID marker through TagLogger, then polls the file, because a background
 * thread of the file printer does the writing. The last test swaps the static LogManager.logDir
 * and restores it in finally, so later tests keep the real directory.
 */
package app.core2;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import ai.photo.art.style.avatar.cartoon.MainApplication;
import app.core.ErrorReporter;
import app.core.PrefStore;
import app.core.TagLogger;
import app.core.TaskHolder;
import app.util2.FileUtils;
import app.util2.LocaleCodes;
import app.util2.MiscUtils;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    /** The app started with the main/debug_enabled pref already set. */
    public static class DebugApp extends MainApplication {
        @Override
        public void onCreate() {
            // The pref is written before super.onCreate so that the logging set up during start-up
            // already reads it as enabled.
            new PrefStore("main").putBoolean(this, "debug_enabled", true);
            super.onCreate();
        }
    }

    /** Waits for the file printer's thread to write {@code marker} to log.txt, returns the text. */
    private static String logTextWith(String marker) throws Exception {
        File log = new File(LogManager.getLogDir(RuntimeEnvironment.getApplication()), "log.txt");
        String text = "";
        // Polls up to 50 times at 100 ms, about five seconds, and stops as soon as the marker
        // appears; a file not yet created counts as empty text, so the loop keeps waiting instead
        // of throwing.
        for (int i = 0; i < 50 && !text.contains(marker); i++) {
            Thread.sleep(100);
            text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        }
        return text;
    }

    @Test
    public void appStartLogsWarningsToLogTxtInTheLogDir() throws Exception {
        assertTrue(LogManager.getLogDir(RuntimeEnvironment.getApplication()).endsWith(File.separator + "logs"));
        String id = UUID.randomUUID().toString();
        TagLogger logger = TagLogger.forTag("Probe");
        logger.info("info " + id);
        logger.warn("warn " + id);
        String text = logTextWith("warn " + id);
        assertTrue(text, text.contains("[Probe] warn " + id));
        // The info line was sent before the warn line that ended the wait, so its absence shows it
        // was filtered out, not merely not yet flushed.
        assertFalse(text, text.contains("info " + id));
    }

    @Test
    @Config(application = DebugApp.class)
    public void debugEnabledPrefMakesTheLogVerbose() throws Exception {
        String id = UUID.randomUUID().toString();
        TagLogger.forTag("Probe").verbose("verbose " + id);
        assertTrue(logTextWith("verbose " + id).contains("[Probe] verbose " + id));
    }

    @Test
    public void registeredClassesGetTheirTaggedLogger() throws Exception {
        for (Class<?> cls : new Class<?>[] {ErrorReporter.class, TaskHolder.class, FileUtils.class,
                MiscUtils.class, LocaleCodes.class}) {
            assertNotNull(cls.getName(), TagLogger.forClass(cls));
        }
        // A class with no registered logger gets null, not a default logger.
        assertNull(TagLogger.forClass(LogManagerTest.class));

        String id = UUID.randomUUID().toString();
        TagLogger.forClass(ErrorReporter.class).warn(id);
        // The expected tag comes from TagLogger.decode instead of a literal, so the check matches
        // the bracketed tag the ErrorReporter logger writes.
        String tag = TagLogger.decode("3307060A342404061C070826131F041C");
        assertTrue(logTextWith(id).contains("[" + tag + "] " + id));
    }

    @Test
    public void logDirFallsBackToTheCacheDir() {
        String kept = LogManager.logDir;
        Context noExternal = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        };
        try {
            // Clearing the cached directory makes getLogDir compute it again; because
            // getExternalFilesDir returns null here, it must fall back to a logs folder under the
            // cache dir.
            LogManager.logDir = null;
            assertEquals(new File(noExternal.getCacheDir(), "logs").getPath(), LogManager.getLogDir(noExternal));
        } finally {
            // Puts back the cached directory so tests that run later still log to the real
            // location.
            LogManager.logDir = kept;
        }
    }
}
