package stubserver.routes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.State;
import stubserver.StubServer;

/**
 * Anchor's paths: going live (POST /v1/live_room makes the signed-in user's room with its push and
 * play addresses on this server, PUT .../status moves it CREATED, LIVING, CLOSED, .../backup hands
 * out a new stream), the past lives that closing a room records (GET /v1/live_room_record by
 * cursor), the live preview schedule (/v1/live_broadcast_schedule) and the multi-union link-mic
 * seats of a room (/v1/multi_client_link_mic/{roomId}/...).
 */
public final class AnchorRoutes {
    /** A schedule may be changed once in ten minutes. */
    static final long SCHEDULE_CHANGE_INTERVAL_MS = 10 * 60 * 1000L;
    static final int SEATS = 6;

    private final StubServer server;
    private final State state;
    private final Map<String, List<JSONObject>> records = new LinkedHashMap<>();
    private final Map<String, JSONObject> schedules = new LinkedHashMap<>();
    private final Map<String, Long> scheduleChanged = new LinkedHashMap<>();
    private final Map<String, JSONObject> liveStart = new LinkedHashMap<>();
    private final Map<String, Set<String>> waiting = new LinkedHashMap<>();
    private final Map<String, String[]> seats = new LinkedHashMap<>();
    private final Map<String, boolean[]> locks = new LinkedHashMap<>();

    private AnchorRoutes(StubServer server) {
        this.server = server;
        this.state = server.state;
    }

    public static void install(StubServer server) {
        AnchorRoutes routes = new AnchorRoutes(server);
        server.on("POST", "/v1/live_room", routes::createRoom);
        server.on("PUT", "/v1/live_room/{id}/status", routes::changeStatus);
        server.on("POST", "/v1/live_room/{id}/live_stream/backup", routes::backupStream);
        server.on("GET", "/v1/live_room_record", routes::roomRecords);
        server.on("POST", "/v1/live_broadcast_schedule", routes::saveSchedule);
        server.on("GET", "/v1/live_broadcast_schedule", routes::schedule);
        server.on("POST", "/v1/multi_client_link_mic/{id}/waiting", routes::waiting);
        server.on("POST", "/v1/multi_client_link_mic/{id}/connecting", routes::connecting);
        server.on("POST", "/v1/multi_client_link_mic/{id}/window_pos", routes::windowLock);
        server.on("POST", "/v1/multi_client_link_mic/{id}/link_mic_room_type", routes::roomType);
        server.on("POST", "/v1/multi_client_link_mic/{id}/tran_auth_token", routes::authToken);
    }

    private static JSONObject ok() throws JSONException {
        return CoreRoutes.success();
    }

    private static JSONObject refuse(Call call, int status, String code) throws JSONException {
        return CoreRoutes.failure(call, status, code, code);
    }

    private String userOf(Call call) {
        synchronized (state) {
            return state.userOf(call.header("X-Auth-Token"));
        }
    }

    private long diamondsOf(String userId) {
        JSONObject user = state.user(userId);
        return user == null ? 0 : user.optLong(WalletRoutes.DIAMOND);
    }

    /** A stream's addresses: pushed by rtmp to this server, played by rtmp, flv or hls. */
    private void putStream(JSONObject room, String stream) throws JSONException {
        String host = "127.0.0.1:" + server.port();
        room.put("stream_key", stream)
                .put("push_url", "rtmp://" + host + "/live/" + stream)
                .put("play_rtmp_url", "rtmp://" + host + "/live/" + stream)
                .put("link_mic_play_url", "rtmp://" + host + "/live/" + stream)
                .put("play_flv_url", "http://" + host + "/live/" + stream + ".flv")
                .put("play_hls_url", "http://" + host + "/live/" + stream + ".m3u8");
    }

