/*
 * Nearby live-room list built on BaseLiveListView, with a LocationDataManager as presenter and a
 * NearbyLiveAdapter as adapter. getItems turns the presenter's sorted rooms into adapter rows.
 * When the adapter is empty, updateEmptyView picks the blank-state image, message and button by
 * checking location availability, location permission and network in turn. onFinishInflate wires a
 * location-settings button and spacing, onShow toggles a permission tip, and onShow and onLeave
 * each send a tracking event.
 */
package com.cs.glive.app.live.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.app.live.adapter.BaseLiveAdapter;
import com.cs.glive.app.live.adapter.NearbyLiveAdapter;
import com.cs.glive.app.live.banner.LocationDataManager;
import com.cs.glive.common.location.LocationHelper;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.network.NetworkMonitor;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.view.SpaceItemDecoration;
import com.gau.go.gostaticsdk.util.ScreenUtil;

import java.util.List;

public class NearbyLiveListView extends BaseLiveListView<LocationDataManager, NearbyLiveAdapter> {

    @Override
    @SuppressWarnings("unchecked")
    public NearbyLiveAdapter createAdapter(Activity activity) {
        // Delegates to createAdapter4, which builds a new NearbyLiveAdapter for the host activity.
        return createAdapter4(activity);
    }

    @Override
    public LocationDataManager createPresenter() {
        return requestRefresh();
    }

    public NearbyLiveListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View tipLayout;

    /**
     * Returns a new LocationDataManager on every call; createPresenter uses it.
     */
    public LocationDataManager requestRefresh() {
        return new LocationDataManager();
    }

    public NearbyLiveAdapter createAdapter4(Activity activity) {
        return new NearbyLiveAdapter(activity);
    }

    @Override
    protected List<BaseLiveAdapter.ListItem> getItems() {
        // Returns null until a presenter exists. The more-pages flag is passed along so that
        // buildRows can shape the rows from it.
        if (presenter != null) {
            return NearbyLiveAdapter.buildRows(presenter.getSortedRooms(), presenter.hasMorePages());
        }
        return null;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ((RelativeLayout.LayoutParams) blankLayout.getLayoutParams()).bottomMargin = ScreenUtil.dpToPx(100);

        // Opens the app settings screen only once a host activity is set; before that the tap is
        // only tracked.
        findViewById(R.id.location_settings_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_nearby_location_set"));
                if (activity != null) {
                    SystemHelper.openAppSettings(activity);
                }
            }
        });
        // Adds 5dp spacing between items; the -1 argument is passed to SpaceItemDecoration as is.
        recyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(5), -1));

        tipLayout = this.findViewById(R.id.location_tip_layout);
    }

    /**
     * With an empty adapter and no location, the checks run in this order. If the presenter
     * reports no permission, the view asks to enable location and its button opens location
     * settings. If LocationHelper reports no permission, the button opens app settings. Otherwise
     * a failure tip is shown with no button. With a location, the message depends only on the
     * network: no data when online, no network when offline. A non-empty list hides the blank view
     * with INVISIBLE, so it keeps its layout space.
     */
    @Override
    protected void updateEmptyView() {
        if (adapter.isEmpty()) {
            if (!presenter.hasLocation()) {
                if (!presenter.hasLocationPermission(activity)) {
                    blankLayout.updateBackground(R.drawable.img_blank_nearby, R.string.tip_location_enable);
                    blankLayout.setButton(R.string.btn_get_location, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_nearby_get_cli"));
                            SystemHelper.openLocationSettings(activity);
                        }
                    });
                } else if (!LocationHelper.hasLocationPermission(activity)) {
                    blankLayout.updateBackground(R.drawable.img_blank_nearby, R.string.tip_location_no_Permission);
                    blankLayout.setButton(R.string.btn_get_location_permission, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_nearby_set_cli"));
                            SystemHelper.openAppSettings(activity);
                        }
                    });
                } else {
                    blankLayout.hideButton();
                    blankLayout.updateBackground(R.drawable.img_blank_nearby, R.string.tip_location_fail);
                }
            } else {
                if (NetworkMonitor.getInstance(getContext()).isNetworkAvailable()) {
                    blankLayout.hideButton();
                    blankLayout.updateBackground(R.drawable.img_blank_nolive, R.string.tip_no_data);
                } else {
                    blankLayout.hideButton();
                    blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
                }
            }
            blankLayout.setVisibility(VISIBLE);
        } else {
            blankLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onShow() {

        // The tip is shown whenever location permission is missing, rechecked on every show.
        if (tipLayout != null) {
            tipLayout.setVisibility(LocationHelper.hasLocationPermission(getContext()) ? GONE : VISIBLE);
        }


        super.onShow();
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_nearby_sub_live"));
    }

    @Override
    public void onLeave() {
        super.onLeave();
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("t000_nearby_live_slide"));
    }
}
