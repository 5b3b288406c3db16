package stubserver.routes;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.State;
import stubserver.StubServer;

/**
 * Rank's paths on the server stand-in. The rank lists are computed from the gifts in State (coins
 * given by users, received by anchors; by day, week or in all) and the follows; the leaderboard
 * overview and detail are the anchor's day diamond board. Guardian teams: joining for coins, with
 * membership and expiry, daily quests, total and weekly ranks by cursor (-1 after the last page, at
 * most 999 rows), joined teams, the team's name and announcement, and the fan badge's name. The
 * weekly star's top rank, and the seven-day sign-in with its rewards.
 */
public final class RankRoutes {
    static final String API = "/api";
    /** What joining a team costs in coins, and how long a membership lasts, in seconds. */
    static final int TEAM_PRICE = 100;
    static final int TEAM_DURATION = 30 * 24 * 3600;
    static final int MAX_ROWS = 999;
    /** Experience a fan level takes, and how often a badge name may change. */
    static final int LEVEL_EXP = 100;
    static final long BADGE_RENAME_MS = 7L * 24 * 3600 * 1000;
    /** The daily quests: id, name, type, contribution. */
    private static final Object[][] QUESTS = {
            {"check_in", "Check in", "CHECK_IN", 10}, {"send_gift", "Send a gift", "SEND_GIFT", 20},
            {"renewal", "Renew the guard", "RENEWAL", 30}};
    /** The seven sign-in days: module, item id, name, amount. */
    private static final Object[][] SIGN_IN_DAYS = {
            {"EXPERIENCE", "", "EXP", 100}, {"VCOIN", WalletRoutes.COIN, "Coins", 10},
            {"EXPERIENCE", "", "EXP", 300}, {"VCOIN", WalletRoutes.COIN, "Coins", 20},
            {"BARRAGE", "barrage", "Barrage", 1}, {"EXPERIENCE", "", "EXP", 500},
            {"VCOIN", WalletRoutes.COIN, "Coins", 50}};

    private final State state;
    /** Teams by anchor: name, announcement, and members by user: {expire, exp, joined_day, contribution}. */
    private final Map<String, JSONObject> teams = new LinkedHashMap<>();
    /** Claimed quests by "anchor/user/day/quest". */
    private final Map<String, Boolean> claimed = new LinkedHashMap<>();
    /** Badges by anchor: {id, badge_name, modified}. */
    private final Map<String, JSONObject> badges = new LinkedHashMap<>();
    /** Sign-in by user: {last_day, consecutive, cumulative}. */
    private final Map<String, JSONObject> signIns = new LinkedHashMap<>();

    private RankRoutes(State state) {
        this.state = state;
    }

    public static void install(StubServer server) {
        RankRoutes r = new RankRoutes(server.state);
        String lb = API + "/v1/leaderboard";
        server.on("GET", lb + "/user_rank/total_anchor/contribution", c -> r.boardPage(c, false));
        server.on("GET", lb + "/anchor_rank/total_anchor/diamond", c -> r.boardPage(c, true));
        server.on("GET", lb + "/user_rank/{id}/contribution", r::contributors);
        server.on("GET", lb + "/anchor_rank/{id}/diamond", r::anchorRank);
        server.on("GET", lb + "/optimum/{id}/overview", r::overview);
        server.on("GET", lb + "/{board}/{id}/detail", r::detail);
        String gg = API + "/v1/guarding_group";
        server.on("GET", gg + "/settings", r::settings);
        server.on("PUT", gg + "/settings", r::editSettings);
        server.on("GET", gg + "/joined/me", r::joined);
        server.on("GET", gg + "/contribution", r::weeklyGuardians);
        server.on("GET", gg + "/{id}", r::team);
        server.on("POST", gg + "/{id}/join", r::join);
        server.on("GET", gg + "/{id}/members/contribution", r::members);
        server.on("POST", gg + "/{id}/daily_quest/{quest}/finish", r::finishQuest);
        server.on("GET", API + "/v1/custom_badge/settings", r::badge);
        server.on("PUT", API + "/v1/custom_badge/settings", r::renameBadge);
        server.on("GET", API + "/v1/weekly_star_activity/{id}/top_rank/{anchor}", r::weeklyStar);
        server.on("GET", API + "/v2/sign_in/status", r::signInStatus);
        server.on("POST", API + "/v2/sign_in", r::signIn);
    }

