package com.cs.glive.app.live.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Only the left offset is ever set, so gaps fall between items and none after the last.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item except the one at position 0 gets the spacing on its left
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.left = space;
        }
    }

}
