/*
 * Collects the version code, install channel, language and country into a new map on every call,
 * so later locale changes show up in the next request.
 */
package com.cs.glive.utils;

import com.cs.glive.LiveApplication;
import com.cs.glive.utils.buildprop.AppConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What the configuration service is told about this install with each request.
 */
public class ConfigParams {

    public static Map<String, String> get() {
        Map<String, String> params = new HashMap<>();
        params.put("version", AppConfig.getVersionCode(LiveApplication.getInstance()));
        params.put("channel", AppConfig.getChannel());
        // Read from the default locale at call time, e.g. "en" and "US"; the country may be empty.
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("country", Locale.getDefault().getCountry());
        return params;
    }
}
