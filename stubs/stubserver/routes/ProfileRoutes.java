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
 * Server stand-in, profiles (under the main API's /api, answering in its error_result form): user
 * info of oneself and of others with the relation to the caller, the profile update, experience,
 * follow and unfollow, followings and fans of others and one's own fans (cursor pages of 20, as
 * msg's following list), block, unblock and the blocked list, privilege items (the catalogue of a
 * type, receiving one, the owned ones, equip and remove), the anchor level with its tasks, and the
 * anchor titles with their conditions, applications and review. Follows live in State; blocks,
 * owned items and applications here.
 */
public final class ProfileRoutes {
    private static final String API = "/api";
    private static final String[] EXPERIENCE_TYPES = {"OPEN_LIVE_ROOM", "VIEW_LIVING", "SHARE", "SIGNIN"};
    private static final int[] EXPERIENCE_POINTS = {20, 2, 5, 10};

    private static ProfileRoutes instance;

    private final State state;
    /** Who each user has blocked, with the time of the block. */
    private final Map<String, Map<String, Long>> blocks = new LinkedHashMap<>();
    /** The items to be had, by item id; each holds its item_type. */
    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    /** Each user's owned items (user_privilege_item_id, item_id, item_type, get_time, expire_time, equipped). */
    private final Map<String, List<JSONObject>> owned = new LinkedHashMap<>();
    /** The anchor titles, lowest first (title_id, name, icon, grey_icon, description, diamond_num, live_days). */
    private final List<JSONObject> titles = new ArrayList<>();
    /** Each user's title applications: title id to REVIEW, REVIEW_SUCCESS or REVIEW_FAILED. */
    private final Map<String, Map<String, String>> applications = new LinkedHashMap<>();
    private long ownedIds;

    private ProfileRoutes(State state) {
        this.state = state;
    }

    public static void install(StubServer server) {
        ProfileRoutes r = new ProfileRoutes(server.state);
        instance = r;
        r.seed();
        server.on("GET", API + "/v1/user/info/me", c -> r.withUser(c, me -> r.info(me, me)));
        server.on("GET", API + "/v3/user/info/{id}", c -> r.withUser(c, me -> r.info(me, c.path("id"))));
        server.on("PUT", API + "/v1/user/info", c -> r.withUser(c, me -> r.update(me, c.json())));
        server.on("POST", API + "/v1/experience", c -> r.withUser(c, me -> r.experience(me, c.json(), "experience")));
        server.on("POST", API + "/v1/social/following", c -> r.withUser(c, me -> r.follow(me, c.json())));
        server.on("GET", API + "/v1/social/following/{id}", c -> r.withUser(c, me -> r.page(me, c, r.followingsOf(c.path("id")), "following_users")));
        server.on("GET", API + "/v1/social/fans", c -> r.withUser(c, me -> r.page(me, c, r.fansOf(me), "fans_users")));
        server.on("GET", API + "/v1/social/fans/{id}", c -> r.withUser(c, me -> r.page(me, c, r.fansOf(c.path("id")), "fans_users")));
        server.on("POST", API + "/v1/black_user", c -> r.withUser(c, me -> r.block(me, c.json())));
        server.on("GET", API + "/v1/black_user", c -> r.withUser(c, me -> r.page(me, c, r.blockedBy(me), "black_users")));
        server.on("POST", API + "/v1/privilege/item/own", c -> r.withUser(c, me -> r.ownedItems(me, c.json())));
        server.on("PUT", API + "/v1/privilege/item/", c -> r.withUser(c, me -> r.equip(me, c.json())));
        server.on("GET", API + "/v1/privilege/item/{type}", c -> r.withUser(c, me -> r.itemsOfType(me, c.path("type"))));
        server.on("POST", API + "/v1/privilege/item/{id}", c -> r.withUser(c, me -> r.receive(me, c.path("id"))));
        server.on("POST", API + "/v1/anchor/experience", c -> r.withUser(c, me -> r.experience(me, c.json(), "anchor_experience")));
        server.on("GET", API + "/v1/anchor/level", c -> r.withUser(c, me -> r.anchorLevel(me)));
        server.on("GET", API + "/v1/anchor/title", c -> r.withUser(c, me -> r.titleApplications(me)));
        server.on("GET", API + "/v1/anchor/title/info", c -> r.withUser(c, me -> r.titleInfo(me)));
        server.on("POST", API + "/v1/anchor/title/{id}/condition", c -> r.withUser(c, me -> r.conditions(me, c.path("id"))));
        server.on("POST", API + "/v1/anchor/title/{id}", c -> r.withUser(c, me -> r.apply(me, c.path("id"), c.json())));
    }

