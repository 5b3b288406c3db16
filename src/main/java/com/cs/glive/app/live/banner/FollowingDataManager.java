/*
 * Keeps three feeds of followed content: live rooms paged by a string cursor, short videos paged
 * by a numeric offset, and an extra recommended-room list that arrives with the first room page.
 * reload resets both cursors and requests a page of each. The room and video replies fill two
 * id-keyed maps, and the beans in them carry position or index numbers used for sorting. Each
 * video page also triggers an interaction-count query, whose reply is merged into the stored
 * videos. Every outcome is posted to the main thread and delivered to whichever ResultCallback is
 * held at that moment.
 */
package com.cs.glive.app.live.banner;

import android.text.TextUtils;
import android.util.Log;

import com.cs.glive.LiveApplication;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.api.ShortVideoApi;
import com.cs.glive.api.VideoInteractionApi;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.common.bean.VideoRelatedCount;
import com.cs.glive.network.DataResult;
import com.cs.glive.network.ResultCallback;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FollowingDataManager implements LiveRoomApi.RoomListCallback, ShortVideoApi.FollowCallback, VideoInteractionApi.RelatedCountListener {
    private List<RoomBean> extraRecommendRooms;
    private ResultCallback callback;
    /**
     * Replaces the recommended list wholesale and reports SUCCESS; its errors are not reported.
     */
    private LiveRoomApi.RoomListCallback extraRoomsCallback = new LiveRoomApi.RoomListCallback() {
        @Override
        public void onSuccess(String pos, String nextPos, List<RoomBean> list,
                              Map<String, List<RoomBean>> recommendLists) {
            extraRecommendRooms = list;
            notifyResult(DataResult.SUCCESS, pos);
        }

        @Override
        public void onError(int errorCode, String errorMessage) {

        }
    };
    /**
     * "" requests the first room page and "-1" marks the end.
     */
    private String lastSeenPos = "";
    private int loadCount = 0;
    private ConcurrentHashMap<String, RoomBean> rooms;
    private ConcurrentHashMap<String, ShortVideoInfo> videos;
    /**
     * 0 asks for the first video page and -1 marks the end; other values come from the server.
     */
    private long videoOffset = 0;
    /**
     * Persisted in the "common" prefs and -1 when never saved; it is sent with each feed request
     * and only ever raised, by saveLastTimestamp.
     */
    private long lastVideoTimestamp;
    // sp中的key:key_follow_video_last_timestamp

    public FollowingDataManager() {
        loadCount = 0;
        rooms = new ConcurrentHashMap<>();
        videos = new ConcurrentHashMap<>();
        lastVideoTimestamp = PrefsHelper.getInstance("common").getLongWithDefault("key_follow_video_last_timestamp", -1);
    }

    public boolean reload() {
        lastSeenPos = "";
        loadCount = 0;
        videoOffset = 0;
        // Videos are requested before rooms. The result is the video hasMore, which is always true
        // here because the offset was just reset to 0.
        boolean loadVideos = loadVideos();
        loadNext();
        return loadVideos;
    }

    public boolean isEmpty() {
        if ((rooms == null || rooms.isEmpty()) && (videos == null || videos.isEmpty()) && (extraRecommendRooms == null
                || extraRecommendRooms.isEmpty())) {
            return true;
        }
        return false;
    }


    // 加载下一页直播间数据源
    public boolean loadNext() {
        LogUtils.logDebug("FollowingDataManager", "live data load next nextLastSeenPos:" + lastSeenPos);
        boolean hasMore = hasMore();
        // Unlike BaseLiveDataManager there is no pending-request guard, so repeated calls resend
        // the same cursor; only the first matching reply is used, because later ones no longer
        // match lastSeenPos.
        if (hasMore) {
            LiveRoomApi.getFollowingRooms(10, lastSeenPos, this);
            loadCount++;
            // Once loadCount reaches 3 the cursor becomes "-1". The reply to that request is then
            // dropped by onSuccess because it no longer matches, and room paging stays stopped
            // until reload.
            if (loadCount >= 3) {
                lastSeenPos = "-1";
            }
        }
        return hasMore;
    }

    public boolean loadVideos() {
        boolean hasMore = hasMoreVideos();
        if (hasMore) {
            // Asks for 20 videos after the current offset; the offset only moves when the reply
            // arrives.
            ShortVideoApi.loadFollowFeed(videoOffset, 20, lastVideoTimestamp, this);
        }
        return hasMore;
    }

    public long getVideoOffset() {
        return videoOffset;
    }

    // 获取所有房间列表，按position排序
    public List<RoomBean> getSortedRooms() {
        List<RoomBean> roomBeans = new ArrayList<>();
        roomBeans.addAll(rooms.values());
        Collections.sort(roomBeans, new Comparator<RoomBean>() {
            @Override
            public int compare(RoomBean o1, RoomBean o2) {
                return comparePosition(o1, o2);
            }

            public int comparePosition(RoomBean o1, RoomBean o2) {
                return o1.getPosition() - o2.getPosition();
            }
        });
        return roomBeans;
    }

    public List<RoomBean> getExtraRecommendRooms() {
        return extraRecommendRooms;
    }

    public List<ShortVideoInfo> getSortedVideos() {
        List<ShortVideoInfo> infos = new ArrayList<>();
        infos.addAll(videos.values());
        Collections.sort(infos, new Comparator<ShortVideoInfo>() {
            @Override
            public int compare(ShortVideoInfo o1, ShortVideoInfo o2) {
                return compareIndex(o1, o2);
            }

            public int compareIndex(ShortVideoInfo o1, ShortVideoInfo o2) {
                return o1.getIndex() - o2.getIndex();
            }
        });
        return infos;
    }

    public boolean hasMore() {
        return !"-1".equals(lastSeenPos);
    }

    public boolean hasMoreVideos() {
        return videoOffset != -1;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Clears whatever callback is set; the argument is not compared.
     */
    public void clearCallback(ResultCallback callback) {
        this.callback = null;
    }

    @Override
    public void onError(final int errorCode, final String lastSeenPos) {
        // The cursor is untouched, so the next loadNext resends the same page.
        notifyResult(DataResult.FAIL, lastSeenPos);
    }

    @Override
    public void onSuccess(final String oldLastSeenPos, final String nextLastSeenPos, List<RoomBean> list,
                          Map<String, List<RoomBean>> recommendLists) {
        if (!lastSeenPos.equals(oldLastSeenPos)) { // 旧的pos回调
            return;
        }
        if (!lastSeenPos.equals(nextLastSeenPos)) {
            loadCount = 0;
        }
        LogUtils.logDebug("FollowingDataManager", "load next suc, lastSeenPos " + oldLastSeenPos + " nextLastSeenPos " + lastSeenPos);
        lastSeenPos = nextLastSeenPos;
        // The first page replaces the room map and the recommended list. A map without an
        // "extra_recommend" entry leaves that list null, while a null map keeps the old list.
        if (TextUtils.isEmpty(oldLastSeenPos)) {
            // 第一页数据要清空列表
            rooms.clear();
            if (recommendLists != null) {
                extraRecommendRooms = recommendLists.get("extra_recommend");
            }
        }

        // Positions continue from the current room count. An empty page gives NO_DATA on the first
        // page and NO_CHANGE on later ones.
        if (list != null && !list.isEmpty() && !oldLastSeenPos.equals("-1")) {
            int startPosition = rooms.size();
            for (int i = 0; i < list.size(); i++) {
                RoomBean roomBean = list.get(i);
                roomBean.setPosition(startPosition + i);
                rooms.put(roomBean.getRoomId(), roomBean);
            }
            notifyResult(DataResult.SUCCESS, oldLastSeenPos);
        } else {
            // nothing changed, no need to refresh
            notifyResult(TextUtils.isEmpty(oldLastSeenPos) ? DataResult.NO_DATA : DataResult.NO_CHANGE, oldLastSeenPos);
        }
    }

    private void notifyCallback(final DataResult result, final String lastSeenPos, final int refreshInterval) {
        // callback is read when the runnable runs, so a callback cleared before then receives
        // nothing.
        LiveApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(result, refreshInterval, lastSeenPos);
                }
            }
        });
    }

    private void notifyResult(DataResult result, String lastSeenPos) {
        notifyCallback(result, lastSeenPos, -1);
    }

    @Override
    public void onFollowLoaded(List<ShortVideoInfo> list, long oldOffset, long nextOffset, int refreshInterval, Object... extra) {
        Log.d("FollowingDataManager", "onGetVideosSuccess: " + list.size());
        // A reply for an offset other than the current one is reported as FAIL rather than dropped
        // silently.
        if (videoOffset != oldOffset) {// 旧的offset回调
            notifyResult(DataResult.FAIL, "");
            return;
        }
        if (oldOffset == 0) {
            videos.clear();
        }
        videoOffset = nextOffset;
        int startPosition = videos.size();
        HashSet<String> needCountVideos = new HashSet<>();
        // Indices continue from the current count: with 40 videos held, a page of 20 gets indices
        // 40 to 59.
        for (int i = 0; i < list.size(); i++) {
            ShortVideoInfo shortVideoInfo = list.get(i);
            shortVideoInfo.setIndex(startPosition + i);
            videos.put(shortVideoInfo.getVideoId(), shortVideoInfo);
            needCountVideos.add(shortVideoInfo.getVideoId());
        }
        // 查询短视频互动数量
        if (needCountVideos.size() > 0) {
            VideoInteractionApi.queryRelatedCounts(needCountVideos, this);
        }
        // extra[0] is read as the int refresh interval and extra[1] as the long feed timestamp.
        if (extra.length > 0) {
            this.refreshInterval = (int) extra[0];
        }
        if (extra.length > 1) {
            saveLastTimestamp((long) extra[1]);
        }

        // Only a first page passes a refresh interval to the callback: the stored value, or 100
        // when that value is -1. Because the field starts at 0, a first page that arrives before
        // any extras sends 0.
        if (oldOffset == 0) {
            notifyCallback(DataResult.SUCCESS, "", this.refreshInterval == -1 ? 100 : this.refreshInterval);
        } else {
            notifyCallback(DataResult.SUCCESS, "", -1);
        }
    }

    /**
     * Only a newer timestamp is kept, both in memory and in the "common" prefs.
     */
    private void saveLastTimestamp(long lastTimestamp) {
        if (lastTimestamp > this.lastVideoTimestamp) {
            this.lastVideoTimestamp = lastTimestamp;
            PrefsHelper.getInstance("common").putLong("key_follow_video_last_timestamp", lastVideoTimestamp);
        }
    }

    private int refreshInterval;

    @Override
    public void onFollowError(int errorCode, String errTip, long offset) {
        Log.d("FollowingDataManager", "onGetVideosFailed: ");
        // The offset is untouched, so the next loadVideos retries the same page.
        notifyResult(DataResult.FAIL, "");
    }

    @Override
    public void onFailure(int errorCode, String errTip) {

    }

    @Override
    public void onCountsLoaded(HashMap<String, VideoRelatedCount> result) {
        // Counts are attached only to videos still held; ids missing from the map, such as those
        // cleared by a newer first page, are skipped. SUCCESS is reported even when the result is
        // empty, unless no videos are held at all.
        if (videos == null || videos.isEmpty()) {
            return;
        }
        if (result != null && result.size() > 0) {
            for (Map.Entry<String, VideoRelatedCount> entry : result.entrySet()) {
                if (entry != null) {
                    String videoId = entry.getKey();
                    ShortVideoInfo info = videos.get(videoId);
                    if (info != null) {
                        VideoRelatedCount relatedCount = entry.getValue();
                        info.setRelatedCount(relatedCount);
                    }
                }
            }
        }
        notifyResult(DataResult.SUCCESS, "");
    }
}
