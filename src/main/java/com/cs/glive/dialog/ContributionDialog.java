/*
 * Shows an anchor's contribution leaderboards in a three-page ViewPager with tabs, plus a header
 * showing the anchor's received score and rank. When isValidState() is true, it is styled as a
 * full-height side panel at the end edge; otherwise it is a bottom sheet. Each page is a
 * ContributeLayout inflated once and cached in a field, then set up with a source code: 2 for the
 * total page, 4 for the team page and 3 for the time page. The header is filled from a single
 * LeaderboardApi request. Rank clicks from the total and team pages close the dialog and are
 * forwarded to a LivePlayerActivity host.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.ContributionListActivity;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.api.LeaderboardApi;
import com.cs.glive.app.live.bean.RankUserBean;
import com.cs.glive.app.live.view.ContributeLayout;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.view.widget.SlidingTabLayout;

public class ContributionDialog extends BaseDialogFragment implements View.OnClickListener,
        LeaderboardApi.AnchorRankCallback, ContributeLayout.RankClickListener {

    /**
     * Tag under which the dialog is added to the FragmentManager in showDialog.
     */
    public static final String TAG = "c";

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    private ContributeLayout totalLayout;
    private ContributeLayout teamLayout;
    private ContributeLayout timeLayout;

    private TextView recText;
    private TextView rankText;

    /**
     * Read from the arguments in onAfterInit and passed to every page's setupWithSource and to the
     * contribution list screen.
     */
    private String anchorId;
    private String roomId;

    public static void showDialog(FragmentManager manager, String anchorId, String roomId) {
        ContributionDialog dialog = new ContributionDialog();
        Bundle b = new Bundle();
        b.putString("anchor_id", anchorId);
        b.putString("room_id", roomId);
        dialog.setArguments(b);
        dialog.show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Resources resources = LiveApplication.getInstance().getResources();
        // Every setting switches on isValidState(). When it is true, the dialog uses the landscape
        // theme at Gravity.END with a fixed dimension width and full height; when it is false, it
        // uses the bottom theme at Gravity.BOTTOM, with height equal to screen height minus the
        // offset computed from 120.
        return createDialog(R.layout.dialog_contribute_viewpage, new DialogConfig().setTheme(isValidState() ? R.style.CustomDialog_Landscape : R.style.CustomBottomDialog).setCancelOnTouchOutside(true).setGravity(isValidState() ? Gravity.END : Gravity.BOTTOM).setWidth(isValidState() ? resources.getDimensionPixelSize(R.dimen.dialog_width_landscape) : com.gau.go.gostaticsdk.f.b.c_3).setHeight(isValidState() ? ViewGroup.LayoutParams.MATCH_PARENT : com.gau.go.gostaticsdk.utils.ScreenUtil.getScreenHeight(getActivity()) - com.gau.go.gostaticsdk.f.b.a(120.0F)));
    }


    @Override
    public void setupViews() {
        tabLayout = (SlidingTabLayout) findView(R.id.tab_layout);
        viewPager = (ViewPager) findView(R.id.viewpager);
        // Only page selection is tracked: each position sends the same value to both the "f000"
        // and "c000" events. For example, selecting position 1 (the team tab) sends "1" twice.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("f000_rank_all").setValue("2"));
                        EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_rank_all").setValue("2"));
                        break;
                    case 1:
                        EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("f000_rank_all").setValue("1"));
                        EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_rank_all").setValue("1"));
                        break;
                    case 2:
                        EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("f000_rank_all").setValue("3"));
                        EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_rank_all").setValue("3"));
                        break;
                    case 3:
                        EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("f000_rank_all").setValue("4"));
                        EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("c000_rank_all").setValue("4"));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        recText = (TextView) findView(R.id.anchor_current_rec);
        rankText = (TextView) findView(R.id.anchor_current_rank);
    }

    @Override
    public void onAfterInit() {
        anchorId = getArguments().getString("anchor_id");
        roomId = getArguments().getString("room_id");

        viewPager.setAdapter(new ContributionPagerAdapter());
        // The title order must match the adapter positions: 0 is the current total, 1 the guardian
        // team and 2 the time ranking.
        String[] titles = {LiveApplication.getInstance().getString(R.string.contribute_current),
                LiveApplication.getInstance().getString(R.string.guardian_team_contribute_tab),
                LiveApplication.getInstance().getString(R.string.contribute_time)};
        tabLayout.setViewPager(viewPager, titles);
        // The landscape layout hides the indicator by setting its width to 0 and pads each tab on
        // both sides.
        if (isValidState()) {
            tabLayout.setIndicatorWidth(0.0F);
            tabLayout.setTabPadding(com.gau.go.gostaticsdk.f.b.a(30.0F), 0.0F, com.gau.go.gostaticsdk.f.b.a(30.0F), 0.0F);
        }

        // The header is requested once per setup; the result arrives in onSuccess or, on failure,
        // in the no-op onError.
        LeaderboardApi.loadAnchorRank(anchorId, true, this);
    }

    @Override
    public void onDestroy() {
        // Only the total and team layouts are ever given this dialog as their click callback, so
        // clearing those two drops every reference the pages hold back to it.
        super.onDestroy();
        if (totalLayout != null) {
            totalLayout.setClickCallback(null);
        }

        if (teamLayout != null) {
            teamLayout.setClickCallback(null);
        }
    }

    /**
     * Unlike the other pages, the cached total layout is set up again, and its callback registered
     * again, each time the pager instantiates it, so rebuilding this page reloads its data. In
     * landscape, the text label is replaced by a background image.
     */
    private View createTotalView() {
        if (totalLayout == null) {
            totalLayout = (ContributeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.contribute_layout, null);
        }
        totalLayout.setClickCallback(this);
        TextView tv = (TextView) totalLayout.findViewById(R.id.total_contribution_tv);
        if (isValidState()) {
            tv.setText("");
            tv.setBackgroundResource(R.drawable.ic_rank_total_lands);
        }
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(this);
        totalLayout.setupWithSource(2, getActivity(), anchorId, roomId);
        return totalLayout;
    }

    /**
     * Set up only on first inflation and never given this dialog as a click callback, so a rank
     * click on this page is not forwarded to onRankClick.
     */
    private View createTimeView() {
        if (timeLayout == null) {
            timeLayout = (ContributeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.contribute_layout, null);
            timeLayout.setupWithSource(3, getActivity(), anchorId, roomId);
        }

        return timeLayout;
    }

    /**
     * Set up only on first inflation, but the click callback is registered again on every
     * instantiation.
     */
    private View createTeamView() {
        if (teamLayout == null) {
            teamLayout = (ContributeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.contribute_layout, null);
            teamLayout.setupWithSource(4, getActivity(), anchorId, roomId);
        }
        teamLayout.setClickCallback(this);
        return teamLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.total_contribution_tv:
                // True only when the viewed anchor is the current user; an empty or null anchorId
                // always gives false.
                boolean isLiving = !TextUtils.isEmpty(anchorId) && anchorId.equals(UserProfile.getInstance().getUserId());
                Intent intent = new Intent(getActivity(), ContributionListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("user_id", anchorId);
                intent.putExtra("is_from_living", isLiving);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onSuccess(RankUserBean result) {
        // A response arriving after the views are gone, or before they are found, is dropped.
        if (rankText == null || recText == null) {
            return;
        }
        recText.setText(Html.fromHtml(String.format(LiveApplication.getInstance().getString(R.string.contribution_diamonds_rec), result.getScore())));
        // A rank of -1 is shown as "-" and any other rank as its number, e.g. 7 as "7". Both
        // strings are parsed as HTML, so markup in the format resources is rendered.
        rankText.setText(Html.fromHtml(String.format(LiveApplication.getInstance().getString(R.string.contribution_diamonds_rank), result.getRank() != -1 ? "" + result.getRank() : "-")));

    }

    /**
     * On failure the header keeps whatever text the layout inflated with.
     */
    @Override
    public void onError(int cid, String msg) {
    }

    @Override
    public void onRankClick() {
        // The dialog is dismissed first in every case; only a LivePlayerActivity host is also
        // asked to close with a rank.
        dismiss();
        if (getActivity() instanceof LivePlayerActivity) {
            ((LivePlayerActivity) getActivity()).closeWithRank(-1, null, 1);
        }
    }

    /**
     * Fixed at three pages. Page views live in the dialog's fields rather than in the adapter, so
     * they survive being destroyed and instantiated again.
     */
    private class ContributionPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            switch (position) {
                case 0:
                    view = createTotalView();
                    break;
                case 1:
                    view = createTeamView();
                    break;
                case 2:
                    view = createTimeView();
                    break;
            }
            // A cached layout may still be attached to its previous parent, and addView would
            // throw for a child that already has one, so it is detached first.
            if (view != null && view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This only detaches the view; the layout stays cached in its field for the next
            // instantiateItem.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    }
}
