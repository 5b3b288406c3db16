/*
 * Full-height dialog listing one leaderboard for an anchor, with a row for the current anchor's
 * own rank. showLeaderboard stores the board id, name and anchor id as arguments. setupViews finds
 * the views, and onAfterInit reads the arguments, sets the title, shows the loading view and
 * starts LeaderboardApi.loadDetail with this dialog as its callback. onSuccess and onError both
 * end loading through finishLoading. Pull-to-refresh stays disabled until that first response, and
 * later refreshes repeat the same request.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.LeaderboardApi;
import com.cs.glive.app.leaderboard.LeaderboardDetailAdapter;
import com.cs.glive.app.leaderboard2.LeaderboardDetail;
import com.cs.glive.app.live.bean.RankUserBean;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.AnchorLevelView;
import com.cs.glive.view.LoadingView;
import com.cs.glive.view.NormalHeadLayout;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

/**
 * Implements the refresh, click, API callback and header-click interfaces so that all events come
 * back to this one instance.
 */
public class LeaderboardDialog extends BaseDialogFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, LeaderboardApi.DetailCallback, NormalHeadLayout.OnNormalHeadClickListener {
    private static final String Args_LEADERBOARD_ID = "leaderboard_id";
    private static final String Args_LEADERBOARD_NAME = "leaderboard_name";
    private static final String Args_ANCHOR_ID = "anchor_id";
    private NormalHeadLayout headLayout;
    private LoadingView loadingView;
    private com.cs.glive.view.widget.SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LeaderboardDetailAdapter rankAdapter;
    private BlankLayout blankLayout;
    private ViewGroup currentRankingLayout;
    private TextView currentRankView;
    private ImageView currentAvatarView;
    private TextView currentNameView;
    private AnchorLevelView currentLevelView;
    private TextView currentDiamondNumView;
    private TextView currentScoreTipsView;

    /**
     * Both ids are read from the arguments in onAfterInit and reused by every refresh request.
     */
    private String leaderboardId;
    private String anchorId;

