package stubserver.routes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.State;
import stubserver.StubServer;

/**
 * The home screen's paths, answered from State's users and rooms: the live lists (popular,
 * explore, game, nearby, following, regions and a region's rooms), the home banners (added with
 * POST), user search, recommended anchors and the live schedule.
 *
 * A room is live while its status is LIVING (or unset). The lists page with size and offset;
 * next_page_query_param is the query of the next page, or -1 after the last one. Nearby reads a
 * room's longitude and latitude, regions its region_code and region_name, the game list its
 * room_type GAME. An anchor is a user with is_anchor true or a live room.
 */
public final class HomeRoutes {

    private final State state;
    private final List<JSONObject> banners = new ArrayList<>();
    /** user id to that anchor's live schedule. */
    private final Map<String, JSONObject> schedules = new LinkedHashMap<>();

    private HomeRoutes(State state) {
        this.state = state;
    }

    public static void install(StubServer server) {
        HomeRoutes routes = new HomeRoutes(server.state);
        server.on("GET", "/api/v1/live_room/home", call -> routes.rooms(call, null, BY_MEMBERS));
        server.on("GET", "/api/v1/live_room/discovery", call -> routes.rooms(call, null, BY_START));
        server.on("GET", "/api/v1/live_room/game",
                call -> routes.rooms(call, room -> "GAME".equals(room.optString("room_type")), BY_MEMBERS));
        server.on("GET", "/api/v1/live_room/nearby", routes::nearby);
        server.on("GET", "/api/v2/live_room/following", routes::following);
        server.on("GET", "/api/v1/live_room/region", routes::regions);
        server.on("GET", "/api/v1/live_room/region/{code}", call -> routes.rooms(call,
                room -> call.path("code").equals(room.optString("region_code")), BY_MEMBERS));
        server.on("GET", "/api/v1/banner/recommendation", routes::banners);
        server.on("POST", "/api/v1/banner/recommendation", routes::addBanner);
        server.on("GET", "/api/v1/user/search", routes::searchUsers);
        server.on("GET", "/api/v1/anchor/recommendation", routes::recommendedAnchors);
        server.on("GET", "/api/v1/user/new_recommend", routes::newRecommendations);
        server.on("GET", "/api/v1/live_broadcast_schedule", routes::schedule);
        server.on("POST", "/api/v1/live_broadcast_schedule", routes::setSchedule);
    }

    private interface RoomFilter {
        boolean accept(JSONObject room) throws JSONException;
    }

    private static final Comparator<JSONObject> BY_MEMBERS =
            (a, b) -> Long.compare(b.optLong("member_num"), a.optLong("member_num"));
    private static final Comparator<JSONObject> BY_START =
            (a, b) -> Long.compare(b.optLong("start_time"), a.optLong("start_time"));

    private String userOf(Call call) {
        synchronized (state) {
            return state.userOf(call.header("X-Auth-Token"));
        }
    }

    private static int intParam(Call call, String name, int fallback) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private List<JSONObject> liveRooms(RoomFilter filter) throws JSONException {
        List<JSONObject> live = new ArrayList<>();
        synchronized (state) {
            for (JSONObject room : state.rooms.values()) {
                if ("LIVING".equals(room.optString("status", "LIVING")) && (filter == null || filter.accept(room))) {
                    live.add(new JSONObject(room.toString()));
                }
            }
        }
        return live;
    }

    /** One page of the list from the query's offset, "size" long, under the given key. */
    private static JSONObject page(Call call, List<JSONObject> all, String key, String extraQuery)
            throws JSONException {
        int size = Math.max(1, intParam(call, "size", 10));
        int offset = Math.max(0, intParam(call, "offset", 0));
        JSONArray items = new JSONArray();
        for (int i = offset; i < all.size() && i < offset + size; i++) {
            items.put(all.get(i));
        }
        String next = offset + size < all.size() ? "size=" + size + "&offset=" + (offset + size) + extraQuery : "-1";
        return CoreRoutes.success().put(key, items).put("next_page_query_param", next);
    }

    private Object rooms(Call call, RoomFilter filter, Comparator<JSONObject> order) throws JSONException {
        if (userOf(call) == null) {
            return CoreRoutes.failure(call, 401, "TOKEN_INVALID", "not signed in");
        }
        List<JSONObject> rooms = liveRooms(filter);
        rooms.sort(order);
        return page(call, rooms, "rooms", "").put("vods", new JSONArray());
    }

