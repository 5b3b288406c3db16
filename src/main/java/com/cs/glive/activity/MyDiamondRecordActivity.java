/*
 * Shows diamond income and expenditure records in a two-page ViewPager tied to a sliding tab
 * strip, and the header's LEFT button closes the page. Each page is a DiamondRecordsView that
 * loads its own records and logs a view event when the pager creates it.
 */
package com.cs.glive.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.R;
import com.cs.glive.app.live.view.DiamondRecordsView;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.widget.SlidingTabLayout;

public class MyDiamondRecordActivity extends BaseAppCompatActivity implements NormalHeadLayout.OnNormalHeadClickListener {

    private ViewPager viewPager;
    private String[] tabTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_diamond_record);

        NormalHeadLayout normalHead = (NormalHeadLayout) findViewById(R.id.head_layout);
        normalHead.setNormalHeadOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.record_vp);
        viewPager.setAdapter(new RecordPagerAdapter());

        // Titles are in page order, index 0 income and index 1 expenditure, matching
        // instantiateItem and getCount.
        tabTitles = new String[]{getText(R.string.diamond_income_record).toString(), getText(R.string.diamond_expenditure_record).toString()};

        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        // The tab strip gets the pager after its adapter is set.
        tabLayout.setViewPager(viewPager, tabTitles);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        if (clickIndex == NormalHeadLayout.ClickIndex.LEFT) {
            finish();
        }
    }

    private class RecordPagerAdapter extends PagerAdapter{

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is inflated on each call, so a page rebuilt after destroyItem loads its
            // records and logs its event again.
            DiamondRecordsView view = (DiamondRecordsView) LayoutInflater.from(MyDiamondRecordActivity.this).inflate(R.layout.view_diamond_record_list, null);
            if(view != null && view.getParent() != null){
                ((ViewGroup)view.getParent()).removeView(view);
            }
            container.addView(view);
            if (position == 0) {
                view.getIncomeRecords();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_diamond_income"));
            } else {
                view.getExpenditureRecords();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_diamond_ioutput"));
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(object instanceof View){
                container.removeView((View)object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Fixed at 2 to match the two tab titles.
            return 2;
        }
    }
}
