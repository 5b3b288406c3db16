/*
 * Holds one PingCommand's rounds and works out each summary figure on demand from the samples
 * list, so every getter walks the list again on each call and counts only the answered rounds for
 * times.
 */
package com.tortetix.health.plugin.ping;

import java.util.LinkedList;
import java.util.List;

/**
 * The rounds of a PingCommand (one PingResult and one PingSample each, and a hop each when the
 * command had a TTL), the address that was probed, and the figures drawn from them: times in ms
 * over the answered rounds, the share lost in percent, status 1 when any round was answered.
 */
public class PingReply {
    private final String host;
    private final String remoteIp;
    private final List<PingResult> results;
    private final List<PingSample> samples;
    private final LinkedList<PingHop> hops;
    private final float intervalSeconds;
    private final float timeoutSeconds;
    private final int packetSize;

    public PingReply(String host, String remoteIp, List<PingResult> results, List<PingSample> samples,
                     LinkedList<PingHop> hops, float intervalSeconds, float timeoutSeconds, int packetSize) {
        this.host = host;
        this.remoteIp = remoteIp;
        this.results = results;
        this.samples = samples;
        this.hops = hops;
        this.intervalSeconds = intervalSeconds;
        this.timeoutSeconds = timeoutSeconds;
        this.packetSize = packetSize;
    }

    public String getHost() {
        return host;
    }

    /**
     * The address the host name resolved to.
     */
    public String getRemoteIp() {
        return remoteIp;
    }

    /**
     * Same value as getRemoteIp, under another name.
     */
    public String getResolve() {
        return remoteIp;
    }

    /**
     * Also the same resolved address.
     */
    public String getTargetIp() {
        return remoteIp;
    }

    public List<PingResult> getResults() {
        return results;
    }

    public List<PingSample> getSamples() {
        return samples;
    }

    public LinkedList<PingHop> getHops() {
        return hops;
    }

    /**
     * One sample per round, so this is the round count.
     */
    public int getPacketsSent() {
        return samples.size();
    }

    public int getPacketsReceived() {
        int n = 0;
        for (PingSample s : samples) {
            if (s.isSuccess()) {
                n++;
            }
        }
        return n;
    }

    public float getLossPercent() {
        // No rounds reports 100% loss; 4 sent and 3 answered give 100 * 1 / 4 = 25.
        return samples.isEmpty() ? 100 : 100f * (getPacketsSent() - getPacketsReceived()) / getPacketsSent();
    }

    public int getStatus() {
        // 1 as soon as one round answered, 0 when none did.
        return getPacketsReceived() > 0 ? 1 : 0;
    }

    public float getAvgTime() {
        float sum = 0;
        for (PingSample s : samples) {
            if (s.isSuccess()) {
                sum += s.getTime();
            }
        }
        // Zero, not NaN, when nothing answered, because the division is skipped.
        return getPacketsReceived() == 0 ? 0 : sum / getPacketsReceived();
    }

    public float getResponseTime() {
        return getAvgTime();
    }

    public float getMinTime() {
        float min = 0;
        for (PingSample s : samples) {
            // 0 stands for no time yet, so the first answered time is always taken; with none
            // answered the result stays 0.
            if (s.isSuccess() && (min == 0 || s.getTime() < min)) {
                min = s.getTime();
            }
        }
        return min;
    }

    public float getMaxTime() {
        float max = 0;
        for (PingSample s : samples) {
            if (s.isSuccess() && s.getTime() > max) {
                max = s.getTime();
            }
        }
        // 0 when nothing answered.
        return max;
    }

    /** The mean deviation of the answered rounds' times from their average. */
    public float getMdev() {
        // Times of 10 and 20 ms give an average of 15 and deviations of 5 and 5, so the result is
        // 5.
        float avg = getAvgTime();
        float sum = 0;
        for (PingSample s : samples) {
            if (s.isSuccess()) {
                sum += Math.abs(s.getTime() - avg);
            }
        }
        return getPacketsReceived() == 0 ? 0 : sum / getPacketsReceived();
    }

    public float getIntervalSeconds() {
        return intervalSeconds;
    }

    public float getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public int getPacketSize() {
        return packetSize;
    }

    /** Why no round was answered, or null. */
    public String getException() {
        // Null as soon as one round answered, so non-null means every round was lost.
        return getPacketsReceived() == 0 ? host + " (" + remoteIp + ") did not answer" : null;
    }

    public String getNote() {
        // Three rounds with two answered read "host (ip) 2/3 answered".
        return host + " (" + remoteIp + ") " + getPacketsReceived() + "/" + getPacketsSent() + " answered";
    }

    public String getDetail() {
        StringBuilder detail = new StringBuilder();
        for (PingSample s : samples) {
            // Answered rounds show their time and lost ones a star: three rounds with the second
            // lost read "12.5ms * 13.0ms".
            detail.append(s.isSuccess() ? s.getTime() + "ms " : "* ");
        }
        return detail.toString().trim();
    }
}
