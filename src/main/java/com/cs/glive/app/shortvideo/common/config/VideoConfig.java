package com.cs.glive.app.shortvideo.common.config;

import android.content.Context;

import com.cs.glive.LiveApplication;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.LogUtils;
import com.gau.go.gostaticsdk.util.ScreenUtil;

import java.io.File;
import java.io.IOException;

public class VideoConfig {

    public static final int ICON_SIZE = ScreenUtil.dip2px(24.0F);
    /**
     * Eight items span the screen width left after one icon. Example: 1080px screen, 72px icon
     * gives (1080 - 72) / 8 = 126, and height 126 * 4 / 3 = 168. Computed once at class load, so
     * screen width must be known by then.
     */
    public static final int ITEM_WIDTH = (ScreenUtil.screenWidth - ICON_SIZE) / 8;
    public static final int ITEM_HEIGHT = ITEM_WIDTH * 4 / 3;

    /**
     * function: durationToWidth
     * Description: translate video duration to view width
     * @param mode 1 for 2000ms/item, otherwise 1000ms/item
     */
    public static int durationToWidth(int mode, long duration) {
        // Example with ITEM_WIDTH 126: mode 1, 5000ms gives 2.5 items, 315px; the cast truncates.
        float portion = duration * 1.0F / (mode == 1 ? 2000 : 1000);
        return (int) (ITEM_WIDTH * portion);
    }

    /**
     * function: widthToDuration
     * Description: translate view width to video duration
     * @param mode 1 for 2000ms/item, otherwise 1000ms/item
     */
    public static long widthToDuration(int mode, float viewWidth) {
        // Inverse of durationToWidth: 315px gives 2.5 items, 5000ms in mode 1; truncation makes
        // round trips off by at most a unit.
        float portion = viewWidth / ITEM_WIDTH;
        return (long) (portion * (mode == 1 ? 2000 : 1000));
    }

    public static void copyLicence() {
        Context context = LiveApplication.getInstance().getApplicationContext();
        File externalFilesDir = context.getExternalFilesDir(null);
        // No external storage directory means no copy and no retry until the next call.
        if(externalFilesDir == null) {
            LogUtils.logError("VideoConfig", "getExternalFilesDir == null");
            return;
        }
        String storageRoot = externalFilesDir.getAbsolutePath();
        File file = new File(storageRoot + File.separator + "TXUgcSDK.licence");
        if (file.exists())//execute only once, doesn't need execute every time.
            return;
        try {
            // Copy failures are only printed; callers are not told the licence is missing.
            FileUtils2.copyAsset(context, "TXUgcSDK.licence", storageRoot);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
