/*
 * Uses StateApiRequest's key, parameters and reply handling against a test or production host
 * chosen by TestServerConfig.isTestServer(), with its own path prefix.
 */
package com.cs.glive.network.request;

import com.cs.glive.test.config.TestServerConfig;

public class CmtRequest extends StateApiRequest {

    @Override
    public String getBaseUrl() {
        if (TestServerConfig.isTestServer()) {
            return "http://comment.stage.app.example";
        } else {
            return "https://comment.app.example";
        }
    }

    @Override
    protected String getPathPrefix() {
        return "/govideo_live_cmt";
    }

}
