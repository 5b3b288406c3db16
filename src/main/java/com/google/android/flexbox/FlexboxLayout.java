/*
 * Measures visible children in order and puts them into lines, starting a new line when the next
 * child with its margins would overflow the width left after padding. Each line records its
 * children, total width and tallest height in flexLines. Layout places each line's children side
 * by side from the start edge (the right edge in RTL) and stacks the lines downward by their
 * heights. The measured width is the widest line and the height the sum of line heights, both plus
 * padding and resolved against the specs.
 */
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: Google's FlexboxLayout, which is not served for the support library; a layout that
 * lays its children out in a row and wraps them onto new lines (FlexLine) when the row is full,
 * mirrored in right-to-left layouts. Only that behaviour and the members the app calls.
 */
public class FlexboxLayout extends ViewGroup {

    /**
     * Rebuilt on every measure and read by onLayout. getFlexLines returns this same list.
     */
    private final List<FlexLine> flexLines = new ArrayList<>();

    public FlexboxLayout(Context context) {
        super(context);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<FlexLine> getFlexLines() {
        return flexLines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // E.g. a 320 px spec with 10 px padding on each side leaves 300 px.
        int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        flexLines.clear();
        FlexLine line = null;
        int widest = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no space and appear in no line's indices, so a line's indices
            // need not be consecutive.
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Measured with no width used, so each child may be as wide as the whole layout.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int cross = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // With UNSPECIFIED width everything stays on one line. An empty line never breaks, so
            // a child wider than the available width sits on a line of its own. E.g. with 300 px
            // available, three 120 px children fill one line with 240 px, and the third makes 360
            // and starts a second line.
            if (line == null || (widthMode != MeasureSpec.UNSPECIFIED && line.itemCount > 0
                    && line.mainSize + width > available)) {
                if (line != null) {
                    height += line.crossSize;
                }
                line = new FlexLine();
                line.firstIndex = i;
                flexLines.add(line);
            }
            line.mainSize += width;
            // Line height is its tallest child, margins included.
            line.crossSize = Math.max(line.crossSize, cross);
            line.itemCount++;
            line.lastIndex = i;
            line.indices.add(i);
            widest = Math.max(widest, line.mainSize);
        }
        // The loop adds a line's height only when the next line starts, so the last line is added
        // here.
        if (line != null) {
            height += line.crossSize;
        }
        setMeasuredDimension(
                resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int top = getPaddingTop();
        for (FlexLine line : flexLines) {
            // r - l is the layout's width, so RTL lines start at the inner right edge.
            int x = rtl ? r - l - getPaddingRight() : getPaddingLeft();
            for (int index : line.indices) {
                View child = getChildAt(index);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int width = child.getMeasuredWidth();
                int childLeft;
                if (rtl) {
                    // E.g. x = 310, rightMargin 5, width 100: the child spans 205 to 305, and x
                    // moves to 205 minus leftMargin.
                    childLeft = x - lp.rightMargin - width;
                    x = childLeft - lp.leftMargin;
                } else {
                    childLeft = x + lp.leftMargin;
                    x = childLeft + width + lp.rightMargin;
                }
                // Children are top-aligned in their line; a shorter child is not stretched or
                // centred.
                int childTop = top + lp.topMargin;
                child.layout(childLeft, childTop, childLeft + width, childTop + child.getMeasuredHeight());
            }
            top += line.crossSize;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Children added with other params are converted through generateLayoutParams, so the
        // casts in onMeasure and onLayout hold.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are kept when the source params have them.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
