/*
 * Holds every video, like, comment, report, upload session and stored object in this instance's
 * maps and lists, guarded by its own monitor, with one counter giving ids to videos, likes and
 * comments alike. An upload is a signature call, then a PUT under /cos carrying the returned
 * sessionToken, then an add whose videoUrl must name that stored object. Feeds, topics, counts and
 * notices are all rebuilt from these collections on each call, and deleting a video also drops its
 * likes and comments.
 */
package stubserver.routes;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.State;
import stubserver.StubServer;

/**
 * The short-video paths: upload credentials and the object store the upload lands in (COS), the
 * published videos and their feeds (recommended, nearby, followed, topic, a user's works and likes),
 * views and shares, search, topics, likes, comments and replies, reports, and the comment and like
 * notices of a publisher. The main API answers in "error_result"/"data"; the core and comment
 * services answer with "state".
 */
public final class VideoRoutes {
    private static final String API = "/api";
    private static final String CORE = "/govideo_live_core";
    private static final String CMT = "/govideo_live_cmt";
    private static final long CREDENTIAL_LIFE_S = 30 * 60;

    private final State state;
    private final SecureRandom random = new SecureRandom();
    /** Session tokens handed out for uploads, with their end in seconds. */
    private final Map<String, Long> sessions = new LinkedHashMap<>();
    /** Stored objects by their path under /cos. */
    private final Map<String, byte[]> objects = new LinkedHashMap<>();
    /** Videos by id, oldest first. */
    private final Map<String, JSONObject> videos = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> topics = new LinkedHashMap<>();
    /** Likes: {likeId, videoId, userId, createTime}, oldest first. */
    private final List<JSONObject> likes = new ArrayList<>();
    /** Comments: the fields a comment is sent with plus id, names, avatar and time, oldest first. */
    private final List<JSONObject> comments = new ArrayList<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private long lastId;

    private VideoRoutes(State state) {
        this.state = state;
    }

    public static void install(StubServer server) {
        VideoRoutes r = new VideoRoutes(server.state);
        r.topic(1, "Dance", "Show your moves");
        r.topic(2, "Travel", "Places you have been");
        server.on("POST", API + "/v1/video/signature", r::signature);
        server.on("PUT", "/cos/**", r::putObject);
        server.on("GET", "/cos/**", r::getObject);
        server.on("POST", API + "/v1/video/add", r::addVideo);
        server.on("POST", API + "/v1/video/recommend", c -> r.feed(c, r.all(), false));
        server.on("POST", API + "/v1/video/nearby", c -> r.feed(c, r.all(), false));
        server.on("POST", API + "/v1/video/follow", r::followFeed);
        server.on("POST", API + "/v1/video/mine", c -> r.feed(c, r.byPublisher(r.me(c)), true));
        server.on("POST", API + "/v1/video/other", c -> r.feed(c, r.byPublisher(c.json().optString("otherUserId")), true));
        server.on("POST", API + "/v1/video/like", c -> r.feed(c, r.likedBy(r.me(c)), true));
        server.on("POST", API + "/v1/video/delete", r::deleteVideo);
        server.on("POST", API + "/v1/video/action", r::action);
        server.on("POST", API + "/v1/video/verify", r::verify);
        server.on("POST", API + "/v1/search", r::search);
        server.on("POST", CORE + "/v1/topic/hot", r::hotTopics);
        server.on("POST", CORE + "/v1/topic/list", r::topicList);
        server.on("POST", CORE + "/v1/topic/videos", r::topicVideos);
        server.on("POST", CMT + "/v1/like", r::like);
        server.on("POST", CMT + "/v1/like/cancel", r::unlike);
        server.on("POST", CMT + "/v1/video/related/info/count", r::counts);
        server.on("POST", CMT + "/v1/comment", r::comment);
        server.on("POST", CMT + "/v1/comment/cancel", r::deleteComment);
        server.on("POST", CMT + "/v1/comment/content/list", r::commentList);
        server.on("POST", CMT + "/v1/accusation", r::report);
        server.on("POST", CMT + "/v1/comment/user/notice/list", r::commentNotices);
        server.on("POST", CMT + "/v1/like/user/notice/list", r::likeNotices);
    }

