/*
 * Turns broadcasts into background work by handing each intent to AsyncHandler's shared thread.
 * Scheduled alarm tasks go to AlarmScheduler by request id, and notification cancellations become
 * a "c000_notice_cancel" analytics event.
 */
package com.cs.glive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.AlarmScheduler;
import com.cs.glive.service.AsyncHandler;

/**
 * 通用广播接收者
 */
public class GlobalReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {


        // The intent is handled after onReceive has returned, serially with any other work posted
        // to AsyncHandler.
        AsyncHandler.execute(new Runnable() {

            @Override
            public void run() {
                handleIntent(context, intent);
            }
        });
    }

    private void handleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.cs.glive.action.ALARM_TASK".equals(action)) {
            // A missing "requestId" extra reaches AlarmScheduler as -1.
            int taskId = intent.getIntExtra("requestId", -1);
            AlarmScheduler.getInstance().handleAlarm(taskId, intent);
        }
        else if ("com.cs.glive.action.NOTIFICATION_CANCEL".equals(action)) {
            // Each string extra is null when the sender left it out, and it is passed to the event
            // builder as is.
            String entrance = intent.getStringExtra("entrance");
            String object = intent.getStringExtra("object");
            String position = intent.getStringExtra("position");
            String relation = intent.getStringExtra("relation");
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_notice_cancel")
                    .setEntrance(entrance)
                    .setObject(object)
                    .setPosition(position)
                    .setRelation(relation));
        }
    }
}
