package app.config;

/**
 * Storage security options of the SDK configuration; SdkConfig.getStorage() names the type.
 */
public final class SecurityConfig {
}
