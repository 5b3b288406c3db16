package com.tortetix.health.plugin.ping;

import com.tortetix.health.plugin.task.Task;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Probes a host count times, interval seconds apart: each round is a PingResult with status 0 and
 * its time in ms when the host answered within a second, status 1 when it did not.
 */
public class PingCommand implements Task<PingReply> {

    private static final int TIMEOUT_MS = 1000;

    private final String host;
    private final int count;
    private final float intervalSeconds;

    private PingCommand(PingCommandBuilder builder) {
        this.host = builder.host;
        this.count = builder.count;
        this.intervalSeconds = builder.intervalSeconds;
    }

    @Override
    public PingReply run() throws Exception {
        InetAddress address = InetAddress.getByName(host);
        List<PingResult> results = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                Thread.sleep((long) (intervalSeconds * 1000));
            }
            PingResult result = new PingResult();
            result.setSequence(i + 1);
            result.setTargetIp(address.getHostAddress());
            long start = System.currentTimeMillis();
            boolean reached = address.isReachable(TIMEOUT_MS);
            result.setStatus(reached ? 0 : 1);
            result.setTotalTime(reached ? System.currentTimeMillis() - start : -1);
            results.add(result);
        }
        return new PingReply(address.getHostAddress(), results);
    }

    public static class PingCommandBuilder {
        private String host;
        private int count = 1;
        private float intervalSeconds = 1.0f;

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

        public PingCommand build() {
            return new PingCommand(this);
        }
    }
}
