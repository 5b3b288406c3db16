/*
 * Lazily creates the one Volley request queue shared by every BaseRequest client and by
 * NetworkManager's unsigned calls. It is built on a HurlStack whose URL rewriter runs for each
 * outgoing request.
 */
package com.cs.glive.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.cs.glive.LiveApplication;
import com.cs.glive.common.constant.ServerHosts;

public class RequestQueueHolder {
    private static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            synchronized (RequestQueueHolder.class) {
                // Checked again inside the lock so that two threads racing past the first check
                // still create only one queue.
                if (requestQueue == null) {
                    // Every url goes through ServerHosts.resolve, so one setting can point them all
                    // at another server.
                    requestQueue = Volley.newRequestQueue(LiveApplication.getInstance().getApplicationContext(),
                            new HurlStack(new HurlStack.UrlRewriter() {
                                @Override
                                public String rewriteUrl(String originalUrl) {
                                    return ServerHosts.resolve(originalUrl);
                                }
                            }));
                }
            }
        }
        return requestQueue;
    }
}
