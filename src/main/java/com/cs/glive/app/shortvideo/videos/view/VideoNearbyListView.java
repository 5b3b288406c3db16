/*
 * Nearby-feed list that wires a NearbyVideoSource to a HotVideoAdapter and logs an analytics event
 * when the page is shown and another when it is left.
 */
package com.cs.glive.app.shortvideo.videos.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.cs.glive.app.shortvideo.videos.adapter.BaseVideoAdapter;
import com.cs.glive.app.shortvideo.videos.adapter.HotVideoAdapter;
import com.cs.glive.app.shortvideo.videos.source.NearbyVideoSource;
import com.cs.glive.app.shortvideo.videos.source.VideoDataSource;
import com.cs.glive.common.stats.EventTracker;

public class VideoNearbyListView extends VideoListView {

    public VideoNearbyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public BaseVideoAdapter createAdapter(Activity activity) {
        return createNearbyAdapter(activity);
    }

    @Override
    public VideoDataSource createSource() {
        return createNearbySource();
    }

    public NearbyVideoSource createNearbySource() {
        return new NearbyVideoSource();
    }

    /**
     * Casts the source field, which setHostActivity fills through createSource before it calls
     * this.
     */
    public HotVideoAdapter createNearbyAdapter(Activity activity) {
        return new HotVideoAdapter(activity, (NearbyVideoSource) source);
    }

    @Override
    protected void onPostLoad() {
        super.onPostLoad();
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_nearby_sub_video"));
    }

    @Override
    public void onLeave() {
        super.onLeave();
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("t000_nearby_video_slide"));
    }
}