    /** The signed-in user's new room; a room they left open is closed first. */
    private Object createRoom(Call call) throws JSONException {
        String userId = userOf(call);
        if (userId == null) {
            return refuse(call, 401, "TOKEN_INVALID");
        }
        JSONObject body = call.json();
        if (body.optString("title").trim().isEmpty()) {
            return refuse(call, 400, "TITLE_REQUIRED");
        }
        synchronized (state) {
            for (JSONObject open : new ArrayList<>(state.rooms.values())) {
                if (userId.equals(open.optString("anchor_id")) && !"CLOSED".equals(open.optString("status"))) {
                    close(open);
                }
            }
            String roomId = state.newId();
            JSONObject user = state.user(userId);
            JSONObject room = new JSONObject().put("room_id", roomId).put("anchor_id", userId)
                    .put("anchor_name", user == null ? "" : user.optString("name"))
                    .put("anchor_headpic", user == null ? "" : user.optString("headpic"))
                    .put("group_id", "live_" + roomId)
                    .put("title", body.optString("title")).put("tags", body.optString("tags"))
                    .put("frontcover", body.optString("frontcover")).put("location", body.optString("location"))
                    .put("room_type", body.optInt("room_type")).put("game_id", body.optString("game_id"))
                    .put("landscape_mode", body.optBoolean("landscape_mode"))
                    .put("link_mic_room", body.optBoolean("link_mic_room"))
                    .put("status", "CREATED").put("start_time", 0).put("praise_num", 0).put("member_num", 0)
                    .put("total_member_num", 0).put("anchor_diamond_num", diamondsOf(userId))
                    .put("administrators", new JSONArray());
            putStream(room, "s" + roomId + "_" + UUID.randomUUID().toString().substring(0, 8));
            state.rooms.put(roomId, room);
            return ok().put("room_id", roomId).put("push_url", room.get("push_url"))
                    .put("link_mic_play_url", room.get("link_mic_play_url")).put("group_id", room.get("group_id"))
                    .put("play_rtmp_url", room.get("play_rtmp_url")).put("play_flv_url", room.get("play_flv_url"))
                    .put("play_hls_url", room.get("play_hls_url")).put("administrators", new JSONArray())
                    .put("anchor_diamond_num", room.get("anchor_diamond_num"));
        }
    }

    /**
     * The anchor moves their room on: CREATED to LIVING starts the live, either to CLOSED ends it.
     * The previous status must be the room's, else the change is refused.
     */
    private Object changeStatus(Call call) throws JSONException {
        String userId = userOf(call);
        if (userId == null) {
            return refuse(call, 401, "TOKEN_INVALID");
        }
        JSONObject body = call.json();
        String from = body.optString("previous_status");
        String to = body.optString("status_to_change");
        synchronized (state) {
            JSONObject room = state.rooms.get(call.path("id"));
            if (room == null) {
                return refuse(call, 404, "ROOM_NOT_FOUND");
            }
            if (!userId.equals(room.optString("anchor_id"))) {
                return refuse(call, 403, "NOT_ANCHOR");
            }
            if (!from.equals(room.optString("status"))) {
                return refuse(call, 409, "STATUS_CONFLICT");
            }
            if ("LIVING".equals(to) && "CREATED".equals(from)) {
                room.put("status", "LIVING").put("start_time", System.currentTimeMillis() / 1000L);
                liveStart.put(room.optString("room_id"), new JSONObject()
                        .put("diamonds", diamondsOf(userId)).put("fans", followersOf(userId)));
            } else if ("CLOSED".equals(to)) {
                close(room);
            } else {
                return refuse(call, 400, "STATUS_INVALID");
            }
            return ok();
        }
    }

    private int followersOf(String userId) {
        int count = 0;
        for (Map.Entry<String, Set<String>> follow : state.follows.entrySet()) {
            if (follow.getValue().contains(userId)) {
                count++;
            }
        }
        return count;
    }

    /** Ends a live: its length, the diamonds and fans it brought and its viewers go to the anchor's past lives. */
    private void close(JSONObject room) throws JSONException {
        String anchorId = room.optString("anchor_id");
        long now = System.currentTimeMillis() / 1000L;
        boolean lived = "LIVING".equals(room.optString("status"));
        room.put("status", "CLOSED").put("end_time", now);
        JSONObject start = liveStart.remove(room.optString("room_id"));
        if (!lived || start == null) {
            return;
        }
        JSONObject record = new JSONObject().put("room_id", room.optString("room_id"))
                .put("title", room.optString("title")).put("frontcover", room.optString("frontcover"))
                .put("start_time", room.optLong("start_time"))
                .put("duration", now - room.optLong("start_time"))
                .put("diamond_num", Math.max(0, diamondsOf(anchorId) - start.optLong("diamonds")))
                .put("increase_fans_num", Math.max(0, followersOf(anchorId) - start.optInt("fans")))
                .put("praise_num", room.optLong("praise_num"))
                .put("total_member_num", room.optLong("total_member_num"));
        List<JSONObject> list = records.get(anchorId);
        if (list == null) {
            list = new ArrayList<>();
            records.put(anchorId, list);
        }
        list.add(0, record);
        JSONObject schedule = schedules.get(anchorId);
        if (schedule != null) {
            schedule.put("last_living_time", now);
        }
    }

