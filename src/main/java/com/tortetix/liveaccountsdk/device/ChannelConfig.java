package com.tortetix.liveaccountsdk.device;

/**
 * The install channel that the host app sets (AccountSdk.setChannel) and the device info reports.
 */
public class ChannelConfig {
    private static String channel = "";

    public static void setChannel(String channelId) {
        channel = channelId == null ? "" : channelId;
    }

    public static String getChannel() {
        return channel;
    }
}
