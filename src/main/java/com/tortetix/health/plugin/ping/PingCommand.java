/*
 * Built through PingCommandBuilder and run as a Task: resolves the host once, then probes that
 * address round by round with InetAddress.isReachable. Each round records a result, a sample and,
 * when a TTL was set, a hop, and all of them go into a PingReply.
 */
package com.tortetix.health.plugin.ping;

import com.tortetix.health.plugin.task.Task;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Probes a host count times, interval seconds apart, each probe waiting up to timeout seconds and
 * going at most ttl hops (0: no limit): each round is a PingResult with status 0 and its time in
 * ms when the host answered, status 1 when it did not; with a TTL, a round that answered is a hop
 * at the host itself.
 */
public class PingCommand implements Task<PingReply> {
    private final String host;
    private final int count;
    private final float intervalSeconds;
    private final int ttl;
    private final int packetSize;
    private final float timeoutSeconds;

    /**
     * Copies the builder's values, so changing the builder afterwards does not touch a built
     * command.
     */
    private PingCommand(PingCommandBuilder builder) {
        this.host = builder.host;
        this.count = builder.count;
        this.intervalSeconds = builder.intervalSeconds;
        this.ttl = builder.ttl;
        this.packetSize = builder.packetSize;
        this.timeoutSeconds = builder.timeoutSeconds;
    }

    @Override
    public PingReply run() throws Exception {
        // Resolution happens once, before any round; an unknown host throws out of run, which
        // TaskExecutor turns into an error response.
        InetAddress address = InetAddress.getByName(host);
        List<PingResult> results = new ArrayList<>();
        List<PingSample> samples = new ArrayList<>();
        LinkedList<PingHop> hops = new LinkedList<>();
        for (int i = 0; i < count; i++) {
            // Sleeps only between rounds: count 3 with a 1 s interval waits twice, about 2 s plus
            // the probes themselves.
            if (i > 0) {
                Thread.sleep((long) (intervalSeconds * 1000));
            }
            PingResult result = new PingResult();
            result.setSequence(i + 1);
            result.setTargetIp(address.getHostAddress());
            long start = System.nanoTime();
            // A null interface lets the system choose; a TTL of 0 keeps the system default. The
            // timeout is turned into ms, so 1.5 s gives 1500.
            boolean reached = address.isReachable(null, ttl, (int) (timeoutSeconds * 1000));
            // Measured with nanoTime and turned into ms as a float, so 2,500,000 ns gives 2.5.
            float ms = (System.nanoTime() - start) / 1000000f;
            result.setStatus(reached ? 0 : 1);
            // An unanswered round gets -1 as its time in the result but 0 in its sample.
            result.setTotalTime(reached ? ms : -1);
            results.add(result);
            samples.add(new PingSample(reached, reached ? ms : 0));
            if (ttl > 0) {
                // The hop time is in seconds: an answer after 25 ms gives 0.025.
                hops.add(new PingHop(reached ? address.getHostAddress() : null, reached ? ms / 1000f : -1));
            }
        }
        return new PingReply(host, address.getHostAddress(), results, samples, hops, intervalSeconds,
                timeoutSeconds, packetSize);
    }

    @Override
    public String toString() {
        return "ping " + host + " count=" + count + " interval=" + intervalSeconds + "s ttl=" + ttl
                + " packet=" + packetSize + " timeout=" + timeoutSeconds + "s";
    }

    public static class PingCommandBuilder {
        private String host;
        /**
         * Defaults: one round, 1 s apart, 1 s timeout, no TTL, size 56.
         */
        private int count = 1;
        private float intervalSeconds = 1.0f;
        private int ttl;
        private int packetSize = 56;
        private float timeoutSeconds = 1.0f;

        public PingCommandBuilder setHost(String host) {
            this.host = host;
            return this;
        }

        public PingCommandBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public PingCommandBuilder setInterval(float seconds) {
            this.intervalSeconds = seconds;
            return this;
        }

        public PingCommandBuilder setTtl(int ttl) {
            this.ttl = ttl;
            return this;
        }

        public PingCommandBuilder setPacketSize(int packetSize) {
            this.packetSize = packetSize;
            return this;
        }

        public PingCommandBuilder setTimeout(float seconds) {
            this.timeoutSeconds = seconds;
            return this;
        }

        public PingCommand build() {
            return new PingCommand(this);
        }
    }
}