    /** A new stream for a live whose push broke; a closed room gets none. */
    private Object backupStream(Call call) throws JSONException {
        String userId = userOf(call);
        if (userId == null) {
            return refuse(call, 401, "TOKEN_INVALID");
        }
        synchronized (state) {
            JSONObject room = state.rooms.get(call.path("id"));
            if (room == null) {
                return refuse(call, 404, "ROOM_NOT_FOUND");
            }
            if ("CLOSED".equals(room.optString("status"))) {
                return refuse(call, 400, "ROOM_CLOSED").put("cut_off_reason", "ROOM_CLOSED");
            }
            putStream(room, "s" + room.optString("room_id") + "_" + UUID.randomUUID().toString().substring(0, 8));
            return ok().put("push_url", room.get("push_url")).put("link_mic_play_url", room.get("link_mic_play_url"))
                    .put("stream_key", room.get("stream_key"));
        }
    }

    /** The signed-in anchor's past lives, newest first, size at a time from cursor. */
    private Object roomRecords(Call call) throws JSONException {
        String userId = userOf(call);
        if (userId == null) {
            return refuse(call, 401, "TOKEN_INVALID");
        }
        int size = parse(call.param("size"), 10);
        int from = parse(call.param("cursor"), 0);
        synchronized (state) {
            List<JSONObject> list = records.get(userId);
            JSONArray page = new JSONArray();
            int total = list == null ? 0 : list.size();
            for (int i = from; i < Math.min(total, from + size); i++) {
                page.put(list.get(i));
            }
            JSONObject answer = ok().put("live_room_records", page);
            if (from + size < total) {
                answer.put("next_page_query_param", "size=" + size + "&cursor=" + (from + size));
            }
            return answer;
        }
    }

