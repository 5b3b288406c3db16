package com.tortetix.health.plugin.http;

import com.tortetix.http.HttpMethod;

/**
 * One HTTP probe: a HEAD, GET or POST (of postSize bytes) to url, waiting up to timeout ms.
 */
public class HttpCommand {
    final HttpMethod method;
    final String url;
    final int postSize;
    int timeout = 10000;

    public HttpCommand(HttpMethod method, String url, int postSize) {
        this.method = method;
        this.url = url;
        this.postSize = postSize;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        return method + " " + url + (postSize > 0 ? " " + postSize + "B" : "") + " timeout=" + timeout + "ms";
    }
}
