/*
 * Lets publisher code drive a multi-union container through the LivePusher interface. Push control
 * goes to the container, and filter, camera and beauty-level calls go to the container's current
 * push item. Every call is a no-op when the container or push item is null, and sendMessage,
 * destroy, resume and onStartTracking do nothing here.
 */
package com.cs.glive.manager;

import android.graphics.Bitmap;

import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.app.live.bean.FilterItem;
import com.cs.glive.app.multiunion.common.view.MultiUnionItem;
import com.cs.glive.app.multiunion.common.view.MultiUnionMainContainer;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePusher;

public class MultiUnionPushBridge implements LivePusher {
    private LivePublisherActivity activity;
    private MultiUnionMainContainer container;

    public MultiUnionPushBridge(LivePublisherActivity activity, MultiUnionMainContainer container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public void startPreview() {
        // Starting the preview pauses the container's push.
        if(null != container) container.pausePush();
    }

    @Override
    public void sendMessage(Object o) {

    }

    @Override
    public void startPushWithCover(Bitmap bitmap, String url, ITXLivePushListener listener) {
        if(null != container) {
            // Starts the container's own push with the URL, cover bitmap and listener.
            container.startSelfPush(url, bitmap, listener);
        }
    }

    @Override
    public void stopPush() {
        // Stopping the push resumes the container's push, and pausePush below stops it.
        if(null != container) container.resumePush();
    }

    @Override
    public void pausePush() {
        if(null != container) container.stopPush();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void resume() {

    }

    @Override
    public TXLivePusher getPusher() {
        // Null when there is no container.
        return null == container ? null : container.getPusher();
    }

    @Override
    public int getProgress(int type) {
        if(null != container) {
            MultiUnionItem pushItem = container.getPushItem();
            // Returns the push item's filter level for the given type, or 0 when there is no
            // container or item.
            if(null != pushItem) return pushItem.getFilterLevel(type);
        }
        return 0;
    }

    @Override
    public void onFilterChanged(FilterItem item) {
        if(null != container) {
            MultiUnionItem pushItem = container.getPushItem();
            if(null != pushItem) pushItem.applyFilter(item);
        }
    }

    @Override
    public void switchCamera() {
        if(null != container) {
            MultiUnionItem pushItem = container.getPushItem();
            if(null != pushItem) pushItem.switchCamera();
        }
    }

    @Override
    public void onProgressChanged(int index, int progress) {
        if(null != container) {
            MultiUnionItem pushItem = container.getPushItem();
            // The change is dropped silently when there is no push item.
            if(null != pushItem) pushItem.setFilterParam(index, progress);

        }
    }

    @Override
    public void onStartTracking(int i) {

    }
}
