/*
 * Static wrappers around the main network API that fetch leaderboard rankings, top-one summaries,
 * praise actions and leaderboard overviews or details, then turn the JSON replies into
 * RankUserBean, LeaderboardEntry or LeaderboardDetail objects for a callback the caller supplies.
 * Each call builds a query or body, sends an asynchronous request through NetworkManager, and
 * holds the callback only through a WeakReference. Ranking calls share a page-size clamp:
 * non-positive sizes become 10, and 50 or more becomes 50. They also share a paging scheme: the
 * reply's next_page_query_param string is handed back so the caller can pass it into the next
 * call. The two top-one loaders write their results into static fields of LiveHelper rather than
 * passing them to the callback.
 */
package com.cs.glive.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.cs.glive.LiveApplication;
import com.cs.glive.app.leaderboard2.LeaderboardDetail;
import com.cs.glive.app.leaderboard2.LeaderboardEntry;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.bean.RankUserBean;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.network.Codec;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.NetworkManager.ErrorCallback;
import com.cs.glive.network.ResponseCallback;
import com.tortetix.liveaccountsdk.device.DeviceInfo;
import com.tortetix.liveaccountsdk.device.RegionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardApi {

    /**
     * Receives one page of ranked users plus a separately returned entry for the current user or
     * anchor, which may be null. requestQueryParam echoes the query argument of the call that
     * produced the page. nextQueryParam is the value to pass in for the following page, and is
     * "-1" when the reply omits it.
     */
    public interface RankListCallback {
        void onSuccess(List<RankUserBean> users, RankUserBean pinned, String requestQueryParam, String nextQueryParam);

        void onError(String errorCode, String errorMessage);
    }

    public interface AnchorRankCallback {
        void onSuccess(RankUserBean rank);

        void onError(int code, String msg);
    }

    public interface OverviewCallback {
        void onSuccess(LeaderboardEntry entry);

        void onError(int code, String msg);
    }

    public interface DetailCallback {
        void onSuccess(LeaderboardDetail detail);

        void onError(int code, String msg);
    }

    /**
     * Loads a user's contribution ranking, either TOTAL or limited to the room in roomid
     * (CURRENT_ROOM). The reply's rankings object is keyed by ranking type, so the same string
     * chosen here later picks the sub-object out of the reply.
     */
    public static void loadContributionRanking(String userId, int size, String nextQueryParam, boolean total, String roomid, final RankListCallback callback) {
        // Held weakly so the pending request does not keep the caller alive; if the callback has
        // been collected by the time the reply arrives, no callback runs at all.
        final WeakReference<RankListCallback> callbackRef = new WeakReference<>(callback);

        Map<String, String> params = new HashMap<>();
        // Clamp the page size: for example, 0 or -3 becomes 10, 80 becomes 50 and 25 is kept. The
        // clamped size is sent only for a first page, because a continuation query replaces it.
        if(size <= 0) {
            size = 10;
        } else if(size >= 50) {
            size = 50;
        }
        // a next-page query replaces the size parameter
        if(TextUtils.isEmpty(nextQueryParam)) {
            params.put("size", "" + size);
        } else if(!TextUtils.isEmpty(nextQueryParam)) {
            // Split the continuation query into key/value pairs; "page=2&size=10" gives page→2 and
            // size→10. Pieces without exactly one '=' (such as "flag" or "a=b=c") are dropped, and
            // a repeated key keeps its last value.
            String[] nextQeuryKvs = nextQueryParam.split("&");
            for(String kv : nextQeuryKvs) {
                String[] kvs = kv.split("=");
                if(kvs.length == 2) {
                    params.put(kvs[0], kvs[1]);
                }
            }
        }
        final String rankingType;
        if(total) {
            rankingType = "TOTAL";
        } else {
            rankingType = "CURRENT_ROOM";
        }
        params.put("ranking_type", rankingType);

        // room_id is sent only for the room-scoped ranking; when total is true it is left out even
        // if roomid is set.
        if(!total) {
            params.put("room_id", roomid);
        }

        String url = "/v1/leaderboard/user_rank/" + userId + "/contribution";
        NetworkManager.getInstance().getMainApi().requestGetWithParams(url, true, params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject rankings = data.optJSONObject("rankings");
                // A missing rankings object, or one without an entry for the chosen type, is
                // reported as error code "-99" rather than as an empty page.
                if (rankings != null && rankings.optJSONObject(rankingType) != null) {
                    JSONObject totalObj = rankings.optJSONObject(rankingType);
                    ArrayList<RankUserBean> ranks = new ArrayList<>();
                    String nextPageQueryParam = totalObj.optString("next_page_query_param", "-1");
                    JSONArray rankingUser = totalObj.optJSONArray("ranking_user");
                    if (rankingUser != null){
                        for (int i = 0; i < rankingUser.length(); i++) {
                            // Entries are parsed one by one with RankUserBean.fromJson and kept in
                            // reply order.
                            RankUserBean rankUserBean = RankUserBean.fromJson(rankingUser.optJSONObject(i));
                            ranks.add(rankUserBean);
                        }
                    }

                    RankUserBean rankUserBean = null;
                    // current_user becomes the separate entry passed as pinned; it stays null when
                    // absent, and unlike the watch-time ranking no pinned flag is set on it here.
                    JSONObject currentUser = totalObj.optJSONObject("current_user");
                    if (currentUser != null) {
                        rankUserBean = RankUserBean.fromJson(currentUser);
                    }
                    final RankListCallback callnack = callbackRef.get();
                    if(callnack != null) {
                        callnack.onSuccess(ranks, rankUserBean, nextQueryParam, nextPageQueryParam);
                    }
                } else {
                    final RankListCallback callnack = callbackRef.get();
                    if(callnack != null) {
                        callnack.onError("-99", "rankings == null");
                    }
                }
            }

            @Override
            public void onError(int code, String msg, Object... args) {
                final RankListCallback callnack = callbackRef.get();
                if(callnack != null) {
                    callnack.onError(msg, nextQueryParam);
                }
            }
        });
    }

    /**
     * Same size clamp and continuation parsing as the contribution ranking, but the reply holds
     * ranking_user, current_user and next_page_query_param at its top level instead of under
     * rankings, so there is no -99 path.
     */
    public static void loadWatchTimeRanking(String userId, int size, String nextQueryParam,
            final RankListCallback callback) {
        final WeakReference<RankListCallback> callbackRef = new WeakReference<>(callback);

        Map<String, String> params = new HashMap<>();
        if(size <= 0) {
            size = 10;
        } else if(size >= 50) {
            size = 50;
        }
        if(TextUtils.isEmpty(nextQueryParam)) {
            params.put("size", "" + size);
        } else if(!TextUtils.isEmpty(nextQueryParam)) {
            String[] nextQeuryKvs = nextQueryParam.split("&");
            for(String kv : nextQeuryKvs) {
                String[] kvs = kv.split("=");
                if(kvs.length == 2) {
                    params.put(kvs[0], kvs[1]);
                }
            }
        }

        String url = "/v1/leaderboard/user_rank/" + userId + "/watch_time";
        NetworkManager.getInstance().getMainApi().requestGetWithParams(url, true, params, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject data) {
                ArrayList<RankUserBean> ranks = new ArrayList<>();
                String nextPageQueryParam = data.optString("next_page_query_param", "-1");
                JSONArray rankingUser = data.optJSONArray("ranking_user");
                if (rankingUser != null){
                    for (int i = 0; i < rankingUser.length(); i++) {
                        RankUserBean rankUserBean = RankUserBean.fromJson(rankingUser.optJSONObject(i));
                        ranks.add(rankUserBean);
                    }
                }

                RankUserBean rankUserBean = null;
                JSONObject currentUser = data.optJSONObject("current_user");
                if (currentUser != null) {
                    rankUserBean = RankUserBean.fromJson(currentUser);
                    if(rankUserBean != null) {
                        // The current user's own entry is flagged as pinned before it is handed to
                        // the callback.
                        rankUserBean.setPinned(true);
                    }
                }
                final RankListCallback callnack = callbackRef.get();
                if(callnack != null) {
                    callnack.onSuccess(ranks, rankUserBean, nextQueryParam, nextPageQueryParam);
                }
            }

            @Override
            public void onError(int code, String msg, Object... args) {
                final RankListCallback callnack = callbackRef.get();
                if(callnack != null) {
                    callnack.onError(msg, nextQueryParam);
                }
            }
        });
    }

    /**
     * Fetches total-contribution top-one data and stores its day and week values in the shared
     * static fields LiveHelper.inviteCode and LiveHelper.cardActivityId, then calls onComplete.
     * optString yields "" for a missing key, so an absent value clears the field.
     */
    public static void loadTopOneTotal(final ErrorCallback callback) {
        final WeakReference<ErrorCallback> callbackRef = new WeakReference<>(callback);

        NetworkManager.getInstance().getMainApi().requestGet("/v1/contribution/rank/topone/total", false,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        JSONObject topOneData = data
                                .optJSONObject("user_total_contribution_top_one_data");
                        // Without the data object the static fields are left unchanged and -99 is
                        // reported with an empty message.
                        if (topOneData != null) {
                            LiveHelper.inviteCode = topOneData.optString("day_rank_top_one");
                            LiveHelper.cardActivityId = topOneData.optString("week_rank_top_one");
                            ErrorCallback callbackReal = callbackRef.get();
                            if(callbackReal != null) {
                                callbackReal.onComplete();
                            }
                        } else {
                            ErrorCallback callbackReal = callbackRef.get();
                            if(callbackReal != null) {
                                callbackReal.onError(-99, "");
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Object... args) {
                        ErrorCallback callbackReal = callbackRef.get();
                        if(callbackReal != null) {
                            callbackReal.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * Anchor counterpart of loadTopOneTotal: it reads anchor_total_diamond_top_one_data and writes
     * the day and week values into LiveHelper.currentPlayRoomId and LiveHelper.networkErrorRoomId.
     */
    public static void loadAnchorTopOneTotal(final ErrorCallback callback) {
        final WeakReference<ErrorCallback> callbackRef = new WeakReference<>(callback);

        NetworkManager.getInstance().getMainApi()
                .requestGet("/v1/contribution/rank/topone/total/anchor", false, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        JSONObject topOneData = data
                                .optJSONObject("anchor_total_diamond_top_one_data");
                        if (topOneData != null) {
                            LiveHelper.currentPlayRoomId = topOneData.optString("day_rank_top_one");
                            LiveHelper.networkErrorRoomId = topOneData.optString("week_rank_top_one");
                            ErrorCallback callbackReal = callbackRef.get();
                            if (callbackReal != null) {
                                callbackReal.onComplete();
                            }
                        } else {
                            ErrorCallback callbackReal = callbackRef.get();
                            if (callbackReal != null) {
                                callbackReal.onError(-99, "");
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg, Object... args) {
                        ErrorCallback callbackReal = callbackRef.get();
                        if (callbackReal != null) {
                            callbackReal.onError(code, msg);
                        }
                    }
                });
    }

    /**
     * Adds or removes a praise for userId on the day or week total ranking. With withBody true it
     * POSTs {count_status, target_user_id} to the praise path. Otherwise it sends a DELETE with an
     * empty body to the path with the user and period appended, e.g. userId 42 and isWeek true
     * give .../praise/42/week. Success data is ignored and only onComplete runs.
     */
    public static void sendPraise(boolean isWeek, String userId, boolean withBody, final ErrorCallback callback) {
        final WeakReference<ErrorCallback> callbackRef = new WeakReference<>(callback);
        final String week;
        if(isWeek) {
            week = "week";
        } else {
            week = "day";
        }
        int method = Request.Method.POST;
        String url = "/v1/contribution/rank/total/praise";
        String data = "";
        if(withBody) {
            JSONObject body = new JSONObject();
            try {
                body.put("count_status", week);
                body.put("target_user_id", userId);
                data = body.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            method = Request.Method.DELETE;
            url = url + "/" + userId + "/" + week;
        }
        NetworkManager.getInstance().getMainApi().sendSignedRequest(method, url, "", data, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonData) {
                ErrorCallback callbackReal = callbackRef.get();
                if(callbackReal != null) {
                    callbackReal.onComplete();
                }
            }

            @Override
            public void onError(int code, String msg, Object... args) {
                ErrorCallback callbackReal = callbackRef.get();
                if(callbackReal != null) {
                    callbackReal.onError(code, msg);
                }
            }
        });
    }

    /**
     * Anchor diamond ranking for DAY or WEEK. A non-empty query is sent as given, as a
     * continuation. Otherwise a first-page query is built, e.g.
     * size=20&ranking_type=WEEK&anchor_id=<own id>, plus &region=... unless global. Size uses the
     * same 10/50 rules as the other rankings.
     */
    public static void loadAnchorDiamondRanking(boolean isWeek, boolean global, int size, String query, final RankListCallback callback) {
        final WeakReference<RankListCallback> callbackRef = new WeakReference<>(callback);

        final String ranking_type;
        if(isWeek) {
            ranking_type = "WEEK";
        } else {
            ranking_type = "DAY";
        }
        final String region;
        if(global) {
            region = "";
        } else {
            LiveApplication app = LiveApplication.getInstance();
            region = RegionUtils.getRegion(app);
        }

        String anchor_id = UserProfile.getInstance().getUserId();
        if(size <= 0) {
            size = 10;
        } else if(size >= 50) {
            size = 50;
        }
        String req = query;
        if(TextUtils.isEmpty(req)) {
            req = "size=" + size + "&ranking_type=" + ranking_type + "&anchor_id=" + anchor_id;
            if(!TextUtils.isEmpty(region)) {
                req += "&region=" + region;
            }
        }

        // encoded device info is appended to every query
        LiveApplication app = LiveApplication.getInstance();
        Context context = app.getApplicationContext();
        JSONObject deviceInfo = DeviceInfo.getDeviceJson(context);
        // The device JSON is turned into bytes, encoded with Codec and appended as the device
        // parameter with no further escaping here, so even a continuation query gets a fresh
        // device value on each call.
        String ecDeviceInfo = Codec.encode(deviceInfo.toString().getBytes());
        String params = req + "&device=" + ecDeviceInfo;

        String url = "/v1/leaderboard/anchor_rank/total_anchor/diamond";
        // Sent through sendSignedRequest as a GET, with the whole query string in the third
        // argument and an empty body.
        NetworkManager.getInstance().getMainApi().sendSignedRequest(Request.Method.GET,
                url, params, "", new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ArrayList<RankUserBean> ranks = new ArrayList<>();
                JSONObject rankings = jsonObject.optJSONObject("rankings");
                // rankings holds one object keyed by the requested type, WEEK or DAY, the same
                // string used in the first-page query.
                JSONObject rankingObj = rankings.optJSONObject(ranking_type);
                JSONArray rankingUser = rankingObj.optJSONArray("ranking_user");
                // optBoolean gives false when the flag is absent; the flag decides whether the
                // current anchor's entry is highlighted.
                boolean globalRankingsExists = rankingObj.optBoolean("global_rankings_exists");
                if (rankingUser != null){
                    for (int i = 0; i < rankingUser.length(); i++) {
                        RankUserBean rankUserBean = RankUserBean.fromJson(rankingUser.optJSONObject(i));
                        ranks.add(rankUserBean);
                    }
                }
                String nextQueryParam = rankingObj.optString("next_page_query_param", "-1");
                // This ranking returns the caller's own entry under current_anchor, while the
                // contribution variant uses current_user.
                JSONObject currentUser = rankingObj.optJSONObject("current_anchor");
                RankUserBean user = RankUserBean.fromJson(currentUser);
                if(user != null) {
                    user.setHighlighted(globalRankingsExists);
                }
                final RankListCallback callnack = callbackRef.get();
                if(callnack != null) {
                    // The caller's query argument is echoed back rather than the built req string,
                    // so a first page reports the empty or null query it was called with.
                    callnack.onSuccess(ranks, user, query, nextQueryParam);
                }
            }

            @Override
            public void onError(int i, String s, Object... args) {
                final RankListCallback callnack = callbackRef.get();
                if(callnack != null) {
                    // Only the message is forwarded, with "" as the second argument; the numeric
                    // code is not passed on.
                    callnack.onError(s, "");
                }
            }
        });
    }

    /**
     * Same flow as loadAnchorDiamondRanking, but for the contribution ranking across anchors: the
     * first-page query has no anchor_id, the URL differs, and the highlighted entry comes from
     * current_user.
     */
    public static void loadAnchorContributionRanking(boolean isWeek, boolean global, int size, String query, final RankListCallback callback) {
        final WeakReference<RankListCallback> callbackRef = new WeakReference<>(callback);

        final String ranking_type;
        if(isWeek) {
            ranking_type = "WEEK";
        } else {
            ranking_type = "DAY";
        }
        final String region;
        if(global) {
            region = "";
        } else {
            LiveApplication app = LiveApplication.getInstance();
            region = RegionUtils.getRegion(app);
        }

        if(size <= 0) {
            size = 10;
        } else if(size >= 50) {
            size = 50;
        }
        String req = query;
        if(TextUtils.isEmpty(req)) {
            req = "size=" + size + "&ranking_type=" + ranking_type;
            if(!TextUtils.isEmpty(region)) {
                req += "&region=" + region;
            }
        }

        LiveApplication app = LiveApplication.getInstance();
        Context context = app.getApplicationContext();
        JSONObject deviceInfo = DeviceInfo.getDeviceJson(context);
        String ecDeviceInfo = Codec.encode(deviceInfo.toString().getBytes());
        String params = req + "&device=" + ecDeviceInfo;

        String url = "/v1/leaderboard/user_rank/total_anchor/contribution";
        NetworkManager.getInstance().getMainApi().sendSignedRequest(Request.Method.GET, url, params, "", new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                ArrayList<RankUserBean> ranks = new ArrayList<>();
                JSONObject rankings = jsonObject.optJSONObject("rankings");
                JSONObject rankingObj = rankings.optJSONObject(ranking_type);
                JSONArray rankingUser = rankingObj.optJSONArray("ranking_user");
                boolean globalRankingsExists = rankingObj.optBoolean("global_rankings_exists");
                if (rankingUser != null){
                    for (int i = 0; i < rankingUser.length(); i++) {
                        RankUserBean rankUserBean = RankUserBean.fromJson(rankingUser.optJSONObject(i));
                        ranks.add(rankUserBean);
                    }
                }
                String nextQueryParam = rankingObj.optString("next_page_query_param", "-1");
                JSONObject currentUser = rankingObj.optJSONObject("current_user");
                RankUserBean user = RankUserBean.fromJson(currentUser);
                if(user != null) {
                    user.setHighlighted(globalRankingsExists);
                }
                final RankListCallback callnack = callbackRef.get();
                if(callnack != null) {
                    callnack.onSuccess(ranks, user, query, nextQueryParam);
                }
            }

            @Override
            public void onError(int i, String s, Object... args) {
                final RankListCallback callnack = callbackRef.get();
                if(callnack != null) {
                    callnack.onError(s, "");
                }
            }
        });
    }

    /**
     * Fetches one anchor's diamond rank for DAY when isDay is true, otherwise for WEEK. The reply
     * is keyed by ranking (singular), and the whole per-type object is parsed as a single
     * RankUserBean.
     */
    public static void loadAnchorRank(String anchor, boolean isDay, final AnchorRankCallback callback) {
        final WeakReference<AnchorRankCallback> callbackRef = new WeakReference<>(callback);

        Map<String, String> params = new HashMap<>(2);
        final String ranking_type;
        if(isDay) {
            ranking_type = "DAY";
        } else {
            ranking_type = "WEEK";
        }
        params.put("ranking_type", ranking_type);
        String url = "/v1/leaderboard/anchor_rank/" + anchor + "/diamond";
        NetworkManager.getInstance().getMainApi().requestGetWithParams(url, true, params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject rankings = data.optJSONObject("ranking");
                // A missing ranking object or type entry is reported as -99 with an empty message.
                if (rankings != null && rankings.optJSONObject(ranking_type) != null) {
                    JSONObject totalObj = rankings.optJSONObject(ranking_type);
                    RankUserBean rankUserBean = RankUserBean.fromJson(totalObj);
                    AnchorRankCallback callnack = callbackRef.get();
                    if(callnack != null) {
                        callnack.onSuccess(rankUserBean);
                    }
                } else {
                    AnchorRankCallback callnack = callbackRef.get();
                    if(callnack != null) {
                        callnack.onError(-99, "");
                    }
                }
            }

            @Override
            public void onError(int i, String s, Object... args) {
                AnchorRankCallback callnack = callbackRef.get();
                if(callnack != null) {
                    callnack.onError(i, s);
                }
            }
        });
    }

    /**
     * optimum is put straight into the path. The overview field is read with optString, giving ""
     * when absent, and handed to LeaderboardEntry.fromJson as text.
     */
    public static void loadOptimumOverview(String optimum, final OverviewCallback callback) {
        final WeakReference<OverviewCallback> callbackRef = new WeakReference<>(callback);
        String url = String.format("/v1/leaderboard/optimum/%s/overview", optimum);
        NetworkManager.getInstance().getMainApi().requestGet(url, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                String overview = data.optString("overview");
                final OverviewCallback callbackReal = callbackRef.get();
                if (callbackReal != null) {
                    callbackReal.onSuccess(LeaderboardEntry.fromJson(overview));
                }
            }

            @Override
            public void onError(int code, String msg, Object... args) {
                final OverviewCallback callbackReal = callbackRef.get();
                if (callbackReal != null) {
                    callbackReal.onError(code, msg);
                }
            }
        });
    }

    /**
     * optimum and catalog fill the two path segments in that order. detail is read as text and
     * server_date as a long (0 when absent), and both are passed to
     * LeaderboardDetail.parseWithOffset.
     */
    public static void loadDetail(String optimum, String catalog, final DetailCallback callback) {
        final WeakReference<DetailCallback> callbackRef = new WeakReference<>(callback);
        String url = String.format("/v1/leaderboard/%s/%s/detail", optimum, catalog);
        NetworkManager.getInstance().getMainApi().requestGet(url, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                String detail = data.optString("detail");
                long server_date = data.optLong("server_date");
                final DetailCallback callbackReal = callbackRef.get();
                if (callbackReal != null) {
                    callbackReal.onSuccess(LeaderboardDetail.parseWithOffset(detail, server_date));
                }
            }

            @Override
            public void onError(int code, String msg, Object... args) {
                final DetailCallback callbackReal = callbackRef.get();
                if (callbackReal != null) {
                    callbackReal.onError(code, msg);
                }
            }
        });
    }

}
