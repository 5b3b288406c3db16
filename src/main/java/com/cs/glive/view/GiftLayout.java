/*
 * Shows incoming gifts as stacked rows that slide in from the left, one row per gift id, with at
 * most maxGiftCount rows at once. addGift records each GiftItem in an insertion-ordered map of
 * GiftSlot counters, and showNextGift picks the oldest slot that still has units to show.
 * showRecord then either inflates a new row or bumps the existing one, and keeps stepping the
 * count every 150 ms until it reaches the item's unit value. A background timer runs every 3 s: it
 * dismisses one row that has been idle for 3 s, or, when a row is free, asks the UI thread for the
 * next pending gift. Dismissed rows are reported through RemoveCallback and, when the config has
 * no recipient or the recipient id equals the current room id, kept in an LRU list that
 * getAnchorReceivedGifts returns.
 */
package com.cs.glive.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.bean.GiftItem;
import com.cs.glive.app.live.bean.GiftSlot;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.payload.GiftInfo;
import com.cs.glive.app.live.view.NumLayout;
import com.cs.glive.common.thread.ThreadFactoryBuilder;
import com.cs.glive.dialog.ViewerInfoDialog;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.widget.CircleBgImageView;
import com.gau.go.gostaticsdk.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 礼物提示
 */

public class GiftLayout extends LinearLayout {
    /**
     * The full screen width, so a row starts and ends entirely off-screen to the left.
     */
    private static final int slideDistance = ScreenUtil.screenWidth;
    private Context context;
    /**
     * Maximum rows shown at once; further gifts wait in the map until a row is removed. Default 2,
     * overridable by the first GiftLayout styled attribute or by setGiftCount.
     */
    private int maxGiftCount = 2;
    /**
     * Maps gift id to counter slot. Insertion order makes findPendingRecord serve the oldest
     * waiting gift first; entries are dropped there 20 s after their last display.
     */
    private LinkedHashMap<String, GiftSlot> gifts;
    private ScheduledThreadPoolExecutor executor;
    private TimerTask cleanTask;
    /**
     * Runs the delayed 150 ms count steps of showRecord; clearAll cancels all of them.
     */
    private Handler handler = new Handler();
    /**
     * The last combo-number scale animation. One field is shared by all rows, so starting a combo
     * on one row cancels a combo still running on another.
     */
    private ObjectAnimator comboAnimator;
    private RemoveCallback removeCallback;
    /**
     * Created on the first cacheAnchorGift and null until then.
     */
    private LruCache<String, GiftItem> anchorGifts;

    public GiftLayout(Context context) {
        this(context, null);
    }

