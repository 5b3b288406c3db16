/*
 * Wraps the server's live-room HTTP endpoints as static methods that each build a JSON body or
 * query string, send it through NetworkManager's main API, parse the JSON reply into beans and
 * report to a caller-supplied callback. Most methods hold that callback only through a
 * WeakReference, so a caller that has been garbage-collected before the reply arrives is silently
 * skipped. Some methods turn server error-code strings into fixed negative integers before passing
 * them on. Paged list methods hand back the caller's own queryParam together with the server's
 * next_page_query_param, which falls back to "-1" when absent. Shared state is touched in two
 * places: fetchUnionLiveConfig writes UnionConfig static fields that unionLive later reads, and
 * postInitialization clears ActTaskManager's active task ids before it sends.
 */
package com.cs.glive.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.cs.glive.LiveApplication;
import com.cs.glive.app.callback.AvListCallback;
import com.cs.glive.app.callback.ListCallback;
import com.cs.glive.app.callback.ResultCallback;
import com.cs.glive.app.barrage.model.BarrageTypeConfig;
import com.cs.glive.app.config.UnionConfig;
import com.cs.glive.app.live.bean.GameInfo;
import com.cs.glive.app.live.bean.GiftTransaction;
import com.cs.glive.app.live.bean.LiveRoomDetail;
import com.cs.glive.app.live.bean.LiveRoomInfo;
import com.cs.glive.app.live.bean.LiveRoomSummary;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.live.bean.RegionBean;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.live.bean.UnionLiveResult;
import com.cs.glive.app.live.bean.UserLiveSettings;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.app.live.bean.VodRoomBean;
import com.cs.glive.app.live.bean.payload.FloatingText;
import com.cs.glive.manager.ActTaskManager;
import com.cs.glive.network.Codec;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.network.request.BaseRequest;
import com.cs.glive.utils.GsonUtils;
import com.tortetix.liveaccountsdk.device.DeviceInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API for live_room
 */
public class LiveRoomApi {

    /**
     * Result contract for the paged room-list methods. onSuccess echoes the query string the
     * caller sent, so a caller can match the reply to the page it asked for, plus the next page
     * token, the parsed rooms and a map of extra lists. That map is null for the plain lists,
     * holds "extra_vod" for getHomeRooms and "extra_recommend" for getFollowingRooms.
     */
    public interface RoomListCallback {
        void onSuccess(String query, String nextPageQueryParam, List<RoomBean> roomList, Map<String, List<RoomBean>> extraList);

        void onError(int errorCode, String query);
    }

    /**
     * Shared by getRoomDetail and getRoomTop; serverDate is the response's "server_date", read
     * with optLong, so it is 0 when the key is missing.
     */
    public interface RoomDetailCallback {
        void onSuccess(RoomBean roomBean, long serverDate);

        void onError(int code);
    }

    /**
     * Used by both initialization calls; within this class onError is always called with a null
     * LiveRoomDetail, so implementations must handle null there.
     */
    public interface InitializationCallback {
        void onSuccess(LiveRoomDetail liveRoomDetail);

        void onError(int code, String errMsg, LiveRoomDetail liveRoomDetail);
    }

    /**
     * onSuccess gets the server date tracked by BaseRequest rather than a value read from the
     * response body.
     */
    public interface MemberStatusCallback {
        void onSuccess(long serverDate);

        void onError(int errorCode, String errorMsg);
    }

    /**
     * Within this class onError receives the server error code as its first argument and always an
     * empty string as its second.
     */
    public interface RobotCallback {
        void onSuccess(List<UserLiveSettings> list);

        void onError(String errorMsg, String query);
    }

    /**
     * onError's extra is the first element of the error's extra arguments, or null when there are
     * none.
     */
    public interface CreateRoomCallback {
        void onError(int code, String errorCode, Object extra);

        void onSuccess(LiveRoomInfo liveRoomInfo);
    }

