package com.tencent.rtmp.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in: the video view of the Tencent live SDK, a renderer. It draws no video: while a pusher
 * previews into it or a player plays into it, it shows the frame colour that the source hands it.
 * The SDK's debug log overlay is kept as the last status only.
 */
public class TXCloudVideoView extends FrameLayout {
    private final View frameView;
    private boolean logDisabled = true;
    private Bundle lastStatus;
    private Bundle lastEvent;
    private boolean paused;

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameView = new View(context);
        frameView.setVisibility(View.GONE);
        addView(frameView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Called by the stand-in pusher and players for each frame they render here. */
    public void showVideoFrame(int color) {
        if (!paused) {
            frameView.setBackgroundColor(color);
            frameView.setVisibility(View.VISIBLE);
        }
    }

    public void clearVideoFrame() {
        frameView.setVisibility(View.GONE);
    }

    public boolean isShowingVideo() {
        return frameView.getVisibility() == View.VISIBLE;
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        clearVideoFrame();
        clearLog();
    }

    public void disableLog(boolean disable) {
        logDisabled = disable;
    }

    public void clearLog() {
        lastStatus = null;
        lastEvent = null;
    }

    public void setLogText(Bundle status, Bundle event, int eventId) {
        if (logDisabled) {
            return;
        }
        if (status != null) {
            lastStatus = status;
        }
        if (event != null) {
            lastEvent = event;
        }
    }
}
