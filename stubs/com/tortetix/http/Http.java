package com.tortetix.http;

import com.tortetix.http.request.Request;

/**
 * Stand-in: the account SDK's HTTP client entry, request builders by method.
 */
public class Http {

    public static Request.Builder get() {
        return new Request.Builder().method(HttpMethod.GET);
    }

    public static Request.Builder post() {
        return new Request.Builder().method(HttpMethod.POST);
    }

    public static Request.Builder put() {
        return new Request.Builder().method(HttpMethod.PUT);
    }
}
