/*
 * Checks that FlowLayoutManager, once an empty RecyclerView has been scrolled, lays out newly
 * added items from the top and wraps them into lines by width. The Items adapter fixes each row's
 * size and visibility, and layout() runs a full measure and layout pass at 250 by 400. The test
 * scrolls, fills the adapter, lays out again and reads the child tops.
 */
package com.welvelix.feedback.ui.view;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutManagerTest {

    /** Items 100 and 200 pixels wide, 50 high; the third one is GONE. */
    static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts at 0, so the first layout sees an empty adapter; the test raises it later and
         * then notifies the change.
         */
        int count;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(position == 0 ? 100 : 200, 50));
            holder.itemView.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    private static void layout(RecyclerView list) {
        // Measuring must come before layout, and both use exact sizes so item placement depends
        // only on the 250 pixel width.
        list.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 250, 400);
    }

    @Test
    public void aDragOnTheEmptyListLeavesLaterItemsInPlaceAndALastGoneItemKeepsTheLineBeforeIt() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new FlowLayoutManager());
        Items items = new Items();
        list.setAdapter(items);
        layout(list);
        // The scroll happens while there is nothing to scroll, and the later items must still
        // start at top 0 rather than be shifted by these 100 pixels.
        list.scrollBy(0, 100);

        items.count = 3;
        items.notifyDataSetChanged();
        layout(list);
        // Widths 100 + 200 = 300 exceed the 250 width, so item 1 wraps to a second line at top 50.
        // Item 2 is GONE and is expected neither as a child nor to start a line of its own.
        assertEquals(2, list.getChildCount());
        assertEquals(0, list.getChildAt(0).getTop());
        assertEquals(50, list.getChildAt(1).getTop());
    }
}
