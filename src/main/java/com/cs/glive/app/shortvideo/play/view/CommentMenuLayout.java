/*
 * Popup menu shown next to a comment, with reply and delete buttons and an arrow pointing at the
 * comment. The menu is inflated once with a fixed 72dp height and starts transparent. show places
 * it above or below the comment by setting a top margin, picks the arrow and the visible buttons,
 * and plays a 100 ms fade and scale-in. hide plays a 75 ms fade and scale-out, and only when that
 * ends is the whole layout set to GONE. One click listener receives taps on the background and on
 * both buttons.
 */
package com.cs.glive.app.shortvideo.play.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.utils.DeviceInfo;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class CommentMenuLayout extends RelativeLayout {

    private AnimatorSet showAnimator, hideAnimator;

    private ViewGroup menuView;

    private View topIndicator, bottomIndicator;

    private ViewGroup deleteButton, replyButton;

    /**
     * Distance by which the menu overlaps the comment so that its arrow tip reaches the comment
     * edge.
     */
    private static final int arrowMargin = ScreenUtil.dip2px(12);

    public CommentMenuLayout(Context context) {
        this(context, null);
    }

    public CommentMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        menuView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.short_video_comment_menu, null, false);

        // The 72dp height here must match the 72dp subtracted in show; the above-comment position
        // depends on it.
        LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(72));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        menuView.setLayoutParams(params);
        addView(menuView);

        topIndicator = menuView.findViewById(R.id.iv_comment_top_indicator);
        bottomIndicator = menuView.findViewById(R.id.iv_comment_bottom_indicator);
        replyButton = (ViewGroup) menuView.findViewById(R.id.ll_comment_reply);
        deleteButton = (ViewGroup) menuView.findViewById(R.id.ll_comment_del);

        // Transparent from the start so nothing flashes before the first show animation runs.
        menuView.setAlpha(0);

        showAnimator = new AnimatorSet();
        int duration = 100;
        // The show set animates alpha from 0 to 1 and both scale axes from 0.5 to 1, all together
        // over 100 ms.
        ObjectAnimator scaleButtonXShow = ObjectAnimator.ofFloat(menuView, View.ALPHA, 0, 1).setDuration(duration);
        ObjectAnimator scaleButtonYShow = ObjectAnimator.ofFloat(menuView, View.SCALE_X, 0.5f, 1).setDuration(duration);
        ObjectAnimator rotationButtonShow = ObjectAnimator.ofFloat(menuView, View.SCALE_Y, 0.5f, 1).setDuration(duration);
        showAnimator.playTogether(scaleButtonXShow, scaleButtonYShow, rotationButtonShow);

        hideAnimator = new AnimatorSet();
        duration = 75;
        ObjectAnimator scaleButtonXHide = ObjectAnimator.ofFloat(menuView, View.ALPHA, 1, 0).setDuration(duration);
        ObjectAnimator scaleButtonYHide = ObjectAnimator.ofFloat(menuView, View.SCALE_X, 1, 0.5f).setDuration(duration);
        ObjectAnimator rotationButtonHide = ObjectAnimator.ofFloat(menuView, View.SCALE_Y, 1, 0.5f).setDuration(duration);
        hideAnimator.playTogether(scaleButtonXHide, scaleButtonYHide, rotationButtonHide);
        // The layout itself becomes GONE only after the fade ends, so the hide animation stays
        // visible until then.
        hideAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(GONE);
            }
        });
    }

    /**
     * The same listener is set on this layout and both buttons, so a tap outside the buttons
     * reaches it with this layout as the view.
     */
    public void setClickListener(OnClickListener listener) {
        setOnClickListener(listener);
        replyButton.setOnClickListener(listener);
        deleteButton.setOnClickListener(listener);
    }

    public void show(final boolean isTop, boolean canDelete, boolean canReply, int topPosition, int height) {
        setVisibility(VISIBLE);
        // When the menu sits above the comment, the bottom arrow is shown so it points down at the
        // comment, and the top arrow is hidden.
        topIndicator.setVisibility(isTop ? INVISIBLE : VISIBLE);
        bottomIndicator.setVisibility(isTop ? VISIBLE : INVISIBLE);
        replyButton.setVisibility(canReply ? VISIBLE : GONE);
        deleteButton.setVisibility(canDelete ? VISIBLE : GONE);

        LayoutParams layoutParams = (LayoutParams) menuView.getLayoutParams();
        // The status bar height is subtracted, which treats topPosition as screen-based while the
        // margin is in this layout's coordinates. Example at density 3 (72dp = 216, arrowMargin =
        // 36) with a status bar of 60 and topPosition 500: above gives 500 − 60 − 216 + 36 = 260,
        // and below with height 100 gives 500 + 100 − 60 − 36 = 504.
        if (isTop) {
            layoutParams.topMargin = topPosition - DeviceInfo.getStatusBarHeight(getContext()) - ScreenUtil.dip2px(72) + arrowMargin;
        } else {
            layoutParams.topMargin = topPosition + height - DeviceInfo.getStatusBarHeight(getContext()) - arrowMargin;
        }
        menuView.setLayoutParams(layoutParams);

        // The pivot is set after layout, when the width and height are known. It uses the bottom
        // edge when the menu is above and the top edge when it is below, so the scale grows out
        // from the arrow side.
        menuView.post(new Runnable() {
            @Override
            public void run() {
                menuView.setPivotX(menuView.getWidth() / 2);
                menuView.setPivotY(isTop ? menuView.getHeight() : 0);
            }
        });

        showAnimator.start();
    }

    public void hide() {
        hideAnimator.start();
    }
}
