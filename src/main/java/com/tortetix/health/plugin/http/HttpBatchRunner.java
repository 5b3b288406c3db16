/*
 * Collects HTTP probes, then walks them in order on a new thread named http-probe. It times each
 * request, counts its body's bytes, and passes the replies to the listener after the last probe. A
 * failed probe still adds a reply, so the list has one entry per command.
 */
package com.tortetix.health.plugin.http;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its HTTP probes one after another on a thread of its own and hands all the replies over at
 * the end.
 */
public class HttpBatchRunner {
    private final List<HttpCommand> commands = new ArrayList<>();

    public void add(HttpCommand command) {
        commands.add(command);
    }

    public void run(Context context, final HttpBatchListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<HttpReply> replies = new ArrayList<>();
                for (HttpCommand command : commands) {
                    replies.add(probe(command));
                }
                // Called on the probe thread, not the caller's, so a listener that touches views
                // must switch threads itself.
                listener.onComplete(replies);
            }
        }, "http-probe").start();
    }

    private static HttpReply probe(HttpCommand command) {
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(command.url).openConnection();
            // The same timeout bounds the connect and, separately, each read, so one probe can
            // take longer than timeout in all.
            connection.setConnectTimeout(command.timeout);
            connection.setReadTimeout(command.timeout);
            connection.setRequestMethod(command.method.name());
            if (command.postSize > 0) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(new byte[command.postSize]);
                out.close();
            }
            int code = connection.getResponseCode();
            long bytes = 0;
            // A status of 400 or above sends the body on the error stream, which may be null; the
            // bytes are counted and dropped.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes += n;
                }
                in.close();
            }
            return new HttpReply(command.url, code, bytes, System.currentTimeMillis() - start, null);
        } catch (Exception e) {
            // Any failure, from a bad URL to a timeout, becomes code -1 with 0 bytes and the time
            // spent until it struck.
            return new HttpReply(command.url, -1, 0, System.currentTimeMillis() - start, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
