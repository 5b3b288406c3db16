/*
 * Shows a ranked list of contributors, or of guardian members when type is 4, with an optional
 * loading footer row. The view type encodes position: 0 for the first row, 1 for the others and -1
 * for the footer at index items.size(). UserContributionView is built from that view type, the
 * list type and the landscape flag. setShowFooter adds or removes the footer and redraws every
 * row. After a throttle check and a 250 ms delay, a tap opens a viewer dialog when isAnchor is
 * true, or the user's profile otherwise.
 */
package com.cs.glive.app.live.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.R;
import com.cs.glive.activity.UserProfileActivity;
import com.cs.glive.app.guardianteam.bean.GuardianMember;
import com.cs.glive.app.live.bean.FanBadge;
import com.cs.glive.app.live.bean.RankUserBean;
import com.cs.glive.app.live.holder.LoadingHolder;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.ViewerInfoDialog;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.view.UserContributionView;

import java.util.List;

public class ContributionAdapter2 extends RecyclerView.Adapter {

    private Activity activity;

    private List items;

    /**
     * Set from a Boolean in the constructor, which is unboxed there, so a null argument throws.
     */
    private boolean isAnchor = false;

    /**
     * Read once at construction from SystemHelper.isLandscape and passed to every
     * UserContributionView.
     */
    private boolean isTablet;

    /**
     * Selects the element type: 4 means GuardianMember, any other value means RankUserBean.
     */
    private int type;

    private boolean hasFooter;

    public ContributionAdapter2(Activity activity, List items, Boolean isAnchor, int type) {
        this.activity = activity;
        this.items = items;
        this.isAnchor = isAnchor;
        isTablet = SystemHelper.isLandscape(activity);
        this.type = type;
    }

    @Override
    public int getItemViewType(int position) {

        // -1 marks the loading footer row
        if (position == items.size()) {
            return -1;
        }

        // For example, position 0 gives type 0 and position 3 gives type 1, so the first row gets
        // its own UserContributionView instances.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Every type other than -1 becomes a contribution row. -1 gets the loading layout painted
        // with the floating background colour.
        if (viewType != -1) {
            viewHolder = new ContributionViewHolder(new UserContributionView(viewType, activity, type, isTablet));
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            view.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.colorBackgroundFloating));
            viewHolder = new LoadingHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContributionViewHolder) {
            // Both element types are wrapped in FanBadge, so the view binds the same way for
            // either list.
            if (type == 4) {
                GuardianMember item = (GuardianMember) items.get(position);
                ((ContributionViewHolder) holder).contributionView.bindData(position, true, new FanBadge(item));
            } else {
                RankUserBean item = (RankUserBean) items.get(position);
                ((ContributionViewHolder) holder).contributionView.bindData(position, true, new FanBadge(item));
            }
        }
    }

    @Override
    public int getItemCount() {
        if (hasFooter) {
            // The footer adds one slot after the data. getItemViewType maps that slot, index
            // items.size(), to -1.
            return items.size() + 1;
        } else {
            return items.size();
        }
    }

    public void setShowFooter(boolean showFooter) {
        hasFooter = showFooter;
        // Redraws every row, because the footer slot appears or disappears at the end.
        notifyDataSetChanged();
    }

    public class ContributionViewHolder extends RecyclerView.ViewHolder {

        private UserContributionView contributionView;

        public ContributionViewHolder(UserContributionView contributionView) {
            super(contributionView);
            this.contributionView = contributionView;
            contributionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ActionThrottle.getInstance().tryAcquire()) {
                        return;
                    }

                    // The action runs 250 ms after the tap. It reads the user id and name from
                    // contributionView at that point, so it acts on whoever is bound then.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // for host
                            if (isAnchor) {
                                Bundle args = new Bundle();
                                // Builds the arguments for ViewerInfoDialog, flagging the viewer
                                // with args_viewer_is_anchor set to true.
                                args.putString("args_viewer_id", contributionView.getUserId());
                                args.putString("args_viewer_name", contributionView.getUserName());
                                args.putString("args_viewer_head_pic", "");
                                args.putBoolean("args_viewer_is_anchor", true);

                                ViewerInfoDialog.newInstance(activity.getFragmentManager(), args);
                                // 上报事件
                                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_received_user"));
                                // Two events are tracked: the received-user click and a
                                // dialog-shown event with the value "4".
                                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_live_dialog_show").setEventValue("4"));
                            } else {
                                // Opens the profile of the user bound to this row, passing 0 and
                                // false as the remaining start arguments.
                                UserProfileActivity.startForResult(v.getContext(),
                                        contributionView.getUserId(),
                                        0,
                                        false
                                );
                                // 上报事件
                                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_received_user_cli"));
                            }
                        }
                    }, 250);
                }
            });
        }
    }
}
