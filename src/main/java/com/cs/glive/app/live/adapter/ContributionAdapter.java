/*
 * Shows ranked contributors in a RecyclerView by wrapping each RankUserBean in a FanBadge and
 * binding it to a UserContributionView. After setShowLoading(true), getItemCount adds one slot
 * past the data, and getItemViewType marks that slot -1 so onCreateViewHolder inflates a loading
 * footer there. Other rows get type 0 for the first entry and 1 for the rest, and that type is
 * passed into the view's constructor. Tapping a row opens that user's profile after a short delay,
 * unless disableClick was set or the throttle refuses.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.R;
import com.cs.glive.activity.UserProfileActivity;
import com.cs.glive.app.live.bean.FanBadge;
import com.cs.glive.app.live.bean.RankUserBean;
import com.cs.glive.app.live.holder.LoadingHolder;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.view.UserContributionView;

import java.util.List;

public class ContributionAdapter extends RecyclerView.Adapter {

    private Context context;
    private List contributionList;
    private boolean showLoading;
    private boolean disableClick;

    public ContributionAdapter(Context context, List contributionList, boolean disableClick) {
        this.context = context;
        this.contributionList = contributionList;
        this.disableClick = disableClick;
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the list size exists only when getItemCount has added the footer
        // slot for showLoading.
        if (position == contributionList.size()) {
            return -1;
        } else {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            // LoadingHolder
            View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            loadingView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.colorBackground));
            return new LoadingHolder(loadingView);
        }
        // Because RecyclerView recycles holders per view type, the holder built for position 0
        // (type 0) is never reused for later rows (type 1), and the reverse also holds.
        return new ContributionViewHolder(new UserContributionView(viewType, context, 1, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContributionViewHolder) {
            // The cast requires every list element to be a RankUserBean; any other element makes
            // binding throw ClassCastException.
            RankUserBean anchorBean = (RankUserBean) contributionList.get(position);
            ((ContributionViewHolder) holder).bind(position, anchorBean);
        }
    }

    @Override
    public int getItemCount() {
        if (showLoading) {
            return contributionList.size() + 1;
        } else {
            return contributionList.size();
        }
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        // A full refresh is used because the item count changes by one when the footer appears or
        // disappears.
        notifyDataSetChanged();
    }

    public class ContributionViewHolder extends RecyclerView.ViewHolder {

        private UserContributionView contributionView;

        public ContributionViewHolder(final UserContributionView userContributionView) {
            super(userContributionView);
            contributionView = userContributionView;
            userContributionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The throttle is checked before disableClick; either one is enough to stop
                    // the navigation.
                    if (!ActionThrottle.getInstance().tryAcquire()) {
                        return;
                    }
                    if (disableClick) {
                        return;
                    }
                    // The profile starts 250 ms later, and getUserId is read only when the
                    // runnable runs, so it uses whatever user the view was last bound to at that
                    // moment.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UserProfileActivity.start(view.getContext(), userContributionView.getUserId());
                        }
                    }, 250);
                }
            });
        }

        public void bind(int position, RankUserBean userBean) {
            // A new FanBadge is built from the bean on every bind, and bindData also receives the
            // row position.
            FanBadge badge = new FanBadge(userBean);
            contributionView.bindData(position, true, badge);
        }
    }
}
