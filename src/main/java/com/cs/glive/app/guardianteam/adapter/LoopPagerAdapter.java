/*
 * Base pager adapter that makes a ViewPager wrap around by padding the real pages with one extra
 * page at each end. The constructor builds every page up front through the subclass's createPage,
 * registers itself as both adapter and page listener, and starts on index 1. onPageSelected
 * records where the pager landed, and onPageScrollStateChanged then jumps from an end page to its
 * matching real page without animation. For example, with three real pages the list holds five
 * views; landing on index 0 jumps to 3, and landing on 4 jumps to 1.
 */
package com.cs.glive.app.guardianteam.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class LoopPagerAdapter<T> extends PagerAdapter implements ViewPager.OnPageChangeListener{
    /**用于存放viewPager中所有的view*/
    protected List<View> pageViews;
    protected ViewPager viewPager;
    protected Context mContext;

    private int currentPosition=0;

    /**
     * With padding, this receives -1 for the leading extra page and count for the trailing one;
     * this class always passes null as the data.
     */
    protected abstract View createPage(int position, T data);

    public LoopPagerAdapter(Context context, int count, final ViewPager viewPager) {
        this.mContext = context;
        this.pageViews= new ArrayList<>();
        //首尾添加假页面
        if (count > 1) {
            // Only counts above one are padded, so a single page gets no extra end pages.
            count = count + 2;
        }
        //创建首尾假页面，并复制真实页面
        for (int i = 0; i < count; i++) {
            // Shifting by one gives the real pages positions 0 to count-1 when the list is padded.
            pageViews.add(createPage(i-1,null));
        }
        this.viewPager = viewPager;
        viewPager.setAdapter(this);

        viewPager.addOnPageChangeListener(this);
        //设置默认为1，表示从第二个页面开始
        viewPager.setCurrentItem(1,false);
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The views are created once and only attached or detached here, so a page keeps its state
        // across swipes.
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pageViews.get(position));
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int pageSelectIndex) {
        //用于判断是否真实切换了页面
        currentPosition = pageSelectIndex;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // This runs on every scroll-state change after onPageSelected has stored the index, and
        // passing false makes the switch to the matching real page happen without animation.
        if (currentPosition == 0) {
            //跳转到第0个假页面，则切换到真实页面的最后一个
            viewPager.setCurrentItem(pageViews.size() - 2, false);
        } else if (currentPosition == pageViews.size() - 1) {
            //跳转到第n+1个假页面，则切换到真实页面的第1个
            viewPager.setCurrentItem(1, false);
        }
    }
}
