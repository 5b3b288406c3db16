/*
 * Groups payment providers under one module with a name, a logo and two string attributes.
 * fromJson parses the module and hands each entry of the tran_providers array to
 * PayProvider.fromJson. The constructor starts providers as an empty list, so getProviders returns
 * a list even when the JSON has no provider array.
 */
package com.cs.glive.app.live.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayModule {
    private String name;
    private String logo;
    private String type;
    private String labelUrl;
    private ArrayList<PayProvider> providers;

    public PayModule() {
        providers = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    private void setLogo(String logo) {
        this.logo = logo;
    }

    public String getType() {
        return type;
    }

    private void setType(String type) {
        this.type = type;
    }

    public String getLabelUrl() {
        return labelUrl;
    }

    public void setLabelUrl(String labelUrl) {
        this.labelUrl = labelUrl;
    }

    public ArrayList<PayProvider> getProviders() {
        return providers;
    }

    public void setProviders(ArrayList<PayProvider> providers) {
        this.providers = providers;
    }

    /**
     * Expects a non-null object; absent string keys become empty strings through optString.
     */
    public static PayModule fromJson(JSONObject object) {
        PayModule payModule = new PayModule();
        payModule.setName(object.optString("module_name"));
        payModule.setLogo(object.optString("module_logo"));
        payModule.setLabelUrl(object.optString("module_type"));
        payModule.setType(object.optString("label_url"));

        // When the array exists, the empty default list is replaced by a new one with one
        // PayProvider per index, in array order. When the array is absent, the empty default
        // stays.
        JSONArray jsonArray = object.optJSONArray("tran_providers");
        if (jsonArray != null) {
            ArrayList<PayProvider> providers = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject prodStr = jsonArray.optJSONObject(i);
                providers.add(PayProvider.fromJson(prodStr));
            }
            payModule.setProviders(providers);
        }
        return payModule;
    }
}
