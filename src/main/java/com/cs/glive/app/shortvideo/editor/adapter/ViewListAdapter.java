/*
 * Pages through a fixed list of prebuilt Views in a ViewPager, using each View itself as its page
 * key.
 */
package com.cs.glive.app.shortvideo.editor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListAdapter extends PagerAdapter {

    private final List<View> views;

    public ViewListAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // The view is added as is, so it must not already have a parent; it is returned as the key
        // that isViewFromObject compares by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only View keys are removed; the views list itself is never changed, so the page can be
        // added again later.
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
