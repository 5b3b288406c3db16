/*
 * Network-loaded Lottie animation for a red packet that opens a packet when tapped and removes
 * itself when playback ends. loadAnimation attaches both behaviours before handing over to the
 * base loader. On a tap it logs a click event, picks one packet id from the result at random, and
 * passes it with the info's item id, blessing and sender to the host presenter's openRedPacket.
 */
package com.cs.glive.app.redpacket.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.app.redpacket.data.RedPacketInfo;
import com.cs.glive.app.redpacket.data.RedPacketResult;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.view.widget.NetworkLottieAnimationView;

import java.util.List;
import java.util.Random;

public class RedPacketLottieAnimView extends NetworkLottieAnimationView {

    private RedPacketResult data;

    public RedPacketLottieAnimView(Context context, RedPacketResult data) {
        super(context);
        this.data = data;
        setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    public boolean loadAnimation() {
        addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeSelf();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first, so later taps on this view do not open another packet.
                setClickable(false);
                if (data != null) {
                    RedPacketInfo info = data.getInfo();
                    List<String> ids = data.getRedPacketIds();
                    if (info != null && ids != null && !ids.isEmpty()) {
                        // pick one of the red packets at random
                        String id = ids.get(new Random().nextInt(ids.size()));
                        Activity context = (Activity) getContext();
                        // Only a LiveViewHost activity supplies a presenter. With any other host
                        // the tap does nothing, though the view stays unclickable.
                        if (context instanceof LiveViewHost) {
                            String itemId = info.getItemId();
                            // Action way "1" marks the anchor and "2" any other viewer.
                            String actionWay = ((LiveViewHost) context).getPresenter().isAnchor() ? "1" : "2";
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_gift_lottie_cli").setActionWay(actionWay).setItemId(itemId));
                            ((LiveViewHost) context).getPresenter().openRedPacket(itemId, id, info.getBlessing(), info.getSender());
                        }
                    }
                }
            }
        });
        return super.loadAnimation();
    }

    private void removeSelf() {
        // Posting waits until the current animator callback has returned before removing the view.
        // The parent check skips a view that has already been detached.
        post(new Runnable() {
            @Override
            public void run() {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(RedPacketLottieAnimView.this);
                }
            }
        });
    }

}
