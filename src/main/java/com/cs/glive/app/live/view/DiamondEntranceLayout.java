/*
 * Shows a horizontal badge with a diamond count and, when the host has a ranking, a rank marker
 * before it; tapping either part opens a dialog or tip chosen by the live role. setDiamondRank
 * stores the leaderboard entry, shows or hides the rank part and divider, and changes the count's
 * left margin, while setDiamondNum only sets the count text. onClick reads that stored entry and
 * the presenter from the host Context, so clicks do nothing when the Context is not a
 * LiveViewHost, and the dialogs cast that Context to Activity.
 */
package com.cs.glive.app.live.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.leaderboard2.LeaderboardEntry;
import com.cs.glive.app.live.LiveCommonPresenter;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.ActivityWebDialog;
import com.cs.glive.dialog.ContributionDialog;
import com.cs.glive.dialog.LeaderboardDialog;
import com.cs.glive.dialog.TotalContributeDialog;
import com.cs.glive.utils.ClickFilter;
import com.gau.go.gostaticsdk.util.ScreenUtil;

public class DiamondEntranceLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Last entry passed to setDiamondRank; null until then, and read again on each tap of the rank
     * part.
     */
    private LeaderboardEntry leaderboardOverviewBean;

    private ImageView rankImage;

    private TextView rankText;

    private ViewGroup rankLayout;

    private TextView diamondNumView;

    private ImageView dividerView;

    public DiamondEntranceLayout(Context context) {
        this(context, null);
    }

    public DiamondEntranceLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so init runs once per instance.
     */
    public DiamondEntranceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root puts the layout's children directly under this
        // LinearLayout, which is why findViews can look them up on this view.
        LayoutInflater.from(context).inflate(R.layout.layout_diamond_entrance, this);
        setBackgroundResource(R.drawable.bg_diamond_entrance);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Views must be found before listeners are bound, since bindListeners dereferences
        // rankLayout and diamondNumView.
        findViews();
        bindListeners();
    }

    private void findViews() {
        rankLayout = (ViewGroup) findViewById(R.id.rank_lay);
        rankImage = (ImageView) findViewById(R.id.rank_iv);
        rankText = (TextView) findViewById(R.id.rank_tv);
        dividerView = (ImageView) findViewById(R.id.divider);

        diamondNumView = (TextView) findViewById(R.id.diamond_num);
    }

    private void bindListeners() {
        rankLayout.setOnClickListener(this);
        diamondNumView.setOnClickListener(this);
    }

    public LeaderboardEntry getLeaderboardOptimumOverviewBean() {
        return leaderboardOverviewBean;
    }

    public void setDiamondRank(LeaderboardEntry popularOverview) {
        leaderboardOverviewBean = popularOverview;
        LayoutParams params;
        // The count's own LayoutParams are edited in place, so the new margin takes effect on the
        // next layout pass.
        params = (LayoutParams) diamondNumView.getLayoutParams();
        // A null entry and an unranked entry are treated alike: rank part and divider are hidden.
        if (leaderboardOverviewBean != null && !leaderboardOverviewBean.isUnranked()) {
            rankLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            // Narrower gap when the rank part sits before the count, against 6dp in the hidden
            // case below.
            params.leftMargin = ScreenUtil.dip2px(4.0f);

            long diamondRank = leaderboardOverviewBean.getRanking().getRank();

            // Ranks 1 to 3 show a medal image instead of text; for example rank 2 picks
            // leaderboard_no2 and hides rankText.
            if (diamondRank >= 1 && diamondRank <= 3) {
                int resId;
                if (diamondRank == 1) {
                    resId = R.drawable.leaderboard_no1;
                } else if (diamondRank == 2) {
                    resId = R.drawable.leaderboard_no2;
                } else if (diamondRank == 3) {
                    resId = R.drawable.leaderboard_no3;
                } else {
                    resId = 0;
                }
                rankImage.setVisibility(View.VISIBLE);
                rankImage.setBackgroundResource(resId);
                rankText.setVisibility(View.GONE);

            } else {
                rankText.setVisibility(View.VISIBLE);
                // Ranks 4 to 10 share one text background and every other value, including 0,
                // negatives and anything above 10, gets the other; rank 7 shows "7" on
                // leaderboard_rank_bg, rank 25 shows "25" on bg_leaderboard_rank_others.
                if (diamondRank > 3 && diamondRank <= 10) {
                    rankText.setBackgroundResource(R.drawable.leaderboard_rank_bg);
                } else {
                    rankText.setBackgroundResource(R.drawable.bg_leaderboard_rank_others);
                }

                // Concatenating with an empty string turns the long into its decimal text.
                rankText.setText(diamondRank + "");
                rankImage.setVisibility(View.GONE);
            }
        } else {
            rankLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            params.leftMargin = ScreenUtil.dip2px(6.0f);
            // Relayout is requested here so the changed margin is applied.
            diamondNumView.requestLayout();
        }
    }

    public void setDiamondNum(long diamondNum) {
        diamondNumView.setText(String.valueOf(diamondNum));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.diamond_num:
                // ClickFilter drops taps that come too quickly after the last one; a dropped tap
                // does nothing at all.
                if (ClickFilter.isRapidClick()) {
                    return;
                }
                if (getContext() instanceof LiveViewHost) {
                    LiveCommonPresenter presenter = ((LiveViewHost) getContext()).getPresenter();
                    // Players and publishers send different analytics events; FAKEPLAYER sends
                    // none.
                    if (presenter.liveType == LiveCommonPresenter.LiveType.PLAYER) {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_room_diamond"));
                    } else if (presenter.liveType == LiveCommonPresenter.LiveType.PUBLISHER) {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_diamond"));
                    }
                    // FAKEPLAYER opens the total-contribution dialog for the anchor; every other
                    // role opens the contribution dialog for the anchor and room.
                    if (presenter.liveType == LiveCommonPresenter.LiveType.FAKEPLAYER) {
                        TotalContributeDialog.show(((Activity) getContext()).getFragmentManager(),
                                presenter.getAnchorId(), 1, false);
                    } else {
                        ContributionDialog.showDialog(((Activity) getContext()).getFragmentManager(),
                                presenter.getAnchorId(), presenter.getRoomId());
                    }

                }
                break;
            case R.id.rank_lay:
                if (ClickFilter.isRapidClick()) {
                    return;
                }
                if (getContext() instanceof LiveViewHost) {
                    LiveCommonPresenter presenter = ((LiveViewHost) getContext()).getPresenter();
                    // A player sees a tip placed at half the rank part's measured width; nothing
                    // is shown before an entry has been stored.
                    if (presenter.liveType == LiveCommonPresenter.LiveType.PLAYER) {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_rank_entry_user_click"));
                        if (leaderboardOverviewBean != null) {
                            int halfWidth = rankLayout.getMeasuredWidth() / 2;
                            presenter.showTopTip(leaderboardOverviewBean.getRankingTip(), halfWidth);
                        }
                    } else if (presenter.liveType == LiveCommonPresenter.LiveType.PUBLISHER) {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_rank_entry_anchor_click"));
                        if (leaderboardOverviewBean != null) {
                            // A publisher opens the leaderboard for a diamond entry, or a web
                            // dialog for an activity entry with a non-empty URL; any other entry,
                            // and any role other than player or publisher, only gets the analytics
                            // event or nothing.
                            if (leaderboardOverviewBean.isDiamond()) {
                                LeaderboardDialog.showLeaderboard(((Activity) getContext()).getFragmentManager(),
                                        leaderboardOverviewBean.getLeaderboardId(),
                                        leaderboardOverviewBean.getDisplayName(), presenter.getAnchorId());
                            } else {
                                if (leaderboardOverviewBean.isActivity() && !TextUtils.isEmpty(
                                        leaderboardOverviewBean.getActivityUrl())) {
                                    ActivityWebDialog.showWebDialog(((Activity) getContext()).getFragmentManager(),
                                            leaderboardOverviewBean.getActivityUrl());
                                }
                            }

                        }
                    }
                }
                break;
        }
    }
}
