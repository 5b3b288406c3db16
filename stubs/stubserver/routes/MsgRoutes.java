package stubserver.routes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.StubServer;

/**
 * Server stand-in, messages: the relay of the Tencent IM stand-in (com.tencent.TIMManager) under
 * /im -- sessions, one-to-one and group (live room) messages, history, read marks and black lists;
 * answers carry "code" 0, or an IM error code and a "message". Under /fcm, the push service of the
 * push SDK stand-in (com.tortetix.firebasesdk): device tokens, topics and receipts. Under /api, the
 * app's paths for messages: the friends list (followed users, 20 a page), pulling the push messages
 * kept for a user, and the live-push switch of each followed anchor.
 */
public final class MsgRoutes {
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_KICKED = 6208;
    static final int ERR_SIG = 70009;
    static final int ERR_NOT_MEMBER = 10007;
    static final int ERR_ALREADY_MEMBER = 10013;
    static final int ERR_IN_BLACKLIST = 20007;

    private static MsgRoutes instance;

    private final StubServer server;
    /** Every message, in the order of its seq. */
    private final List<JSONObject> messages = new ArrayList<>();
    private long seq;
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> sessionOfUser = new HashMap<>();
    private final Map<String, Set<String>> groups = new HashMap<>();
    private final Map<String, Map<String, Long>> reads = new HashMap<>();
    private final Map<String, Map<String, Long>> cleared = new HashMap<>();
    private final Map<String, Set<String>> removed = new HashMap<>();
    private final Map<String, Set<String>> blackLists = new HashMap<>();
    private final Map<String, Set<String>> topicsOfToken = new HashMap<>();
    private final Set<String> receipts = new LinkedHashSet<>();
    /** Push messages kept for each user, oldest first. */
    private final Map<String, List<JSONObject>> pushMessages = new HashMap<>();
    /** The anchors whose live push each user has turned off, and the users who turned off all. */
    private final Map<String, Set<String>> pushOff = new HashMap<>();
    private final Set<String> allPushOff = new LinkedHashSet<>();

    private MsgRoutes(StubServer server) {
        this.server = server;
    }

    public static void install(StubServer server) {
        MsgRoutes routes = new MsgRoutes(server);
        instance = routes;
        server.on("POST", "/im/login", routes::login);
        server.on("POST", "/im/logout", call -> routes.withUser(call, user -> routes.logout(call)));
        server.on("POST", "/im/send", call -> routes.withUser(call, user -> routes.send(user, call.json())));
        server.on("GET", "/im/poll", call -> routes.withUser(call, user -> routes.poll(user, call)));
        server.on("GET", "/im/history", call -> routes.withUser(call, user -> routes.history(user, call)));
        server.on("POST", "/im/read", call -> routes.withUser(call, user -> routes.read(user, call.json())));
        server.on("POST", "/im/clear", call -> routes.withUser(call, user -> routes.clear(user, call.json())));
        server.on("POST", "/im/remove", call -> routes.withUser(call, user -> routes.remove(user, call.json())));
        server.on("POST", "/im/group/join", call -> routes.withUser(call, user -> routes.join(user, call.json())));
        server.on("POST", "/im/group/quit", call -> routes.withUser(call, user -> routes.quit(user, call.json())));
        server.on("POST", "/im/blacklist/add", call -> routes.withUser(call, user -> routes.blackList(user, call.json(), true)));
        server.on("POST", "/im/blacklist/delete", call -> routes.withUser(call, user -> routes.blackList(user, call.json(), false)));
        server.on("POST", "/fcm/token", call -> routes.pushToken());
        server.on("POST", "/fcm/topic/subscribe", call -> routes.topic(call, true));
        server.on("POST", "/fcm/topic/unsubscribe", call -> routes.topic(call, false));
        server.on("POST", "/fcm/received", routes::receipt);
        server.on("GET", "/api/v1/social/following", call -> routes.withApiUser(call, user -> routes.following(user, call)));
        server.on("GET", "/api/v1/social/following/all", call -> routes.withApiUser(call, user -> routes.followingIds(user)));
        server.on("POST", "/api/v1/push_message/pulling", call -> routes.withApiUser(call, user -> routes.pull(user, call.json())));
        server.on("GET", "/api/v1/push_message/live/config", call -> routes.withApiUser(call, user -> routes.pushConfig(user, call)));
        server.on("POST", "/api/v1/push_message/live/config", call -> routes.withApiUser(call, user -> routes.setPushConfig(user, call.json())));
        server.on("GET", "/api/v1/push_message/live/config/opening", call -> routes.withApiUser(call, user -> routes.openingIds(user)));
    }

