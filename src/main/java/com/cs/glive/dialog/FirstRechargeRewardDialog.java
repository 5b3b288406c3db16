/*
 * Shows a centred dialog with a row of first-recharge reward images and a button that opens the
 * recharge page. showRewards serialises the reward list to JSON in the fragment arguments, shows
 * the dialog and records a show event. setupViews parses the JSON back and adds one square image
 * per reward, splitting the row width evenly. onAfterShow wires the recharge button, whose click
 * records a go event, asks the hosting activity to open recharge and dismisses.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cs.glive.R;
import com.cs.glive.app.act.model.RewardItem;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.StatsClient;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.DimenUtils;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.ImageLoader;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class FirstRechargeRewardDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Static finals are computed once, when the class is initialised, from the screen width
     * DimenUtils holds at that moment.
     */
    private static final int DIALOG_WIDTH = DimenUtils.screenWidth - DimenUtils.dp(48f);
    /**
     * Width shared by all reward images: the dialog width minus 16dp, taken up by the row's
     * padding or margins.
     */
    private static final int REWARD_ITEM_AREA_WIDTH = DIALOG_WIDTH - DimenUtils.dp(16f);
    private static final int PADDING_LEFT = DimenUtils.dp(8f);
    private static final int PADDING_TOP = DimenUtils.dp(4f);
    private static final int PADDING_RIGHT = DimenUtils.dp(8f);
    private static final int PADDING_BOTTOM = DimenUtils.dp(10f);

    public static void showRewards(FragmentManager fm, List<RewardItem> rewards) {
        FirstRechargeRewardDialog firstRechargeRewardDialog = new FirstRechargeRewardDialog();
        Bundle args = new Bundle();
        // A Bundle cannot hold the list directly, so it travels as JSON under "REWARDS", the same
        // key setupViews reads.
        args.putString("REWARDS", GsonUtils.toJson(rewards));
        firstRechargeRewardDialog.setArguments(args);
        firstRechargeRewardDialog.show(fm, "FirstRechargeRewardDialogFragment");
        // The show event is recorded here, so a dialog the framework recreates on its own does not
        // record it again.
        StatsClient.getInstance().recordStart(new EventTracker.AnalyticsEvent("f000_first_recharge_window_show"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(R.layout.dialog_first_recharge_reward, new DialogConfig()
                .setTheme(R.style.NormalDialog)
                .setGravity(Gravity.CENTER)
                .setWidth(DIALOG_WIDTH)
                .setCancelOnTouchOutside(true)
        );
    }

    @Override
    public void setupViews() {
        String rewardsJson = getArguments().getString("REWARDS");
        List<RewardItem> rewards = GsonUtils.fromJsonList(rewardsJson, new TypeToken<List<RewardItem>>() {
        }.getType());
        // With no rewards the row stays empty. This return also keeps the division below from
        // dividing by zero.
        if (rewards == null || rewards.isEmpty()) {
            return;
        }
        int rewardItemSize = rewards.size();
        // Integer division, for example an area of 1000px and 3 rewards gives 333px each, with 1px
        // left unused.
        int rewardItemWidth = REWARD_ITEM_AREA_WIDTH / rewardItemSize;
        ViewGroup rewardsLay = (ViewGroup) findView(R.id.rewards_lay);
        // One LayoutParams object is shared by every image. Its width and height are both set to
        // the item width, so each image is square.
        LinearLayout.LayoutParams offerItemLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        offerItemLp.width = rewardItemWidth;
        offerItemLp.height = rewardItemWidth;
        for (RewardItem item : rewards) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setBackgroundResource(R.drawable.card_firsttopup);
            // Padding keeps the loaded picture inside the card background, with a little more
            // space at the bottom than at the top.
            imageView.setPadding(PADDING_LEFT, PADDING_TOP, PADDING_RIGHT, PADDING_BOTTOM);
            ImageLoader.loadImage(getActivity(), item.getImageUrl(), imageView);

            rewardsLay.addView(imageView, offerItemLp);
        }
    }

    @Override
    public void onAfterShow() {
        // The click listener is attached only after the dialog is shown, not in setupViews.
        findView(R.id.recharge).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.recharge) {
            StatsClient.getInstance().recordStart(new EventTracker.AnalyticsEvent("c000_first_recharge_window_go"));
            // Opens recharge before dismissing, while getActivity() still returns the host.
            openRechargePage();
            dismiss();
        }
    }

    private void openRechargePage() {
        // Only a LiveViewHost activity can open recharge. With any other host the click still
        // dismisses the dialog, but nothing opens.
        if (getActivity() instanceof LiveViewHost) {
            ((LiveViewHost) getActivity()).getPresenter().openRecharge();
        }
    }
}
