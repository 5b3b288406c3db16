/*
 * Receives the finished PingReport once a ping run ends.
 */
package com.tortetix.health.plugin.ping;

/**
 * <p>Ping回调类</p>
 */
public interface PingCallback {
    void onResult(PingReport report);
}
