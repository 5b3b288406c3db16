/*
 * Reuses all of DeviceApiRequest's signing, parameters and reply handling, changing only the host,
 * which TestServerConfig.isTestServer() chooses.
 */
package com.cs.glive.network.request;

import com.cs.glive.test.config.TestServerConfig;

public class ActivityRequest extends DeviceApiRequest {

    @Override
    public String getBaseUrl() {
        if (TestServerConfig.isTestServer()) {
            return "https://api-stage.app.example";
        } else {
            return "https://activity-api.app.example";
        }
    }
}
