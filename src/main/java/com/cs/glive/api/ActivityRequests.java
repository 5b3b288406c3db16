/*
 * Wraps the activity service's endpoints as static calls. Each method builds a path (and a JSON
 * body where one is needed), sends it through NetworkManager's activity API, and turns the
 * JSONObject reply into model objects for a listener interface declared beside it. Every method
 * that takes a listener holds it only through a WeakReference, so if the listener has been
 * collected before the reply arrives, no callback fires. getTaskList and claimTaskReward also
 * write into ActTaskManager's shared state: the task list stores each activity's status and type
 * there, and a successful claim clears that activity's task cache. submitInviteCode takes no
 * listener and, on success, resets the invite info stored in LiveHelper.
 */
package com.cs.glive.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.cs.glive.LiveApplication;
import com.cs.glive.app.act.pk.PkPlayerRank;
import com.cs.glive.app.act.model.RewardActInfo;
import com.cs.glive.app.act.reward.RewardActData;
import com.cs.glive.app.act.starredgiftbox.StarredGiftBoxInfo;
import com.cs.glive.app.act.template.ActTemplateTaskBean;
import com.cs.glive.app.act.template.ActTemplateTaskGroup;
import com.cs.glive.app.live.bean.ActivityBanner;
import com.cs.glive.app.live.bean.ActivityRewards;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.bean.payload.RankingList;
import com.cs.glive.app.redpacket.data.RedPacketTheme;
import com.cs.glive.app.redpacket.data.RedPacketResult;
import com.cs.glive.app.weeklystar.WeeklyStarEntranceBean;
import com.cs.glive.manager.ActTaskManager;
import com.cs.glive.network.Codec;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.GsonUtils;
import com.tortetix.liveaccountsdk.device.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动相关接口
 */

public class ActivityRequests {
    /**
     * Gets the combined room activity data on success, or the server's error code and message
     * unchanged on failure.
     */
    public interface RoomActivityCallback {
        void onRoomActivityLoaded(ActivityRewards response);

        void onRoomActivityFailed(int errorCode, String msg);
    }

