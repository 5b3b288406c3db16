package com.cs.glive.network;

import org.json.JSONObject;

/**
 * The answer of a request whose result is a JSON object: the object, or the failure with its code,
 * message and any extra values.
 */
public interface JsonCallback {

    void onSuccess(JSONObject object);

    void onFailure(int errorCode, String errorMessage, Object... extras);
}
