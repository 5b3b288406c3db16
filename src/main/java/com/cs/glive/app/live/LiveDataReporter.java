/*
 * Every five seconds, polls the live room's activity data and pushes each result to the chat room
 * as a JSON notice. The data covers activity rankings, PK ranking, weekly-star top rank, starred
 * gift box progress and the anchor's leaderboard overview. start() schedules PushTask on a single
 * daemon thread. Each tick reads switches and activity beans from the presenter and fires
 * asynchronous requests with this object as the callback. Each success callback serialises its
 * result and passes it through shouldSend, which keeps one cached record per numeric type so
 * unchanged data goes out again only after a minute. A ROOM_CLOSED ranking failure stops the
 * schedule.
 */
package com.cs.glive.app.live;

import android.text.TextUtils;
import android.util.SparseArray;

import com.cs.glive.api.ActivityRequests;
import com.cs.glive.api.LeaderboardApi;
import com.cs.glive.app.act.pk.PkPlayerRank;
import com.cs.glive.app.act.starredgiftbox.StarredGiftBoxInfo;
import com.cs.glive.app.leaderboard2.LeaderboardEntry;
import com.cs.glive.app.live.bean.ActivityRewards;
import com.cs.glive.app.live.bean.payload.PkRanking;
import com.cs.glive.app.live.bean.payload.RankingList;
import com.cs.glive.app.weeklystar.WeeklyStarEntranceBean;
import com.cs.glive.app.weeklystar.WeeklyStarTopRank;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.thread.ThreadFactoryBuilder;
import com.cs.glive.manager.ActTaskManager;
import com.cs.glive.manager.ChatRoomManager;
import com.cs.glive.utils.GsonUtils;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 推送直播间共用数据到聊天室
 */
