/*
 * Checks two features of ThinkRecyclerView. An empty view's visibility follows the adapter's item
 * count and the list's own visibility. A grid mode sets a GridLayoutManager's span count from the
 * measured width divided by a column width, given in code or through android:columnWidth.
 */
package com.welvelix.common.ui.view;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThinkRecyclerViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Created with a null attribute set, so no column width is declared; the first test sets one
     * in code.
     */
    private final ThinkRecyclerView list = new ThinkRecyclerView(context, null);
    private final View empty = new View(context);

    static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Measures the list at an exact width and a 400 px height, then reads the span count that the
     * measure pass set.
     */
    private int spansAtWidth(GridLayoutManager grid, int width) {
        int height = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), height);
        return grid.getSpanCount();
    }

    @Test
    public void emptyViewShowsWhileTheAdapterIsEmptyAndGridColumnsFitTheWidth() {
        list.setEmptyView(empty);
        Items adapter = new Items();
        list.setAdapter(adapter);
        // The adapter is empty right after setAdapter, and the empty view is already visible
        // without any notify call.
        assertEquals(View.VISIBLE, empty.getVisibility());
        adapter.items.add("a");
        // The insert notice alone hides the empty view, so item-range events count, not only full
        // data changes.
        adapter.notifyItemInserted(0);
        assertEquals(View.GONE, empty.getVisibility());

        GridLayoutManager grid = new GridLayoutManager(context, 1);
        list.setLayoutManager(grid);
        list.setAutoFitGridLayoutColumnWidth(100);
        // 350 px over 100 px columns gives 3 spans with the fraction dropped; 60 / 100 is 0, and
        // the count is raised to 1.
        assertEquals(3, spansAtWidth(grid, 350));
        assertEquals(1, spansAtWidth(grid, 60));

        // The same rule applies to the attribute: 100px declared at 350 px wide gives 3 spans.
        ThinkRecyclerView declared = new ThinkRecyclerView(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.columnWidth, "100px").build());
        GridLayoutManager declaredGrid = new GridLayoutManager(context, 1);
        declared.setLayoutManager(declaredGrid);
        declared.measure(View.MeasureSpec.makeMeasureSpec(350, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        assertEquals(3, declaredGrid.getSpanCount());
    }

    @Test
    public void hiddenListHidesItsEmptyViewAndAReplacedAdapterNoLongerDrivesIt() {
        Items old = new Items();
        list.setAdapter(old);
        // The empty view is set after the adapter and still follows the list's visibility.
        list.setEmptyView(empty);
        // Hiding the list hides the empty view even though the adapter is empty; showing the list
        // brings it back.
        list.setVisibility(View.GONE);
        assertEquals(View.GONE, empty.getVisibility());
        list.setVisibility(View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());

        Items current = new Items();
        current.items.add("a");
        list.setAdapter(current);
        // A change from the replaced adapter does not drive the empty view, which stays GONE
        // because the current adapter has an item.
        old.notifyDataSetChanged();
        assertEquals(View.GONE, empty.getVisibility());
    }
}
