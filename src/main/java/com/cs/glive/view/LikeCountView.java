/*
 * Shows a like count with a like toggle that waits for the server before changing state. A click
 * passes a 500 ms debounce, then sends a praise or un-praise request through LeaderboardApi with
 * this view as the callback. Only onComplete flips isLiked, loads the matching Lottie animation
 * and calls setLike, which restyles the count and moves it by one. setCount stores and formats the
 * number, raising anything below zero to zero. onClick reads the values given to setType,
 * setUserId and setUploadRankStatic at the moment of the click.
 */
package com.cs.glive.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cs.glive.R;
import com.cs.glive.api.LeaderboardApi;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.TextHelper;

public class LikeCountView extends RelativeLayout implements View.OnClickListener, NetworkManager.ErrorCallback {

    private TextView countView;
    private LottieAnimationView animView;
    /**
     * Last number shown; setLike moves it by one and setCount replaces it.
     */
    private long count;
    /**
     * Current like state; onComplete flips it, and onClick uses it to choose between praise and
     * un-praise.
     */
    private boolean isLiked;
    /**
     * Empty by default, so the rank like event is reported only after a non-empty value is set.
     */
    private String uploadRankStatic = "";
    private int type;

    private String userId;
    /**
     * Time of the last accepted click in milliseconds, or -1 before any click.
     */
    private long lastClickTime = -1;

    /**
     * Accepts a click when none was accepted yet, when more than clickIntervalMax ms have passed,
     * or when the clock went backwards; only accepted clicks update lastClickTime. With a 500 ms
     * limit and a click accepted at 1000, clicks at 1400 and 1500 are rejected and one at 1600 is
     * accepted.
     */
    public boolean isClickIntervalElapsed(long clickIntervalMax) {
        long currentTimeMillis = System.currentTimeMillis();
        if (lastClickTime == -1 || currentTimeMillis - lastClickTime > clickIntervalMax || currentTimeMillis - lastClickTime < 0) {
            lastClickTime = currentTimeMillis;
            return true;
        }
        return false;
    }
    public LikeCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setClipChildren(false);
        LayoutInflater.from(getContext()).inflate(R.layout.view_like_count, this);
        countView = (TextView) findViewById(R.id.count);
        animView = (LottieAnimationView) findViewById(R.id.anim);
        setOnClickListener(this);
    }

    /**
     * Restyles the count for the given state and moves count by one in that direction before
     * redisplaying it, so any call changes the number, including one that sets an initial state; a
     * later setCount overrides that step. If countView is missing, only the flag is stored.
     */
    public void setLike(boolean isLike) {
        isLiked = isLike;
        if (countView == null) {
            return;
        }

        if (isLike) {
            countView.setTextColor(ContextCompat.getColor(getContext(), R.color.baseGradientColorDark));
            countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_likeed, 0, 0);
            RtlHelper.setCompoundDrawablesRelativeResCompat(countView, 0, R.drawable.ic_likeed, 0, 0);
            count++;
            setCount(count);
        } else {
            countView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
            countView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_like, 0, 0);
            RtlHelper.setCompoundDrawablesRelativeResCompat(countView, 0, R.drawable.ic_like, 0, 0);
            count--;
            setCount(count);
        }
    }

    /**
     * Raises zero and negative input to 0, stores it as count and shows it through
     * TextHelper.formatCount. For example, an unlike at 0 gives -1, which is shown as 0 and also
     * resets count to 0.
     */
    public void setCount(long l) {
        if (countView == null) {
            return;
        }

        if (l <= 0) {
            l = 0;
        }

        count = l;
        String s = TextHelper.formatCount(l);
        countView.setText(s);
    }

    public void setUploadRankStatic(String rankStatic) {
        uploadRankStatic = rankStatic;
    }

    public void setType(int type1) {
        this.type = type1;
    }

    public void setUserId(String id) {
        this.userId = id;
    }

    @Override
    public void onClick(View v) {
        // Clicks within 500 ms of the last accepted one are dropped.
        if (isClickIntervalElapsed(500)) {
            if (animView == null) {
                return;
            }

            if (isLiked) {
                // When already liked, the request's flag is false to withdraw the like; the first
                // argument is true only when type is 2.
                LeaderboardApi.sendPraise(type == 2, userId, false, this);
            } else {
                LeaderboardApi.sendPraise(type == 2, userId, true, this);
                // The rank like event is sent only when liking, and only if a rank static value
                // was set.
                if (!TextUtils.isEmpty(uploadRankStatic)) {
                    EventTracker.getEventCenter().report(new EventTracker.AnalyticsEvent("c000_rank_anchor_like")
                            .withUserId(userId)
                            .withRankStatic(uploadRankStatic));
                }
            }
        }
    }

    /**
     * The error code and message are ignored here; the like state changes only in onComplete or
     * through setLike.
     */
    @Override
    public void onError(int i, String s) {
    }

    /**
     * Runs after a praise request finishes. It loads the animation for leaving the current state
     * from its asset folder and resets it to the start. It then flips and applies the state, and
     * plays the animation last so it starts with the new assets.
     */
    @Override
    public void onComplete() {
        if (isLiked) {
            animView.setProgress(0f);
            animView.setImageAssetsFolder("images/dislike_click");
            animView.setAnimation("dislike_click.json");
        } else {
            animView.setProgress(0f);
            animView.setImageAssetsFolder("images/like_click");
            animView.setAnimation("like_click.json");
        }
        // Flipped before setLike so that the restyle and the count step match the new state.
        isLiked = !isLiked;
        setLike(isLiked);
        animView.playAnimation();
    }
}
