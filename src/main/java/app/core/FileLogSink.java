/*
 * Implements LogSink on the xLog library. configure initializes XLog globally with an Android
 * printer and, when file output is enabled, a rotating file printer. setLevel keeps a
 * Logger.Builder across calls and builds a fresh Logger each time, and every logging method checks
 * whether that Logger exists before choosing where to write. Levels arrive on TagLogger's 1 to 6
 * scale and are translated here.
 */
package app.core;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.flattener.PatternFlattener;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy2;
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;

/**
 * Each call goes to logger once setLevel has built it. Until then, calls go to static methods of
 * XLog.
 */
public class FileLogSink implements LogSink {

    private Logger.Builder builder;
    private Logger logger;

    @Override
    public void configure(LogConfig config) {
        LogConfiguration.Builder builder = new LogConfiguration.Builder();

        // The level is translated from TagLogger's scale; a LogConfig built without a level
        // carries 0, which maps to ALL.
        builder.logLevel(toLibraryLevel(config.level));
        builder.tag(config.tagName);

        // Each entry records up to 20 stack frames.
        if(config.stackTraceEnabled)
            builder.enableStackTrace(20);

        if(config.threadInfoEnabled)
            builder.enableThreadInfo();

        if(config.borderEnabled) {
            builder.enableBorder();
        }

        LogConfiguration c = builder.build();

        if(config.fileEnabled) {
            // With file output both printers receive every entry; otherwise only the Android
            // printer does.
            XLog.init(c, new AndroidPrinter(), createFileLogger(config.fileName));
        } else {
            XLog.init(c, new AndroidPrinter());
        }
    }

    /**
     * Writes to one fixed file, log.txt, inside the fileName directory, one "date level/tag:
     * message" line per entry. The file is backed up once it passes 5 MiB, 5 × 1024 × 1024 =
     * 5,242,880 bytes, keeping at most 20 backups. Files last modified over 364 days ago, 1000 ×
     * 60 × 60 × 24 × 364 = 31,449,600,000 ms, are deleted.
     */
    private static Printer createFileLogger(String fileName) {
        return new FilePrinter.Builder(fileName)
                .fileNameGenerator(new ChangelessFileNameGenerator("log.txt"))
                .flattener(new PatternFlattener("{d} {l}/{t}: {m}"))
                .backupStrategy(new FileSizeBackupStrategy2(1024 * 1024 * 5, 20))
                .cleanStrategy(new FileLastModifiedCleanStrategy(1000L * 60 * 60 * 24 * 364))
                .build();
    }

    @Override
    public void info(String message) {
        // Until setLevel has run, this call goes through XLog's global configuration from
        // configure.
        if(logger != null) logger.i(message);
        else XLog.i(message);
    }

    @Override
    public void error(String message) {
        if(logger != null) logger.e(message);
        else XLog.e(message);
    }

    @Override
    public void errorThrowable(Throwable t) {
        if(logger != null) logger.e(t);
        else XLog.e(t);
    }

    @Override
    public void debug(String s) {
        if(logger != null) logger.d(s);
        else XLog.d(s);
    }

    @Override
    public void verbose(String message) {
        if(logger != null) logger.v(message);
        else XLog.v(message);
    }

    @Override
    public void warn(String message) {
        if(logger != null) logger.w(message);
        else XLog.w(message);
    }

    @Override
    public void warnThrowable(Throwable t) {
        if(logger != null) logger.w(t);
        else XLog.w(t);
    }

    @Override
    public void errorWithThrowable(String s, Throwable e) {
        if(logger != null) logger.e(s, e);
        else XLog.e(s, e);
    }

    @Override
    public void warnWithThrowable(String s, Throwable e) {
        if(logger != null) logger.w(s, e);
        else XLog.w(s, e);
    }

    /**
     * Rebuilds logger on every call. The first call starts from XLog.logLevel, and later calls reuse
     * the stored builder.
     */
    @Override
    public void setLevel(int level) {
        int translated = toLibraryLevel(level);
        if(builder != null) {
            builder = builder.logLevel(translated);
        } else {
            // The first call starts a builder from XLog with only the level set; later calls
            // change just its level and keep everything else.
            builder = XLog.logLevel(translated);
        }
        logger = builder.build();
    }

    /**
     * 1..5 become xLog's VERBOSE..ERROR and 6 its NONE. Anything else becomes ALL, including 0,
     * the default LogConfig.level.
     */
    private static int toLibraryLevel(int level) {
        switch (level) {
            case 1: return LogLevel.VERBOSE;
            case 2: return LogLevel.DEBUG;
            case 3: return LogLevel.INFO;
            case 4: return LogLevel.WARN;
            case 5: return LogLevel.ERROR;
            case 6: return LogLevel.NONE;
            default: return LogLevel.ALL;
        }
    }
}
