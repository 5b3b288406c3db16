/*
 * Holds one instance of each API client, keyed by an integer type, and adds two calls that need no
 * signing: fetching the server time and the device's IP geolocation. Every request here, signed or
 * not, goes onto the queue of the type 1 client. Each BaseRequest takes that same queue from
 * RequestQueueHolder. The user id and auth token setters write static fields of BaseRequest, so
 * one change reaches all four clients at once. The server time lives in serverTime, filled either
 * from the date of the last signed reply through syncServerTime or by a dedicated request in
 * fetchServerTime.
 */
package com.cs.glive.network;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cs.glive.LiveApplication;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.common.analytics.IpLocation;
import com.cs.glive.manager.MessageManager;
import com.cs.glive.network.request.ActivityRequest;
import com.cs.glive.network.request.BaseRequest;
import com.cs.glive.network.request.CmtRequest;
import com.cs.glive.network.request.CoreRequest;
import com.cs.glive.network.request.DeviceApiRequest;
import com.cs.glive.network.request.TimeRequest;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.PrefsHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point for the API request clients, server time and geo ip info
 */

public class NetworkManager {

    /**
     * Receives the result of fetchServerTime; onSuccess gets the server time in milliseconds,
     * taken from the reply's Date header.
     */
    public interface TimeCallback {
        void onSuccess(long serverTime);

        void onFailure();
    }

    /**
     * Receives the result of fetchGeoInfoWithCallback; onFailure covers both a failed request and
     * a reply that IpLocation.parse turns into null.
     */
    public interface InfoCallback {
        void onSuccess(IpLocation ipLocation);

        void onFailure();
    }

    public interface ErrorCallback {
        void onError(int errorCode, String message);

        void onComplete();
    }

    /**
     * Lazy holder: the JVM builds the instance once, thread-safely, on the first getInstance call,
     * and that also builds the four clients.
     */
    private static class InstanceHolder {
        private static NetworkManager instance = new NetworkManager();
    }

    /**
     * Last known server time in milliseconds; 0 until syncServerTime or a successful
     * fetchServerTime writes it.
     */
    private long serverTime = 0;

    /**
     * Keys 1 to 4 hold DeviceApiRequest, ActivityRequest, CoreRequest and CmtRequest; the getters
     * below read these fixed keys, so changing a key here needs the matching getter changed too.
     */
    private Map<Integer, BaseRequest> apiByType;

    private NetworkManager() {
        apiByType = new HashMap<>();
        // Obtains LoginManager's singleton before any client is constructed.
        LoginManager.getInstance();
        apiByType.put(1, new DeviceApiRequest());
        apiByType.put(2, new ActivityRequest());
        apiByType.put(3, new CoreRequest());
        apiByType.put(4, new CmtRequest());
    }

    public static NetworkManager getInstance() {
        return InstanceHolder.instance;
    }

    private BaseRequest getApi(int type) {
        return apiByType.get(type);
    }

    public BaseRequest getMainApi() {
        return getApi(1);
    }

    public BaseRequest getActivityApi() {
        return getApi(2);
    }

    public BaseRequest getCoreApi() {
        return getApi(3);
    }

    public BaseRequest getCmtApi() {
        return getApi(4);
    }

    /**
     * Copies BaseRequest.serverDate, which SignedRequest.parseNetworkResponse sets from each
     * parsed reply's cache headers; this gives 0 before any signed reply has been parsed.
     */
    public long syncServerTime() {
        serverTime = BaseRequest.getServerDate();
        return serverTime;
    }

    public void fetchServerTime(final TimeCallback callback) {
        // Held weakly so the pending request does not keep the caller reachable; if it has been
        // collected when the reply arrives, nobody is notified.
        final WeakReference callbackRef = new WeakReference(callback);
        // Adapter between the Volley listeners and TimeCallback; onSuccess stores the time in
        // serverTime even when the TimeCallback is already gone.
        final ResponseCallback responseCallback = new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                serverTime = response.optLong("time");
                TimeCallback cb = (TimeCallback) callbackRef.get();
                if (cb != null) {
                    cb.onSuccess(serverTime);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, Object... errorData) {
                TimeCallback cb = (TimeCallback) callbackRef.get();
                if (cb != null) {
                    cb.onFailure();
                }
            }
        };
        // Wraps the parsed Long into a JSON object under "time" so responseCallback can read it
        // back with optLong.
        final Response.Listener<Long> listener = new Response.Listener<Long>() {
            @Override
            public void onResponse(Long response) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("time", response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                responseCallback.onSuccess(jsonObject);
            }
        };

