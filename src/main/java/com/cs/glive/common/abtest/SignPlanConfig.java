/*
 * Holds the sign plan string for A/B test type 423.
 */
package com.cs.glive.common.abtest;

import com.cs.glive.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignPlanConfig extends AbTestConfig {

    private String signPlan;
    public static final String TAG = "c";
    public SignPlanConfig() {
        super(423);
    }

    private JSONArray configArray = null;

    @Override
    public void parseConfigs(JSONArray configsArray) {
        LogUtils.logVerbose(TAG, configsArray);
        if (configsArray == null || configsArray.length() == 0) {
            return;
        }

        JSONObject jsonObject = configsArray.optJSONObject(0);
        if (jsonObject != null) {
            signPlan = jsonObject.optString("sign_plan");
        }
    }

    public String getSignPlan() {
        return signPlan;
    }
}
