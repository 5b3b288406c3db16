/*
 * Fetches topic data over the core network client: a paged list of hot topics, a single unpaged
 * topic list, and a paged list of short videos under one topic. Each method builds a JSON body,
 * posts it, parses the reply into beans on success and passes the result to a listener held only
 * through a WeakReference. A listener that has been garbage-collected before the reply arrives
 * receives nothing. The requested page is passed back to the listener as the position argument on
 * both success and failure, so callers can match replies to the requests that produced them.
 */
package com.cs.glive.api;

import com.cs.glive.app.callback.ShortVideoCallback;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.common.bean.TopicInfo;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.GsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicApi {
    /**
     * Receives topic results. For hot topics, nextCursor and total are -1 when the reply omits
     * them; for the unpaged list, position is always 0 and both are always -1.
     */
    public interface TopicListener {
        void onFailure(int errorCode, String data, long position);

        void onTopicsLoaded(List<TopicInfo> models, long position, long nextCursor, int total);
    }

    public static void loadHotTopics(final long page, int size, final TopicListener listener) {
        final WeakReference<TopicListener> weakReference = new WeakReference<>(listener);
        JSONObject data = new JSONObject();
        try {
            data.put("start", page);
            data.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().getCoreApi().requestPost("/v1/topic/hot", data, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject returnData = data.optJSONObject("data");
                JSONArray topics = returnData.optJSONArray("topicList");
                List<TopicInfo> models = new ArrayList<>();
                // A missing topicList yields an empty list rather than a null one. Entries whose
                // parse gives null are dropped, so the list can be shorter than the array.
                if (topics != null) {
                    for (int i = 0; i < topics.length(); i++) {
                        TopicInfo model = GsonUtils.fromJson(topics.optJSONObject(i).toString(), TopicInfo.class);
                        if (model != null) {
                            models.add(model);
                        }
                    }
                }
                // -1 is the fallback here when the reply lacks the field; loadTopicVideos reads
                // the same fields without a fallback.
                long nextCursor = returnData.optLong("nextCursor", -1);
                int total = returnData.optInt("total", -1);
                TopicListener listener = weakReference.get();
                if (listener != null) {
                    listener.onTopicsLoaded(models, page, nextCursor, total);
                }
            }

            @Override
            public void onError(int errorCode, String data, Object... args) {
                TopicListener listener = weakReference.get();
                if (listener != null) {
                    listener.onFailure(errorCode, data, page);
                }
            }
        });
    }

    public static void loadTopics(final TopicListener listener) {
        final WeakReference<TopicListener> weakReference = new WeakReference<>(listener);
        // No body is sent, and the reply's data field is itself the topic array rather than an
        // object wrapping it.
        NetworkManager.getInstance().getCoreApi().requestPost("/v1/topic/list", null, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONArray topics = data.optJSONArray("data");
                List<TopicInfo> models = new ArrayList<>();
                if (topics != null) {
                    for (int i = 0; i < topics.length(); i++) {
                        TopicInfo model = GsonUtils.fromJson(topics.optJSONObject(i).toString(), TopicInfo.class);
                        if (model != null) {
                            models.add(model);
                        }
                    }
                }
                TopicListener listener = weakReference.get();
                if (listener != null) {
                    // The fixed values 0, -1 and -1 mark this as one unpaged result with no cursor
                    // or total.
                    listener.onTopicsLoaded(models, 0, -1, -1);
                }
            }

            @Override
            public void onError(int errorCode, String data, Object... args) {
                TopicListener listener = weakReference.get();
                if (listener != null) {
                    listener.onFailure(errorCode, data, 0);
                }
            }
        });
    }

    public static void loadTopicVideos(int topicId, final long page, int size, final ShortVideoCallback callback) {
        final WeakReference<ShortVideoCallback> weakReference = new WeakReference<>(callback);
        JSONObject data = new JSONObject();
        try {
            data.put("topicId", topicId);
            data.put("start", page);
            data.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkManager.getInstance().getCoreApi().requestPost("/v1/topic/videos", data, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject info = data.optJSONObject("data");
                // Without a fallback, optLong and optInt return 0 when the field is absent, so
                // absence is reported here as 0 rather than the -1 used for hot topics.
                long nextCursor = info.optLong("nextCursor");
                int total = info.optInt("total");
                JSONArray videos = info.optJSONArray("videoList");
                List<ShortVideoInfo> videoInfos = new ArrayList<>();
                if (videos != null) {
                    for (int i = 0; i < videos.length(); i++) {
                        // ShortVideoInfo.fromJson takes the JSONObject directly rather than a
                        // string. Null results are skipped, so the list can hold fewer videos than
                        // videoList.
                        ShortVideoInfo videoInfo = ShortVideoInfo.fromJson(videos.optJSONObject(i));
                        if (videoInfo != null) {
                            videoInfos.add(videoInfo);
                        }
                    }
                }
                ShortVideoCallback callback = weakReference.get();
                if (callback != null) {
                    callback.onVideoListLoaded(videoInfos, page, nextCursor, total);
                }
            }

            @Override
            public void onError(int errorCode, String data, Object... args) {
                ShortVideoCallback callback = weakReference.get();
                if (callback != null) {
                    callback.onError(errorCode, data, page);
                }
            }
        });
    }
}
