package com.cs.glive.app.guardianteam.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The anchor's own fan badge: its id, its name and whether the name may be changed now.
 */
public class CustomBadgeSettings {

    @SerializedName("id")
    private String id;

    @SerializedName("badge_name")
    private String name;

    @SerializedName("can_modify")
    private boolean canModify;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean canModify() {
        return canModify;
    }
}
