/*
 * Contract for a live stream pusher that previews, pushes with a cover image, sends messages,
 * pauses, resumes and stops, and also receives beauty callbacks.
 */
package com.cs.glive.manager;

import android.graphics.Bitmap;

import com.cs.glive.app.live.view.BeautyLayout;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePusher;

public interface LivePusher extends BeautyLayout.BeautyCallBack {
    void startPreview();
    void startPushWithCover(Bitmap bitmap, String key, ITXLivePushListener listener);
    void sendMessage(Object msg);
    void stopPush();
    void pausePush();

    TXLivePusher getPusher();

    void switchCamera();

    void destroy();

    void resume();
}
