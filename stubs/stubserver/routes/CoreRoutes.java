package stubserver.routes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.StubServer;

/**
 * Core's paths: the server time and this client's address (GET /, whose Date header the app reads
 * as the server time), the startup pictures (GET /api/v1/startup, set with POST), files that the
 * server keeps and serves (PUT and GET /files/{name}), and the configuration service's values by
 * key (GET /conf/v1/configuration, set with POST).
 */
public final class CoreRoutes {

    private final StubServer server;
    private final List<JSONObject> startups = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, JSONObject> configurations = new LinkedHashMap<>();

    private CoreRoutes(StubServer server) {
        this.server = server;
    }

    public static void install(StubServer server) {
        CoreRoutes routes = new CoreRoutes(server);
        server.on("GET", "/", routes::origin);
        server.on("GET", "/api/v1/startup", routes::startup);
        server.on("POST", "/api/v1/startup", routes::addStartup);
        server.on("PUT", "/files/{name}", routes::putFile);
        server.on("GET", "/files/{name}", routes::getFile);
        server.on("GET", "/conf/v1/configuration", routes::configuration);
        server.on("POST", "/conf/v1/configuration", routes::setConfiguration);
    }

    /** The app server's answer envelope: error_result with its code. */
    static JSONObject success() throws JSONException {
        return new JSONObject().put("error_result", new JSONObject().put("error_code", "SUCCESS").put("error_msg", ""));
    }

    static JSONObject failure(Call call, int status, String code, String message) throws JSONException {
        call.status = status;
        return new JSONObject().put("status", status)
                .put("error_result", new JSONObject().put("error_code", code).put("error_msg", message));
    }

    /** What the server knows of the caller: its address (the Date header carries the time). */
    private Object origin(Call call) throws JSONException {
        return new JSONObject().put("query", call.remoteAddress()).put("time", System.currentTimeMillis());
    }

    private synchronized Object startup(Call call) throws JSONException {
        JSONArray pictures = new JSONArray();
        long now = System.currentTimeMillis();
        for (JSONObject picture : startups) {
            if (picture.optLong("end_time", Long.MAX_VALUE) > now) {
                pictures.put(picture);
            }
        }
        return success().put("opening_animation", pictures);
    }

    /**
     * Adds a startup picture: {img_url, action, show_type, sequence, animation_zip, end_time}; the
     * server gives it its id.
     */
    private synchronized Object addStartup(Call call) throws JSONException {
        JSONObject picture = call.json();
        if (picture.optString("img_url").isEmpty()) {
            return failure(call, 400, "INVALID_PARAM", "img_url is required");
        }
        picture.put("id", startups.size() + 1);
        startups.add(picture);
        return success().put("id", picture.getInt("id"));
    }

    private synchronized Object putFile(Call call) throws JSONException {
        files.put(call.path("name"), call.body);
        return success().put("url", server.baseUrl() + "/files/" + call.path("name"));
    }

    private synchronized Object getFile(Call call) throws JSONException {
        byte[] data = files.get(call.path("name"));
        if (data == null) {
            return call.fail(404, "no such file");
        }
        String name = call.path("name");
        call.setHeader("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".zip") ? "application/zip" : "application/octet-stream");
        return data;
    }

    private synchronized Object configuration(Call call) throws JSONException {
        String key = call.param("key");
        if (key == null || key.isEmpty()) {
            return call.fail(400, "key is required");
        }
        JSONObject values = configurations.get(key);
        return new JSONObject().put("key", key).put("values", values == null ? new JSONObject() : values);
    }

    /** Sets values of a key: {key, values: {name: value}}; values given again replace the old. */
    private synchronized Object setConfiguration(Call call) throws JSONException {
        JSONObject body = call.json();
        String key = body.optString("key");
        JSONObject values = body.optJSONObject("values");
        if (key.isEmpty() || values == null) {
            return call.fail(400, "key and values are required");
        }
        JSONObject stored = configurations.get(key);
        if (stored == null) {
            stored = new JSONObject();
            configurations.put(key, stored);
        }
        for (Iterator<String> it = values.keys(); it.hasNext(); ) {
            String name = it.next();
            stored.put(name, values.get(name));
        }
        return new JSONObject().put("key", key).put("values", stored);
    }
}
