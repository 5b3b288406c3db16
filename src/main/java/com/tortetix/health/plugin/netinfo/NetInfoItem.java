package com.tortetix.health.plugin.netinfo;

/**
 * One network setting: its name (net.dns1...) and value.
 */
public class NetInfoItem {

    private final String key;
    private final String value;

    public NetInfoItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
