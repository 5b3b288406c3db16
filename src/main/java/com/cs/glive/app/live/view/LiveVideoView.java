/*
 * Video view that overlays a full-size LiveLogView, hidden at first, and routes the log calls of
 * TXCloudVideoView to it. disableLog(false) both enables logging and makes the overlay visible;
 * true hides it.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class LiveVideoView extends TXCloudVideoView {

    private LiveLogView logView;

    public LiveVideoView(Context context) {
        this(context, null);
    }

    public LiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        logView = new LiveLogView(context);
        addView(logView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        logView.setVisibility(View.GONE);
    }

    @Override
    public void disableLog(boolean disable) {
        logView.disableLog(disable);
        if (disable) {
            logView.setVisibility(View.GONE);
        } else {
            logView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearLog() {
        logView.clearLog();
    }

    /**
     * The status and log bundles and the event code are passed through unchanged.
     */
    @Override
    public void setLogText(Bundle status, Bundle log, int event) {
        logView.setLogText(status, log, event);
    }
}
