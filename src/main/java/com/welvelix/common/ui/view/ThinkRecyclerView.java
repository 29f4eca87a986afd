/*
 * Extends RecyclerView with three independent behaviours: an empty-state view, an auto-fit grid
 * span count and a switch that blocks touch. An adapter observer is registered on whichever
 * adapter is current. The observer, setAdapter, bindEmptyView and setVisibility all feed one
 * update routine that shows or hides the bound empty view. onMeasure derives the span count from
 * the measured width and the column width, which comes from the XML columnWidth attribute or a
 * setter.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ThinkRecyclerView extends RecyclerView {

    /**
     * Only full changes, inserts and removals are observed; moves and item-range changes do not
     * refresh the empty view.
     */
    private final RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    private EmptyChecker emptyChecker;
    private View emptyView;
    private boolean autoFitGrid;
    private int columnWidth;
    private boolean interactive = true;

    public ThinkRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        autoFitGrid = false;
        // Disabling splitting keeps a multi-touch gesture from being divided among several
        // children.
        setMotionEventSplittingEnabled(false);

        if (attrs != null) {
            int[] values = new int[]{
                    android.R.attr.columnWidth
            };
            TypedArray a = context.obtainStyledAttributes(attrs, values);
            // A declared positive column width turns auto-fit on; -1 means no column width, which
            // keeps auto-fit off until a positive width is set.
            columnWidth = a.getDimensionPixelSize(0, -1);
            autoFitGrid = columnWidth > 0;
            a.recycle();
        } else {
            columnWidth = -1;
        }
    }

    /**
     * A supplied EmptyChecker overrides the adapter's item count. With no adapter the empty view
     * stays hidden rather than shown.
     */
    private void updateEmptyView() {
        if (emptyView != null) {
            if (emptyChecker != null) {
                emptyView.setVisibility(emptyChecker.isEmpty() ? View.VISIBLE : View.GONE);
            } else {
                if (getAdapter() != null) {
                    emptyView.setVisibility(getAdapter().getItemCount() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void bindEmptyView(View view, EmptyChecker checker) {
        this.emptyChecker = checker;
        this.emptyView = view;
        updateEmptyView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Consume all touch events while not interactive
        if (!interactive) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Requires a GridLayoutManager whenever auto-fit is on, because the cast would otherwise
     * throw. The span is the measured width divided by the column width, floored and at least 1.
     * For example, 1080 px / 300 px gives 3 columns, and 200 px / 300 px gives 1.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        if (autoFitGrid && columnWidth > 0) {
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            ((GridLayoutManager) getLayoutManager()).setSpanCount(spanCount);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter oldAdapter = getAdapter();
        // The old adapter is unregistered first so its later changes no longer toggle the empty
        // view.
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }

        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }

        updateEmptyView();
    }

    /**
     * Turns auto-fit on for any value, but onMeasure ignores a width of zero or less, and the
     * change takes effect at the next measure pass.
     */
    public void setAutoFitGridLayoutColumnWidth(int width) {
        this.columnWidth = width;
        this.autoFitGrid = true;
    }

    public void setEmptyView(android.view.View emptyView) {
        bindEmptyView(emptyView, null);
    }

    public void setIsInteractive(boolean isInteractive) {
        this.interactive = isInteractive;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the list also hides the empty view; making it visible recomputes the empty state
        // instead of restoring the previous one.
        if (emptyView != null && (visibility == View.GONE || visibility == View.INVISIBLE)) {
            emptyView.setVisibility(View.GONE);
        } else {
            updateEmptyView();
        }
    }

    public interface EmptyChecker {
        boolean isEmpty();
    }
}
