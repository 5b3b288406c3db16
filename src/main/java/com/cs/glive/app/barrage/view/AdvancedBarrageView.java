/*
 * Shows advanced barrages one at a time, queuing any that arrive while one is on screen.
 * addBarrage enqueues and calls showNext, which inflates the stub on first use; showBarrage then
 * plays the enter animation and schedules hideRunnable five seconds later. The exit animation's
 * end clears the animating flag and pulls the next message, so the queue drains in arrival order.
 * clear hides everything, drops pending messages and cancels the scheduled exit.
 */
package com.cs.glive.app.barrage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.app.barrage.model.BarrageMessage;

import java.util.LinkedList;

public class AdvancedBarrageView extends RelativeLayout {
    private LinkedList<BarrageMessage> queue;
    private ViewStub viewStub;
    private Context context;
    private BarrageItemView itemView;
    private ExitAnimationRunnable hideRunnable = new ExitAnimationRunnable();
    /**
     * True from showBarrage until the exit animation ends or clear runs; while it is set, showNext
     * does nothing.
     */
    private boolean animating;

    public AdvancedBarrageView(Context context) {
        this(context, null);
    }

    public AdvancedBarrageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdvancedBarrageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_barrage_advanced_animation, this);
    }

    public void addBarrage(BarrageMessage message) {
        if (queue == null) {
            queue = new LinkedList<BarrageMessage>();
        }
        queue.add(message);
        showNext();
    }

    private void showNext() {
        if (animating) {
            return;
        }
        BarrageMessage message = queue.poll();
        if (message != null) {
            // The stub is looked up and inflated once; afterwards viewStub is non-null and
            // itemView points at the inflated item.
            if (viewStub == null) {
                viewStub = (ViewStub) findViewById(R.id.vs_danmu_animation);
                viewStub.inflate();
                initItemView();
            }
            showBarrage(message);
        }
    }

    private void initItemView() {
        itemView = (BarrageItemView) findViewById(R.id.per_danmu_view);
    }

    /**
     * Needs itemView, which only exists after showNext has inflated the stub; calling this first
     * would dereference a null view.
     */
    public void showBarrage(BarrageMessage message) {
        animating = true;
        setVisibility(VISIBLE);
        itemView.setVisibility(VISIBLE);
        itemView.setBarrage(message);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_effect_enter);
        itemView.startAnimation(animation);
        postDelayed(hideRunnable, 5000);
    }

    public void clear() {
        setVisibility(GONE);
        if (itemView != null) {
            itemView.setVisibility(INVISIBLE);
        }
        animating = false;
        // Cancels a pending exit so it cannot start an animation after the view is hidden.
        removeCallbacks(hideRunnable);
        if (queue != null) {
            queue.clear();
        }
    }

    private class ExitAnimationRunnable implements Runnable {

        @Override
        public void run() {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_effect_exit);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    showNext();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The exit animation only plays while this view is visible; if it is skipped,
            // onAnimationEnd never fires and the flag stays set until clear.
            if (itemView != null && getVisibility() == VISIBLE) {
                itemView.startAnimation(animation);
            }
        }
    }
}
