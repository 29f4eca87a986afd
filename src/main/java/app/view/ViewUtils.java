/*
 * Tracks clicks automatically. trackLayout walks a view tree once and attaches a ClickDelegate to
 * each clickable view. When such a view later reports a click through accessibility, the delegate
 * builds a property object and dispatches a click event to Tracker. The page name is fixed when a
 * view is hooked, and views added to the tree afterwards are covered only if trackLayout runs
 * again.
 */
package app.view;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import app.track.Tracker;
import app.track2.EventType;
import app.track2.TrackEvent;

/**
 * View auto-track: every clickable view of a screen sends _applicationClick when clicked.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The decor view, or the content view when decor is false; null without an activity.
     */
    public static ViewGroup findRootView(Activity activity, boolean decor) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View root = decor ? activity.getWindow().getDecorView() : activity.findViewById(android.R.id.content);
        return root instanceof ViewGroup ? (ViewGroup) root : null;
    }

    /**
     * Hooks the clicks of the clickable views under root that have no accessibility delegate yet.
     * The platform reads a view's delegate only from API 29, so older ones are left alone.
     */
    public static void trackLayout(Activity activity, ViewGroup root) {
        if (activity == null || root == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        // The page name is the activity's dotted class name, e.g. app.ui.MainActivity.
        hook(activity.getClass().getCanonicalName(), root);
    }

    private static void hook(String pageName, View view) {
        // A view that already has a delegate is skipped. So a second pass over the same tree
        // stacks nothing, and another component's delegate is not replaced.
        if (view.isClickable() && view.getAccessibilityDelegate() == null) {
            view.setAccessibilityDelegate(new ClickDelegate(pageName));
        }
        // Recursion reaches every descendant depth-first, including children inside clickable
        // groups.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hook(pageName, group.getChildAt(i));
            }
        }
    }

    private static final class ClickDelegate extends View.AccessibilityDelegate {
        private final String pageName;

        ClickDelegate(String pageName) {
            this.pageName = pageName;
        }

        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            // Calling super first keeps the view's normal accessibility events flowing; tracking
            // is added on top.
            super.sendAccessibilityEvent(host, eventType);
            if (eventType != AccessibilityEvent.TYPE_VIEW_CLICKED) {
                return;
            }
            JSONObject properties = new JSONObject();
            try {
                properties.put("_page_name", pageName);
                properties.put("_element_type", host.getClass().getSimpleName());
                // An id is sent by its resource entry name, e.g. R.id.submit_button becomes
                // submit_button; a view without an id sends no _element_id.
                if (host.getId() != View.NO_ID) {
                    try {
                        properties.put("_element_id", host.getResources().getResourceEntryName(host.getId()));
                    } catch (Resources.NotFoundException ignored) {
                        // an id made in code has no name
                    }
                }
                // Buttons and edit fields extend TextView, so their visible text is sent as well.
                if (host instanceof TextView) {
                    properties.put("_element_content", String.valueOf(((TextView) host).getText()));
                }
            } catch (JSONException ignored) {
                // keys and values are never null here
            }
            // Each click builds a fresh property object, so no state is shared between events.
            Tracker.getInstance().dispatch(new TrackEvent(EventType.TRACK_EVENT_TYPE_APPLICATION_CLICK, "", null, properties, null));
        }
    }
}
