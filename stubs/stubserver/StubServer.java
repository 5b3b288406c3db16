package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server stand-in: the app's backend cannot be had, so this small HTTP server on 127.0.0.1 answers
 * the paths that the app's api classes call, doing the work on its own state ({@link State}).
 * Each part of the app adds its paths in a class of its own, stubserver.routes.PartRoutes with a
 * static install(StubServer), which {@link #start()} calls when the class is there.
 */
public final class StubServer {

    public interface Handler {
        /** Returns a JSONObject, JSONArray, String, byte[] or null (an empty 200). */
        Object handle(Call call) throws Exception;
    }

    private static final String[] PARTS = {"Core", "Login", "Home", "Room", "Events", "Anchor",
            "Video", "Msg", "Wallet", "Profile", "Rank", "Settings"};
    private static StubServer instance;

    public final State state = new State();
    private final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    /** Starts the server once (on a free port of 127.0.0.1) with every part's paths. */
    public static synchronized StubServer start() {
        if (instance != null) {
            return instance;
        }
        try {
            instance = new StubServer();
            for (String part : PARTS) {
                try {
                    Class.forName("stubserver.routes." + part + "Routes")
                            .getMethod("install", StubServer.class).invoke(null, instance);
                } catch (ClassNotFoundException absent) {
                    // that part has no paths yet
                }
            }
            instance.http.start();
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in did not start", e);
        }
    }

    public static synchronized StubServer get() {
        return instance;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * Adds a path. method is GET, POST, PUT, DELETE or * for any; the path may hold {name} segments,
     * read with {@link Call#path(String)}, and may end in /** to take everything below it.
     */
    public void on(String method, String path, Handler handler) {
        routes.add(new Object[]{method, path, handler});
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Call call = null;
        for (Object[] r : routes) {
            Map<String, String> vars = match((String) r[1], path);
            if (vars != null && ("*".equals(r[0]) || ex.getRequestMethod().equalsIgnoreCase((String) r[0]))) {
                call = new Call(ex, vars, readAll(ex.getRequestBody()));
                try {
                    write(ex, call, ((Handler) r[2]).handle(call));
                } catch (Exception e) {
                    call.status = 500;
                    write(ex, call, "{\"error\": " + JSONObject.quote(String.valueOf(e)) + "}");
                }
                return;
            }
        }
        byte[] body = ("no such path on the server stand-in: " + path).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(404, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static Map<String, String> match(String pattern, String path) {
        String[] p = pattern.split("/");
        String[] s = path.split("/");
        Map<String, String> vars = new HashMap<>();
        for (int i = 0; i < p.length; i++) {
            if ("**".equals(p[i])) {
                return vars;
            }
            if (i >= s.length) {
                return null;
            }
            if (p[i].startsWith("{") && p[i].endsWith("}")) {
                vars.put(p[i].substring(1, p[i].length() - 1), decode(s[i]));
            } else if (!p[i].equals(s[i])) {
                return null;
            }
        }
        return p.length == s.length ? vars : null;
    }

    private static void write(HttpExchange ex, Call call, Object result) throws IOException {
        byte[] body;
        if (result == null) {
            body = new byte[0];
        } else if (result instanceof byte[]) {
            body = (byte[]) result;
        } else {
            body = result.toString().getBytes(StandardCharsets.UTF_8);
            if (result instanceof JSONObject || result instanceof JSONArray) {
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        }
        for (Map.Entry<String, String> h : call.responseHeaders.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(call.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
        ex.close();
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
