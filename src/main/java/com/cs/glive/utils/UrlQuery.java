/*
 * Wraps a Uri.Builder parsed from the url; each putParam appends an encoded pair, keeping existing
 * parameters and repeating a name rather than replacing it.
 */
package com.cs.glive.utils;

import android.net.Uri;

/**
 * Adds query parameters to a url: UrlQuery.parse(url).putParam(name, value).build().
 */
public class UrlQuery {

    private final Uri.Builder builder;

    private UrlQuery(String url) {
        builder = Uri.parse(url).buildUpon();
    }

    public static UrlQuery parse(String url) {
        return new UrlQuery(url);
    }

    public UrlQuery putParam(String name, String value) {
        builder.appendQueryParameter(name, value);
        return this;
    }

    public String build() {
        return builder.build().toString();
    }
}