    /**
     * The Volley request is returned, unlike the other methods here, so the caller keeps a handle
     * on the pending call; roomId is formatted straight into the path.
     */
    public static Request<JSONObject> getRoomActivity(String roomId,
            final RoomActivityCallback callback) {
        // The pending request must not keep the listener (usually a screen) alive, so only a weak
        // reference is captured and each reply checks it before use.
        final WeakReference<RoomActivityCallback> weakRef = new WeakReference<>(callback);
        return NetworkManager.getInstance().getActivityApi().requestGet(
                String.format("/v1/live_room/%s/activity", roomId),
                true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Parsing happens only while the listener is still reachable; if it has
                        // been collected, the reply is discarded unparsed.
                        RoomActivityCallback callback = weakRef.get();
                        if (callback != null) {
                            ActivityRewards rewardData = new ActivityRewards();
                            // optString gives "" for a missing key, which the isEmpty check skips;
                            // a nested object comes back as its JSON text, and that text is what
                            // RewardActData.parse receives.
                            String configId = response.optString("reward_activity");
                            if (!TextUtils.isEmpty(configId)) {
                                RewardActData config = RewardActData.parse(configId);
                                rewardData.setRewardConfig(config);
                            }
                            // Same pattern as above: the recharge_activity value, as a string, is
                            // parsed into RewardActInfo and stored as the activity config.
                            String rewardId = response.optString("recharge_activity");
                            if (!TextUtils.isEmpty(rewardId)) {
                                RewardActInfo config = RewardActInfo.parse(rewardId);
                                rewardData.setActivityConfig(config);
                            }
                            // Starred gift box data follows the same pattern, so a missing key
                            // leaves that part of the result unset.
                            String starredGiftBoxId = response.optString("starred_gift_box_activity");
                            if (!TextUtils.isEmpty(starredGiftBoxId)) {
                                StarredGiftBoxInfo starredGiftBoxInfo = StarredGiftBoxInfo.parse(
                                        starredGiftBoxId);
                                rewardData.setStarredGiftBox(starredGiftBoxInfo);
                            }
                            // 红包活动主题
                            JSONArray redPacketRecords = response.optJSONArray("red_packet_themes");
                            // A missing array leaves the red packet themes unset rather than set
                            // to an empty list.
                            if (redPacketRecords != null) {
                                List<RedPacketTheme> redPacketRecordList = new ArrayList<>();
                                int length = redPacketRecords.length();
                                for (int i = 0; i < length; i++) {
                                    // optJSONObject gives null for a non-object slot. That null
                                    // goes to parse as is, and its result is added, so the list
                                    // keeps one entry per array slot.
                                    RedPacketTheme record = RedPacketTheme.parse(redPacketRecords.optJSONObject(i));
                                    redPacketRecordList.add(record);
                                }
                                rewardData.setRedPacketItems(redPacketRecordList);
                            }

                            // 红包分组
                            JSONArray resultArray = response.optJSONArray("red_packet_groups");
                            // Like the themes, a missing red_packet_groups array leaves the
                            // records unset, and a non-object slot passes null to
                            // RedPacketResult.fromJson.
                            if (resultArray != null) {
                                List<RedPacketResult> results = new ArrayList<>();
                                int length = resultArray.length();
                                for (int i = 0; i < length; i++) {
                                    RedPacketResult item = RedPacketResult.fromJson(resultArray.optJSONObject(i));
                                    results.add(item);
                                }
                                rewardData.setRedPacketRecords(results);
                            }

                            // Fires once, with only the sections the response contained; the
                            // others stay as ActivityRewards holds them by default.
                            callback.onRoomActivityLoaded(rewardData);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg, Object... objects) {
                        // Errors are delivered only if the listener is still alive.
                        RoomActivityCallback parent = weakRef.get();
                        if (parent != null) {
                            parent.onRoomActivityFailed(errorCode, msg);
                        }
                    }
                }
        );
    }

    /**
     * The loaded map is keyed by activity_id and may be null when the reply has no tasks array.
     */
    public interface TaskListCallback {
        void onTaskListLoaded(HashMap<String, List<ActTemplateTaskGroup>> response);

        void onTaskListFailed(int errorCode);
    }

    /**
     * markTasksLoaded runs before the request is sent, so it is recorded whether or not the
     * request later succeeds.
     */
    public static void getTaskList(final TaskListCallback callback) {
        ActTaskManager.getInstance().markTasksLoaded();

        final WeakReference<TaskListCallback> weakRef = new WeakReference<>(callback);

        NetworkManager.getInstance().getActivityApi().requestGet("/v1/rankings_activity/task",
                true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Stays null when "tasks" is missing, so the listener then gets null; an
                        // empty array yields an empty map instead.
                        HashMap<String, List<ActTemplateTaskGroup>> resultMap = null;
                        JSONArray rewardArray = response.optJSONArray("tasks");
                        // tasks遍历
                        if (rewardArray != null) {
                            resultMap = new HashMap<>(16);

                            for (int i = 0; i < rewardArray.length(); i++) {
                                // 单个任务配置解析
                                JSONObject rewardObj = rewardArray.optJSONObject(i);
                                // Non-object entries are skipped, so they add nothing to the map
                                // or to ActTaskManager.
                                if (rewardObj == null) {
                                    continue;
                                }
                                // optString yields "" for absent fields; two entries with the same
                                // activity_id leave only the later one in resultMap.
                                String rewardConfigId = rewardObj.optString("activity_id");
                                String groupId = rewardObj.optString("activity_type");
                                String condition = rewardObj.optString("status");
                                // 保存每个活动的任务组列表
                                JSONArray taskGroupArray = rewardObj.optJSONArray("task_arr");
                                // Created even when task_arr is absent, so every activity that is
                                // kept maps to a non-null, possibly empty, list.
                                ArrayList<ActTemplateTaskGroup> taskGroups = new ArrayList<>();
                                // task_arr遍历
                                if (taskGroupArray != null) {
                                    for (int j = 0; j < taskGroupArray.length(); j++) {
                                        JSONObject taskGroup = taskGroupArray.optJSONObject(j);
                                        if (taskGroup != null) {
                                            // 当前任务组解析
                                            taskGroups.add(ActTemplateTaskGroup.fromJson(
                                                    taskGroup));
                                        }
                                    }
                                }
                                // For example, tasks
                                // [{"activity_id":"a1","activity_type":"t","status":"s","task_arr":[{...},5]}]
                                // gives {"a1": [group parsed from the first element]}; the 5 is
                                // skipped because it is not an object.
                                resultMap.put(rewardConfigId, taskGroups);
                                // 保存活动状态
                                ActTaskManager.getInstance().putCondition(rewardConfigId,
                                        condition);
                                // 保存活动类型
                                ActTaskManager.getInstance().putTaskGroupId(rewardConfigId,
                                        groupId);
                            }
                        }
                        // Parsing and the ActTaskManager writes above run before this check, so
                        // the shared state is updated even when the listener is gone.
                        TaskListCallback ref = weakRef.get();
                        if (ref != null) {
                            ref.onTaskListLoaded(resultMap);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg, Object... objects) {
                        TaskListCallback ref = weakRef.get();
                        if (ref != null) {
                            ref.onTaskListFailed(errorCode);
                        }
                    }
                });
    }


    public interface TaskEventCallback {
        void onTaskEventReported();

        void onTaskEventFailed(int errorCode);
    }

    /**
     * Sends a POST body {"progress_to_incr": incProgress, "attach_info": {...}}; attach_info is
     * serialized with Gson and re-parsed into a JSONObject so that it nests as an object rather
     * than as a quoted string.
     */
    public static void reportTaskProgress(String eventId, ActTemplateTaskBean.AttachInfo attachInfo,
            int incProgress, TaskEventCallback callback) {
        JSONObject body = new JSONObject();
        // A JSONException is only logged, and the request still goes out with whatever was put
        // before it; for example, if the Gson text is not a JSON object, attach_info is left out
        // but the progress stays.
        try {
            body.put("progress_to_incr", incProgress);
            if (attachInfo != null) {
                String attachInfoStr = GsonUtils.toJson(attachInfo);
                // An empty serialization is skipped, leaving attach_info out of the body.
                if (!TextUtils.isEmpty(attachInfoStr)) {
                    body.put("attach_info", new JSONObject(attachInfoStr));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<TaskEventCallback> weakRef = new WeakReference<>(callback);
        // eventId is appended as the last path segment as given.
        NetworkManager.getInstance().getActivityApi().requestPost("/v1/rankings_activity/task/event" + "/" + eventId,
                body, true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        TaskEventCallback callback = weakRef.get();
                        if (callback != null) {
                            callback.onTaskEventReported();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg, Object... objects) {
                        TaskEventCallback ref = weakRef.get();
                        if (ref != null) {
                            ref.onTaskEventFailed(errorCode);
                        }
                    }
                });
    }

    public interface TaskRewardCallback {
        void onRewardClaimed(String id, String rewardStatus);

        void onRewardClaimFailed(String id, String message);
    }

    /**
     * Posts with no body; id goes into the path and is echoed back to the listener on both
     * outcomes so it can match replies to claims.
     */
    public static void claimTaskReward(final String id, final TaskRewardCallback callback) {
        final WeakReference<TaskRewardCallback> weakRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getActivityApi().requestPost("/v1/rankings_activity/task/reward/" + id,
                null, true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        TaskRewardCallback ref = weakRef.get();
                        if (ref != null) {
                            // The status reported is the fixed string "SUCCESS"; nothing is read
                            // from the response body.
                            ref.onRewardClaimed(id, "SUCCESS");
                        }
                        // Runs after the listener is notified, and runs even when the listener has
                        // been collected.
                        ActTaskManager.getInstance().clearTaskCacheFor(id);
                    }

                    @Override
                    public void onError(int errorCode, String msg, Object... objects) {
                        TaskRewardCallback ref = weakRef.get();
                        if (ref != null) {
                            ref.onRewardClaimFailed(id, msg);
                        }
                    }
                });
    }


    /**
     * Failure reports only the server's message, not the error code.
     */
    public interface RankingCallback {
        void onRankingLoaded(RankingList response);

        void onRankingFailed(String msg);
    }

    /**
     * Builds a signed GET whose query string looks like
     * "room_id=r1&activity_id=a,b&device=<encoded>"; the device info is sent twice, encoded in the
     * query and as a raw object in the body.
     */
    public static void getRankings(String rankId, String roomId, List<String> tabIds,
            final RankingCallback callback) {
        // With a null tabIds nothing is sent and the listener is never called.
        if (tabIds == null) {
            return;
        }
        String params = "room_id=" + roomId;
        if (tabIds != null) {
            params += "&activity_id=";
            // Joins the ids with commas and no trailing comma: ["a","b","c"] gives "a,b,c", while
            // an empty list leaves "activity_id=" with no value.
            int size = tabIds.size();
            for (int i = 0; i < size; i++) {
                params += tabIds.get(i);
                if (i != size - 1) {
                    params += ",";
                }
            }
        }
        JSONObject deviceJson = DeviceInfo.getDeviceJson(LiveApplication.getInstance()
                .getApplicationContext());
        // The device JSON text is converted to bytes and run through Codec.encode before it is
        // appended to the query.
        String encode = Codec.encode(deviceJson.toString().getBytes());
        params += "&device=" + encode;
        // The body carries the same device object unencoded; it is handed to the request as a
        // string.
        JSONObject body = null;
        try {
            body = new JSONObject();
            body.put("device", deviceJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final WeakReference<RankingCallback> weakRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getActivityApi().sendSignedRequest(Request.Method.GET,
                "/v1/rankings_activity/ranking/" + rankId,
                params,
                body.toString(),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        RankingCallback ref = weakRef.get();
                        if (ref != null) {
                            // Gson maps the whole response onto RankingList, and only while the
                            // listener is still alive.
                            RankingList rankingList = GsonUtils.fromJson(response.toString(),
                                    RankingList.class);
                            ref.onRankingLoaded(rankingList);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg, Object... objects) {
                        RankingCallback ref = weakRef.get();
                        if (ref != null) {
                            ref.onRankingFailed(msg);
                        }
                    }
                });
    }


    /**
     * The loaded bean may be null, as described below.
     */
    public interface WeeklyStarCallback {
        void onWeeklyStarLoaded(WeeklyStarEntranceBean bean);

        void onWeeklyStarFailed(int errorCode, String msg);
    }

    /**
     * 获取单个礼物TOP榜的信息
     */
    public static void getWeeklyStarTopRank(String activityId, String templateId, final WeeklyStarCallback callback) {
        // activityId and templateId fill the two path slots in that order.
        final WeakReference<WeeklyStarCallback> weakRef = new WeakReference<>(callback);

        NetworkManager.getInstance().getActivityApi()
                .requestGet(String.format("/v1/weekly_star_activity/%s/top_rank/%s", activityId, templateId),
                        true,
                        new ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                WeeklyStarCallback ref = weakRef.get();
                                if (ref != null) {
                                    // Stays null when top_rank_gift is missing, so the listener is
                                    // still called but receives null and must handle it.
                                    WeeklyStarEntranceBean entranceBean = null;
                                    JSONObject giftJson = response.optJSONObject("top_rank_gift");
                                    if (giftJson != null) {
                                        entranceBean = WeeklyStarEntranceBean.fromJsonString(giftJson.toString());
                                    }
                                    ref.onWeeklyStarLoaded(entranceBean);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String msg, Object... objects) {
                                WeeklyStarCallback ref = weakRef.get();
                                if (ref != null) {
                                    ref.onWeeklyStarFailed(errorCode, msg);
                                }
                            }
                        });
    }


    /**
     * rankId is passed back so the listener can tell which ranking a reply belongs to; either
     * ranking may be null.
     */
    public interface PkRankingCallback {
        void onPkRankingLoaded(String rankId,
                PkPlayerRank currentAnchorRanking, PkPlayerRank competitorRanking);

        void onPkRankingFailed(int errorCode, String msg);
    }

    public static void getPkRanking(String rankId, String roomId, final PkRankingCallback
            callback) {
        // rankId and roomId fill the path slots, and rankId is also echoed to the listener on
        // success.
        final WeakReference<PkRankingCallback> weakRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getActivityApi()
                .requestGet(String.format("/v1/pk_activity/%s/ranking/%s", rankId, roomId), true,
                        new ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                PkRankingCallback ref = weakRef.get();
                                if (ref != null) {
                                    JSONObject currentAnchorRanking = response.optJSONObject("current_anchor_ranking");
                                    JSONObject competitorRanking = response.optJSONObject("competitor_ranking");
                                    // Each side is parsed on its own: a missing
                                    // current_anchor_ranking or competitor_ranking becomes null
                                    // without affecting the other.
                                    PkPlayerRank currentAnchor = currentAnchorRanking != null ?
                                            PkPlayerRank.fromJson(currentAnchorRanking.toString()) : null;
                                    PkPlayerRank competitor = competitorRanking != null ?
                                            PkPlayerRank.fromJson(competitorRanking.toString()) : null;
                                    ref.onPkRankingLoaded(rankId, currentAnchor, competitor);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String msg, Object... objects) {
                                PkRankingCallback ref = weakRef.get();
                                if (ref != null) {
                                    ref.onPkRankingFailed(errorCode, msg);
                                }
                            }
                        });
    }


    /**
     * Failure carries no code or message.
     */
    public interface BannerCallback {
        void onBannersLoaded(List<ActivityBanner> banners);

        void onBannersFailed();
    }

    /**
     * 获取充值活动的banner
     */
    public static void getRechargeBanners(final BannerCallback callback) {
        // The banner list is parsed on every success, but handed over only if the listener is
        // still reachable.
        final WeakReference<BannerCallback> weakRef = new WeakReference<>(callback);

        NetworkManager.getInstance().getActivityApi().requestGet("/v2/recharge_activity/banner", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // null is delivered when banners is missing or empty, so the listener never
                // receives an empty list.
                List<ActivityBanner> banners = null;
                JSONArray bannerJsonArray = response.optJSONArray("banners");
                if (bannerJsonArray != null && bannerJsonArray.length() > 0) {
                    banners = new ArrayList<>();
                    for (int i = 0; i < bannerJsonArray.length(); i++) {
                        // A non-object slot passes null to ActivityBanner.parse, and whatever it
                        // returns is added, keeping one entry per slot.
                        banners.add(ActivityBanner.parse(bannerJsonArray.optJSONObject(i)));
                    }
                }
                BannerCallback ref = weakRef.get();
                if (ref != null) {
                    ref.onBannersLoaded(banners);
                }

            }

            @Override
            public void onError(int errorCode, String msg, Object... objects) {
                // The error code and message are dropped; the listener only learns that the call
                // failed.
                BannerCallback ref = weakRef.get();
                if (ref != null) {
                    ref.onBannersFailed();
                }
            }
        });
    }


    public interface StarredGiftBoxCallback {
        void onProgressLoaded(StarredGiftBoxInfo info);

        void onProgressFailed(int errorCode, String msg);
    }

    /**
     * 获取集星进度
     */
    public static void getStarredGiftBoxProgress(String activityId, String templateId, final StarredGiftBoxCallback callback) {
        // Unlike the room activity call, the whole response (as JSON text) is handed to
        // StarredGiftBoxInfo.parse.
        final WeakReference<StarredGiftBoxCallback> weakRef = new WeakReference<>(callback);
        String url = String.format("/v1/starred_gift_box_activity/%s/progress/%s", activityId, templateId);
        NetworkManager.getInstance().getActivityApi().requestGet(url, true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        StarredGiftBoxCallback ref = weakRef.get();
                        if (ref != null) {
                            ref.onProgressLoaded(StarredGiftBoxInfo.parse(response.toString()));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg, Object... objects) {
                        StarredGiftBoxCallback ref = weakRef.get();
                        if (ref != null) {
                            ref.onProgressFailed(errorCode, msg);
                        }
                    }
                });
    }

    /**
     * Fire-and-forget: there is no listener, and errors are ignored, so a failed submission leaves
     * the stored invite info in place.
     */
    public static void submitInviteCode(String activityId, String inviteCode) {
        JSONObject body = new JSONObject();
        try {
            body.put("invite_code", inviteCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().getActivityApi().requestPost(
                String.format("/v1/card_collection_activity/%s/invite_code/path_transmission", activityId),
                body, true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Only a successful post clears the saved invite info, by storing two
                        // empty strings.
                        LiveHelper.getInstance().saveInviteInfo("", "");
                    }

                    @Override
                    public void onError(int errorCode, String msg, Object... objects) {
                        // 请求失败
                    }
                });
    }
}
