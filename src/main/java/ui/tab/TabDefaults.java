/*
 * Supplies the fallback styling values that BaseTabConfig returns for each TabConfig getter.
 * Colors are resolved from theme or color resources through the config's context. The numeric
 * values are sentinels that TabPagerHelper.setupTabs reads as "leave the ThTabView default in
 * place".
 */
package ui.tab;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.welvelix.common.ui.R;

import ui.tab.TabPagerHelper.TabConfig;

public final class TabDefaults {

    /**
     * Selected icon and indicator share one color: resolveHighlightColor yields a resource id from
     * the theme attribute or the fallback color resource, and ContextCompat turns it into an ARGB
     * value.
     */
    public static @ColorInt
    int getDefaultSelectedIconColor(TabConfig config) {
        return ContextCompat.getColor(config.getContext(), TabPagerHelper.resolveHighlightColor(config.getContext()));
    }

    public static @ColorInt
    int getDefaultIndicatorColor(TabConfig config) {
        return ContextCompat.getColor(config.getContext(), TabPagerHelper.resolveHighlightColor(config.getContext()));
    }

    public static @ColorInt
    int getDefaultUnselectedIconColor(TabConfig config) {
        return ContextCompat.getColor(config.getContext(), R.color.th_tab_icon);
    }

    public static @ColorInt
    int getDefaultBackgroundColor(TabConfig config) {
        return ContextCompat.getColor(config.getContext(), R.color.th_tab_bg);
    }

    public static boolean isDefaultIconColorFilterEnabled(TabConfig config) {
        return true;
    }

    /**
     * -1 means "not set": setupTabs applies margins only when they are zero or more.
     */
    public static int getDefaultMarginTopOfIcon(TabConfig config) {
        return -1;
    }

    // dp
    public static int getDefaultIconSize(TabConfig config) {
        // 0 means "not set": setupTabs calls setIconSizeInDp only for a nonzero size, and likewise
        // for the title text size below.
        return 0;
    }

    // sp
    public static int getDefaultTitleTextSize(TabConfig config) {
        return 0;
    }

    public static int getDefaultMarginTopOfText(TabConfig config) {
        return -1;
    }

    public static int getDefaultMarginBottomOfText(TabConfig config) {
        return -1;
    }
}
