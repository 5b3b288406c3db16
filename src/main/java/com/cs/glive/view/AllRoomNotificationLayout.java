/*
 * Queues notifications and shows them one at a time as a view sliding across this layout.
 * addNotification appends to the queue and calls showNext, which does nothing while a child view
 * exists. Each item's animator removes its view when it ends and calls showNext again, so the
 * queue drains as a chain. Items of type 7 use the anniversary layout, which pauses on screen and
 * starts a marquee; all others use the text layout, which crosses at constant speed. clear empties
 * the queue and cancels the running animation.
 */
package com.cs.glive.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.OptionItem;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.SystemHelper;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.LinkedList;

public class AllRoomNotificationLayout extends LinearLayout {
    /**
     * Created on the first addNotification; holds items waiting while another one is on screen.
     */
    private LinkedList<OptionItem> queue;
    /**
     * Milliseconds a text notification takes to travel the start distance alone; it fixes the
     * speed, not the total time on screen.
     */
    private final long displayDuration = 5000L;
    private ObjectAnimator animator;
    private Context context;
    private OnNotificationClickListener listener;

    private String roomID;     //当前主播roomID

    public interface OnNotificationClickListener {
        void onClick(OptionItem item);
    }

    public AllRoomNotificationLayout(Context context) {
        this(context, null);
    }

    public AllRoomNotificationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllRoomNotificationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setGiftNotificationListener(OnNotificationClickListener listener) {
        this.listener = listener;
    }

    /**
     * Null items are dropped. When an item is already showing, the new one waits in the queue
     * until the current animation ends.
     */
    public void addNotification(OptionItem info) {
        if (info == null) {
            return;
        }
        if (queue == null) {
            queue = new LinkedList();
        }

        queue.add(info);
        showNext();
    }

    /**
     * The child count is the busy flag, so this depends on every shown view being removed in its
     * animator's end callback.
     */
    private boolean isShowing(){
        return getChildCount() > 0;
    }
    public void showNext() {
        if (isShowing()) {    // 正在显示
            return;
        }
        // poll returns null when the queue is empty, which ends the chain of showNext calls.
        final OptionItem item = queue.poll();
        if (item == null) {
            return;
        }
        if (item.getType() != 7) {    // 7 为周年庆通知
            showTextNotification(item);
        } else {
            showAnniversaryNotification(item);
        }

    }

