package stubserver.routes;

import java.util.ArrayList;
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
 * Settings' paths on the server stand-in: the app's published versions and the upgrade check
 * (GET /api/v1/product/versions answers the newest version above the caller's, or version_number 0;
 * POST publishes one), the user's notice switches (PUT /api/v1/user/switch, read back with
 * POST /api/v1/user/switch/batch/gets) and the anchor's switches such as REFUSE_STRANGER_MSG
 * (POST /api/v1/anchor/switch, kept on the user as refuse_stranger_msg_switch too).
 */
public final class SettingsRoutes {

    private final State state;
    /** Published versions by product id: {version_number, version_name, name, url, force, detail, update_log, md5, channel}. */
    private final Map<String, List<JSONObject>> versions = new LinkedHashMap<>();
    /** Switches by user: switch type to status. */
    private final Map<String, JSONObject> switches = new LinkedHashMap<>();

    private SettingsRoutes(State state) {
        this.state = state;
    }

    public static void install(StubServer server) {
        SettingsRoutes routes = new SettingsRoutes(server.state);
        server.on("GET", "/api/v1/product/versions", routes::latestVersion);
        server.on("POST", "/api/v1/product/versions", routes::publishVersion);
        server.on("PUT", "/api/v1/user/switch", routes::setSwitch);
        server.on("POST", "/api/v1/anchor/switch", routes::setSwitch);
        server.on("POST", "/api/v1/user/switch/batch/gets", routes::getSwitches);
    }

    /** The newest version of the product above version_number; version_number 0 when there is none. */
    private synchronized Object latestVersion(Call call) throws JSONException {
        int current;
        try {
            current = Integer.parseInt(call.param("version_number"));
        } catch (NumberFormatException | NullPointerException e) {
            return call.fail(400, "version_number is required");
        }
        JSONObject newest = null;
        List<JSONObject> list = versions.get(String.valueOf(call.param("product_id")));
        if (list != null) {
            for (JSONObject version : list) {
                if (version.getInt("version_number") > current
                        && (newest == null || version.getInt("version_number") > newest.getInt("version_number"))) {
                    newest = version;
                }
            }
        }
        return newest != null ? newest : new JSONObject().put("version_number", 0);
    }

    private synchronized Object publishVersion(Call call) throws JSONException {
        JSONObject version = call.json();
        String product = call.param("product_id");
        if (product == null || version.optInt("version_number") <= 0) {
            return call.fail(400, "product_id and version_number are required");
        }
        versions.computeIfAbsent(product, p -> new ArrayList<>()).add(version);
        return CoreRoutes.success();
    }

    private Object setSwitch(Call call) throws JSONException {
        String me = state.userOf(call.header("X-Auth-Token"));
        if (me == null) {
            return CoreRoutes.failure(call, 401, "TOKEN_INVALID", "not signed in");
        }
        JSONObject body = call.json();
        String type = body.optString("switch_type");
        if (type.isEmpty() || !body.has("status")) {
            return CoreRoutes.failure(call, 400, "INVALID_PARAM", "switch_type and status are required");
        }
        boolean status = body.getBoolean("status");
        synchronized (state) {
            switches.computeIfAbsent(me, u -> new JSONObject()).put(type, status);
            if ("REFUSE_STRANGER_MSG".equals(type) && state.user(me) != null) {
                state.user(me).put("refuse_stranger_msg_switch", status);
            }
        }
        return CoreRoutes.success();
    }

    /** The asked switches that the user has set; the app takes the others as on. */
    private Object getSwitches(Call call) throws JSONException {
        String me = state.userOf(call.header("X-Auth-Token"));
        if (me == null) {
            return CoreRoutes.failure(call, 401, "TOKEN_INVALID", "not signed in");
        }
        JSONArray asked = call.json().optJSONArray("switch_type");
        JSONObject result = new JSONObject();
        synchronized (state) {
            JSONObject mine = switches.get(me);
            for (int i = 0; asked != null && i < asked.length(); i++) {
                String type = asked.getString(i);
                if (mine != null && mine.has(type)) {
                    result.put(type, mine.getBoolean(type));
                }
            }
        }
        return CoreRoutes.success().put("user_switch", result);
    }
}
