/*
 * Tracks one flex line's size totals, paddings, item indices and the outer bounding box of its
 * children; updateBounds widens that box one child at a time.
 */
package com.google.android.flexbox;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FlexLine {
    int totalFlexGrow;
    int totalFlexShrink;
    int mainSize;
    int crossSize;
    int crossPadding;
    /**
     * Index and count are held as floats although they count items.
     */
    float firstIndex;
    float itemCount;
    int totalMainSize;
    int mainPadding;
    int lastIndex;
    /**
     * The min fields start at the largest int and the max fields at the smallest, so the first
     * updateBounds call takes that child's edges outright.
     */
    int minLeft = Integer.MAX_VALUE;
    int minTop = Integer.MAX_VALUE;
    int maxRight = Integer.MIN_VALUE;
    int maxBottom = Integer.MIN_VALUE;
    List<Integer> indices = new ArrayList<>();

    FlexLine() {
    }

    public int getMainSize() {
        return this.mainSize;
    }

    public int getCrossSize() {
        return this.crossSize;
    }

    public int getCrossSizeWithoutPadding() {
        return this.crossSize - this.crossPadding;
    }

    /**
     * The four int arguments are extra offsets: the first two are subtracted from the left and top
     * edges, the last two added to the right and bottom edges, beyond the child's margins. For
     * example, left 10, margin 4 and widthMode 2 give a candidate minLeft of 4.
     */
    void updateBounds(View child, int widthMode, int heightSize, int decorationLeft, int decorationRight) {
        FlexItem flexItem = (FlexItem) child.getLayoutParams();
        this.minLeft = Math.min(this.minLeft, child.getLeft() - flexItem.getMarginLeft() - widthMode);
        this.minTop = Math.min(this.minTop, child.getTop() - flexItem.getMarginTop() - heightSize);
        this.maxRight = Math.max(this.maxRight, child.getRight() + flexItem.getMarginRight() + decorationLeft);
        this.maxBottom = Math.max(this.maxBottom, child.getBottom() + flexItem.getMarginBottom() + decorationRight);
    }
}
