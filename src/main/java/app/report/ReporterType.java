/*
 * Enum with a single constant, so every reporter choice resolves to the default.
 */
package app.report;

/**
 * How the SDK reports events; only the default exists.
 */
public enum ReporterType {
    REPORTER_TYPE_DEFAULT
}
