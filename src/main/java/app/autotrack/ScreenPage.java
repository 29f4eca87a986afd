/*
 * Lets an activity supply its own page URL and extra properties for page-view events.
 */
package app.autotrack;

import org.json.JSONObject;

/**
 * An activity that describes its page for page-view events.
 */
public interface ScreenPage {

    String getScreenUrl();

    JSONObject getScreenProperties();
}
