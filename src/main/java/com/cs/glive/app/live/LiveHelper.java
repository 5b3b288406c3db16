/*
 * Process-wide singleton of live-room helpers. It persists room ids in the common preferences so a
 * room left LIVING, ZOMBIED or in a network-error state can later be switched to CLOSED on the
 * server, and a play room can be left. The stored id is cleared only after the server call
 * succeeds. It also maps levels to medal drawables and experience values, formats counts,
 * classifies play URLs, times the first video frame, reads feature switches and sends simple
 * Volley GET requests. For install attribution, a deferred app link or referrer may yield a
 * campaign id that loads a promotional video to be started once. A referrer may instead carry a
 * card-collection invite code that is submitted, or saved until login.
 */
package com.cs.glive.app.live;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.ActivityRequests;
import com.cs.glive.api.LiveApi;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.activity.LiveFakeVideoActivity;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.app.live.bean.FakeVideoBean;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.app.multiunion.player.MultiUnionPlayerActivity;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.PromptManager;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.buildprop.AppConfig;
import com.facebook.applinks.AppLinkData;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 直播间内部使用的各种工具方法集合
 *
 */
public class LiveHelper {
    public static final List<String> excludedLiveModes = new ArrayList<>(Arrays.asList("CAMERA", "GAME", "MULTI_CLIENT_LINK_MIC", "OFFLINE"));
    public static String defaultRoomId = "";
    public static String currentRoomId = "";
    public static String currentPlayRoomId = "";
    public static String networkErrorRoomId = "";
    public static LivePublisherActivity publisherActivity;
    private MultiUnionPlayerActivity playerActivity;
    public static boolean isPublishing;
    /**
     * Defaults to false, so reCheckNetworkRoomStatus does nothing until
     * setNetworkCheckEnabled(true) is called.
     */
    private boolean networkCheckEnabled = false;
    public static String inviteCode = "";
    public static String cardActivityId = "";
    /**
     * -1 means no start has been marked.
     */
    private long firstFrameStartMillis = -1;
    /**
     * Filled by fakeVideoLoadListener and set back to null by startFakeVideo once the player is
     * opened.
     */
    private FakeVideoBean fakeVideo;

    private LiveHelper() {
    }

    /**
     * Created on the first call through the holder class; JVM class initialisation makes this
     * thread-safe without locking.
     */
    public static LiveHelper getInstance() {
        return SingletonHolder.instance;
    }

    public static String STATUS_LIVING = "LIVING";

    public static String STATUS_NETWORK_EXCEPTION = "NETWORK_EXCEPTION";

    public static String STATUS_CLOSED = "CLOSED";

    public MultiUnionPlayerActivity getPlayerActivity() {
        return playerActivity;
    }

