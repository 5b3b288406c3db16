/*
 * Shows a user ranking list, binding each RankUserBean to a UserRankView built from the view type
 * and rankType. The view type is 0 for the top entry and 1 for the rest, and after
 * setShowLoading(true) one extra slot past the data holds a loading footer. Tapping a row reports
 * a c000_rank_anchor event at once and opens that user's profile 250 ms later. The event's
 * category and action are chosen by rankType.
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
import com.cs.glive.app.live.bean.RankUserBean;
import com.cs.glive.app.live.holder.LoadingHolder;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.view.UserRankView;

import java.util.List;

public class UserRankAdapter extends RecyclerView.Adapter {

    private Context context;
    private List rankList;
    private boolean showLoading;
    /**
     * rankType is passed into each UserRankView and selects the analytics codes; values other than
     * 1 through 4 report no event.
     */
    private int rankType;

    public UserRankAdapter(Context context, List rankList, int rankType) {
        this.context = context;
        this.rankList = rankList;
        this.rankType = rankType;
    }

    @Override
    public int getItemViewType(int position) {
        // This position equals the data size only when getItemCount has added the footer slot.
        if (position == rankList.size()) {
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
        // The view type given to the constructor keeps the top-entry views (type 0) from being
        // recycled for other rows.
        return new UserRankViewHolder(new UserRankView(viewType, context, rankType));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserRankViewHolder) {
            // Every element of the list must be a RankUserBean, or this cast throws.
            RankUserBean anchorBean = (RankUserBean) rankList.get(position);
            ((UserRankViewHolder) holder).bind(position, anchorBean);
        }
    }

    @Override
    public int getItemCount() {
        if (showLoading) {
            return rankList.size() + 1;
        } else {
            return rankList.size();
        }
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        notifyDataSetChanged();
    }

    private class UserRankViewHolder extends RecyclerView.ViewHolder {

        private UserRankView rankView;

        UserRankViewHolder(final UserRankView userRankView) {
            super(userRankView);
            rankView = userRankView;
            userRankView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // A click refused by the throttle neither opens the profile nor reports an
                    // event.
                    if (!ActionThrottle.getInstance().tryAcquire()) {
                        return;
                    }
                    // The user id is captured at click time, so the delayed start opens the user
                    // who was tapped even if the view is rebound within the 250 ms.
                    final String userId = userRankView.getUserId();
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UserProfileActivity.start(view.getContext(), userId);
                        }
                    }, 250);
                    // rankType 1 gives category 2, action 1; rankType 2 gives category 2, action
                    // 2; rankType 3 gives category 1, action 1; rankType 4 gives category 1,
                    // action 2. Each event is sent before the profile opens.
                    switch (rankType) {
                        case 1:
                            EventTracker.getEventCenter().report(new EventTracker.AnalyticsEvent("c000_rank_anchor")
                                    .withParam(userId).withCategory("2").withAction("1"));
                            break;
                        case 2:
                            EventTracker.getEventCenter().report(new EventTracker.AnalyticsEvent("c000_rank_anchor")
                                    .withParam(userId).withCategory("2").withAction("2"));
                            break;
                        case 3:
                            EventTracker.getEventCenter().report(new EventTracker.AnalyticsEvent("c000_rank_anchor")
                                    .withParam(userId).withCategory("1").withAction("1"));
                            break;
                        case 4:
                            EventTracker.getEventCenter().report(new EventTracker.AnalyticsEvent("c000_rank_anchor")
                                    .withParam(userId).withCategory("1").withAction("2"));
                            break;
                    }
                }
            });
        }

        public void bind(int position, RankUserBean userBean) {
            // The row position is passed to the view together with the bean.
            rankView.bindData(position, userBean);
        }
    }
}
