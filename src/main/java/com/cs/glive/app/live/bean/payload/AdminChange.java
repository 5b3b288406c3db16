/*
 * Immutable payload describing an admin being added or removed (isAdd), with the admin's id and
 * name. All three are set once in the constructor and mapped by Gson to camel-case keys.
 */
package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

public class AdminChange {
    @SerializedName("isAdd")
    private boolean isAdd;
    @SerializedName("adminId")
    private String adminId;
    @SerializedName("adminName")
    private String adminName;

    public AdminChange(boolean isAdd, String adminId, String adminName) {
        this.isAdd = isAdd;
        this.adminId = adminId;
        this.adminName = adminName;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public String getAdminId() {
        return adminId;
    }

    public String getAdminName() {
        return adminName;
    }
}
