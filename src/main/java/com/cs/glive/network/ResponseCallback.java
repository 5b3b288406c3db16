package com.cs.glive.network;

import org.json.JSONObject;

/**
 * Callback for a data response.
 */

public interface ResponseCallback {

    public void onSuccess(JSONObject response);

    /**
     * objects holds optional extra error values. Their count and types vary by caller.
     */
    public void onError(int errorCode, String errorMessage, Object... objects);

}
