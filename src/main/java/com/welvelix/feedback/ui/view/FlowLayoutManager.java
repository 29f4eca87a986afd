/*
 * Places RecyclerView items left to right, wraps to a new row when the next item would pass the
 * width between the paddings, and scrolls the whole block vertically. onLayoutChildren measures
 * every visible item, records its rectangle in rectCache keyed by position, and groups items into
 * Line objects. finishLine closes a row and moves shorter items down to the row's vertical center.
 * layoutItems then attaches and places every recorded item, shifted up by scrollOffset.
 * totalHeight, built up row by row, bounds how far scrollVerticallyBy lets scrollOffset go.
 */
package com.welvelix.feedback.ui.view;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutManager extends RecyclerView.LayoutManager {

    protected int width;
    protected int height;
    /**
     * Sum of all row heights, raised to at least the vertical space inside the padding; scrolling
     * is clamped against it.
     */
    protected int totalHeight = 0;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int availableWidth;
    /**
     * Distance scrolled from the top in pixels, subtracted from each recorded top when views are
     * placed.
     */
    private int scrollOffset = 0;
    private Line currentLine = new Line();
    private List<Line> lines = new ArrayList<>();
    /**
     * Layout rectangle for each adapter position, in unscrolled coordinates.
     */
    private SparseArray<Rect> rectCache = new SparseArray<>();

    public FlowLayoutManager() {
        setAutoMeasureEnabled(true);
    }

    /**
     * Places every item of every row, not just those on screen. Each view is measured, added and
     * laid out at its cached rectangle minus scrollOffset. Nothing happens during pre-layout or
     * when the adapter is empty.
     */
    private void layoutItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout() || getItemCount() == 0) {
            return;
        }

        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            List<Item> items = line.items;
            for (int j = 0; j < items.size(); j++) {
                View view = items.get(j).view;
                measureChildWithMargins(view, 0, 0);
                addView(view);
                Rect rect = items.get(j).rect;
                layoutDecorated(view, rect.left, rect.top - scrollOffset, rect.right, rect.bottom - scrollOffset);
            }
        }
    }

    /**
     * Centering example: a row with top 100 and height 60 holding a 20-pixel item gives a target
     * top of 100 + (60 - 20) / 2 = 120. An item starting at 100 is moved to span 120 to 140. The
     * tallest item, whose top already equals the target, is left as is.
     */
    private void finishLine() {
        List<Item> items = currentLine.items;
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            View view = item.view;
            int position = getPosition(view);
            float rectTop = rectCache.get(position).top;
            if (rectTop < currentLine.top + (currentLine.height - items.get(i).height) / 2) {
                Rect rect = rectCache.get(position);
                if (rect == null) {
                    rect = new Rect();
                }
                rect.set(rectCache.get(position).left,
                        (int) (currentLine.top + (currentLine.height - items.get(i).height) / 2),
                        rectCache.get(position).right,
                        (int) (currentLine.top + (currentLine.height - items.get(i).height) / 2 + getDecoratedMeasuredHeight(view)));
                rectCache.put(position, rect);
                item.setRect(rect);
                items.set(i, item);
            }
        }
        currentLine.items = items;
        // The closed row is stored and a fresh Line starts, so callers set the new row's top and
        // height after calling this.
        lines.add(currentLine);
        currentLine = new Line();
    }

    private int getVerticalSpace() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // All row and rectangle state is rebuilt from scratch on each layout pass.
        totalHeight = 0;
        currentLine = new Line();
        lines.clear();
        rectCache.clear();
        removeAllViews();
        // An empty adapter also resets the scroll position to the top.
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            scrollOffset = 0;
            return;
        }
        if (getChildCount() == 0 && state.isPreLayout()) {
            return;
        }
        detachAndScrapAttachedViews(recycler);
        if (getChildCount() == 0) {
            width = getWidth();
            height = getHeight();
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();
            // Size and padding are captured here and reused by the wrapping test below.
            availableWidth = width - paddingLeft - paddingRight;
        }
        int currentLineTop = paddingTop;
        int currentViewLeft = 0;
        int currentViewMaxHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            // GONE items get no rectangle and take no row space.
            if (View.GONE == view.getVisibility()) {
                continue;
            }
            measureChildWithMargins(view, 0, 0);
            int viewWidth = getDecoratedMeasuredWidth(view);
            int viewHeight = getDecoratedMeasuredHeight(view);
            // Wrapping example: with availableWidth 300 and item widths 120, 120 and 100, the
            // first two fill 240 of the row. Since 240 + 100 exceeds 300, the third starts a new
            // row at the left padding.
            if (currentViewLeft + viewWidth <= availableWidth) {
                int viewLeft = paddingLeft + currentViewLeft;
                Rect rect = rectCache.get(i);
                if (rect == null) {
                    rect = new Rect();
                }
                rect.set(viewLeft,
                        currentLineTop,
                        viewLeft + viewWidth,
                        currentLineTop + viewHeight);
                rectCache.put(i, rect);
                currentViewMaxHeight = Math.max(currentViewMaxHeight, viewHeight);
                currentLine.addItem(new Item(viewHeight, view, rect));
                currentLine.setTop(currentLineTop);
                currentLine.setHeight(currentViewMaxHeight);
                currentViewLeft = currentViewLeft + viewWidth;
            } else {
                // The previous row is closed first. The row top then advances by that row's
                // tallest item, which is also added to totalHeight.
                finishLine();
                currentLineTop += currentViewMaxHeight;
                totalHeight += currentViewMaxHeight;
                int viewLeft = paddingLeft;
                Rect rect = rectCache.get(i);
                if (rect == null) {
                    rect = new Rect();
                }
                rect.set(viewLeft,
                        currentLineTop,
                        viewLeft + viewWidth,
                        currentLineTop + viewHeight);
                rectCache.put(i, rect);
                currentLine.addItem(new Item(viewHeight, view, rect));
                currentLine.setTop(currentLineTop);
                // The new row starts with this item alone, so its height and the running maximum
                // both begin at viewHeight.
                currentLine.setHeight(viewHeight);
                currentViewMaxHeight = viewHeight;
                currentViewLeft = viewWidth;
            }
        }
        // The last visible item's line is closed, and that line's height is added to totalHeight.
        if (!currentLine.items.isEmpty()) {
            finishLine();
            totalHeight += currentViewMaxHeight;
        }
        // Content shorter than the visible area is treated as filling it, so the scroll limit
        // becomes zero and such content cannot scroll.
        totalHeight = Math.max(totalHeight, getVerticalSpace());
        layoutItems(recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int travel = dy;

        // Travel is clamped so scrollOffset stays within [0, max(0, totalHeight - verticalSpace)].
        // Example: totalHeight 1000, space 400, offset 550, dy 100 gives travel 50 and offset 600.
        // The distance actually consumed is returned to RecyclerView.
        if (scrollOffset + dy < 0) {
            travel = -scrollOffset;
        } else if (scrollOffset + dy > Math.max(0, totalHeight - getVerticalSpace())) {
            travel = Math.max(0, totalHeight - getVerticalSpace()) - scrollOffset;
        }

        scrollOffset += travel;
        // Attached children are shifted by the travel, then layoutItems places the cached
        // rectangles again at the new offset.
        offsetChildrenVertical(-travel);
        layoutItems(recycler, state);
        return travel;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }


    /**
     * One row: top is its y position, height is its tallest item, and items are its members in
     * left-to-right order.
     */
    public class Line {
        float top;
        float height;
        List<Item> items = new ArrayList<>();

        public void addItem(Item item) {
            items.add(item);
        }

        public void setTop(float top) {
            this.top = top;
        }

        public void setHeight(float height) {
            this.height = height;
        }
    }

    /**
     * An item's own measured height, its view, and the rectangle it is placed in.
     */
    public class Item {
        int height;
        View view;
        Rect rect;

        public Item(int height, View view, Rect rect) {
            this.height = height;
            this.view = view;
            this.rect = rect;
        }

        public void setRect(Rect rect) {
            this.rect = rect;
        }
    }
}
