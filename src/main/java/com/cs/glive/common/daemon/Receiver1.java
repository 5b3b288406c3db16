/*
 * Broadcast receiver that passes every intent it receives, along with itself, to the DaemonManager
 * singleton.
 */
package com.cs.glive.common.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cs.bd.daemon.DaemonManager;

public class Receiver1 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DaemonManager.getInstance().onReceive(this, intent);
    }
}
