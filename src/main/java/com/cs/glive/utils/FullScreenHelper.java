/*
 * Puts an activity's window into a full-screen state, either by laying content out under a
 * transparent status bar or by hiding the status bar through the window's layout flags.
 */
package com.cs.glive.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class FullScreenHelper {
    /**
     * Returns true only when the change was applied; a null activity, or a device for which
     * DeviceInfo.isAtLeastLollipop is false, leaves the window untouched and returns false.
     */
    public static boolean enableTransparentStatusBar(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (DeviceInfo.isAtLeastLollipop) {
            activity.getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            
            // Make the status bar transparent.
            activity.getWindow()
                    .setStatusBarColor(Color.TRANSPARENT);
            
            return true;
        }
        return false;
    }
    
    public static void enableFullScreen(final Activity activity) {
        if (activity == null) {
            return;
        }
        // 隐藏状态栏
        WindowManager.LayoutParams params = activity.getWindow()
                .getAttributes();
        // OR-ing the flag keeps any window flags already set; the attributes only take effect once
        // they are written back on the next line.
        params.flags |= LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow()
                .setAttributes(params);
    }
}