    private static int parse(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Saves the anchor's one upcoming live: a new one is refused while another is still ahead,
     * any change within ten minutes of the last, and a start time that has passed.
     */
    private Object saveSchedule(Call call) throws JSONException {
        String userId = userOf(call);
        if (userId == null) {
            return refuse(call, 401, "TOKEN_INVALID");
        }
        JSONObject body = call.json();
        long startTime = body.optLong("start_time");
        long now = System.currentTimeMillis();
        synchronized (state) {
            JSONObject current = schedules.get(userId);
            boolean ahead = current != null && current.optLong("start_time") * 1000L > now;
            if (ahead && body.optLong("schedule_id") != current.optLong("schedule_id")) {
                return refuse(call, 400, "EXISTS_SCHEDULE_IN_PROGRESS");
            }
            Long changed = scheduleChanged.get(userId);
            if (changed != null && now - changed < SCHEDULE_CHANGE_INTERVAL_MS) {
                return refuse(call, 429, "FREQUENCY_LIMIT");
            }
            if (startTime * 1000L <= now || body.optString("content").trim().isEmpty()) {
                return refuse(call, 400, "INVALID_PARAM");
            }
            JSONObject schedule = new JSONObject()
                    .put("schedule_id", ahead ? current.optLong("schedule_id") : Long.parseLong(state.newId()))
                    .put("start_time", startTime).put("content", body.optString("content"))
                    .put("last_living_time", current == null ? 0 : current.optLong("last_living_time"));
            schedules.put(userId, schedule);
            scheduleChanged.put(userId, now);
            return ok().put("schedule", schedule);
        }
    }

    private Object schedule(Call call) throws JSONException {
        String userId = userOf(call);
        if (userId == null) {
            return refuse(call, 401, "TOKEN_INVALID");
        }
        synchronized (state) {
            JSONObject schedule = schedules.get(userId);
            return schedule == null ? ok() : ok().put("schedule", schedule);
        }
    }

    private JSONObject anchorRoom(Call call, String userId) {
        JSONObject room = state.rooms.get(call.path("id"));
        return room != null && userId.equals(room.optString("anchor_id")) ? room : null;
    }

    private String[] seatsOf(String roomId) {
        String[] list = seats.get(roomId);
        if (list == null) {
            list = new String[SEATS];
            seats.put(roomId, list);
            locks.put(roomId, new boolean[SEATS]);
        }
        return list;
    }

    /** Users who asked to join a multi-union room: JOIN adds the caller or the named user, others remove them. */
    private Object waiting(Call call) throws JSONException {
        String userId = userOf(call);
        if (userId == null) {
            return refuse(call, 401, "TOKEN_INVALID");
        }
        JSONObject body = call.json();
        String who = body.optString("waiting_user_id", userId);
        synchronized (state) {
            if (!state.rooms.containsKey(call.path("id"))) {
                return refuse(call, 404, "ROOM_NOT_FOUND");
            }
            Set<String> list = waiting.get(call.path("id"));
            if (list == null) {
                list = new LinkedHashSet<>();
                waiting.put(call.path("id"), list);
            }
            if ("JOIN".equals(body.optString("action"))) {
                list.add(who);
            } else {
                list.remove(who);
            }
            return ok().put("waiting_user_ids", new JSONArray(list));
        }
    }

    /** A user takes (JOIN) or leaves (LEAVE) a seat; a locked or taken seat can't be taken. */
    private Object connecting(Call call) throws JSONException {
        String userId = userOf(call);
        if (userId == null) {
            return refuse(call, 401, "TOKEN_INVALID");
        }
        JSONObject body = call.json();
        int pos = body.optInt("window_pos", -1);
        String who = body.optString("connecting_user_id", userId);
        synchronized (state) {
            if (!state.rooms.containsKey(call.path("id"))) {
                return refuse(call, 404, "ROOM_NOT_FOUND");
            }
            String[] list = seatsOf(call.path("id"));
            if (pos < 0 || pos >= SEATS) {
                return refuse(call, 400, "WINDOW_POS_INVALID");
            }
            if ("JOIN".equals(body.optString("action"))) {
                if (locks.get(call.path("id"))[pos]) {
                    return refuse(call, 409, "WINDOW_LOCKED");
                }
                if (list[pos] != null && !list[pos].equals(who)) {
                    return refuse(call, 409, "WINDOW_OCCUPIED");
                }
                for (int i = 0; i < SEATS; i++) {
                    if (who.equals(list[i])) {
                        list[i] = null;
                    }
                }
                list[pos] = who;
                Set<String> waitingUsers = waiting.get(call.path("id"));
                if (waitingUsers != null) {
                    waitingUsers.remove(who);
                }
            } else if (who.equals(list[pos])) {
                list[pos] = null;
            }
            JSONArray seated = new JSONArray();
            for (String seat : list) {
                seated.put(seat == null ? "" : seat);
            }
            return ok().put("windows", seated);
        }
    }

    /** Only the room's anchor locks or unlocks a seat, and only an empty seat is locked. */
    private Object windowLock(Call call) throws JSONException {
        String userId = userOf(call);
        if (userId == null) {
            return refuse(call, 401, "TOKEN_INVALID");
        }
        JSONObject body = call.json();
        int pos = body.optInt("window_pos", -1);
        synchronized (state) {
            if (anchorRoom(call, userId) == null) {
                return refuse(call, 403, "NOT_ANCHOR");
            }
            String[] list = seatsOf(call.path("id"));
            if (pos < 0 || pos >= SEATS) {
                return refuse(call, 400, "WINDOW_POS_INVALID");
            }
            boolean lock = "LOCK".equals(body.optString("action"));
            if (lock && list[pos] != null) {
                return refuse(call, 409, "WINDOW_OCCUPIED");
            }
            locks.get(call.path("id"))[pos] = lock;
            return ok();
        }
    }

    private Object roomType(Call call) throws JSONException {
        String userId = userOf(call);
        if (userId == null) {
            return refuse(call, 401, "TOKEN_INVALID");
        }
        JSONObject body = call.json();
        String type = body.optString("link_mic_room_type");
        if (!"AUDIO".equals(type) && !"VIDEO".equals(type)) {
            return refuse(call, 400, "ROOM_TYPE_INVALID");
        }
        synchronized (state) {
            JSONObject room = anchorRoom(call, userId);
            if (room == null) {
                return refuse(call, 403, "NOT_ANCHOR");
            }
            room.put("link_mic_room_type", type);
            return ok();
        }
    }

    /** A token that lets the named anchor's stream be mixed into this room's. */
    private Object authToken(Call call) throws JSONException {
        String userId = userOf(call);
        if (userId == null) {
            return refuse(call, 401, "TOKEN_INVALID");
        }
        String other = call.json().optString("connecting_anchor_id");
        synchronized (state) {
            if (anchorRoom(call, userId) == null) {
                return refuse(call, 403, "NOT_ANCHOR");
            }
            if (state.user(other) == null) {
                return refuse(call, 404, "USER_NOT_FOUND");
            }
            return ok().put("tran_auth_token", UUID.nameUUIDFromBytes((call.path("id") + ":" + other).getBytes()).toString());
        }
    }
}
