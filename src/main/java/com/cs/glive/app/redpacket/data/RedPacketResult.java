/*
 * Builds a red packet result from a server JSON object. RedPacketInfo parses the shared packet
 * details from that same object, and the individual packet ids come from its "red_packets" array.
 * Message and theme are read through the info, and both are null when the info is missing.
 */
package com.cs.glive.app.redpacket.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装服务器下发的红包信息
 */

public class RedPacketResult {

    private RedPacketInfo info;

    private List<String> redPacketIds;

    public RedPacketInfo getInfo() {
        return info;
    }

    public String getMessage() {
        return info != null ? info.getMessageKey() : null;
    }

    public RedPacketTheme getTheme() {
        return info != null ? info.getTheme() : null;
    }

    public List<String> getRedPacketIds() {
        return redPacketIds;
    }

    /**
     * A null argument gives a result whose info and id list are both null. A missing array leaves
     * only the id list null.
     */
    public static RedPacketResult fromJson(JSONObject json) {
        RedPacketResult result = new RedPacketResult();
        if (json != null) {
            result.info = RedPacketInfo.fromJson(json);
            JSONArray array = json.optJSONArray("red_packets");
            if (array != null) {
                List<String> ids = new ArrayList<>();
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    // Array entries that are not objects are skipped. An object without
                    // "red_packet_id" adds an empty string, since optString returns one.
                    JSONObject tmp = array.optJSONObject(i);
                    if (tmp != null) {
                        ids.add(tmp.optString("red_packet_id"));
                    }
                }
                result.redPacketIds = ids;
            }
        }
        return result;
    }
}
