/*
 * Collects the PingResult of each round in order, along with a finished flag, and prints the
 * results one per line.
 */
package com.tortetix.health.plugin.ping;

import java.util.LinkedList;

/**
 * <p>Ping回复类</p>
 */

public class PingReport {
    /**
     * getPings returns this list directly, so callers such as PingRunner append to this same list.
     */
    private LinkedList<PingResult> pings = new LinkedList<>();

    private boolean finished = false;

    public LinkedList<PingResult> getPings() {
        return pings;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (pings != null && pings.size() > 0) {
            for (PingResult ping : pings) {
                sb.append(ping.toString() + "\n");
            }
            return sb.toString();
        }
        return "";
    }
}
