/*
 * Holds a game's package name, display name, icon and id, filled by Gson from JSON whose keys
 * match the SerializedName annotations.
 */
package com.cs.glive.app.live.bean;

import com.cs.glive.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class GameInfo {
    @SerializedName("package_name")
    private String packageName;

    @SerializedName("name")
    private String name;

    @SerializedName("icon")
    private String icon;

    @SerializedName("game_id")
    private String gameId;

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Turns the org.json object back into text and lets Gson map it. A null input returns null,
     * not an empty object.
     */
    public static GameInfo fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        return GsonUtils.fromJson(jsonObject.toString(), GameInfo.class);
    }
}
