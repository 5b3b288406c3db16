package com.tortetix.http;

import com.tortetix.http.call.AsyncCall;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in: the account SDK's HTTP client; runs calls on its own threads.
 */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void sendAsyncCall(AsyncCall call) {
        executor.execute(call);
    }
}
