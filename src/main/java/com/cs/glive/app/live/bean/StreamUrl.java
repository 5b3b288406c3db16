/*
 * Holds the pull-stream addresses of one entry, with cdn, FLV, RTMP and HLS fields, plus a list of
 * backup entries of the same shape. parse fills the primary entry and then one backup per element
 * of play_url_backup, all through the shared populate helper. Only the FLV URL has a getter.
 */
package com.cs.glive.app.live.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamUrl {
    private String cdn;

    /**
     * 拉流地址
     */
    private String flvUrl;
    private String rtmpUrl;
    private String hlsUrl;

    private List<StreamUrl> backupStreams = new ArrayList<>();

    public String getFlvUrl() {
        return flvUrl;
    }

    public static StreamUrl parse(JSONObject jsonObject){
        StreamUrl streamUrl = new StreamUrl();
        populate(streamUrl, jsonObject);
        try {
            // getJSONArray throws JSONException when the key is missing or not an array. The catch
            // then prints the stack trace and returns no backups, but keeps the primary fields set
            // above.
            JSONArray urlArray = jsonObject.getJSONArray("play_url_backup");
            if(urlArray != null && urlArray.length() > 0){
                for(int i = 0; i < urlArray.length(); i ++){
                    JSONObject urlObject = (JSONObject) urlArray.get(i);
                    StreamUrl backUp = new StreamUrl();
                    populate(backUp, urlObject);
                    streamUrl.backupStreams.add(backUp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return streamUrl;
    }

    /**
     * Does nothing when either argument is null. Missing keys give "" through optString.
     */
    private static void populate(StreamUrl streamUrl, JSONObject jsonObject) {
        if (jsonObject != null && streamUrl != null) {
            streamUrl.cdn = jsonObject.optString("cdn");
            streamUrl.flvUrl = jsonObject.optString("play_flv_url");
            streamUrl.rtmpUrl = jsonObject.optString("play_rtmp_url");
            streamUrl.hlsUrl = jsonObject.optString("play_hls_url");
        }
    }
}