    /** Rooms that have a position, nearest first, each with its distance in km. */
    private Object nearby(Call call) throws JSONException {
        if (userOf(call) == null) {
            return CoreRoutes.failure(call, 401, "TOKEN_INVALID", "not signed in");
        }
        double longitude;
        double latitude;
        try {
            longitude = Double.parseDouble(call.param("longitude"));
            latitude = Double.parseDouble(call.param("latitude"));
        } catch (NullPointerException | NumberFormatException e) {
            return CoreRoutes.failure(call, 400, "INVALID_PARAM", "longitude and latitude are required");
        }
        List<JSONObject> rooms = liveRooms(room -> room.has("longitude") && room.has("latitude"));
        for (JSONObject room : rooms) {
            room.put("distance", distanceKm(latitude, longitude, room.getDouble("latitude"), room.getDouble("longitude")));
        }
        rooms.sort(Comparator.comparingDouble(room -> room.optDouble("distance")));
        return page(call, rooms, "rooms", "&longitude=" + longitude + "&latitude=" + latitude);
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The live rooms of the anchors the caller follows; with none, up to six others to follow. */
    private Object following(Call call) throws JSONException {
        String user = userOf(call);
        if (user == null) {
            return CoreRoutes.failure(call, 401, "TOKEN_INVALID", "not signed in");
        }
        Set<String> followings;
        synchronized (state) {
            followings = new java.util.HashSet<>(state.followingsOf(user));
        }
        List<JSONObject> rooms = liveRooms(room -> followings.contains(room.optString("anchor_id")));
        rooms.sort(BY_START);
        JSONObject answer = page(call, rooms, "rooms", "");
        JSONArray recommended = new JSONArray();
        if (rooms.isEmpty()) {
            List<JSONObject> others = liveRooms(room -> !user.equals(room.optString("anchor_id")));
            others.sort(BY_MEMBERS);
            for (int i = 0; i < others.size() && i < 6; i++) {
                recommended.put(others.get(i));
            }
        }
        return answer.put("recommend_rooms", recommended);
    }

    /** The regions that have live rooms, in the order they first appear, paged like the rooms. */
    private Object regions(Call call) throws JSONException {
        if (userOf(call) == null) {
            return CoreRoutes.failure(call, 401, "TOKEN_INVALID", "not signed in");
        }
        Map<String, JSONObject> byCode = new LinkedHashMap<>();
        for (JSONObject room : liveRooms(room -> !room.optString("region_code").isEmpty())) {
            String code = room.getString("region_code");
            if (!byCode.containsKey(code)) {
                byCode.put(code, new JSONObject().put("region_code", code)
                        .put("region_name", room.optString("region_name", code)).put("img_url", room.optString("frontcover")));
            }
        }
        return page(call, new ArrayList<>(byCode.values()), "regions", "");
    }

    /** The banners shown now (between start_time and end_time), by sequence. */
    private synchronized Object banners(Call call) throws JSONException {
        long now = System.currentTimeMillis();
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject banner : banners) {
            if (banner.optLong("start_time", 0) <= now && banner.optLong("end_time", Long.MAX_VALUE) > now) {
                shown.add(banner);
            }
        }
        shown.sort(Comparator.comparingInt(banner -> banner.optInt("sequence")));
        return CoreRoutes.success().put("banners", new JSONArray(shown));
    }

    /**
     * Adds a banner: {banner_type, banner_url, anchor_id or jump_url, sequence, start_time,
     * end_time}; the server gives it its banner_id.
     */
    private synchronized Object addBanner(Call call) throws JSONException {
        JSONObject banner = call.json();
        if (banner.optString("banner_url").isEmpty()) {
            return CoreRoutes.failure(call, 400, "INVALID_PARAM", "banner_url is required");
        }
        banner.put("banner_id", String.valueOf(banners.size() + 1));
        banners.add(banner);
        return CoreRoutes.success().put("banner_id", banner.getString("banner_id"));
    }

