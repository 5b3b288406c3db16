package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * The server stand-in's shared state: users (a JSON object each, with their coins and diamonds),
 * the tokens handed out, who follows whom, and the live rooms. A part keeps what only its own paths
 * use in its routes class.
 */
public final class State {
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new LinkedHashMap<>();
    public final Map<String, Set<String>> follows = new LinkedHashMap<>();
    public final Map<String, JSONObject> rooms = new LinkedHashMap<>();
    /** Every gift sent, oldest first: {from, to, room_id, gift_id, coins, time}. */
    public final List<JSONObject> gifts = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(100000);

    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public synchronized JSONObject user(String id) {
        return users.get(id);
    }

    /** The user whose token the request carries, or null. */
    public synchronized String userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    public synchronized Set<String> followingsOf(String userId) {
        return follows.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }
}
