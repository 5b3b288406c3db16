package com.tortetix.health.plugin.ping;

/**
 * Where a probe sent with a limited TTL got its answer: the node's address and the time in
 * seconds, or no node when nothing answered within the TTL.
 */
public class PingHop {
    private final String nodeIp;
    private final float timeSeconds;

    public PingHop(String nodeIp, float timeSeconds) {
        this.nodeIp = nodeIp;
        this.timeSeconds = timeSeconds;
    }

    public boolean isSuccess() {
        return nodeIp != null;
    }

    public String getNodeIp() {
        return nodeIp;
    }

    public float getTimeSeconds() {
        return timeSeconds;
    }
}