    /** Users, the caller aside, whose name or id holds search_str, ignoring case. */
    private Object searchUsers(Call call) throws JSONException {
        String user = userOf(call);
        if (user == null) {
            return CoreRoutes.failure(call, 401, "TOKEN_INVALID", "not signed in");
        }
        String keyword = call.param("search_str") == null ? "" : call.param("search_str").trim().toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) {
            return CoreRoutes.failure(call, 400, "INVALID_PARAM", "search_str is required");
        }
        List<JSONObject> found = new ArrayList<>();
        synchronized (state) {
            for (JSONObject candidate : state.users.values()) {
                String id = candidate.optString("user_id");
                if (!id.equals(user) && (id.contains(keyword)
                        || candidate.optString("name").toLowerCase(Locale.ROOT).contains(keyword))) {
                    found.add(withRoom(candidate));
                }
            }
        }
        return page(call, found, "users", "&search_str=" + keyword);
    }

    /** A copy of the user with their live room, if they have one, under "room". */
    private JSONObject withRoom(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        for (JSONObject room : state.rooms.values()) {
            if (room.optString("anchor_id").equals(user.optString("user_id"))
                    && "LIVING".equals(room.optString("status", "LIVING"))) {
                copy.put("room", new JSONObject(room.toString()));
            }
        }
        return copy;
    }

    /** Anchors the caller does not follow yet, those live first. */
    private List<JSONObject> anchorsToFollow(String user) throws JSONException {
        List<JSONObject> live = new ArrayList<>();
        List<JSONObject> others = new ArrayList<>();
        synchronized (state) {
            Set<String> followings = state.followingsOf(user);
            for (JSONObject candidate : state.users.values()) {
                String id = candidate.optString("user_id");
                if (id.equals(user) || followings.contains(id)) {
                    continue;
                }
                JSONObject anchor = withRoom(candidate);
                if (anchor.has("room")) {
                    live.add(anchor);
                } else if (candidate.optBoolean("is_anchor")) {
                    others.add(anchor);
                }
            }
        }
        live.addAll(others);
        return live;
    }

    private Object recommendedAnchors(Call call) throws JSONException {
        String user = userOf(call);
        if (user == null) {
            return CoreRoutes.failure(call, 401, "TOKEN_INVALID", "not signed in");
        }
        return CoreRoutes.success().put("anchors", new JSONArray(anchorsToFollow(user)));
    }

    private Object newRecommendations(Call call) throws JSONException {
        String user = userOf(call);
        if (user == null) {
            return CoreRoutes.failure(call, 401, "TOKEN_INVALID", "not signed in");
        }
        return CoreRoutes.success().put("recommend_anchor_list", new JSONArray(anchorsToFollow(user)))
                .put("next_page_query_param", "-1");
    }

    private synchronized Object schedule(Call call) throws JSONException {
        String user = userOf(call);
        if (user == null) {
            return CoreRoutes.failure(call, 401, "TOKEN_INVALID", "not signed in");
        }
        JSONObject answer = CoreRoutes.success();
        if (schedules.containsKey(user)) {
            answer.put("schedule", schedules.get(user));
        }
        return answer;
    }

    /** Sets the caller's schedule {start_time, content}; a schedule_id given must be the caller's. */
    private synchronized Object setSchedule(Call call) throws JSONException {
        String user = userOf(call);
        if (user == null) {
            return CoreRoutes.failure(call, 401, "TOKEN_INVALID", "not signed in");
        }
        JSONObject body = call.json();
        if (body.optLong("start_time") <= 0 || body.optString("content").isEmpty()) {
            return CoreRoutes.failure(call, 400, "INVALID_PARAM", "start_time and content are required");
        }
        JSONObject current = schedules.get(user);
        String id = body.optString("schedule_id");
        if (!id.isEmpty() && (current == null || !id.equals(current.optString("schedule_id")))) {
            return CoreRoutes.failure(call, 404, "SCHEDULE_NOT_FOUND", "no such schedule");
        }
        JSONObject schedule = new JSONObject().put("schedule_id", id.isEmpty() ? "s" + user + "-" + System.nanoTime() : id)
                .put("start_time", body.getLong("start_time")).put("content", body.getString("content"));
        if (current != null) {
            schedule.put("last_living_time", current.optLong("last_living_time"));
        }
        schedules.put(user, schedule);
        return CoreRoutes.success().put("schedule", schedule);
    }
}
