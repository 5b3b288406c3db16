/*
 * Lists live game rooms on the home screen, using a RecommendDataManager as presenter and a
 * GameListAdapter to build rows from its sorted rooms and its more-pages flag. When the list is
 * empty it shows a blank placeholder, with a no-network image and tip when no network is available
 * and a no-data one otherwise. It tracks an analytics event when shown and when left.
 */
package com.cs.glive.app.live.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.app.live.adapter.BaseLiveAdapter;
import com.cs.glive.app.live.adapter.GameListAdapter;
import com.cs.glive.app.live.banner.BaseLiveDataManager;
import com.cs.glive.app.live.banner.RecommendDataManager;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.network.NetworkMonitor;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.List;

public class GameLiveListView extends BaseLiveListView {

    public GameLiveListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameLiveListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public BaseLiveDataManager createPresenter() {
        return requestRefresh();
    }

    @Override
    public BaseLiveAdapter createAdapter(Activity activity) {
        return createGameAdapter(activity);
    }

    public RecommendDataManager requestRefresh() {
        return new RecommendDataManager();
    }

    public GameListAdapter createGameAdapter(Activity context) {
        return new GameListAdapter(context, this);
    }

    @Override
    protected List<BaseLiveAdapter.ListItem> getItems() {
        // The casts hold because createPresenter always returns a RecommendDataManager.
        // hasMorePages is passed in so the adapter can add a row for more pages.
        return GameListAdapter.buildItems(((RecommendDataManager) presenter).getSortedRooms(), ((RecommendDataManager) presenter).hasMorePages());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((RelativeLayout.LayoutParams) blankLayout.getLayoutParams()).bottomMargin = ScreenUtil.dip2px(100);
    }

    @Override
    protected void updateEmptyView() {
        super.updateEmptyView();
        if (((GameListAdapter) adapter).isEmpty()) {
            if (NetworkMonitor.getInstance(getContext()).isNetworkAvailable()) {
                blankLayout.updateBackground(R.drawable.img_blank_gamelist, R.string.tip_no_data);
            } else {
                blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
            }
            blankLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the placeholder's space in the layout.
            blankLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("t000_home_game_slide"));
    }

    @Override
    protected void onAfterShow() {
        super.onAfterShow();
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_home_game"));
    }
}
