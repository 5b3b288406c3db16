/*
 * Immutable payload carrying one connected flag, set in the constructor and written by Gson as
 * is_connected.
 */
package com.cs.glive.app.live.bean.payload;

import com.google.gson.annotations.SerializedName;

public class ConnectionState {
    @SerializedName("is_connected")
    private boolean connected;

    public ConnectionState(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
