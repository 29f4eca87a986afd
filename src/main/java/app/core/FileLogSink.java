package app.core;

import i4.b_2;

/**
 * Each call goes to logger once setLevel has built it. Until then, calls go to static methods of
 * u3.f_2.
 */
public class FileLogSink implements LogSink {

    private u3.e_2.a_2 builder;
    private u3.e_2 logger;

    @Override
    public void configure(LogConfig config) {
        u3.a_2.a_3 builder = new u3.a_2.a_3();

        // config.level is translated through toLibraryLevel before use.
        builder.B(toLibraryLevel(config.level));
        builder.E(config.tagName);

        if(config.limitSize)
            builder.v(20);

        if(config.clearOnStart)
            builder.x();

        if(config.rotateDaily) {
            builder.u();
        }

        u3.a_2 c = builder.q();

        if(config.fileEnabled) {
            // Only with file output enabled is the logger built from config.fileName passed as an
            // extra argument.
            u3.f_2.g(c, new i4.a_2(), createFileLogger(config.fileName));
        } else {
            u3.f_2.g(c, new i4.a_2());
        }
    }

    private static b_2 createFileLogger(String fileName) {
        // 1024 * 1024 * 5 = 5,242,880 and 1000L * 60 * 60 * 24 * 364 = 31,449,600,000 ms (364
        // days). The L keeps the product in long, because in int it would overflow past 2^31.
        return new j4.a_2.b_2(fileName)
                .d(new m4.a_2("log.txt"))
                .f(new v3.c("{d} {l}/{t}: {m}"))
                .a(new k4.d_2(1024 * 1024 * 5, 20))
                .c(new l4.b_2(1000L * 60 * 60 * 24 * 364))
                .b();
    }

    @Override
    public void info(String message) {
        if(logger != null) logger.a(message);
        else u3.f_2.b(message);
    }

    @Override
    public void error(String message) {
        if(logger != null) logger.c(message);
        else u3.f_2.d(message);
    }

    @Override
    public void errorThrowable(Throwable t) {
        if(logger != null) logger.b(t);
        else u3.f_2.c(t);
    }

    @Override
    public void debug(String s) {
        if(logger != null) logger.e(s);
        else u3.f_2.f(s);
    }

    @Override
    public void verbose(String message) {
        if(logger != null) logger.j(message);
        else u3.f_2.i(message);
    }

    @Override
    public void warn(String message) {
        if(logger != null) logger.l(message);
        else u3.f_2.k(message);
    }

    @Override
    public void warnThrowable(Throwable t) {
        if(logger != null) logger.k(t);
        else u3.f_2.j(t);
    }

    @Override
    public void errorWithThrowable(String s, Throwable e) {
        if(logger != null) logger.d(s, e);
        else u3.f_2.e(s, e);
    }

    @Override
    public void warnWithThrowable(String s, Throwable e) {
        if(logger != null) logger.m(s, e);
        else u3.f_2.l(s, e);
    }

    /**
     * Rebuilds logger on every call. The first call starts from u3.f_2.h, and later calls reuse
     * the stored builder.
     */
    @Override
    public void setLevel(int level) {
        int translated = toLibraryLevel(level);
        if(builder != null) {
            builder = builder.u(translated);
        } else {
            builder = u3.f_2.h(translated);
        }
        logger = builder.t();
    }

    /**
     * Shifts 1..5 up by one: 1→2, 5→6. 6 becomes Integer.MAX_VALUE. Anything else becomes
     * Integer.MIN_VALUE, including 0, the default LogConfig.level.
     */
    private static int toLibraryLevel(int level) {
        switch (level) {
            case 1: return 2;
            case 2: return 3;
            case 3: return 4;
            case 4: return 5;
            case 5: return 6;
            case 6: return Integer.MAX_VALUE;
            default: return Integer.MIN_VALUE;
        }
    }
}
