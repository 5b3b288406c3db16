/*
 * Abstract PagerAdapter base that adds the hooks a pager needs: whether to loop, whether to show
 * an indicator, the starting page, the real item count and how each page view is built.
 */
package com.cs.glive.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class StickyHeaderAdapter extends PagerAdapter {

    public StickyHeaderAdapter() {

    }

    abstract public boolean isLoopEnabled();

    abstract public boolean isIndicatorEnabled();

    abstract public int getDefaultPosition();

    abstract public int getDataCount();

    abstract public View createView(ViewGroup parent, int position);

    abstract public View createAlternateView(ViewGroup parent, int position);

}
