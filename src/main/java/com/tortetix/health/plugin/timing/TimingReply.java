package com.tortetix.health.plugin.timing;

/**
 * The phases of a TimingCommand in ms (-1 for a phase not reached) and the error that stopped it.
 */
public class TimingReply {
    private final String url;
    private final long dnsMs;
    private final long connectMs;
    private final long responseMs;
    private final String error;

    public TimingReply(String url, long dnsMs, long connectMs, long responseMs, String error) {
        this.url = url;
        this.dnsMs = dnsMs;
        this.connectMs = connectMs;
        this.responseMs = responseMs;
        this.error = error;
    }

    public long getResponseMs() {
        return responseMs;
    }

    @Override
    public String toString() {
        return url + " dns=" + dnsMs + "ms connect=" + connectMs + "ms response=" + responseMs + "ms"
                + (error == null ? "" : " " + error);
    }
}