    private void showTextNotification(final OptionItem option) {
        // Inflated without a parent; the layout params are supplied in addView below.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_all_room_notification, null);
        TextView messageText = (TextView) itemView.findViewById(R.id.noti_content);
        ImageView iconView = (ImageView) itemView.findViewById(R.id.noti_icon);

        if (!TextUtils.isEmpty(option.getText())) {
            messageText.setText(option.getText());
        }
        // A non-zero count is used as a drawable resource id for the icon. A non-empty title is
        // loaded as an image URL, and when both are set it is requested after the resource.
        if (option.getCount() != 0) {
            ImageLoader.loadResImage(context, option.getCount(), iconView);
        }
        if (!TextUtils.isEmpty(option.getTitle())) {
            ImageLoader.loadImage(context, option.getTitle(), iconView);
        }
        // With no icon source, the message gets a 10dp start margin, set both as left margin and
        // through the RTL helper.
        if (option.getCount() == 0 && TextUtils.isEmpty(option.getTitle())) {
            LayoutParams layoutParams = (LayoutParams) messageText.getLayoutParams();
            layoutParams.leftMargin = ScreenUtil.dip2px(10);
            RtlHelper.setMarginStartCompat(layoutParams, ScreenUtil.dip2px(10));
        }
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type 1 click event is tracked only when a listener is set.
                if (listener != null) {
                    listener.onClick(option);
                    if (option.getType() == 1) {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_castle_radio_cli"));
                    }
                }
            }
        });

        if (option.getType() == 1) {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_castle_radio_show"));
        }
        addView(itemView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // measure(0, 0) passes UNSPECIFIED specs and yields the natural content width before
        // layout, which the end offset and duration below need.
        itemView.measure(0, 0);
        // The view starts one full extent to the right, just off screen; in landscape that extent
        // is taken from screenHeight.
        int start = ScreenUtil.screenWidth;
        if (SystemHelper.isLandscape(context)) {
            start = ScreenUtil.screenHeight;
        }
        // Ends at minus the measured width, so the view has fully left past the left edge.
        animator = ObjectAnimator.ofFloat(itemView, "translationX",
                start, -itemView.getMeasuredWidth());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeViewAt(0);
                showNext();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        // Speed is fixed at start pixels per displayDuration, so time = distance / speed. For
        // example, start 1080 and width 540 give a speed of 1080 / 5000 = 0.216 px/ms, and a time
        // of (1080 + 540) / 0.216 = 7500 ms.
        long progress = (long) ((start + itemView.getMeasuredWidth()) / ((start * 1.0f) / displayDuration * 1.0f));
        // Non-positive results fall back to 5000 ms; for example 0 / 0 yields NaN, which casts to
        // 0.
        progress = progress <= 0 ? displayDuration : progress;
        animator.setDuration(progress);
        animator.start();
    }

    private void showAnniversaryNotification(final OptionItem option) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_all_room_notification_anniversary, null);
        final ImageView headpic = (ImageView) itemView.findViewById(R.id.all_room_notification_headpic);
        final AnniversaryMarqueeTextView text = (AnniversaryMarqueeTextView) itemView.findViewById(R.id.all_room_notification_text);
        // The tag is loaded as a cropped avatar, with the default circle avatar as placeholder.
        ImageLoader.loadCroppedImage(context, option.getTag(), R.drawable.circle_avatar_default, headpic);
        text.setMarqueeText(option.getText());
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(option);
                }
                if (option.getType() == 1) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_castle_radio_cli"));
                }
            }
        });
        if (option.getType() == 1) {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_castle_radio_show"));
        }
        // The anniversary item is laid out exactly one screen width wide.
        addView(itemView, new RelativeLayout.LayoutParams(ScreenUtil.screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemView.measure(0, 0);
        int start = ScreenUtil.screenWidth;
        // stop is where the item rests. In landscape it centers a screenWidth-wide item, e.g.
        // (1920 - 1080) / 2 = 420.
        int stop = 0;
        if (SystemHelper.isLandscape(context)) {
            start = ScreenUtil.screenHeight;
            stop = (ScreenUtil.screenHeight - ScreenUtil.screenWidth) / 2;
        }
        // Twelve keyframes split the 6000 ms into 11 equal steps of about 545 ms. One step slides
        // in, nine hold at stop (about 4.9 s), and the last slides out past the left edge.
        animator = ObjectAnimator.ofFloat(itemView, "translationX",
                start,
                stop,
                stop,
                stop,
                stop,
                stop,
                stop,
                stop,
                stop,
                stop,
                stop,
                -itemView.getMeasuredWidth());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeViewAt(0);
                showNext();
            }
        });
        // Reset for each item so the marquee starts once per anniversary notification.
        marqueeStarted = false;
        final int st = stop;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (float) animation.getAnimatedValue();
                // Interpolating between equal keyframes gives exactly stop, so the exact
                // comparison matches during the hold. The flag keeps later frames from restarting
                // the scroll.
                if (offset == st && !marqueeStarted) {
                    marqueeStarted = true;
                    text.startScroll();
                }
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(6000L);

        animator.start();
    }

    /**
     * Shared between showAnniversaryNotification and its update listener.
     */
    boolean marqueeStarted;

    /**
     * Cancelling an ObjectAnimator also delivers onAnimationEnd, so the on-screen view is removed
     * and showNext finds the queue already empty.
     */
    public void clear() {
        if (queue != null && !queue.isEmpty()) {
            queue.clear();
        }
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }
}
