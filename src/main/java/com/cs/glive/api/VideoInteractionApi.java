/*
 * Sends short-video interactions over the comment network client: liking and unliking, batch
 * lookup of per-video related counts, posting, cancelling and listing comments, filing a report,
 * and listing comment and like notices. Each call builds a JSON body, posts it, and in the reply
 * callback resolves a weakly held listener, so results for a collected listener are dropped
 * without error. Paged calls take a start id and return a cursor for the next call. The notice
 * lists read nextCursor from the reply, while the comment list derives it from the last comment on
 * the page. Comment cancel and report share NetworkManager.ErrorCallback, which receives either
 * onComplete or onError.
 */
package com.cs.glive.api;

import com.cs.glive.app.shortvideo.common.bean.CommentContent;
import com.cs.glive.app.shortvideo.common.bean.CommentProfile;
import com.cs.glive.app.shortvideo.common.bean.ReportInfo;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.common.bean.VideoRelatedCount;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.GsonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoInteractionApi {
    public interface LikeListener {
        void onFailure(int errorCode, String data);

        void onLikeUpdated(long likeId);
    }

    /**
     * countMap is keyed by video id and holds only the ids whose counts parsed.
     */
    public interface RelatedCountListener {
        void onFailure(int errorCode, String data);

        void onCountsLoaded(HashMap<String, VideoRelatedCount> countMap);
    }

    public interface CommentPostListener {
        void onFailure(int errorCode, String data);

        void onCommentPosted(long commentId);
    }

    public interface CommentListListener {
        void onFailure(int errorCode, String data);

        /**
         * startId is the requested start converted to a string. nextCursor is "-1" when no further
         * page is expected, and total is the reply's total, or 0 when it is absent.
         */
        void onCommentsLoaded(ArrayList<CommentContent> comments, String startId, String nextCursor, int total);
    }

    public interface NoticeListener {
        void onFailure(int errorCode, String data);

        /**
         * nextCursor comes straight from the reply and is 0 when the field is absent.
         */
        void onNoticesLoaded(List<ShortVideoInfo> models, long nextCursor);
    }

    /**
     * @param likeId if like action isLike, ignore this param.
     */
    public static void likeVideo(final String videoId, final boolean isLike, long likeId, final LikeListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("videoId", videoId);
            // A like sends only the video id. A cancel also needs the likeId returned by an
            // earlier like, and the same flag chooses between the like and cancel endpoints.
            if (!isLike) {
                params.put("likeId", likeId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<LikeListener> callbackRef = new WeakReference<>(listener);

        String apiName = isLike ? "/v1/like" : "/v1/like/cancel";

        NetworkManager.getInstance().getCmtApi().requestPost(apiName, params, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                LikeListener ls = callbackRef.get();
                if (ls != null) {
                    // -1 is passed when the reply has no likeId.
                    ls.onLikeUpdated(data.optLong("likeId", -1));
                }
            }

            @Override
            public void onError(int errorCode, String data, Object... args) {
                LikeListener callback = callbackRef.get();
                if (callback != null) {
                    callback.onFailure(errorCode, data);
                }
            }
        });
    }

    public static void queryRelatedCounts(final Set<String> videoIds, final RelatedCountListener listener) {
        JSONObject params = new JSONObject();
        try {
            // The set becomes a JSON array of ids, in the set's own iteration order.
            params.put("videoIds", new JSONArray(videoIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final WeakReference<RelatedCountListener> callbackRef = new WeakReference<>(listener);

        String apiName = "/v1/video/related/info/count";
        NetworkManager.getInstance().getCmtApi().requestPost(apiName, params, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // A null reply calls neither callback, so the caller hears nothing in that case.
                if (data != null) {
                    final HashMap<String, VideoRelatedCount> countMap = new HashMap<>();
                    JSONObject infoData = data.optJSONObject("info");
                    // The loop walks the caller's set at the time the reply arrives, so ids added
                    // or removed after the call change which entries are looked up. Each id's
                    // entry under info is read as a string and parsed, and ids whose parse yields
                    // null are left out of the map.
                    for (String videoId : videoIds) {
                        VideoRelatedCount relatedCount = GsonUtils.fromJson(infoData.optString(videoId), VideoRelatedCount.class);
                        if (relatedCount != null) {
                            countMap.put(videoId, relatedCount);
                        }
                    }
                    RelatedCountListener ls = callbackRef.get();
                    if (ls != null) {
                        ls.onCountsLoaded(countMap);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String data, Object... args) {
                RelatedCountListener callback = callbackRef.get();
                if (callback != null) {
                    callback.onFailure(errorCode, data);
                }
            }
        });
    }

    public static void postComment(CommentProfile profile, final CommentPostListener listener) {
        JSONObject data = new JSONObject();
        try {
            // The profile is serialized with Gson and parsed back into a JSONObject, so it nests
            // as an object under comment rather than as an escaped string.
            data.put("comment", new JSONObject(GsonUtils.toJson(profile)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final WeakReference<CommentPostListener> callbackRef = new WeakReference<>(listener);
        NetworkManager.getInstance().getCmtApi().requestPost("/v1/comment", data, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // optLong gives 0 when commentId is absent.
                long commentId = data.optLong("commentId");
                CommentPostListener ls = callbackRef.get();
                if (ls != null) {
                    ls.onCommentPosted(commentId);
                }
            }

            @Override
            public void onError(int errorCode, String data, Object... args) {
                CommentPostListener callback = callbackRef.get();
                if (callback != null) {
                    callback.onFailure(errorCode, data);
                }
            }
        });
    }

    /**
     * Deletes a comment identified by both its video id and its comment id, and reports success
     * through onComplete with no payload.
     */
    public static void cancelComment(String videoId, long commentId, final NetworkManager.ErrorCallback listener) {
        JSONObject data = new JSONObject();
        try {
            data.put("videoId", videoId);
            data.put("commentId", commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final WeakReference<NetworkManager.ErrorCallback> callbackRef = new WeakReference<>(listener);
        NetworkManager.getInstance().getCmtApi().requestPost("/v1/comment/cancel", data, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                NetworkManager.ErrorCallback ls = callbackRef.get();
                if (ls != null) {
                    ls.onComplete();
                }
            }

            @Override
            public void onError(int errorCode, String data, Object... args) {
                NetworkManager.ErrorCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(errorCode, data);
                }
            }
        });
    }

    /**
     * @param videoId   id of the short video
     */
    public static void loadComments(String videoId, final long startPage, final CommentListListener listener) {
        JSONObject data = new JSONObject();
        try {
            data.put("videoId", videoId);
            // The start value is sent under the key startId and is also passed back as a string in
            // both callbacks.
            data.put("startId", startPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final WeakReference<CommentListListener> callbackRef = new WeakReference<>(listener);
        NetworkManager.getInstance().getCmtApi().requestPost("/v1/comment/content/list", data, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (data != null) {
                    try {
                        ArrayList<CommentContent> commentContents = new ArrayList<>();
                        JSONArray comments = data.optJSONArray("comments");
                        int total = data.optInt("total");
                        // Every element is kept, even one whose parse gives null. If get throws
                        // JSONException, it is caught below and the listener is never called for
                        // that page.
                        if (comments != null && comments.length() > 0) {
                            for (int index = 0; index < comments.length(); index++) {
                                String commentStr = comments.get(index).toString();
                                CommentContent commentContent = GsonUtils.fromJson(commentStr, CommentContent.class);
                                commentContents.add(commentContent);
                            }
                        }
                        CommentListListener ls = callbackRef.get();
                        if (ls != null) {
                            // Only a page of at least 10 comments continues from the last comment's id
                            String nextCursor = "-1";
                            // For example, 12 comments whose last comment has id 870 give the
                            // cursor "870", while 9 comments give "-1" even when total is larger.
                            if (!commentContents.isEmpty() && commentContents.size() >= 10) {
                                nextCursor = String.valueOf(commentContents.get(commentContents.size() - 1).getCommentId());
                            }
                            ls.onCommentsLoaded(commentContents, String.valueOf(startPage), nextCursor, total);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String data, Object... args) {
                CommentListListener callback = callbackRef.get();
                if (callback != null) {
                    // The requested start, not the server message, is passed as the data argument.
                    callback.onFailure(errorCode, String.valueOf(startPage));
                }
            }
        });
    }

    public static void reportAccusation(ReportInfo info, final NetworkManager.ErrorCallback listener) {
        JSONObject data = new JSONObject();
        try {
            data.put("accusation", new JSONObject(GsonUtils.toJson(info)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final WeakReference<NetworkManager.ErrorCallback> callbackRef = new WeakReference<>(listener);
        NetworkManager.getInstance().getCmtApi().requestPost("/v1/accusation", data, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                NetworkManager.ErrorCallback ls = callbackRef.get();
                if (ls != null) {
                    ls.onComplete();
                }
            }

            @Override
            public void onError(int errorCode, String data, Object... args) {
                NetworkManager.ErrorCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onError(errorCode, data);
                }
            }
        });
    }

    /**
     * Loads a page of comment notices starting at startId. Each element of the reply's comments
     * array is read twice, once as a CommentContent and once as the ShortVideoInfo it is attached
     * to.
     */
    public static void loadCommentNotices(long startId, final NoticeListener listener) {
        final WeakReference<NoticeListener> callbackRef = new WeakReference<>(listener);
        JSONObject data = new JSONObject();
        try {
            data.put("startId", startId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().getCmtApi().requestPost("/v1/comment/user/notice/list", data, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The listener is resolved before parsing, so the result is still delivered even
                // if the listener becomes unreachable while the page is being parsed.
                NoticeListener listener = callbackRef.get();
                if (data != null) {
                    try {
                        List<ShortVideoInfo> models = new ArrayList<>();
                        JSONArray commentArray = data.optJSONArray("comments");
                        long nextCursor = data.optLong("nextCursor");
                        if (commentArray != null && commentArray.length() > 0) {
                            for (int i = 0; i < commentArray.length(); i++) {
                                CommentContent commentContent = GsonUtils.fromJson(commentArray.get(i).toString(), CommentContent.class);
                                ShortVideoInfo info = ShortVideoInfo.fromJson(commentArray.getJSONObject(i));
                                // Only elements that parse both ways are kept, with the comment
                                // set as the video's top comment. getJSONObject throws for a
                                // non-object element, which abandons the whole page with no
                                // callback.
                                if (commentContent != null && info != null) {
                                    info.setTopComment(commentContent);
                                    models.add(info);
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onNoticesLoaded(models, nextCursor);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String data, Object... args) {
                NoticeListener callback = callbackRef.get();
                if (callback != null) {
                    callback.onFailure(errorCode, data);
                }
            }
        });
    }

    /**
     * Like counterpart of loadCommentNotices: it reads the likes array and attaches each element's
     * VideoRelatedCount to its video instead of a top comment.
     */
    public static void loadLikeNotices(long startId, final NoticeListener listener) {
        final WeakReference<NoticeListener> callbackRef = new WeakReference<>(listener);
        JSONObject data = new JSONObject();
        try {
            data.put("startId", startId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.getInstance().getCmtApi().requestPost("/v1/like/user/notice/list", data, true, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                NoticeListener listener = callbackRef.get();
                if (data != null) {
                    try {
                        List<ShortVideoInfo> models = new ArrayList<>();
                        JSONArray likeArray = data.optJSONArray("likes");
                        long nextCursor = data.optLong("nextCursor");
                        if (likeArray != null && likeArray.length() > 0) {
                            for (int i = 0; i < likeArray.length(); i++) {
                                VideoRelatedCount relatedCount = GsonUtils.fromJson(likeArray.get(i).toString(), VideoRelatedCount.class);
                                ShortVideoInfo info = ShortVideoInfo.fromJson(likeArray.getJSONObject(i));
                                if (relatedCount != null && info != null) {
                                    info.setRelatedCount(relatedCount);
                                    models.add(info);
                                }
                            }
                        }
                        if (listener != null) {
                            listener.onNoticesLoaded(models, nextCursor);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String data, Object... args) {
                NoticeListener callback = callbackRef.get();
                if (callback != null) {
                    callback.onFailure(errorCode, data);
                }
            }
        });
    }
}