    private void topic(int id, String title, String introduce) {
        try {
            topics.put(id, new JSONObject().put("topicId", id).put("title", title).put("introduce", introduce));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // answers

    private static JSONObject api(Object data) throws JSONException {
        return new JSONObject().put("error_result", new JSONObject().put("error_code", "SUCCESS").put("error_msg", ""))
                .put("data", data);
    }

    private static JSONObject apiError(String code, String message) throws JSONException {
        return new JSONObject().put("error_result", new JSONObject().put("error_code", code).put("error_msg", message));
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("state", "success").put("errorCode", 0).put("message", "");
    }

    private static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("state", "fail").put("errorCode", code).put("message", message);
    }

    /** The signed-in user of the call, or null. */
    private String me(Call call) {
        return state.userOf(call.header("X-Auth-Token"));
    }

    private synchronized long nextId() {
        return ++lastId;
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    // upload

    private Object signature(Call call) throws JSONException {
        if (me(call) == null) {
            return apiError("ACCESS_TOKEN_ERROR", "not signed in");
        }
        String token = hex(16);
        long expires = System.currentTimeMillis() / 1000 + CREDENTIAL_LIFE_S;
        synchronized (this) {
            sessions.put(token, expires);
        }
        return api(new JSONObject().put("sessionToken", token).put("tmpSecretId", "AKID" + hex(8))
                .put("tmpSecretKey", hex(16)).put("region", "ap-singapore").put("expiredTime", expires));
    }

    /**
     * Unlike the COS service, which also verifies each request's signature made with the temporary
     * secret key, this stub accepts a PUT on the session token alone, checking only that the token
     * was handed out here and has not yet expired.
     */
    private Object putObject(Call call) throws JSONException {
        Long expires;
        synchronized (this) {
            expires = sessions.get(call.header("x-cos-security-token"));
        }
        if (expires == null || expires < System.currentTimeMillis() / 1000) {
            return call.fail(403, "AccessDenied");
        }
        if (call.body.length == 0) {
            return call.fail(400, "EmptyObject");
        }
        synchronized (this) {
            objects.put(call.path, call.body);
        }
        return null;
    }

    private synchronized Object getObject(Call call) throws JSONException {
        byte[] body = objects.get(call.path);
        return body != null ? body : call.fail(404, "NoSuchKey");
    }

    /** Whether url names an object stored here. */
    private synchronized boolean stored(String url) {
        int at = url == null ? -1 : url.indexOf("/cos/");
        return at >= 0 && objects.containsKey(url.substring(at));
    }

    // videos

    private Object addVideo(Call call) throws JSONException {
        String me = me(call);
        if (me == null) {
            return apiError("ACCESS_TOKEN_ERROR", "not signed in");
        }
        JSONObject info = call.json().optJSONObject("videoInfo");
        if (info == null || !stored(info.optString("videoUrl"))) {
            return apiError("VIDEO_NOT_UPLOADED", "the video file is not in the store");
        }
        JSONObject user = state.user(me);
        JSONObject video = new JSONObject().put("videoId", String.valueOf(nextId())).put("publisherId", me)
                .put("publisherName", user == null ? "" : user.optString("name"))
                .put("publisherAvatar", user == null ? "" : user.optString("headpic"))
                .put("publishTime", System.currentTimeMillis()).put("videoUrl", info.optString("videoUrl"))
                .put("staticCover", info.optString("staticCover")).put("title", info.optString("title"))
                .put("resolution", info.optString("resolution")).put("topicId", info.optInt("topicId", -1))
                .put("viewsNum", 0).put("shareNum", 0);
        synchronized (this) {
            videos.put(video.getString("videoId"), video);
        }
        return api(new JSONObject().put("videoId", video.getString("videoId")));
    }

    /** Newest first. */
    private synchronized List<JSONObject> all() {
        List<JSONObject> list = new ArrayList<>(videos.values());
        java.util.Collections.reverse(list);
        return list;
    }

    private List<JSONObject> byPublisher(String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject video : all()) {
            if (video.optString("publisherId").equals(userId)) {
                list.add(video);
            }
        }
        return list;
    }

    private synchronized List<JSONObject> likedBy(String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = likes.size() - 1; i >= 0; i--) {
            JSONObject video = videos.get(likes.get(i).optString("videoId"));
            if (likes.get(i).optString("userId").equals(userId) && video != null) {
                list.add(video);
            }
        }
        return list;
    }

