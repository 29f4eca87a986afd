/*
 * A deprecated registry whose add methods return the registry type, allowing chained calls.
 */
package app.messaging;

@Deprecated
public interface PluginRegistry {

    PluginRegistry addActivityResultListener(ActivityResultListener listener);

    PluginRegistry addActivityListener(ActivityListener listener);

}
