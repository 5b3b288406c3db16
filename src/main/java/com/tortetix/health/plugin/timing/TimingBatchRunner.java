/*
 * Times each URL in three steps on one background thread: a DNS lookup of its host, a bare TCP
 * connect to its port, then a full HTTP request up to the status code. Replies reach the listener
 * on that thread, in command order.
 */
package com.tortetix.health.plugin.timing;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its timing probes one after another on a thread of its own and hands all the replies over
 * at the end.
 */
public class TimingBatchRunner {
    private final List<TimingCommand> commands = new ArrayList<>();

    public void add(TimingCommand command) {
        commands.add(command);
    }

    public void run(Context context, final TimingBatchListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<TimingReply> replies = new ArrayList<>();
                for (TimingCommand command : commands) {
                    replies.add(probe(command));
                }
                listener.onComplete(replies);
            }
        }, "timing-probe").start();
    }

    private static TimingReply probe(TimingCommand command) {
        // Steps not reached stay -1: a failed lookup leaves all three at -1, and a failed connect
        // keeps only the DNS time.
        long dns = -1;
        long connect = -1;
        try {
            URL url = new URL(command.url);
            long start = System.currentTimeMillis();
            InetAddress address = InetAddress.getByName(url.getHost());
            dns = System.currentTimeMillis() - start;
            // A URL with no port gives -1 here, so the scheme's default is used, 443 for https.
            int port = url.getPort() > 0 ? url.getPort() : url.getDefaultPort();
            start = System.currentTimeMillis();
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(address, port), command.timeout);
            socket.close();
            connect = System.currentTimeMillis() - start;
            start = System.currentTimeMillis();
            // The HTTP step opens its own connection, so its time may include another lookup and
            // connect besides the request itself.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(command.timeout);
            connection.setReadTimeout(command.timeout);
            connection.getResponseCode();
            connection.disconnect();
            return new TimingReply(command.url, dns, connect, System.currentTimeMillis() - start, null);
        } catch (Exception e) {
            return new TimingReply(command.url, dns, connect, -1, e.toString());
        }
    }
}