    /**
     * Adds or removes a room administrator: add true sends action "ADD", false sends "REMOVE". On
     * failure the server code "BE_BLACK" is reported as -98 and "ADMINS_FULL" as -92; any other
     * code keeps the HTTP-level code, so callers can tell these two cases apart by number alone.
     */
    public static void setAdministrator(boolean add, String administratorId, final NetworkManager.ErrorCallback callback) {
        JSONObject params = new JSONObject();
        try {
            if (add) {
                params.put("action", "ADD");
            } else {
                params.put("action", "REMOVE");
            }
            params.put("administrator_id", administratorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback is held weakly so a pending request does not keep it reachable; if it has
        // been collected by the time the reply arrives, neither onComplete nor onError runs.
        final WeakReference<NetworkManager.ErrorCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/anchor/administrator", params, true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (callback != null) {
                            switch (errorCode) {
                                case "BE_BLACK":
                                    callback.onError(-98, errorCode);
                                    break;
                                case "ADMINS_FULL":
                                    callback.onError(-92, errorCode);
                                    break;
                                default:
                                    callback.onError(code, errorCode);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Kicks a user out of a room by POSTing kick_out_user_id to the room's kickout path. Failures
     * "ROOM_CLOSED" and "NOT_ALLOWED" map to -95 and -94; other codes pass through unchanged with
     * the original numeric code.
     */
    public static void kickOutUser(String userId, String roomId, final NetworkManager.ErrorCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("kick_out_user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<NetworkManager.ErrorCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/live_room/" + roomId + "/kickout", params, true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (callback != null) {
                            switch (errorCode) {
                                case "ROOM_CLOSED":
                                    callback.onError(-95, errorCode);
                                    break;
                                case "NOT_ALLOWED":
                                    callback.onError(-94, errorCode);
                                    break;
                                default:
                                    callback.onError(code, errorCode);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Reports a user. An empty reportedUserId returns at once without any request and without
     * calling the callback, so the caller gets no reply at all in that case. room_id and snapshot
     * are optional and left out of the body when empty.
     */
    public static void reportUser(String reason, String reportedUserId, String roomId, String snapshot,
                                  final NetworkManager.ErrorCallback callback) {
        if (TextUtils.isEmpty(reportedUserId)) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            if (!TextUtils.isEmpty(roomId)) {
                params.put("room_id", roomId);
            }
            params.put("reported_user_id", reportedUserId);
            params.put("reason", reason);
            if (!TextUtils.isEmpty(snapshot)) {
                params.put("snapshot", snapshot);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<NetworkManager.ErrorCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/user/report", params, true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // A successful HTTP reply is not enough: the outcome is read from
                        // error_result.error_code, and only "SUCCESS" counts. Any other value,
                        // including a missing code (optString gives ""), is reported as error -99
                        // with an empty error code.
                        String resultCode = result.optJSONObject("error_result").optString("error_code");
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (callback != null) {
                            if (resultCode.equals("SUCCESS")) {
                                callback.onComplete();
                            } else {
                                callback.onError(-99, "");
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onError(code, errorCode);
                        }
                    }
                });
    }

    /**
     * Creates a live room from the builder's fields with a POST to /v1/live_room and parses the
     * reply with LiveRoomInfo.fromJson. tags and frontcover are sent only when non-empty, and the
     * two coordinate keys are sent only together with a non-empty location; the remaining flags,
     * room type and game id are always sent.
     */
    public static void createRoom(LiveRoomInfo.LiveRoomInfoBuilder config, final CreateRoomCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("title", config.pushUrl);

            String tags = config.linkMicUrl;
            if (!TextUtils.isEmpty(tags)) {
                json.put("tags", tags);
            }

            String frontcover = config.playUrl;
            if (!TextUtils.isEmpty(frontcover)) {
                json.put("frontcover", frontcover);
            }

            String location = config.location;
            if (!TextUtils.isEmpty(location)) {
                json.put("location", location);
                json.put("latitude", config.longitude);
                json.put("longitude", config.latitude);
            }

            json.put("link_mic_room", config.linkMicEnabled);
            json.put("support_sticker_gift", config.unionLiveEnabled);
            json.put("landscape_mode", config.supportsUnion);
            json.put("room_type", config.roomType);
            json.put("game_id", config.groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<CreateRoomCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/live_room", json, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The reply is parsed before the callback is looked up, so parsing happens even
                // when the callback has already been collected.
                LiveRoomInfo liveRoomInfo = LiveRoomInfo.fromJson(result);
                CreateRoomCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onSuccess(liveRoomInfo);
                }
            }

            @Override
            public void onError(int code, String errorCode, Object... extra) {
                CreateRoomCallback callback = callbackRef.get();
                if (callback != null) {
                    // Only the first extra error argument is forwarded: with no extras, or a null
                    // array, the callback receives null.
                    callback.onError(code, errorCode, extra != null && extra.length >= 1 ? extra[0] : null);
                }
            }
        });
    }

    /**
     * Moves a room from preStatus to newStatus with a PUT that also carries the device JSON. An
     * empty roomId returns without a request or callback. Both statuses must be non-null, because
     * getType is called on each and only JSONException is caught here.
     */
    public static void changeRoomStatus(String roomId, RoomBean.RoomStatus preStatus, RoomBean.RoomStatus newStatus,
                                        final NetworkManager.ErrorCallback callback) {
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // The device description is built from the application context each time, not from a
            // cached value.
            Context context = LiveApplication.getInstance().getApplicationContext();
            json.put("device", DeviceInfo.getDeviceJson(context));
            json.put("previous_status", preStatus.getType());
            json.put("status_to_change", newStatus.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<NetworkManager.ErrorCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPut("/v1/live_room/" + roomId + "/status", json, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                NetworkManager.ErrorCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(int code, String errorCode, Object... extra) {
                NetworkManager.ErrorCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(code, errorCode);
                }
            }
        });
    }

    /**
     * Fetches one page of game rooms. limitPerPage and queryParam go straight to requestList; the
     * reply's "rooms" array is parsed entry by entry with RoomBean.parse in server order.
     */
    public static void getGameRooms(final int limitPerPage, final String queryParam, final RoomListCallback callback) {
        final WeakReference<RoomListCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestList("/v1/live_room/game", limitPerPage, queryParam, true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // "-1" is the value callers receive when the server sends no next page
                        // token, which is how they can tell the list has no further page.
                        String nextPageQueryParam = result.optString("next_page_query_param", "-1");
                        ArrayList<RoomBean> roomList = new ArrayList<>();
                        JSONArray rooms = result.optJSONArray("rooms");
                        for (int i = 0; i < rooms.length(); i++) {
                            RoomBean room = RoomBean.parse((JSONObject) rooms.opt(i));
                            roomList.add(room);
                        }

                        RoomListCallback callback = callbackRef.get();
                        if (callback != null) {
                            // Game rooms come with no extra lists, so the map argument is null.
                            callback.onSuccess(queryParam, nextPageQueryParam, roomList, null);
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        RoomListCallback callback = callbackRef.get();
                        if (callback != null) {
                            // The error code string is dropped; callers get the numeric code plus
                            // the query they sent, to tell which page failed.
                            callback.onError(code, queryParam);
                        }
                    }
                });
    }

    /**
     * Fetches one page of home rooms plus any VOD entries. Before the request it calls
     * LeaderboardApi.loadAnchorTopOneTotal with a null callback, so each home page load also
     * issues that call.
     */
    public static void getHomeRooms(final int limitPerPage, final String queryParam, final RoomListCallback callback) {
        LeaderboardApi.loadAnchorTopOneTotal(null);
        final WeakReference<RoomListCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestList("/v1/live_room/home", limitPerPage, queryParam, true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        String nextPageQueryParam = result.optString("next_page_query_param", "-1");
                        ArrayList<RoomBean> roomList = new ArrayList<>();
                        ArrayList<RoomBean> vodList = new ArrayList<>();
                        JSONArray rooms = result.optJSONArray("rooms");
                        JSONArray vods = result.optJSONArray("vods");
                        for (int i = 0; i < rooms.length(); i++) {
                            RoomBean room = RoomBean.parse((JSONObject) rooms.opt(i));
                            roomList.add(room);
                        }

                        // The "vods" array is optional; when missing or empty the VOD list stays
                        // empty.
                        if (vods != null && vods.length() > 0) {
                            for (int i = 0; i < vods.length(); i++) {
                                VodRoomBean vod = VodRoomBean.parse((JSONObject) vods.opt(i));
                                // Each VOD entry is parsed as a VodRoomBean and given type 1
                                // before being added alongside RoomBean values.
                                vod.setType(1);
                                vodList.add(vod);
                            }
                        }

                        RoomListCallback callback = callbackRef.get();
                        // The map always carries the "extra_vod" key, even when its list is empty,
                        // so callers can read it without a null check on the entry.
                        Map<String, List<RoomBean>> map = new HashMap<>();
                        map.put("extra_vod", vodList);
                        if (callback != null) {
                            callback.onSuccess(queryParam, nextPageQueryParam, roomList, map);
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        RoomListCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onError(code, queryParam);
                        }
                    }
                });
    }

