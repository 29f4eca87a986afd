/*
 * Gathers diagnostic files for support. It rebuilds an extra-info directory from a list of
 * writers, zips that directory with the log directory into a timestamped archive, deletes those
 * files, and reports model and language. All paths come from LogManager, and subclasses add
 * writers by overriding createLogWriters.
 */
package app.logs;

import app.core.TagLogger;
import app.util2.FileUtils;
import app.util2.LogSource.DeviceInfoLogWriter;
import app.util2.LogSource.LogWriter;
import app.util2.ZipUtils;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LogsCollector {

    private static final TagLogger logger = TagLogger.forTag("ThLogsCollector");

    protected Context context;
    private LogManager logManager;

    /**
     * Keeps the application context, so the collector never holds on to an activity.
     */
    public LogsCollector(Context context) {
        this.context = context.getApplicationContext();
        logManager = LogManager.getInstance(this.context);
    }

    /**
     * By default returns one writer, which records device information into device_info.log inside
     * the extra-info directory.
     */
    protected List<LogWriter> createLogWriters() {
        List<LogWriter> logWriters = new ArrayList<>();
        final File extraInfoDir = getExtraInfoDir();
        logWriters.add(new DeviceInfoLogWriter(context, new File(extraInfoDir, "device_info.log")));
        return logWriters;
    }

    public void deleteLogFile(File logFile) {
        // Clears the extra-info location first, then the given file. A file that exists but cannot
        // be deleted is only logged.
        FileUtils.deleteDir(logManager.getExtraInfoFile());
        if (logFile.exists() && !logFile.delete()) {
            logger.error("Fail to delete file, path: " + logFile.getAbsolutePath());
        }
    }

    public List<Pair<String, String>> getDeviceInfo() {
        List<Pair<String, String>> list = new ArrayList<>();
        // Model reads as release@model [manufacturer], and language as language_country, for
        // example en_US.
        list.add(new Pair<>("Model", Build.VERSION.RELEASE
                + "@" + Build.MODEL + " [" + Build.MANUFACTURER + "]"));
        list.add(new Pair<>("Language", Locale.getDefault().getLanguage()
                + "_" + Locale.getDefault().getCountry()));
        return list;
    }

    protected File getExtraInfoDir() {
        return logManager.getExtraInfoFile();
    }

    public File zipLogs() {
        List<File> logFiles = new ArrayList<>();
        logFiles.add(logManager.getLogDir());
        logFiles.add(logManager.getExtraInfoFile());
        File zipFile = logManager.createLogsZipFile();
        if (!ZipUtils.zip(logFiles, zipFile)) {
            logger.error("Fail to zip log dirs.");
            return null;
        }
        return zipFile;
    }

    public void clearLogs() {
        final File extraInfoDir = getExtraInfoDir();
        // If an existing directory cannot be deleted, nothing is rewritten. Otherwise each writer
        // runs, and an IOException from one is logged without stopping the rest.
        if (extraInfoDir.exists() && !FileUtils.deleteDir(extraInfoDir)) {
            logger.error("Fail to delete dir, path: " + extraInfoDir.getAbsolutePath());
        } else {
            final List<LogWriter> logWriters = createLogWriters();
            if (logWriters != null) {
                for (LogWriter logWriter : logWriters) {
                    try {
                        logWriter.write();
                    } catch (IOException e) {
                        logger.logThrowable(e);
                    }
                }
            }
        }
    }
}
