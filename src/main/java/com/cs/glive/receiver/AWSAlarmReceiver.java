/*
 * Starts AWSAlarmService whenever this receiver gets a broadcast; the service's start command then
 * triggers FirehoseReporter's periodic AWS report.
 */
package com.cs.glive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cs.glive.service.AWSAlarmService;

public class AWSAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, AWSAlarmService.class));
    }
}
