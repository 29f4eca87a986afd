/*
 * Adds spacePx above every list row except the first, through the top offset that RecyclerView
 * asks for per row.
 */
package adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical gap between the items of a list, none above the first.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacePx;

    public SpacingItemDecoration(int spacePx) {
        this.spacePx = spacePx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 and NO_POSITION (-1, a row not yet or no longer in the adapter) both fail
        // this test and keep no top gap.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = spacePx;
        }
    }
}
