package app.messaging;

/**
 * A listener of the plugin's activity, registered through {@link PluginRegistry}.
 */
public interface ActivityListener {
}
