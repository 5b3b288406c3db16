package com.tortetix.health.plugin.http;

/**
 * What an HttpCommand got: the status code (-1 when no answer came), the bytes read, the time in
 * ms, and the error when it failed.
 */
public class HttpReply {
    private final String url;
    private final int code;
    private final long bytes;
    private final long timeMs;
    private final String error;

    public HttpReply(String url, int code, long bytes, long timeMs, String error) {
        this.url = url;
        this.code = code;
        this.bytes = bytes;
        this.timeMs = timeMs;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public long getTimeMs() {
        return timeMs;
    }

    @Override
    public String toString() {
        return url + " " + code + " " + bytes + "B " + timeMs + "ms" + (error == null ? "" : " " + error);
    }
}