    /**
     * Fetches nearby rooms. The page size is kept within 10 to 50 at the edges: 0 or -3 become 10,
     * 80 becomes 50, 20 stays 20. Only the first page (empty queryParam) builds a query from size
     * and coordinates; later pages send the server's token unchanged.
     */
    public static void getNearbyRooms(double longitude, double latitude, final int limitPerPage, final String queryParam, final RoomListCallback callback) {
        final WeakReference<RoomListCallback> callbackRef = new WeakReference<>(callback);
        int size = limitPerPage;
        if (size <= 0) {
            size = 10;
        }
        if (size >= 50) {
            size = 50;
        }
        String param;
        if (TextUtils.isEmpty(queryParam)) {
            // Example: size 20 at longitude 1.5, latitude 2.5 gives
            // "size=20&longitude=1.5&latitude=2.5", with the doubles formatted by string
            // concatenation.
            param = "size=" + size + "&longitude=" + longitude + "&latitude=" + latitude;
        } else {
            param = queryParam;
        }
        NetworkManager.getInstance().getMainApi().requestList("/v1/live_room/nearby", size, param, true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        String nextPageQueryParam = result.optString("next_page_query_param", "-1");
                        ArrayList<RoomBean> roomList = new ArrayList<>();
                        JSONArray rooms = result.optJSONArray("rooms");
                        for (int i = 0; i < rooms.length(); i++) {
                            RoomBean room = RoomBean.parse((JSONObject) rooms.opt(i));
                            roomList.add(room);
                        }

                        RoomListCallback callback = callbackRef.get();
                        if (callback != null) {
                            // The callback receives the caller's queryParam, empty on the first
                            // page, not the built query string, so callers match replies by what
                            // they passed in.
                            callback.onSuccess(queryParam, nextPageQueryParam, roomList, null);
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        RoomListCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onError(code, queryParam);
                        }
                    }
                });
    }

    /**
     * Fetches one page of regions. The "regions" array is turned into RegionBean objects by
     * GsonUtils.fromJsonList; when the key is missing the list passed on is null rather than
     * empty.
     */
    public static void getRegions(final int limitPerPage, final String queryParam, final ResultCallback<RegionBean> callback) {
        final WeakReference<ResultCallback<RegionBean>> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestList("/v1/live_room/region", limitPerPage, queryParam, true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        String nextPageQueryParam = result.optString("next_page_query_param", "-1");
                        List<RegionBean> list = null;
                        JSONArray regions = result.optJSONArray("regions");
                        if (regions != null) {
                            // The array is serialized back to a string so Gson can map the whole
                            // list in one call using the generic TypeToken.
                            list = GsonUtils.fromJsonList(regions.toString(), new TypeToken<List<RegionBean>>() {
                            }.getType());
                        }

                        ResultCallback<RegionBean> callback = callbackRef.get();
                        if (callback != null) {
                            callback.onListResult(list, queryParam, nextPageQueryParam);
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        ResultCallback<RegionBean> callback = callbackRef.get();
                        if (callback != null) {
                            // Failures go to onResult with the error code string and the original
                            // query, not to a numeric error method.
                            callback.onResult(errorCode, queryParam);
                        }
                    }
                });
    }

    /**
     * Fetches one page of rooms for a region; regionId is appended to the path as given, without
     * encoding.
     */
    public static void getRegionRooms(String regionId, final int limitPerPage, final String queryParam, final RoomListCallback callback) {
        final WeakReference<RoomListCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestList("/v1/live_room/region/" + regionId, limitPerPage, queryParam,
                true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        String nextPageQueryParam = result.optString("next_page_query_param", "-1");
                        ArrayList<RoomBean> roomList = new ArrayList<>();
                        JSONArray rooms = result.optJSONArray("rooms");
                        for (int i = 0; i < rooms.length(); i++) {
                            RoomBean room = RoomBean.parse((JSONObject) rooms.opt(i));
                            roomList.add(room);
                        }

                        RoomListCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onSuccess(queryParam, nextPageQueryParam, roomList, null);
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        RoomListCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onError(code, queryParam);
                        }
                    }
                });
    }

    /**
     * Fetches one page of discovery rooms, parsed and reported the same way as the game room list.
     */
    public static void getDiscoveryRooms(final int limitPerPage, final String queryParam, final RoomListCallback callback) {
        final WeakReference<RoomListCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestList("/v1/live_room/discovery", limitPerPage, queryParam,
                true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        String nextPageQueryParam = result.optString("next_page_query_param", "-1");
                        ArrayList<RoomBean> roomList = new ArrayList<>();
                        JSONArray rooms = result.optJSONArray("rooms");
                        for (int i = 0; i < rooms.length(); i++) {
                            RoomBean room = RoomBean.parse((JSONObject) rooms.opt(i));
                            roomList.add(room);
                        }

                        RoomListCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onSuccess(queryParam, nextPageQueryParam, roomList, null);
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        RoomListCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onError(code, queryParam);
                        }
                    }
                });
    }

    /**
     * Fetches one page of followed rooms from the v2 endpoint together with recommended rooms. The
     * recommendation list comes from the optional "recommend_rooms" array and is always put in the
     * map under "extra_recommend", empty when the array is absent.
     */
    public static void getFollowingRooms(final int limitCount, final String queryParam, final RoomListCallback callback) {
        final WeakReference<RoomListCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestList("/v2/live_room/following", limitCount, queryParam,
                true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                String nextPageQueryParam = result.optString("next_page_query_param", "-1");
                ArrayList<RoomBean> roomList = new ArrayList<>();
                ArrayList<RoomBean> recommendRooms = new ArrayList<>();

                JSONArray rooms = result.optJSONArray("rooms");
                JSONArray recommend = result.optJSONArray("recommend_rooms");
                for (int i = 0; i < rooms.length(); i++) {
                    RoomBean room = RoomBean.parse((JSONObject) rooms.opt(i));
                    roomList.add(room);
                }

                if (recommend != null && recommend.length() > 0) {
                    for (int i = 0; i < recommend.length(); i++) {
                        RoomBean room = RoomBean.parse((JSONObject) recommend.opt(i));
                        recommendRooms.add(room);
                    }
                }

                final RoomListCallback callback = callbackRef.get();
                Map<String, List<RoomBean>> map = new HashMap<>();
                map.put("extra_recommend", recommendRooms);
                if (callback != null) {
                    callback.onSuccess(queryParam, nextPageQueryParam, roomList, map);
                }
            }

            @Override
            public void onError(int code, String errorCode, Object... extra) {
                RoomListCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(code, queryParam);
                }
            }
        });
    }

    /**
     * Loads a single room; the whole response object is parsed as one RoomBean, and the same
     * object supplies server_date.
     */
    public static void getRoomDetail(String roomId, final RoomDetailCallback callback) {
        final WeakReference<RoomDetailCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestGet("/v1/live_room/" + roomId, false,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        RoomBean roomBean = RoomBean.parse(result);
                        long serverDate = result.optLong("server_date");
                        RoomDetailCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onSuccess(roomBean, serverDate);
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        RoomDetailCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onError(code);
                        }
                    }
                });
    }

    /**
     * Loads the room's "/top" resource and parses it exactly as getRoomDetail does, into a
     * RoomBean and a server date.
     */
    public static void getRoomTop(String roomId, final RoomDetailCallback callback) {
        final WeakReference<RoomDetailCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestGet("/v1/live_room/" + roomId + "/top", false,
                new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                RoomBean roomBean = RoomBean.parse(result);
                long serverDate = result.optLong("server_date");
                RoomDetailCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onSuccess(roomBean, serverDate);
                }
            }

            @Override
            public void onError(int code, String errorCode, Object... extra) {
                RoomDetailCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(code);
                }
            }
        });
    }

    /**
     * Joins (join true, action "JOIN") or leaves ("LEAVE") a room. "BE_KICKOUT" is reported as -93
     * and "BE_BLACK" as -98, the same number setAdministrator uses for that code; other codes keep
     * their original numbers.
     */
    public static void joinOrLeaveRoom(String roomId, boolean join, final MemberStatusCallback callback) {
        JSONObject json = new JSONObject();
        try {
            if (join) {
                json.put("action", "JOIN");
            } else {
                json.put("action", "LEAVE");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<MemberStatusCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/live_room/" + roomId + "/member", json, true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        MemberStatusCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onSuccess(BaseRequest.getServerDate());
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        MemberStatusCallback callback = callbackRef.get();
                        if (callback != null) {
                            switch (errorCode) {
                                case "BE_KICKOUT":
                                    callback.onError(-93, errorCode);
                                    break;
                                case "BE_BLACK":
                                    callback.onError(-98, errorCode);
                                    break;
                                default:
                                    callback.onError(code, errorCode);
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * First half of a two-step room initialization: POSTs with no body and turns the reply into a
     * LiveRoomDetail. The Volley request is returned so the caller can cancel it.
     */
    public static Request<JSONObject> getPreInitialization(String roomId, final InitializationCallback callback) {
        final WeakReference<InitializationCallback> callbackRef = new WeakReference<>(callback);
        return NetworkManager.getInstance().getMainApi().requestPost("/v2/live_room/" + roomId + "/pre_initialization", null, true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        InitializationCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onSuccess(LiveRoomDetail.fromJson(result));
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        InitializationCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onError(code, errorCode, null);
                        }
                    }
                });
    }

    /**
     * Second half of initialization: its reply is merged into the given roomDetail, such as the
     * one getPreInitialization delivered, by LiveRoomDetail.mergeFromJson, and the merged result
     * is passed to onSuccess.
     */
    public static Request<JSONObject> postInitialization(String roomId, final LiveRoomDetail roomDetail, final InitializationCallback callback) {
        // Active task ids are cleared before the request is sent, so they are gone whether or not
        // the request later succeeds.
        ActTaskManager.getInstance().clearActiveTaskIds();
        final WeakReference<InitializationCallback> callbackRef = new WeakReference<>(callback);
        return NetworkManager.getInstance().getMainApi().requestPost("/v2/live_room/" + roomId + "/post_initialization",
                null, true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        InitializationCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onSuccess(LiveRoomDetail.mergeFromJson(roomDetail, result));
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        InitializationCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onError(code, errorCode, null);
                        }
                    }
                });
    }

    /**
     * Sends the caller's ack_status string to the room's zombie_ack path and reports plain
     * completion or the error code.
     */
    public static void acknowledgeZombie(String roomId, String ackStatus, final NetworkManager.ErrorCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("ack_status", ackStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<NetworkManager.ErrorCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/live_room/" + roomId + "/zombie_ack", params, true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onError(code, errorCode);
                        }
                    }
                });
    }

    /**
     * Asks the server to add robots to a room. A count below 1 is raised to 1, so 0 or -4 both
     * send robot_num 1; send_im is always true.
     */
    public static void requestRobots(String roomId, int robotCount, final RobotCallback callback) {
        if (robotCount < 1) {
            robotCount = 1;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("robot_num", robotCount);
            params.put("send_im", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<RobotCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/live_room/" + roomId + "/robot", params, true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        ArrayList<UserLiveSettings> robotList = new ArrayList<>();
                        // Each entry of "robots" is parsed by UserLiveSettings.parse and kept in
                        // server order.
                        JSONArray array = result.optJSONArray("robots");
                        for (int i = 0; i < array.length(); i++) {
                            robotList.add(UserLiveSettings.parse((JSONObject) array.opt(i)));
                        }

                        RobotCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onSuccess(robotList);
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        RobotCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onError(errorCode, "");
                        }
                    }
                });
    }

    /**
     * Adds increDelta to the room's praise count through incr_praise_num; the value is sent as
     * given, with no range check here.
     */
    public static void praiseRoom(final String roomId, final int increDelta, final NetworkManager.ErrorCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("incr_praise_num", increDelta);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<NetworkManager.ErrorCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/live_room/" + roomId + "/praise", params, true,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onError(code, errorCode);
                        }
                    }
                });
    }

    /**
     * Fetches one page of room members. Before the request it calls LeaderboardApi.loadTopOneTotal
     * with a null callback. Each "members" entry is parsed as a UserProfile and collected into a
     * LiveUserInfo list.
     */
    public static void getRoomMembers(final String roomId, final int limitCount, final String queryParam, final AvListCallback callback) {
        LeaderboardApi.loadTopOneTotal(null);
        final WeakReference<AvListCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestList("/v1/live_room/" + roomId + "/member", limitCount, queryParam,
                false, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        String nextPageQueryParam = result.optString("next_page_query_param", "-1");
                        ArrayList<LiveUserInfo> userList = new ArrayList<>();
                        JSONArray users = result.optJSONArray("members");
                        for (int i = 0; i < users.length(); i++) {
                            UserProfile userProfile = UserProfile.parse((JSONObject) users.opt(i));
                            userList.add(userProfile);
                        }

                        AvListCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onAvListResult(userList, queryParam, nextPageQueryParam);
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        AvListCallback callback = callbackRef.get();
                        if (callback != null) {
                            // Failures go to onFailure with the error code string and the original
                            // query.
                            callback.onFailure(errorCode, queryParam);
                        }
                    }
                });
    }

    /**
     * Loads recommended rooms as one unpaged list and returns the Volley request for cancellation.
     */
    public static Request<JSONObject> getRecommendedRooms(final ListCallback<RoomBean> callback) {
        final WeakReference<ListCallback<RoomBean>> callbackRef = new WeakReference<>(callback);
        return NetworkManager.getInstance().getMainApi().requestGet("/v1/live_room/recommendation", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                ArrayList<RoomBean> roomList = new ArrayList<>();
                JSONArray users = result.optJSONArray("rooms");
                for (int i = 0; i < users.length(); i++) {
                    RoomBean room = RoomBean.parse((JSONObject) users.opt(i));
                    roomList.add(room);
                }

                ListCallback<RoomBean> callback = callbackRef.get();
                if (callback != null) {
                    callback.onListLoaded(roomList);
                }
            }

            @Override
            public void onError(int code, String errorCode, Object... extra) {
                ListCallback<RoomBean> callback = callbackRef.get();
                if (callback != null) {
                    // Failures are reported through onPageChanged with the numeric error code; no
                    // error string is passed.
                    callback.onPageChanged(code);
                }
            }
        });
    }

    /**
     * Loads the game list from "live_room_games"; a missing array yields an empty list, never
     * null.
     */
    public static void getGameList(final ListCallback<GameInfo> callback) {
        final WeakReference<ListCallback<GameInfo>> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestGet("/v1/live_room/game/list", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONArray array = result.optJSONArray("live_room_games");

                ArrayList<GameInfo> list = new ArrayList<>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        list.add(GameInfo.fromJson((JSONObject) array.opt(i)));
                    }
                }

                ListCallback<GameInfo> callback = callbackRef.get();
                if (callback != null) {
                    callback.onListLoaded(list);
                }
            }

            @Override
            public void onError(int code, String errorCode, Object... extra) {
                ListCallback<GameInfo> callback = callbackRef.get();
                if (callback != null) {
                    callback.onPageChanged(code);
                }
            }
        });
    }

    /**
     * @param payload serialized json object string
     */
    public static void linkMic(String roomId, String action, String payload, final NetworkManager.ErrorCallback callback) {
        // Sends a link-mic action whose payload is a serialized JSON object string, re-parsed here
        // so it travels as a nested object. If the string is not valid JSON the exception is
        // caught after "action" was set, so the request goes out without a payload.
        JSONObject params = new JSONObject();
        try {
            params.put("action", action);
            params.put("payload", new JSONObject(payload));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<NetworkManager.ErrorCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/live_room/" + roomId + "/link_mic",
                params, true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onError(code, errorCode);
                        }
                    }
                });
    }

    /**
     * Loads barrage type configurations; a missing "barrages" array yields an empty list.
     */
    public static void getBarrages(final ListCallback<BarrageTypeConfig> callback) {
        final WeakReference<ListCallback<BarrageTypeConfig>> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestGet("/v1/live_room/barrage", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONArray array = result.optJSONArray("barrages");

                ArrayList<BarrageTypeConfig> barrageList = new ArrayList<>();
                if (array != null) {
                    // The length is read once into size; entries that are not JSON objects give
                    // null from optJSONObject and are skipped rather than passed to fromJson.
                    for (int i = 0, size = array.length(); i < size; i++) {
                        JSONObject barrageInfo = array.optJSONObject(i);
                        if (barrageInfo != null) {
                            barrageList.add(BarrageTypeConfig.fromJson(barrageInfo));
                        }
                    }
                }

                ListCallback<BarrageTypeConfig> callback = callbackRef.get();
                if (callback != null) {
                    callback.onListLoaded(barrageList);
                }
            }

            @Override
            public void onError(int code, String errorCode, Object... extra) {
                ListCallback<BarrageTypeConfig> callback = callbackRef.get();
                if (callback != null) {
                    callback.onPageChanged(code);
                }
            }
        });
    }

    /**
     * Three outcomes for a backup stream request: new URLs, a cut-off with its reason, or any
     * other error code.
     */
    public interface StreamBackupCallback {
        void onSuccess(String pushUrl, String playUrl);
        void onCutOff(String cutOffReason);
        void onError(String errorCode);
    }

    /**
     * Requests backup stream addresses for a room. On success push_url and link_mic_play_url are
     * read with optString, so a missing key arrives as an empty string.
     */
    public static void getLiveStreamBackup(String roomId, final StreamBackupCallback callback) {
        final WeakReference<StreamBackupCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/live_room/" + roomId + "/live_stream/backup",
                null, true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        StreamBackupCallback callback = callbackRef.get();
                        if (callback != null) {
                            String pushUrl = result.optString("push_url");
                            String playUrl = result.optString("link_mic_play_url");
                            callback.onSuccess(pushUrl, playUrl);
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        // Error details are used only when the first extra argument is a
                        // JSONObject; any other type or no extras leaves errInfo null.
                        JSONObject errInfo = extra != null && extra.length > 0
                                && extra[0] instanceof JSONObject ? (JSONObject) extra[0] : null;
                        StreamBackupCallback callback = callbackRef.get();
                        if (callback == null) {
                            return;
                        }
                        // A cut-off is told apart from other failures by the "LIVE_ROOM_CUT_OFF"
                        // code; its reason comes from cut_off_reason and is "OTHERS" when the
                        // details or the key are missing.
                        if ("LIVE_ROOM_CUT_OFF".equals(errorCode)) {
                            callback.onCutOff(errInfo == null ? "OTHERS" : errInfo.optString("cut_off_reason", "OTHERS"));
                        } else {
                            callback.onError(errorCode);
                        }
                    }
                });
    }

    /**
     * Sends a v2 link-mic request naming the target room and whether it is audio-only. The
     * caller's ResponseCallback is passed straight through, held strongly and given the raw reply.
     */
    public static void linkMicRequest(String roomId, String action, String targetRoomId, boolean enableAudio, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("action", action);
            params.put("link_mic_room_id", targetRoomId);
            params.put("audio_link_mic", enableAudio);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkManager.getInstance().getMainApi().requestPost("/v2/live_room/" + roomId + "/link_mic",
                        params, true, callback);
    }

    /**
     * Opens or closes a union live. Extra keys depend on the operation. Other operations send only
     * operation and room id.
     */
    public static void unionLive(String operation, String unionLiveRoomId, int unionLiveTime,
                                 boolean unionNormalClose, String closeAnchorId, ResponseCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("operation", operation);
            params.put("union_live_room_id", unionLiveRoomId);
            // For "OPEN", a negative duration is sent as 0 (-5 becomes 0), and the mode follows
            // UnionConfig.mode as set by fetchUnionLiveConfig: 1 gives "NORMAL", any other value
            // "SIMPLIFIED".
            if ("OPEN".equals(operation)) {
                params.put("union_live_time", Math.max(unionLiveTime, 0));
                params.put("union_live_mode", 1 == UnionConfig.mode ? "NORMAL" : "SIMPLIFIED");
            } else if ("CLOSE".equals(operation) && !unionNormalClose) {
                params.put("normal_close", unionNormalClose);
                params.put("close_anchor_id", closeAnchorId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The caller's ResponseCallback is used directly, without a weak reference or parsing.
        NetworkManager.getInstance().getMainApi().requestPost("/v1/live_room/union_live", params, true, callback);
    }

    /**
     * fetch parameters about union-live
     */
    public static void fetchUnionLiveConfig() {
        // Loads union-live parameters into UnionConfig's static fields. Errors are ignored, so
        // after a failed call UnionConfig keeps whatever values it held before.
        NetworkManager.getInstance().getMainApi().requestGet("/v1/live_room/union_live/config", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    JSONObject config = result.optJSONObject("config");
                    if (config != null) {
                        // Mode becomes 2 only for "SIMPLIFIED"; any other value, including a
                        // missing key, gives 1.
                        UnionConfig.mode = "SIMPLIFIED".equals(config.optString("union_live_mode")) ? 2 : 1;

                        // Each integer is read with a fallback, such as 600 or 5, used when its
                        // key is missing; the boolean falls back to false and the string to empty,
                        // so a partial config still overwrites every field listed here.
                        UnionConfig.modeOneDuration = config.optInt("normal_mode_union_live_seconds", 600);
                        UnionConfig.modeOneCount = config.optInt("normal_mode_result_page_display_seconds", 5);
                        UnionConfig.waitSeconds = config.optInt("normal_mode_punish_text_display_seconds", 120);
                        UnionConfig.modeOneInterval = config.optInt("normal_mode_min_user_level", 10);
                        UnionConfig.running = config.optBoolean("normal_mode_display_punish_text");
                        UnionConfig.unionId = config.optString("normal_mode_punish_text");

                        UnionConfig.modeTwoDuration = config.optInt("simplified_mode_union_live_seconds", 600);
                        UnionConfig.modeTwoCount = config.optInt("simplified_mode_result_page_display_seconds", 5);
                        UnionConfig.modeTwoInterval = config.optInt("simplified_mode_min_user_level", 10);
                    }
                }
            }

            @Override
            public void onError(int code, String errorCode, Object... extra) {
                // do nothing
            }
        });
    }

    /**
     * update attach_info on server
     * @param roomId target room_id
     * @param updateAttachInfo key-value attach-info set
     */
    public static void updateAttachInfo(String roomId, Map<String, String> updateAttachInfo, ResponseCallback callback) {
        // Copies the given pairs into an attach_info object and sends it with the device JSON in a
        // PUT to the room's attach_info path. A null map sends an empty attach_info. A null value
        // leaves its key out, because org.json's put removes a key set to null.
        JSONObject params = new JSONObject();
        JSONObject attachInfo = new JSONObject();
        try {
            if (updateAttachInfo != null) {
                for (String key : updateAttachInfo.keySet()) {
                    attachInfo.put(key, updateAttachInfo.get(key));
                }
            }
            Context context = LiveApplication.getInstance().getApplicationContext();
            params.put("device", DeviceInfo.getDeviceJson(context));
            params.put("attach_info", attachInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkManager.getInstance().getMainApi().requestPut("/v1/live_room/" + roomId + "/attach_info", params, callback);
    }

    /**
     * Sets one attach-info key to a FloatingText serialized by GsonUtils; a null item sends an
     * empty string for that key instead of leaving it out.
     */
    public static void setAttachInfo(String roomId, String key, FloatingText item, ResponseCallback callback) {
        Map<String, String> attachInfo = new HashMap<>(1);
        if (item == null){
            attachInfo.put(key, "");
        }else {
            attachInfo.put(key, GsonUtils.toJson(item));
        }
        updateAttachInfo(roomId, attachInfo, callback);
    }

    /**
     * Stores the IM URL in attach info. An empty imUrl still sends the request, with an empty
     * attach_info.
     */
    public static void setImUrl(String roomId, String imUrl, ResponseCallback callback) {
        Map<String, String> updateAttachInfo = new HashMap<>(1);
        if (!TextUtils.isEmpty(imUrl)) {
            updateAttachInfo.put("im_url", imUrl);
        }
        updateAttachInfo(roomId, updateAttachInfo, callback);
    }

    /**
     * Callback for invitable anchors; the second argument echoes the caller's queryParam, not the
     * invite tab.
     */
    public interface InviteAnchorCallback {
        void onSuccess(ArrayList<LiveRoomSummary> roomList, String queryParamType, String nextQueryParam);
        void onFailure(String errorCode, String queryParamType);
    }

    /**
     * Fetches anchors that can be invited to a union live through a signed GET. The page size is
     * limited to 10..50 as in getNearbyRooms; for example 0 gives 10 and 100 gives 50. The first
     * page builds size and invite_tab, while later pages reuse the server's token.
     */
    public static void getInviteAnchors(String invite_tab, final int limitPerPage, final String queryParam, final InviteAnchorCallback callback) {
        int limit = limitPerPage;
        if (limit <= 0) {
            limit = 10;
        }
        if (limit >= 50) {
            limit = 50;
        }
        final int pageSize = limit;

        String params = TextUtils.isEmpty(queryParam) ? ("size=" + pageSize + "&invite_tab=" + invite_tab) : queryParam;
        Context context = LiveApplication.getInstance().getApplicationContext();
        // Device information is appended to every page, including pages driven by a server token:
        // the device JSON's bytes are passed through Codec.encode. Example first page:
        // "size=10&invite_tab=T&device=" followed by that encoding.
        params += ("&device=" + Codec.encode(DeviceInfo.getDeviceJson(context).toString().getBytes()));

        final WeakReference<InviteAnchorCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().sendSignedRequest(Request.Method.GET, "/v1/live_room/union_live/anchor",
                params, "", new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        String nextQueryParam = result.optString("next_page_query_param", "-1");
                        ArrayList<LiveRoomSummary> invitationList = new ArrayList<>();
                        JSONArray array = result.optJSONArray("invite_anchor_infos");
                        // Each entry of "invite_anchor_infos" is parsed by LiveRoomSummary.parse
                        // and kept in server order.
                        for (int i = 0; i < array.length(); i++) {
                            LiveRoomSummary roomSummary = LiveRoomSummary.parse(array.optJSONObject(i));
                            invitationList.add(roomSummary);
                        }

                        InviteAnchorCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onSuccess(invitationList, queryParam, nextQueryParam);
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        InviteAnchorCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onFailure(errorCode, queryParam);
                        }
                    }
                });
    }

    /**
     * Sets the room's cover image URL via POST; the caller's ResponseCallback receives the raw
     * reply directly.
     */
    public static void updateFrontcover(String roomId, String frontcover_url, ResponseCallback callback){
        JSONObject params = new JSONObject();
        try {
            params.put("frontcover_url", frontcover_url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().getMainApi().requestPost("/v1/live_room/" + roomId + "/frontcover",
                params, true, callback);
    }

    /**
     * Tells the server the stream was pushed again, with an empty body, reporting plain completion
     * or the error code.
     */
    public static void notifyRePushed(final String roomId, final NetworkManager.ErrorCallback callback) {
        final WeakReference<NetworkManager.ErrorCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/live_room/" + roomId + "/live_stream/re_pushed",
                null, true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        NetworkManager.ErrorCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onError(code, errorCode);
                        }
                    }
                });
    }

    /**
     * streaks is union_live_streak_num from the reply, 0 when absent; the list holds the parsed
     * history records.
     */
    public interface UnionLiveHistoryCallback {
        void onSuccess(int streaks, List<UnionLiveResult> resultList, String queryParamType, String nextQueryParam);
        void onFailure(String errorCode, String queryParamType);
    }

    /**
     * Fetches one page of union-live history. Each record is serialized back to a string and
     * mapped to UnionLiveResult by Gson; a null result is skipped, and a missing array gives an
     * empty list.
     */
    public static void getUnionLiveHistory(final int limitPerPage, final String queryParam,
                                           final UnionLiveHistoryCallback callback) {
        final WeakReference<UnionLiveHistoryCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestList("/v1/live_room/union_live/history", limitPerPage,
                queryParam, true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        String nextQueryParam = result.optString("next_page_query_param", "-1");
                        List<UnionLiveResult> liveResultList = new ArrayList<>();
                        JSONArray array = result.optJSONArray("union_live_history_records");
                        int streaks = result.optInt("union_live_streak_num");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                UnionLiveResult invitation = GsonUtils.fromJson(
                                        array.optJSONObject(i).toString(), UnionLiveResult.class);
                                if (invitation != null) {
                                    liveResultList.add(invitation);
                                }
                            }
                        }

                        UnionLiveHistoryCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onSuccess(streaks, liveResultList, queryParam, nextQueryParam);
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        UnionLiveHistoryCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onFailure(errorCode, queryParam);
                        }
                    }
                });
    }

    /**
     * Income page callback; the second argument echoes the caller's queryParam.
     */
    public interface VcoinIncomeCallback {
        void onSuccess(List<GiftTransaction> result, String queryParamType, String nextQueryParam);
        void onFailure(String errorCode, String queryParamType);
    }

    /**
     * Fetches one page of income records. under and type are put into the path unencoded, so "a"
     * and "b" give "/bills/user_vcoin_income/live_room/a/b". Each "user_vcoin_incomes" entry
     * becomes a GiftTransaction by Gson, and null results are skipped. The request is returned for
     * cancellation.
     */
    public static Request<JSONObject> getVcoinIncome(String under, String type, final int limitPerPage,
                                                     final String queryParam, final VcoinIncomeCallback callback) {
        final WeakReference<VcoinIncomeCallback> callbackRef = new WeakReference<>(callback);
        String url = "/bills/user_vcoin_income/live_room/" + under + "/" + type;
        return NetworkManager.getInstance().getMainApi().requestList(url, limitPerPage,
                queryParam, true, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        String nextQueryParam = result.optString("next_page_query_param", "-1");
                        List<GiftTransaction> list = new ArrayList<>();
                        JSONArray array = result.optJSONArray("user_vcoin_incomes");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                GiftTransaction gt = GsonUtils.fromJson(array.optJSONObject(i).toString(), GiftTransaction.class);
                                if (gt != null) {
                                    list.add(gt);
                                }
                            }
                        }

                        VcoinIncomeCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onSuccess(list, queryParam, nextQueryParam);
                        }
                    }

                    @Override
                    public void onError(int code, String errorCode, Object... extra) {
                        VcoinIncomeCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onFailure(errorCode, queryParam);
                        }
                    }
                });
    }
}