    public GiftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GiftLayout);
            // Index 0 is the first attribute of the GiftLayout styleable; the value falls back to
            // 2 when it is absent.
            maxGiftCount = a.getInteger(0, 2);
            a.recycle();
        }

        // Children may draw outside this layout, so the slide and the combo scaling are not cut
        // off.
        setClipChildren(false);

        initLayout();
    }

    private void initLayout() {
        // 0 is ViewCompat's left-to-right direction, so rows do not mirror under right-to-left
        // locales.
        ViewCompat.setLayoutDirection(this, 0);
        gifts = new LinkedHashMap<>();
        startCleanTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Shuts down the timer thread so no further runs of the clean task are scheduled after
        // detach.
        if (executor != null) {
            executor.shutdown();
            executor = null;
            cleanTask = null;
        }
    }

    /**
     * Only limits rows created later; rows already showing stay.
     */
    public void setGiftCount(int giftCount) {
        this.maxGiftCount = giftCount;
    }

    private GiftSlot getGiftRecord(String giftId) {
        return gifts.get(giftId);
    }

    private void putGiftRecord(String giftId, GiftSlot giftItem) {
        gifts.put(giftId, giftItem);
    }

    /**
     * Ignores null items and items without gift info; otherwise records or updates the slot for
     * the item's id and tries to show something.
     */
    public void addGift(GiftItem gift) {
        if (gift == null) {
            return;
        }
        if (gift.getGiftInfo() == null) {
            return;
        }

        String giftId = gift.getGiftId();
        GiftSlot current = getGiftRecord(giftId);
        // For a new id the counter starts one below the item's unit value, e.g. 4 for unit value
        // 5; showRecord increments it before each display.
        if (current == null) {
            current = new GiftSlot();
            current.setCount(gift.getUnitValue() - 1);
            putGiftRecord(giftId, current);
        } else {
            GiftItem _currentGiftItem = current.getGiftItem();
            if (_currentGiftItem != null) {
                // When the stored item has a larger unit value than the incoming one, the incoming
                // one is dropped, so an out-of-order, smaller update is ignored.
                if (_currentGiftItem.getUnitValue() > gift.getUnitValue()) {
                    return;
                }
            }
        }
        // Replaces the stored item but keeps the slot's count, so counting continues from the
        // current value toward the new unit value.
        current.setGiftItem(gift);

        showNextGift();
    }

    /**
     * Returns the first slot in insertion order that is neither complete nor consumed, or null.
     * The same pass removes every slot last displayed more than 20 s ago; a slot removed this way
     * can still be the one returned.
     */
    public GiftSlot findPendingRecord() {
        if (gifts.isEmpty()) {
            return null;
        }

        GiftSlot found = null;
        Iterator<Map.Entry<String, GiftSlot>> iterator = gifts.entrySet().iterator();
        while (iterator.hasNext()) {
            GiftSlot record = iterator.next().getValue();
            if (record != null) {
                if (found == null && !record.isComplete() && !record.isConsumed()) {
                    found = record;
                }

                // Slots with a non-positive timestamp are never expired here; showRecord sets the
                // timestamp on each display.
                if (record.getTimestamp() > 0 && System.currentTimeMillis() - record.getTimestamp() > 20 * 1000) {
                    iterator.remove();
                }
            }
        }
        return found;
    }

    /**
     * Called after each add, after a row leaves, and from the timer; does nothing while no slot is
     * pending.
     */
    private void showNextGift() {
        GiftSlot gift = findPendingRecord();
        if (gift == null) {
            return;
        }

        showRecord(gift);
    }

    /**
     * Displays one step of a slot, either on a new row or on the row already tagged with the same
     * gift id, then schedules further steps while the count is below the unit value.
     */
    private void showRecord(GiftSlot gift) {
        final GiftItem record = gift.getGiftItem();
        if (record == null) {
            return;
        }
        com.cs.glive.app.live.bean.GiftInfo greeting = record.getGiftInfo();
        GiftInfo info = record.getGiftConfig();

        // The display info (name, image) and the gift config (multi-union flag, recipient) are
        // both required; without either, the slot is left untouched.
        if (greeting == null || info == null) {
            return;
        }

        String currentId = record.getGiftId();
        View view = findGiftView(currentId);
        if (view == null) {
            // All rows busy: the slot stays pending and is picked up again once animateOut removes
            // a row or the timer finds room.
            if (getChildCount() >= maxGiftCount) {
                return;
            }
            gift.increment();

            view = inflateGiftView();
            view.setTag(currentId);
            final CircleBgImageView imageView = (CircleBgImageView) view.findViewById(R.id.gift_avatar);
            ImageLoader.loadRoundedImageWithMargin(context, record.getSenderAvatar(), R.drawable.circle_avatar_default, imageView, ScreenUtil.dpToPx(20f), 0);
            // The avatar tag holds the row's last-activity time. The timer dismisses the row 3 s
            // after it, and every later display on this row resets it.
            imageView.setTag(System.currentTimeMillis());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Repeated taps are throttled.
                    if (ActionThrottle.getInstance().tryAcquire()) {

                        openViewerProfile(record.getSender());
                    }
                }
            });

            NumLayout batchNumLayout = (NumLayout) view.findViewById(R.id.gift_batch_num_lay);
            batchNumLayout.setNumber(record.getCount());

            TextView sender = (TextView) view.findViewById(R.id.gift_sender);
            sender.setText(record.getSenderName());
            TextView giftName = (TextView) view.findViewById(R.id.gift_name);
            String nm = greeting.getGiftName();
            // In multi-union live the name line names the recipient: the anchor string when
            // priority is 0, otherwise a string formatted with the priority. In all other cases it
            // shows the gift name.
            giftName.setText(info.isMultiUnionLive() ? record.getPriority() == 0 ? context.getString(R.string.multi_union_gift_to_anchor) : context.getString(R.string.multi_union_gift_to, record.getPriority()) : nm);
            ImageView giftImage = (ImageView) view.findViewById(R.id.gift_image);
            ImageLoader.loadImage(getContext(), greeting.getImgUrl(), giftImage);

            addView(view);
            invalidate();

            // The combo number appears only when the slide-in ends, through updateCombo.
            animateIn(view, gift.getCount());
        } else {
            // Existing row: bump the count, refresh the batch number and the idle time, and pop
            // the combo.
            gift.increment();

            NumLayout batchNumLayout = (NumLayout) view.findViewById(R.id.gift_batch_num_lay);
            batchNumLayout.setNumber(record.getCount());
            ((CircleBgImageView) view.findViewById(R.id.gift_avatar)).setTag(System.currentTimeMillis());

            updateCombo(view, gift.getCount());
        }

        // Last display time, used by findPendingRecord's 20 s expiry.
        gift.setTimestamp(System.currentTimeMillis());
        // While the slot count is below the item's unit value, the slot is marked consumed so
        // findPendingRecord skips it, and this method calls itself again after 150 ms. Each pass
        // increments and re-animates, so a jump from e.g. 5 to 8 plays as a run of steps.
        if (record.getUnitValue() > gift.getCount()) {
            gift.setConsumed(true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRecord(gift);
                }
            }, 150);
        } else {
            // Caught up: the flag is cleared so the slot can be picked again after a later, larger
            // item for this id.
            gift.setConsumed(false);
        }

        // Stores the item shown on the row; dismissGiftAt reads it back from this tag.
        view.findViewById(R.id.gift_item).setTag(record);
    }

    /**
     * Opens the viewer profile dialog for the sender. The admin flag is added only when the host
     * is LivePlayerActivity, and the context must be an Activity to supply the fragment manager.
     */
    private void openViewerProfile(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("args_anchor_id", "");
        bundle.putString("args_viewer_id", userInfo.getUserId());
        bundle.putString("args_viewer_name", userInfo.getDisplayName());
        bundle.putString("args_viewer_head_pic", userInfo.getHeadPic());
        bundle.putBoolean("args_viewer_is_anchor", false);
        if (context instanceof LivePlayerActivity) {
            bundle.putBoolean("args_viewer_is_admin", ((LivePlayerActivity) context).isAdmin());
        }
        ViewerInfoDialog.newInstance(((Activity) context).getFragmentManager(), bundle);
    }

    /**
     * Linear scan of the rows by the gift id that showRecord sets as each row's tag; returns null
     * when the id has no row.
     */
    private View findGiftView(String giftId) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getTag().equals(giftId)) {
                return view;
            }
        }
        return null;
    }

    /**
     * The view is inflated without a parent, so its params are set here: full width and wrapped
     * height. Clipping is off so the combo and highlight animations can overflow the row.
     */
    private View inflateGiftView() {
        //noinspection ConstantConditions
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_gift_message, null);
        root.setClipChildren(false);
        root.setClipToPadding(false);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        root.setLayoutParams(layoutParams);
        return root;
    }

    /**
     * Does nothing when the index has no child or the row carries no item. Otherwise it caches the
     * item as an anchor gift when its config has no recipient or the recipient id is the current
     * room id, notifies the callback, then slides the row out.
     */
    private void dismissGiftAt(int index) {
        View giftView = getChildAt(index);
        if (giftView == null) {
            return;
        }
        GiftItem record = (GiftItem) giftView.findViewById(R.id.gift_item).getTag();
        if (record != null) {
            if (record.getGiftConfig().getUserInfo() == null || LiveHelper.currentRoomId.equals(record.getGiftConfig().getUserInfo().getUserId())) {
                cacheAnchorGift(record);
            }
            if (removeCallback != null) {
                removeCallback.onGiftRemoved(record);
            }
            animateOut(giftView);
        }
    }

    /**
     * Slides the row in from one screen width to the left while fading in over 500 ms. The start
     * is posted so it runs on a later UI pass after addView. At the end it shows the combo count
     * captured at creation, which updateCombo ignores if the row has since shown a larger one.
     */
    private void animateIn(final View view, final int count) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator transX = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, -slideDistance, 0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        set.setDuration(500);
        set.setInterpolator(new LinearInterpolator());
        set.play(transX).with(alpha);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                updateCombo(view, count);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                set.start();
            }
        });
    }

    /**
     * Mirror of animateIn. After it ends, a further 100 ms delay removes the view and calls
     * showNextGift, which is how waiting slots get a free row.
     */
    private void animateOut(final View view) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator transX = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, -slideDistance);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        set.setDuration(500);
        set.setInterpolator(new LinearInterpolator());
        set.play(transX).with(alpha);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeView(view);
                        showNextGift();
                    }
                }, 100);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                set.start();
            }
        });
    }

    /**
     * Runs every 3 s, starting immediately, on a one-thread executor. Each run dismisses at most
     * one row, the first whose avatar timestamp is at least 3 s old, and stops there. If no row is
     * dismissed and there is room for another, showNextGift is posted to the UI thread.
     */
    private void startCleanTimer() {
        cleanTask = new TimerTask() {
            @Override
            public void run() {
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childAt = getChildAt(i);
                    if (childAt == null) {
                        continue;
                    }

                    CircleBgImageView viewById = (CircleBgImageView) childAt.findViewById(R.id.gift_avatar);
                    // The tag is the Long written by showRecord; a row idle for exactly 3000 ms
                    // already qualifies.
                    if (viewById != null && (System.currentTimeMillis() - (long) viewById.getTag() >= 3000)) {
                        dismissGiftAt(i);
                        return;
                    }
                }
                if (childCount < maxGiftCount) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showNextGift();
                        }
                    });
                }
            }
        };

        executor = new ScheduledThreadPoolExecutor(1, new ThreadFactoryBuilder.Builder().setNameFormat("clear-timer-%d").build());
        executor.scheduleAtFixedRate(cleanTask, 0, 3000, TimeUnit.MILLISECONDS);
    }

    /**
     * Shows the combo count on a row with a scale pop. A count below the number already shown is
     * ignored, so late animation ends cannot step it back. The previous combo animator is
     * cancelled first because one field serves all rows.
     */
    public void updateCombo(View view, int count) {
        NumLayout comboLay = (NumLayout) view.findViewById(R.id.gift_combo_num_lay);
        if (comboLay.getNumber() > count) {
            return;
        }
        if (comboAnimator != null) {
            comboAnimator.cancel();
        }

        // Multiples of 30, including 0, get the large effect: number style 2, and a highlight
        // sweep moving right by 1.2 parent widths that fades out from 400 ms to 750 ms. It also
        // adds a bounce of the gift image lasting 800 ms after a 240 ms delay, and a longer 1160
        // ms combo bounce.
        if (count % 30 == 0) {
            comboLay.showNumber(count, 2);
            View view1 = view.findViewById(R.id.high_light_iv);
            View view2 = view.findViewById(R.id.gift_image);

            AnimationSet flickerAnim = new AnimationSet(true);
            TranslateAnimation moveRightAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.2f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            moveRightAnim.setDuration(750);
            AlphaAnimation viewDisAppear = new AlphaAnimation(1.0f, 0.0f);
            viewDisAppear.setStartOffset(400);
            viewDisAppear.setDuration(350);
            flickerAnim.addAnimation(moveRightAnim);
            flickerAnim.addAnimation(viewDisAppear);
            view1.startAnimation(flickerAnim);

            PropertyValuesHolder p3 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.7f, 0.8f, 1.2f, 0.9f, 1f);
            PropertyValuesHolder p4 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.7f, 0.8f, 1.2f, 0.9f, 1f);
            ObjectAnimator objAnim1 = ObjectAnimator.ofPropertyValuesHolder(view2, p3, p4).setDuration(800);
            objAnim1.setStartDelay(240);
            objAnim1.start();

            PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.5f, 0.5f, 1f, 1.7f, 0.8f, 1.2f, 0.9f, 1f);
            PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.5f, 0.5f, 1f, 1.7f, 0.8f, 1.2f, 0.9f, 1f);
            comboAnimator = ObjectAnimator.ofPropertyValuesHolder(comboLay, p1, p2).setDuration(1160);
            comboAnimator.start();
        } else {
            // Other counts use style 1 and a 300 ms pop that grows to 1.5, shrinks to 0.5 and
            // settles at 1.
            comboLay.showNumber(count, 1);

            PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.5f, 0.5f, 1f);
            PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.5f, 0.5f, 1f);
            comboAnimator = ObjectAnimator.ofPropertyValuesHolder(comboLay, p1, p2).setDuration(300);
            comboAnimator.start();
        }
    }

    public void setRemoveCallback(RemoveCallback callback) {
        removeCallback = callback;
    }

    /**
     * Returns the gifts with the most recently used first: LruCache.snapshot orders entries from
     * least to most recently accessed, and the list is reversed. Empty when nothing was cached.
     */
    public ArrayList<GiftItem> getAnchorReceivedGifts() {
        ArrayList<GiftItem> items = new ArrayList<>();
        if (anchorGifts != null) {
            items.addAll(anchorGifts.snapshot().values());
        }
        Collections.reverse(items);
        return items;
    }

    /**
     * Keyed by gift id, so a later item with the same id replaces the earlier one and becomes the
     * newest. The cache holds at most 500 entries and drops the least recently used first.
     */
    public void cacheAnchorGift(GiftItem item) {
        if (item == null) {
            return;
        }

        if (anchorGifts == null) {
            anchorGifts = new LruCache<>(500);
        }
        anchorGifts.put(item.getGiftId(), item);
    }

    public interface RemoveCallback {
        void onGiftRemoved(GiftItem item);
    }

    /**
     * Cancels pending count steps, forgets every slot and removes all rows; the 3 s timer keeps
     * running.
     */
    public void clearAll() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (gifts != null) {
            gifts.clear();
        }
        removeAllViews();
    }
}
