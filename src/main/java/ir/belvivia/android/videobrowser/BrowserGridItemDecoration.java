/*
 * Supplies per-item spacing for a RecyclerView laid out as a grid or staggered grid. A Builder
 * collects SpaceHolder insets (a default, a map keyed by column index, and optional first- and
 * last-column overrides), and the constructor copies them by reference. For each child,
 * getItemOffsets derives the item's column and the column count from the layout manager. It then
 * picks insets in a fixed order: default or column-specific, then the last-column override, then
 * the first-column override, so a later match replaces an earlier one.
 */
package ir.belvivia.android.videobrowser;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class BrowserGridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Required: getItemOffsets reads it whenever an item is full-span or its column has no entry
     * in columnSpaces.
     */
    private SpaceHolder defaultSpace;
    private SpaceHolder lastColumnSpace;
    private SpaceHolder firstColumnSpace;

    @SuppressLint("UseSparseArrays")
    private Map<Integer, SpaceHolder> columnSpaces = new HashMap<>();

    /**
     * Inset values in pixels; the constructor sets left to 0, so every spacing built this way
     * leaves the item's left edge flush.
     */
    static final class SpaceHolder {
        int top, right, bottom, left;

        public SpaceHolder(int top, int right, int bottom) {
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            left = 0;
        }
    }

    /**
     * Plain field holder that the caller fills before passing it to the constructor; unset fields
     * stay null and columnSpaces starts empty.
     */
    public final static class Builder {
        SpaceHolder defaultSpace;
        SpaceHolder lastColumnSpace;
        SpaceHolder firstColumnSpace;

        @SuppressLint("UseSparseArrays")
        Map<Integer, SpaceHolder> columnSpaces = new HashMap<>();
    }

    public BrowserGridItemDecoration(Builder builder) {
        defaultSpace = builder.defaultSpace;
        columnSpaces = builder.columnSpaces;
        lastColumnSpace = builder.lastColumnSpace;
        firstColumnSpace = builder.firstColumnSpace;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Staggered layout params are zeroed so margins from the item layout don't add to the
        // offsets set below.
        if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).leftMargin = 0;
            ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).rightMargin = 0;
            ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).topMargin = 0;
            ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).bottomMargin = 0;
        }


        int pos = parent.getChildAdapterPosition(view);

        outRect.left = 0;
        outRect.right = 0;
        outRect.top = 0;
        outRect.bottom = 0;

        // These stay 0 when the layout manager is neither grid type, so the item counts as column
        // 0 of 0 columns and the last-column check (0 == -1) never matches.
        int col = 0;
        int cols = 0;
        boolean isFullspan = false;

        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager lm = (GridLayoutManager) parent.getLayoutManager();
            int spanCount = lm.getSpanCount();

            // In a vertical grid the column is the position modulo the span count, e.g. position 7
            // with 3 spans gives column 1.
            col = pos % spanCount;
            int itemCount = lm.getItemCount();

            if (lm.getOrientation() == GridLayoutManager.VERTICAL) {
                cols = spanCount;
            } else {
                // Horizontal grids count columns as itemCount / spanCount rounded up, so 10 items
                // over 3 spans give 4 columns.
                cols = (int) Math.ceil((double) itemCount / (double) spanCount);
                // Horizontally each column holds spanCount consecutive positions, so position 7
                // with 3 spans falls in column 2.
                col = (int) Math.floor((double) pos / (double) spanCount);
            }

            GridLayoutManager.LayoutParams lp = ((GridLayoutManager.LayoutParams) view.getLayoutParams());
            // Full-span only bypasses the per-column map; the first- and last-column overrides
            // below can still replace the result.
            isFullspan = (lp.getSpanSize() == spanCount);
        }

        if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) parent.getLayoutManager();
            StaggeredGridLayoutManager.LayoutParams lp = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams());

            int spanCount = lm.getSpanCount();

            col = pos % spanCount;
            int itemCount = lm.getItemCount();

            if (lm.getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
                cols = spanCount;
            } else {
                cols = (int) Math.ceil((double) itemCount / (double) spanCount);
                col = (int) Math.floor((double) pos / (double) spanCount);
            }

            isFullspan = lp.isFullSpan();
        }

        Log.d("landetra", "pos:" + pos + " col:" + col);

        if (isFullspan || !columnSpaces.containsKey(col)) {
            outRect.left = defaultSpace.left;
            outRect.right = defaultSpace.right;
            outRect.top = defaultSpace.top;
            outRect.bottom = defaultSpace.bottom;

        } else {
            outRect.left = columnSpaces.get(col).left;
            outRect.right = columnSpaces.get(col).right;
            outRect.top = columnSpaces.get(col).top;
            outRect.bottom = columnSpaces.get(col).bottom;
        }

        if (lastColumnSpace != null && col == (cols - 1)) {
            outRect.left = lastColumnSpace.left;
            outRect.right = lastColumnSpace.right;
            outRect.top = lastColumnSpace.top;
            outRect.bottom = lastColumnSpace.bottom;
        }

        // Checked last, so with a single column (cols of 1) the first-column spacing wins over the
        // last-column one.
        if (firstColumnSpace != null && col == 0) {
            outRect.left = firstColumnSpace.left;
            outRect.right = firstColumnSpace.right;
            outRect.top = firstColumnSpace.top;
            outRect.bottom = firstColumnSpace.bottom;
        }
    }
}
