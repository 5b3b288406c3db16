/*
 * Serves a fixed list of prebuilt views to a ViewPager, attaching a page's view to the container
 * when the page is created and detaching it when destroyed. Each view is its own page key, so
 * isViewFromObject matches by identity.
 */
package com.cs.glive.app.live.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views;

    public ViewPagerAdapter(List<View> views) {

        this.views = views;

    }

    @Override
    public int getCount() {

        return views.size();

    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {

        return view == obj;

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        container.addView(views.get(position));

        return views.get(position);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {

        container.removeView((View) obj);

    }

    /**
     * Indexes the container's currently attached children in the order they were added, not the
     * views list, so the index need not match a page position.
     */
    public View getViewAt(ViewGroup container, int position) {
        return container.getChildAt(position);
    }
}
