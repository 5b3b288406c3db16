/*
 * Panel for an incoming link-mic invitation. showRequest stores the inviter, shows the avatar,
 * tips and accept/refuse buttons, and starts the RoundProgressBar. Accepting, refusing or the
 * bar's animation ending each report to the LinkMicCallback with the stored UserInfo, then hide
 * the panel. Child views are bound only in onFinishInflate, so the layout must be inflated from
 * XML containing these ids.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.CircleImageView;

public class AnswerConnectLayout extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener {

    public CircleImageView avatarView;
    public RoundProgressBar progressBar;

    public LinearLayout answerLayout;

    public ImageView acceptView;
    public ImageView refuseView;

    public TextView inviteTipsView;

    /**
     * Optional; every use checks for null, so without it the buttons only hide the panel.
     */
    private LinkMicRequestLayout.LinkMicCallback callback;

    /**
     * Kept after hideRequest, so getCurrentUserInfo returns the last inviter until the next
     * showRequest.
     */
    private UserInfo userInfo;

    public AnswerConnectLayout(Context context) {
        this(context, null);
    }

    public AnswerConnectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerConnectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();
    }

    private void initViews() {
        avatarView = (CircleImageView) findViewById(R.id.user_avatar);
        progressBar = (RoundProgressBar) findViewById(R.id.progress_bar);
        // The bar's animation end leads to onAnimationEnd, which answers the request with
        // respond(true).
        progressBar.setAnimationListener(this);

        answerLayout = (LinearLayout) findViewById(R.id.answer_layout);
        acceptView = (ImageView) findViewById(R.id.connect_accept);
        refuseView = (ImageView) findViewById(R.id.connect_refuse);

        inviteTipsView = (TextView) findViewById(R.id.invite_tips);

        acceptView.setOnClickListener(this);
        refuseView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Accepting goes through a separate callback method from respond, and both buttons also
        // send an analytics event.
        if (i == R.id.connect_accept) {
            onAccept();

            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_room_dialog_agree"));

        } else if (i == R.id.connect_refuse) {
            respond(false);
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_room_dialog_cancel"));
        }
    }

    public void setLinkMicCallback(LinkMicRequestLayout.LinkMicCallback callback) {
        this.callback = callback;
    }

    /**
     * Cancels the progress bar first, then reports acceptance and hides the panel.
     */
    public void onAccept() {
        progressBar.cancel();
        if (this.callback != null) {
            this.callback.onAccept(userInfo);
        }
        hideRequest();
    }

    /**
     * Called with false by the refuse button and with true when the bar's animation ends. The
     * panel is hidden after reporting either way.
     */
    public void respond(boolean result) {
        if (this.callback != null) {
            this.callback.onRespond(userInfo, result);
        }
        hideRequest();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Listeners are attached again on each call. The bar is reset before it starts, so a repeated
     * request begins from the start.
     */
    public void showRequest(UserInfo userInfo) {
        this.userInfo = userInfo;
        answerLayout.setVisibility(View.VISIBLE);
        acceptView.setVisibility(View.VISIBLE);
        acceptView.setOnClickListener(this);

        refuseView.setVisibility(View.VISIBLE);
        refuseView.setOnClickListener(this);

        progressBar.setVisibility(View.VISIBLE);

        avatarView.setVisibility(View.VISIBLE);

        inviteTipsView.setVisibility(View.VISIBLE);
        inviteTipsView.setText(R.string.link_mic_anchor_invite_tips);

        ImageLoader.loadCroppedImage(getContext(), userInfo.getHeadPic(), R.drawable.avatar_default, avatarView);

        progressBar.reset();
        progressBar.startAnimation(10L);
    }

    /**
     * Hides the buttons, bar, avatar and tips, leaving answerLayout itself visible, then cancels
     * and resets the bar.
     */
    public void hideRequest() {
        acceptView.setVisibility(View.GONE);
        refuseView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        avatarView.setVisibility(View.GONE);
        inviteTipsView.setVisibility(View.GONE);
        progressBar.cancel();
        progressBar.reset();
    }

    /**
     * An animation that runs to its end counts as a reply with result true.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        respond(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public UserInfo getCurrentUserInfo() {
        return this.userInfo;
    }
}
