/*
 * Holds the host, packet size and count for a ping run, built through the nested builder. Fields
 * are copied once at build time, so later builder calls do not change a config that was already
 * built.
 */
package com.tortetix.health.plugin.ping;

/**
 * <p>初始化配置类</p>
 */
public class PingConfig {
    private int count;
    private int packetSize;
    private String host;

    public String getHost() {
        return host;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public int getCount() {
        return count;
    }

    private PingConfig(PingConfigBuilder builder) {
        this.count = builder.count;
        this.packetSize = builder.packetSize;
        this.host = builder.host;
    }

    public static class PingConfigBuilder {
        private String host;
        /**
         * These defaults apply when the setter is not called: packet size 128 and count 1, while
         * host stays null.
         */
        private int packetSize = 128;
        private int count = 1;

        public PingConfigBuilder setHost(String host) {
            this.host = host;
            return this;
        }

        public PingConfigBuilder setPacketSize(int packetSize) {
            this.packetSize = packetSize;
            return this;
        }

        public PingConfigBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public PingConfig build() {
            return new PingConfig(this);
        }
    }
}
