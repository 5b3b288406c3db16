/*
 * Shows barrage messages as views that scroll right to left across one horizontal track, one
 * message starting at a time. addBarrage queues a message and calls showNext. When the ready flag
 * allows, showNext takes the oldest message, loads the sender's avatar if the message type needs
 * one, and passes it to showBarrageItem. showBarrageItem adds the view and animates it off the
 * left edge. Each animation sets ready again once its view has fully entered the screen, and calls
 * showNext again when it ends. clearBarrages and removeAllViews cancel the running animators and
 * reset the flag.
 */
package com.cs.glive.app.barrage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.cs.glive.R;
import com.cs.glive.app.barrage.model.BarrageMessage;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.view.callback.BitmapLoadCallback;
import com.cs.glive.view.widget.CircleCropTransform;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarrageView extends RelativeLayout {

    private static final String TAG = "BarrageView";

    private Context context;
    /**
     * Messages waiting for the track. It is created on the first addBarrage, so it stays null
     * until then.
     */
    private LinkedList<BarrageMessage> barrageQueue;
    private int totalWidth; // distance scrolled in 6000 ms, sets the scrolling speed
    private List<ObjectAnimator> animators = new CopyOnWriteArrayList<>();

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public BarrageView(Context context) {
        this(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarrageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // The scroll distance is 120 dp plus the screen side that lies horizontal now: the screen
        // height in landscape, the width in portrait.
        totalWidth = ScreenUtil.dip2px(120.0F) + (SystemHelper.isLandscape(this.context) ? ScreenUtil.screenHeight : ScreenUtil.screenWidth);
    }

    /**
     * Measures the scroll distance again, for the screen's orientation now.
     */
    public void resetTracks() {
        totalWidth = ScreenUtil.dip2px(120.0F) + (SystemHelper.isLandscape(this.context) ? ScreenUtil.screenHeight : ScreenUtil.screenWidth);
    }

    public void addBarrage(BarrageMessage barrage) {
        if (barrage == null) {
            return;
        }

        if (barrageQueue == null) {
            barrageQueue = new LinkedList<>();
        }

        barrageQueue.add(barrage);
        showNext();
    }

    /**
     * False from the moment showNext takes a message until that message's view has fully entered
     * the screen. While it is false, new messages only wait in the queue.
     */
    private boolean ready = true;

    /**
     * Only addBarrage and the end of an animation call this. A message left queued while ready was
     * false waits for one of those calls.
     */
    public void showNext() {
        if (!ready || barrageQueue == null) {
            return;
        }

        final BarrageMessage message = barrageQueue.poll();
        if (message == null) {
            return;
        }

        // Cleared before the avatar load starts, so a second call during the load cannot start
        // another message.
        ready = false;

        // type 3 is a free barrage, shown without an avatar
        if (message.getDanmuType() != 3) {
            // Loads a 32 dp circle-cropped avatar. Both the failure and success callbacks post to
            // the main handler, because the view work that follows must run on the UI thread. On
            // failure the message is still shown, just without a bitmap.
            ImageLoader.loadTransformedBitmap(context, message.getUserAvatar(), ScreenUtil.dip2px(32.0F), ScreenUtil.dip2px(32.0F), new CircleCropTransform(context), new BitmapLoadCallback<Bitmap>() {
                @Override
                public void onLoadFailed(Exception e, Drawable drawable) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showBarrageItem(message);
                        }
                    });
                }

                @Override
                public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            message.setHeadPicBitmap(resource);
                            showBarrageItem(message);
                        }
                    });
                }
            });
        } else {
            showBarrageItem(message);
        }
    }

    /**
     * Free messages (type 3) use the free layout with name and text. All other types use the
     * avatar layout.
     */
    private void showBarrageItem(BarrageMessage barrage) {
        View child;
        if (barrage.getDanmuType() != 3) {
            child = LayoutInflater.from(context).inflate(R.layout.view_barrage_layout, this, false);
            ((BarrageItemView) child).setBarrage(barrage);
        } else {
            child = LayoutInflater.from(context).inflate(R.layout.view_free_barrage, this, false);
            ((FreeBarrageItemView) child).setContent(barrage.getUserName(), barrage.getMessage());
        }

        addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(40.0F)));
        // Measuring with unspecified specs gives the child's natural width before layout, which
        // both the start and end positions and the duration need.
        child.measure(0, 0);

        // Starts with the view's left edge at the right screen edge and ends with its right edge
        // at the left screen edge.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(child, "translationX", SystemHelper.isLandscape(context) ? ScreenUtil.screenHeight : ScreenUtil.screenWidth, -child.getMeasuredWidth());

        addAnimator(animator);

        // The duration scales with the travel distance, so every item moves at totalWidth px per
        // 6000 ms. Worked example: screen width 1080 px and 120 dp at 360 px give totalWidth 1440.
        // A 360 px item then takes (360+1080)/1440*6000 = 6000 ms, and a 720 px item takes 7500
        // ms.
        final float duration = ((float) child.getMeasuredWidth() + (SystemHelper.isLandscape(context) ? ScreenUtil.screenHeight : ScreenUtil.screenWidth)) / (float) totalWidth * 6000f;

        final View barrageView = child;

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With linear motion, play time over duration times the travel distance equals the
                // pixels moved. Worked example: 360 px wide, 1440 px travel, 6000 ms. At 1500 ms
                // the item has moved 360 px, and the first frame past that releases the track.
                final float percent = (float) animation.getCurrentPlayTime() / duration;
                final float currentVisibleWidth = percent * ((SystemHelper.isLandscape(context) ? ScreenUtil.screenHeight : ScreenUtil.screenWidth) + barrageView.getMeasuredWidth());
                // once the whole barrage has moved onto the screen the next one may start
                if (currentVisibleWidth > barrageView.getMeasuredWidth()) {
                    ready = true;
                    animator.removeUpdateListener(this);
                }
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Index 0 is the oldest child. Items move at one speed, and each starts only after
                // the previous one has fully entered, so the oldest is the first to finish.
                removeViewAt(0);

                animator.removeAllListeners();
                removeAnimator(animator);

                // Chains the next queued message once this one leaves.
                showNext();

                LogUtils.d(TAG, "remove a barrage");
            }
        });

        // Linear motion keeps distance proportional to time, which the percent calculation in the
        // update listener depends on.
        animator.setInterpolator(new LinearInterpolator());

        animator.setDuration((long) duration);
        animator.start();
    }

    public void clearBarrages() {
        if (mainHandler != null) {
            // Drops pending avatar callbacks, so a load that finishes after clearing cannot add a
            // view.
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (barrageQueue != null && !barrageQueue.isEmpty()) {
            // The queue is emptied before the animators are cancelled. A cancelled animator still
            // runs its end listener, which calls showNext, and that call must find nothing to
            // show.
            barrageQueue.clear();
        }
        cancelAllAnimators();
        this.ready = true;
    }

    @Override
    public void removeAllViews() {
        // Animators are cancelled before the views are removed, so no running animation is left
        // holding a detached child.
        cancelAllAnimators();
        super.removeAllViews();
        this.ready = true;
    }

    private void addAnimator(ObjectAnimator animator) {
        LogUtils.d(TAG, "addAnimator");
        animators.add(animator);
    }

    private void removeAnimator(ObjectAnimator animator) {
        LogUtils.d(TAG, "removeAnimator");
        animators.remove(animator);
    }

    private void cancelAllAnimators() {
        LogUtils.d(TAG, "removeAllAnimator");
        if (animators != null && !animators.isEmpty()) {
            // The list is copy-on-write, so iterating it here stays valid while end listeners
            // triggered by cancel remove entries.
            for (ObjectAnimator animator : animators) {
                if (animator.isRunning()) {
                    animator.cancel();
                }
            }
            animators.clear();
        }
    }

    public boolean isReady() {
        return ready;
    }
}
