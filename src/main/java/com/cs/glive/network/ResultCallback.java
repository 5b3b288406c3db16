/*
 * Delivers one DataResult outcome with a numeric code and optional extra values.
 */
package com.cs.glive.network;

public interface ResultCallback {
    void onResult(DataResult result, int code, Object... objects);
}
