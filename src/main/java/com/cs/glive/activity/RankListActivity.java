/*
 * Shows ranking lists in two levels of pagers. The outer ViewPager has two tabs, and each outer
 * page holds an inner ViewPager with day and week tabs. TabPagerAdapter maps outer index * 2 +
 * inner index to one of four RankListLayout pages, which are set up with types 3, 4, 1 and 2. The
 * global icon toggles globalOn and makes every registered inner adapter rebuild its pages, so new
 * pages pick up the flag. Page changes at both levels send an analytics event whose entrance is
 * the outer page and whose tab is the inner page, both counted from 1.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cs.glive.R;
import com.cs.glive.app.live.view.RankListLayout;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.view.widget.SlidingTabLayout;

public class RankListActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private int position;
    private String[] tabTitles;
    private ImageView backButton;
    private ImageView globalIcon;
    /**
     * Maps each outer page index to the inner tab last selected on it. Both entries start at 0 and
     * are read when the outer page changes.
     */
    private SparseIntArray pageSelections = new SparseIntArray();
    /**
     * Inner adapters keyed by outer index, registered in createTabPage so the global toggle can
     * notify each one.
     */
    private SparseArray<PagerAdapter> pagerAdapters = new SparseArray<>();
    private boolean globalOn = false;
    /**
     * Caches outer page views so each outer page and its inner pager are built only once.
     */
    private SparseArray<View> pageViews = new SparseArray<>();

    public static void start(Context context, int showTabIndex) {
        Intent intent = new Intent(context, RankListActivity.class);
        intent.putExtra("POSITION", showTabIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_ten);
        // Order matters: the views must be found before onComplete attaches adapters and before
        // onFansGiftReceived adds listeners to them.
        onBannersFailed();
        onComplete();
        onFansGiftReceived();
    }

    private void onBannersFailed() {
        backButton = (ImageView) findViewById(R.id.img_back);
        globalIcon = (ImageView) findViewById(R.id.iv_global);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tablayout);
    }

    private void onComplete() {
        position = getIntent().getIntExtra("POSITION", 0);
        // titles label the outer tabs. tabTitles, which label the inner day/week tabs, are
        // assigned before the adapter is set so that createTabPage can read them.
        String[] titles = new String[]{getText(R.string.diamond_list).toString(),
                getText(R.string.contribution_list).toString()};
        tabTitles = new String[]{getText(R.string.day_rank).toString(),
                getText(R.string.week_rank).toString()};
        RankPagerAdapter adapter = new RankPagerAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setViewPager(viewPager, titles);
        pageSelections.append(0, 0);
        pageSelections.append(1, 0);
        viewPager.setCurrentItem(position);
        // Only an opening outer page of 0 is reported here; the outer page-change listener is
        // added later, in onFansGiftReceived.
        if (position == 0) {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_rank_explore")
                    .setEntrance("1")
                    .setTab("1"));
        }
    }

    private void onFansGiftReceived() {
        backButton.setOnClickListener(this);
        globalIcon.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                position = i;
                // For example, selecting outer page 1 whose stored inner tab is 1 sends entrance
                // "2" and tab "2".
                String ttl = "" + (pageSelections.get(position) + 1);
                String level = "" + (position + 1);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_rank_explore").setEntrance(level).setTab(ttl));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back: {
                finish();
            }
            break;
            case R.id.iv_global: {
                // The throttle drops taps that come too soon after an accepted one, so the flag
                // cannot flip repeatedly in a burst.
                if (!ActionThrottle.getInstance().tryAcquire()) {
                    return;
                }
                globalOn = !globalOn;
                globalIcon.setImageResource(
                        globalOn ? R.drawable.ic_contribute_global_activated
                                : R.drawable.ic_contribute_global_normal);
                // Inner adapters return POSITION_NONE, so notifying them makes each inner pager
                // destroy and re-instantiate its pages; the fresh RankListLayouts are set up with
                // the new globalOn value.
                int size = pagerAdapters.size();
                for (int index = 0; index < size; index++) {
                    PagerAdapter adapter = pagerAdapters.valueAt(index);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_rank_global"));
            }
            break;
        }
    }

    /**
     * Outer pager adapter. destroyItem only detaches the view, and instantiateItem reuses the
     * cached one, so inner pager state survives being scrolled away.
     */
    private class RankPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (pageViews.get(position) == null) {
                view = createTabPage(container, position);
                pageViews.put(position, view);
            } else {
                view = pageViews.get(position);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private View createRankPage1(ViewGroup container) {
        RankListLayout layout = (RankListLayout) LayoutInflater.from(this)
                .inflate(R.layout.rank_ten_layout, container, false);
        layout.setup(1, globalOn, this);
        return layout;
    }

    private View createRankPage2(ViewGroup container) {
        RankListLayout layout = (RankListLayout) LayoutInflater.from(this)
                .inflate(R.layout.rank_ten_layout, container, false);
        layout.setup(2, globalOn, this);
        return layout;
    }

    /**
     * Builds the type 3 page. The global icon is made visible, and an event sent, each time the
     * layout reports visible as true; nothing here hides it again.
     */
    private View createGlobalRankPage(ViewGroup container) {
        RankListLayout layout = (RankListLayout) LayoutInflater.from(this)
                .inflate(R.layout.rank_ten_layout, container, false);
        layout.setShowGlobalIconImpl(new RankListLayout.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean visible) {
                if (globalIcon != null && visible) {
                    globalIcon.setVisibility(View.VISIBLE);
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_rank_global"));
                }
            }
        });
        layout.setup(3, globalOn, this);
        return layout;
    }

    private View createRankPage4(ViewGroup container) {
        RankListLayout layout = (RankListLayout) LayoutInflater.from(this)
                .inflate(R.layout.rank_ten_layout, container, false);
        layout.setup(4, globalOn, this);
        return layout;
    }

    /**
     * Builds an outer page: an inner pager whose adapter is stored under the outer index, plus
     * day/week tabs titled from tabTitles.
     */
    private View createTabPage(ViewGroup container, int index) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_ranten_viewpager, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.gift_viewpager);
        SlidingTabLayout tabLayout = (SlidingTabLayout) view.findViewById(R.id.tablayout);
        TabPagerAdapter adapter = new TabPagerAdapter(index);
        pagerAdapters.put(index, adapter);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The key is the activity's current outer position, not index; it is the outer
                // page being viewed while its inner tabs are swiped. For example, outer 0, inner 1
                // stores 1 and sends entrance "1", tab "2".
                pageSelections.append(position, i);
                String ttl = "" + (i + 1);
                String level = "" + (position + 1);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_rank_explore").setEntrance(level).setTab(ttl));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        tabLayout.setTabPadding(0);
        tabLayout.setTabSpaceEqual(true);
        tabLayout.setViewPager(viewPager, tabTitles);
        return view;
    }

    private class TabPagerAdapter extends PagerAdapter {

        /**
         * Outer page index; it is shadowed by the position parameter of instantiateItem, which is
         * the inner index.
         */
        private int position = 0;

        TabPagerAdapter(int position) {
            this.position = position;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // Outer 0 gives cases 0 and 1 (types 3 and 4); outer 1 gives cases 2 and 3 (types 1
            // and 2). The pages are inflated anew each time and are not cached.
            switch (this.position * 2 + position) {
                case 0:
                    view = createGlobalRankPage(container);
                    break;
                case 1:
                    view = createRankPage4(container);
                    break;
                case 2:
                    view = createRankPage1(container);
                    break;
                case 3:
                    view = createRankPage2(container);
                    break;
            }
            // ViewGroup.addView throws if the child already has a parent, so the view is detached
            // first.
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
