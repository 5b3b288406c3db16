/*
 * List of one topic's videos shown through a RankVideoAdapter, with the host supplying the topic
 * through setHostActivityAndTopic.
 */
package com.cs.glive.app.shortvideo.videos.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.cs.glive.app.shortvideo.common.bean.TopicInfo;
import com.cs.glive.app.shortvideo.videos.adapter.BaseVideoAdapter;
import com.cs.glive.app.shortvideo.videos.adapter.RankVideoAdapter;
import com.cs.glive.app.shortvideo.videos.source.TopicVideoSource;
import com.cs.glive.app.shortvideo.videos.source.VideoDataSource;

public class VideoTopicListView extends VideoListView {

    public VideoTopicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public BaseVideoAdapter createAdapter(Activity activity) {
        return createTopicAdapter(activity);
    }

    @Override
    public VideoDataSource createSource() {
        return createTopicSource();
    }

    public TopicVideoSource createTopicSource() {
        return new TopicVideoSource();
    }

    public RankVideoAdapter createTopicAdapter(Activity activity) {
        return new RankVideoAdapter(activity, (TopicVideoSource) source);
    }

    /**
     * The base setup creates the source and adapter first; the topic is set afterwards so that
     * later page requests use its id, and the adapter starts with no videos and load-more enabled
     * until the first page arrives.
     */
    public void setHostActivityAndTopic(Activity activity, TopicInfo topic) {
        super.setHostActivity(activity);

        ((TopicVideoSource)source).setTopic(topic);
        ((RankVideoAdapter)adapter).setVideos(null, true);
        ((RankVideoAdapter)adapter).notifyDataSetChanged();
    }
}