    // ---- answers and common parts

    /** A refusal the app reads by its code: the app server answers these with status 200. */
    static JSONObject refuse(Call call, String code) throws JSONException {
        return CoreRoutes.failure(call, 200, code, code);
    }

    private String me(Call call) {
        return state.userOf(call.header("X-Auth-Token"));
    }

    static String today() {
        return LocalDate.now(ZoneOffset.UTC).toString();
    }

    /** The start of the period in ms: DAY today, WEEK this Monday, anything else all time. */
    static long since(String period) {
        LocalDate day = LocalDate.now(ZoneOffset.UTC);
        if ("WEEK".equals(period) || "WEEK_RANK".equals(period)) {
            day = day.with(DayOfWeek.MONDAY);
        } else if (!"DAY".equals(period)) {
            return 0;
        }
        return day.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    /** Coins summed by the sender (byReceiver false) or the receiver, of the gifts that pass. */
    private Map<String, Long> sums(long since, String to, String roomId, boolean byReceiver) {
        Map<String, Long> sums = new LinkedHashMap<>();
        for (JSONObject g : state.gifts) {
            if (g.optLong("time") >= since && (to == null || to.equals(g.optString("to")))
                    && (roomId == null || roomId.equals(g.optString("room_id")))) {
                sums.merge(g.optString(byReceiver ? "to" : "from"), g.optLong("coins"), Long::sum);
            }
        }
        return sums;
    }

    /** The ids by their sums, highest first (ties: the earlier first). */
    static List<String> ranked(Map<String, Long> sums) {
        List<String> ids = new ArrayList<>(sums.keySet());
        ids.sort((a, b) -> Long.compare(sums.get(b), sums.get(a)));
        return ids;
    }

    private boolean living(String userId) {
        for (JSONObject room : state.rooms.values()) {
            if (userId.equals(room.optString("anchor_id")) && "LIVING".equals(room.optString("status"))) {
                return true;
            }
        }
        return false;
    }

    private String relationship(String me, String other) {
        boolean out = me != null && state.followingsOf(me).contains(other);
        boolean in = me != null && state.followingsOf(other).contains(me);
        return out && in ? "FOLLOWING_EACH_OTHER" : out ? "FOLLOWING" : "NONE";
    }

    /** A rank row: the user, the score, the rank (-1 when unranked) and the gap to the one above. */
    private JSONObject rankUser(String me, String id, List<String> order, Map<String, Long> sums) throws JSONException {
        JSONObject user = state.user(id);
        int index = order.indexOf(id);
        long score = sums.getOrDefault(id, 0L);
        String above = index > 0 ? order.get(index - 1) : index < 0 && !order.isEmpty() ? order.get(order.size() - 1) : null;
        String below = index >= 0 && index + 1 < order.size() ? order.get(index + 1) : null;
        return new JSONObject().put("user_id", id)
                .put("name", user == null ? "" : user.optString("name"))
                .put("headpic", user == null ? "" : user.optString("headpic"))
                .put("user_level", user == null ? 0 : user.optInt("level"))
                .put("anchor_level", user == null ? 0 : user.optInt("anchor_level"))
                .put("score", score).put("rank", index < 0 ? -1 : index + 1)
                .put("score_behind", above == null ? 0 : sums.get(above) - score + 1)
                .put("score_exceed", index == 0 ? score - (below == null ? 0 : sums.get(below)) : 0)
                .put("relationship", relationship(me, id)).put("living", living(id));
    }

    /** From and size of a page: "size" rows from "cursor". */
    static int[] window(Call call, int size) {
        int from = call.param("cursor") == null ? 0 : Integer.parseInt(call.param("cursor"));
        if (call.param("size") != null) {
            size = Integer.parseInt(call.param("size"));
        }
        return new int[]{from, size};
    }

    /** The query of the page after [from, from + size) of total rows, or -1 after the last. */
    static String next(Call call, int from, int size, int total, String... keep) {
        if (from + size >= Math.min(total, MAX_ROWS)) {
            return "-1";
        }
        StringBuilder q = new StringBuilder("size=" + size + "&cursor=" + (from + size));
        for (String key : keep) {
            if (call.param(key) != null) {
                q.append('&').append(key).append('=').append(call.param(key));
            }
        }
        return q.toString();
    }

    // ---- leaderboards

    /** The day or week board of all users by coins given, or of all anchors by coins received. */
    private synchronized Object boardPage(Call call, boolean anchors) throws JSONException {
        String me = me(call);
        String type = call.param("ranking_type") == null ? "DAY" : call.param("ranking_type");
        Map<String, Long> sums = sums(since(type), null, null, anchors);
        List<String> order = ranked(sums);
        int[] w = window(call, 15);
        JSONArray rows = new JSONArray();
        for (int i = w[0]; i < Math.min(order.size(), Math.min(w[0] + w[1], MAX_ROWS)); i++) {
            rows.put(rankUser(me, order.get(i), order, sums));
        }
        JSONObject board = new JSONObject().put("ranking_user", rows)
                .put("next_page_query_param", next(call, w[0], w[1], order.size(), "ranking_type", "anchor_id"))
                .put("global_rankings_exists", call.param("region") != null);
        if (me != null) {
            board.put(anchors ? "current_anchor" : "current_user", rankUser(me, me, order, sums));
        }
        return CoreRoutes.success().put("rankings", new JSONObject().put(type, board));
    }

    /** Who gave to an anchor: in all (TOTAL) or in one room (CURRENT_ROOM). */
    private synchronized Object contributors(Call call) throws JSONException {
        String me = me(call);
        String type = call.param("ranking_type") == null ? "TOTAL" : call.param("ranking_type");
        Map<String, Long> sums = sums(0, call.path("id"), "CURRENT_ROOM".equals(type) ? call.param("room_id") : null, false);
        List<String> order = ranked(sums);
        int[] w = window(call, 20);
        JSONArray rows = new JSONArray();
        for (int i = w[0]; i < Math.min(order.size(), Math.min(w[0] + w[1], MAX_ROWS)); i++) {
            rows.put(rankUser(me, order.get(i), order, sums));
        }
        JSONObject board = new JSONObject().put("ranking_user", rows)
                .put("next_page_query_param", next(call, w[0], w[1], order.size()));
        if (me != null) {
            board.put("current_user", rankUser(me, me, order, sums));
        }
        return CoreRoutes.success().put("rankings", new JSONObject().put(type, board));
    }

    private synchronized Object anchorRank(Call call) throws JSONException {
        String type = "WEEK".equals(call.param("ranking_type")) ? "WEEK" : "DAY";
        Map<String, Long> sums = sums(since(type), null, null, true);
        return CoreRoutes.success().put("ranking", new JSONObject()
                .put(type, rankUser(me(call), call.path("id"), ranked(sums), sums)));
    }

    /** The anchor's place on the day diamond board. */
    private JSONObject entry(Call call, String anchor) throws JSONException {
        Map<String, Long> sums = sums(since("DAY"), null, null, true);
        long start = since("DAY");
        return new JSONObject().put("leaderboard_id", "diamond_day").put("name", "Daily diamonds")
                .put("category", "DIAMOND").put("type", "DAY")
                .put("ranking", rankUser(me(call), anchor, ranked(sums), sums))
                .put("start_time", start).put("end_time", start + 24L * 3600 * 1000 - 1);
    }

    private synchronized Object overview(Call call) throws JSONException {
        return CoreRoutes.success().put("overview", entry(call, call.path("id")).toString());
    }

    /** The board's detail: the top three and the anchors next to the given one. */
    private synchronized Object detail(Call call) throws JSONException {
        if (!"diamond_day".equals(call.path("board"))) {
            return refuse(call, "LEADERBOARD_NOT_FOUND");
        }
        String anchor = call.path("id");
        JSONObject detail = entry(call, anchor);
        Map<String, Long> sums = sums(since("DAY"), null, null, true);
        List<String> order = ranked(sums);
        JSONArray top = new JSONArray();
        JSONArray near = new JSONArray();
        int at = order.indexOf(anchor);
        for (int i = 0; i < order.size(); i++) {
            if (i < 3) {
                top.put(rankUser(me(call), order.get(i), order, sums));
            } else if (at >= 0 && Math.abs(i - at) <= 1) {
                near.put(rankUser(me(call), order.get(i), order, sums));
            }
        }
        return CoreRoutes.success().put("detail", detail.put("top3_rankings", top).put("near_rankings", near).toString());
    }

    // ---- guardian teams

    private JSONObject teamOf(String anchor) throws JSONException {
        JSONObject team = teams.get(anchor);
        if (team == null) {
            JSONObject user = state.user(anchor);
            team = new JSONObject().put("group_name", user == null ? "" : user.optString("name"))
                    .put("announcement", "").put("members", new JSONObject());
            teams.put(anchor, team);
        }
        return team;
    }

    /** The members whose membership has not expired. */
    private Map<String, JSONObject> members(String anchor) throws JSONException {
        Map<String, JSONObject> active = new LinkedHashMap<>();
        JSONObject members = teamOf(anchor).getJSONObject("members");
        for (Iterator<String> it = members.keys(); it.hasNext(); ) {
            String id = it.next();
            if (members.getJSONObject(id).optLong("expire") > System.currentTimeMillis()) {
                active.put(id, members.getJSONObject(id));
            }
        }
        return active;
    }

    /** What each member gave the team since then: gifts to the anchor and the quests claimed. */
    private Map<String, Long> memberSums(String anchor, long since, String roomId) throws JSONException {
        Map<String, JSONObject> members = members(anchor);
        Map<String, Long> gifts = sums(since, anchor, roomId, false);
        Map<String, Long> sums = new LinkedHashMap<>();
        for (String id : members.keySet()) {
            long quests = since == 0 && roomId == null ? members.get(id).optLong("contribution") : 0;
            sums.put(id, gifts.getOrDefault(id, 0L) + quests);
        }
        return sums;
    }

    private long teamSum(String anchor) throws JSONException {
        long sum = 0;
        for (long v : memberSums(anchor, 0, null).values()) {
            sum += v;
        }
        return sum;
    }

    private JSONObject rankInfo(String anchor) throws JSONException {
        Map<String, Long> sums = new LinkedHashMap<>();
        for (String id : teams.keySet()) {
            if (!members(id).isEmpty()) {
                sums.put(id, teamSum(id));
            }
        }
        List<String> order = ranked(sums);
        int index = order.indexOf(anchor);
        long own = sums.getOrDefault(anchor, 0L);
        return new JSONObject().put("rank", index + 1).put("contribution", own)
                .put("score_behind", index > 0 ? sums.get(order.get(index - 1)) - own + 1 : 0)
                .put("member_count", members(anchor).size());
    }

    private JSONArray top3(String anchor) throws JSONException {
        Map<String, Long> sums = memberSums(anchor, 0, null);
        JSONArray top = new JSONArray();
        for (String id : ranked(sums)) {
            if (top.length() < 3) {
                JSONObject user = state.user(id);
                top.put(new JSONObject().put("user_id", id).put("headpic", user == null ? "" : user.optString("headpic")));
            }
        }
        return top;
    }

    private boolean giftedToday(String anchor, String me) {
        return sums(since("DAY"), anchor, null, false).containsKey(me);
    }

    /** The team as one user sees it: price, membership, level and today's quests. */
    private JSONObject teamView(String anchor, String me) throws JSONException {
        JSONObject team = teamOf(anchor);
        JSONObject member = members(anchor).get(me);
        JSONObject view = new JSONObject().put("group_name", team.optString("group_name"))
                .put("announcement", team.optString("announcement")).put("price", TEAM_PRICE)
                .put("duration", TEAM_DURATION).put("in_group", member != null)
                .put("rank_info", rankInfo(anchor)).put("top3", top3(anchor));
        if (member != null) {
            long exp = member.optLong("exp");
            view.put("my_status", new JSONObject().put("level", (int) (exp / LEVEL_EXP) + 1)
                    .put("exp", exp % LEVEL_EXP).put("level_up_exp", LEVEL_EXP)
                    .put("remaining_seconds", (member.optLong("expire") - System.currentTimeMillis()) / 1000));
            JSONArray quests = new JSONArray();
            for (Object[] q : QUESTS) {
                boolean done = "CHECK_IN".equals(q[2]) || ("SEND_GIFT".equals(q[2]) && giftedToday(anchor, me))
                        || ("RENEWAL".equals(q[2]) && today().equals(member.optString("joined_day")));
                String status = claimed.containsKey(questKey(anchor, me, (String) q[0])) ? "RECEIVED" : done ? "DONE" : "UNDONE";
                quests.put(new JSONObject().put("quest_id", q[0]).put("anchor_id", anchor).put("quest_name", q[1])
                        .put("quest_type", q[2]).put("contribution", String.valueOf(q[3])).put("status", status));
            }
            view.put("quests", quests);
        }
        return view;
    }

    static String questKey(String anchor, String me, String quest) {
        return anchor + "/" + me + "/" + today() + "/" + quest;
    }

    /** The team as the caller sees it, in the answer's top level. */
    private synchronized Object team(Call call) throws JSONException {
        JSONObject answer = CoreRoutes.success();
        JSONObject view = teamView(call.path("id"), me(call));
        for (Iterator<String> it = view.keys(); it.hasNext(); ) {
            String key = it.next();
            answer.put(key, view.get(key));
        }
        return answer;
    }

    /**
     * Joins the team or renews the membership, for followers of the anchor only: the price in
     * coins goes to the anchor as diamonds.
     */
    private synchronized Object join(Call call) throws JSONException {
        String me = me(call);
        JSONObject user = me == null ? null : state.user(me);
        String anchor = call.path("id");
        if (user == null) {
            return refuse(call, "INVALID_AUTH_TOKEN");
        }
        if (call.json().optInt("price") != TEAM_PRICE || anchor.equals(me) || state.user(anchor) == null) {
            return refuse(call, "INVALID_PARAM");
        }
        if (!state.followingsOf(me).contains(anchor)) {
            return refuse(call, "NOT_FOLLOWING_ANCHOR");
        }
        if (WalletRoutes.balanceOf(user, WalletRoutes.COIN) < TEAM_PRICE) {
            return refuse(call, "BALANCE_NOT_ENOUGH");
        }
        WalletRoutes.add(user, WalletRoutes.COIN, -TEAM_PRICE);
        WalletRoutes.add(state.user(anchor), WalletRoutes.DIAMOND, TEAM_PRICE);
        JSONObject members = teamOf(anchor).getJSONObject("members");
        JSONObject member = members.optJSONObject(me);
        boolean renewal = member != null && member.optLong("expire") > System.currentTimeMillis();
        if (member == null) {
            member = new JSONObject().put("exp", 0).put("contribution", 0);
            members.put(me, member);
        }
        long from = renewal ? member.optLong("expire") : System.currentTimeMillis();
        member.put("expire", from + TEAM_DURATION * 1000L).put("joined_day", today())
                .put("contribution", member.optLong("contribution") + TEAM_PRICE);
        JSONObject badge = badgeOf(anchor);
        return CoreRoutes.success().put("renewal", renewal).put("balance", WalletRoutes.balanceOf(user, WalletRoutes.COIN))
                .put("expire_time", member.optLong("expire"))
                .put("fans_badge", new JSONObject().put("item_id", badge.optString("id"))
                        .put("anchor_name", state.user(anchor).optString("name")).put("badge_name", badge.optString("badge_name"))
                        .put("level", (int) (member.optLong("exp") / LEVEL_EXP) + 1)
                        .put("expire_type", "TIME").put("expire_time", member.optLong("expire")));
    }

    /** Claims a quest that is done (check-in always is): its contribution goes to the member. */
    private synchronized Object finishQuest(Call call) throws JSONException {
        String me = me(call);
        String anchor = call.path("id");
        JSONObject member = me == null ? null : members(anchor).get(me);
        if (member == null) {
            return refuse(call, "NOT_IN_GROUP");
        }
        JSONArray quests = teamView(anchor, me).getJSONArray("quests");
        for (int i = 0; i < quests.length(); i++) {
            JSONObject quest = quests.getJSONObject(i);
            if (quest.optString("quest_id").equals(call.path("quest"))) {
                if (!"DONE".equals(quest.optString("status"))) {
                    return refuse(call, "RECEIVED".equals(quest.optString("status")) ? "QUEST_RECEIVED" : "QUEST_UNDONE");
                }
                claimed.put(questKey(anchor, me, call.path("quest")), true);
                long value = Long.parseLong(quest.optString("contribution"));
                member.put("exp", member.optLong("exp") + value).put("contribution", member.optLong("contribution") + value);
                return CoreRoutes.success().put("data", teamView(anchor, me));
            }
        }
        return refuse(call, "QUEST_NOT_FOUND");
    }

    /** One page of a team's members by what they gave: in all, this week or in one room. */
    private synchronized Object members(Call call) throws JSONException {
        String anchor = call.path("id");
        String type = call.param("ranking_type");
        String room = "CURRENT_ROOM_RANK".equals(type) ? call.param("room_id") : null;
        Map<String, Long> sums = memberSums(anchor, "WEEK_RANK".equals(type) ? since("WEEK") : 0, room);
        List<String> order = ranked(sums);
        int[] w = window(call, 20);
        JSONArray rows = new JSONArray();
        for (int i = w[0]; i < Math.min(order.size(), Math.min(w[0] + w[1], MAX_ROWS)); i++) {
            rows.put(memberRow(anchor, order.get(i), sums));
        }
        JSONObject answer = CoreRoutes.success().put("rankings", rows)
                .put("next_page_query_param", next(call, w[0], w[1], order.size(), "ranking_type", "room_id"));
        String me = me(call);
        if (me != null && sums.containsKey(me)) {
            answer.put("current_user", memberRow(anchor, me, sums));
        }
        return answer;
    }

    private JSONObject memberRow(String anchor, String id, Map<String, Long> sums) throws JSONException {
        JSONObject user = state.user(id);
        JSONObject member = members(anchor).get(id);
        return new JSONObject().put("user_id", id).put("name", user == null ? "" : user.optString("name"))
                .put("headpic", user == null ? "" : user.optString("headpic")).put("contribution", sums.get(id))
                .put("user_level", user == null ? 0 : user.optInt("level"))
                .put("fans_level", member == null ? 0 : member.optLong("exp") / LEVEL_EXP + 1)
                .put("badge_name", badgeOf(anchor).optString("badge_name"));
    }

    /** This week's guardians of all teams by what they gave their teams. */
    private synchronized Object weeklyGuardians(Call call) throws JSONException {
        Map<String, Long> sums = new LinkedHashMap<>();
        for (String anchor : teams.keySet()) {
            for (Map.Entry<String, Long> e : memberSums(anchor, since("WEEK"), null).entrySet()) {
                sums.merge(e.getKey(), e.getValue(), Long::sum);
            }
        }
        List<String> order = ranked(sums);
        int[] w = window(call, 15);
        JSONArray rows = new JSONArray();
        for (int i = w[0]; i < Math.min(order.size(), Math.min(w[0] + w[1], MAX_ROWS)); i++) {
            JSONObject user = state.user(order.get(i));
            rows.put(new JSONObject().put("user_id", order.get(i)).put("name", user == null ? "" : user.optString("name"))
                    .put("headpic", user == null ? "" : user.optString("headpic"))
                    .put("user_level", user == null ? 0 : user.optInt("level")).put("contribution", sums.get(order.get(i))));
        }
        return CoreRoutes.success().put("rankings", rows).put("next_page_query_param", next(call, w[0], w[1], order.size()));
    }

    /** The teams the caller guards, newest first. */
    private synchronized Object joined(Call call) throws JSONException {
        String me = me(call);
        List<String> anchors = new ArrayList<>();
        for (String anchor : teams.keySet()) {
            if (me != null && members(anchor).containsKey(me)) {
                anchors.add(anchor);
            }
        }
        Collections.reverse(anchors);
        int[] w = window(call, 20);
        JSONArray rows = new JSONArray();
        for (int i = w[0]; i < Math.min(anchors.size(), w[0] + w[1]); i++) {
            String anchor = anchors.get(i);
            JSONObject user = state.user(anchor);
            rows.put(new JSONObject().put("anchor_id", anchor).put("anchor_name", user == null ? "" : user.optString("name"))
                    .put("anchor_headpic", user == null ? "" : user.optString("headpic"))
                    .put("group_name", teamOf(anchor).optString("group_name"))
                    .put("fans_level", members(anchor).get(me).optLong("exp") / LEVEL_EXP + 1)
                    .put("badge_name", badgeOf(anchor).optString("badge_name")));
        }
        return CoreRoutes.success().put("guarding_groups", rows).put("next_page_query_param", next(call, w[0], w[1], anchors.size()));
    }

    /** The caller's own team, as its anchor sees it. */
    private synchronized Object settings(Call call) throws JSONException {
        String me = me(call);
        if (me == null) {
            return refuse(call, "INVALID_AUTH_TOKEN");
        }
        JSONObject team = teamOf(me);
        JSONObject rank = rankInfo(me);
        return CoreRoutes.success().put("group_name", team.optString("group_name"))
                .put("announcement", team.optString("announcement")).put("rank", rank.optInt("rank"))
                .put("score_behind", rank.optLong("score_behind")).put("rank_info", rank).put("top3", top3(me));
    }

    private synchronized Object editSettings(Call call) throws JSONException {
        String me = me(call);
        if (me == null) {
            return refuse(call, "INVALID_AUTH_TOKEN");
        }
        JSONObject body = call.json();
        String name = body.optString("group_name");
        for (Map.Entry<String, JSONObject> t : teams.entrySet()) {
            if (!name.isEmpty() && !t.getKey().equals(me) && name.equals(t.getValue().optString("group_name"))) {
                return refuse(call, "GROUP_NAME_EXISTS");
            }
        }
        JSONObject team = teamOf(me);
        if (!name.isEmpty()) {
            team.put("group_name", name);
        }
        if (!body.optString("announcement").isEmpty()) {
            team.put("announcement", body.optString("announcement"));
        }
        return CoreRoutes.success();
    }

    // ---- fan badge

    private JSONObject badgeOf(String anchor) throws JSONException {
        JSONObject badge = badges.get(anchor);
        if (badge == null) {
            JSONObject user = state.user(anchor);
            String name = user == null ? "" : user.optString("name").toUpperCase();
            badge = new JSONObject().put("id", "badge_" + anchor)
                    .put("badge_name", name.isEmpty() ? "FAN" : name.substring(0, Math.min(3, name.length())))
                    .put("modified", 0L);
            badges.put(anchor, badge);
        }
        return badge;
    }

    private synchronized Object badge(Call call) throws JSONException {
        String me = me(call);
        if (me == null) {
            return refuse(call, "INVALID_AUTH_TOKEN");
        }
        JSONObject badge = badgeOf(me);
        return CoreRoutes.success().put("id", badge.optString("id")).put("badge_name", badge.optString("badge_name"))
                .put("can_modify", System.currentTimeMillis() - badge.optLong("modified") >= BADGE_RENAME_MS);
    }

    /** Renames the caller's badge: once a week, and to a name no other anchor's badge has. */
    private synchronized Object renameBadge(Call call) throws JSONException {
        String me = me(call);
        JSONObject body = call.json();
        String name = body.optString("badge_name");
        if (me == null) {
            return refuse(call, "INVALID_AUTH_TOKEN");
        }
        JSONObject badge = badgeOf(me);
        if (name.isEmpty() || !badge.optString("id").equals(body.optString("id"))) {
            return refuse(call, "INVALID_PARAM");
        }
        if (System.currentTimeMillis() - badge.optLong("modified") < BADGE_RENAME_MS) {
            return refuse(call, "MODIFY_FREQUENCY_LIMIT");
        }
        for (Map.Entry<String, JSONObject> b : badges.entrySet()) {
            if (!b.getKey().equals(me) && name.equals(b.getValue().optString("badge_name"))) {
                return refuse(call, "BADGE_NAME_EXISTS");
            }
        }
        badge.put("badge_name", name).put("modified", System.currentTimeMillis());
        return CoreRoutes.success();
    }

    // ---- weekly star

    /** The anchor's best place this week among the anchors given one gift, with that gift. */
    private synchronized Object weeklyStar(Call call) throws JSONException {
        String anchor = call.path("anchor");
        long since = since("WEEK");
        Map<String, Map<String, Long>> byGift = new LinkedHashMap<>();
        for (JSONObject g : state.gifts) {
            if (g.optLong("time") >= since && !g.optString("gift_id").isEmpty()) {
                byGift.computeIfAbsent(g.optString("gift_id"), k -> new LinkedHashMap<>())
                        .merge(g.optString("to"), g.optLong("coins"), Long::sum);
            }
        }
        JSONObject best = null;
        for (Map.Entry<String, Map<String, Long>> e : byGift.entrySet()) {
            int rank = ranked(e.getValue()).indexOf(anchor) + 1;
            if (rank > 0 && (best == null || rank < best.optInt("rank"))) {
                best = new JSONObject().put("gift_id", e.getKey()).put("img_url", "").put("rank", rank);
            }
        }
        JSONObject answer = CoreRoutes.success().put("activity_id", call.path("id"));
        return best == null ? answer : answer.put("top_rank_gift", best);
    }

    // ---- sign-in

    /** The caller's sign-in: a missed day, or a finished week, starts the seven days again. */
    private JSONObject signInOf(String me) throws JSONException {
        JSONObject s = signIns.computeIfAbsent(me, k -> new JSONObject());
        String last = s.optString("last_day");
        String yesterday = LocalDate.now(ZoneOffset.UTC).minusDays(1).toString();
        if (!last.equals(today()) && (!last.equals(yesterday) || s.optInt("consecutive") >= SIGN_IN_DAYS.length)) {
            s.put("consecutive", 0);
        }
        return s;
    }

    private synchronized Object signInStatus(Call call) throws JSONException {
        String me = me(call);
        if (me == null) {
            return refuse(call, "INVALID_AUTH_TOKEN");
        }
        JSONObject s = signInOf(me);
        int consecutive = s.optInt("consecutive");
        JSONArray days = new JSONArray();
        for (int i = 0; i < SIGN_IN_DAYS.length; i++) {
            Object[] d = SIGN_IN_DAYS[i];
            days.put(new JSONObject().put("day", i + 1).put("item_type", d[0]).put("item_module", d[0])
                    .put("item_id", d[1]).put("item_name", d[2]).put("img_url", "").put("amount", d[3])
                    .put("signed", i < consecutive).put("expire_type", "PERMANENT"));
        }
        return CoreRoutes.success().put("signed", today().equals(s.optString("last_day")))
                .put("consecutive_days", consecutive).put("cumulative_days", s.optInt("cumulative"))
                .put("make_up", false).put("day_infos", days);
    }

    /** Checks in for today and credits the day's reward; a second check-in the same day is refused. */
    private synchronized Object signIn(Call call) throws JSONException {
        String me = me(call);
        JSONObject user = me == null ? null : state.user(me);
        if (user == null) {
            return refuse(call, "INVALID_AUTH_TOKEN");
        }
        JSONObject s = signInOf(me);
        if (today().equals(s.optString("last_day"))) {
            return refuse(call, "ALREADY_SIGNED_IN");
        }
        Object[] day = SIGN_IN_DAYS[s.optInt("consecutive")];
        if ("EXPERIENCE".equals(day[0])) {
            user.put("experience", user.optLong("experience") + (Integer) day[3]);
        } else if ("VCOIN".equals(day[0])) {
            WalletRoutes.add(user, (String) day[1], (Integer) day[3]);
        }
        s.put("last_day", today()).put("consecutive", s.optInt("consecutive") + 1).put("cumulative", s.optInt("cumulative") + 1);
        String favorite = "";
        for (JSONObject room : state.rooms.values()) {
            if (state.followingsOf(me).contains(room.optString("anchor_id")) && "LIVING".equals(room.optString("status"))) {
                favorite = room.optString("room_id");
            }
        }
        return CoreRoutes.success().put("favorite_room_id", favorite);
    }
}