    /** Adds an item that users may receive: item_id, item_type, name, img_url, anim_url, expire_days... */
    public static void addItem(JSONObject item) {
        synchronized (instance) {
            instance.catalogue.put(item.optString("item_id"), item);
        }
    }

    /** The review of a title application: REVIEW_SUCCESS or REVIEW_FAILED. */
    public static void review(String userId, String titleId, boolean passed) {
        synchronized (instance) {
            instance.applications.computeIfAbsent(userId, k -> new LinkedHashMap<>())
                    .put(titleId, passed ? "REVIEW_SUCCESS" : "REVIEW_FAILED");
        }
    }

    private void seed() {
        try {
            String[][] items = {
                    {"avatar_1", "AVATAR_DECORATION", "Gold frame"}, {"avatar_2", "AVATAR_DECORATION", "Star frame"},
                    {"entrance_1", "ENTRANCE_ANIMATION", "Sports car"}, {"entrance_2", "ENTRANCE_ANIMATION", "Dragon"},
                    {"noble_1", "NOBLE_BADGE", "Knight"}, {"activity_1", "ACTIVITY_BADGE", "New year"}};
            for (int i = 0; i < items.length; i++) {
                catalogue.put(items[i][0], new JSONObject().put("item_id", items[i][0]).put("item_type", items[i][1])
                        .put("name", items[i][2]).put("description", items[i][2]).put("img_url", "")
                        .put("anim_url", "").put("expire_type", "DAYS").put("expire_days", 30).put("priority_value", i));
            }
            String[] names = {"Bronze", "Silver", "Gold", "Platinum", "Diamond", "King"};
            for (int i = 0; i < names.length; i++) {
                titles.add(new JSONObject().put("title_id", "title_" + (i + 1)).put("name", names[i])
                        .put("icon", "").put("grey_icon", "").put("sort_order", i + 1)
                        .put("description", names[i] + ": " + (i + 1) * 1000 + " diamonds in " + (i + 1) * 5 + " days of live")
                        .put("diamond_num", (i + 1) * 1000).put("live_days", (i + 1) * 5));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private interface UserHandler {
        JSONObject handle(String me) throws Exception;
    }

    private Object withUser(Call call, UserHandler handler) throws Exception {
        String me = state.userOf(call.header("X-Auth-Token"));
        if (me == null) {
            call.status = 401;
            return result("TOKEN_INVALID", "not signed in");
        }
        synchronized (this) {
            synchronized (state) {
                return handler.handle(me);
            }
        }
    }

    private static JSONObject result(String code, String message) throws JSONException {
        return new JSONObject().put("error_result", new JSONObject().put("error_code", code).put("error_msg", message));
    }

    private static JSONObject ok() throws JSONException {
        return result("SUCCESS", "");
    }

    private Map<String, Long> blocksOf(String user) {
        return blocks.computeIfAbsent(user, k -> new LinkedHashMap<>());
    }

    /** The caller's relation to another user, as the app reads "relationship". */
    private String relation(String me, String other) {
        if (blocksOf(me).containsKey(other)) {
            return "BE_BLACK";
        }
        if (!state.followingsOf(me).contains(other)) {
            return "NONE";
        }
        return state.followingsOf(other).contains(me) ? "FOLLOWING_EACH_OTHER" : "FOLLOWING";
    }

    private List<String> followingsOf(String user) {
        return new ArrayList<>(state.followingsOf(user));
    }

    private List<String> fansOf(String user) {
        List<String> fans = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : state.follows.entrySet()) {
            if (e.getValue().contains(user)) {
                fans.add(e.getKey());
            }
        }
        return fans;
    }

    private List<String> blockedBy(String user) {
        List<String> ids = new ArrayList<>(blocksOf(user).keySet());
        java.util.Collections.reverse(ids);
        return ids;
    }

    /** A user's public fields with counts, equipped items and the caller's relation. */
    private JSONObject userJson(String me, String id) throws JSONException {
        JSONObject stored = state.user(id);
        JSONObject user = new JSONObject(stored == null ? new JSONObject().put("user_id", id).toString() : stored.toString());
        user.remove("user_sign");
        user.put("fans_num", fansOf(id).size()).put("following_num", state.followingsOf(id).size());
        user.put("privilege_item_info", itemInfo(id, null, true));
        if (!me.equals(id)) {
            user.put("relationship", relation(me, id));
        }
        return user;
    }

    private JSONObject info(String me, String id) throws JSONException {
        if (state.user(id) == null) {
            return result("USER_NOT_EXIST", "no such user: " + id);
        }
        // the app reads the user's fields from the answer itself
        return userJson(me, id).put("error_result", ok().getJSONObject("error_result"));
    }

    private JSONObject update(String me, JSONObject body) throws JSONException {
        JSONObject user = state.user(me);
        if (body.has("name") && body.optString("name").trim().length() < 2) {
            return result("NAME_INVALID", "name too short");
        }
        for (String key : new String[]{"name", "headpic", "gender", "birthday", "country", "location", "resume",
                "firebase_push_token", "latitude", "longitude", "hide_location"}) {
            if (body.has(key)) {
                user.put(key, body.get(key));
            }
        }
        return ok();
    }

    private JSONObject experience(String me, JSONObject body, String key) throws JSONException {
        String type = body.optString("experience_type");
        for (int i = 0; i < EXPERIENCE_TYPES.length; i++) {
            if (EXPERIENCE_TYPES[i].equals(type)) {
                JSONObject user = state.user(me);
                user.put(key, user.optLong(key) + EXPERIENCE_POINTS[i]);
                if ("experience".equals(key)) {
                    user.put("level", userLevel(user.optLong(key)));
                }
                if ("anchor_experience".equals(key) && "OPEN_LIVE_ROOM".equals(type)) {
                    countLiveDay(user);
                }
                return ok().put(key, user.optLong(key));
            }
        }
        return result("PARAM_INVALID", "unknown experience type " + type);
    }

    /**
     * The highest level whose experience the user has, on the app's level curve (each band of
     * levels its own exponential); 0 below level 1's 100.
     */
    static int userLevel(long experience) {
        double[][] bands = {{1, 72.993, 0.3148}, {21, 2155.7, 0.1519}, {31, 12398, 0.0936}, {41, 28960, 0.0724},
                {51, 45636, 0.0633}, {61, 34413, 0.0680}, {71, 26492, 0.0717}, {81, 66279, 0.0603}};
        int level = 0;
        for (int l = 1; l <= 100; l++) {
            double[] band = bands[0];
            for (double[] b : bands) {
                if (l >= b[0]) {
                    band = b;
                }
            }
            if (Math.ceil(band[1] * Math.exp(l * band[2])) > experience) {
                break;
            }
            level = l;
        }
        return level;
    }

    /** A live opened today after one yesterday continues the streak; a gap starts it again. */
    private static void countLiveDay(JSONObject user) throws JSONException {
        long day = System.currentTimeMillis() / 86400000L;
        long last = user.optLong("last_continue_live_time") / 86400000L;
        user.put("live_num", user.optInt("live_num") + 1);
        if (day == last) {
            return;
        }
        user.put("continue_live_days", day == last + 1 ? user.optInt("continue_live_days") + 1 : 1);
        user.put("live_days", user.optInt("live_days") + 1);
        user.put("last_continue_live_time", System.currentTimeMillis());
    }

    private JSONObject follow(String me, JSONObject body) throws JSONException {
        String other = body.optString("following_user_id");
        if (state.user(other) == null || other.equals(me)) {
            return result("USER_NOT_EXIST", "no such user: " + other);
        }
        if ("ADD".equals(body.optString("action"))) {
            if (blocksOf(other).containsKey(me)) {
                return result("BE_BLACK", "blocked by " + other);
            }
            if (blocksOf(me).containsKey(other)) {
                return result("REQUIRE_BREAK_BLACK", "unblock " + other + " first");
            }
            state.followingsOf(me).add(other);
        } else {
            state.followingsOf(me).remove(other);
        }
        return ok().put("folllow_each_other", state.followingsOf(me).contains(other) && state.followingsOf(other).contains(me));
    }

    /**
     * A page of users, 20 unless size says otherwise; "from" in the cursor is where it starts, and
     * next_page_query_param is -1 on the last page. Each row says whether the caller follows that
     * user and whether they follow each other; blocked rows carry the time of the block.
     */
    private JSONObject page(String me, Call call, List<String> ids, String key) throws JSONException {
        int size = call.param("size") == null ? 20 : Integer.parseInt(call.param("size"));
        int from = call.param("from") == null ? 0 : Integer.parseInt(call.param("from"));
        JSONArray rows = new JSONArray();
        for (int i = from; i < Math.min(ids.size(), from + size); i++) {
            String id = ids.get(i);
            JSONObject row = userJson(me, id);
            row.put("following", state.followingsOf(me).contains(id));
            row.put("folllow_each_other", state.followingsOf(me).contains(id) && state.followingsOf(id).contains(me));
            if ("black_users".equals(key)) {
                row.put("add_time", blocksOf(me).get(id));
            }
            rows.put(row);
        }
        String next = from + size < ids.size() ? "size=" + size + "&from=" + (from + size) : "-1";
        return ok().put(key, rows).put("next_page_query_param", next);
    }

    /** Blocking ends the follows of both sides; unblocking restores none of them. */
    private JSONObject block(String me, JSONObject body) throws JSONException {
        String other = body.optString("black_user_id");
        if (state.user(other) == null || other.equals(me)) {
            return result("USER_NOT_EXIST", "no such user: " + other);
        }
        if ("ADD".equals(body.optString("action"))) {
            blocksOf(me).put(other, System.currentTimeMillis());
            state.followingsOf(me).remove(other);
            state.followingsOf(other).remove(me);
        } else {
            blocksOf(me).remove(other);
        }
        return ok();
    }

    private List<JSONObject> ownedBy(String user) {
        List<JSONObject> items = owned.computeIfAbsent(user, k -> new ArrayList<>());
        items.removeIf(o -> o.optLong("expire_time") <= System.currentTimeMillis());
        return items;
    }

    /** An owned item as the app parses it: the catalogue's fields with the user's own. */
    private JSONObject ownedJson(JSONObject own) throws JSONException {
        JSONObject item = new JSONObject(catalogue.get(own.optString("item_id")).toString());
        item.put("user_privilege_item_id", own.optString("user_privilege_item_id"))
                .put("get_time", own.optLong("get_time")).put("expire_type", "TIME")
                .put("expire_time", own.optLong("expire_time"));
        if (own.has("first_equip_time")) {
            item.put("first_equip_time", own.optLong("first_equip_time"));
        }
        return item;
    }

    /** privilege_item_info: per type, the equipped item and (unless equippedOnly) the others. */
    private JSONArray itemInfo(String user, Set<String> types, boolean equippedOnly) throws JSONException {
        Map<String, JSONObject> byType = new LinkedHashMap<>();
        for (JSONObject own : ownedBy(user)) {
            String type = own.optString("item_type");
            if (types != null && !types.contains(type)) {
                continue;
            }
            JSONObject info = byType.computeIfAbsent(type, k -> new JSONObject());
            info.put("item_type", type);
            if (own.optBoolean("equipped")) {
                info.put("equipped_privilege_item", ownedJson(own));
            } else if (!equippedOnly) {
                if (!info.has("unequipped_privilege_items")) {
                    info.put("unequipped_privilege_items", new JSONArray());
                }
                info.getJSONArray("unequipped_privilege_items").put(ownedJson(own));
            }
        }
        JSONArray array = new JSONArray();
        for (JSONObject info : byType.values()) {
            if (info.has("equipped_privilege_item") || info.has("unequipped_privilege_items")) {
                array.put(info);
            }
        }
        return array;
    }

    private JSONObject ownedItems(String me, JSONObject body) throws JSONException {
        Set<String> types = new LinkedHashSet<>();
        JSONArray array = body.optJSONArray("item_types");
        for (int i = 0; array != null && i < array.length(); i++) {
            types.add(array.getString(i));
        }
        return ok().put("privilege_item_info", itemInfo(me, types, "EQUIPPED".equals(body.optString("require_data_type"))));
    }

    /** The catalogue of one type; owned ones carry the user's item id and expiry. */
    private JSONObject itemsOfType(String me, String type) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject item : catalogue.values()) {
            if (!type.equals(item.optString("item_type"))) {
                continue;
            }
            JSONObject row = item;
            for (JSONObject own : ownedBy(me)) {
                if (own.optString("item_id").equals(item.optString("item_id"))) {
                    row = ownedJson(own);
                }
            }
            items.put(row);
        }
        return ok().put("privilege_items", items);
    }

