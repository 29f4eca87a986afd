package app.util2;

/**
 * Holder of a logger tag in ClassNameRegistry.
 */
public class MiscUtils {
}
