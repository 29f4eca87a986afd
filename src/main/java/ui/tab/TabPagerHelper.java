/*
 * Builds a tabbed screen inside a FragmentActivity. setupViews inflates the layout, joins a
 * ViewPager2 backed by TabPagerAdapter to a TabLayout through TabLayoutMediator, and then
 * setupTabs registers the TabEntry list and gives each tab a ThTabView styled from the TabConfig.
 * On each selection, tabSelectedListener swaps icons and colors, calls the fragments' hooks and
 * records currentTag and currentPosition. saveState writes that pair and setupViews restores it.
 * onActive, onInactive and onTabFragmentReady pass activation only to the fragment whose tag
 * equals currentTag. setupViews must run before the other public methods, because it creates
 * pagerAdapter, tabLayout and tabInfos.
 */
package ui.tab;

import app.core.TagLogger;
import app.market.ThemeUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.Tab;
import com.google.android.material.tabs.TabLayoutMediator;
import com.welvelix.common.ui.R;
import com.welvelix.common.ui.view.ThTabView;

import java.util.ArrayList;
import java.util.List;

public class TabPagerHelper {

    private static final TagLogger LOG = TagLogger.forTag(TagLogger.decode("330E0D253C131F11061B1D1B021A02080E103A"));

    private final FragmentActivity activity;
    /**
     * Always a TabConfig: either the caller's object or a DelegatingTabConfig wrapper around plain
     * TabOptions.
     */
    private final TabConfig config;
    private TabLayout tabLayout;


    /**
     * Adapts plain TabOptions to TabConfig: layout and tab settings are forwarded, and the styling
     * comes from the BaseTabConfig defaults. As an inner class, its super(activity) reads the
     * enclosing helper's activity, so the helper must assign that field before building one.
     */
    public class DelegatingTabConfig extends BaseTabConfig {
        private final TabOptions config;

        public DelegatingTabConfig(TabOptions config) {
            super(activity);
            this.config = config;
        }

        @Override
        public int getLayoutRes() {
            return config.getLayoutRes();
        }

        @Override
        public int getViewPagerId() {
            return config.getViewPagerId();
        }

        @Override
        public boolean isSwipeDisabled() {
            return config.isSwipeDisabled();
        }

        @Override
        public int getOffscreenPageLimit() {
            return config.getOffscreenPageLimit();
        }

        @Override
        public int getTabLayoutId() {
            return config.getTabLayoutId();
        }

        @Override
        public boolean isTitleVisible() {
            return config.isTitleVisible();
        }

        @Override
        public boolean isIconVisible() {
            return config.isIconVisible();
        }

        @Override
        public boolean isIndicatorVisible() {
            return config.isIndicatorVisible();
        }

        @Override
        public int getDefaultTabIndex() {
            return config.getDefaultTabIndex();
        }

        @Override
        public List<TabEntry> getTabs() {
            return config.getTabs();
        }
    }

    /**
     * Per-tab visuals: the selected and unselected icons are swapped on selection changes, and
     * each is looked up by tab position in tabInfos.
     */
    public interface TabInfo {
        @DrawableRes
        int getUnselectedIcon();

        @DrawableRes
        int getSelectedIcon();

        String getTitle();
    }

    public interface TabOptions {
        @LayoutRes
        int getLayoutRes();

        @IdRes
        int getViewPagerId();

        boolean isSwipeDisabled();

        int getOffscreenPageLimit();

        @IdRes
        int getTabLayoutId();

        boolean isTitleVisible();

        boolean isIconVisible();

        boolean isIndicatorVisible();

        int getDefaultTabIndex();

        List<TabEntry> getTabs();
    }


    /**
     * Adds styling to TabOptions. A size of 0 or a negative margin tells setupTabs to skip that
     * setting on the ThTabView.
     */
    public interface TabConfig extends TabOptions {

        Context getContext();

        @ColorInt
        int getSelectedIconColor();

        @ColorInt
        int getUnselectedIconColor();

        @ColorInt
        int getIndicatorColor();

        @ColorInt
        int getBackgroundColor();