    /**
     * A text message sent by the server itself (the official account "000003", "admin", ...) to a
     * user (type "C2C") or a group ("Group"), as the relay hands it on.
     */
    public static JSONObject sendText(String from, String type, String to, String text) throws JSONException {
        JSONObject body = new JSONObject().put("type", type).put("peer", to)
                .put("elems", new JSONArray().put(new JSONObject().put("type", "Text").put("text", text)));
        return instance.send(from, body);
    }

    /** A group notice from the relay: subtype TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE or TIM_GROUP_SYSTEM_CUSTOM_INFO. */
    public static JSONObject sendGroupSystem(String groupId, String subtype, String userData) throws JSONException {
        JSONObject body = new JSONObject().put("type", "Group").put("peer", groupId)
                .put("elems", new JSONArray().put(new JSONObject().put("type", "GroupSystem")
                        .put("group", groupId).put("subtype", subtype).put("user_data", userData)));
        return instance.send("@TIM#SYSTEM", body);
    }

    /**
     * Keeps a push message for a user until the app pulls it: id, title, content, icon, intent
     * {action} and extra (the message's JSON: send_id, message_type, show_type...).
     */
    public static void addPushMessage(String userId, JSONObject message) throws JSONException {
        synchronized (instance) {
            instance.pushMessages.computeIfAbsent(userId, k -> new ArrayList<>())
                    .add(new JSONObject(message.toString()).put("ts", System.currentTimeMillis()));
        }
    }

    private interface UserHandler {
        JSONObject handle(String user) throws Exception;
    }

    private Object withUser(Call call, UserHandler handler) throws Exception {
        String user;
        synchronized (this) {
            String session = call.header("X-IM-Session");
            user = session == null ? null : sessions.get(session);
            if (user == null) {
                return fail(session == null ? ERR_NOT_LOGGED_IN : ERR_KICKED, "not logged in");
            }
        }
        return handler.handle(user);
    }

    /** An app path: the user of the request's X-Auth-Token, else 401. */
    private Object withApiUser(Call call, UserHandler handler) throws Exception {
        String user = server.state.userOf(call.header("X-Auth-Token"));
        if (user == null) {
            call.status = 401;
            return apiResult("TOKEN_INVALID", "not signed in");
        }
        return handler.handle(user);
    }

