/*
 * Builds the shared live-room screen as a FrameLayout of stacked layers and manages a one-time
 * guide overlay. The constructor inflates a common layer, then a fill-screen layer attached
 * directly to this view, then a publisher or player layer chosen by liveType, so the type-specific
 * layer is drawn on top. The guide is inflated lazily from a ViewStub in showGuide, fades out and
 * is removed in hideGuide, and its clicks go through onClick to the hosting activity.
 */
package com.cs.glive.app.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.LiveFakeVideoActivity;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.app.live.LiveCommonPresenter;
import com.cs.glive.app.live.LiveCommonPresenter.LiveType;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.view.LiveGuideView;

/**
 * Description:
 * 观众与主播互动直播界面的基类
 */
public abstract class BaseLiveMainPageLayout extends FrameLayout implements View.OnClickListener {
    protected Context context;
    protected LiveType liveType;

    protected ViewGroup liveCommonLayout;
    protected ViewGroup liveDifferentLayout;

    protected LiveCommonPresenter presenter;
    public View bottomLayout;
    public LiveGuideView guideView;

    private boolean guideHiding = false;

    /**
     * initViews runs last, after context, presenter and liveType are set; an override in a
     * subclass runs here, before that subclass's own field initializers.
     */
    public BaseLiveMainPageLayout(Context context, LiveCommonPresenter presenter, LiveType liveType) {
        super(context);
        this.context = context;
        this.presenter = presenter;
        this.liveType = liveType;
        initViews();
    }

    protected void initViews() {
        // Inflating with a null root drops the XML root's layout params, so MATCH_PARENT params
        // are supplied explicitly in addView.
        liveCommonLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.live_common_layout, null);
        addView(liveCommonLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Passing this as root attaches the inflated views as children right away, placing them
        // above the common layer and below the type-specific one.
        LayoutInflater.from(context).inflate(R.layout.live_common_fill_screen_layout, this);

        if (liveType == LiveType.PUBLISHER) {
            liveDifferentLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.live_publisher_layout, null);
        } else {
            liveDifferentLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.live_player_layout, null);
        }
        // Added last, so this layer is drawn above the other two.
        addView(liveDifferentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置最下面一排按钮的visible
     */
    public void setBottomLayoutVisibility(int visibility) {
        // bottomLayout is left null by this class; calls made before a subclass assigns it do
        // nothing.
        if (bottomLayout != null) {
            bottomLayout.setVisibility(visibility);
        }
    }

    public abstract void setViewByValue(float value);

    public abstract View getBottomLayout();

    /**
     * Returns false both before the guide is first inflated and after hideGuide has removed it.
     */
    public boolean isGuideShowing() {
        if (guideView == null) {
            return false;
        }
        return guideView.getVisibility() == View.VISIBLE;
    }

    public void hideGuide() {
        // guideHiding blocks a second hide animation while one is running and is reset in
        // onAnimationEnd.
        if (guideView != null && !guideHiding) {
            guideHiding = true;
            AnimatorSet animatorSet = new AnimatorSet();
            // Three 200 ms animators run together, fading and shrinking the guide from full size
            // to zero.
            animatorSet.playTogether(ObjectAnimator.ofFloat(guideView, View.ALPHA, 1.0f, 0.0f).setDuration
                            (200),
                    ObjectAnimator.ofFloat(guideView, View.SCALE_X, 1.0f,
                            0.0f).setDuration(200),
                    ObjectAnimator.ofFloat(guideView, View.SCALE_Y, 1.0f,
                            0.0f).setDuration(200));
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The guide is detached from its parent and the field cleared, so
                    // isGuideShowing reports false afterwards.
                    if (guideView != null) {
                        ((ViewGroup) guideView.getParent()).removeView(guideView);
                        guideView = null;
                    }
                    guideHiding = false;
                }
            });
            animatorSet.start();
        }
    }

    public void showGuide() {
        // Shows only when isDebugBuild returns true and the preference flag for this live type is
        // still false.
        if (LiveApplication.isDebugBuild() && !hasGuideBeenShown()) {
            if (guideView == null) {
                // The stub is inflated on the first call; the inflated view is then found by its
                // own id and gets this as click listener.
                ViewStub viewStub = (ViewStub) findViewById(R.id.vs_live_new_guide);
                viewStub.inflate();
                guideView = (LiveGuideView) findViewById(R.id.live_new_guide);
                guideView.setOnClickListener(this);
            }
            // Only the publisher type calls the guide's own showGuide; the player type just makes
            // it visible.
            if (liveType == LiveType.PUBLISHER) {
                guideView.showGuide();
            }
            guideView.setVisibility(VISIBLE);
            // The flag is written as soon as the guide shows, so hasGuideBeenShown returns true
            // and later calls skip it.
            PrefsHelper.getInstance("user_guide").putBoolean(liveType == LiveType.PUBLISHER ?
                    "anchor_user_guide_has_shown" : "members_user_guide_has_shown", true);
        }
    }

    /**
     * Reads the same per-type key that showGuide writes, defaulting to false when it was never
     * stored.
     */
    private boolean hasGuideBeenShown() {
        return PrefsHelper.getInstance("user_guide").getBooleanWithDefault(liveType == LiveType.PUBLISHER ?
                "anchor_user_guide_has_shown" : "members_user_guide_has_shown", false);
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void release() {
    }

    @Override
    public void onClick(View v) {
        // Forwards clicks, the guide's included, to whichever of the three activity types hosts
        // this view; with any other context the click is dropped.
        if (context instanceof LivePlayerActivity) {
            ((LivePlayerActivity) context).onClick(v);
        } else if (context instanceof LivePublisherActivity) {
            ((LivePublisherActivity) context).onClick(v);
        } else if (context instanceof LiveFakeVideoActivity) {
            ((LiveFakeVideoActivity) context).onClick(v);
        }
    }

    public ViewGroup getLiveCommonLayout() {
        return liveCommonLayout;
    }

    public ViewGroup getLiveDifferentLayout() {
        return liveDifferentLayout;
    }
}
