/*
 * Broadcast receiver whose onReceive takes no action on any context or intent.
 */
package com.cs.glive.common.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver2 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
