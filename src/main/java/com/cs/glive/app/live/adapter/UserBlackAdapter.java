/*
 * Lists blocked users as UserBlackView rows. Tapping a row opens that user's profile, and tapping
 * its delete view unblocks the user through FollowApi. bindUser stores each row's LiveUserInfo as
 * the view tag. Both click handlers read that tag 250 ms after the tap, so they act on the user
 * bound at that moment. A user leaves the list only when the unblock call reports completion.
 */
package com.cs.glive.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.activity.UserProfileActivity;
import com.cs.glive.api.FollowApi;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.view.UserBlackView;

import java.util.List;

public class UserBlackAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * A raw list whose elements must be LiveUserInfo. The unblock callback removes entries from it
     * directly.
     */
    private List items;

    public UserBlackAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newHolder(parent, viewType);
    }

    public UserBlackViewHolder newHolder(ViewGroup parent, int viewType) {
        UserBlackViewHolder holder = new UserBlackViewHolder(new UserBlackView(context));
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast happens before the instanceof check, so every element must be a LiveUserInfo.
        LiveUserInfo item = (LiveUserInfo) items.get(position);
        if(holder instanceof UserBlackViewHolder) {
            ((UserBlackViewHolder)holder).bindUser(item);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    public class UserBlackViewHolder extends RecyclerView.ViewHolder {

        private UserBlackView blackView;

        /**
         * Holds the callback for the latest unblock request. Each delete tap replaces it.
         */
        private NetworkManager.ErrorCallback callback;

        public UserBlackViewHolder(UserBlackView blackView) {
            super(blackView);
            this.blackView = blackView;

            blackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The tag is read inside the delayed task, so it is the user bound
                            // when the task runs.
                            LiveUserInfo userInfo = (LiveUserInfo) blackView.getTag();
                            UserProfileActivity.start(
                                    v.getContext(),
                                    userInfo.getId2());
                        }
                    }, 250);
                }
            });

            this.blackView.getDeleteView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final LiveUserInfo userInfo = (LiveUserInfo) blackView.getTag();
                            callback = new NetworkManager.ErrorCallback() {

                                @Override
                                public void onError(int code, String message) {

                                }

                                @Override
                                public void onComplete() {
                                    // Removes the user by object equality and redraws every row,
                                    // because positions after it shift.
                                    items.remove(userInfo);
                                    notifyDataSetChanged();
                                }
                            };

                            // remove the user from the black list
                            FollowApi.setBlackUser(false, userInfo.getId2(), callback);
                        }
                    }, 250);

                }
            });
        }

        public void bindUser(LiveUserInfo item) {
            blackView.setLevel(item.getLevel());
            blackView.setAnchorLevel(item.getAnchorLevel());
            blackView.setName(item.getName());
            blackView.setSex(item.getGender());
            blackView.setAvatar(item);
            // The tag is set last. Both click handlers rely on it to find this row's user.
            blackView.setTag(item);
        }
    }
}
