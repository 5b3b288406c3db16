package com.tortetix.health.plugin.timing;

/**
 * One timing probe of url: how long its name takes to resolve, its connection to open and its
 * answer to come, each waiting up to timeout ms.
 */
public class TimingCommand {
    final String url;
    int timeout = 10000;

    public TimingCommand(String url) {
        this.url = url;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        return "timing " + url + " timeout=" + timeout + "ms";
    }
}
