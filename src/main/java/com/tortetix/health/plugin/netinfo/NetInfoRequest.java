package com.tortetix.health.plugin.netinfo;

import com.tortetix.health.plugin.task.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's DNS servers from the system properties net.dns1 and net.dns2; a property the
 * system does not fill is left out.
 */
public class NetInfoRequest implements Task<NetInfoReply> {

    private static final String[] KEYS = {"net.dns1", "net.dns2"};

    @Override
    public NetInfoReply run() throws Exception {
        List<NetInfoItem> items = new ArrayList<>();
        java.lang.reflect.Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
        for (String key : KEYS) {
            String value = (String) get.invoke(null, key);
            if (value != null && !value.isEmpty()) {
                items.add(new NetInfoItem(key, value));
            }
        }
        return new NetInfoReply(items);
    }
}
