/*
 * Base for the paged short-video feeds: loadMore asks the subclass for 20 items at the current
 * cursor and passes itself as the callback, and onVideoListLoaded merges the results by video id,
 * advances the cursor and, for sources that support it, queries related counts. Each success,
 * failure or count result is sent to the registered ResultCallback on the main thread. A cursor of
 * -1 ends paging.
 */
package com.cs.glive.app.shortvideo.videos.source;

import com.cs.glive.LiveApplication;
import com.cs.glive.api.VideoInteractionApi;
import com.cs.glive.app.callback.ShortVideoCallback;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.common.bean.VideoRelatedCount;
import com.cs.glive.network.DataResult;
import com.cs.glive.network.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class VideoDataSource implements ShortVideoCallback, VideoInteractionApi.RelatedCountListener {

    /**
     * Cursor for the next page, where 0 is the first page and -1 means no further paging.
     */
    private long cursor;
    /**
     * Requests sent since a response last moved the cursor forward.
     */
    private int retryCount;
    private ResultCallback listener;

    /**
     * Ordered by insertion and keyed by video id, so a video returned again replaces its entry
     * without moving it.
     */
    private LinkedHashMap<String, ShortVideoInfo> videoMap = new LinkedHashMap<>();
    private Map<String, VideoRelatedCount> relatedCountMap = new HashMap<>();

    private int total;

    public long getCursor() {
        return cursor;
    }

    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void reset() {
        cursor = 0;
        retryCount = 0;
        loadMore();
    }

    public boolean canLoadMore() {
        return -1 != cursor;
    }

    public void loadMore() {
        if (canLoadMore()) {
            requestPage(cursor, 20, this);
            // Stop paging after three requests without the cursor moving on
            retryCount++;
            // The count rises on each request and resets only when a response moves the cursor, so
            // after three requests the cursor becomes -1 unless such a response arrived in
            // between.
            if (retryCount >= 3) {
                cursor = -1;
            }
        }
    }

    public abstract void requestPage(long cursor, int count, ShortVideoCallback callback);

    public abstract boolean supportsRelated();

    public abstract boolean isLocationBased();

    public int getTotal() {
        return total;
    }

    @Override
    public void onVideoListLoaded(List<ShortVideoInfo> videos, long lastCursor, long nextCursor, int total) {
        // A response for a cursor other than the current one, such as one from before a reset, is
        // dropped without notifying anyone.
        if (this.cursor != lastCursor) {
            return;
        }

        this.total = total;

        if (this.cursor != nextCursor) {
            retryCount = 0;
        }
        this.cursor = nextCursor;

        // A first-page response replaces everything loaded before it.
        if (lastCursor == 0) {
            videoMap.clear();
        }

        if (videos != null && !videos.isEmpty() && lastCursor != -1) {
            for (ShortVideoInfo video : videos) {
                if (video != null) {
                    videoMap.put(video.getVideoId(), video);
                }
            }

            if (supportsRelated()) {
                HashSet<String> ids = new HashSet<>();
                for (ShortVideoInfo video : videos) {
                    if (video != null) {
                        ids.add(video.getVideoId());
                    }
                }

                if (ids.size() > 0) {
                    VideoInteractionApi.queryRelatedCounts(ids, this);
                }
            }
        }

        notifyResult(DataResult.SUCCESS, lastCursor);
    }

    @Override
    public void onFailure(int errCode, String desc) {

    }

    @Override
    public void onError(int errCode, String msg, long lastCursor) {
        notifyResult(DataResult.FAIL, lastCursor);
    }

    @Override
    public void onCountsLoaded(HashMap<String, VideoRelatedCount> counts) {
        if (counts != null && counts.size() > 0) {
            relatedCountMap.putAll(counts);
        }

        // Reports the current cursor, so once the first page has moved it the view handles this as
        // a later-page update.
        notifyResult(DataResult.SUCCESS, cursor);
    }

    protected void notifyResult(final DataResult result, final long lastCursor) {
        // The listener is read when the posted runnable runs, so a listener cleared in the
        // meantime gets nothing; the flag is always -1.
        LiveApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(result, -1, lastCursor);
                }
            }
        });
    }

    public List<ShortVideoInfo> getVideos() {
        return new ArrayList<>(videoMap.values());
    }

    public VideoRelatedCount getRelatedCount(String videoId) {
        if (relatedCountMap == null) {
            return null;
        }

        return relatedCountMap.get(videoId);
    }

    public boolean isEmpty() {
        return videoMap == null || videoMap.isEmpty();
    }

    public String getTitle() {
        return "";
    }
}
