package com.google.android.flexbox;

/**
 * Stand-in: the flexbox library's item interface (flexbox for the support library is not served),
 * with the members FlexLine reads: an item's margins.
 */
public interface FlexItem {

    int getMarginLeft();

    int getMarginTop();

    int getMarginRight();

    int getMarginBottom();
}
