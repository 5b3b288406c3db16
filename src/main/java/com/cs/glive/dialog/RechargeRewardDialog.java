/*
 * Shows a dialog that cannot be cancelled and lists recharge reward props in a horizontal row.
 * showRewards turns the reward list into JSON, stores it in the fragment arguments with the
 * entrance source, shows the dialog and tracks a show event. setupViews decodes that JSON and
 * hands the list to RewardAdapter. Its OK button tracks a confirm event tagged with the same
 * entrance and then dismisses the dialog. Each row shows the prop's image and validity period, and
 * shows its amount only when the amount is above one.
 */
package com.cs.glive.dialog;

import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.PropItem;
import com.cs.glive.app.live.view.NumLayout;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.ImageLoader;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class RechargeRewardDialog extends BaseDialogFragment {
    private static final String TAG = "y";
    /**
     * Filled from the arguments in setupViews, so the OK click handler tags its event with the
     * same source that showRewards used for the show event.
     */
    private String entrance = "";

    public static void showRewards(FragmentManager fragmentManager, List<PropItem> rewards, String entrance) {
        RechargeRewardDialog dialog = new RechargeRewardDialog();
        Bundle bundle = new Bundle();
        // The list is carried as a JSON string in the Bundle, and setupViews decodes it with a
        // matching TypeToken.
        bundle.putString("rewards", GsonUtils.toJson(rewards));
        bundle.putString("entrance", entrance);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, TAG);

        EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("f000_mypage_first_charge_sucess_show")
            .setSource(entrance));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With setCancelable(false) and no cancel on outside touch, the OK button's dismiss is the
        // only close path this class sets up.
        return createDialog(R.layout.dialog_recharge_reward,
            new DialogConfig().setTheme(R.style.NormalDialog).setCancelable(false).setCancelOnTouchOutside(false));
    }

    @Override
    public void setupViews() {
        entrance = getArguments().getString("entrance");

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds PropItem
        // objects from each JSON element.
        List<PropItem> items = GsonUtils.fromJsonList(getArguments().getString("rewards"),
            new TypeToken<List<PropItem>>(){}.getType());

        RecyclerView rewardView = (RecyclerView) findView(R.id.reward_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rewardView.setLayoutManager(layoutManager);
        rewardView.setAdapter(new RewardAdapter(items));

        findView(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getCenter().track(new EventTracker.AnalyticsEvent("c000_mypage_first_charge_sucess_verify")
                    .setSource(entrance));
                dismiss();
            }
        });
    }

    /**
     * Binds one row per reward from the list handed over by setupViews, and keeps that list
     * reference as given.
     */
    class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.RewardViewHolder> {
        private List<PropItem> rewards;

        public RewardAdapter(List<PropItem> rewards) {
            this.rewards = rewards;
        }

        @Override
        public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RewardViewHolder(LayoutInflater.from(getActivity())
                .inflate(R.layout.item_recharge_reward, parent, false));
        }

        @Override
        public void onBindViewHolder(RewardViewHolder holder, int position) {
            holder.bind(rewards.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list, for example when the arguments held no rewards, shows zero rows instead
            // of throwing in size().
            return rewards == null ? 0 : rewards.size();
        }

        class RewardViewHolder extends RecyclerView.ViewHolder {
            private ImageView rewardImageView;
            private TextView validDaysView;
            private ViewGroup amountLayout;
            private NumLayout amountView;

            public RewardViewHolder(View itemView) {
                super(itemView);

                rewardImageView = (ImageView) itemView.findViewById(R.id.reward_img);
                validDaysView = (TextView) itemView.findViewById(R.id.reward_valid_days);
                amountLayout = (ViewGroup) itemView.findViewById(R.id.amount_lay);
                amountView = (NumLayout) itemView.findViewById(R.id.reward_amount);
            }

            /**
             * A null item is skipped entirely, so a recycled row keeps whatever its views last
             * showed.
             */
            public void bind(PropItem item) {
                if (item != null) {
                    ImageLoader.loadImage(getActivity(), item.getImgUrl(), rewardImageView);
                    int validDays = item.getValidDays();
                    // A validDays of -1 shows the permanent label. Any other value is shown as a
                    // count, so 7 becomes "7 " followed by the day string.
                    String validDaysText = validDays == -1
                        ? getString(R.string.recharge_reward_permanent)
                        : (validDays + " " + getString(R.string.recharge_reward_day));
                    validDaysView.setText(validDaysText);

                    int amount = item.getAmount();
                    // Rows are recycled, so both branches set visibility explicitly. An amount of
                    // 3 shows the layout with NumLayout set to 3, while 1, 0 or a negative amount
                    // hides it.
                    if (amount > 1) {
                        amountLayout.setVisibility(View.VISIBLE);
                        amountView.setNumber(amount);
                    } else {
                        amountLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
