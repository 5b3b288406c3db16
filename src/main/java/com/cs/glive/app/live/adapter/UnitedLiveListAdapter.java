/*
 * Lists live rooms that can be invited to a joint live, showing each room's anchor name and avatar
 * next to an invite button. Pressing invite builds a LiveRoomSummary for the current user from the
 * UserProfile singleton. That summary and the row's summary go to
 * LivePublisherActivity.updateUnionPair when the hosting activity is of that type. An analytics
 * event tagged with sourceType is then reported, and after setShowLoading(true) the list ends with
 * a loading footer row.
 */
package com.cs.glive.app.live.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.app.live.bean.LiveRoomSummary;
import com.cs.glive.app.live.holder.LoadingHolder;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.effect.RippleTextView;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.List;

public class UnitedLiveListAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<LiveRoomSummary> inviteList;
    private boolean showLoading;
    /**
     * This value is used only as the parameter of the invite-click analytics event.
     */
    private int sourceType;

    public UnitedLiveListAdapter(Activity activity, List<LiveRoomSummary> inviteList, int type) {
        this.activity = activity;
        this.inviteList = inviteList;
        this.sourceType = type;
    }

    @Override
    public int getItemViewType(int position) {
        // This index is reachable only when getItemCount has added the footer slot for
        // showLoading.
        if (position == inviteList.size()) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            // LoadingHolder
            View loadingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            loadingView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorBackgroundFloating));
            return new LoadingHolder(loadingView);
        }
        View inviteView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_uniten_live_list, parent, false);
        return new UnitedLiveListViewHolder(inviteView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UnitedLiveListViewHolder) {
            LiveRoomSummary live = inviteList.get(position);
            ((UnitedLiveListViewHolder) holder).bind(live);
        }
    }

    @Override
    public int getItemCount() {
        if (showLoading) {
            return inviteList.size() + 1;
        } else {
            return inviteList.size();
        }
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        notifyDataSetChanged();
    }

    public class UnitedLiveListViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView nameText;
        RippleTextView inviteButton;

        public UnitedLiveListViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.united_live_list_icon);
            nameText = (TextView) itemView.findViewById(R.id.united_live_list_name);
            inviteButton = (RippleTextView) itemView.findViewById(R.id.united_live_list_invite);
        }

        public void bind(final LiveRoomSummary summary) {
            nameText.setText(summary.getAnchorName());
            ImageLoader.loadRoundedObjectImage(activity, summary.getAnchorHeadPic(),
                    R.drawable.circle_avatar_default, icon, ScreenUtil.dpToPx(32.0F));
            // The mask and the click listener are set again on every bind.
            inviteButton.setMask(R.drawable.btn_follow);
            // The listener is replaced on each bind and captures that bind's summary, so a
            // recycled row invites the room it currently shows.
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the name and avatar of the inviting user are filled in; they are read
                    // when the button is pressed.
                    LiveRoomSummary invite = new LiveRoomSummary();
                    invite.setAnchorName(com.cs.glive.common.level.UserProfile.getInstance().getNickname());
                    invite.setAnchorHeadPic(com.cs.glive.common.level.UserProfile.getInstance().getAvatarUrl());
                    // The instanceof test is already false for null. When the activity is some
                    // other type, nothing is paired, but the event below is still reported.
                    if (activity != null && activity instanceof LivePublisherActivity) {
                        ((LivePublisherActivity) activity).updateUnionPair(invite, summary);
                    }
                    EventTracker.getEventCenter().report(new EventTracker.AnalyticsEvent("c000_pk_invite_others_click").withParam(String.valueOf(sourceType)));
                }
            });
        }
    }

}
