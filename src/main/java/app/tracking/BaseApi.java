package app.tracking;

/**
 * Common type of the SDK's network services.
 */
abstract class BaseApi {
}
