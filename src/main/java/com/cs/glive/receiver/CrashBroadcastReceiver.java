/*
 * Receives a broadcast carrying a Throwable under the extra key "Throwable", records it as a
 * non-fatal exception with Crashlytics, and logs the current process name and the throwable.
 */
package com.cs.glive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.cs.glive.LiveApplication;
import com.cs.glive.utils.LogUtils;

public class CrashBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra is read through the generic Bundle getter and cast, so its value must be a
        // Throwable or null.
        Throwable throwable = (Throwable) intent.getExtras().get("Throwable");
        Crashlytics.logException(throwable);
        LogUtils.logDebug("FirebaseSdk","CrashBroadcastReceiver当前进程："+com.tortetix.firebasesdk.utils.ProcessUtils.getProcessName(LiveApplication.getInstance()));
        LogUtils.logDebug("FirebaseSdk","CrashBroadcastReceiver："+throwable);
    }
}
