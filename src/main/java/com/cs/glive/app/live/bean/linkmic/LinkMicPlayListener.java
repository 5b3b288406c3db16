/*
 * Turns Tencent live player callbacks for one link-mic window into view changes on its
 * LinkMicViewHolder, and into reports. Each play event is logged, reported and passed to the video
 * view's log text. It then either reveals the picture on the first I-frame or tears the window
 * down on disconnect or play end. Net status updates keep the latest server IP, and later event
 * reports include it.
 */
package com.cs.glive.app.live.bean.linkmic;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;

import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.LogUtils;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLiveConstants;

public class LinkMicPlayListener implements ITXLivePlayListener {
    private LinkMicViewHolder holder;
    /**
     * Last server IP seen in onNetStatus; it stays null until the first net status arrives.
     */
    private String serverIp;

    public LinkMicPlayListener(LinkMicViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        LogUtils.logDebug("LinkMicPlayListener", "event = " + event + "||| bundle = " + bundle);
        if (holder == null) return;
        reportPlayEvent(event, bundle);
        // 是否显示log信息
        holder.videoView.setLogText(null, bundle, event);
        switch(event) {
            case TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME:
                // Must be set before updateAudioState, which returns early while no frame has
                // arrived; this order lets the audio cover appear.
                holder.firstFrameReceived = true;
                if (holder.audioOnly) {
                    final AnimationDrawable drawable = (AnimationDrawable)holder.loadingImage.getDrawable();
                    if (drawable != null) drawable.stop();
                    holder.updateAudioState(holder.viewerId, true);
                } else {
                    holder.showVideoView();
                }
                if (holder.getListener() != null) {
                    holder.getListener().onPlaying(holder);
                }
                break;
            case TXLiveConstants.PLAY_ERR_NET_DISCONNECT:
            case TXLiveConstants.PLAY_EVT_PLAY_END:
                // true clears the last frame. stop also removes this listener from the player, so
                // no further events from this playback arrive here.
                holder.stop(true);
                if (holder.getListener() != null) {
                    holder.getListener().onStopped(holder);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {
        serverIp = bundle.getString(TXLiveConstants.NET_STATUS_SERVER_IP);
        if (holder == null) return;
        FirehoseReporter.reportPlayerNet(holder.playUrl, bundle, 2, LiveHelper.defaultRoomId, 2, "");
    }

    private void reportPlayEvent(int event, Bundle bundle) {
        // A null bundle skips the report, since its text is what gets sent.
        if (holder == null || bundle == null) return;

        // 播放进度事件不上报
        if (event != TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            FirehoseReporter.reportPlayerWarning(event, 2, LiveHelper.defaultRoomId, 1, holder.playUrl, serverIp, false, bundle.toString());
        }
    }
}
