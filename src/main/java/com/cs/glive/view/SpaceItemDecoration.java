package com.cs.glive.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the items of a list or grid by half the space on each side, so neighbours are one space
 * apart; the gaps are painted in color unless it is -1.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final Paint paint;

    public SpaceItemDecoration(int space) {
        this(space, -1);
    }

    public SpaceItemDecoration(int space, int color) {
        this.space = space;
        if (color == -1) {
            paint = null;
        } else {
            paint = new Paint();
            paint.setColor(color);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = space / 2;
        outRect.set(half, half, space - half, space - half);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (paint == null) {
            return;
        }
        int half = space / 2;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int left = child.getLeft() - half;
            int top = child.getTop() - half;
            int right = child.getRight() + space - half;
            int bottom = child.getBottom() + space - half;
            c.drawRect(left, top, right, child.getTop(), paint);
            c.drawRect(left, child.getBottom(), right, bottom, paint);
            c.drawRect(left, child.getTop(), child.getLeft(), child.getBottom(), paint);
            c.drawRect(child.getRight(), child.getTop(), right, child.getBottom(), paint);
        }
    }
}
