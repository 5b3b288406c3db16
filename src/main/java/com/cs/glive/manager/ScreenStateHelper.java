/*
 * Forwards screen-on, screen-off and user-present broadcasts from a private receiver to a single
 * ScreenStateListener. registerScreenReceiver registers the receiver on the given context;
 * unregisterScreenReceiver unregisters it and then clears the context, receiver and listener, so a
 * helper cannot be registered again and a new one is needed.
 */
package com.cs.glive.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cs.glive.utils.LogUtils;

/**
 * 屏幕状态监听
 */
public class ScreenStateHelper {

    private Context mContext;

    private ScreenReceiver screenReceiver;

    private ScreenStateListener mScreenStateListener;

    /**
     * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private boolean registered = false;

    public ScreenStateHelper(Context context) {
        mContext = context;
        screenReceiver = new ScreenReceiver();
    }

    /**
     * screen state listener
     */
    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    /**
     * register screen state receiver
     * @param listener
     */
    public void registerScreenReceiver(ScreenStateListener listener) {
        // A null listener keeps the one already set.
        if(listener != null){
            mScreenStateListener = listener;
        }
        if (screenReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            mContext.registerReceiver(screenReceiver, filter);
            // Reached only while a receiver exists; after unregisterScreenReceiver the receiver is
            // null and registering does nothing.
            registered = true;
        }
    }

    /**
     * unregister screen state receiver
     */
    public void unregisterScreenReceiver() {
        if (registered && mContext != null && screenReceiver != null) {
            mContext.unregisterReceiver(screenReceiver);
            registered = false;
        }
        // Cleared even when nothing was registered, which ends the helper's use.
        mContext = null;
        screenReceiver = null;
        mScreenStateListener = null;
    }

    private class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_SCREEN_ON:
                    // The listener is read at delivery time, so events arriving after it was
                    // cleared are dropped without logging.
                    if (mScreenStateListener != null) {
                        LogUtils.logDebug("ScreenStateHelper", "ScreenBroadcastReceiver --> ACTION_SCREEN_ON");
                        mScreenStateListener.onScreenOn();
                    }
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    if (mScreenStateListener != null) {
                        LogUtils.logDebug("ScreenStateHelper", "ScreenBroadcastReceiver --> ACTION_SCREEN_OFF");
                        mScreenStateListener.onScreenOff();
                    }
                    break;
                case Intent.ACTION_USER_PRESENT:
                    if (mScreenStateListener != null) {
                        LogUtils.logDebug("ScreenStateHelper", "ScreenBroadcastReceiver --> ACTION_USER_PRESENT");
                        mScreenStateListener.onUserPresent();
                    }
                    break;
            }
        }
    }
}