    /**
     * Receives an item: a new one for expire_days, or the days added to the one already owned.
     * priority_compare tells how it stands to the equipped item of its type (HIGHER, LOWER, NONE).
     */
    private JSONObject receive(String me, String itemId) throws JSONException {
        JSONObject item = catalogue.get(itemId);
        if (item == null) {
            return result("ITEM_NOT_EXIST", "no such item: " + itemId);
        }
        String type = item.optString("item_type");
        long days = item.optLong("expire_days", 30) * 86400000L;
        JSONObject own = null;
        JSONObject equipped = null;
        for (JSONObject o : ownedBy(me)) {
            if (o.optString("item_id").equals(itemId)) {
                own = o;
            }
            if (o.optString("item_type").equals(type) && o.optBoolean("equipped")) {
                equipped = o;
            }
        }
        String status = own == null ? "NEW" : "RENEWED";
        if (own == null) {
            own = new JSONObject().put("user_privilege_item_id", "u" + (++ownedIds)).put("item_id", itemId)
                    .put("item_type", type).put("get_time", System.currentTimeMillis())
                    .put("expire_time", System.currentTimeMillis() + days);
            ownedBy(me).add(own);
        } else {
            own.put("expire_time", own.optLong("expire_time") + days);
        }
        String compare = equipped == null ? "NONE"
                : item.optInt("priority_value") >= catalogue.get(equipped.optString("item_id")).optInt("priority_value") ? "HIGHER" : "LOWER";
        return ok().put("acquire_status", status).put("item_type", type).put("priority_compare", compare)
                .put("privilege_item", ownedJson(own));
    }

