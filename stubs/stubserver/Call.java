package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** One request to the server stand-in: its path variables, query and form values, headers and body. */
public final class Call {
    public final String method;
    public final String path;
    public final byte[] body;
    public int status = 200;
    final Map<String, String> responseHeaders = new HashMap<>();
    private final HttpExchange exchange;
    private final Map<String, String> vars;
    private final Map<String, String> params = new HashMap<>();

    Call(HttpExchange exchange, Map<String, String> vars, byte[] body) {
        this.exchange = exchange;
        this.vars = vars;
        this.body = body;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getRawPath();
        parseForm(exchange.getRequestURI().getRawQuery());
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text());
        }
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = StubServer.decode(eq < 0 ? pair : pair.substring(0, eq));
            params.put(key, eq < 0 ? "" : StubServer.decode(pair.substring(eq + 1)));
        }
    }

    /** A {name} segment of the path. */
    public String path(String name) {
        return vars.get(name);
    }

    /** A query or form value. */
    public String param(String name) {
        return params.get(name);
    }

    /** The caller's address. */
    public String remoteAddress() {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object (an empty one when there is no body). */
    public JSONObject json() throws JSONException {
        String t = text().trim();
        return t.isEmpty() ? new JSONObject() : new JSONObject(t);
    }

    public void setHeader(String name, String value) {
        responseHeaders.put(name, value);
    }

    /** Answers with an HTTP error status and a message. */
    public JSONObject fail(int status, String message) throws JSONException {
        this.status = status;
        return new JSONObject().put("message", message);
    }
}
