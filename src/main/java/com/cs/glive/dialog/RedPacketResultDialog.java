/*
 * Shows the outcome of a red packet draw tied to gift sending: a win with its rewards, a draw that
 * won nothing, or no packets left. The static show method puts the background URL, the no-remain
 * flag and the award as JSON into the fragment arguments. It then logs a show event followed by
 * one outcome event. setupViews reads these back, loads the background image asynchronously and
 * picks one of the three states; a win lays out reward views in a shape chosen by the number of
 * rewards. The dialog fills the screen and can be closed neither by cancel nor by outside touches,
 * leaving the close icon as the only way out.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.redpacket.data.RedPacketAward;
import com.cs.glive.app.redpacket.view.RedPacketAwardItemView;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.EventTracker.AnalyticsEvent;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.ClickFilter;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.ImageLoader;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.List;

/**
 * 送礼红包抽奖得到的结果
 */
public class RedPacketResultDialog extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = "aa";

    private TextView topTips;
    private TextView bottomTips;
    private ImageView emptyIcon;
    private LinearLayout rewardsLayout;
    /**
     * Parsed only when packets remain; it stays null in the no-remain state.
     */
    private RedPacketAward result;

    /**
     * pageId and tabId feed only the analytics events and are not passed into the dialog.
     */
    public static void show(FragmentManager fm, String pageId, String tabId, String bgUrl, boolean noRemain,
                             RedPacketAward result) {
        final RedPacketResultDialog dialog = new RedPacketResultDialog();
        final Bundle args = new Bundle();
        args.putString("bg_url", bgUrl);
        args.putBoolean("is_no_remain", noRemain);
        args.putString("result_bean", GsonUtils.toJson(result));
        dialog.setArguments(args);
        dialog.show(fm, TAG);

        // The open event is always logged. Exactly one outcome event follows, and a null result is
        // counted the same as having no packets left.
        EventTracker.getInstance().track(new AnalyticsEvent("f000_gift_open_redbag_show").setTab(tabId).setTargetId(pageId));
        if (!noRemain && result != null) {
            if (result.isWin()) {
                EventTracker.getInstance().track(new AnalyticsEvent("f000_gift_get_gift_show").setTab(tabId).setTargetId(pageId));
            } else {
                EventTracker.getInstance().track(new AnalyticsEvent("f000_gift_not_get_gift_show").setTab(tabId).setTargetId(pageId));
            }
        } else {
            EventTracker.getInstance().track(new AnalyticsEvent("f000_gift_no_gift_show").setTab(tabId).setTargetId(pageId));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(R.layout.dialog_red_packet_result, new DialogConfig().setTheme(R.style.NormalDialog)
                .setCancelable(false)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setCancelOnTouchOutside(false));
    }

    @Override
    public void setupViews() {
        final String bgUrl = getArguments().getString("bg_url");
        final boolean noRemain = getArguments().getBoolean("is_no_remain");
        // When nothing remains, the stored award JSON is never parsed.
        if (!noRemain) {
            result = GsonUtils.fromJson(getArguments().getString("result_bean"), RedPacketAward.class);
        }

        // The bitmap arrives asynchronously and is set on the background view only once it is
        // ready.
        ImageLoader.loadBitmap(getActivity(), bgUrl, new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                ((ImageView) findView(R.id.iv_bg)).setImageBitmap(resource);
            }
        });
        findView(R.id.ic_close).setOnClickListener(this);

        topTips = findView(R.id.tips_top);
        bottomTips = findView(R.id.tips_bottom);
        emptyIcon = findView(R.id.iv_nothing);
        rewardsLayout = findView(R.id.rewards_lay);

        // Follows the same rule as the analytics in show: no remaining packets or a missing result
        // both lead to the empty state.
        if (!noRemain && result != null) {
            if (result.isWin()) {
                showWin();
            } else {
                showNoWin();
            }
        } else {
            showNoRemain();
        }
    }

    private void showNoRemain() {
        emptyIcon.setVisibility(View.VISIBLE);
        rewardsLayout.setVisibility(View.GONE);
        //No remaining.
        topTips.setText(R.string.red_packet_no_remain_top_tips);
        bottomTips.setText(R.string.red_packet_no_remain_bottom_tips);
    }

    private void showNoWin() {
        emptyIcon.setVisibility(View.VISIBLE);
        rewardsLayout.setVisibility(View.GONE);
        //No winning
        topTips.setText(R.string.red_packet_no_win_top_tips);
        bottomTips.setText(R.string.red_packet_no_win_bottom_tips);
    }

    private void showWin() {
        emptyIcon.setVisibility(View.GONE);
        rewardsLayout.setVisibility(View.VISIBLE);
        //Congratulations!
        topTips.setText(R.string.red_packet_win_top_tips);
        bottomTips.setText(R.string.red_packet_win_bottom_tips);

        // A missing or empty reward list still shows the win texts, but the rewards area stays
        // empty.
        if (result == null || result.getRewards() == null || result.getRewards().isEmpty()) {
            return;
        }

        final List<RedPacketAward.RewardItem> awards = result.getRewards();
        // Counts from one to four each get their own layout; five or more fall to the default
        // case.
        switch (awards.size()) {
            case 1:
                addSingleAward(awards);
                break;
            case 2:
                addDoubleAward(awards);
                break;
            case 3:
                addTripleAward(awards);
                break;
            case 4:
                addQuadAwards(awards);
                break;
            default:
                addMultipleAwards(awards);
                break;
        }
    }

    private void addSingleAward(List<RedPacketAward.RewardItem> awards) {
        for (RedPacketAward.RewardItem item : awards) {
            if (item == null) {
                continue;
            }

            // A single reward is drawn at 1.5 scale; null items are skipped.
            RedPacketAwardItemView view = new RedPacketAwardItemView(getActivity(), 1.5f);
            rewardsLayout.addView(view);
            view.bind(item.getImgUrl(), item.getAmount());
        }
    }

    private void addDoubleAward(List<RedPacketAward.RewardItem> awards) {
        for (RedPacketAward.RewardItem item : awards) {
            if (item == null) {
                continue;
            }

            // With two rewards, each is drawn at 1.25 scale.
            RedPacketAwardItemView view = new RedPacketAwardItemView(getActivity(), 1.25f);
            rewardsLayout.addView(view);
            view.bind(item.getImgUrl(), item.getAmount());
        }
    }

    private void addTripleAward(List<RedPacketAward.RewardItem> awards) {
        for (int i = 0; i < awards.size(); i++) {
            RedPacketAward.RewardItem item = awards.get(i);
            if (item == null) {
                continue;
            }

            RedPacketAwardItemView view = new RedPacketAwardItemView(getActivity(), 1.1f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // With three rewards at 1.1 scale, the middle one gets a 15dp bottom margin and the
            // outer two get a 15dp top margin, which offsets the middle one from its neighbours.
            if (i == 1) {
                params.bottomMargin = ScreenUtil.dip2px(15);
                rewardsLayout.addView(view, params);
            } else {
                params.topMargin = ScreenUtil.dip2px(15);
                rewardsLayout.addView(view, params);
            }

            view.bind(item.getImgUrl(), item.getAmount());
        }
    }

    private void addQuadAwards(List<RedPacketAward.RewardItem> awards) {
        // Switches to vertical so the two rows from createAwardRow stack. Each row holds two
        // rewards at 0.833 scale with 12dp between them.
        rewardsLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View firstLine = createAwardRow(new RedPacketAward.RewardItem[]{awards.get(0), awards.get(1)}, 0.833f,
                ScreenUtil.dip2px(12));
        rewardsLayout.addView(firstLine, params);
        View secondLine = createAwardRow(new RedPacketAward.RewardItem[]{awards.get(2), awards.get(3)}, 0.833f,
                ScreenUtil.dip2px(12));
        rewardsLayout.addView(secondLine, params);
    }

    private void addMultipleAwards(List<RedPacketAward.RewardItem> awards) {
        // Reached only with five or more rewards, and only the first five are shown: three in the
        // first row and two in the second.
        if (awards.size() < 5) {
            return;
        }

        rewardsLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View firstLine = createAwardRow(new RedPacketAward.RewardItem[]{awards.get(0),
                awards.get(1), awards.get(2)}, 0.833f, ScreenUtil.dip2px(12));
        rewardsLayout.addView(firstLine, params);
        View secondLine = createAwardRow(new RedPacketAward.RewardItem[]{awards.get(3), awards.get(4)},
                0.833f, ScreenUtil.dip2px(12));
        rewardsLayout.addView(secondLine, params);
    }

    /**
     * Builds one horizontal row and gives every item after the first a left margin of
     * horizontalSpacing. For example, three items with 12dp spacing get margins of 0, 12dp and
     * 12dp.
     */
    private View createAwardRow(RedPacketAward.RewardItem[] items, float scale, int horizontalSpacing) {
        LinearLayout rowLayout = new LinearLayout(getActivity());
        for (int i = 0; i < items.length; i++) {
            RedPacketAwardItemView view = new RedPacketAwardItemView(getActivity(), scale);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                params.leftMargin = horizontalSpacing;
            }
            rowLayout.addView(view, params);

            RedPacketAward.RewardItem item = items[i];
            view.bind(item.getImgUrl(), item.getAmount());
        }
        return rowLayout;
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickFilter judges too rapid are dropped before the close check.
        if (ClickFilter.isRapidClick()) return;
        int id = v.getId();
        if (id == R.id.ic_close) {
            dismiss();
        }
    }
}
