/*
 * Client for the main API: it signs with its own key under the /api prefix, puts device info into
 * POST bodies, and reads the outcome from the error_result object of each reply.
 * TestServerConfig.isTestServer() chooses between the test and production host. ActivityRequest
 * reuses all of this and changes only the host.
 */
package com.cs.glive.network.request;

import com.cs.glive.LiveApplication;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.FirehoseReporter;
import com.tortetix.liveaccountsdk.device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceApiRequest extends BaseRequest {

    @Override
    public String getBaseUrl() {

        if (TestServerConfig.isTestServer()) {
            return "https://api-stage.app.example";
        } else {
            return "https://api.app.example";
        }
    }

    @Override
    protected void addCommonParams(JSONObject originParams) {
        try {
            // A JSONException is only printed, and the request then goes out without the device
            // entry.
            originParams.put("device", DeviceInfo.getDeviceJson(LiveApplication.getInstance().getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleResponse(String url, int responseTime, JSONObject response,
                                  ResponseCallback callback) {
        if (response != null) {
             // A reply counts as a success only when error_result.error_code is SUCCESS; a reply
             // without error_result calls neither callback method.
             JSONObject errorResult = response.optJSONObject("error_result");
            if(errorResult != null) {
                String errorCode = errorResult.optString("error_code");
                String message = errorResult.optString("error_msg");
                int status = response.optInt("status");
                // Every reply that has error_result is reported with status 200 and the failure
                // flag false, whatever its error code.
                FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(),
                        url, responseTime, 200, errorCode, message, false, null);
                if (errorCode.equals("SUCCESS")) {
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                } else {
                    // Any other code goes to ErrorHandler with the reply's status; the callback
                    // then gets 109 with the server's error code and the whole reply as extra
                    // data.
                    ErrorHandler.handleServerError(status, errorCode, message, response);
                    if (callback != null) {
                        callback.onError(109, errorCode, response);
                    }
                }
            }
        }

    }

    @Override
    protected void handleHttpError(String url, int responseTime, int statusCode, JSONObject response) {

        if (response != null) {
            JSONObject errorResult = response.optJSONObject("error_result");
            // An error body without error_result is ignored: nothing is dispatched or reported.
            if (errorResult == null) {
                return;
            }
            int status = response.optInt("status");
            String errorCode = errorResult.optString("error_code");
            String errorMessage = errorResult.optString("error_msg");

            // Unlike handleResponse, this reports the real HTTP status with the failure flag set
            // to true.
            ErrorHandler.handleServerError(status, errorCode, errorMessage, response);
            FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(),
                    url, responseTime, statusCode, errorCode, errorResult.optString("error_msg"), true, null);
        }
    }

    @Override
    protected String getApiKey() {
        return "YOUR_API_SIGN_KEY";
    }

    @Override
    protected String getPathPrefix() {
        return "/api";
    }
}
