/*
 * Hosts two effect pages, filter effects and time effects, in a pager that cannot be swiped, so
 * the titled tabs are the only way to switch. While the filter view reports a running effect,
 * every tab is made unclickable so the page cannot change until the effect stops. Time updates
 * arriving through TimeChangeListener seek the filter view or the time view. Both views are
 * released when the fragment is destroyed.
 */
package com.cs.glive.app.shortvideo.editor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.shortvideo.common.SlideViewPager;
import com.cs.glive.app.shortvideo.editor.adapter.ViewListAdapter;
import com.cs.glive.app.shortvideo.editor.listener.TimeChangeListener;
import com.cs.glive.app.shortvideo.editor.view.VideoFilterEffectView;
import com.cs.glive.app.shortvideo.editor.view.VideoTimeEffectView;
import com.cs.glive.view.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class VideoEffectFragment extends Fragment implements TimeChangeListener, VideoFilterEffectView.EffectCallback {

    public static final String TAB_KEY = "a";

    private VideoFilterEffectView filterView;

    private VideoTimeEffectView timeView;

    private SlidingTabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_effect, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        SlideViewPager viewPager = (SlideViewPager) view.findViewById(R.id.video_effect_choose_vp);
        // Pages are inflated with no parent and handed to ViewListAdapter. List order sets page
        // order, filter first and time second, matching the order of the titles array.
        filterView = (VideoFilterEffectView) LayoutInflater.from(getActivity())
              .inflate(R.layout.view_video_filter_effect, null);
        filterView.setFilterEffectCallback(this);
        filterView.setTimeChangedCallback(this);
        timeView = (VideoTimeEffectView) LayoutInflater.from(getActivity())
              .inflate(R.layout.view_video_timer_effect, null);
        timeView.setTimeChangedCallback(this);
        List<View> viewList = new ArrayList<>();
        viewList.add(filterView);
        viewList.add(timeView);
        viewPager.setAdapter(new ViewListAdapter(viewList));
        viewPager.setSlideAble(false);

        String[] titles = new String[] { LiveApplication.getInstance()
              .getResources()
              .getText(R.string.activity_filter_effect_text)
              .toString(), LiveApplication.getInstance()
              .getResources()
              .getText(R.string.activity_time_effect_text)
              .toString() };
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.video_effect_choose_tab);
        tabLayout.setViewPager(viewPager, titles);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover a destroy that happens before onViewCreated has created the views.
        if (filterView != null) {
            filterView.release();
        }
        if (timeView != null) {
            timeView.release();
        }
    }

    @Override
    public void onEffectStart() {
        if (tabLayout == null) {
            return;
        }
        // Disables every tab, not just the other one, until onEffectStop makes them clickable
        // again.
        for (int i = 0; i < tabLayout.getTabsContainer().getChildCount(); i++) {
            tabLayout.getTabsContainer().getChildAt(i).setClickable(false);
        }
    }

    @Override
    public void onEffectStop() {
        if (tabLayout == null) {
            return;
        }
        for (int i = 0; i < tabLayout.getTabsContainer().getChildCount(); i++) {
            tabLayout.getTabsContainer().getChildAt(i).setClickable(true);
        }
    }

    @Override
    public void onFilterTimeChanged(long currentTimeMS) {
        if (filterView != null) {
            filterView.seekTo(currentTimeMS, false);
        }
    }

    @Override
    public void onTimeEffectChanged(long currentTimeMS) {
        if (timeView != null) {
            timeView.seekTo(currentTimeMS, false);
        }
    }
}
