/*
 * A GET request whose result is the server's clock, taken from the Date header through Volley's
 * cache-header parsing, with the body ignored. NetworkManager.fetchServerTime sends it and
 * converts the value for its own callback.
 */
package com.cs.glive.network.request;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

public class TimeRequest extends Request<Long> {
    private Response.Listener<Long> successListener;
    private Response.ErrorListener errorListener;

    public TimeRequest(String baseUrl, Response.Listener<Long> listener, Response.ErrorListener errorListener) {
        super(0, baseUrl, null);
        this.successListener = listener;
        this.errorListener = errorListener;
    }

    @Override
    protected Response<Long> parseNetworkResponse(NetworkResponse response) {

        Cache.Entry cacheEntry = HttpHeaderParser
                .parseCacheHeaders(response);
        // serverDate is in milliseconds since the epoch, as HttpHeaderParser returns it.
        return Response
                .success(Long.valueOf(cacheEntry.serverDate), cacheEntry);
    }

    @Override
    protected void deliverResponse(Long response) {
        successListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }

    ;
}
