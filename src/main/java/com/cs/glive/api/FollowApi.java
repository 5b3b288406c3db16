/*
 * Wraps the social endpoints of the main API: following and fan lists, follow and unfollow,
 * blocking, user search and new recommendations. Each method builds a request through
 * NetworkManager's main API and passes an anonymous ResponseCallback that turns the JSON reply
 * into LiveUserInfo lists or id collections. The caller's callback is held only through a
 * WeakReference, so a reply that arrives after the caller was collected is parsed and then dropped
 * without notice. Paged calls hand back both the page token they were called with and the server's
 * next token, which defaults to "-1". Most user-list calls first start
 * LeaderboardApi.loadTopOneTotal(null) and do not wait for it.
 */
package com.cs.glive.api;

import android.text.TextUtils;

import com.cs.glive.app.callback.AvListCallback;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.live.bean.RelationStatus;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.app.shortmsg.ShortMsgManager;
import com.cs.glive.manager.FirebaseTopicManager;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.NetworkManager.ErrorCallback;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.network.request.BaseRequest;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.UrlUtils;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so calls share no state here and may be made in any
 * order.
 */
public class FollowApi {
    /**
     * Loads one page of the following list from the endpoint that takes no user id. Every entry is
     * marked FOLLOWING, or FOLLOWING_EACH_OTHER when the entry's mutual flag is set.
     */
    public static void getFollowing(final int pageSize, final String pageStart, final UserListCallback callback) {
        // Starts a leaderboard refresh with no callback; its result is neither awaited nor used by
        // this request.
        LeaderboardApi.loadTopOneTotal(null);
        // A pending request holds the caller only weakly, so it cannot keep the caller alive until
        // the reply comes.
        final WeakReference<UserListCallback> weakRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestList("/v1/social/following", pageSize, pageStart,
                false, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // When the server omits the next token the caller gets "-1"; for example,
                        // a reply with no such key yields onLoaded(list, pageStart, "-1").
                        String start = response.optString("next_page_query_param", "-1");
                        ArrayList<LiveUserInfo> list = new ArrayList<>();
                        JSONArray followingUsers = response.optJSONArray("following_users");
                        for (int i = 0; i < followingUsers.length(); i++) {
                            JSONObject userInfo = followingUsers.optJSONObject(i);
                            // The key is read exactly as "folllow_each_other"; a missing key reads
                            // as false and gives plain FOLLOWING.
                            list.add(LiveUserInfo.fromJsonWithRelation(userInfo, userInfo.optBoolean("folllow_each_other") ? "FOLLOWING_EACH_OTHER" : "FOLLOWING"));
                        }

                        UserListCallback callback = weakRef.get();
                        if (callback != null) {
                            // The original pageStart goes back with the list, so the caller can
                            // tell which page this reply answers.
                            callback.onLoaded(list, pageStart, start);
                        }
                    }

                    @Override
                    public void onError(int status, String message, Object... extras) {
                        UserListCallback callback = weakRef.get();
                        if (callback != null) {
                            // Only the status and the requested pageStart reach the caller; the
                            // server message is dropped.
                            callback.onError4(status, pageStart);
                        }
                    }
                });
    }

    /**
     * Fetches every followed id in one request; no paging parameter is sent, and pageStart is only
     * echoed back to the callback.
     */
    public static void getFollowingIds(IdListCallback callback, final String pageStart) {
        final WeakReference<IdListCallback> weakRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi()
                .requestGet("/v1/social/following/all", false, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        ArrayList<String> list = new ArrayList<>();
                        JSONArray followings = response.optJSONArray("following_user_ids");
                        for (int i = 0; i < followings.length(); i++) {
                            // optString turns each array entry into text, so numeric ids also
                            // arrive as strings.
                            list.add(followings.optString(i));
                        }
                        IdListCallback callback = weakRef.get();
                        if (callback != null) {
                            callback.onLoaded(list, pageStart);
                        }
                    }

                    @Override
                    public void onError(int responseCode, String errorResponse, Object... extras) {
                        IdListCallback callback = weakRef.get();
                        if (callback != null) {
                            callback.onError2(responseCode);
                        }
                    }
                });
    }

    /**
     * Calls the same endpoint as getFollowingIds but returns the ids as a map, which gives quick
     * membership checks.
     */
    public static void getFollowingMap(FollowingIdsCallback callback) {
        final WeakReference<FollowingIdsCallback> weakRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi()
                .requestGet("/v1/social/following/all", false, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Map<String, String> map = new HashMap<>();
                        JSONArray followings = response.optJSONArray("following_user_ids");
                        for (int i = 0; i < followings.length(); i++) {
                            String id = followings.optString(i);
                            // Key and value are the same id; a duplicate id in the reply collapses
                            // into one entry.
                            map.put(id, id);
                        }
                        FollowingIdsCallback callback = weakRef.get();
                        if (callback != null) {
                            callback.onLoaded(map);
                        }
                    }

                    @Override
                    public void onError(int responseCode, String errorResponse, Object... extras) {
                        FollowingIdsCallback callback = weakRef.get();
                        if (callback != null) {
                            callback.onError3(responseCode);
                        }
                    }
                });
    }

    /**
     * Loads one page of the accounts a given user follows. Each entry's relation comes from its
     * "following" flag: FOLLOWING when set, otherwise NONE.
     */
    public static void getFollowingOf(final String userId, final int pageSize, final String pageStart, final UserListCallback callback) {
        LeaderboardApi.loadTopOneTotal(null);
        final WeakReference<UserListCallback> weakRef = new WeakReference<>(callback);
        // The user id is appended to the path unencoded.
        NetworkManager.getInstance().getMainApi().requestList("/v1/social/following/" + userId, pageSize, pageStart,
                false, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String start = response.optString("next_page_query_param", "-1");
                        ArrayList<LiveUserInfo> list = new ArrayList<>();
                        JSONArray followingUsers = response.optJSONArray("following_users");
                        for (int i = 0; i < followingUsers.length(); i++) {
                            JSONObject userInfo = followingUsers.optJSONObject(i);
                            list.add(LiveUserInfo.fromJsonWithRelation(userInfo, userInfo.optBoolean("following") ? "FOLLOWING" : "NONE"));
                        }

                        UserListCallback callback = weakRef.get();
                        if (callback != null) {
                            callback.onLoaded(list, pageStart, start);
                        }
                    }

                    @Override
                    public void onError(int status, String message, Object... extras) {
                        UserListCallback callback = weakRef.get();
                        if (callback != null) {
                            callback.onError4(status, pageStart);
                        }
                    }
                });
    }

    /**
     * Sends ADD or REMOVE for the target id. On success it updates the Firebase topic and
     * ShortMsgManager before notifying the listener, and these side effects run even if the
     * listener has been collected.
     */
    public static void setFollowing(final boolean isFollow, final String userId, final FollowListener listener) {
        JSONObject object = new JSONObject();
        try {
            if (isFollow) {
                object.put("action", "ADD");
            } else {
                object.put("action", "REMOVE");
            }
            object.put("following_user_id", userId);
        } catch (JSONException e) {
            // A JSONException is only printed; the request is still sent with whatever fields were
            // set.
            e.printStackTrace();
        }
        final WeakReference<FollowListener> weakRef = new WeakReference<>(listener);
        NetworkManager.getInstance()
                .getMainApi().requestPost("/v1/social/following", object, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (isFollow) {
                    // The topic is named by the followed user's id; an unfollow unsubscribes from
                    // the same name.
                    FirebaseTopicManager.getInstance().subscribeTopic(userId);
                } else {
                    FirebaseTopicManager.getInstance().unsubscribeTopic(userId);
                }

                ShortMsgManager.getInstance().updateFollowState(isFollow, userId);
                // The server reports whether the follow is now mutual, read from the same
                // "folllow_each_other" key as the list calls.
                boolean followEachOther = response.optBoolean("folllow_each_other");

                FollowListener callback = weakRef.get();
                if (callback != null) {
                    callback.onFollowChanged(userId, isFollow, followEachOther);
                }
            }

            @Override
            public void onError(int responseCode, String errorResponse, Object... extras) {

                FollowListener callback = weakRef.get();
                if (callback != null) {
                    // Two server error strings become fixed negative codes: "BE_BLACK" gives -98
                    // and "REQUIRE_BREAK_BLACK" gives -96. Any other string passes the response
                    // code through, so a listener must handle both kinds of value.
                    switch (errorResponse) {
                        case "BE_BLACK":
                            callback.setRelativeFail(-98);
                            break;
                        case "REQUIRE_BREAK_BLACK":
                            callback.setRelativeFail(-96);
                            break;
                        default:
                            callback.setRelativeFail(responseCode);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Loads one page of the fan list from the endpoint that takes no user id. A fan is
     * FOLLOWING_EACH_OTHER when the mutual flag is set, otherwise NONE.
     */
    public static void getFans(final int pageSize, final String pageStart, final UserListCallback callback) {
        LeaderboardApi.loadTopOneTotal(null);
        final WeakReference<UserListCallback> weakRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi()
                .requestList("/v1/social/fans",
                        pageSize, pageStart, false, new ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                String start = response.optString("next_page_query_param", "-1");
                                ArrayList<LiveUserInfo> list = new ArrayList<>();
                                JSONArray fansUsers = response.optJSONArray("fans_users");
                                for (int i = 0; i < fansUsers.length(); i++) {
                                    JSONObject userInfo = fansUsers.optJSONObject(i);
                                    list.add(LiveUserInfo.fromJsonWithRelation(userInfo, userInfo.optBoolean("folllow_each_other") ? "FOLLOWING_EACH_OTHER" : "NONE"));
                                }
                                UserListCallback callback = weakRef.get();
                                if (callback != null) {
                                    callback.onLoaded(list, pageStart, start);
                                }
                            }

                            @Override
                            public void onError(int responseCode, String errorResponse, Object... extras) {
                                UserListCallback callback = weakRef.get();
                                if (callback != null) {
                                    callback.onError4(responseCode, pageStart);
                                }
                            }
                        });
    }

    /**
     * Loads one page of a given user's fans, marking each FOLLOWING or NONE from its "following"
     * flag, the same rule as getFollowingOf.
     */
    public static void getFansOf(final String userId, final int pageSize, final String pageStart, final UserListCallback callback) {
        LeaderboardApi.loadTopOneTotal(null);
        final WeakReference<UserListCallback> weakRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi()
                .requestList("/v1/social/fans/" + userId,
                        pageSize, pageStart, false, new ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                String start = response.optString("next_page_query_param", "-1");
                                ArrayList<LiveUserInfo> list = new ArrayList<>();
                                JSONArray fansUsers = response.optJSONArray("fans_users");
                                for (int i = 0; i < fansUsers.length(); i++) {
                                    JSONObject userInfo = fansUsers.optJSONObject(i);
                                    list.add(LiveUserInfo.fromJsonWithRelation(userInfo, userInfo.optBoolean("following") ? "FOLLOWING" : "NONE"));
                                }

                                UserListCallback callback = weakRef.get();
                                if (callback != null) {
                                    callback.onLoaded(list, pageStart, start);
                                }
                            }

                            @Override
                            public void onError(int responseCode, String errorResponse, Object... extras) {
                                UserListCallback callback = weakRef.get();
                                if (callback != null) {
                                    callback.onError4(responseCode, pageStart);
                                }
                            }
                        });
    }

    /**
     * Posts ADD or REMOVE to the block list. After the server accepts, it mirrors the change into
     * the Tencent IM friendship blacklist, whose outcome is only logged.
     */
    public static void setBlackUser(final boolean isBlack, final String userId, ErrorCallback callback) {
        JSONObject object = new JSONObject();
        try {
            if (isBlack) {
                object.put("action", "ADD");
            } else {
                object.put("action", "REMOVE");
            }
            object.put("black_user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final WeakReference<ErrorCallback> callbackWeakReference = new WeakReference<>(callback);
        NetworkManager.getInstance()
                .getMainApi().requestPost("/v1/black_user", object, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The callback is taken before the IM calls start, so it is notified whatever the
                // IM outcome turns out to be.
                ErrorCallback callback = callbackWeakReference.get();
                // The IM blacklist calls take a list, so the single id is wrapped in a one-element
                // list.
                List<String> l = new ArrayList<>();
                l.add(userId);
                if (isBlack) {
                    LogUtils.logInfo("ckh", "拉黑");
                    TIMFriendshipManager.getInstance().addBlackList(l, new TIMValueCallBack<List<TIMFriendResult>>() {
                        @Override
                        public void onError(int i, String s) {
                            LogUtils.logInfo("ckh", "拉黑 onError i:" + i + ",s:" + s);
                        }

                        @Override
                        public void onSuccess(List<TIMFriendResult> timFriendResults) {
                            LogUtils.logInfo("ckh", "拉黑onSuccess ");
                        }
                    });
                } else {
                    TIMFriendshipManager.getInstance().delBlackList(l, new TIMValueCallBack<List<TIMFriendResult>>() {
                        @Override
                        public void onSuccess(List<TIMFriendResult> timFriendResults) {
                            LogUtils.logInfo("ckh", "解除黑名单 " + "onSuccess");
                        }

                        @Override
                        public void onError(int i, String s) {
                            LogUtils.logInfo("ckh", "解除黑名单 onError i:" + i + ",s:" + s);
                        }
                    });
                }
                // This runs as soon as the IM call has been started, not when it finishes, so
                // onComplete reflects only the server result.
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(int responseCode, String errorResponse, Object... extras) {
                ErrorCallback callback = callbackWeakReference.get();
                if (callback != null) {
                    callback.onError(responseCode, errorResponse);
                }
            }
        });
    }

    /**
     * Loads one page of blocked users. Unlike the other user-list calls it does not refresh the
     * leaderboard.
     */
    public static void getBlackUsers(final int pageSize,
                                     final String pageStart,
                                     final UserListCallback callback) {
        final WeakReference<UserListCallback> weakRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi()
                .requestList("/v1/black_user",
                        pageSize, pageStart, false, new ResponseCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                String start = response.optString("next_page_query_param", "-1");
                                ArrayList<LiveUserInfo> list = new ArrayList<>();
                                JSONArray blackUsers = response.optJSONArray("black_users");
                                for (int i = 0; i < blackUsers.length(); i++) {
                                    JSONObject userInfo = blackUsers.optJSONObject(i);
                                    LiveUserInfo liveUserInfo = LiveUserInfo.parseJson(userInfo);
                                    // parseJson is used here and the relation is set afterwards,
                                    // so the BE_BLACK status can carry the server's add_time.
                                    liveUserInfo.setRelationStatus(new RelationStatus("BE_BLACK", userInfo.optLong("add_time")));
                                    list.add(liveUserInfo);
                                }
                                UserListCallback callback = weakRef.get();
                                if (callback != null) {
                                    callback.onLoaded(list, pageStart, start);
                                }
                            }

                            @Override
                            public void onError(int responseCode, String errorResponse, Object... extras) {
                                UserListCallback callback = weakRef.get();
                                if (callback != null) {
                                    callback.onError4(responseCode, pageStart);
                                }
                            }
                        });
    }

    /**
     * Builds a signed GET by hand instead of using requestList. The first page sends the search
     * text and size; later pages append the server-given pageStart in place of both.
     */
    public static void searchUsers(final String name, final int pageSize,
                                   final String pageStart,
                                   final AvListCallback callback) {

        BaseRequest mainApi = NetworkManager.getInstance().getMainApi();
        // A size of zero or below falls back to 10; for example, pageSize 0 sends size=10.
        int size = pageSize > 0 ? pageSize : 10;
        StringBuilder builder = new StringBuilder();
        String encodedName;
        try {
            // If encoding fails, the raw name goes into the URL.
            encodedName = UrlUtils.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedName = name;
        }

        String uri = "/api/v1/user/search";
        // The timestamp and device id start the query in both branches; content keeps the same
        // query text for signing.
        String p = new StringBuilder().append("timestamp=").append(System.currentTimeMillis())
                .append("&")
                .append("did=").append(mainApi.getDeviceId()).toString();
        String content = p;

        // A null or empty pageStart means a first-page search.
        if (TextUtils.isEmpty(pageStart)) {
            builder.append(mainApi.getBaseUrl())
                    .append(uri)
                    .append("?")
                    .append(p)
                    .append("&search_str=")
                    .append(encodedName)
                    .append("&size=")
                    .append(size);

            // The URL carries the encoded name while the signed text carries the raw name, so the
            // two differ whenever encoding changes the name.
            content += new StringBuilder().append("&search_str=").append(name).append("&size=").append(size).toString();
        } else {
            builder.append(mainApi.getBaseUrl())
                    .append(uri)
                    .append("?")
                    .append(p)
                    .append("&")
                    .append(pageStart);

            // pageStart is appended as-is to both the URL and the signed text, so it must already
            // be in query-string form.
            content += "&" + pageStart;
        }

        // Text to sign: method, path and unencoded query, one per line
        String signContent = "GET"
                + '\n'
                + uri
                + '\n'
                + content
                + '\n';
        // The signature covers the timestamp, so each call signs fresh text and a URL cannot be
        // rebuilt without signing it again.
        String signedContent = mainApi.signRequest(signContent);

        LeaderboardApi.loadTopOneTotal(null);
        final WeakReference<AvListCallback> weakRef = new WeakReference<>(callback);
        // The URL, signature and unsigned text are sent together through enqueueRequest instead of
        // through the list helpers.
        mainApi.enqueueRequest(0, builder.toString(), signedContent, "", signContent, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String start = response.optString("next_page_query_param", "-1");
                ArrayList<LiveUserInfo> list = new ArrayList<>();
                JSONArray anchors = response.optJSONArray("users");
                for (int i = 0; i < anchors.length(); i++) {
                    // Each entry is parsed with UserProfile.parse and stored in the LiveUserInfo
                    // list.
                    list.add(UserProfile.parse(anchors.optJSONObject(i)));
                }
                AvListCallback callback = weakRef.get();
                if (callback != null) {
                    callback.onAvListResult(list, pageStart, start);
                }
            }

            @Override
            public void onError(int responseCode, String errorResponse, Object... extras) {
                AvListCallback callback = weakRef.get();
                if (callback != null) {
                    // Failure reports the error text rather than the response code, along with the
                    // requested pageStart.
                    callback.onFailure(errorResponse, pageStart);
                }
            }
        });
    }

    /**
     * Makes a single request with no paging input. Both outcomes report "" as the page the result
     * belongs to.
     */
    public static void getNewRecommendations(final AvListCallback callback) {
        final WeakReference<AvListCallback> weakRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestGet("/v1/user/new_recommend", true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String start = response.optString("next_page_query_param", "-1");
                ArrayList<LiveUserInfo> list = new ArrayList<>();
                JSONArray anchors = response.optJSONArray("recommend_anchor_list");
                for (int i = 0; i < anchors.length(); i++) {
                    list.add(LiveUserInfo.parseJson(anchors.optJSONObject(i)));
                }

                AvListCallback callback = weakRef.get();
                if (callback != null) {
                    // The next token is still forwarded, even though this method takes no token to
                    // fetch later pages.
                    callback.onAvListResult(list, "", start);
                }
            }

            @Override
            public void onError(int status, String message, Object... extras) {
                AvListCallback callback = weakRef.get();
                if (callback != null) {
                    callback.onFailure(message, "");
                }
            }
        });
    }

    /**
     * Used by getFollowingIds; onError2 receives only the response code.
     */
    public interface IdListCallback {
        void onLoaded(ArrayList<String> idList, String pageStart);

        void onError2(int responseCode);
    }

    /**
     * Used by all paged user lists; this class never passes anything in extras.
     */
    public interface UserListCallback {
        void onLoaded(ArrayList<LiveUserInfo> userList, String pageStart, String nextPageStart, Object... extras);

        void onError4(int responseCode, String pageStart, Object... extras);
    }

    /**
     * Used by getFollowingMap; each key and its value hold the same id.
     */
    public interface FollowingIdsCallback {
        void onLoaded(Map<String, String> map);

        void onError3(int responseCode);
    }

    /**
     * setRelativeFail receives either a server response code or the fixed codes -98 and -96 from
     * setFollowing.
     */
    public interface FollowListener {
        void onFollowChanged(String userId, boolean isFollow, boolean isEachFollow);

        void setRelativeFail(int responseCode);
    }
}
