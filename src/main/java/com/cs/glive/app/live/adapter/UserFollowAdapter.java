/*
 * Lists users as UserFollowView rows, with an optional loading row after the last user.
 * setLoadingVisible turns that row on or off and refreshes the whole list. getItemViewType marks
 * the position just past the users as type 0, and onCreateViewHolder builds a loading holder for
 * type 0 and a user holder for any other type. Tapping a user opens their profile after a short
 * delay, subject to ActionThrottle.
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
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.live.holder.LoadingHolder;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.view.UserFollowView;

import java.util.List;

public class UserFollowAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Raw list whose elements are cast to LiveUserInfo when bound.
     */
    private List users;
    private boolean loadingVisible;
    public UserFollowAdapter(Context context, List users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position){
        // Despite its name, the parameter holds the view type: 0 is the loading row and anything
        // else a user row.
        if (position == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
            // The loading row is painted with the colorBackground color.
            view.setBackgroundColor(ContextCompat.getColor(viewGroup.getContext(), R.color.colorBackground));
            return new LoadingHolder(view);
        } else {
            UserFollowView userView = new UserFollowView(context);
            return new UserFollowHolder(userView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof UserFollowHolder) {
            LiveUserInfo userInfo = (LiveUserInfo) users.get(position);
            ((UserFollowHolder)holder).bindUser(userInfo);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the loading row, so 10 users give 11 items while loading is shown.
        return loadingVisible ? users.size() + 1 : users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to users.size() is the slot after the last user, which exists only
        // while loading is visible.
        if (position == users.size()) {
            return 0;
        } else {
            return 1;
        }
    }

    public class UserFollowHolder extends RecyclerView.ViewHolder {
        private UserFollowView followView;
        public UserFollowHolder(final UserFollowView userView) {
            super(userView);
            this.followView = userView;
            userView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    // Taps that ActionThrottle refuses are dropped without opening anything.
                    if (!ActionThrottle.getInstance().tryAcquire()) {
                        return;
                    }
                    // The profile opens 250 ms after the tap, using the user id the view holds at
                    // that moment.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UserProfileActivity.start(view.getContext(), userView.getUserId());
                        }
                    }, 250);
                }
            });
        }

        public void bindUser(LiveUserInfo userInfo) {
            followView.setAvatar(userInfo);
            followView.setLevel(userInfo.getLevel());
            followView.setAnchorLevel(userInfo.getAnchorLevel());
            followView.setName(userInfo.getName());
            followView.setRelative(userInfo);
            followView.setSex(userInfo.getGender());
        }
    }

    public void setLoadingVisible(boolean show) {
        this.loadingVisible = show;
        // Notifies a full change because the item count changes by one at the end.
        notifyDataSetChanged();
    }
}