    /** EQUIP wears one owned item of a type (taking off the one worn before); REMOVE takes it off. */
    private JSONObject equip(String me, JSONObject body) throws JSONException {
        String type = body.optString("item_type");
        String userItemId = body.optString("user_privilege_item_id");
        JSONObject target = null;
        for (JSONObject o : ownedBy(me)) {
            if (o.optString("user_privilege_item_id").equals(userItemId) && o.optString("item_type").equals(type)) {
                target = o;
            }
        }
        if (target == null) {
            return result("ITEM_NOT_OWNED", "no owned item " + userItemId);
        }
        boolean equip = "EQUIP".equals(body.optString("action"));
        for (JSONObject o : ownedBy(me)) {
            if (o.optString("item_type").equals(type)) {
                o.put("equipped", false);
            }
        }
        JSONObject answer = ok();
        if (equip) {
            target.put("equipped", true);
            if (!target.has("first_equip_time")) {
                target.put("first_equip_time", System.currentTimeMillis());
            }
            answer.put("equipped_privilege_item", ownedJson(target));
        }
        return answer;
    }

    /**
     * Anchor levels rise with anchor experience: level n is reached at 100 * n * n. The next
     * level's tasks ask for 10 fans, 2 live days, 3 lives and 100 diamonds a level.
     */
    private JSONObject anchorLevel(String me) throws JSONException {
        JSONObject user = state.user(me);
        long exp = user.optLong("anchor_experience");
        int level = 0;
        while (exp >= 100L * (level + 1) * (level + 1) && level < 30) {
            level++;
        }
        user.put("anchor_level", level);
        int next = Math.min(level + 1, 30);
        return ok().put("current_anchor_level", level).put("current_level_experience", exp)
                .put("continue_live_days", user.optInt("continue_live_days"))
                .put("last_continue_live_time", user.optLong("last_continue_live_time"))
                .put("current_level_task", tasks(fansOf(me).size(), user.optInt("continue_live_days"),
                        user.optInt("live_num"), user.optLong("diamond")))
                .put("next_anchor_level", next).put("next_level_experience", 100L * next * next)
                .put("next_level_task", tasks(10 * next, 2 * next, 3 * next, 100L * next));
    }

