/*
 * Hosts a collapsing header and a tabbed ViewPager whose pages are inflated from subclass-supplied
 * layouts and kept in memory. Pages that implement PageLifecycle are told when they are shown,
 * hidden, scrolled, left or destroyed. Those calls come from the fragment's onStart, onStop and
 * onDestroy and from ViewPager scroll-state changes. A page counts as selected only 100 ms after
 * scrolling goes idle, and any new scroll cancels that pending step. The header also tilts the
 * title with the app bar offset and reports the offset to HomeActivity. It shows and shakes a
 * notification dot driven by TipsManager callbacks, which are registered between onStart and
 * onStop.
 */
package com.cs.glive.activity.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.HomeActivity;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.TipsManager;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.view.widget.SlidingTabLayout;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

/**
 * Base Fragment for home page display.
 * 0. 确定Title样式，文本还是图片;
 * 1. 确定总page数和每个page的布局layout，在子类中实现{@link #getPageCount}和{@link #getPageLayouts()};
 * 2. 确定每个page对应的title，在子类中实现{@link #getTabTitles()};
 * 3. 如需进行必要的网络或数据刷新，在子类中覆写{@link #onPageChanged(int)};
 */
public abstract class BaseMainFragment
        extends Fragment
        implements ValueAnimator.AnimatorUpdateListener, ViewPager.OnPageChangeListener, View.OnClickListener,
        TipsManager.TipsCallback {

    /**
     * Converted to pixels once when the class loads, then used as the largest upward shift of the
     * title.
     */
    private static final int titleTranslationPx = ScreenUtil.dpToPx(12);  // 12dp
    private TextView titleView;
    protected SlidingTabLayout tabLayout;
    private ImageView titleIcon, notifyIcon, tipsDot;
    private ValueAnimator tipsAnimator;
    private AppBarLayout appBar;
    private ViewPager viewPager;

    /**
     * the page views we display and will be saved in memory
     */
    private View[] pageViews;
    /**
     * Holds the page index captured when a drag begins; -1 means no drag is being tracked.
     */
    private int pendingPageIndex = -1;
    /**
     * Created once and reused so that removeCallbacks can cancel the same instance that
     * postDelayed queued.
     */
    private Runnable refreshTask;

    protected abstract String getTitle();

    protected abstract int getTitleIconRes();

    protected abstract String[] getTabTitles();

    protected abstract int[] getPageLayouts();

    protected abstract boolean hasTextTitle();

    protected abstract int getPageCount();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.text_title);
        titleIcon = view.findViewById(R.id.icon_title);

        notifyIcon = view.findViewById(R.id.icon_notify);
        ImageView searchIcon = view.findViewById(R.id.icon_search);
        tipsDot = view.findViewById(R.id.notify_tips_dot);
        if (hasTextTitle()) {
            titleView.setVisibility(View.VISIBLE);
            titleIcon.setVisibility(View.GONE);
            titleView.setText(getTitle());
        } else {
            titleView.setVisibility(View.GONE);
            titleIcon.setVisibility(View.VISIBLE);
            titleIcon.setImageResource(getTitleIconRes());
        }

        appBar = view.findViewById(R.id.appBar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int max = appBar.getTotalScrollRange();
                // Integer arithmetic, since verticalOffset runs from 0 down to minus the scroll
                // range. For example, with a 36 px shift, an offset of -150 and a range of 300,
                // the result is 36 * -150 / 300 = -18.
                float translation = titleTranslationPx * verticalOffset / max;
                if (titleView != null) {
                    titleView.setTranslationY(translation);
                }
                if (titleIcon != null) {
                    titleIcon.setTranslationY(translation);
                }
                if (getActivity() != null) {
                    HomeActivity homeActivity = (HomeActivity) getActivity();
                    homeActivity.setTabOffset(verticalOffset);
                    // Any collapse beyond fully expanded calls onComplete on HomeActivity.
                    if (verticalOffset < 0) {
                        homeActivity.onComplete();
                    }
                }
            }
        });


        // The three subclass counts must agree, because the adapter indexes getPageLayouts() and
        // the tabs by page position.
        if (getPageCount() != getTabTitles().length
                || getPageCount() != getPageLayouts().length) {
            throw new IllegalArgumentException("Page count inconsistent!");
        }

        searchIcon.setOnClickListener(this);
        notifyIcon.setOnClickListener(this);

        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tab_layout);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager, getTabTitles());
        viewPager.addOnPageChangeListener(this);
        // select the first page
        viewPager.setCurrentItem(0);
        // With a single page the tab strip is hidden.
        if (getPageCount() == 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.logDebug("BaseMainFragment", "onStart: ");
        // pageViews exists only after the adapter has instantiated a page, so on the first start
        // no page receives onShow here; instantiateItem does that instead.
        if (pageViews != null && viewPager != null) {
            View currentPageView = getPageView(viewPager.getCurrentItem());
            if (currentPageView != null
                    && currentPageView instanceof PageLifecycle) {
                ((PageLifecycle) currentPageView).onShow();
            }
        }
        // Registering here and clearing the listener in onStop limits tip callbacks to the started
        // period.
        TipsManager.getInstance().setListener(this);
        boolean tips = TipsManager.getInstance().isNeedTips();
        setTipsVisible(tips);
        if (tips) {
            startTipsAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.logDebug("BaseMainFragment", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.logDebug("BaseMainFragment", "onResume: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.logDebug("BaseMainFragment", "onStop: ");
        if (pageViews != null && viewPager != null) {
            View currentPageView = getPageView(viewPager.getCurrentItem());
            if (currentPageView != null
                    && currentPageView instanceof PageLifecycle) {
                ((PageLifecycle) currentPageView).onHide();
            }
        }
        TipsManager.getInstance().setListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every cached page that implements PageLifecycle gets onDestroyPage, whether or not it
        // was ever shown.
        if (pageViews != null) {
            for (View pageView : pageViews) {
                if (pageView instanceof PageLifecycle) {
                    PageLifecycle pageLifecycle = (PageLifecycle) pageView;
                    pageLifecycle.onDestroyPage();
                }
            }
        }
    }

    /**
     * viewpager滚动时的通知.
     * 用于通知page view页面的滚动状态.
     *
     * @param newState {@see android.support.v4.view.ViewPager.OnPageChangeListener.onPageScrollStateChanged}
     */
    @Override
    public void onPageScrollStateChanged(final int newState) {
        if (viewPager == null) {
            return;
        }

        // Built on the first scroll event and kept for the fragment's lifetime.
        if (refreshTask == null) {
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    onPageSelected();
                }
            };
        }

        // Only the first DRAGGING after idle records the index, so repeated drags before settling
        // keep the original start page.
        if (newState == ViewPager.SCROLL_STATE_DRAGGING && pendingPageIndex == -1) {
            // 记录开始滚动时的page pos, 用于判断是否切换了page
            pendingPageIndex = viewPager.getCurrentItem();
        }

        int currentItem = viewPager.getCurrentItem();
        View currentPageView = getPageView(currentItem);

        // For example, after dragging from page 0 to 1, DRAGGING records 0 and SETTLING cancels
        // any queued refresh. IDLE then queues the refresh, calls onLeave on page 1's view because
        // 0 != 1, and resets the marker to -1.
        if (newState == ViewPager.SCROLL_STATE_IDLE) {
            // refresh the selected page when stop scrolling to its position
            viewPager.postDelayed(refreshTask, 100);
            if (pendingPageIndex != -1
                    && pendingPageIndex != currentItem
                    && currentPageView != null
                    && currentPageView instanceof PageLifecycle) {
                PageLifecycle pageLifecycle = (PageLifecycle) currentPageView;
                pageLifecycle.onLeave();
            }
            pendingPageIndex = -1;

        } else {
            // Any non-idle state cancels a queued selection, so onPageSelected runs only once
            // scrolling has stayed idle for 100 ms.
            viewPager.removeCallbacks(refreshTask);
        }

        // The page that is current at this moment gets every scroll state, including IDLE.
        if (currentPageView != null && currentPageView instanceof PageLifecycle) {
            PageLifecycle pageLifecycle = (PageLifecycle) currentPageView;
            pageLifecycle.onScrollStateChanged(newState);
        }
    }

    /**
     * Returns -1 until onViewCreated has found the ViewPager.
     */
    protected int getCurrentPageIndex() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return -1;
    }

    /**
     * Runs from refreshTask and not from the ViewPager's onPageSelected(int), which is empty.
     * Pages therefore switch visibility only after scrolling settles.
     */
    private void onPageSelected() {
        int selectedPos = viewPager.getCurrentItem();
        LogUtils.logDebug("BaseMainFragment", "pageSelected: " + selectedPos);
        // Each settled selection re-expands the app bar with animation.
        appBar.setExpanded(true, true);
        if (pageViews == null) {
            return;
        }
        for (int i = 0; i < pageViews.length; i++) {
            View view = pageViews[i];
            if (view instanceof PageLifecycle) {
                PageLifecycle pageLifecycle = (PageLifecycle) view;
                if (i == selectedPos) {
                    // 滑动完毕之后，展示页面
                    pageLifecycle.onShow();
                } else {
                    // 隐藏非当前page view
                    pageLifecycle.onHide();
                }
            }
        }
        // Subclasses get their hook after all page views have been updated.
        onPageChanged(selectedPos);
    }

    /**
     * Empty by default; subclasses override it to load data for the newly settled page.
     */
    protected void onPageChanged(int page) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        switch (v.getId()) {
            case R.id.icon_search: {
                if (SystemHelper.isActivityAlive(activity)
                        && activity instanceof HomeActivity) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_tab_search"));
                    ((HomeActivity)activity).showSearch(v);
                }
                break;
            }
            case R.id.icon_notify: {
                if (SystemHelper.isActivityAlive(activity)
                        && activity instanceof HomeActivity) {

                    ((HomeActivity) activity).onTabClickedMessage();
                    TipsManager.getInstance().clearTips();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    protected View getPageView(int pos) {
        // Returns null for positions not yet inflated or beyond the array.
        if (pageViews != null && pageViews.length > pos) {
            return pageViews[pos];
        }
        return null;
    }

    /**
     * 刷新当前page
     */
    public void refreshCurrentPage() {
        if (viewPager == null) {
            return;
        }
        View pageView = getPageView(viewPager.getCurrentItem());
        if (pageView != null && pageView instanceof PageLifecycle) {
            PageLifecycle pageLifecycle = (PageLifecycle) pageView;
            // Only the current page is asked, and only if it implements PageLifecycle.
            pageLifecycle.scrollToTopOrRefresh();
        }
    }

    /**
     * 平滑切换到指定page
     *
     * @param page page position
     */
    public void selectPage(final int page) {
        if (viewPager != null) {
            // Posted, so the smooth scroll runs on a later main-thread pass; it then goes through
            // the same scroll-state path as a user swipe.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(page, true);
                }
            });
        }
    }

    @Override
    public void onTipsChanged() {
        onTipsChanged2();
    }

    /**
     * Both visibility and animation follow TipsManager's current answer, not any value passed with
     * the callback.
     */
    private void onTipsChanged2() {
        boolean tips = TipsManager.getInstance().isNeedTips();
        LogUtils.logDebug("BaseMainFragment", "onTipsChange: " + tips);
        if (tips) {
            setTipsVisible(true);
            startTipsAnimation();
        } else {
            setTipsVisible(false);
        }
    }

    public void setTipsVisible(boolean tips) {
        if (tipsDot != null) {
            tipsDot.setVisibility(tips ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Reuses one animator: a second call cancels the running shake and restarts it from the
     * beginning.
     */
    public void startTipsAnimation() {
        if (tipsAnimator == null) {
            // Rotation angles in degrees that alternate around 0 with shrinking amplitude over one
            // second, so the icon swings and settles back upright.
            tipsAnimator = ValueAnimator.ofFloat(0, 15, 0, -13, 0, 11, 0, -9, 0, 6, 0, -3, 0);
            tipsAnimator.setDuration(1000);
            tipsAnimator.addUpdateListener(this);
        } else {
            tipsAnimator.cancel();
        }
        tipsAnimator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (notifyIcon != null) {
            //设置旋转锚点
            notifyIcon.setPivotX(notifyIcon.getWidth() / 2);
            notifyIcon.setPivotY(ScreenUtil.dpToPx(19));
            float degree = (float) animation.getAnimatedValue();
            //旋转图片 度数为degree
            notifyIcon.setRotation(degree);
            //重绘图片
            notifyIcon.invalidate();
        }
    }

    /**
     * Optional contract for page root views. The fragment checks each page with instanceof, so
     * pages without it are simply displayed.
     */
    public interface PageLifecycle {
        void setHostActivity(Activity activity);
        void onScrollStateChanged(int state);
        void onShow();
        void onHide();
        void onDestroyPage();
        void scrollToTopOrRefresh();
        void onLeave();
    }

    /**
     * 处理各页面布局等关系
     */
    private class TabPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Sized from getPageCount() on first use and never resized, so the page count must not
            // change afterwards.
            if (pageViews == null) {
                pageViews = new View[getPageCount()];
            }
            int currentPageIndex = viewPager.getCurrentItem();
            // A cached view is reused, so a page's state survives when the ViewPager destroys and
            // re-creates its slot.
            View pageView = pageViews[position];
            if (pageView == null) {
                // 初始化该页面并保持在内存中
                pageView = LayoutInflater.from(container.getContext()).inflate(getPageLayouts()[position], container, false);
                if (pageView instanceof PageLifecycle) {
                    PageLifecycle pageLifecycle = (PageLifecycle) pageView;
                    pageLifecycle.setHostActivity(getActivity());
                }
                // cache the page
                pageViews[position] = pageView;
            }
            // A cached view may still be attached from an earlier slot, and addView fails on a
            // view that already has a parent.
            if (pageView.getParent() != null) {
                ((ViewGroup) pageView.getParent()).removeView(pageView);
            }
            container.addView(pageView);
            // Only the page at the ViewPager's current item gets onShow here, which covers the
            // first display before any scroll event.
            if (pageView instanceof PageLifecycle
                    && currentPageIndex == position) {
                PageLifecycle pageLifecycle = (PageLifecycle) pageView;
                pageLifecycle.onShow();
            }
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pageViews for reuse.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the key and the view are the same
            // object.
            return view == object;
        }
    }
}
