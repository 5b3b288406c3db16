/*
 * Carries one prize item parsed from a draw response: its id, name, category, module, module id,
 * image URL and a secret string sent along for anchor gifts. fromJson fills each field from a
 * fixed server key.
 */
package com.cs.glive.app.amazingbox;

import org.json.JSONObject;

public class AmazingBoxItem {
    private String vitemName;
    private String vitemId;
    private String category;
    private String module;
    private String moduleId;
    private String imgUrl;
    private String tranSecret;

    public String getVitemName() {
        return vitemName;
    }

    public void setVitemName(String vitemName) {
        this.vitemName = vitemName;
    }

    public String getCategory() {
        return category;
    }

    public String getModule() {
        return module;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTranSecret() {
        return tranSecret;
    }

    public void setVitemId(String vitemId) {
        this.vitemId = vitemId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setTranSecret(String tranSecret) {
        this.tranSecret = tranSecret;
    }

    /**
     * Returns null for a null object, which is why the draw parser checks each prize JSON first
     * and otherwise leaves the prize field null.
     */
    public static AmazingBoxItem fromJson(JSONObject object) {
        AmazingBoxItem item = null;
        if (object != null) {
            item = new AmazingBoxItem();
            // optString returns an empty string for a missing key, so absent fields end up as ""
            // rather than null.
            item.setVitemId(object.optString("vitem_id"));
            item.setVitemName(object.optString("vitem_name"));
            item.setCategory(object.optString("vitem_category"));
            item.setModule(object.optString("vitem_module"));
            item.setModuleId(object.optString("vitem_module_id"));
            item.setImgUrl(object.optString("img_url"));
            item.setTranSecret(object.optString("tran_secret_for_anchor_gift"));
        }

        return item;
    }
}
