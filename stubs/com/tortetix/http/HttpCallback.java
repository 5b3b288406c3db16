package com.tortetix.http;

import com.tortetix.http.response.Response;

/**
 * Stand-in: the account SDK's HTTP client callback; called on the client's worker thread.
 */
public interface HttpCallback {

    void onComplete(Response response);

    void onError(Exception e);
}
