/*
 * Wraps the short-video POST endpoints of the main API: adding an uploaded video, fetching upload
 * credentials, search, the paged feeds (nearby, liked, another user's, mine, recommended, follow),
 * action reporting, playback verification and deletion. Each static method builds a JSONObject of
 * parameters, sends it through requestPost on the NetworkManager singleton's main API, and adapts
 * the generic ResponseCallback to a caller-facing callback. The caller's callback is held only
 * through a WeakReference, so a pending request does not keep it reachable; if it has been
 * collected by the time the response arrives, the result is dropped without notice. Paged methods
 * echo the requested start back as the offset, and parse "data.videoList" entries with
 * ShortVideoInfo.fromJson, skipping entries it returns null for. The methods share no state and
 * can be called in any order.
 */
package com.cs.glive.api;

import com.android.volley.Request;
import com.cs.glive.app.callback.ShortVideoCallback;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.common.bean.TopicInfo;
import com.cs.glive.app.shortvideo.common.bean.UploadVideoInfo;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.GsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortVideoApi {
    /**
     * Result of addVideo; success carries no payload because the response body is never read.
     */
    public interface VideoAddCallback {
        void onAddSuccess();
        void onAddError(int errorCode, String errorMsg);
    }

    /**
     * Serializes info with Gson and re-parses that text into a JSONObject so it can be nested
     * under "videoInfo". This is the only method here that returns the Request produced by
     * requestPost; the others discard it.
     */
    public static Request<JSONObject> addVideo(final VideoAddCallback callback, UploadVideoInfo info) {
        // Only a weak reference crosses into the anonymous ResponseCallback, so the pending
        // request does not keep the caller reachable. If the caller is collected first, neither
        // handler calls anything.
        final WeakReference<VideoAddCallback> callbackRef = new WeakReference<>(callback);
        JSONObject params = new JSONObject();
        try {
            // If the Gson output cannot be parsed as a JSON object, the exception is only printed
            // and the request is still posted with an empty params object.
            params.put("videoInfo", new JSONObject(GsonUtils.toJson(info)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return NetworkManager.getInstance().getMainApi().requestPost("/v1/video/add", params, true, new ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMsg, Object... data) {
                VideoAddCallback localCallback = callbackRef.get();
                if (localCallback != null) {
                    localCallback.onAddError(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                VideoAddCallback localCallback = callbackRef.get();
                if (localCallback != null) {
                    localCallback.onAddSuccess();
                }
            }
        });
    }

    /**
     * Delivers the temporary credentials from the signature endpoint; expiredTime is passed
     * through exactly as the server sent it.
     */
    public interface SignatureCallback {
        void onSignatureReceived(String signature, String tmpSecretId, String tmpSecretKey, String regionId, int expiredTime);
        void onSignatureError(int errorCode, String errorMsg);
    }

    /**
     * Posts with a null body, so the endpoint receives no parameters and the result depends only
     * on the request itself.
     */
    public static void requestSignature(final SignatureCallback callback) {
        final WeakReference<SignatureCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/video/signature", null, true, new ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMsg, Object... data) {
                SignatureCallback localCallback = callbackRef.get();
                if (localCallback != null) {
                    localCallback.onSignatureError(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Each value starts as null or 0 and is filled only when a "data" object is
                // present. A missing data object therefore leaves signature null and routes the
                // caller to the error branch.
                JSONObject data = response.optJSONObject("data");
                String signature = null;
                String tmpSecretId = null;
                String tmpSecretKey = null;
                String regionId = null;
                int expiredTime = 0;
                if (data != null) {
                    // optString never returns null; for a missing key it returns a default string.
                    // So signature is null only when "data" itself was absent, not when
                    // "sessionToken" alone is missing.
                    signature = data.optString("sessionToken");
                    tmpSecretId = data.optString("tmpSecretId");
                    tmpSecretKey = data.optString("tmpSecretKey");
                    regionId = data.optString("region");
                    expiredTime = data.optInt("expiredTime");
                }
                SignatureCallback localCallback = callbackRef.get();
                if (localCallback != null) {
                    // Error code 0 is used here because no server error code exists in this
                    // branch; the message names the missing field.
                    if (signature != null)
                        localCallback.onSignatureReceived(signature, tmpSecretId, tmpSecretKey, regionId, expiredTime);
                    else
                        localCallback.onSignatureError(0, "sessionToken == null");
                }
            }
        });
    }

    /**
     * The type argument is echoed back in both methods, so one callback can serve several
     * concurrent searches and tell their results apart.
     */
    public interface SearchCallback {
        void onSearchResult(int type, List<ShortVideoInfo> videoList, List<TopicInfo> topicList, long offset, long nextOffset);
        void onSearchError(int type, int errorCode, String errorMsg, long offset);
    }

    /**
     * Sends start, size, keyword and type as the body. The same start value is returned to the
     * caller as the offset in both success and error, letting it match a response to the page it
     * asked for.
     */
    public static void searchVideos(long start, int pageSize, final int searchType, String keyword, final SearchCallback callback) {
        final WeakReference<SearchCallback> callbackRef = new WeakReference<>(callback);
        // A final copy lets the anonymous callback capture the page start and report it back after
        // the request completes.
        final long startFinal = start;
        JSONObject params = new JSONObject();
        try {
            params.put("start", startFinal);
            params.put("size", pageSize);
            params.put("keyword", keyword);
            params.put("type", searchType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().getMainApi().requestPost("/v1/search", params, true, new ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMsg, Object... data) {
                SearchCallback localCallback = callbackRef.get();
                if (localCallback != null) {
                    localCallback.onSearchError(searchType, errorCode, errorMsg, startFinal);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // optLong yields 0 when "nextCursor" is absent, so the caller then receives 0 as
                // nextOffset.
                long nextCursor = data.optLong("nextCursor");
                JSONArray videoArr = data.optJSONArray("videoList");
                JSONArray topicArr = data.optJSONArray("topicList");
                List<ShortVideoInfo> videoList = new ArrayList<>();
                if (videoArr != null) {
                    for (int i = 0; i < videoArr.length(); i++) {
                        // Entries for which fromJson returns null are dropped, so the list can be
                        // shorter than the array. For example, a three-element array with one
                        // unparsable entry gives a list of two.
                        ShortVideoInfo info = ShortVideoInfo.fromJson(videoArr.optJSONObject(i));
                        if (info != null) {
                            videoList.add(info);
                        }
                    }
                }
                List<TopicInfo> topicList = new ArrayList<>();
                if (topicArr != null) {
                    for (int i = 0; i < topicArr.length(); i++) {
                        // Topics are parsed by Gson from each element's JSON text, unlike videos,
                        // which go through ShortVideoInfo.fromJson. A null Gson result is skipped
                        // in the same way.
                        TopicInfo info = GsonUtils.fromJson(topicArr.optJSONObject(i).toString(), TopicInfo.class);
                        if (info != null) {
                            topicList.add(info);
                        }
                    }
                }
                // Both lists are always non-null when delivered; a missing array simply yields an
                // empty list.
                SearchCallback localCallback = callbackRef.get();
                if (localCallback != null) {
                    localCallback.onSearchResult(searchType, videoList, topicList, startFinal, nextCursor);
                }
            }
        });
    }

    /**
     * Loads a page of nearby videos starting at start. The success path reports a total of -1
     * because this endpoint's response is not read for a total.
     */
    public static void loadNearby(long start, int pageSize, final ShortVideoCallback callback) {
        final WeakReference<ShortVideoCallback> callbackRef = new WeakReference<>(callback);
        final long startFinal = start;
        JSONObject params = new JSONObject();
        try {
            params.put("start", startFinal);
            params.put("size", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().getMainApi().requestPost("/v1/video/nearby", params, true, new ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMsg, Object... data) {
                ShortVideoCallback localCallback = callbackRef.get();
                if (localCallback != null) {
                    localCallback.onError(errorCode, errorMsg, startFinal);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // As in search, a missing cursor becomes 0 through the optLong default.
                long nextCursor = data.optLong("nextCursor");
                JSONArray videoArr = data.optJSONArray("videoList");
                List<ShortVideoInfo> videoList = new ArrayList<>();
                if (videoArr != null) {
                    for (int i = 0; i < videoArr.length(); i++) {
                        ShortVideoInfo info = ShortVideoInfo.fromJson(videoArr.optJSONObject(i));
                        if (info != null) {
                            videoList.add(info);
                        }
                    }
                }
                ShortVideoCallback localCallback = callbackRef.get();
                if (localCallback != null) {
                    // Arguments are the list, the requested start, the server's next cursor, and
                    // -1 for the unknown total.
                    localCallback.onVideoListLoaded(videoList, startFinal, nextCursor, -1);
                }
            }
        });
    }

    /**
     * Fire-and-forget: both response handlers are empty, so the caller gets no signal of whether
     * the action was recorded.
     */
    public static void reportAction(String videoId, int actionType) {
        JSONObject params = new JSONObject();
        try {
            params.put("videoId", videoId);
            params.put("actionType", actionType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().getMainApi().requestPost("/v1/video/action", params, true, new ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMsg, Object... data) {
            }

            @Override
            public void onSuccess(JSONObject response) {
            }
        });
    }

    /**
     * Asks the server whether videoId may be played. The answer arrives through an ErrorCallback
     * as completion or an error, so callers need only the two outcomes.
     */
    public static void verifyVideo(String videoId, final NetworkManager.ErrorCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("videoId", videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The weak reference is created after the params are built. The order does not matter,
        // because only the anonymous callback reads it.
        final WeakReference<NetworkManager.ErrorCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/video/verify", params, true, new ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMsg, Object... data) {
                NetworkManager.ErrorCallback localCallback = callbackRef.get();
                if (localCallback != null) {
                    localCallback.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // Defaults to true, so a reply without "allowedToPlay" is treated as playable and
                // completes normally.
                boolean allowedToPlay = data.optBoolean("allowedToPlay", true);
                // Read even when playback is allowed, but it is passed to the caller only on the
                // refusal path.
                String reason = data.optString("reason");
                NetworkManager.ErrorCallback localCallback = callbackRef.get();
                if (localCallback != null) {
                    // A video that may not be played is reported as error -91 with the server's reason
                    if (allowedToPlay) localCallback.onComplete();
                    else localCallback.onError(-91, reason);
                }
            }
        });
    }

    /**
     * Requests deletion of videoId. Any success reply completes the callback without inspecting
     * the body, and server errors are forwarded unchanged.
     */
    public static void deleteVideo(String videoId, final NetworkManager.ErrorCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("videoId", videoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final WeakReference<NetworkManager.ErrorCallback> callbackRef = new WeakReference<>(callback);
        NetworkManager.getInstance().getMainApi().requestPost("/v1/video/delete", params, true, new ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMsg, Object... data) {
                NetworkManager.ErrorCallback localCallback = callbackRef.get();
                if (localCallback != null) {
                    localCallback.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                NetworkManager.ErrorCallback localCallback = callbackRef.get();
                if (localCallback != null) {
                    localCallback.onComplete();
                }
            }
        });
    }

    /**
     * Pages through liked videos. Unlike nearby and recommended, this reports the server's "total"
     * so the caller can show a count or detect the end.
     */
    public static void loadLiked(long start, int pageSize, final ShortVideoCallback callback) {
        final WeakReference<ShortVideoCallback> callbackRef = new WeakReference<>(callback);
        final long startFinal = start;
        JSONObject params = new JSONObject();
        try {
            params.put("start", startFinal);
            params.put("size", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().getMainApi().requestPost("/v1/video/like", params, true, new ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMsg, Object... data) {
                ShortVideoCallback localCallback = callbackRef.get();
                if (localCallback != null) {
                    localCallback.onError(errorCode, errorMsg, startFinal);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The callback is fetched before parsing, so a caller collected during parsing
                // still receives the result. The loaders that report -1 fetch it after parsing
                // instead.
                ShortVideoCallback localCallback = callbackRef.get();
                JSONObject data = response.optJSONObject("data");
                // optInt yields 0 when "total" is absent, which the caller cannot tell apart from
                // an empty collection; only nearby and recommended use -1 for an unknown total.
                int total = data.optInt("total");
                long nextCursor = data.optLong("nextCursor");
                JSONArray videoArr = data.optJSONArray("videoList");
                List<ShortVideoInfo> videoList = new ArrayList<>();
                if (videoArr != null) {
                    for (int i = 0; i < videoArr.length(); i++) {
                        ShortVideoInfo info = ShortVideoInfo.fromJson(videoArr.optJSONObject(i));
                        if (info != null) {
                            videoList.add(info);
                        }
                    }
                }
                if (localCallback != null) {
                    localCallback.onVideoListLoaded(videoList, startFinal, nextCursor, total);
                }
            }
        });
    }

    /**
     * Same paging and parsing as loadLiked, with the target user sent as "otherUserId" alongside
     * start and size.
     */
    public static void loadOtherUserVideos(long start, int pageSize, String userId, final ShortVideoCallback callback) {
        final WeakReference<ShortVideoCallback> callbackRef = new WeakReference<>(callback);
        final long startFinal = start;
        JSONObject params = new JSONObject();
        try {
            params.put("start", startFinal);
            params.put("size", pageSize);
            params.put("otherUserId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().getMainApi().requestPost("/v1/video/other", params, true, new ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMsg, Object... data) {
                ShortVideoCallback localCallback = callbackRef.get();
                if (localCallback != null) {
                    localCallback.onError(errorCode, errorMsg, startFinal);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                ShortVideoCallback localCallback = callbackRef.get();
                JSONObject data = response.optJSONObject("data");
                // The server's total for this user, defaulting to 0 when the field is absent.
                int total = data.optInt("total");
                long nextCursor = data.optLong("nextCursor");
                JSONArray videoArr = data.optJSONArray("videoList");
                List<ShortVideoInfo> videoList = new ArrayList<>();
                if (videoArr != null) {
                    for (int i = 0; i < videoArr.length(); i++) {
                        ShortVideoInfo info = ShortVideoInfo.fromJson(videoArr.optJSONObject(i));
                        if (info != null) {
                            videoList.add(info);
                        }
                    }
                }
                if (localCallback != null) {
                    localCallback.onVideoListLoaded(videoList, startFinal, nextCursor, total);
                }
            }
        });
    }

    /**
     * Loads the current user's own videos. The body carries only start and size, so which user is
     * meant is left to the request itself.
     */
    public static void loadMine(long start, int pageSize, final ShortVideoCallback callback) {
        final WeakReference<ShortVideoCallback> callbackRef = new WeakReference<>(callback);
        final long startFinal = start;
        JSONObject params = new JSONObject();
        try {
            params.put("start", startFinal);
            params.put("size", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().getMainApi().requestPost("/v1/video/mine", params, true, new ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMsg, Object... data) {
                ShortVideoCallback localCallback = callbackRef.get();
                if (localCallback != null) {
                    localCallback.onError(errorCode, errorMsg, startFinal);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                ShortVideoCallback localCallback = callbackRef.get();
                JSONObject data = response.optJSONObject("data");
                // Total, cursor and list are read in the same way as in loadLiked and
                // loadOtherUserVideos.
                int total = data.optInt("total");
                long nextCursor = data.optLong("nextCursor");
                JSONArray videoArr = data.optJSONArray("videoList");
                List<ShortVideoInfo> videoList = new ArrayList<>();
                if (videoArr != null) {
                    for (int i = 0; i < videoArr.length(); i++) {
                        ShortVideoInfo info = ShortVideoInfo.fromJson(videoArr.optJSONObject(i));
                        if (info != null) {
                            videoList.add(info);
                        }
                    }
                }
                if (localCallback != null) {
                    localCallback.onVideoListLoaded(videoList, startFinal, nextCursor, total);
                }
            }
        });
    }

    /**
     * Loads a page of recommended videos. Like loadNearby, it reports -1 as the total because no
     * total is read from the response.
     */
    public static void loadRecommended(long start, int pageSize, final ShortVideoCallback callback) {
        final WeakReference<ShortVideoCallback> callbackRef = new WeakReference<>(callback);
        final long startFinal = start;
        JSONObject params = new JSONObject();
        try {
            params.put("start", startFinal);
            params.put("size", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().getMainApi().requestPost("/v1/video/recommend", params, true, new ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMsg, Object... data) {
                ShortVideoCallback localCallback = callbackRef.get();
                if (localCallback != null) {
                    localCallback.onError(errorCode, errorMsg, startFinal);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                long nextCursor = data.optLong("nextCursor");
                JSONArray videoArr = data.optJSONArray("videoList");
                List<ShortVideoInfo> videoList = new ArrayList<>();
                if (videoArr != null) {
                    for (int i = 0; i < videoArr.length(); i++) {
                        ShortVideoInfo info = ShortVideoInfo.fromJson(videoArr.optJSONObject(i));
                        if (info != null) {
                            videoList.add(info);
                        }
                    }
                }
                ShortVideoCallback localCallback = callbackRef.get();
                if (localCallback != null) {
                    // -1 signals to the shared ShortVideoCallback that no total count is available
                    // for this feed.
                    localCallback.onVideoListLoaded(videoList, startFinal, nextCursor, -1);
                }
            }
        });
    }

    /**
     * Follow-feed callbacks pass extra values through the varargs extras parameter instead of
     * fixed fields; the order is fixed by loadFollowFeed.
     */
    public interface FollowCallback {
        void onFollowLoaded(List<ShortVideoInfo> videoList, long offset, long nextOffset, int totalSize, Object... extras);
        void onFollowError(int errorCode, String errorMsg, long offset);
    }

    /**
     * latestTimestamp is sent only when positive, so passing 0 or a negative value omits the key
     * entirely. For example, a first load with 0 sends just start and size, while a later load
     * with 1500 also sends latestTimestamp 1500.
     */
    public static void loadFollowFeed(long start, int pageSize, long latestTimestamp, final FollowCallback callback) {
        final WeakReference<FollowCallback> callbackRef = new WeakReference<>(callback);
        final long startFinal = start;
        JSONObject params = new JSONObject();
        try {
            // Uses start directly here; it equals startFinal, which is what the callbacks echo
            // back.
            params.put("start", start);
            params.put("size", pageSize);
            if (latestTimestamp > 0) {
                params.put("latestTimestamp", latestTimestamp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().getMainApi().requestPost("/v1/video/follow", params, true, new ResponseCallback() {
            @Override
            public void onError(int errorCode, String errorMsg, Object... data) {
                FollowCallback localCallback = callbackRef.get();
                if (localCallback != null) {
                    localCallback.onFollowError(errorCode, errorMsg, startFinal);
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                long nextOffset = data.optLong("nextCursor");
                JSONArray videoArr = data.optJSONArray("videoList");
                // Defaults to -1 when the server omits it. A caller that feeds this back into
                // loadFollowFeed will then omit latestTimestamp, because only positive values are
                // sent.
                long latestTimestamp = data.optLong("latestTimestamp", -1);
                // Defaults to 0 when the server does not report how many videos were updated.
                int updatedNumber = data.optInt("updatedNumber", 0);
                List<ShortVideoInfo> videoList = new ArrayList<>();
                if (videoArr != null) {
                    for (int i = 0; i < videoArr.length(); i++) {
                        ShortVideoInfo info = ShortVideoInfo.fromJson(videoArr.optJSONObject(i));
                        if (info != null) {
                            videoList.add(info);
                        }
                    }
                }
                // The total argument is fixed at -1 because no total is read from the follow
                // response.
                FollowCallback localCallback = callbackRef.get();
                if (localCallback != null) {
                    // extras: number of updated videos, then the latest timestamp
                    localCallback.onFollowLoaded(videoList, startFinal, nextOffset, -1, updatedNumber, latestTimestamp);
                }
            }
        });
    }
}