    public static void showLeaderboard(FragmentManager fm, String leaderboardId, String leaderboardName, String anchorId) {
        LeaderboardDialog ld = new LeaderboardDialog();
        Bundle args = new Bundle();
        args.putString(Args_LEADERBOARD_ID, leaderboardId);
        args.putString(Args_LEADERBOARD_NAME, leaderboardName);
        args.putString(Args_ANCHOR_ID, anchorId);
        ld.setArguments(args);
        ld.show(fm, "LeaderboardDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Resources resources = LiveApplication.getInstance().getResources();
        // isValidState() selects the layout. When true, the dialog uses the landscape style, sits
        // at the end edge and takes the landscape width dimension. When false, it is a bottom
        // dialog with match-parent width. Both layouts use full height.
        return createDialog(R.layout.dialog_leaderboard_detail, new DialogConfig()
                .setTheme(isValidState() ? R.style.CustomDialog_Landscape : R.style.CustomBottomDialog)
                .setCancelOnTouchOutside(true)
                .setGravity(isValidState() ? Gravity.CENTER_HORIZONTAL | Gravity.END : Gravity.BOTTOM)
                .setWidth(isValidState() ? resources.getDimensionPixelSize(R.dimen.dialog_width_landscape) : ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        );
    }

    @Override
    public void setupViews() {
        headLayout = findView(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);

        loadingView = findView(R.id.loading_view);
        swipeRefreshLayout = findView(R.id.swipe_refresh_layout_list);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Refresh is disabled until the first response, so a pull cannot start a second request
        // while the initial load is showing.
        swipeRefreshLayout.setEnabled(false);
        recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        blankLayout = findView(R.id.blank_layout);

        currentRankingLayout = findView(R.id.cur_anchor_ranking_lay);
        currentRankView = findView(R.id.cur_anchor_rank);
        currentAvatarView = findView(R.id.cur_anchor_avatar);
        currentNameView = findView(R.id.cur_anchor_name);
        currentLevelView = findView(R.id.cur_anchor_level);
        currentScoreTipsView = findView(R.id.cur_anchor_score_tips);
        currentDiamondNumView = findView(R.id.cur_anchor_diamond_num);
    }

    @Override
    public void onAfterInit() {
        leaderboardId = getArguments().getString(Args_LEADERBOARD_ID);
        anchorId = getArguments().getString(Args_ANCHOR_ID);
        updateTitle(getArguments().getString(Args_LEADERBOARD_NAME));

        // Shown only for the first load. Once finishLoading clears the field, refreshes rely on
        // the swipe indicator.
        loadingView.show();
        requestLeaderboard();
    }

    private void requestLeaderboard() {
        // The result arrives in onSuccess or onError. Both paths call finishLoading.
        LeaderboardApi.loadDetail(leaderboardId, anchorId, this);
    }

    private void updateTitle(String name) {
        // If the name argument is null or empty, the title from the layout stays.
        if (!TextUtils.isEmpty(name)) {
            headLayout.setTitle(name);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void finishLoading() {
        // Turned on here, so pull-to-refresh works from the first response onward.
        swipeRefreshLayout.setEnabled(true);
        // The null check lets later calls skip this step, because the field is cleared the first
        // time through.
        if (loadingView != null) {
            loadingView.initPaint();
            loadingView = null;
        }
        // Stops the spinner for refreshes started by a pull.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Fills the own-rank row from data.getRanking(). This method is the only place that makes the
     * row visible, so it keeps whatever visibility the layout gives it when there is no ranking.
     */
    private void updateSelfRank(LeaderboardDetail data) {
        if (data == null)
            return;
        RankUserBean self = data.getRanking();
        if (self == null)
            return;
        currentRankingLayout.setVisibility(View.VISIBLE);
        long rank = self.getRank();
        // Ranks 1 to 3 show a medal drawable with no text. Any other rank shows the number on a
        // transparent background, for example rank 7 shows "7".
        switch ((int) rank) {
            case 1:
                if (currentRankView != null) {
                    currentRankView.setBackgroundResource(R.drawable.ic_self_rank_metal_first);
                    currentRankView.setText("");
                }
                break;
            case 2:
                if (currentRankView != null) {
                    currentRankView.setBackgroundResource(R.drawable.ic_self_rank_metal_second);
                    currentRankView.setText("");
                }
                break;
            case 3:
                if (currentRankView != null) {
                    currentRankView.setBackgroundResource(R.drawable.ic_self_rank_metal_third);
                    currentRankView.setText("");
                }
                break;
            default:
                if (currentRankView != null) {
                    currentRankView.setBackgroundResource(R.color.transparent);
                    currentRankView.setText(String.valueOf(rank));
                }
                break;
        }
        ImageLoader.loadRoundedObjectImage(LiveApplication.getInstance(), self.getHeadpic(), R.drawable.circle_avatar_default, currentAvatarView, ScreenUtil.dp(40.0F));
        currentNameView.setText(self.getName());
        currentLevelView.setLevel(self.getAnchorLevel());

        // Shows the raw score, with no formatting.
        currentDiamondNumView.setText(String.valueOf(self.getScore()));

        CharSequence scoreTips = data.getRankingDetail();
        currentScoreTipsView.setText(scoreTips);
    }

    @Override
    public void onSuccess(LeaderboardDetail data) {
        finishLoading();
        blankLayout.setVisibility(View.GONE);
        // The adapter is created on the first success and reused, so a refresh rebuilds the items
        // in place.
        if (rankAdapter == null) {
            rankAdapter = new LeaderboardDetailAdapter();
            recyclerView.setAdapter(rankAdapter);
        }
        rankAdapter.buildItems(data);
        // buildItems above is called even when data is null. Only the own-rank row is skipped in
        // that case.
        if (data != null) {
            updateSelfRank(data);
        }
    }

    @Override
    public void onError(int code, String errorMsg) {
        finishLoading();
        // On error the list stays as it is, and the blank layout shows the no-network image with
        // the no-data text.
        blankLayout.setVisibility(View.VISIBLE);
        blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.no_data);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        // Any click on the header closes the dialog, whatever index it reports.
        dismiss();
    }

    @Override
    public void onRefresh() {
        requestLeaderboard();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Releases the adapter's period holder before the base class handles dismissal. The
        // adapter is null if no response ever succeeded.
        if (rankAdapter != null) {
            rankAdapter.releasePeriodHolder();
        }
        super.onDismiss(dialog);
    }
}