        // An unsigned GET to the main API base URL; only the Date header of the reply is used, so
        // the body does not matter.
        final Request request = new TimeRequest(getMainApi().getBaseUrl(), listener, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Every kind of Volley error ends as TimeCallback.onFailure; the code and message
                // passed here are never inspected.
                responseCallback.onError(0,"");
            }
        });
        // 3000 ms timeout and no retries, so the multiplier 1 never takes effect.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 0, 1));
        getMainApi().getRequestQueue().add(request);
    }

    /**
     * All clients read the static BaseRequest user id, so this switches the identity of every
     * signed request. An empty id also makes enqueueRequest refuse to send and turns LiveHelper's
     * network check off.
     */
    public void setUserId(String userId) {
        BaseRequest.setUserId(userId);
        MessageManager.getInstance().switchUser(userId);
        LiveHelper.getInstance().setNetworkCheckEnabled(!TextUtils.isEmpty(userId));
    }

    public String getUserId() {
        return BaseRequest.getUserId();
    }

    /**
     * From now on this is sent as X-Auth-Token by every client, because getHeaders reads it at
     * send time.
     */
    public void setAuthToken(String authToken) {
        BaseRequest.setAuthToken(authToken);
    }

    public String getAuthToken() {
        return BaseRequest.getAuthToken();
    }

    /**
     * 获取Geo info，不需要token或签名
     */
    public void fetchGeoIpInfo() {

        // Start time for the latency that both listeners report to FirehoseReporter.
        final long startTime = System.currentTimeMillis();
        final String uri = "http://geoip.app.example";
        // It still uses the shared queue, so ServerHosts.resolve rewrites this URL like any other.
        final JsonObjectRequest request = new JsonObjectRequest(uri, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                long spendTime = System.currentTimeMillis() - startTime;
                // Success is reported with status 200, empty error fields and the failure flag
                // false, before the fields are saved.
                FirehoseReporter.reportApiTimeWithParams(FirehoseReporter.buildBaseParams(), uri,
                        (int) spendTime, 200, "", "", false, "");
                saveGeoInfo(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only errors that carry an HTTP reply are reported, with their status code.
                // Timeouts and connection failures leave no report, and the stored geo values stay
                // as they were.
                if (error.networkResponse != null) {
                    long spendTime = System.currentTimeMillis() - startTime;

                    FirehoseReporter.reportApiTimeDetail(LiveApplication.getInstance().getApplicationContext(), uri,
                            (int) spendTime, error.networkResponse.statusCode, "", "", true, "");
                }
            }
        });
        getMainApi().getRequestQueue().add(request);
    }


    public void fetchGeoInfoWithCallback(final InfoCallback callback) {
        // Same endpoint as fetchGeoIpInfo, but nothing is saved or reported; the parsed result
        // goes only to the callback, and a null callback means the reply is ignored.
        final JsonObjectRequest request = new JsonObjectRequest("http://geoip.app.example", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                IpLocation ipLocation = IpLocation.parse(response);
                if (callback != null) {
                    if (ipLocation != null) {
                        callback.onSuccess(ipLocation);
                    } else {
                        callback.onFailure();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
        getMainApi().getRequestQueue().add(request);
    }

    /**
     * Stores five fields under fixed keys in the "common" preferences; optString yields an empty
     * string for a missing key, so an absent field overwrites the stored value with "".
     */
    private static void saveGeoInfo(JSONObject geoInfo) {
        String ip = geoInfo.optString("query");
        String isp = geoInfo.optString("isp");
        String city = geoInfo.optString("city_name");
        String region = geoInfo.optString("region_name");
        String country = geoInfo.optString("country");

        PrefsHelper.getInstance("common").putString("device_ip_info", ip);
        PrefsHelper.getInstance("common").putString("device_isp_info", isp);
        PrefsHelper.getInstance("common").putString("device_city_info", city);
        PrefsHelper.getInstance("common").putString("device_region_info", region);
        PrefsHelper.getInstance("common").putString("device_country_info", country);
    }
}