        boolean isIconColorFilterEnabled();

        int getMarginTopOfIcon();

        int getIconSize();

        int getTitleTextSize();

        int getMarginTopOfText();

        int getMarginBottomOfText();
    }

    /**
     * Subclasses supply only the TabOptions part; every styling getter defaults to TabDefaults and
     * can be overridden one by one.
     */
    public static abstract class BaseTabConfig implements TabConfig {

        Context context;

        public BaseTabConfig(Context context) {
            this.context = context;
        }

        @Override
        public Context getContext() {
            return this.context;
        }

        @Override
        public int getSelectedIconColor() {
            return TabDefaults.getDefaultSelectedIconColor(this);
        }

        @Override
        public int getUnselectedIconColor() {
            return TabDefaults.getDefaultUnselectedIconColor(this);
        }

        @Override
        public int getIndicatorColor() {
            return TabDefaults.getDefaultIndicatorColor(this);
        }

        @Override
        public int getBackgroundColor() {
            return TabDefaults.getDefaultBackgroundColor(this);
        }

        @Override
        public boolean isIconColorFilterEnabled() {
            return TabDefaults.isDefaultIconColorFilterEnabled(this);
        }

        @Override
        public int getMarginTopOfIcon() {
            return TabDefaults.getDefaultMarginTopOfIcon(this);
        }

        @Override
        public int getIconSize() {
            return TabDefaults.getDefaultIconSize(this);
        }

        @Override
        public int getTitleTextSize() {
            return TabDefaults.getDefaultTitleTextSize(this);
        }

        @Override
        public int getMarginTopOfText() {
            return TabDefaults.getDefaultMarginTopOfText(this);
        }

        @Override
        public int getMarginBottomOfText() {
            return TabDefaults.getDefaultMarginBottomOfText(this);
        }
    }

    /**
     * One page. The tag identifies its fragment for activation and for state restore. The
     * arguments are merged over the tag and position that createFragment puts in.
     */
    public static class TabEntry {
        public String tag;
        public TabInfo info;
        public Class<?> fragmentClass;
        public Bundle arguments;
    }

    // 当前显示的Tab的标记
    private String currentTag = null;
    // 当前显示的Tab的位置
    private int currentPosition = -1;

    /**
     * Parallel to the adapter's items: index i describes tab i, and addTab keeps the two lists
     * aligned.
     */
    private TabPagerAdapter pagerAdapter;
    private List<TabInfo> tabInfos;

    public TabPagerHelper(FragmentActivity activity, TabOptions config) {
        this.activity = activity;
        // activity is assigned above first, because DelegatingTabConfig's constructor reads it.
        if (config instanceof TabConfig) {
            this.config = (TabConfig) config;
        } else {
            this.config = new DelegatingTabConfig(config);
        }
    }

    private void addTab(String tag, TabInfo info, Class<?> clazz, Bundle args) {
        tabInfos.add(info);
        pagerAdapter.addItem(tag, clazz, args);
    }

    /**
     * Returns null when ViewPager2 has not yet created the fragment at that position or has
     * already removed it.
     */
    private TabFragment getFragmentAt(int position) {
        return pagerAdapter.getFragment(position);
    }

    /**
     * Returns a color resource id, not a color: the theme's colorThTabIconHighlight if set,
     * otherwise the fallback th_tab_highlight.
     */
    static int resolveHighlightColor(Context context) {
        return ThemeUtils.getResourceIdFromAttr(context,
                R.attr.colorThTabIconHighlight, R.color.th_tab_highlight);
    }

