/*
 * Checks LoopViewPager and the wrapper adapter behind it. Callers set and read the real adapter
 * and real positions. The wrapper adds a copy of each end page so that paging can wrap around.
 * With three pages the wrapper holds five: inner 0 maps to real 2, and inner 4 maps to real 0. A
 * single page gets no copies.
 */
package com.cs.glive.view.widget;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoopViewPagerTest {

    /**
     * A minimal adapter of count blank views. instantiateItem adds each view to the container and
     * returns the view itself as its key, which isViewFromObject then compares by identity.
     */
    private static PagerAdapter pages(final int count) {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = new View(container.getContext());
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
    }

    @Test
    public void callersSeeRealPagesWhileThePagerHoldsTheWrappedEnds() {
        LoopViewPager pager = new LoopViewPager(RuntimeEnvironment.getApplication());
        final List<Integer> selected = new ArrayList<>();
        // Records every position the pager reports, so the test can check that reported positions
        // are real ones.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        PagerAdapter real = pages(3);
        pager.setAdapter(real);

        // getAdapter hands back the adapter that was passed in, not the wrapper around it.
        assertEquals(real, pager.getAdapter());
        // A new pager shows real page 0, although the wrapper holds it at inner position 1.
        assertEquals(0, pager.getCurrentItem());

        // The jump is made without smooth scrolling. The last position reported is the real 2, not
        // the wrapped inner index.
        pager.setCurrentItem(2, false);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Integer.valueOf(2), selected.get(selected.size() - 1));
    }

    @Test
    public void theWrapperMapsItsBoundaryPagesToTheOtherEnd() {
        LoopPagerAdapterWrapper wrapper = new LoopPagerAdapterWrapper(pages(3));
        // Three real pages plus one copy at each end make five.
        assertEquals(5, wrapper.getCount());
        // Inner 0 is the copy of the last real page, and inner 4 is the copy of the first.
        assertEquals(2, wrapper.toRealPosition(0));
        assertEquals(0, wrapper.toRealPosition(4));
        // Real page 0 sits at inner 1, just after the leading copy.
        assertEquals(1, wrapper.toInnerPosition(0));

        LoopPagerAdapterWrapper single = new LoopPagerAdapterWrapper(pages(1));
        // With one page no copies are added, so the count stays 1 and inner 0 is real 0.
        assertEquals(1, single.getCount());
        assertEquals(0, single.toRealPosition(0));
    }
}