public class LiveDataReporter implements ActivityRequests.RankingCallback, ActivityRequests.PkRankingCallback,
        ActivityRequests.StarredGiftBoxCallback, ActivityRequests.WeeklyStarCallback, LeaderboardApi.OverviewCallback {
    /**
     * The last payload sent for one type and the wall-clock millis when it was recorded; the
     * timestamp is what lets shouldSend force a resend after a minute.
     */
    static class CachedRecord {
        private String data;
        private long timestamp;

        public CachedRecord(String data, long timestamp) {
            this.data = data;
            this.timestamp = timestamp;
        }

        public String getData() {
            return data;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    private LiveCommonPresenter presenter;
    /**
     * Built anew by each start(); stop() shuts it down but keeps the reference, so a later start()
     * calls shutdown again, which has no effect on an executor already shut down, before replacing
     * it.
     */
    private ScheduledThreadPoolExecutor executor;
    private PushTask pushTask;
    /**
     * Keyed by the type numbers passed to shouldSend (1 rankings, 2 PK, 3 gift box, 4 weekly star,
     * 5 overview), one record per type, replaced on each send.
     */
    private SparseArray<CachedRecord> lastRecords;

    public LiveDataReporter(LiveCommonPresenter presenter) {
        this.presenter = presenter;
        lastRecords = new SparseArray<>(4);
    }


    /**
     * Any previous executor is torn down first so two timers never push at once. The first run
     * comes 5000 ms after the call, then every 5000 ms; with one thread, a slow run delays the
     * next rather than overlapping it.
     */
    public void start() {
        if (executor != null) {
            stop();
        }
        // Daemon thread, so the timer does not keep the process alive on its own.
        executor = new ScheduledThreadPoolExecutor(1, new ThreadFactoryBuilder.Builder().setNameFormat(
                "push-timer-%d").setDaemon(true).build());
        pushTask = new PushTask();
        executor.scheduleAtFixedRate(pushTask, 5000L, 5000L, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (executor != null) {
            // shutdown() lets a run in progress finish but cancels further periodic runs;
            // lastRecords is not cleared, so after a restart each type is compared against the old
            // cache.
            executor.shutdown();
            pushTask = null;
        }
    }

    /**
     * The first payload of a type always sends. Later ones send when at least 60 000 ms have
     * passed since the last send, or when the payload differs from the cached one: null versus
     * non-null counts as different, two nulls as equal. Example: identical ranking JSON on ticks
     * at 0 s, 5 s, …, 55 s sends only at 0 s, then again at 60 s.
     */
    private boolean shouldSend(int type, String payload) {
        boolean send = true;
        CachedRecord record = lastRecords.get(type);
        long now = System.currentTimeMillis();
        if (record != null) {
            send = now - record.getTimestamp() >= 60 * 1000 || // 超过1分钟
                    (payload == null && record.getData() != null) ||
                    (payload != null && !payload.equals(record.getData()));  // 新数据非null且与上次不相等
        }
        // The timestamp is refreshed only on a send, so the one-minute clock measures time since
        // the last actual send, not since the last check.
        if (send) {
            record = new CachedRecord(payload, now);
            lastRecords.put(type, record);
        }
        return send;
    }

    @Override
    public void onPkRankingLoaded(String activityId, PkPlayerRank currentAnchor, PkPlayerRank competitor) {
        PkRanking rank = new PkRanking();
        rank.setActivityId(activityId);
        rank.setCurrentAnchorRanking(currentAnchor);
        rank.setCompetitorRanking(competitor);
        String payload = GsonUtils.toJson(rank);
        if (shouldSend(2, payload)) {
            ChatRoomManager.getInstance().sendShareNotice(payload);
        }
    }

    @Override
    public void onProgressLoaded(StarredGiftBoxInfo data) {
        if (data != null) {
            String payload = GsonUtils.toJson(data);
            StarredGiftBoxInfo.ProgressInfo progress = data.getProgress();
            String compare = payload;
            if (progress != null) {
                // This runs after payload is built, so the sent notice keeps the real timestamp;
                // the received object itself is left holding 0.
                progress.setTimestamp(0L);
                compare = GsonUtils.toJson(data);
            }
            if (shouldSend(3, compare)) {
                ChatRoomManager.getInstance().sendEndNotice(payload);
            }
        }
    }

    @Override
    public void onRankingLoaded(RankingList rankingList) {
        if (rankingList != null) {
            String payload = GsonUtils.toJson(rankingList);

            if (shouldSend(1, payload)) {
                ChatRoomManager.getInstance().sendRankNotice(payload);
            }
        }

    }

    @Override
    public void onRankingFailed(String error) {
        // Only the ROOM_CLOSED error string ends polling; any other failure is ignored and the
        // next tick requests again.
        if ("ROOM_CLOSED".equals(error)) {
            stop();
        }
    }

    @Override
    public void onWeeklyStarLoaded(WeeklyStarEntranceBean data) {
        WeeklyStarTopRank starRank = new WeeklyStarTopRank();
        starRank.setTopRankGift(data);
        String payload = GsonUtils.toJson(starRank);
        if (shouldSend(4, payload)) {
            ChatRoomManager.getInstance().sendWeeklyStarRank(payload);
        }
    }

    @Override
    public void onSuccess(LeaderboardEntry entry) {
        String payload = GsonUtils.toJson(entry);
        if (shouldSend(5, payload)) {
            ChatRoomManager.getInstance().sendOverview(payload);
        }
    }

    /**
     * Overview failures are dropped; the overview is requested again on the next tick regardless.
     */
    @Override
    public void onError(int code, String message) {
        // to do nothing
    }

    @Override
    public void onPkRankingFailed(int errorCode, String errorDescription) {
        // to do nothing
    }

    @Override
    public void onProgressFailed(int errorCode, String errorDescription) {
        // to do nothing
    }

    @Override
    public void onWeeklyStarFailed(int errorCode, String errorDescription) {
        // to do nothing
    }

    /**
     * Scheduled on the executor as a plain Runnable. Activity rankings and PK ranking are
     * requested only while activities are not disabled. Weekly star is requested whenever its bean
     * has an activity id. Gift box progress needs red packets enabled and a box with an id among
     * the room activities. The overview is requested on every tick. Nothing happens when presenter
     * is null.
     */
    private class PushTask extends TimerTask {
        @Override
        public void run() {
            if (presenter != null) {
                if (!presenter.isActDisabled()) {
                    List<String> templates = ActTaskManager.getInstance().getTemplateKeys();
                    // An empty or null template list means there are no activity rankings to fetch
                    // this tick.
                    if (templates != null && templates.size() > 0) {
                        ActivityRequests.getRankings(UserProfile.getInstance().getUserId(), presenter.getRoomId(), templates, LiveDataReporter.this);
                    }
                    if (presenter.pkActivity != null && !TextUtils.isEmpty(presenter.pkActivity.getActivityId())) {
                        ActivityRequests.getPkRanking(presenter.pkActivity.getActivityId(), UserProfile.getInstance().getUserId(), LiveDataReporter.this);
                    }
                }

                if (presenter.weeklyStarBean != null && !TextUtils.isEmpty(presenter.weeklyStarBean.getActivityId())) {
                    ActivityRequests.getWeeklyStarTopRank(presenter.weeklyStarBean.getActivityId(), UserProfile.getInstance().getUserId(), LiveDataReporter.this);
                }

                if (!presenter.isRedPacketDisabled()) {
                    ActivityRewards rewards = presenter.roomActivities;
                    if (rewards != null) {
                        StarredGiftBoxInfo boxInfo = rewards.getStarredGiftBox();
                        if (boxInfo != null && !TextUtils.isEmpty(boxInfo.getActivityId())) {
                            ActivityRequests.getStarredGiftBoxProgress(boxInfo.getActivityId(), UserProfile.getInstance().getUserId(), LiveDataReporter.this);
                        }
                    }
                }

                LeaderboardApi.loadOptimumOverview(presenter.getAnchorId(), LiveDataReporter.this);
            }
        }
    }
}
