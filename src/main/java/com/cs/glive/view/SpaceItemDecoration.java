/*
 * A RecyclerView decoration that reserves gaps in getItemOffsets and paints them in onDraw. Grids
 * split each gap between neighbouring columns; horizontal linear lists put it to the left of
 * items, and any other layout puts it above them.
 */
package com.cs.glive.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts space between the items of a list, painted in the given colour: before every item but the
 * first along the list's orientation, and between the columns of a grid.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final Paint paint = new Paint();

    public SpaceItemDecoration(int space, int color) {
        this.space = space;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) manager).getSpanCount();
            int column = position % spanCount;
            // Each column gives up the same total, space*(spanCount-1)/spanCount, so items keep
            // equal widths. Example with space 12 and 3 columns: lefts 0, 4, 8 and rights 8, 4, 0,
            // so each pair of neighbours meets at 12.
            outRect.left = column * space / spanCount;
            outRect.right = space - (column + 1) * space / spanCount;
            // Rows after the first get the gap on top; this counts positions, so it assumes each
            // item fills one span.
            outRect.top = position >= spanCount ? space : 0;
        } else if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            outRect.left = position > 0 ? space : 0;
        } else {
            // Vertical linear lists and any other manager take this branch.
            outRect.top = position > 0 ? space : 0;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Without a layout manager nothing is drawn.
        for (int i = 0; manager != null && i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int left = manager.getDecoratedLeft(child);
            int top = manager.getDecoratedTop(child);
            int right = manager.getDecoratedRight(child);
            int bottom = manager.getDecoratedBottom(child);
            // The four strips between the decorated bounds, which include the offsets, and the
            // child's own bounds are filled, so the gaps show the paint colour.
            c.drawRect(left, top, child.getLeft(), bottom, paint);
            c.drawRect(child.getRight(), top, right, bottom, paint);
            c.drawRect(child.getLeft(), top, child.getRight(), child.getTop(), paint);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), bottom, paint);
        }
    }
}
