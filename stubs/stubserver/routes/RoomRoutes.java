/*
 * Keeps each room's member set in memory beside State's room objects and serves the viewer calls
 * on them under State's lock. A join or leave rewrites the room's member_num, and each join of a
 * user not currently in the room also raises total_member_num. The detail path returns a copy of
 * the room with the server time in seconds added.
 */
package stubserver.routes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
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
 * The live room's paths that a viewer calls (LiveRoomApi): a room's detail, joining and leaving it
 * (its member list and counts), its members page by page, and likes. Rooms are State's rooms,
 * keyed by room_id, as RoomBean reads them.
 */
public final class RoomRoutes {

    private final State state;
    /** room id to the ids of the users in it, in the order they joined. */
    private final Map<String, Set<String>> members = new LinkedHashMap<>();

    private RoomRoutes(State state) {
        this.state = state;
    }

    public static void install(StubServer server) {
        RoomRoutes routes = new RoomRoutes(server.state);
        server.on("GET", "/v1/live_room/{id}", routes::detail);
        server.on("POST", "/v1/live_room/{id}/member", routes::joinOrLeave);
        server.on("GET", "/v1/live_room/{id}/member", routes::memberPage);
        server.on("POST", "/v1/live_room/{id}/praise", routes::praise);
    }

    private static JSONObject refuse(Call call, int status, String code) throws JSONException {
        call.status = status;
        return new JSONObject().put("status", status)
                .put("error_result", new JSONObject().put("error_code", code).put("error_msg", code));
    }

    private String userOf(Call call) {
        synchronized (state) {
            return state.userOf(call.header("X-Auth-Token"));
        }
    }

    private Object detail(Call call) throws JSONException {
        synchronized (state) {
            JSONObject room = state.rooms.get(call.path("id"));
            if (room == null) {
                return refuse(call, 404, "ROOM_NOT_FOUND");
            }
            return new JSONObject(room.toString()).put("server_date", System.currentTimeMillis() / 1000L);
        }
    }

    /**
     * JOIN adds the signed-in user to the room (once), LEAVE takes them out; member_num counts who
     * is in, total_member_num everyone who ever joined.
     */
    private Object joinOrLeave(Call call) throws JSONException {
        String userId = userOf(call);
        if (userId == null) {
            return refuse(call, 401, "TOKEN_INVALID");
        }
        String action = call.json().optString("action");
        synchronized (state) {
            JSONObject room = state.rooms.get(call.path("id"));
            if (room == null) {
                return refuse(call, 404, "ROOM_NOT_FOUND");
            }
            if (!"LIVING".equals(room.optString("status", "LIVING")) && "JOIN".equals(action)) {
                return refuse(call, 400, "ROOM_CLOSED");
            }
            Set<String> in = members.get(call.path("id"));
            if (in == null) {
                in = new LinkedHashSet<>();
                members.put(call.path("id"), in);
            }
            if ("JOIN".equals(action)) {
                if (in.add(userId)) {
                    room.put("total_member_num", room.optLong("total_member_num") + 1);
                }
            } else if ("LEAVE".equals(action)) {
                in.remove(userId);
            } else {
                return refuse(call, 400, "ACTION_INVALID");
            }
            room.put("member_num", in.size());
            return new JSONObject().put("member_num", in.size());
        }
    }

    /**
     * The members from the offset of the query on, "size" at a time; next_page_query_param is -1
     * after the last page.
     */
    private Object memberPage(Call call) throws JSONException {
        int size = parseInt(call.param("size"), 20);
        int offset = parseInt(call.param("offset"), 0);
        synchronized (state) {
            if (!state.rooms.containsKey(call.path("id"))) {
                return refuse(call, 404, "ROOM_NOT_FOUND");
            }
            Set<String> in = members.get(call.path("id"));
            List<String> ids = in == null ? new ArrayList<String>() : new ArrayList<>(in);
            JSONArray page = new JSONArray();
            for (int i = offset; i < ids.size() && i < offset + size; i++) {
                JSONObject user = state.user(ids.get(i));
                if (user != null) {
                    page.put(user);
                }
            }
            String next = offset + size < ids.size() ? "size=" + size + "&offset=" + (offset + size) : "-1";
            return new JSONObject().put("members", page).put("next_page_query_param", next);
        }
    }

    private Object praise(Call call) throws JSONException {
        if (userOf(call) == null) {
            return refuse(call, 401, "TOKEN_INVALID");
        }
        int delta = call.json().optInt("incr_praise_num");
        if (delta <= 0) {
            return refuse(call, 400, "PRAISE_INVALID");
        }
        synchronized (state) {
            JSONObject room = state.rooms.get(call.path("id"));
            if (room == null) {
                return refuse(call, 404, "ROOM_NOT_FOUND");
            }
            room.put("praise_num", room.optLong("praise_num") + delta);
            return new JSONObject().put("praise_num", room.optLong("praise_num"));
        }
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
