/*
 * Holds the logging settings that TagLogger.apply and FileLogSink.configure read. The fields are
 * package-private, and the builder sets only file output, tagName and strict, so level, useSink
 * and the stack, thread and border flags keep Java defaults of 0 and false.
 */
package app.core;

public class LogConfig {

    String tagName;
    String tag;
    boolean strict;
    boolean fileEnabled;
    boolean stackTraceEnabled;
    boolean threadInfoEnabled;
    boolean borderEnabled;
    String fileName;
    int level;
    boolean useSink;

    public static class LogConfigBuilder {

        private LogConfig instance = new LogConfig();

        public LogConfigBuilder withFile(String fileName) {
            instance.fileEnabled = true;
            instance.fileName = fileName;
            return this;
        }

        public LogConfigBuilder tagName(String tag) {
            instance.tagName = tag;
            return this;
        }

        public LogConfigBuilder strict(boolean b) {
            instance.strict = b;
            return this;
        }

        /**
         * Requires tagName, and tag falls back to it. The same instance is returned each time, so
         * builder calls made after build still change that config.
         */
        public LogConfig build() {
            if(instance.tagName == null){
                throw new IllegalArgumentException("\"tagName\" must be set.");
            }
            if(instance.tag == null) {
                instance.tag = instance.tagName;
            }
            return instance;
        }

    }
}