    private static JSONArray tasks(int fans, int liveDays, int lives, long gifts) throws JSONException {
        return new JSONArray()
                .put(new JSONObject().put("task_type", "FANS").put("value", fans))
                .put(new JSONObject().put("task_type", "LIVE_DAY").put("value", liveDays))
                .put(new JSONObject().put("task_type", "LIVE_NUM").put("value", lives))
                .put(new JSONObject().put("task_type", "GIFT").put("value", gifts));
    }

    /** The titles with the caller's application status: NOT_APPLY, REVIEW, REVIEW_SUCCESS or REVIEW_FAILED. */
    private JSONObject titleApplications(String me) throws JSONException {
        Map<String, String> mine = applications.computeIfAbsent(me, k -> new LinkedHashMap<>());
        JSONArray array = new JSONArray();
        for (JSONObject title : titles) {
            String id = title.optString("title_id");
            array.put(new JSONObject().put("title_id", id).put("name", title.optString("name"))
                    .put("icon", title.optString("icon")).put("apply_pic", "")
                    .put("status", mine.containsKey(id) ? mine.get(id) : "NOT_APPLY")
                    .put("expire_time", "REVIEW_SUCCESS".equals(mine.get(id)) ? System.currentTimeMillis() + 30 * 86400000L : 0));
        }
        return ok().put("anchor_titles", array);
    }

