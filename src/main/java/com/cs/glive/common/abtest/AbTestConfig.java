/*
 * Base class for one A/B test's settings: parseInfo records the test and filter ids from a server
 * info object, then passes its cfgs array to the subclass's parseConfigs.
 */
package com.cs.glive.common.abtest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbTestConfig {
    int type = -1;
    private int abtestId = -1;
    private int filterId = -1;
    public AbTestConfig(int type) {
        this.type = type;
    }

    private static String ABTEST_URL = "http://abtest.example/abtestcenter/ab?gzip=0";
    /**
     * Null input keeps the previous ids. If the cfgs array is missing, the try block throws, so
     * parseConfigs is skipped, but the ids, which default to -1, are still updated.
     */
    protected void parseInfo(JSONObject  result) {
        if(null == result) {
            return ;
        }
        abtestId = result.optInt("abtest_id", -1);
        filterId = result.optInt("filter_id", -1);

        try {
            JSONArray configObject = result.getJSONArray("cfgs");

            parseConfigs(configObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getType() {
        return type;
    }

    public abstract void parseConfigs(JSONArray configsArray);

    public int getAbtestId() {
        return abtestId;
    }

    public int getFilterId() {
        return filterId;
    }
}
