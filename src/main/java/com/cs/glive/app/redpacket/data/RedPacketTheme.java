/*
 * Built only through parse from a JSON object, then read through getters. parse copies the id, the
 * animation type and the lottie URL as strings, and turns the images and open_images arrays into
 * string lists via toList.
 */
package com.cs.glive.app.redpacket.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * How a red packet looks: a lottie animation ("LOTTIE") or falling images, and the images of the
 * opened packet.
 */
public class RedPacketTheme {

    private String id;

    private String animType;

    private String lottieUrl;

    private List<String> images;

    private List<String> openImages;

    public String getId() {
        return id;
    }

    public String getAnimType() {
        return animType;
    }

    public String getLottieUrl() {
        return lottieUrl;
    }

    public List<String> getImages() {
        return images;
    }

    public List<String> getOpenImages() {
        return openImages;
    }

    public static RedPacketTheme parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        RedPacketTheme theme = new RedPacketTheme();
        // optString yields an empty string, not null, when a key is absent.
        theme.id = json.optString("theme_id");
        theme.animType = json.optString("anim_type");
        theme.lottieUrl = json.optString("lottie_url");
        theme.images = toList(json.optJSONArray("images"));
        theme.openImages = toList(json.optJSONArray("open_images"));
        return theme;
    }

    private static List<String> toList(JSONArray array) {
        // A missing array gives null while an empty one gives an empty list, so callers can tell
        // the two cases apart; non-string elements come back in their text form.
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