    /**
     * A title is achieved when the anchor's diamonds and live days reach it; the current title is
     * the highest achieved (status 0), else the lowest, never achieved (status 1). The target is
     * the next one up.
     */
    private JSONObject titleInfo(String me) throws JSONException {
        JSONObject user = state.user(me);
        long diamonds = user.optLong("diamond");
        int days = user.optInt("live_days");
        JSONArray all = new JSONArray();
        int reached = -1;
        for (int i = 0; i < titles.size(); i++) {
            JSONObject title = titles.get(i);
            boolean achieved = diamonds >= title.optLong("diamond_num") && days >= title.optInt("live_days");
            if (achieved) {
                reached = i;
            }
            all.put(new JSONObject(title.toString()).put("status", achieved ? 0 : 1).put("obtained_times", achieved ? 1 : 0)
                    .put("expire_time", achieved ? System.currentTimeMillis() + 30 * 86400000L : 0));
        }
        JSONObject info = new JSONObject().put("current_anchor_title", all.get(Math.max(reached, 0)))
                .put("all_anchor_title", all).put("now_diamond_num", diamonds).put("now_effective_live_days", days)
                .put("new_user", user.optLong("anchor_experience") == 0);
        if (reached + 1 < titles.size()) {
            info.put("target_anchor_title", all.get(reached + 1));
        }
        return ok().put("title_info", info);
    }

    /** The conditions of applying for a title: an avatar, a bound phone and the title's own. */
    private JSONObject conditions(String me, String titleId) throws JSONException {
        JSONObject title = null;
        for (JSONObject t : titles) {
            if (t.optString("title_id").equals(titleId)) {
                title = t;
            }
        }
        if (title == null) {
            return result("TITLE_NOT_EXIST", "no such title: " + titleId);
        }
        JSONObject user = state.user(me);
        JSONArray others = new JSONArray()
                .put(new JSONObject().put("condition_name", title.optLong("diamond_num") + " diamonds")
                        .put("match_result", user.optLong("diamond") >= title.optLong("diamond_num")).put("type", 1))
                .put(new JSONObject().put("condition_name", title.optInt("live_days") + " days of live")
                        .put("match_result", user.optInt("live_days") >= title.optInt("live_days")).put("type", 2));
        return ok().put("condition_match_result", new JSONObject()
                .put("exist_headpic", !user.optString("headpic").isEmpty())
                .put("bind_telephone", !user.optString("telephone").isEmpty() || !user.optString("mobile").isEmpty())
                .put("apply_inner_pic", "").put("other_conditions", others).put("custom_conditions", new JSONArray()));
    }

    /** Applies for a title with a phone number; the application waits for its review. */
    private JSONObject apply(String me, String titleId, JSONObject body) throws JSONException {
        String phone = body.optString("telephone").trim();
        if (!phone.matches("\\+?[0-9]{6,15}")) {
            return result("TELEPHONE_INVALID", "not a phone number: " + phone);
        }
        JSONObject answer = conditions(me, titleId);
        if (!answer.has("condition_match_result")) {
            return answer;
        }
        state.user(me).put("telephone", phone);
        applications.computeIfAbsent(me, k -> new LinkedHashMap<>()).put(titleId, "REVIEW");
        return answer;
    }
}
