package com.tortetix.http.call;

import com.tortetix.http.HttpCallback;
import com.tortetix.http.request.Request;

/**
 * Stand-in: one request and its callback, run by HttpClient.
 */
public class AsyncCall implements Runnable {

    private final Request request;
    private final HttpCallback callback;

    public AsyncCall(Request request, HttpCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            callback.onComplete(request.execute());
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