    public void setPlayerActivity(MultiUnionPlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    public interface RequestCallback {
        void onSuccess(String url, String result);

        void onFailure(String url);
    }

    /**
     * Kept in preferences rather than memory so reCheckRoomStatus can still find the room in a
     * later process.
     */
    public void setCurrentRoomId(String roomId) {
        PrefsHelper.getInstance("common").putString("key_cur_room_id", roomId);
    }

    public void clearCurrentRoomId() {
        PrefsHelper.getInstance("common").putString("key_cur_room_id", "");
    }

    /**
     * Passing an empty string clears it, as networkRoomStatusListener does on success.
     */
    public void setNetworkErrorRoomId(String roomId) {
        PrefsHelper.getInstance("common").putString("key_network_error_room_id", roomId);
    }

    public void setCurrentPlayRoomId(String roomId) {
        PrefsHelper.getInstance("common").putString("key_cur_play_room_id", roomId);
    }

    public void clearCurrentPlayRoomId() {
        PrefsHelper.getInstance("common").putString("key_cur_play_room_id", "");
    }

    public void setNetworkCheckEnabled(boolean enabled) {
        networkCheckEnabled = enabled;
    }

    /**
     * Asks the server to move the room from LIVING to CLOSED. On success statusChangeListener
     * clears key_cur_room_id; on failure the id stays, so a later reCheckRoomStatus retries.
     */
    private void checkLivingRoomStatus(String roomId) {
        LiveRoomApi.changeRoomStatus(roomId, RoomBean.RoomStatus.LIVING, RoomBean.RoomStatus.CLOSED, statusChangeListener);

    }

    /**
     * Same transition but from ZOMBIED. It shares statusChangeListener, so success also clears the
     * stored current room id even when roomId is a different room.
     */
    public void checkZombiedRoomStatus(String roomId) {
        LiveRoomApi.changeRoomStatus(roomId, RoomBean.RoomStatus.ZOMBIED, RoomBean.RoomStatus.CLOSED, statusChangeListener);
    }

    /**
     * Reads the room saved by setCurrentRoomId; an empty value means there is nothing to close.
     */
    public void reCheckRoomStatus() {
        String roomId = PrefsHelper.getInstance("common").getStringWithDefault("key_cur_room_id", "");
        LogUtils.logDebug("LiveHelper", "reCheckRoomStatus: " + roomId);
        if (!TextUtils.isEmpty(roomId)) {
            checkLivingRoomStatus(roomId);

        }
    }

    // 清理用户在play的房间信息
    public void clearPlayRoom() {
        // The stored id is cleared before the leave request is sent, so a failed leave is not
        // retried. While offline nothing happens and the id is kept for a later call.
        String roomId = PrefsHelper.getInstance("common").getStringWithDefault("key_cur_play_room_id", "");
        if (!TextUtils.isEmpty(roomId) && AppConfig.isNetworkAvailable(LiveApplication.getInstance())) {
            clearCurrentPlayRoomId();
            LiveRoomApi.joinOrLeaveRoom(roomId, false, playRoomClearListener);
        }
    }

    public void reCheckNetworkRoomStatus() {
        if (!networkCheckEnabled) {
            return;
        }
        String roomId = PrefsHelper.getInstance("common").getStringWithDefault("key_network_error_room_id", "");
        LogUtils.logDebug("LiveHelper", "reCheckNetworkRoomStatus: " + roomId);
        if (!TextUtils.isEmpty(roomId)) {
            // Uses its own listener so success clears key_network_error_room_id instead of the
            // current room id.
            LiveRoomApi.changeRoomStatus(roomId, RoomBean.RoomStatus.LIVING, RoomBean.RoomStatus.CLOSED, networkRoomStatusListener);

        }
    }

    /**
     * Failure only logs, leaving key_cur_room_id in place for another attempt.
     */
    private NetworkManager.ErrorCallback statusChangeListener = new NetworkManager.ErrorCallback() {
        @Override
        public void onError(int errorCode, String description) {
            LogUtils.logDebug("LiveHelper", "Change Status Fail!" + errorCode);
        }

        @Override
        public void onComplete() {
            clearCurrentRoomId();
            LogUtils.logDebug("LiveHelper", "Change Status Success!");
        }
    };

    private LiveRoomApi.MemberStatusCallback playRoomClearListener = new LiveRoomApi.MemberStatusCallback() {
        @Override
        public void onError(int errorCode, String description) {
            LogUtils.logDebug("LiveHelper", "clear play room fail!");
        }

        @Override
        public void onSuccess(long version) {
            LogUtils.logDebug("LiveHelper", "clear play room success!");
        }
    };

    private NetworkManager.ErrorCallback networkRoomStatusListener = new NetworkManager.ErrorCallback() {
        @Override
        public void onError(int errorCode, String description) {
            LogUtils.logDebug("LiveHelper", "Change Status Fail!" + errorCode);
        }

        @Override
        public void onComplete() {
            setNetworkErrorRoomId("");
            LogUtils.logDebug("LiveHelper", "Change Status Success!");
        }
    };

    /**
     * Levels are shifted to zero-based and grouped five per badge: 1–5 newstar, 6–10 prostar, …,
     * 26–30 legend. Level 0 and below clamp to the first group. Level 31 and up give index 6 or
     * more, match no case and return -1. Example: level 12 → 11 / 5 = 2 → superstar.
     */
    public static int getMedalBadgeByLevel(int level) {
        level = Math.max(0, level - 1);
        int index = level / 5;
        int badge = -1;
        switch (index) {
            case 0:
                badge = R.drawable.ic_broadcast_medal_newstar;
                break;
            case 1:
                badge = R.drawable.ic_broadcast_medal_prostar;
                break;
            case 2:
                badge = R.drawable.ic_broadcast_medal_superstar;
                break;
            case 3:
                badge = R.drawable.ic_broadcast_medal_allstar;
                break;
            case 4:
                badge = R.drawable.ic_broadcast_medal_topstar;
                break;
            case 5:
                badge = R.drawable.ic_broadcast_medal_legend;
                break;
        }
        return badge;
    }


    /**
     * 根据等级算经验值
     */
    public static long getLevelExperience(int level) {
        // Piecewise exponential a·e^(b·level), with its own a and b per band (1–20, then tens up
        // to 80, then 81–100); levels outside 1–100 give 0. Example: level 10 → 72.993·e^3.148 ≈
        // 1699.965 → 1700.
        double exp = 0;
        if (level >= 1 && level <= 20) {
            exp = 72.993 * Math.exp(level * 0.3148);
        } else if (level >= 21 && level <= 30) {
            exp = 2155.7 * Math.exp(level * 0.1519);
        } else if (level >= 31 && level <= 40) {
            exp = 12398 * Math.exp(level * 0.0936);
        } else if (level >= 41 && level <= 50) {
            exp = 28960 * Math.exp(level * 0.0724);
        } else if (level >= 51 && level <= 60) {
            exp = 45636 * Math.exp(level * 0.0633);
        } else if (level >= 61 && level <= 70) {
            exp = 34413 * Math.exp(level * 0.0680);
        } else if (level >= 71 && level <= 80) {
            exp = 26492 * Math.exp(level * 0.0717);
        } else if (level >= 81 && level <= 100) {
            exp = 66279 * Math.exp(level * 0.0603);
        }
        // Pattern "0" keeps no fraction digits, and RoundingMode.UP rounds any fraction away from
        // zero, so the positive result is effectively a ceiling before it is parsed back to a
        // long.
        DecimalFormat df = new DecimalFormat("0");
        df.setRoundingMode(RoundingMode.UP);
        String strExp = df.format(exp);
        return Long.valueOf(strExp);

    }

    /**
     * 格式化数字
     */
    public static String formatCount(long count) {
        // Negative counts show as "0", 0–999 as the plain number, and 1000 and up as thousands
        // with one decimal and a k suffix. DecimalFormat's default HALF_EVEN rounding gives 1250 →
        // "1.2k", 2000 → "2.0k" and 999999 → "1000.0k"; the decimal separator follows the default
        // locale.
        if (count < 0) {
            return "0";
        }

        if (count >= 0 && count < 1000) {
            return count + "";
        }

        double countFormat = count / 1000.0;
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(countFormat) + "k";
    }

    // 记录首帧计时起点
    public void markFirstFrameStart() {
        firstFrameStartMillis = System.currentTimeMillis();
    }

    // 返回首帧耗时，未开始计时则为-1
    public long getFirstFrameUseTime() {
        // The mark is not reset here, so repeated calls keep growing until resetFirstFrameStart.
        long useTime = -1;
        if (firstFrameStartMillis != -1) {
            useTime = System.currentTimeMillis() - firstFrameStartMillis;
        }
        LogUtils.logDebug("play_test", "new First frame use time: " + useTime);
        return useTime;
    }

    public void resetFirstFrameStart() {
        firstFrameStartMillis = -1;
    }

    public static boolean isGameEnabled() {
        // Defaults to true when the key has never been written.
        return PrefsHelper.getInstance("common").getBooleanWithDefault("enable_game", true);
    }

    public static boolean isMultiLiveEnabled() {
        return getSwitch("switch_multi_live");
    }

    public static void setGameEnabled(boolean enable) {
        PrefsHelper.getInstance("common").putBoolean("enable_game", enable);
    }

    public static void setMultiLiveEnabled(boolean enable) {
        saveSwitch("switch_multi_live", enable);
    }

    public static void saveSwitch(String key, boolean enable) {
        PrefsHelper.getInstance("common").putBoolean(key, enable);
    }

    /**
     * Every switch defaults to on except switch_im_log, which uses the plain getter and so takes
     * whatever default PrefsHelper.getBoolean applies.
     */
    public static boolean getSwitch(String key) {
        if ("switch_im_log".equals(key)) {
            return PrefsHelper.getInstance("common").getBoolean(key);
        }
        return PrefsHelper.getInstance("common").getBooleanWithDefault(key, true);
    }

    public static boolean isPrivacyPolicyAgreed() {
        // Agreement means prompt type 5 no longer needs to be shown; agreePrivacyPolicy decrements
        // that prompt's count.
        boolean need = !PromptManager.getInstance().isNeedPrompt(5);
        LogUtils.logDebug("LiveHelper", "isAgreePrivacyPolicy: " + need);
        return need;
    }

    /**
     * Records the agreement first, then runs the application's post-launch initialisation and the
     * event tracker init.
     */
    public static void agreePrivacyPolicy() {
        PromptManager.getInstance().decrementCount(5);
        LiveApplication.initPostLaunch();
        EventTracker.getInstance().init();
    }

    /**
     * 通用网络请求封装
     */
    public void requestData(final String url, final RequestCallback callback) {
        // Issues a GET (method 0 in Volley) and reports either the raw string body or a failure to
        // callback, both tagged with the url; callback may be null.
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    callback.onSuccess(url, response);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // networkResponse is null for errors with no HTTP reply, such as timeouts, so only
                // server error bodies get logged, decoded with the platform charset.
                if (volleyError.networkResponse != null) {
                    LogUtils.logDebug("LiveHelper", new String(volleyError.networkResponse.data));
                }

                if (callback != null) {
                    callback.onFailure(url);
                }
            }
        };

