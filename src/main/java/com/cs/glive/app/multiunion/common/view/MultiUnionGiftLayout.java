/*
 * Shows a combo-style gift counter, one gift at a time. addGift stores each incoming item in an
 * insertion-ordered map of slots keyed by gift id, then showNext takes the first slot still
 * waiting. showGift then either inflates the single child view allowed or raises the number on the
 * view already showing that gift. A shared DismissRunnable fades the view out 2 seconds after its
 * last update, and the end of that fade removes the view and calls showNext again, which is how
 * queued gifts get their turn. Slots idle for more than 20 seconds are dropped on the next scan.
 */
package com.cs.glive.app.multiunion.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.app.live.bean.GiftItem;
import com.cs.glive.app.live.bean.GiftSlot;
import com.cs.glive.app.live.view.NumLayout;
import com.cs.glive.utils.ImageLoader;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultiUnionGiftLayout extends LinearLayout {


    /**
     * One dismiss task is shared by all gifts; because showGift keeps at most one child, it always
     * belongs to the view on screen. It is cancelled and reposted on every update.
     */
    private DismissRunnable hideTask;

    /**
     * Fades out the view captured at construction, and so ends that gift's display.
     */
    private class DismissRunnable implements Runnable {

        private View view;

        public DismissRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            if (view != null) {
                animateOut(view);
            }
        }
    }

    private Context context;

    /**
     * Slots are keyed by gift id, and LinkedHashMap keeps arrival order, so getNextGift serves
     * gifts first come, first served.
     */
    private LinkedHashMap<String, GiftSlot> pendingGifts = null;

    public MultiUnionGiftLayout(Context context) {
        this(context, null);
    }

    public MultiUnionGiftLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiUnionGiftLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        pendingGifts = new LinkedHashMap<>();
    }

    private GiftSlot findGift(String giftId) {
        return pendingGifts.get(giftId);
    }

    private void putGift(String giftId, GiftSlot giftSlot) {
        pendingGifts.put(giftId, giftSlot);
    }

    /**
     * Items without gift info are dropped, because showGift needs the image URL.
     */
    public void addGift(GiftItem giftItem) {
        if (giftItem == null) {
            return;
        }

        if (giftItem.getGiftInfo() == null) {
            return;
        }

        final String giftId = giftItem.getGiftId();

        GiftSlot slot = findGift(giftId);

        if (slot == null) {
            // A new slot starts its count one below the item's unit value; showGift increments
            // before the number is first displayed.
            slot = new GiftSlot();
            slot.setCount(giftItem.getUnitValue() - 1);
            putGift(giftId, slot);
        } else {

            GiftItem item = slot.getGiftItem();

            // A later item with a lower unit value than the stored one is ignored, so a late or
            // out-of-order message can't wind the counter back.
            if (item != null && item.getUnitValue() > giftItem.getUnitValue()) {
                return;
            }
        }

        slot.setGiftItem(giftItem);

        showNext();
    }

    private void showNext() {
        GiftSlot slot = getNextGift();

        if (slot == null) {
            return;
        }

        showGift(slot);
    }

    /**
     * Returns the first slot that is neither complete nor consumed,
     * dropping slots that have been idle for more than 20 seconds.
     */
    public GiftSlot getNextGift() {
        if (pendingGifts.isEmpty()) {
            return null;
        }

        GiftSlot slot = null;

        final Iterator<Map.Entry<String, GiftSlot>> entries = pendingGifts.entrySet().iterator();

        while (entries.hasNext()) {
            final Map.Entry<String, GiftSlot> entry = entries.next();
            final GiftSlot curSlot = entry.getValue();

            if (curSlot == null) {
                continue;
            }

            // The first eligible slot is kept, but the loop keeps going so that stale entries
            // further along are pruned in the same pass.
            if (slot == null && !curSlot.isComplete() && !curSlot.isConsumed()) {
                slot = curSlot;
            }

            long timestamp = curSlot.getTimestamp();

            final long curTime = System.currentTimeMillis();

            // A timestamp of 0 means the slot has never been displayed, and such slots are never
            // pruned here.
            if (timestamp > 0 && curTime - timestamp > 20000) {
                entries.remove();
            }
        }

        return slot;
    }

    private void showGift(final GiftSlot slot) {
        final GiftItem giftItem = slot.getGiftItem();

        if (giftItem == null) {
            return;
        }

        final GiftInfo giftInfo = giftItem.getGiftInfo();

        if (giftInfo == null) {
            return;
        }

        final String giftId = giftItem.getGiftId();

        View view = findGiftView(giftId);

        if (view == null) {
            // A different gift is already showing. This one stays pending until animateOut of the
            // current view calls showNext.
            if (getChildCount() >= 1) {
                return;
            }

            slot.increment();

            view = inflateGiftView();

            view.setTag(giftId);

            final NumLayout numLayout = (NumLayout) view.findViewById(R.id.gift_combo_num_lay);
            numLayout.setNumber(slot.getCount());

            final ImageView icon = (ImageView) view.findViewById(R.id.iv_multi_gift_icon);
            ImageLoader.loadImage(getContext(), giftInfo.getImgUrl(), icon);

            // Darkens the layout background while a gift is on screen; animateOut sets it back to
            // transparent.
            setBackgroundColor(ContextCompat.getColor(context, R.color.color_black_40));

            addView(view);

            animateIn(view, numLayout);

            hideTask = new DismissRunnable(view);

            // If nothing refreshes the gift within 2 seconds, it fades out.
            view.postDelayed(hideTask, 2000);
        } else {
            // The pending dismiss is cancelled so that a continuing combo keeps the view on
            // screen.
            if (hideTask != null) {
                view.removeCallbacks(hideTask);
            }

            slot.increment();

            final NumLayout numLayout = (NumLayout) view.findViewById(R.id.gift_combo_num_lay);

            // If the displayed number is already above the slot count, the update is stale and is
            // not shown.
            if (numLayout.getNumber() > slot.getCount()) {
                return;
            }

            numLayout.setNumber(slot.getCount());

            pulse(numLayout, 300);

            if (hideTask == null) {
                hideTask = new DismissRunnable(view);
            }

            view.postDelayed(hideTask, 2000);
        }

        slot.setTimestamp(System.currentTimeMillis());

        // The count catches up to the unit value step by step. For example, with unit value 5 and
        // count 4 after the increment, the slot is marked consumed and shown again 150 ms later.
        // Marking it consumed makes getNextGift skip it, so showNext can't drive the same slot in
        // parallel.
        if (giftItem.getUnitValue() > slot.getCount()) {
            slot.setConsumed(true);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGift(slot);
                }
            }, 150);
        } else {
            slot.setConsumed(false);
        }
    }

    /**
     * Matches the tag that showGift set to the gift id. It relies on every child having such a
     * tag.
     */
    private View findGiftView(String userId) {
        for (int index = 0; index < getChildCount(); index++) {
            final View view = getChildAt(index);

            if (view.getTag().equals(userId)) {
                return view;
            }
        }

        return null;
    }

    private View inflateGiftView() {
        // Inflating with a null root drops the layout params from the XML, so MATCH_PARENT (-1)
        // params are set here instead.
        final View view = LayoutInflater.from(context).inflate(R.layout.multi_union_gift_item_layout, null);

        final LayoutParams params = new LayoutParams(-1, -1);

        view.setLayoutParams(params);

        return view;
    }

    /**
     * Pops the view in from half size and full transparency over 500 ms, then pulses the combo
     * number once the view has settled.
     */
    private void animateIn(final View view, final NumLayout layout) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.5f, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.5f, 1);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1f);
        set.setDuration(500);
        set.playTogether(scaleX, scaleY, alpha);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                pulse(layout, 300);
            }
        });
        set.start();
    }

    private void animateOut(final View view) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1, 0.5f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1, 0.5f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0);
        set.setDuration(500);
        set.playTogether(scaleX, scaleY, alpha);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removing the view frees the single slot, so the showNext that follows can
                // display the next pending gift.
                removeView(view);
                setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                showNext();
            }
        });
        set.start();
    }

    /**
     * Scales the view up to 1.5, down to 0.5, then back to 1 over the given duration.
     */
    public void pulse(View view, long duration) {
        view.clearAnimation();

        final PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.5f, 0.5f, 1f);
        final PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.5f, 0.5f, 1f);

        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Drops every pending slot and the view on screen, for example when the seat becomes free.
     */
    public void clearGifts() {
        if (pendingGifts != null) {
            pendingGifts.clear();
        }

        removeAllViews();
    }

}
