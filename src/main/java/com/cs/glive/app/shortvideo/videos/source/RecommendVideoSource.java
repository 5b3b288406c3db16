/*
 * Recommended feed that also keeps a list of topics beside its videos: pages come from
 * ShortVideoApi.loadRecommended, while topics are fetched through TopicApi and handed back through
 * setEntries, which also advances a rotating selection.
 */
package com.cs.glive.app.shortvideo.videos.source;

import com.cs.glive.api.ShortVideoApi;
import com.cs.glive.api.TopicApi;
import com.cs.glive.app.callback.ShortVideoCallback;
import com.cs.glive.app.shortvideo.common.bean.TopicInfo;

import java.util.List;

public class RecommendVideoSource extends VideoDataSource {

    private List<TopicInfo> entries;
    /**
     * Index of the selected topic, where -1 means none; setEntries never leaves it at 0, because
     * the first entry is served by getFirst.
     */
    private int currentIndex = -1;

    @Override
    public void requestPage(long cursor, int count, ShortVideoCallback callback) {
        ShortVideoApi.loadRecommended(cursor, count, callback);
    }

    public void registerListener(TopicApi.TopicListener listener) {
        TopicApi.loadTopics(listener);
    }

    public TopicInfo getFirst() {
        if (!(entries == null || entries.isEmpty())) {
            return entries.get(0);
        }

        return null;
    }

    public TopicInfo getSelected() {
        if (entries != null && currentIndex > 0 && entries.size() > currentIndex) {
            return entries.get(currentIndex);
        }

        return null;
    }

    public void setEntries(List<TopicInfo> entries) {
        this.entries = entries;

        // Rotate through the entries after the first one on every update
        if (this.entries != null && this.entries.size() > 1) {
            // Example with three entries: the index goes from -1 to 0, which is bumped to 1, then
            // to 2, then 3 % 3 = 0 is bumped to 1 again, so it cycles 1, 2, 1, 2.
            currentIndex++;
            currentIndex %= this.entries.size();
            if (currentIndex == 0) {
                currentIndex = 1;
            }
        } else {
            currentIndex = -1;
        }
    }

    public boolean isVideoListEmpty() {
        return super.isEmpty();
    }

    @Override
    public boolean isEmpty() {
        // Counts as empty only when there are neither videos nor topics, so topics alone keep the
        // blank page hidden.
        return super.isEmpty() && getFirst() == null;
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
