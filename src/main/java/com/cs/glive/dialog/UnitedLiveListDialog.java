/*
 * Shows a full-width bottom sheet with two swipeable tabs, a follow list and a recommend list,
 * each a UnitedLiveListLayout. setupViews finds the tab strip and pager, and onAfterInit attaches
 * the pager adapter and binds the tabs to it. onAfterShow adds the listeners that send analytics
 * events on page changes and tab taps. The adapter inflates each list once, caches it in a field
 * and returns the cached view on later instantiations, and cancelling the dialog sends its own
 * exit event.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.view.UnitedLiveListLayout;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.view.widget.SlidingTabLayout;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class UnitedLiveListDialog extends BaseDialogFragment {

    public static final String TAG = UnitedLiveListDialog.class.getSimpleName();


    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Titles are read from the application resources when the dialog object is constructed; their
     * count of two is the page count the adapter reports.
     */
    private final String[] tabTitles = new String[]{
            LiveApplication.getInstance().getResources().getString(R.string.united_live_follow),
            LiveApplication.getInstance().getResources().getString(R.string.united_live_recommend)};

    public static UnitedLiveListDialog newInstance() {
        return new UnitedLiveListDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(R.layout.dialog_united_live_list, new DialogConfig()
                .setTheme(R.style.CustomBottomDialog)
                .setCancelOnTouchOutside(true)
                .setGravity(Gravity.BOTTOM)
                .setWidth(ScreenUtil.screenWidth));
    }

    @Override
    public void setupViews() {
        tabLayout = findView(R.id.st_united_live);
        viewPager = findView(R.id.viewpager);
    }

    @Override
    public void onAfterInit() {
        // Relies on setupViews having set the pager and tab fields. The show event is sent here
        // with extra "1" for the first page, because the page listener is only added later in
        // onAfterShow.
        setupPager();
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_group_list_show").setExtra("1"));
    }

    @Override
    public void onAfterShow() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page index maps to the event extra: 0 gives "1", 1 gives "2", and any other
                // index sends an empty extra.
                String type = "";
                if (i == 0){
                    type = "1";

                }else if (i == 1){
                    type = "2";
                }
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_group_list_show").setExtra(type));
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        tabLayout.setOnTabSelectListener(new SlidingTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {
                // Unlike the page event, the tab event passes the raw zero-based index, so tapping
                // the second tab sends "1".
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_group_tab_cli").setExtra(String.valueOf(i)));
            }

            @Override
            public void onTabReselect(int i) {

            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_pk_exit_click"));
    }

    private void setupPager(){
        viewPager.setAdapter(new UnitedLiveListPagerAdapter());
        // setViewPager takes the titles array, which must have one entry per adapter page.
        tabLayout.setTabSpaceEqual(true);
        tabLayout.setViewPager(viewPager, tabTitles);
    }

    private UnitedLiveListLayout followListLayout;
    private UnitedLiveListLayout recommendListLayout;
    private View createFollowView() {
        if (followListLayout == null) {
            followListLayout = (UnitedLiveListLayout)
                    LayoutInflater.from(getActivity()).inflate(R.layout.layout_united_live_list, null);
        }
        // setupList runs on every instantiation, not only after the first inflate, with type 1 for
        // the follow list and 2 for the recommend list.
        followListLayout.setupList(1, getActivity());
        return followListLayout;
    }

    private View createRecommendView() {
        if (recommendListLayout == null) {
            recommendListLayout = (UnitedLiveListLayout)
                    LayoutInflater.from(getActivity()).inflate(R.layout.layout_united_live_list, null);
        }

        recommendListLayout.setupList(2, getActivity());
        return recommendListLayout;
    }

    private class UnitedLiveListPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            View view = null;
            switch (position) {
                case 0:
                    view = createFollowView();
                    break;
                case 1:
                    view = createRecommendView();
                    break;
            }
            // A cached view may still sit in a parent from an earlier instantiation, and Android's
            // addView throws if the child already has a parent, so it is detached first.
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            collection.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object arg2) {
            // Removing the view leaves the cached field set, so the same layout object is reused
            // when the page is instantiated again.
            if (arg2 instanceof View) {
                container.removeView((View) arg2);
            }
        }
    }
}