    /** A page of list from the offset "start": videoList, nextCursor (-1 at the end) and total. */
    private static JSONObject page(Call call, List<JSONObject> list, String key) throws JSONException {
        JSONObject body = call.json();
        int start = Math.max(0, body.optInt("start"));
        int size = body.optInt("size", 20) <= 0 ? 20 : body.optInt("size", 20);
        JSONArray items = new JSONArray();
        for (int i = start; i < Math.min(list.size(), start + size); i++) {
            items.put(list.get(i));
        }
        return new JSONObject().put(key, items).put("total", list.size())
                .put("nextCursor", start + size < list.size() ? start + size : -1);
    }

    private Object feed(Call call, List<JSONObject> list, boolean signedIn) throws JSONException {
        if (signedIn && me(call) == null) {
            return apiError("ACCESS_TOKEN_ERROR", "not signed in");
        }
        return api(page(call, list, "videoList"));
    }

    private Object followFeed(Call call) throws JSONException {
        String me = me(call);
        if (me == null) {
            return apiError("ACCESS_TOKEN_ERROR", "not signed in");
        }
        Set<String> followings = state.followingsOf(me);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject video : all()) {
            if (followings.contains(video.optString("publisherId"))) {
                list.add(video);
            }
        }
        long since = call.json().optLong("latestTimestamp", 0);
        int updated = 0;
        for (JSONObject video : list) {
            updated += video.optLong("publishTime") > since ? 1 : 0;
        }
        return api(page(call, list, "videoList").put("updatedNumber", updated)
                .put("latestTimestamp", list.isEmpty() ? since : list.get(0).optLong("publishTime")));
    }

    private Object deleteVideo(Call call) throws JSONException {
        String videoId = call.json().optString("videoId");
        synchronized (this) {
            JSONObject video = videos.get(videoId);
            if (video == null) {
                return apiError("VIDEO_NOT_FOUND", "no such video");
            }
            if (!video.optString("publisherId").equals(me(call))) {
                return apiError("PERMISSION_DENIED", "only the publisher deletes a video");
            }
            videos.remove(videoId);
            removeOf(likes, videoId);
            removeOf(comments, videoId);
        }
        return api(new JSONObject());
    }

    private static void removeOf(Collection<JSONObject> list, String videoId) {
        for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
            if (it.next().optString("videoId").equals(videoId)) {
                it.remove();
            }
        }
    }

    /** actionType 1 is a view, 2 a share. */
    private Object action(Call call) throws JSONException {
        JSONObject body = call.json();
        synchronized (this) {
            JSONObject video = videos.get(body.optString("videoId"));
            if (video == null) {
                return apiError("VIDEO_NOT_FOUND", "no such video");
            }
            String key = body.optInt("actionType") == 2 ? "shareNum" : "viewsNum";
            video.put(key, video.optInt(key) + 1);
        }
        return api(new JSONObject());
    }

    private synchronized Object verify(Call call) throws JSONException {
        boolean exists = videos.containsKey(call.json().optString("videoId"));
        return api(new JSONObject().put("allowedToPlay", exists).put("reason", exists ? "" : "the video was deleted"));
    }

    private Object search(Call call) throws JSONException {
        String keyword = call.json().optString("keyword").toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject video : all()) {
            if (!keyword.isEmpty() && video.optString("title").toLowerCase().contains(keyword)) {
                found.add(video);
            }
        }
        JSONArray topicList = new JSONArray();
        for (JSONObject topic : topicsWithVideos()) {
            if (!keyword.isEmpty() && topic.optString("title").toLowerCase().contains(keyword)) {
                topicList.put(topic);
            }
        }
        return api(page(call, found, "videoList").put("topicList", topicList));
    }

    // topics

    private List<JSONObject> topicVideos(int topicId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject video : all()) {
            if (video.optInt("topicId") == topicId) {
                list.add(video);
            }
        }
        return list;
    }

    /** Each topic with its video count and its three newest videos. */
    private List<JSONObject> topicsWithVideos() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        List<JSONObject> seeded;
        synchronized (this) {
            seeded = new ArrayList<>(topics.values());
        }
        for (JSONObject topic : seeded) {
            List<JSONObject> ofTopic = topicVideos(topic.getInt("topicId"));
            JSONObject copy = new JSONObject(topic.toString()).put("videoNum", ofTopic.size())
                    .put("topVideoList", new JSONArray(ofTopic.subList(0, Math.min(3, ofTopic.size()))));
            if (!ofTopic.isEmpty()) {
                copy.put("coverPictureUrl", ofTopic.get(0).optString("staticCover"))
                        .put("coverPictureResolution", ofTopic.get(0).optString("resolution"));
            }
            list.add(copy);
        }
        return list;
    }

    private Object hotTopics(Call call) throws JSONException {
        List<JSONObject> list = topicsWithVideos();
        list.sort((a, b) -> b.optInt("videoNum") - a.optInt("videoNum"));
        return ok().put("data", page(call, list, "topicList"));
    }

    private Object topicList(Call call) throws JSONException {
        return ok().put("data", new JSONArray(topicsWithVideos()));
    }

    private Object topicVideos(Call call) throws JSONException {
        return ok().put("data", page(call, topicVideos(call.json().optInt("topicId")), "videoList"));
    }

    // likes

    private Object like(Call call) throws JSONException {
        String me = me(call);
        String videoId = call.json().optString("videoId");
        synchronized (this) {
            if (me == null || !videos.containsKey(videoId)) {
                return fail(me == null ? 401 : 404, me == null ? "not signed in" : "no such video");
            }
            JSONObject existing = likeOf(videoId, me);
            if (existing != null) {
                return ok().put("likeId", existing.getLong("likeId"));
            }
            long likeId = nextId();
            likes.add(new JSONObject().put("likeId", likeId).put("videoId", videoId).put("userId", me)
                    .put("createTime", System.currentTimeMillis()));
            return ok().put("likeId", likeId);
        }
    }

    private JSONObject likeOf(String videoId, String userId) {
        for (JSONObject like : likes) {
            if (like.optString("videoId").equals(videoId) && like.optString("userId").equals(userId)) {
                return like;
            }
        }
        return null;
    }

    private Object unlike(Call call) throws JSONException {
        String me = me(call);
        JSONObject body = call.json();
        synchronized (this) {
            JSONObject like = likeOf(body.optString("videoId"), me);
            if (like == null || like.optLong("likeId") != body.optLong("likeId")) {
                return fail(404, "no such like");
            }
            likes.remove(like);
        }
        return ok().put("likeId", -1);
    }

    private Object counts(Call call) throws JSONException {
        String me = me(call);
        JSONArray ids = call.json().optJSONArray("videoIds");
        JSONObject info = new JSONObject();
        synchronized (this) {
            for (int i = 0; ids != null && i < ids.length(); i++) {
                String videoId = ids.optString(i);
                if (!videos.containsKey(videoId)) {
                    continue;
                }
                int likeCount = 0;
                for (JSONObject like : likes) {
                    likeCount += like.optString("videoId").equals(videoId) ? 1 : 0;
                }
                int commentCount = 0;
                for (JSONObject comment : comments) {
                    commentCount += comment.optString("videoId").equals(videoId) ? 1 : 0;
                }
                JSONObject mine = me == null ? null : likeOf(videoId, me);
                info.put(videoId, new JSONObject().put("videoId", videoId).put("likeCount", likeCount)
                        .put("commentCount", commentCount).put("isLike", mine != null)
                        .put("likeId", mine == null ? -1 : mine.getLong("likeId")));
            }
        }
        return ok().put("info", info);
    }

    // comments

    private Object comment(Call call) throws JSONException {
        String me = me(call);
        JSONObject sent = call.json().optJSONObject("comment");
        if (me == null) {
            return fail(401, "not signed in");
        }
        if (sent == null || sent.optString("content").trim().isEmpty()) {
            return fail(400, "empty comment");
        }
        synchronized (this) {
            if (!videos.containsKey(sent.optString("videoId"))) {
                return fail(404, "no such video");
            }
            long parentId = sent.optLong("parentId");
            JSONObject parent = parentId > 0 ? commentOf(parentId) : null;
            if (parentId > 0 && parent == null) {
                return fail(404, "no such comment to reply to");
            }
            String toUserId = parent != null ? parent.optString("fromUserId")
                    : videos.get(sent.optString("videoId")).optString("publisherId");
            JSONObject from = state.user(me);
            JSONObject to = state.user(toUserId);
            long id = nextId();
            comments.add(new JSONObject().put("id", id).put("videoId", sent.optString("videoId"))
                    .put("content", sent.optString("content")).put("fromUserId", me).put("toUserId", toUserId)
                    .put("parentId", parentId).put("fromName", from == null ? "" : from.optString("name"))
                    .put("headpic", from == null ? "" : from.optString("headpic"))
                    .put("toName", to == null ? "" : to.optString("name"))
                    .put("createTime", System.currentTimeMillis()).put("type", 1));
            return ok().put("commentId", id);
        }
    }

    private JSONObject commentOf(long id) {
        for (JSONObject comment : comments) {
            if (comment.optLong("id") == id) {
                return comment;
            }
        }
        return null;
    }

    /** The comment's writer or the video's publisher deletes a comment. */
    private Object deleteComment(Call call) throws JSONException {
        String me = me(call);
        JSONObject body = call.json();
        synchronized (this) {
            JSONObject comment = commentOf(body.optLong("commentId"));
            JSONObject video = videos.get(body.optString("videoId"));
            if (comment == null || video == null || !comment.optString("videoId").equals(body.optString("videoId"))) {
                return fail(404, "no such comment");
            }
            if (me == null || !(me.equals(comment.optString("fromUserId")) || me.equals(video.optString("publisherId")))) {
                return fail(403, "not the writer or the publisher");
            }
            comments.remove(comment);
        }
        return ok();
    }

    /** Newest first, ten a page, from the comment before startId (0: from the newest). */
    private Object commentList(Call call) throws JSONException {
        JSONObject body = call.json();
        String videoId = body.optString("videoId");
        long startId = body.optLong("startId");
        JSONArray page = new JSONArray();
        int total = 0;
        synchronized (this) {
            for (int i = comments.size() - 1; i >= 0; i--) {
                JSONObject comment = comments.get(i);
                if (!comment.optString("videoId").equals(videoId)) {
                    continue;
                }
                total++;
                if ((startId <= 0 || comment.optLong("id") < startId) && page.length() < 10) {
                    page.put(comment);
                }
            }
        }
        return ok().put("comments", page).put("total", total);
    }

    private Object report(Call call) throws JSONException {
        JSONObject accusation = call.json().optJSONObject("accusation");
        if (me(call) == null || accusation == null) {
            return fail(me(call) == null ? 401 : 400, "not signed in or nothing reported");
        }
        synchronized (this) {
            reports.add(accusation);
        }
        return ok();
    }

    // notices

    /**
     * Events on the signed-in user's videos by others, newest first, ten a page before startId
     * (0: from the newest), each with its video's fields; nextCursor is -1 after the last page.
     */
    private Object notices(Call call, List<JSONObject> events, String idKey, String arrayKey) throws JSONException {
        String me = me(call);
        if (me == null) {
            return fail(401, "not signed in");
        }
        long startId = call.json().optLong("startId");
        JSONArray page = new JSONArray();
        boolean more = false;
        synchronized (this) {
            for (int i = events.size() - 1; i >= 0; i--) {
                JSONObject event = events.get(i);
                JSONObject video = videos.get(event.optString("videoId"));
                String actor = event.has("fromUserId") ? event.optString("fromUserId") : event.optString("userId");
                if (video == null || !video.optString("publisherId").equals(me) || actor.equals(me)
                        || (startId > 0 && event.optLong(idKey) >= startId)) {
                    continue;
                }
                if (page.length() == 10) {
                    more = true;
                    break;
                }
                JSONObject notice = new JSONObject(video.toString());
                for (Iterator<String> keys = event.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    notice.put(key, event.get(key));
                }
                JSONObject user = state.user(actor);
                if (!notice.has("fromName")) {
                    notice.put("fromName", user == null ? "" : user.optString("name"))
                            .put("headpic", user == null ? "" : user.optString("headpic"));
                }
                page.put(notice);
            }
        }
        long next = more ? page.getJSONObject(page.length() - 1).getLong(idKey) : -1;
        return ok().put(arrayKey, page).put("nextCursor", next);
    }

    private Object commentNotices(Call call) throws JSONException {
        return notices(call, comments, "id", "comments");
    }

    private Object likeNotices(Call call) throws JSONException {
        return notices(call, likes, "likeId", "likes");
    }
}
