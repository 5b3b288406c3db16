/*
 * Shows gift count tips one at a time. enqueueTip appends to a FIFO queue, and showNextTip
 * displays the head only when no tip is on screen. Each tip stays for 3 s; the handler then
 * removes it and shows the next queued one, and clearTips empties the queue and cancels that
 * pending removal.
 */
package com.cs.glive.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.app.live.bean.GiftItem;
import com.cs.glive.app.live.view.NumLayout;
import com.cs.glive.utils.ImageLoader;

import java.util.LinkedList;

/**
 * 礼物数量提示窗
 */

public class GiftNumTipsLayout extends LinearLayout {
    private Context context;
    private Handler handler = new Handler();
    private LinkedList<GiftItem> pending = new LinkedList<>();

    public GiftNumTipsLayout(Context context) {
        this(context, null);
    }

    public GiftNumTipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public void enqueueTip(GiftItem item) {
        pending.add(item);
        showNextTip();
    }

    /**
     * Any child means a tip is active; its removal callback will continue the queue.
     */
    private void showNextTip() {
        if (getChildCount() > 0) {
            return;
        }

        GiftItem next = pending.poll();
        if (next == null) {
            return;
        }

        final View tipView = createTipView(next);
        addView(tipView);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeView(tipView);

                showNextTip();
            }
        }, 3000);
    }

    /**
     * The view is inflated without a parent, so wrap-content params are set explicitly. The sender
     * line fills a format string with the sender name, the image loads only when the item has gift
     * info, and the number is the item's total value.
     */
    private View createTipView(GiftItem item) {
        ViewGroup tip = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_gift_num_tips_layout, null);
        tip.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView senderText = (TextView) tip.findViewById(R.id.sender);
        ImageView imageView = (ImageView) tip.findViewById(R.id.gift_img);
        NumLayout numLayout = (NumLayout) tip.findViewById(R.id.gift_num_lay);

        senderText.setText(String.format(LiveApplication.getInstance().getString(R.string.gift_num_tips_sender), item.getSenderName()));
        GiftInfo giftInfo = item.getGiftInfo();
        if (giftInfo != null) {
            ImageLoader.loadImage(getContext(), giftInfo.getImgUrl(), imageView);
        }
        numLayout.setNumber(item.getTotalValue());

        return tip;
    }

    /**
     * Because the pending removal is cancelled too, nothing more is shown until the next
     * enqueueTip.
     */
    public void clearTips() {
        if (pending != null) {
            pending.clear();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        removeAllViews();
    }
}
