/*
 * Feed for a single topic: setTopic stores the topic and its id, and every page request loads that
 * topic's videos by id.
 */
package com.cs.glive.app.shortvideo.videos.source;

import com.cs.glive.api.TopicApi;
import com.cs.glive.app.callback.ShortVideoCallback;
import com.cs.glive.app.shortvideo.common.bean.TopicInfo;

public class TopicVideoSource extends VideoDataSource {

    private TopicInfo topic;

    private int topicId;

    public void setTopic(TopicInfo topic) {
        this.topic = topic;

        // A null topic leaves topicId at its previous value (0 before any topic is set), and
        // getTitle then falls back to the base empty title.
        if (this.topic != null) {
            topicId = topic.getTopicId();
        }
    }

    @Override
    public String getTitle() {
        if (topic != null) {
            return topic.getTitle();
        }

        return super.getTitle();
    }

    public int getTopicId() {
        return topicId;
    }

    @Override
    public void requestPage(long cursor, int count, ShortVideoCallback callback) {
        TopicApi.loadTopicVideos(topicId, cursor, count, callback);
    }

    @Override
    public boolean supportsRelated() {
        return true;
    }

    @Override
    public boolean isLocationBased() {
        return false;
    }

}
