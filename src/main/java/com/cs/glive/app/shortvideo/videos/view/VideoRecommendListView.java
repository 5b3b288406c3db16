/*
 * Recommended-feed list that also shows topics: it wires a RecommendVideoSource to a
 * TopicVideoAdapter and fetches topics again whenever the page is shown or pulled to refresh. Each
 * topic response advances the source's rotating selection, checks the blank placeholder again and
 * refreshes the adapter.
 */
package com.cs.glive.app.shortvideo.videos.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.cs.glive.api.TopicApi;
import com.cs.glive.app.shortvideo.common.bean.TopicInfo;
import com.cs.glive.app.shortvideo.videos.adapter.BaseVideoAdapter;
import com.cs.glive.app.shortvideo.videos.adapter.TopicVideoAdapter;
import com.cs.glive.app.shortvideo.videos.source.RecommendVideoSource;
import com.cs.glive.app.shortvideo.videos.source.VideoDataSource;
import com.cs.glive.common.stats.EventTracker;

import java.util.List;

public class VideoRecommendListView extends VideoListView implements TopicApi.TopicListener {

    public VideoRecommendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public BaseVideoAdapter createAdapter(Activity activity) {
        return createRecommendAdapter(activity);
    }

    @Override
    public VideoDataSource createSource() {
        return createRecommendSource();
    }

    public RecommendVideoSource createRecommendSource() {
        return new RecommendVideoSource();
    }

    public TopicVideoAdapter createRecommendAdapter(Activity activity) {
        return new TopicVideoAdapter(activity, (RecommendVideoSource) source);
    }

    @Override
    public void b_() {
        // A pull refresh resets the video source and also requests topics again, so the topic
        // selection advances with each refresh.
        super.b_();
        bindListener();
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("t000_video_refresh"));
    }

    @Override
    protected void onPostLoad() {
        super.onPostLoad();
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_home_video"));

        // Each show fetches topics again, because registerListener starts a load rather than only
        // storing the listener.
        bindListener();
    }

    private void bindListener() {
        ((RecommendVideoSource) source).registerListener(this);
    }

    @Override
    public void onFailure(int errCode, String desc, long key) {

    }

    @Override
    public void onTopicsLoaded(List<TopicInfo> entries, long lastCursor, long nextCursor, int total) {
        ((RecommendVideoSource) source).setEntries(entries);
        // Emptiness depends on topics as well as videos, so the blank state is checked here
        // instead of waiting for a video result.
        updateBlank();

        ((TopicVideoAdapter) adapter).refresh();
    }

    @Override
    public void onLeave() {
        super.onLeave();
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("t000_home_video_slide"));
    }
}
