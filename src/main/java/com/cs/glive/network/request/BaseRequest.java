/*
 * Builds, signs and sends JSON requests to one API host per subclass, and checks the signature on
 * replies. A requestXxx method assembles the query and body. sendSignedRequest then adds a
 * timestamp and the device id and builds "METHOD\npath\nquery\n" plus body, and signRequest signs
 * that with the subclass key. enqueueRequest wraps the result in a SignedRequest whose listeners
 * hand replies to the subclass's handleResponse or handleHttpError and turn Volley errors into
 * numeric callback codes. User id, auth token and last server date are static and shared by all
 * subclasses.
 */
package com.cs.glive.network.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.network.Codec;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.network.HmacUtil;
import com.cs.glive.network.RequestQueueHolder;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.buildprop.AppConfig;
import com.tortetix.liveaccountsdk.device.DeviceIdHelper;
import com.tortetix.liveaccountsdk.device.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {

    /**
     * Per-client counter; each enqueued request takes the next id, which tags its request and
     * reply log lines so they can be paired.
     */
    private AtomicInteger requestCounter = new AtomicInteger();

    /**
     * enqueueRequest refuses to send while this is null or empty, and turns the value no_id into
     * an empty string.
     */
    protected static String userId;
    protected static String authToken;
    /**
     * Date from the cache headers of the most recently parsed signed reply, in milliseconds;
     * NetworkManager.syncServerTime reads it.
     */
    protected static long serverDate;

    protected RequestQueue requestQueue;
    protected Context appContext;

    /**
     * Read once in the constructor and appended as did= to every signed query.
     */
    protected String deviceId;

    public String getDeviceId() {
        return deviceId;
    }


    /**
     * Volley request that sends a prebuilt body with signing headers and, when a reply arrives,
     * checks the server's signature before parsing the JSON.
     */
    private class SignedRequest extends Request<JSONObject> {

        private Response.Listener<JSONObject> successListener;
        private Response.ErrorListener errorListener;
        private String body;
        private String signature;
        /**
         * The user id captured at enqueue time, so a later setUserId does not change the header of
         * a request already queued.
         */
        private String userId;
        /**
         * Receives the full sign prefix "METHOD\npath\nquery\n" from sendSignedRequest, not only
         * the path; the reply's signature is checked against it.
         */
        private String pathPrefix;


        SignedRequest(int method, String url, String signature, String userId,
                      Response.Listener<JSONObject> listener,
                      Response.ErrorListener errorListener, String body, String pathPrefix) {
            // The null error listener given to Volley is never used, because deliverError is
            // overridden below.
            super(method, url, null);
            this.successListener = listener;
            this.errorListener = errorListener;
            this.body = body;
            this.signature = signature;
            this.userId = userId;
            this.pathPrefix = pathPrefix;
        }

        @Override
        public Map<String, String> getHeaders()
                throws AuthFailureError {
            Map<String, String> headers = new HashMap<String, String>(16);
            headers.put("X-Signature", signature);
            // X-User-Id is left out when the id is empty, for example after enqueueRequest has
            // turned no_id into an empty string.
            if (!TextUtils.isEmpty(userId)) {
                headers.put("X-User-Id", userId);
            }

            // Read from the static field when the headers are built, so it carries the token
            // current at send time, not at enqueue time.
            headers.put("X-Auth-Token", authToken);

            headers.put("Content-Type", "application/json");
            headers.put("accept", "application/json");

            return headers;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // GET requests pass an empty body here, so they send zero bytes.
            return body.getBytes();
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // The body is decoded twice: with the charset from the headers for JSON parsing,
                // and as UTF-8 for the signature check.
                String jsonString =
                        new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));

                String utf8Response =
                        new String(response.data,
                                "UTF-8");


                // The expected signature is the HMAC of the request's sign prefix followed by the
                // raw UTF-8 reply, so it also depends on the timestamp and path that were sent.
                String expectedSignature = signRequest(pathPrefix + utf8Response);
                String signFromServer = response.headers.get("X-Signature");

                // The check runs only when the server sends X-Signature. A mismatch becomes an
                // AuthFailureError with the message ERROR_DATA_INCORRECT, which the error listener
                // reports as code 108.
                if (!TextUtils.isEmpty(signFromServer) && !expectedSignature.equals(signFromServer)) {
                    return Response.error(new AuthFailureError("ERROR_DATA_INCORRECT"));
                }

                Cache.Entry
                        cacheEntry =
                        HttpHeaderParser
                                .parseCacheHeaders(response);
                JSONObject responseJson = new JSONObject(jsonString);
                // Cache metadata is copied into the JSON as server_last_modified_time (only when
                // positive) and server_date, and the date also updates the shared serverDate.
                if (cacheEntry != null) {
                    if (cacheEntry.lastModified > 0) {
                        responseJson.put("server_last_modified_time", cacheEntry.lastModified);
                    }
                    responseJson.put("server_date", cacheEntry.serverDate);

                    serverDate = cacheEntry.serverDate;
                }
                return Response
                        .success(
                                responseJson,
                                cacheEntry);
            } catch (UnsupportedEncodingException
                    e) {
                // An unsupported charset and a body that is not a JSON object both become a
                // ParseError, which the error listener reports as code 105.
                return
                        Response
                                .error(new ParseError(
                                        e));
            } catch (JSONException
                    je) {
                return
                        Response
                                .error(new ParseError(
                                        je));
            }
        }

        @Override
        protected void deliverResponse(JSONObject
                                 response) {
            successListener.onResponse(response);
        }

        @Override
        public void deliverError(VolleyError error) {
            errorListener.onErrorResponse(error);
        }
    }

    /**
     * Every client takes the queue from RequestQueueHolder, so all of them share one queue; the
     * device id is read once here and kept for the client's lifetime.
     */
    public BaseRequest() {
        requestQueue = RequestQueueHolder.getRequestQueue();
        appContext = LiveApplication.getInstance().getApplicationContext();
        deviceId = DeviceIdHelper.getDeviceId(appContext);
    }

    public static void setUserId(String userIdParam) {
        userId = userIdParam;
    }

    public static void setAuthToken(String authTokenParam) {
        authToken = authTokenParam;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getAuthToken() {
        return authToken;
    }

    public static long getServerDate() {
        return serverDate;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Key used both to sign requests and to check replies; DeviceApiRequest and StateApiRequest
     * supply different keys.
     */
    protected abstract String getApiKey();

    /**
     * Put in front of every relative path before signing and sending; for example /api plus /user
     * gives /api/user.
     */
    protected abstract String getPathPrefix();

    /**
     * Adds subclass-specific device data to a request body; only requestPost calls it.
     */
    protected abstract void addCommonParams(JSONObject originParams);

    /**
     * Receives each parsed reply that Volley delivered as a success, and decides whether the
     * callback sees success or failure.
     */
    protected abstract void handleResponse(String url, int responseTime, JSONObject response, ResponseCallback callback);

    /**
     * Receives an error reply whose body parsed as JSON, together with its HTTP status; it is not
     * given the request's callback.
     */
    protected abstract void handleHttpError(String url, int responseTime, int statusCode, JSONObject response);

    public abstract String getBaseUrl();

    /**
     * Generate sign from params
     *
     * @param params content we want to sign
     * @return Sign code
     */
    public String signRequest(String params) {
        // Runs getApiKey and the text through HmacUtil and encodes the result with Codec;
        // parseNetworkResponse uses the same method to check reply signatures.
        return Codec.encode(HmacUtil.computeHmacOfStrings(getApiKey(), params));
    }

    /**
     * Send a POST request
     * *
     * @param relativePath request path relative to domain
     * @param params request body
     * @param addCommonParams whether we should add common params like device info to the body
     * @param callback callback to handle response
     * @return request we sent to server
     */
    public Request<JSONObject> requestPost(String relativePath, JSONObject params,
                                           boolean addCommonParams, final ResponseCallback callback) {
        JSONObject requestBody = params;

        // A null params becomes an empty object, so the body is at least {}; when params is given,
        // addCommonParams writes into the caller's own object.
        if (params == null) {
            requestBody = new JSONObject();
        }

        if (addCommonParams) {
            addCommonParams(requestBody);
        }

        // Method code 1 is Volley's POST; the query then holds only the timestamp and did that
        // sendSignedRequest adds.
        return sendSignedRequest(1, relativePath, "", requestBody.toString(), callback);
    }

    /**
     * Send a GET request
     * *
     * @param relativePath request path relative to domain
     * @param addCommonParams whether we should append common params like device info to URL
     * @param callback callback to handle response
     * @return request we sent to server
     */
    public Request<JSONObject> requestGet(String relativePath, boolean addCommonParams,
                                          final ResponseCallback callback) {
        String urlParams = "";
        if (addCommonParams) {
            // Device info goes into the query as device=, unlike requestPost where it goes into
            // the body, and it is part of the signed query.
            urlParams = "device=" + Codec.encode(DeviceInfo.getDeviceJson(appContext).toString().getBytes());
        }

        return sendSignedRequest(0, relativePath, urlParams,
                "", callback);
    }

    /**
     * Send a GET request
     * @param relativePath request path relative to domain
     * @param addCommonParams whether we should append common params like device info to URL
     * @param otherParams Other URL params
     * @param callback callback to handle response
     * @return request we sent to server
     */
    public Request<JSONObject> requestGetWithParams(String relativePath, boolean addCommonParams, Map<String, String> otherParams
            , ResponseCallback callback) {
        String urlParams = "";
        if (addCommonParams) {
            urlParams = "device=" + Codec.encode(DeviceInfo.getDeviceJson(appContext).toString().getBytes());
        }

        // Extra pairs are joined with & in the map's iteration order after any device parameter;
        // for example, no common params and a single entry a→1 give a=1. The signature covers this
        // exact string.
        if (otherParams != null) {
            Set<String> keys = otherParams.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (TextUtils.isEmpty(urlParams)) {
                    urlParams = key + '=' + otherParams.get(key);
                } else {
                    urlParams += "&" + key + '=' + otherParams.get(key);
                }
            }
        }

        return sendSignedRequest(0, relativePath, urlParams, "", callback);
    }

    /**
     * Send a paged GET request
     *
     * @param relativePath request path relative to domain
     * @param pageSize page size, limited to 10..50, used when cursor is empty
     * @param cursor URL params of the page, "size=pageSize" when empty
     * @param addCommonParams whether we should append common params like device info to URL
     * @param callback callback to handle response
     * @return request we sent to server
     */
    public Request<JSONObject> requestList(String relativePath, int pageSize,
                                            String cursor, boolean addCommonParams,
                                            final ResponseCallback callback) {
        // Zero or negative becomes 10 and 50 or more becomes 50, while 1 to 49 stay as given; for
        // example 0 gives size=10 and 80 gives size=50. A non-empty cursor ignores pageSize
        // entirely.
        if (pageSize <= 0) {
            pageSize = 10;
        }

        if (pageSize >= 50) {
            pageSize = 50;
        }

        if (TextUtils.isEmpty(cursor)) {
            cursor = "size=" + pageSize;
        }

        // Appending with & needs cursor to be non-empty, which the defaulting above guarantees.
        if (addCommonParams) {
            cursor += "&device=" + Codec.encode(DeviceInfo.getDeviceJson(appContext).toString().getBytes());
        }

        return sendSignedRequest(0, relativePath, cursor, "", callback);
    }

    /**
     * Send a PUT request
     *
     * @param relativePath request path relative to domain
     * @param params request body
     * @param callback callback to handle response
     * @return request we sent to server
     */
    public Request<JSONObject> requestPut(String relativePath, JSONObject params, final ResponseCallback callback) {
        JSONObject requestBody = params;

        if (params == null) {
            requestBody = new JSONObject();
        }

        // Method code 2 is Volley's PUT; unlike requestPost, no common params are added.
        return sendSignedRequest(2, relativePath, "", requestBody.toString(), callback);
    }

    public Request<JSONObject> sendSignedRequest(int method, String apiPath,
                                                 String cursor, String body, ResponseCallback callback) {

        // For example, prefix /api and apiPath /user/info give /api/user/info, which is used both
        // in the URL and in the signed string.
        String pathWitPrefix = getPathPrefix() + apiPath;

        // The millisecond timestamp makes the signed string change from call to call. Cursor
        // params come first, then timestamp, then did: cursor size=10 gives
        // size=10&timestamp=<ms>&did=<deviceId>.
        String urlParam = "timestamp=" + System.currentTimeMillis();
        if (!TextUtils.isEmpty(cursor)) {
            urlParam = cursor + "&" + urlParam;
        }

        urlParam += "&did=" + deviceId;

        String restOfRtequest = getBaseUrl() + pathWitPrefix + "?" + urlParam;
        String methodName = "POST";
        // Maps Volley's method codes (0 GET, 1 POST, 2 PUT, 3 DELETE) to names for the signed
        // string; any other code is signed as POST.
        switch (method) {
            case 0:
                methodName = "GET";
                break;
            case 1:
                methodName = "POST";
                break;
            case 2:
                methodName = "PUT";
                break;
            case 3:
                methodName = "DELETE";
                break;
            default:
                methodName = "POST";
                break;
        }
        // For a GET to /api/user/info with query size=10&…, the signed text is
        // "GET\n/api/user/info\nsize=10&…\n" followed by the empty body. The prefix is also passed
        // on so the reply's signature can be checked against it.
        String signParamPrefix = ""+methodName+"\n"+ pathWitPrefix +"\n"+ urlParam +"\n";

        return enqueueRequest(method,
                restOfRtequest,
                signRequest(signParamPrefix + body),
                body,
                signParamPrefix,
                callback);
    }

    public SignedRequest enqueueRequest(int method, final String url, String signature,
                                        String body,
                                        final String pathWithPrefix,
                                        final ResponseCallback callback) {

        // Without a user id nothing is sent: the caller gets code 103 with
        // ERROR_CODE_NO_CONNECTION and a null return, plus a relogin toast when AppConfig requires
        // one.
        if (TextUtils.isEmpty(userId)) {
            if (AppConfig.isReloginRequired(appContext)) {
                ErrorHandler.showToast(R.string.need_to_relogin_tip);
            }
            if (callback != null) {
                callback.onError(103, "ERROR_CODE_NO_CONNECTION");
            }
            return null;
        }

        // The value no_id passes the empty check above; the shared static id is then set to empty,
        // so this request goes out without X-User-Id.
        if (userId.equals("no_id")) {
            userId = "";
        }

        final int requestId = requestCounter.incrementAndGet();
        final long start = System.currentTimeMillis();
        
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    long responseTime = System.currentTimeMillis() - start;
                    if (TestServerConfig.logEnabled) {
                        LogUtils.logInfo("BaseNetworkRequest", "Response", requestId, response.toString());
                    }
                    // The latency in ms and the URL are passed on for reporting; the subclass
                    // chooses which callback method runs.
                    handleResponse(url, (int) responseTime, response, callback);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error reply with a body is parsed and handed to handleHttpError, and a body
                // that is not JSON calls back with 111 instead. The type checks below still run
                // either way, so the callback can also receive a second error code.
                if (error.networkResponse != null) {
                    String data = new String(error.networkResponse.data);
                    LogUtils.logError("BaseNetworkRequest", "Response", requestId, data);
                    try {
                        JSONObject response = new JSONObject(data);
                        long responseTime = System.currentTimeMillis() - start;
                        handleHttpError(url, (int) responseTime, error.networkResponse.statusCode, response);
                    } catch (JSONException e) {
                        if (callback != null) {
                            callback.onError(111, "JSONException");
                        }
                        e.printStackTrace();
                    }

                }

                // A timeout calls back with 101 and shows a toast even when there is no callback;
                // every other kind of error needs a callback and maps to exactly one code.
                if (error instanceof TimeoutError) {
                    if (callback != null) {
                        callback.onError(101, "ERROR_CODE_TIMEOUT");
                    }
                    ErrorHandler.showToast(R.string.volley_timeout);
                } else if (callback == null) {
                    return;
                } else if (error instanceof NoConnectionError) {
                    callback.onError(103, "ERROR_CODE_NO_CONNECTION");
                } else if (error instanceof AuthFailureError) {
                    if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().equals("ERROR_DATA_INCORRECT")) {
                        callback.onError(108, error.getMessage());
                    } else {
                        callback.onError(102, "");
                    }
                } else if (error instanceof ServerError) {
                    callback.onError(102, "");
                } else if (error instanceof NetworkError) {
                    callback.onError(106, "ERROR_CODE_NETWORK");
                } else if (error instanceof ParseError) {
                    callback.onError(105, "ERROR_CODE_PARSE");
                } else {
                    callback.onError(107, error.toString());
                }
            }
        };

        SignedRequest request = new SignedRequest(method,
                url,
                signature,
                userId,
                successListener,
                errorListener,
                body,
                pathWithPrefix);

        LogUtils.logInfo("BaseNetworkRequest", "Request", requestId, "url:", url, body);

        // 5000 ms timeout with one retry; the backoff multiplier 0 keeps the retry's timeout at
        // 5000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 0));
        requestQueue.add(request);
        return request;
    }
}
