package com.cs.glive.service;

import android.graphics.Bitmap;
import android.os.Binder;

import com.tencent.rtmp.TXLivePusher;

/**
 * Control surface returned by ScreenLivePushService.onBind; each method forwards to the service.
 */
public abstract class PushControlBinder extends Binder {
    /**
     * Start pushing
     *
     * @param coverImage the image to cover the screen while pushing is paused
     * @param url        the URL of stream
     */
    public abstract void startPushing(Bitmap coverImage, String url);

    /**
     * Stop pushing stream
     */
    public abstract void stopPushing();

    /**
     * Pause pushing stream
     */
    public abstract void pausePushing();

    /**
     * Resume pushing stream
     */
    public abstract void resumePushing();

    /**
     * Update cover image of room
     */
    public abstract void requestGameCover();

    public abstract TXLivePusher getPusher();

    public abstract ScreenLivePushService getService();
}
