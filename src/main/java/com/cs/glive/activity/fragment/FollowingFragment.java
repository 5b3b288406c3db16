/*
 * A main tab with a text title, no title icon, and a single "live" page built from the following
 * layout, sending an analytics event each time it starts.
 */
package com.cs.glive.activity.fragment;

import com.cs.glive.R;
import com.cs.glive.common.stats.EventTracker;

public class FollowingFragment extends BaseMainFragment {

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.tab_title_following);
    }

    @Override
    protected String[] getTabTitles() {
        return new String[]{getContext().getResources().getString(R.string.tab_title_live)};
    }

    @Override
    protected int getPageCount() {
        return 1;
    }

    @Override
    protected int[] getPageLayouts() {
        return new int[]{R.layout.following_layout};
    }


    @Override
    protected int getTitleIconRes() {
        // -1 means no title icon resource.
        return -1;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_main_tab_follow"));
    }

    @Override
    protected boolean hasTextTitle() {
        return true;
    }

}
