package com.tortetix.firebasesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer;

/**
 * Stand-in for the maker's push SDK (a wrapper of Firebase messaging; not served): the push service
 * is played by the server stand-in (stubserver.routes.MsgRoutes, /fcm). This class holds the
 * device's push token, which the push service hands out, and makes the SDK's calls to it.
 */
public class PushTokenHelper {
    /** The action the app's FirebaseSdkInstanceIdService answers when a new token is handed out. */
    public static final String ACTION_TOKEN = "com.tortetix.firebasesdk.TOKEN_REFRESH";

    static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "push-sdk");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile String token = "";

    /** The token the push service handed this device, or "" before it has one. */
    public static String getPushToken() {
        return token;
    }

    /** On the worker thread: the token, asked of the push service (and told to the app) when there is none. */
    static String ensureToken(Context context) throws IOException, JSONException {
        if (token.isEmpty()) {
            token = call("/fcm/token", new JSONObject()).getString("token");
            final Context app = context.getApplicationContext();
            final String fresh = token;
            new Handler(Looper.getMainLooper()).post(() -> app.startService(
                    new Intent(ACTION_TOKEN).setPackage(app.getPackageName()).putExtra("token", fresh)));
        }
        return token;
    }

    static JSONObject call(String path, JSONObject body) throws IOException, JSONException {
        StubServer server = StubServer.get();
        if (server == null) {
            throw new IOException("the push service is not running");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            if (status >= 400) {
                throw new IOException("push service answered " + status + ": " + text);
            }
            return new JSONObject(text.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