        try {
            RequestQueue requestQueue = Volley.newRequestQueue(LiveApplication.getInstance());

            StringRequest request = new StringRequest(0,
                    url, listener, errorListener);

            // Initial timeout 10 000 ms and one retry; with multiplier 1, Volley grows the timeout
            // by 100% for the retry, to 20 000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    1,
                    1F));

            requestQueue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getMedalResByLevel(int level) {
        // Bands 1–4 and 5–9, then one drawable per ten levels up to 90–99, and a separate one for
        // exactly 100. Zero, negatives and anything above 100 return -1. Example: level 37 falls
        // in the 30–39 band.
        int medal = -1;
        if (level >= 1 && level <= 4) {
            medal = R.drawable.ic_medal_0104;
        } else if (level >= 5 && level <= 9) {
            medal = R.drawable.ic_medal_0509;
        } else if (level >= 10 && level <= 19) {
            medal = R.drawable.ic_medal_1019;
        } else if (level >= 20 && level <= 29) {
            medal = R.drawable.ic_medal_2029;
        } else if (level >= 30 && level <= 39) {
            medal = R.drawable.ic_medal_3039;
        } else if (level >= 40 && level <= 49) {
            medal = R.drawable.ic_medal_4049;
        } else if (level >= 50 && level <= 59) {
            medal = R.drawable.ic_medal_5059;
        } else if (level >= 60 && level <= 69) {
            medal = R.drawable.ic_medal_6069;
        } else if (level >= 70 && level <= 79) {
            medal = R.drawable.ic_medal_7079;
        } else if (level >= 80 && level <= 89) {
            medal = R.drawable.ic_medal_8089;
        } else if (level >= 90 && level <= 99) {
            medal = R.drawable.ic_medal_9099;
        } else if (level == 100) {
            medal = R.drawable.ic_medal_100;
        }
        return medal;
    }

    /**
     * Loaded only when getInstance first touches it, which is when the instance gets built.
     */
    private static class SingletonHolder {
        private static final LiveHelper instance = new LiveHelper();
    }

    public static int getPlayType(String playUrl, boolean isReplay) {
        if (TextUtils.isEmpty(playUrl) || !(playUrl.startsWith("http://") || playUrl.startsWith("https://") || playUrl.startsWith("rtmp://") || playUrl.startsWith("/"))) {
            return -1;
        }
        if (playUrl.startsWith("rtmp://") && !isReplay) {
            return 0;
        } else if (playUrl.startsWith("http://") || playUrl.startsWith("https://")) {
            if (playUrl.contains(".flv")) {
                // 直播：*.flv
                // 回放：*.flv
                if (isReplay) {
                    return 2;
                }
                return 1;
            } else if (playUrl.contains(".m3u8") && isReplay) {
                // 回放：*.m3u8
                return 3;
            } else if (playUrl.toLowerCase().contains(".mp4") && isReplay) {
                // 回放：*.mp4
                return 4;
            }
        } else if (playUrl.startsWith("/") && isReplay) {
            // 本地回放
            if (playUrl.contains(".mp4") || playUrl.contains(".flv")) {
                // 回放：*.mp4 *.flv
                return 6;
            }
        }

        return -1;
    }

    /**
     * 获取URL类型
     */
    public static int getUrlType(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        if (url.startsWith("rtmp://")) {
            return 5;
        } else if (url.startsWith("http://") && url.endsWith(".flv")) {
            return 1;
        }
        return 1;
    }

    /**
     * Set by the first startFakeVideo call and not reset anywhere in this class, so startFakeVideo
     * can open the video at most once per process.
     */
    private boolean fakeVideoStarted = false;

    /**
     * Last id passed to loadFakeVideo; the listener's events use it as their target, and
     * openFakeVideo reuses it.
     */
    private String campaignId = "";

    /**
     * The campaign id is everything after the first ? of the deferred link's target URI, accepted
     * only when it is non-empty and has no &. "…?abc" yields "abc", a single pair like "…?a=1" is
     * passed on as "a=1", and "…?a=1&b=2" is ignored. The load is posted to the main thread, and
     * the result event is tracked at the end with an empty target when no id was taken.
     */
    public void fetchDeferredAppLinkData(Context context) {
        LogUtils.logError("LiveHelper", "fetchDeferredAppLinkData");


        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("t000_get_promotion_anchor"));

        AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                LogUtils.logDebug("LiveHelper", "onDeferredAppLinkDataFetched" + appLinkData);
                // This local shadows the campaignId field; the field is set only once
                // loadFakeVideo runs.
                String campaignId = "";
                if (appLinkData != null) {
                    LogUtils.logWarn("LiveHelper", "  " + appLinkData.getTargetUri().toString());
                    String targetUri = appLinkData.getTargetUri().toString();
                    if (targetUri.contains("?")) {
                        campaignId = targetUri.substring(targetUri.indexOf("?") + 1);
                        if (!TextUtils.isEmpty(campaignId)) {
                            if (!campaignId.contains("&")) {
                                final String campaign = campaignId;
                                LiveApplication.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadFakeVideo(campaign);
                                    }
                                });
                            }
                        }
                    }
                }
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_get_promotion_anchor").setTarget(campaignId));
            }
        });
    }

    /**
     * The id is stored before the request so the listener's events carry it; the result arrives in
     * fakeVideo through fakeVideoLoadListener.
     */
    public void loadFakeVideo(String campaignId) {
        LogUtils.logDebug("LiveHelper", "loadFakeVideo" + campaignId);

        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("t000_request_promotion_anchor_data").setTarget(campaignId));
        this.campaignId = campaignId;
        LiveApi.fetchPurchasedVideo(campaignId, fakeVideoLoadListener);
    }

    /**
     * The flag is set before checking for a loaded video. If the video has not arrived yet, the
     * single chance is spent and later calls return false; a video that loads afterwards is stored
     * but not started here. On success it opens the player, records video_guide_shown and drops
     * the bean.
     */
    public boolean startFakeVideo(Activity context) {
        if (fakeVideoStarted) {
            return false;
        }
        fakeVideoStarted = true;
        LogUtils.logDebug("LiveHelper", "start fake Video" + fakeVideo);
        if (this.fakeVideo != null) {
            LiveFakeVideoActivity.start2(context, fakeVideo);
            PrefsHelper.getInstance("common").putBoolean("video_guide_shown", true);
            fakeVideo = null;
            return true;
        }
        return false;
    }

    /**
     * Unlike startFakeVideo, this ignores fakeVideoStarted and keeps the bean. With nothing loaded
     * it only starts a load, using test_campaign_id when no campaign is known, and shows a toast;
     * a call after the load completes opens the video.
     */
    public void openFakeVideo(Activity context) {
        if (fakeVideo == null) {
            String id = TextUtils.isEmpty(campaignId) ? "test_campaign_id" : campaignId;
            loadFakeVideo(id);
            LogUtils.logDebug("LiveHelper", "请求带量用户直播间数据（测试数据）id " + id);
            ToastUtils.showToast("请求带量用户直播间数据（测试数据）id " + id);
        } else {
            LiveFakeVideoActivity.start2(context, fakeVideo);
        }
    }

    public void handleGaReferrer() {
        // The returned string is treated as a query string of key=value pairs; empty means there
        // is nothing to process.
        String gaReferrer = com.jiubang.commerce.buychannel.b.b(LiveApplication.getInstance());
        LogUtils.logDebug("LiveHelper", "handleGaReferrer GA " + gaReferrer);
        if (TextUtils.isEmpty(gaReferrer)) {
            return;
        }
        // parseQueryParams returns an empty map for text with fewer than two &-separated parts, so
        // a referrer holding a single pair is ignored.
        Map<String, String> params = parseQueryParams(gaReferrer);
        if (!params.isEmpty()) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                LogUtils.logDebug("LiveHelper", "handleGaReferrer key " + key + " value: " + params.get(key));
            }
            if (params.containsKey("card_collection_activity_id")) {
                String inviteCode = "";
                if (params.containsKey("card_collection_activity_invite_code")) {
                    inviteCode = params.get("card_collection_activity_invite_code");
                }
                String activityId = params.get("card_collection_activity_id");
                // Both the activity id and invite code must be non-empty. If login info is
                // missing, the pair is saved for getInviteCode and getCardActivityId; otherwise it
                // is submitted right away.
                if (!TextUtils.isEmpty(activityId) && !TextUtils.isEmpty(inviteCode)) {
                    if (LoginManager.getInstance().isLoginInfoMissing()) {
                        saveInviteInfo(activityId, inviteCode);
                    } else {
                        ActivityRequests.submitInviteCode(activityId, inviteCode);
                    }
                }
            }
        }
    }


    public void saveInviteInfo(String activityId, String inviteCode) {
        PrefsHelper.getInstance("common").putString("invite_code", inviteCode);
        PrefsHelper.getInstance("common").putString("card_activity_id", activityId);
    }

    public String getInviteCode() {
        return PrefsHelper.getInstance("common").getStringWithDefault("invite_code", "");
    }

    public String getCardActivityId() {
        return PrefsHelper.getInstance("common").getStringWithDefault("card_activity_id", "");
    }

    /**
     * The loaded bean is stored even after startFakeVideo has been used, and that late arrival is
     * logged with the alreay_enter remark. A null bean is recorded with remark "null".
     */
    private LiveApi.VideoCallback fakeVideoLoadListener = new LiveApi.VideoCallback() {
        @Override
        public void onVideoLoaded(FakeVideoBean fakeVideoBean) {
            if (fakeVideoStarted) {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_request_promotion_anchor_data").setTarget(campaignId).setRemark("alreay_enter"));
                LogUtils.logDebug("LiveHelper", "load fake video finish but already enter");
            }
            if (TestServerConfig.testEnv) {
                ToastUtils.showToast("load fake video finished");
            }
            LogUtils.logDebug("LiveHelper", "load fake video finished");
            fakeVideo = fakeVideoBean;

            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_request_promotion_anchor_data").setTarget(campaignId).setRemark(fakeVideo == null ? "null" : fakeVideo.getVideoId()));
        }

        @Override
        public void onVideoError(String description) {
            if (TestServerConfig.testEnv) {
                ToastUtils.showToast("load fake video fail " + description);
            }
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_request_promotion_anchor_data").setTarget(campaignId).setRemark(description));
        }
    };

    /**
     * Splits on & and then on =, keeping only parts that have both a key and a value. A value
     * containing = is cut at the second =, and a repeated key keeps its last value. Example:
     * "a=1&b=2=3&c" → {a=1, b=2}.
     */
    private Map<String, String> parseQueryParams(String queryText) {
        Map<String, String> params = new HashMap<>();
        if (queryText != null) {
            String[] keyValues = queryText.split("&");
            if (keyValues != null && keyValues.length >= 2) {
                for (String keyValue : keyValues) {
                    String[] kv = keyValue.split("=");
                    if (kv != null && kv.length >= 2) {
                        params.put(kv[0], kv[1]);
                    }
                }
            }
        }
        return params;
    }
}