    private static JSONObject apiResult(String code, String message) throws JSONException {
        return new JSONObject().put("error_result", new JSONObject().put("error_code", code).put("error_msg", message));
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 0);
    }

    private static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    /** Opens a session for a known user whose signature matches the one the app server handed out. */
    private synchronized JSONObject login(Call call) throws JSONException {
        JSONObject body = call.json();
        String identifier = body.optString("identifier");
        String sig = body.optString("user_sig");
        JSONObject user = server.state.user(identifier);
        // The signature is only compared as a string with the user's stored user_sign, and any
        // non-empty one passes for a user who has none; this differs from Tencent IM, which
        // verifies the UserSig's signature and expiry against the app's secret key.
        if (user == null || sig.isEmpty() || (user.has("user_sign") && !sig.equals(user.optString("user_sign")))) {
            return fail(ERR_SIG, "user sig does not verify");
        }
        String old = sessionOfUser.remove(identifier);
        if (old != null) {
            sessions.remove(old);
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, identifier);
        sessionOfUser.put(identifier, session);
        JSONArray kept = new JSONArray();
        for (JSONObject m : messages) {
            if (visible(identifier, m) && !m.optBoolean("online")) {
                kept.put(out(m));
            }
        }
        JSONObject readMarks = new JSONObject();
        for (Map.Entry<String, Long> e : marks(reads, identifier).entrySet()) {
            readMarks.put(e.getKey(), e.getValue().longValue());
        }
        return ok().put("session", session).put("seq", seq).put("messages", kept).put("reads", readMarks);
    }

    private synchronized JSONObject logout(Call call) throws JSONException {
        String user = sessions.remove(call.header("X-IM-Session"));
        sessionOfUser.remove(user);
        return ok();
    }

    private synchronized JSONObject send(String from, JSONObject body) throws JSONException {
        String type = body.optString("type");
        String peer = body.optString("peer");
        boolean online = body.optBoolean("online");
        if (peer.isEmpty() || !("C2C".equals(type) || "Group".equals(type))) {
            return fail(6017, "bad conversation");
        }
        JSONArray deliverTo = new JSONArray();
        if ("C2C".equals(type)) {
            if (set(blackLists, peer).contains(from)) {
                return fail(ERR_IN_BLACKLIST, "the receiver has blocked the sender");
            }
            if (sessionOfUser.containsKey(peer)) {
                deliverTo.put(peer);
            }
        } else {
            Set<String> members = set(groups, peer);
            if (!from.startsWith("@TIM#") && !members.contains(from)) {
                return fail(ERR_NOT_MEMBER, "not a member of the group");
            }
            for (String member : members) {
                if (sessionOfUser.containsKey(member)) {
                    deliverTo.put(member);
                }
            }
        }
        JSONObject m = new JSONObject().put("seq", ++seq)
                .put("unique_id", body.optString("unique_id", String.valueOf(seq)))
                .put("type", type).put("from", from).put("to", peer)
                .put("time", System.currentTimeMillis() / 1000)
                .put("elems", body.optJSONArray("elems") == null ? new JSONArray() : body.optJSONArray("elems"))
                .put("online", online).put("deliver_to", deliverTo);
        messages.add(m);
        return ok().put("seq", m.getLong("seq")).put("time", m.getLong("time"));
    }

    /** What the relay has for the user after the given seq, online messages included. */
    private synchronized JSONObject poll(String user, Call call) throws JSONException {
        long after = Long.parseLong(call.param("after") == null ? "0" : call.param("after"));
        JSONArray out = new JSONArray();
        for (JSONObject m : messages) {
            if (m.getLong("seq") > after && visible(user, m)) {
                out.put(out(m));
            }
        }
        return ok().put("seq", seq).put("messages", out);
    }

    /** A conversation's kept messages, newest first, before the given seq. */
    private synchronized JSONObject history(String user, Call call) throws JSONException {
        String key = call.param("type") + ":" + call.param("peer");
        int count = Integer.parseInt(call.param("count") == null ? "20" : call.param("count"));
        long before = call.param("before") == null ? Long.MAX_VALUE : Long.parseLong(call.param("before"));
        JSONArray out = new JSONArray();
        for (int i = messages.size() - 1; i >= 0 && out.length() < count; i--) {
            JSONObject m = messages.get(i);
            if (m.getLong("seq") < before && !m.optBoolean("online") && visible(user, m) && key.equals(key(user, m))) {
                out.put(out(m));
            }
        }
        return ok().put("messages", out);
    }

    private synchronized JSONObject read(String user, JSONObject body) throws JSONException {
        String key = body.optString("type") + ":" + body.optString("peer");
        Map<String, Long> userReads = marks(reads, user);
        userReads.put(key, Math.max(body.optLong("seq"), userReads.getOrDefault(key, 0L)));
        return ok();
    }

    private synchronized JSONObject clear(String user, JSONObject body) throws JSONException {
        marks(cleared, user).put(body.optString("type") + ":" + body.optString("peer"), seq);
        return ok();
    }

    private synchronized JSONObject remove(String user, JSONObject body) throws JSONException {
        set(removed, user).add(body.optString("unique_id"));
        return ok();
    }

    private synchronized JSONObject join(String user, JSONObject body) throws JSONException {
        if (!set(groups, body.optString("group")).add(user)) {
            return fail(ERR_ALREADY_MEMBER, "already a member of the group");
        }
        return ok();
    }

    private synchronized JSONObject quit(String user, JSONObject body) throws JSONException {
        if (!set(groups, body.optString("group")).remove(user)) {
            return fail(ERR_NOT_MEMBER, "not a member of the group");
        }
        return ok();
    }

    private synchronized JSONObject blackList(String user, JSONObject body, boolean add) throws JSONException {
        JSONArray ids = body.optJSONArray("identifiers");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (add) {
                set(blackLists, user).add(ids.getString(i));
            } else {
                set(blackLists, user).remove(ids.getString(i));
            }
        }
        return ok();
    }

    /** Followed users, a page at a time; the next page's query, or -1 after the last. */
    private JSONObject following(String user, Call call) throws JSONException {
        int size = Integer.parseInt(call.param("size") == null ? "20" : call.param("size"));
        int from = Integer.parseInt(call.param("from") == null ? "0" : call.param("from"));
        List<String> ids = new ArrayList<>(server.state.followingsOf(user));
        JSONArray users = new JSONArray();
        for (int i = from; i < Math.min(ids.size(), from + size); i++) {
            JSONObject followed = server.state.user(ids.get(i));
            JSONObject row = new JSONObject(followed == null ? new JSONObject().put("user_id", ids.get(i)).toString() : followed.toString());
            users.put(row.put("folllow_each_other", server.state.followingsOf(ids.get(i)).contains(user)));
        }
        String next = from + size < ids.size() ? "size=" + size + "&from=" + (from + size) : "-1";
        return apiResult("SUCCESS", "").put("following_users", users).put("next_page_query_param", next);
    }

    private JSONObject followingIds(String user) throws JSONException {
        return apiResult("SUCCESS", "").put("following_user_ids", new JSONArray(server.state.followingsOf(user)));
    }

    /** The user's push messages after begin_time, less those the app says it has (exclude). */
    private synchronized JSONObject pull(String user, JSONObject body) throws JSONException {
        long begin = body.optLong("begin_time", -1);
        Set<String> exclude = new LinkedHashSet<>();
        JSONArray have = body.optJSONArray("exclude");
        for (int i = 0; have != null && i < have.length(); i++) {
            exclude.add(have.getString(i));
        }
        JSONArray out = new JSONArray();
        long last = begin;
        for (JSONObject m : pushMessages.getOrDefault(user, new ArrayList<>())) {
            if (m.getLong("ts") > begin && !exclude.contains(m.optString("id"))) {
                out.put(m);
                last = Math.max(last, m.getLong("ts"));
            }
        }
        return apiResult("SUCCESS", "").put("messages", out).put("last_message_ts", last);
    }

    /** Followed anchors with their live-push switch, a page at a time. */
    private synchronized JSONObject pushConfig(String user, Call call) throws JSONException {
        JSONObject page = following(user, call);
        JSONArray anchors = page.getJSONArray("following_users");
        for (int i = 0; i < anchors.length(); i++) {
            JSONObject anchor = anchors.getJSONObject(i);
            anchor.put("live_msg_notice", !set(pushOff, user).contains(anchor.optString("user_id")));
        }
        return apiResult("SUCCESS", "").put("open_live_msg_notice", !allPushOff.contains(user))
                .put("anchor_notice_config", anchors).put("next_page_query_param", page.getString("next_page_query_param"));
    }

    /** action OPEN or CLOSE for one anchor, or for all with anchor_id ALL. */
    private synchronized JSONObject setPushConfig(String user, JSONObject body) throws JSONException {
        boolean open = "OPEN".equals(body.optString("action"));
        String anchor = body.optString("anchor_id");
        if (!open && !"CLOSE".equals(body.optString("action")) || anchor.isEmpty()) {
            return apiResult("PARAM_INVALID", "action OPEN or CLOSE and an anchor_id");
        }
        if ("ALL".equals(anchor)) {
            if (open) {
                allPushOff.remove(user);
            } else {
                allPushOff.add(user);
            }
        } else if (open) {
            set(pushOff, user).remove(anchor);
        } else {
            set(pushOff, user).add(anchor);
        }
        return apiResult("SUCCESS", "");
    }

    /** The followed anchors whose live push is on. */
    private synchronized JSONObject openingIds(String user) throws JSONException {
        JSONArray ids = new JSONArray();
        if (!allPushOff.contains(user)) {
            for (String anchor : server.state.followingsOf(user)) {
                if (!set(pushOff, user).contains(anchor)) {
                    ids.put(anchor);
                }
            }
        }
        return apiResult("SUCCESS", "").put("anchor_ids", ids);
    }

    private synchronized JSONObject pushToken() throws JSONException {
        String token = UUID.randomUUID().toString();
        topicsOfToken.put(token, new LinkedHashSet<>());
        return new JSONObject().put("token", token);
    }

    private synchronized JSONObject topic(Call call, boolean subscribe) throws JSONException {
        JSONObject body = call.json();
        Set<String> topics = topicsOfToken.get(body.optString("token"));
        String topic = body.optString("topic");
        if (topics == null || topic.isEmpty()) {
            return call.fail(400, "unknown token or no topic");
        }
        if (subscribe) {
            topics.add(topic);
        } else {
            topics.remove(topic);
        }
        return new JSONObject().put("topics", new JSONArray(topics));
    }

    private synchronized JSONObject receipt(Call call) throws JSONException {
        JSONObject body = call.json();
        if (!topicsOfToken.containsKey(body.optString("token"))) {
            return call.fail(400, "unknown token");
        }
        receipts.add(body.optString("message_id"));
        return new JSONObject();
    }

    /** The user's conversation key of a message: its type and the peer (the other user, or the group). */
    private static String key(String user, JSONObject m) {
        String type = m.optString("type");
        String peer = "Group".equals(type) || user.equals(m.optString("from")) ? m.optString("to") : m.optString("from");
        return type + ":" + peer;
    }

    private boolean visible(String user, JSONObject m) {
        if (m.optBoolean("online")) {
            JSONArray deliverTo = m.optJSONArray("deliver_to");
            boolean to = false;
            for (int i = 0; i < deliverTo.length(); i++) {
                to |= user.equals(deliverTo.optString(i));
            }
            return to;
        }
        boolean party = "C2C".equals(m.optString("type"))
                ? user.equals(m.optString("from")) || user.equals(m.optString("to"))
                : set(groups, m.optString("to")).contains(user);
        return party && !set(removed, user).contains(m.optString("unique_id"))
                && m.optLong("seq") > marks(cleared, user).getOrDefault(key(user, m), 0L);
    }

    private JSONObject out(JSONObject m) throws JSONException {
        JSONObject sender = server.state.user(m.optString("from"));
        JSONObject copy = new JSONObject(m.toString());
        copy.remove("deliver_to");
        if (sender != null) {
            copy.put("nick_name", sender.optString("name"))
                    .put("face_url", sender.optString("headpic"));
        }
        return copy;
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    private static Map<String, Long> marks(Map<String, Map<String, Long>> map, String user) {
        return map.computeIfAbsent(user, k -> new HashMap<>());
    }
}
