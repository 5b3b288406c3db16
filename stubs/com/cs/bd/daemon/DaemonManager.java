package com.cs.bd.daemon;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;

/**
 * Stand-in: the maker's keep-alive daemon SDK (com.cs.bd, not served). Its services and receivers
 * hand their starts and broadcasts to it; it keeps the count of what it was handed and starts nothing.
 */
public class DaemonManager {

    private static final DaemonManager INSTANCE = new DaemonManager();
    private int starts;
    private int broadcasts;

    public static DaemonManager getInstance() {
        return INSTANCE;
    }

    public synchronized void onStartCommand(Service service, Intent intent) {
        starts++;
    }

    public synchronized void onReceive(BroadcastReceiver receiver, Intent intent) {
        broadcasts++;
    }
}
