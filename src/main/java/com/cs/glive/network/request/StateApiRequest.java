/*
 * Shared base for CoreRequest and CmtRequest. It supplies one signing key, puts device info under
 * phead in POST bodies, and judges replies by a top-level state field instead of an error object.
 * Subclasses supply only the host and the path prefix.
 */
package com.cs.glive.network.request;

import android.text.TextUtils;

import com.cs.glive.LiveApplication;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.SystemHelper;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StateApiRequest extends BaseRequest {

    @Override
    protected void addCommonParams(JSONObject originParams) {
        try {
            originParams.put("phead", SystemHelper.buildDeviceInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleResponse(String url, int responseTime, JSONObject response,
                                  ResponseCallback callback) {
        // optString gives an empty string when state is missing, and such a reply calls neither
        // callback method.
        String state = response.optString("state");

        if (!TextUtils.isEmpty(state)) {
            int errorCode = response.optInt("errorCode");
            String message = response.optString("message");

            // errorCode is reported as text, and a missing errorCode is reported as "0".
            FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(),
                    url, responseTime, 200, "" + errorCode, message, false, null);

            if (state.equals("success")) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            } else {
                if (callback != null) {
                    // Any state other than success is an error: code 109, together with the server
                    // message, its numeric errorCode and the reply.
                    callback.onError(109, message, errorCode, response);
                }
            }
        }
    }

    @Override
    protected void handleHttpError(String url, int responseTime, int statusCode, JSONObject response) {

        // Only reports the failure with its HTTP status; for these clients ErrorHandler is not
        // called.
        String errorCode = response.optInt("errorCode") + "";
        String message = response.optString("message");

        FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(),
                url, responseTime, statusCode, errorCode, message, true, null);
    }

    @Override
    protected String getApiKey() {
        return "YOUR_STATE_API_SIGN_KEY";
    }
}
