/*
 * Shows the top three contributors to an anchor's ranking as avatars, opening a viewer card or the
 * full contribution dialog when tapped. loadContributors requests the ranking from LeaderboardApi,
 * and onSuccess fills the slots. Each slot's container tag is 0 while empty and 1 once a user is
 * loaded, and onClick reads that tag to choose between a toast and the viewer card. Child views
 * are looked up in onFinishInflate, so the layout must be inflated from XML with those ids before
 * clicks or results arrive. reset returns every slot to its placeholder state for reuse.
 */
package com.cs.glive.app.shortvideo.play.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cs.glive.R;
import com.cs.glive.api.LeaderboardApi;
import com.cs.glive.app.live.bean.RankUserBean;
import com.cs.glive.dialog.TotalContributeDialog;
import com.cs.glive.dialog.ViewerInfoDialog;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;

import java.util.List;

public class VideoContributeLayout extends LinearLayout implements View.OnClickListener, LeaderboardApi.RankListCallback {

    private ViewGroup firstContainer;
    private ViewGroup secondContainer;
    private ViewGroup thirdContainer;

    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;

    /**
     * Set only in onSuccess and cleared only in reset.
     */
    private RankUserBean firstUser;
    private RankUserBean secondUser;
    private RankUserBean thirdUser;

    /**
     * Set by loadContributors and passed to both dialogs; while it is empty, showContributeDialog
     * does nothing.
     */
    private String anchorId;

    public VideoContributeLayout(Context context) {
        this(context, null);
    }

    public VideoContributeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoContributeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // No views are wired here because the children exist only once inflation finishes.
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive too quickly after a previous one are dropped by the shared throttle.
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }
        switch (v.getId()) {
            case R.id.fl_ugc_play_contribute_first:
                // The int cast works because initViews and reset only ever store Integer tags.
                if ((int) firstContainer.getTag() == 0) {
                    ToastUtils.showToastRes(R.string.short_video_play_contribute_toast);
                } else {
                    showViewerCard(firstUser);
                }
                break;

            case R.id.fl_ugc_play_contribute_second:
                if ((int) secondContainer.getTag() == 0) {
                    ToastUtils.showToastRes(R.string.short_video_play_contribute_toast);
                } else {
                    showViewerCard(secondUser);
                }
                break;

            case R.id.fl_ugc_play_contribute_third:
                if ((int) thirdContainer.getTag() == 0) {
                    ToastUtils.showToastRes(R.string.short_video_play_contribute_toast);
                } else {
                    showViewerCard(thirdUser);
                }
                break;

            case R.id.iv_ugc_play_contribute_enter:
                // The full dialog opens only after at least one contributor has loaded.
                if (firstUser == null) return;
                showContributeDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public void onSuccess(List<RankUserBean> topList, RankUserBean myRankUser, String startId, String endId) {
        // A null list leaves all slots as they were.
        if (topList == null) return;
        // A slot is filled only when the list is long enough. For example, a two-entry list fills
        // the first and second slots and leaves the third slot's earlier user and avatar
        // untouched.
        if (topList.size() >= 1) {
            firstUser = topList.get(0);
        }
        if (firstUser != null) {
            firstContainer.setTag(1);
            loadAvatar(firstImage, firstUser.getHeadpic());
        }

        if (topList.size() >= 2) {
            secondUser = topList.get(1);
        }

        if (secondUser != null) {
            secondContainer.setTag(1);
            loadAvatar(secondImage, secondUser.getHeadpic());
        }

        if (topList.size() >= 3) {
            thirdUser = topList.get(2);
        }

        if (thirdUser != null) {
            thirdContainer.setTag(1);
            loadAvatar(thirdImage, thirdUser.getHeadpic());
        }
    }

    @Override
    public void onError(String startId, String endId) {

    }


    private void initViews() {
        firstContainer = (ViewGroup) findViewById(R.id.fl_ugc_play_contribute_first);
        firstContainer.setTag(0);
        firstContainer.setOnClickListener(this);
        firstImage = (ImageView) findViewById(R.id.iv_ugc_play_contribute_first);
        secondContainer = (ViewGroup) findViewById(R.id.fl_ugc_play_contribute_second);
        secondContainer.setTag(0);
        secondContainer.setOnClickListener(this);
        secondImage = (ImageView) findViewById(R.id.iv_ugc_play_contribute_second);
        thirdContainer = (ViewGroup) findViewById(R.id.fl_ugc_play_contribute_third);
        thirdContainer.setTag(0);
        thirdContainer.setOnClickListener(this);
        thirdImage = (ImageView) findViewById(R.id.iv_ugc_play_contribute_third);

        View enterImage = findViewById(R.id.iv_ugc_play_contribute_enter);
        // The enter icon may be absent from the layout, so it is wired only when found.
        if (enterImage != null) {
            enterImage.setOnClickListener(this);
        }
    }

    public void loadContributors(String anchorId) {
        if (TextUtils.isEmpty(anchorId)) {
            return;
        }

        this.anchorId = anchorId;

        // Ten ranking entries are requested, but only the first three are displayed.
        LeaderboardApi.loadContributionRanking(anchorId, 10, "", true, "", this);
    }

    private void loadAvatar(ImageView imageView, String url) {
        // The default circle avatar is used as the placeholder while the image loads.
        ImageLoader.loadCroppedImage(getContext(), url, R.drawable.circle_avatar_default, imageView);
    }

    private void showViewerCard(RankUserBean rankUserBean) {
        if (rankUserBean == null) return;
        Bundle args = new Bundle();
        args.putString("args_anchor_id", anchorId);
        args.putString("args_viewer_id", rankUserBean.getUserId());
        args.putString("args_viewer_name", rankUserBean.getName());
        args.putBoolean("args_viewer_is_anchor", false);

        // The card is shown only when the context is a still-alive Activity, since the dialog
        // needs its fragment manager.
        if (getContext() != null && getContext() instanceof Activity && SystemHelper.isActivityAlive((Activity) getContext())) {
            ViewerInfoDialog.newInstance(((Activity) getContext()).getFragmentManager(), args);
        }
    }

    public void showContributeDialog() {
        if (TextUtils.isEmpty(anchorId)) {
            return;
        }
        if (getContext() != null && getContext() instanceof Activity && SystemHelper.isActivityAlive((Activity) getContext())) {
            TotalContributeDialog.show(((Activity) getContext()).getFragmentManager(),anchorId, 1, false);
        }
    }

    /**
     * Clearing anchorId here also disables showContributeDialog until the next loadContributors
     * call.
     */
    public void reset() {
        anchorId = null;
        firstUser = null;
        secondUser = null;
        thirdUser = null;

        if (firstImage != null) {
            firstImage.setImageResource(R.drawable.default_guardian_small);
        }

        if (secondImage != null) {
            secondImage.setImageResource(R.drawable.default_guardian_small);
        }

        if (thirdImage != null) {
            thirdImage.setImageResource(R.drawable.default_guardian_small);
        }

        if (firstContainer != null) {
            firstContainer.setTag(0);
        }

        if (secondContainer != null) {
            secondContainer.setTag(0);
        }

        if (thirdContainer != null) {
            thirdContainer.setTag(0);
        }
    }

}
