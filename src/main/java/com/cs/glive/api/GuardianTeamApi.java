/*
 * Wraps the guardian-team endpoints of the main API as static calls, one per action, each paired
 * with its own listener interface. Each method builds a path, query map or JSON body, sends it
 * through NetworkManager's main API and parses the JSON reply into beans on success. Listeners are
 * held only through WeakReference, so a caller that has been garbage-collected is skipped silently
 * instead of being kept alive by a pending request. The paged fetches take an opaque query string
 * from the previous response and hand back both the old and the next one, with "-1" meaning the
 * server sent no next page.
 */
package com.cs.glive.api;

import android.text.TextUtils;

import com.android.volley.Request;
import com.cs.glive.LiveApplication;
import com.cs.glive.app.guardianteam.bean.GuardianContributionBean;
import com.cs.glive.app.guardianteam.bean.GuardianMember;
import com.cs.glive.app.guardianteam.bean.GuardianTeamBean;
import com.cs.glive.app.guardianteam.bean.GuardianTeamRankBean2;
import com.cs.glive.app.guardianteam.bean.GuardianTeamTaskBean;
import com.cs.glive.app.guardianteam.bean.GuardianTeamAnchorBean;
import com.cs.glive.app.live.bean.FansBadgeItem;
import com.cs.glive.app.live.bean.message.GuardianUpdateMessage;
import com.cs.glive.manager.ChatRoomManager;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.JsonUtils;
import com.tortetix.liveaccountsdk.device.DeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuardianTeamApi {
    /**
     * Callback for fetchGroupInfo; the int passed to onGroupInfoLoaded is the tag the caller
     * supplied, returned unchanged.
     */
    public interface GroupInfoListener {
        void onGroupInfoLoaded(GuardianTeamBean bean,int from);

        void onGroupInfoError(int code, String msg);
    }

    /**
     * Returns the Volley request so the caller can hold or cancel it; tag is only echoed back,
     * letting one listener tell apart several concurrent loads of group info.
     */
    public static Request<JSONObject> fetchGroupInfo(final String groupId,final int tag, GroupInfoListener listener) {
        final WeakReference<GroupInfoListener> ref = new WeakReference<>(listener);

        return NetworkManager.getInstance().getMainApi().requestGet(
                "/v1/guarding_group/" + groupId, true,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject object) {
                        // The whole response body is deserialized as the bean; a parse that yields
                        // null is reported as error code -1 rather than as a load.
                        GuardianTeamBean bean = JsonUtils.fromJson(object.toString(), GuardianTeamBean.class);
                        // The listener is looked up only after parsing, so parse work still
                        // happens even when the caller is gone and nothing is delivered.
                        GroupInfoListener l = ref.get();
                        if (l != null) {
                            if (bean != null) {
                                l.onGroupInfoLoaded(bean,tag);
                            } else {
                                l.onGroupInfoError(-1, "bean == null");
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message, Object... args) {
                        GroupInfoListener l = ref.get();
                        if (l != null) {
                            l.onGroupInfoError(code, message);
                        }
                    }

                });
    }

    /**
     * Callback for fetchSettings, which delivers the settings as a GuardianTeamRankBean2.
     */
    public interface SettingsListener {
        void onSettingsLoaded(GuardianTeamRankBean2 bean);

        void onSettingsError(int code, String msg);
    }

    /**
     * Unlike fetchGroupInfo, the request object is not returned, so this load cannot be cancelled
     * by the caller.
     */
    public static void fetchSettings(SettingsListener listener) {
        final WeakReference<SettingsListener> ref = new WeakReference<>(listener);
        NetworkManager.getInstance().getMainApi().requestGet("/v1/guarding_group/settings",
                true,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject object) {
                        // As in fetchGroupInfo, the full response is mapped to the bean and a null
                        // result becomes error -1.
                        GuardianTeamRankBean2 settingsBean = JsonUtils.fromJson(object.toString(),
                                GuardianTeamRankBean2.class);
                        SettingsListener l = ref.get();
                        if (l != null) {
                            if (settingsBean != null) {
                                l.onSettingsLoaded(settingsBean);
                            } else {
                                l.onSettingsError(-1, "bean == null");
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message, Object... args) {
                        SettingsListener l = ref.get();
                        if (l != null) {
                            l.onSettingsError(code, message);
                        }
                    }

                });
    }

    /**
     * Callback for updateSettings; success carries no data, so callers must refetch settings to
     * see the new values.
     */
    public interface SettingsEditListener {
        void onSettingsEdited();

        void onSettingsEditError(int code, String msg);
    }

    /**
     * Sends a signed PUT whose body holds the device JSON plus only the non-empty fields, e.g. a
     * null groupName and announcement "hi" produce a body with device and announcement only.
     */
    public static void updateSettings(final String groupName, final String announcement, SettingsEditListener listener) {
        JSONObject object = new JSONObject();
        // A JSONException here is only printed; the request is still sent with whatever keys were
        // added before the failure.
        try {
            object.put("device",
                    DeviceInfo.getDeviceJson(LiveApplication.getInstance().getApplicationContext()));
            if (!TextUtils.isEmpty(groupName)) {
                object.put("group_name", groupName);
            }
            if (!TextUtils.isEmpty(announcement)) {
                object.put("announcement", announcement);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The weak reference is taken after the body is built; announcement is captured by the
        // callback to decide on analytics later.
        final WeakReference<SettingsEditListener> ref = new WeakReference<>(listener);
        NetworkManager.getInstance().getMainApi().sendSignedRequest(
                Request.Method.PUT, "/v1/guarding_group/settings", "", object.toString(),
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject object) {
                        SettingsEditListener l = ref.get();
                        if (l != null) {
                            // The listener is notified before the analytics event is tracked, and
                            // the event is tracked even when the listener has already been
                            // collected.
                            l.onSettingsEdited();
                        }
                        //编辑成功记录才有公告编辑
                        if (!TextUtils.isEmpty(announcement)) {
                            EventTracker.getInstance().track(
                                    new EventTracker.AnalyticsEvent("a000_guard_notice_edit_sucess"));
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Object... args) {
                        SettingsEditListener l = ref.get();
                        if (l != null) {
                            l.onSettingsEditError(code, msg);
                        }
                    }

                });
    }

    /**
     * Callback for joinGuardianTeam, receiving the new balance, the updated fans badge and the
     * membership expiry time from the response.
     */
    public interface JoinListener {
        void onJoinSuccess(long balance, FansBadgeItem badgeItem, long expireTime);

        void onJoinError(int code, String msg);
    }

    /**
     * Posts the price in coins to the join endpoint; the same call serves both a first join and a
     * renewal, which the server distinguishes in its reply.
     */
    public static void joinGuardianTeam(final String groupId, final int coins, JoinListener listener) {
        final WeakReference<JoinListener> ref = new WeakReference<>(listener);
        JSONObject params = new JSONObject();
        try {
            // On a JSONException the body is sent without price, since the error is only printed.
            params.put("price", coins);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().getMainApi().requestPost(
                "/v1/guarding_group/" + groupId + "/join",
                params, true,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject object) {
                        // Builds a guardian update notice for the chat room, using groupId as the
                        // anchor id and the coins sent as the price.
                        GuardianUpdateMessage updateMessage = new GuardianUpdateMessage();
                        updateMessage.setAnchorId(groupId);
                        updateMessage.setPrice(coins);
                        // The server's renewal flag is inverted, so a missing or false "renewal"
                        // marks this as a new join.
                        updateMessage.setJoin(!object.optBoolean("renewal"));
                        // The chat room notice is sent before the listener check, so it goes out
                        // even if the caller has been collected.
                        ChatRoomManager.getInstance().sendUnfreezeNotice(JsonUtils.toJson(updateMessage));
                        JoinListener l = ref.get();
                        if (l != null) {
                            // optLong yields 0 when "balance" or "expire_time" is absent, so a
                            // listener cannot tell a missing value from a real zero.
                            long balance = object.optLong("balance");
                            JSONObject fan_change = object.optJSONObject("fans_badge");
                            // The badge is parsed from "fans_badge", which may be absent;
                            // FansBadgeItem.parse then receives null.
                            FansBadgeItem badgeItem = FansBadgeItem.parse(fan_change);
                            long expire_time = object.optLong("expire_time");
                            l.onJoinSuccess(balance, badgeItem, expire_time);
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Object... args) {
                        JoinListener l = ref.get();
                        if (l != null) {
                            l.onJoinError(code, msg);
                        }
                    }

                });
    }

    /**
     * Callback for fetchMemberRankings; self is the current user's own entry and may be null, and
     * the query params let the listener match a page to its request.
     */
    public interface RankingListener {
        void onRankingLoaded(List<GuardianMember> members, GuardianMember self, String oldQueryParam, String newQueryParam);

        void onRankingError(int code, String msg, String queryParam);
    }

    /**
     * queryParam is the next-page string from a previous response, or empty for the first page.
     */
    public static void fetchMemberRankings(String groupId, String roomId, String rankingType, final String queryParam, RankingListener listener) {
        final WeakReference<RankingListener> ref = new WeakReference<>(listener);
        // ranking_type is always sent; room_id is added only for the current-room ranking type, so
        // roomId is ignored for every other type.
        Map<String, String> params = new HashMap<>(2);
        params.put("ranking_type", rankingType);
        if("CURRENT_ROOM_RANK".equals(rankingType)){
            params.put("room_id", roomId);
        }
        // Parses "k1=v1&k2=v2" into map entries; a piece without exactly one "=" is dropped, e.g.
        // "a=1&b&c=2=3" yields only a=1.
        if (!TextUtils.isEmpty(queryParam)) {
            String[] tempArray = queryParam.split("&");
            for (String temp : tempArray) {
                String[] pairArray = temp.split("=");
                if (pairArray.length == 2) {
                    // Paging entries are put after ranking_type and room_id, so a paging key with
                    // the same name overrides them.
                    params.put(pairArray[0], pairArray[1]);
                }
            }
        }

        NetworkManager.getInstance().getMainApi().requestGetWithParams(
                "/v1/guarding_group/" + groupId + "/members/contribution",
                true, params,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject object) {
                        RankingListener l;
                        // A null body returns without any callback, leaving the listener waiting
                        // with neither a load nor an error.
                        if (object == null) {
                            return;
                        }
                        List<GuardianMember> members = new ArrayList<>();
                        // "-1" is returned as the next query when the key is absent, which callers
                        // can treat as the last page.
                        String nextPageQueryParam = object.optString("next_page_query_param", "-1");
                        JSONArray array = object.optJSONArray("rankings");
                        if (array != null) {
                            // Entries that are not objects or that fail to deserialize are
                            // skipped, so the list can be shorter than the server array.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject temp = array.optJSONObject(i);
                                if (temp != null) {
                                    GuardianMember member = JsonUtils.fromJson(temp.toString(),
                                            GuardianMember.class);
                                    if (member != null) {
                                        members.add(member);
                                    }
                                }
                            }
                        }

                        GuardianMember self = null;
                        // The current user's entry comes from "current_user" outside the rankings
                        // array; it stays null when absent.
                        JSONObject temp = object.optJSONObject("current_user");
                        if (temp != null) {
                            self = JsonUtils.fromJson(temp.toString(), GuardianMember.class);
                        }
                        l = ref.get();
                        if (l != null) {
                            // The original queryParam is passed back beside the next one so the
                            // listener can discard a reply to a stale page request.
                            l.onRankingLoaded(members, self, queryParam, nextPageQueryParam);
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Object... args) {
                        RankingListener l = ref.get();
                        if (l != null) {
                            // The failed page's queryParam is passed back so the listener can
                            // retry that exact page.
                            l.onRankingError(code, msg, queryParam);
                        }
                    }

                });
    }

    /**
     * Callback for fetchFansGift; neither method carries data from the reply.
     */
    public interface FansGiftListener {
        void onFansGiftReceived();

        void onFansGiftError(int code, String msg);
    }

    /**
     * Posts with a null body to claim the fans gift; only success or failure is reported, and the
     * response body is ignored.
     */
    public static void fetchFansGift(FansGiftListener listener) {
        final WeakReference<FansGiftListener> ref = new WeakReference<>(listener);

        NetworkManager.getInstance().getMainApi().requestPost(
                "/v1/guarding_group/fans_gift/getting", null,
                true,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject data) {
                        FansGiftListener l = ref.get();
                        if (l != null) {
                            l.onFansGiftReceived();
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Object... args) {
                        FansGiftListener l = ref.get();
                        if (l != null) {
                            l.onFansGiftError(code, msg);
                        }
                    }
                });
    }

    /**
     * Callback for fetchContributions, with the same old/new query param pairing as the ranking
     * listener.
     */
    public interface ContributionListener {
        void onContributionLoaded(List<GuardianContributionBean> dailyBeans, String oldQueryParam, String newQueryParam);

        void onContributionError(int code, String msg, String queryParam);
    }

    /**
     * Loads the contribution ranking page by page, using the same query-string parsing as
     * fetchMemberRankings.
     */
    public static void fetchContributions(final String queryParam, ContributionListener listener) {
        final WeakReference<ContributionListener> ref = new WeakReference<>(listener);

        Map<String, String> params = new HashMap<>(16);
        // A non-empty queryParam is split into pairs, and malformed pieces are dropped as in
        // fetchMemberRankings.
        if (!TextUtils.isEmpty(queryParam)) {
            String[] tempArray = queryParam.split("&");
            for (String temp : tempArray) {
                String[] pairArray = temp.split("=");
                if (pairArray.length == 2) {
                    params.put(pairArray[0], pairArray[1]);
                }
            }
        } else {
            // Only the first page sets size=15; later pages rely on the server's next query string
            // to carry the page size.
            params.put("size", "15");
        }

        NetworkManager.getInstance().getMainApi().requestGetWithParams(
                "/v1/guarding_group/contribution", true,
                params,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject object) {
                        ContributionListener l;
                        // As with rankings, a null body ends the call with no callback to the
                        // listener.
                        if (object == null) {
                            return;
                        }
                        List<GuardianContributionBean> beans = new ArrayList<>();
                        // Missing next_page_query_param falls back to "-1", the end-of-list marker
                        // the listener receives.
                        String nextPageQueryParam = object.optString("next_page_query_param", "-1");

                        JSONArray array = object.optJSONArray("rankings");
                        // Rows come from the "rankings" array; rows that are not objects or do not
                        // parse are dropped.
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject temp = array.optJSONObject(i);
                                if (temp != null) {
                                    GuardianContributionBean bean = JsonUtils.fromJson(temp.toString(),
                                            GuardianContributionBean.class);
                                    if (bean != null) {
                                        beans.add(bean);
                                    }
                                }
                            }
                        }
                        l = ref.get();
                        if (l != null) {
                            // Passes back the query that produced this page together with the next
                            // one.
                            l.onContributionLoaded(beans, queryParam, nextPageQueryParam);
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Object... args) {
                        ContributionListener l = ref.get();
                        if (l != null) {
                            // Passes back the failed page's query so the caller can retry that
                            // page.
                            l.onContributionError(code, msg, queryParam);
                        }
                    }

                });
    }

    /**
     * Callback for finishDailyQuest; info is the refreshed group state and may be null.
     */
    public interface TaskFinishListener {
        void onTaskFinished(GuardianTeamBean info);

        void onTaskFinishError(int code, String msg);
    }

    /**
     * Marks one daily quest as finished; the path is built from groupId and the task's quest id.
     */
    public static void finishDailyQuest(String groupId, final GuardianTeamTaskBean task, TaskFinishListener listener) {
        // A null task returns at once without calling the listener at all, neither success nor
        // error.
        if (task == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            // The body carries only device info; a JSONException is printed and an empty body is
            // posted.
            params.put("device",
                    DeviceInfo.getDeviceJson(LiveApplication.getInstance().getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<TaskFinishListener> ref = new WeakReference<>(listener);
        NetworkManager.getInstance().getMainApi().requestPost(
                "/v1/guarding_group/" + groupId + "/daily_quest/" + task.getQuestId()
                        + "/finish", params,
                true,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject object) {
                        // The updated group info is nested under "data"; when that key is absent
                        // the listener receives a null bean.
                        JSONObject tempObject = object.optJSONObject("data");
                        GuardianTeamBean bean = null;
                        if (tempObject != null) {
                            bean = JsonUtils.fromJson(tempObject.toString(), GuardianTeamBean.class);
                        }
                        TaskFinishListener l = ref.get();
                        if (l != null) {
                            // The listener is notified before tracking, and tracking still runs
                            // when the listener has been collected.
                            l.onTaskFinished(bean);
                        }
                        // Exactly one analytics event is chosen in the order check-in, send-gift,
                        // renewal, so a task with several flags counts as the first match, and a
                        // task with none tracks nothing.
                        if (task.isCheckIn()) {
                                EventTracker.getInstance().track(
                                        new EventTracker.AnalyticsEvent("a000_guard_sign_sucess"));
                        }else if(task.isSendGift()){
                            EventTracker.getInstance().track(
                                    new EventTracker.AnalyticsEvent("a000_guard_contribute_sucess"));
                        }else if(task.isRenewal()){
                            EventTracker.getInstance().track(
                                    new EventTracker.AnalyticsEvent("a000_guard_renewal_sucess"));
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Object... args) {
                        TaskFinishListener l = ref.get();
                        if (l != null) {
                            l.onTaskFinishError(code, msg);
                        }
                    }

                });
    }

    /**
     * Callback for fetchJoinedGroups, paged with the same old/new query param pairing as the other
     * list listeners.
     */
    public interface JoinedGroupsListener {
        void onJoinedGroupsLoaded(List<GuardianTeamAnchorBean> beans, String oldQueryParam, String newQueryParam);

        void onJoinedGroupsError(int code, String msg, String queryParam);
    }

    /**
     * Lists the guarding groups the current user has joined; an empty queryParam sends no
     * parameters at all, so the first page size is left to the server.
     */
    public static void fetchJoinedGroups(final String queryParam, JoinedGroupsListener listener) {
        final WeakReference<JoinedGroupsListener> ref = new WeakReference<>(listener);

        Map<String, String> params = new HashMap<>(2);
        // Splits the paging string into pairs the same way as the other paged fetches, dropping
        // malformed pieces.
        if (!TextUtils.isEmpty(queryParam)) {
            String[] tempArray = queryParam.split("&");
            for (String temp : tempArray) {
                String[] pairArray = temp.split("=");
                if (pairArray.length == 2) {
                    params.put(pairArray[0], pairArray[1]);
                }
            }
        }

        NetworkManager.getInstance().getMainApi().requestGetWithParams(
                "/v1/guarding_group/joined/me", true,
                params,
                new ResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject object) {
                        // A null body returns silently with no callback.
                        if (object == null) {
                            return;
                        }
                        List<GuardianTeamAnchorBean> beans = new ArrayList<>();
                        String nextPageQueryParam = object.optString("next_page_query_param", "-1");
                        // Rows come from "guarding_groups" rather than "rankings"; rows that are
                        // not objects or do not parse are skipped.
                        JSONArray array = object.optJSONArray("guarding_groups");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject temp = array.optJSONObject(i);
                                if (temp != null) {
                                    GuardianTeamAnchorBean bean = JsonUtils.fromJson(temp.toString(),
                                            GuardianTeamAnchorBean.class);
                                    if (bean != null) {
                                        beans.add(bean);
                                    }
                                }
                            }
                        }
                        JoinedGroupsListener l = ref.get();
                        if (l != null) {
                            // Reports the page with the query that produced it and the next one,
                            // or "-1" when the server gave none.
                            l.onJoinedGroupsLoaded(beans, queryParam, nextPageQueryParam);
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Object... args) {
                        JoinedGroupsListener l = ref.get();
                        if (l != null) {
                            // Passes back the failed page's query so the listener can retry or
                            // ignore it.
                            l.onJoinedGroupsError(code, msg, queryParam);
                        }
                    }
                });
    }
}