    private void setupTabs(int selectedPosition, List<TabEntry> tabEntries) {
        // Add fragments.
        for (TabEntry item : tabEntries) {
            addTab(item.tag, item.info, item.fragmentClass, item.arguments);
        }
        // The mediator observes the adapter, so this change rebuilds the TabLayout's tabs; after
        // it, getTabCount matches the number of entries.
        pagerAdapter.notifyDataSetChanged();

        // Setup tabs.
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                ThTabView tabView = new ThTabView(this.activity);
                if (!this.config.isIconVisible()) {
                    tabView.hideIcon();
                }
                TabInfo tabInfo = tabInfos.get(i);
                if (!this.config.isTitleVisible()) {
                    tabView.hideTitle();
                } else {
                    tabView.setTitleText(tabInfo.getTitle());
                }

                int color;
                // On a fresh start currentPosition is -1, so every tab gets the unselected style;
                // after a restore, the saved position gets the selected style.
                if (currentPosition == i) {
                    tabView.setIcon(tabInfo.getSelectedIcon());
                    color = config.getSelectedIconColor();
                    if (this.config.isIconColorFilterEnabled()) {
                        tabView.setIconColorFilter(color);
                    }
                    tabView.setTitleTextColor(color);
                } else {
                    tabView.setIcon(tabInfos.get(i).getUnselectedIcon());
                    color = config.getUnselectedIconColor();
                    if (this.config.isIconColorFilterEnabled()) {
                        tabView.setIconColorFilter(color);
                    }
                    tabView.setTitleTextColor(color);
                }

                // The checks below skip the sentinels from TabDefaults: sizes of 0 and negative
                // margins.
                if (this.config.getIconSize() != 0) {
                    tabView.setIconSizeInDp(this.config.getIconSize());
                }

                if (this.config.getTitleTextSize() != 0) {
                    tabView.setTitleTextSizeInSp(this.config.getTitleTextSize());
                }

                if (this.config.getMarginTopOfText() >= 0) {
                    tabView.setMarginTopOfText(this.config.getMarginTopOfText());
                }

                if (this.config.getMarginBottomOfText() >= 0) {
                    tabView.setMarginBottomOfText(this.config.getMarginBottomOfText());
                }

                if (this.config.getMarginTopOfIcon() >= 0) {
                    tabView.setMarginTopOfIcon(this.config.getMarginTopOfIcon());
                }

                tab.setCustomView(tabView);
            }

        }

        // Select default tab.
        int tabIndex;
        // selectedPosition is the restored currentPosition. If it is 2, tab 2 is selected. If it
        // is -1, the config's default index is used. An index out of range makes getTabAt return
        // null, and nothing is selected.
        if (selectedPosition >= 0) {
            tabIndex = selectedPosition;
        } else {
            tabIndex = this.config.getDefaultTabIndex();
        }
        Tab tabAtIndex = tabLayout.getTabAt(tabIndex);
        if (tabAtIndex != null) {
            tabAtIndex.select();
        }
    }

    /**
     * Runs after a delay. It activates the fragment only if it is still attached, has a tag, and
     * that tag equals currentTag as it stands at that moment.
     */
    private void activateIfCurrent(TabFragment fragment) {
        if (fragment.isDetached()) {
            return;
        }

        String tag = fragment.getFragmentTag();
        if (tag == null) {
            return;
        }

        if (tag.equals(currentTag)) {
            fragment.onActivated();
        }
    }


    /**
     * Holds tab descriptions only. ViewPager2 creates and destroys the fragments lazily, and they
     * are found again through the fragment manager by FragmentStateAdapter's tag convention.
     */
    private static class TabPagerAdapter extends FragmentStateAdapter {

        public interface OnFragmentCreatedListener {
            void onFragmentCreated(TabFragment fragment, int position);
        }

        private static final class TabItem {
            private final String tag;

            private final Class<?> fragmentClass;

            private final Bundle arguments;

            TabItem(String tag, Class<?> fragmentClass, Bundle arguments) {
                this.tag = tag;
                this.fragmentClass = fragmentClass;
                this.arguments = arguments;
            }
        }

        private final List<TabItem> tabItems = new ArrayList<>();
        private final FragmentManager fragmentManager;
        private OnFragmentCreatedListener onCreatedListener;

        public TabPagerAdapter(FragmentActivity activity) {
            super(activity);
            fragmentManager = activity.getSupportFragmentManager();

        }

        /**
         * Linear scan over the live fragments. It returns null for a null tag or when no live
         * fragment has that tag, and it casts each match on the assumption that every page is a
         * TabFragment.
         */
        public TabFragment findFragmentByTag(String tag) {
            // Fragments currently held by the adapter, tagged "f" + item id
            if (tag == null) return null;

            int size = getItemCount();
            for (int i = 0; i < size; i++) {
                final Fragment fragment = fragmentManager.findFragmentByTag("f" + getItemId(i));
                if (fragment != null) {
                    TabFragment tabFragment = (TabFragment) fragment;
                    if (tag.equals(tabFragment.getFragmentTag())) {
                        return tabFragment;
                    }
                }
            }
            return null;
        }

        @Override
        public Fragment createFragment(int position) {
            LOG.info("createFragment. position: " + position);

            TabItem tabItem = tabItems.get(position);
            Bundle args = new Bundle();
            args.putString("FragmentTag", tabItem.tag);
            args.putInt("FragmentPosition", position);
            TabFragment fragment = (TabFragment) fragmentManager.getFragmentFactory().instantiate(TabFragment.class.getClassLoader(),
                    tabItem.fragmentClass.getName());
            if (tabItem.arguments != null) {
                args.putAll(tabItem.arguments);
            }
            fragment.setArguments(args);
            // 当流程走到这里的时候，tabFragment已经创建完成了
            if (onCreatedListener != null) {
                onCreatedListener.onFragmentCreated(fragment, position);
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            return tabItems.size();
        }

        /**
         * Does not notify the pager; callers must call notifyDataSetChanged afterwards, as
         * setupTabs does.
         */
        public void addItem(String tag, Class<?> fragmentClass, Bundle arguments) {
            tabItems.add(new TabItem(tag, fragmentClass, arguments));
        }

        public TabItem getItem(int position) {
            return tabItems.get(position);
        }

        public TabFragment getFragment(int position) {
            return (TabFragment) fragmentManager.findFragmentByTag("f" + getItemId(position));
        }

    }


    /**
     * No-op while currentTag is null or its fragment is not alive.
     */
    public void onActive() {
        LOG.info("==> onActive");

        TabFragment fragment = pagerAdapter.findFragmentByTag(currentTag);
        if (fragment != null) {
            fragment.onActivated();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setupViews(Bundle state) {
        tabInfos = new ArrayList<>();

        // Setup view pager.
        this.activity.setContentView(this.config.getLayoutRes());
        ViewPager2 viewPager = this.activity.findViewById(this.config.getViewPagerId());
        viewPager.setUserInputEnabled(!this.config.isSwipeDisabled());
        // With swiping disabled, user input is turned off and the touch listener consumes every
        // touch event.
        if (this.config.isSwipeDisabled()) {
            viewPager.setOnTouchListener((v, event) -> onPagerTouch(v, event));
        }
        viewPager.setOffscreenPageLimit(this.config.getOffscreenPageLimit());
        pagerAdapter = new TabPagerAdapter(this.activity);
        viewPager.setAdapter(pagerAdapter);

        // disable tab layout clip
        tabLayout = this.activity.findViewById(this.config.getTabLayoutId());
        // Assumes the TabLayout's first child is the tab strip and that each tab view in it is a
        // ViewGroup. Clipping is turned off so custom tab views can draw outside their bounds.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        tabStrip.setClipChildren(false);
        tabStrip.setClipToPadding(false);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ViewGroup childView = (ViewGroup) tabStrip.getChildAt(i);
            childView.setClipToPadding(false);
            childView.setClipChildren(false);
        }

        // Setup tab layout.
        if (!this.config.isIndicatorVisible()) {
            // Hiding the indicator works by giving it zero height.
            tabLayout.setSelectedTabIndicatorHeight(0);
        }

        boolean allowSwipe = !this.config.isSwipeDisabled();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(Tab tab) {
            }

            @Override
            public void onTabSelected(Tab tab) {
                // The smooth-scroll flag follows swiping: when swiping is disabled, the pager
                // jumps without animation.
                viewPager.setCurrentItem(tab.getPosition(), allowSwipe);
            }

            @Override
            public void onTabUnselected(Tab tab) {

            }
        });
        // configureTab leaves the tabs blank; setupTabs later adds a custom ThTabView to each one.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> configureTab(tab, position)).attach();
        // A second listener handles restyling, fragment hooks and the current-tab record.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        tabLayout.setBackgroundColor(this.config.getBackgroundColor());
        tabLayout.setSelectedTabIndicatorColor(this.config.getIndicatorColor());

        // Restore current tab.
        if (state != null) {
            currentTag = state.getString(BUNDLE_CURRENT_TAG);
            // If the key is missing, getInt returns 0, which would select the first tab.
            currentPosition = state.getInt(BUNDLE_CURRENT_POSITION);
        }

        setupTabs(currentPosition, this.config.getTabs());
    }

    public void onInactive() {
        LOG.info("==> onDeActive");

        TabFragment fragment = pagerAdapter.findFragmentByTag(currentTag);
        if (fragment != null) {
            fragment.onDeactivated();
        }
    }

    /**
     * Returning true consumes the event, so the pager never sees the gesture.
     */
    private static boolean onPagerTouch(View v, MotionEvent event) {
        return true;
    }

    private static void configureTab(Tab tab, int position) {
    }


    /**
     * The field is set up during construction, but config, tabInfos and pagerAdapter are only read
     * when a tab event fires, which happens after setupViews.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabReselected(Tab tab) {
        }

        @Override
        public void onTabSelected(Tab tab) {
            int position = tab.getPosition();
            LOG.info("==> onTabSelected, position: " + position);
            ThTabView tabView = (ThTabView) tab.getCustomView();
            int color;
            if (tabView != null) {
                tabView.setIcon(tabInfos.get(position).getSelectedIcon());
                color = config.getSelectedIconColor();
                if (config.isIconColorFilterEnabled()) {
                    tabView.setIconColorFilter(color);
                }
                tabView.setTitleTextColor(color);
            }

            // If the fragment does not exist yet, no hook runs now. Because currentTag is updated
            // below, activateIfCurrent will activate the fragment once its view is ready.
            TabFragment fragment = getFragmentAt(position);
            if (fragment != null) {
                fragment.onTabSelected();
                fragment.onActivated();
            }

            currentPosition = position;
            // Records the tag by position from the adapter items, so saveState and
            // findFragmentByTag see the new tab.
            currentTag = pagerAdapter.getItem(position).tag;
        }

        @Override
        public void onTabUnselected(Tab tab) {
            int position = tab.getPosition();
            LOG.info("==> onTabUnselected, position: " + position);
            ThTabView tabView = (ThTabView) tab.getCustomView();
            int color;
            if (tabView != null) {
                // Mirrors onTabSelected with the unselected icon and color. currentTag is left
                // alone here, and the next onTabSelected call replaces it.
                tabView.setIcon(tabInfos.get(position).getUnselectedIcon());
                color = config.getUnselectedIconColor();
                if (config.isIconColorFilterEnabled()) {
                    tabView.setIconColorFilter(color);
                }
                tabView.setTitleTextColor(color);
            }

            TabFragment fragment = getFragmentAt(position);
            if (fragment != null) {
                fragment.onDeactivated();
                fragment.onTabUnselected();
            }
        }
    };

    private static final String BUNDLE_CURRENT_TAG = "current_tab_tag";
    private static final String BUNDLE_CURRENT_POSITION = "current_tab_position";

    /**
     * Writes the pair that setupViews reads back under the same keys.
     */
    public void saveState(Bundle output) {
        output.putString(BUNDLE_CURRENT_TAG, currentTag);
        output.putInt(BUNDLE_CURRENT_POSITION, currentPosition);
    }

    public void onTabFragmentReady(TabFragment fragment, int position) {
        LOG.info("==> onTabFragmentReady, " + fragment.getClass().getSimpleName() + ", position: " + position);
        // new Handler() uses this thread's looper. The check therefore runs in a later message,
        // after the current callbacks, and reads the currentTag set by any selection made in
        // between.
        new Handler().post(() -> activateIfCurrent(fragment));   // delay to next event loop
    }
}
