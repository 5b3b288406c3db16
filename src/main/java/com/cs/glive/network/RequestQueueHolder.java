package com.cs.glive.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cs.glive.LiveApplication;

public class RequestQueueHolder {
    private static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            synchronized (RequestQueueHolder.class) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(LiveApplication.getInstance().getApplicationContext());
                }
            }
        }
        return requestQueue;
    }
}
