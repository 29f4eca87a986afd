/*
 * Builds a two-tab screen from the TabOptions that BaseActivity.getTabDescriptor returns. It
 * checks that TabPagerHelper creates one custom ThTabView per TabEntry and one Page fragment per
 * tab, and that it drives each page's activate, deactivate, select and unselect callbacks. Each
 * Page records those callbacks in call order, so the assertions read as a timeline for that
 * fragment. Pages are looked up by the tag "f" followed by their position, and a recreate checks
 * that the selected tab is restored.
 */
package com.welvelix.common.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.welvelix.common.ui.R;
import com.welvelix.common.ui.view.ThTabView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ui.tab.TabFragment;
import ui.tab.TabPagerHelper;

@RunWith(RobolectricTestRunner.class)
public class TabPagerHelperTest {

    public static class Page extends TabFragment {
        /**
         * Callbacks in call order; onActivated and onDeactivated call super first, so recording is
         * the only thing added to the base behaviour.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // A bare view is enough, because the test reads only lifecycle events and not page
            // content.
            return new View(getContext());
        }

        @Override public void onActivated() { super.onActivated(); events.add("activated"); }
        @Override public void onDeactivated() { super.onDeactivated(); events.add("deactivated"); }
        @Override public void onTabSelected() { events.add("selected"); }
        @Override public void onTabUnselected() { events.add("unselected"); }
    }

    /**
     * Every entry uses the same Page class and differs only in tag and title; the two icons give
     * the selected and unselected states different drawables.
     */
    private static TabPagerHelper.TabEntry entry(String tag, String title) {
        TabPagerHelper.TabEntry entry = new TabPagerHelper.TabEntry();
        entry.tag = tag;
        entry.fragmentClass = Page.class;
        entry.info = new TabPagerHelper.TabInfo() {
            public int getUnselectedIcon() { return R.drawable.th_ic_vector_more; }
            public int getSelectedIcon() { return R.drawable.th_ic_vector_success; }
            public String getTitle() { return title; }
        };
        return entry;
    }

    public static class TabScreen extends BaseActivity {
        @Override
        protected TabPagerHelper.TabOptions getTabDescriptor() {
            return new TabPagerHelper.TabOptions() {
                public int getLayoutRes() { return R.layout.th_activity_tabs; }
                public int getViewPagerId() { return R.id.th_view_pager; }
                public boolean isSwipeDisabled() { return false; }
                public int getOffscreenPageLimit() { return 1; }
                public int getTabLayoutId() { return R.id.th_tab_layout; }
                public boolean isTitleVisible() { return true; }
                public boolean isIconVisible() { return true; }
                public boolean isIndicatorVisible() { return true; }
                // Tab 0 is selected at start, so after the first setup only the home page has been
                // activated.
                public int getDefaultTabIndex() { return 0; }
                public List<TabPagerHelper.TabEntry> getTabs() {
                    return Arrays.asList(entry("home", "Home"), entry("more", "More"));
                }
            };
        }

        Page page(int position) {
            return (Page) getSupportFragmentManager().findFragmentByTag("f" + position);
        }
    }

    private static String last(List<String> events) {
        return events.get(events.size() - 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsAndPagesAreBuiltSelectionActivatesAndTheCurrentTabIsRestored() {
        ActivityController<TabScreen> controller = Robolectric.buildActivity(TabScreen.class).setup();
        // Idles the main looper so that posted tab and page setup has run before the views are
        // read.
        idle();
        TabLayout tabs = controller.get().findViewById(R.id.th_tab_layout);
        assertEquals(2, tabs.getTabCount());
        ThTabView moreTab = (ThTabView) tabs.getTabAt(1).getCustomView();
        // The title text is read from child 1 of the custom tab view.
        assertEquals("More", ((TextView) moreTab.getChildAt(1)).getText().toString());
        Page home = controller.get().page(0);
        Page more = controller.get().page(1);
        assertEquals(Arrays.asList("activated"), home.events);

        tabs.getTabAt(1).select();
        idle();
        // Selecting tab 1 first deactivates home and then reports it unselected, in that order.
        assertEquals(Arrays.asList("activated", "deactivated", "unselected"), home.events);
        controller.pause().resume();
        // For the more page, selected comes before activated; pause then deactivates the current
        // page and resume activates it again.
        assertEquals(Arrays.asList("selected", "activated", "deactivated", "activated"), more.events);

        // After recreate the saved selection is kept: tab 1 stays selected, the new more page ends
        // activated and the new home page ends unselected.
        controller.recreate();
        idle();
        TabLayout restored = controller.get().findViewById(R.id.th_tab_layout);
        assertEquals(1, restored.getSelectedTabPosition());
        assertEquals("activated", last(controller.get().page(1).events));
        assertEquals("unselected", last(controller.get().page(0).events));
    }
}
