/*
 * Portrait-only widget that shows the starred gift box progress of one ongoing activity and opens
 * the activity's web dialog when tapped. bind stores the info and reuses the current renderer when
 * the progress style is unchanged. Otherwise it builds a GoLive or Normal renderer into this
 * layout. Either way it then applies the progress, and shows a rising increase label when the
 * count grows within the same star. updateProgress accepts later pushes for the same activity, but
 * only when their timestamp is newer. In landscape the view forces itself hidden and skips
 * rendering, and a configuration change rebinds with the stored id and info.
 */
package com.cs.glive.app.act.starredgiftbox;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cs.glive.app.act.starredgiftbox.StarredGiftBoxInfo.ProgressInfo;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.common.constant.LiveStatus;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.ActivityWebDialog;
import com.cs.glive.utils.ClickFilter;
import com.cs.glive.utils.SystemHelper;

public class StarredGiftBoxView extends LinearLayout implements View.OnClickListener {

    /**
     * Latest bound info. Later progress pushes replace its progress in place.
     */
    private StarredGiftBoxInfo info;
    private String actId;
    private BaseGiftBoxRenderer renderer;

    public StarredGiftBoxView(Context context) {
        this(context, null);
    }

    public StarredGiftBoxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarredGiftBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(this);
        // Starts hidden until a bind arrives for an ongoing activity.
        setVisibility(GONE);
    }

    public void bind(String actId, StarredGiftBoxInfo info) {
        // An empty id, a null info or a status that is not ongoing hides the view and leaves the
        // stored id, info and renderer unchanged.
        if (TextUtils.isEmpty(actId) || info == null || !LiveStatus.StatusCheck.isOngoing(info.getStatus())) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        this.actId = actId;

        // The old progress is read before info is replaced, so the increase can be measured
        // against it.
        ProgressInfo oldProgress = null;
        if (this.info != null) {
            oldProgress = this.info.getProgress();
        }
        ProgressInfo newProgress = info.getProgress();

        this.info = info;

        // In landscape nothing is rendered, but the id and info are still stored so that rotating
        // back can rebind.
        if (!SystemHelper.isLandscape(getContext()) && newProgress != null) {
            String style = newProgress.getStyle();
            // When the style is unchanged, the existing layout is kept and only the guidance and
            // box visuals are refreshed. getStyle never returns null, so this equals call cannot
            // throw.
            if (renderer != null && oldProgress != null && style.equals(oldProgress.getStyle())) {
                // update guidance
                renderer.updateGuidance(this.info);
            } else {
                // create different renderer
                if (renderer != null) {
                    // The old renderer's animation is stopped before the new renderer's bind
                    // clears this container.
                    renderer.cancelAnimation();
                }
                // Any style other than GOLIVE, including NORMAL and unknown values, uses the
                // normal renderer.
                if ("GOLIVE".equals(newProgress.getStyle())) {
                    renderer = new GoLiveGiftBoxRenderer(getContext(), this);
                } else {
                    renderer = new NormalGiftBoxRenderer(getContext(), this);
                }
                renderer.bind(this.info);
            }
            applyProgress(oldProgress, newProgress);
        }
    }

    public boolean isSameAct(String actId) {
        return info != null
                && !TextUtils.isEmpty(actId)
                && actId.equals(info.getActivityId());
    }

    private void applyProgress(StarredGiftBoxInfo.ProgressInfo old, ProgressInfo update) {
        if (update == null) {
            return;
        }
        int count = update.getCurrent();
        if (renderer != null) {
            renderer.updateProgress(update);
            // A label appears only for a rise within the same star. For example, 28 to 31 at star
            // 2 shows "+ 3", while a star change or a drop shows nothing.
            if (old != null && old.getStar() == update.getStar() && count > old.getCurrent()) {
                renderer.showIncrease(count - old.getCurrent());
            }
        }
    }

    /**
     * Applies the new progress only when its timestamp is newer than the current one.
     */
    public void updateProgress(StarredGiftBoxInfo newInfo) {
        if (info == null || newInfo == null
                || TextUtils.isEmpty(info.getActivityId())
                || !info.getActivityId().equals(newInfo.getActivityId())) {
            return;
        }
        ProgressInfo old = info.getProgress();
        ProgressInfo update = newInfo.getProgress();
        // With no stored progress the old time is 0, so any positive timestamp is accepted. Equal
        // timestamps are rejected, which drops duplicate pushes.
        long oldTime = old == null ? 0 : old.getTimestamp();
        // the new progress should have newer timestamp than old progress
        if (update != null && oldTime < update.getTimestamp()) {
            info.setProgress(update);
            if (!SystemHelper.isLandscape(getContext())) {
                applyProgress(old, update);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickFilter.isRapidClick()) {
            return;
        }
        if (info != null) {
            final String id = info.getActivityId();

            String event = "c000_gift_roomcli";
            StarredGiftBoxInfo.ProgressInfo progress = info.getProgress();
            // The GOLIVE style is logged under its own event name.
            if (progress != null && "GOLIVE".equals(progress.getStyle())) {
                event = "c000_gift_roomglivecli";
            }
            String roomType = "";
            if (getContext() != null && getContext() instanceof LiveViewHost) {
                roomType = ((LiveViewHost)getContext()).getPresenter().isAnchor() ? "1" : "2";
            }

            EventTracker.getInstance().track(
                    new EventTracker.AnalyticsEvent(event)
                            .setRoomType(roomType)
                            .setActId(id));

            showDialog();
        }
    }

    private void showDialog() {
        if (info == null || TextUtils.isEmpty(info.getActUrl())) {
            return;
        }
        // The context must be an Activity for this cast to succeed.
        ActivityWebDialog.showWebDialog(((Activity) getContext()).getFragmentManager(), info.getActUrl(), info.getActivityId(), "STARRED_GIFT_BOX");
    }

    @Override
    public void setVisibility(int visibility) {
        // In landscape every visibility request becomes GONE, including the ones made by bind.
        if (SystemHelper.isLandscape(getContext())) {
            super.setVisibility(GONE);
        } else {
            super.setVisibility(visibility);
        }
    }

    /**
     * switching between landscape and portrait changes the view,
     * so it needs to be bound again
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinding runs the landscape check again. Back in portrait with the same style, only the
        // guidance is refreshed, and no increase label appears because the old and new progress
        // are the same.
        bind(actId, info);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (renderer != null) {
            // Stops the increase animation so it does not keep running on a detached view.
            renderer.cancelAnimation();
        }
        super.onDetachedFromWindow();
    }
}
