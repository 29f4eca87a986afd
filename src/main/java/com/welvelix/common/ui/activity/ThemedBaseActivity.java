package com.welvelix.common.ui.activity;

import android.os.Bundle;

import app.task.TaskManager;
import com.welvelix.common.ui.mvp.view.PresentableBaseActivity;
import mvp.LifecycleObject;

/**
 * Activity that changes theme according to the user's settings.
 */
public abstract class ThemedBaseActivity<P extends LifecycleObject> extends PresentableBaseActivity<P> {

    /**
     * Chooses the dark or daylight variant to match the current theme. The theme counts as dark
     * when it equals taskManager.getDarkThemeId().
     */
    protected void applyThemeFromSettings() {
        // Apply theme settings
        TaskManager taskManager = TaskManager.getInstance();
        int themeName = taskManager.measure(getApplicationContext());
        TaskManager.Region themeDescriptor = taskManager.getItem(themeName);
        // An unknown theme name falls back to the current descriptor. If both are null, the theme
        // is left unchanged.
        if (themeDescriptor == null) {
            themeDescriptor = taskManager.getCurrent();
        }
        if (themeDescriptor != null) {
            boolean isDarkTheme = getThemeResId() == taskManager.getDarkThemeId();
            if (isDarkTheme) {
                // A theme id of 0 or less means that variant is not defined.
                if (themeDescriptor.darkThemeId > 0) {
                    setTheme(themeDescriptor.darkThemeId);
                } else {
                    // If the chosen theme defines no dark theme, use the dark theme of the current descriptor.
                    themeDescriptor = taskManager.getCurrent();
                    if (themeDescriptor != null && themeDescriptor.darkThemeId > 0) {
                        setTheme(themeDescriptor.darkThemeId);
                    }
                }
            } else {
                if (themeDescriptor.dayThemeId > 0) {
                    setTheme(themeDescriptor.dayThemeId);
                } else {
                    // If the chosen theme defines no daylight theme, use the daylight theme of the current descriptor.
                    themeDescriptor = taskManager.getCurrent();
                    if (themeDescriptor != null && themeDescriptor.dayThemeId > 0) {
                        setTheme(themeDescriptor.dayThemeId);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only apply theme from settings if the activity uses one of the managed themes.
        TaskManager taskManager = TaskManager.getInstance();
        // Theming happens before super.onCreate, so the chosen theme is in place before any view
        // is inflated.
        if (taskManager.isReady()) {
            int themeId = getThemeResId();
            // Only activities whose theme is one of the two managed ids are re-themed. All others
            // keep their own theme.
            if (themeId == taskManager.getDayThemeId()
                    || themeId == taskManager.getDarkThemeId()) {
                applyThemeFromSettings();
            }
        }
        super.onCreate(savedInstanceState);
    }
}
