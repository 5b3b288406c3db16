package com.tortetix.health.plugin.netinfo;

import java.util.List;

/**
 * The network settings read by a NetInfoRequest.
 */
public class NetInfoReply {

    private final List<NetInfoItem> items;

    public NetInfoReply(List<NetInfoItem> items) {
        this.items = items;
    }

    public List<NetInfoItem> getItems() {
        return items;
    }
}
