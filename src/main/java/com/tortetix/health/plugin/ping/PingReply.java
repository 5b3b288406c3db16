package com.tortetix.health.plugin.ping;

import java.util.List;

/**
 * The rounds of a PingCommand, one PingResult each, and the address that was probed.
 */
public class PingReply {

    private final String remoteIp;
    private final List<PingResult> results;

    public PingReply(String remoteIp, List<PingResult> results) {
        this.remoteIp = remoteIp;
        this.results = results;
    }

    /**
     * The address the host name resolved to.
     */
    public String getRemoteIp() {
        return remoteIp;
    }

    public List<PingResult> getResults() {
        return results;
    }
}
