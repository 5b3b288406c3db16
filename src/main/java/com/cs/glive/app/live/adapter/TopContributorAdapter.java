/*
 * Keeps an in-memory ranking of room viewers ordered by contribution value, highest first, and
 * shows each as an avatar in a RecyclerView. addViewer inserts users with a new id who are not the
 * host, and updateScore adds points to a user: a listed user's entry is updated, and an unlisted
 * user can take the lowest entry's place only by beating its value. addViewer and updateScore
 * re-sort with the shared comparator before notifying, and removal keeps the remaining order, so
 * adapter position equals rank. onBindViewHolder depends on that to put the top-three marks on
 * positions 0 to 2. Tapping an avatar opens a viewer info dialog for the user at that position and
 * logs an analytics event.
 */
package com.cs.glive.app.live.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.view.AvatarLayout;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.ViewerInfoDialog;
import com.cs.glive.utils.ImageLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

public class TopContributorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Sorted descending by contribution value after each insert or score change, so index 0 is the
     * top contributor. Entries are matched by user id, never by object identity.
     */
    private LinkedList<UserInfo> viewers;
    /**
     * Id of the room's host: addViewer refuses it, so the host never ranks among contributors. The
     * click handler uses it both as a dialog argument and to pick the event name.
     */
    private String anchorId;


    private Comparator<UserInfo> comparator;

    public TopContributorAdapter(Activity activity, String anchorId) {
        this.activity = activity;
        this.anchorId = anchorId;
        viewers = new LinkedList<>();
        // Orders by getContributeValueLong, larger first, and returns 0 on equal values.
        // Collections.sort is stable, so ties keep their earlier relative order; for example
        // values 5a, 9, 5b sort to 9, 5a, 5b.
        comparator = new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo left, UserInfo right) {
                return compareByScore(left, right);
            }

            public int compareByScore(UserInfo l, UserInfo r) {
                if (l.getContributeValueLong() > r.getContributeValueLong()) {
                    return -1;
                } else if (l.getContributeValueLong() < r.getContributeValueLong()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        };

    }


    /**
     * Adds score to the passed user's own value first, then looks the user up by id. On a match,
     * the listed entry also gets score and becomes the object tracked from here on. With no match,
     * the lowest entry (the last one) is replaced only if the user's new value is strictly
     * greater. For example, a lowest entry of 10 and a newcomer going from 0 to 12 gives 12 > 10,
     * so the newcomer is appended and the old entry dropped. On an empty list or a tie, nothing is
     * inserted and no notify is sent.
     */
    public void updateScore(UserInfo user, long score) {
        if (user == null) {
            return;
        }
        user.setContributeValue(user.getContributeValueLong() + score);

        boolean found = false;
        for (UserInfo info : viewers) {
            if (info != null && !TextUtils.isEmpty(info.getUserId())
                    && info.getUserId().equals(user.getUserId())) {
                found = true;
                break;
            }
        }

        // Records the user's position before sorting; comparing it with the position after sorting
        // chooses between a single-row refresh and a full refresh.
        int index = -1;
        UserInfo tmp = null;
        for (int i = 0; i < viewers.size(); i++) {
            tmp = viewers.get(i);
            if (tmp != null && !TextUtils.isEmpty(tmp.getUserId())
                    && tmp.getUserId().equals(user.getUserId())) {
                index = i;
                tmp.setContributeValue(tmp.getContributeValueLong() + score);
                found = true;
                break;
            }
        }

        // 踢出最后一位
        UserInfo old = null;
        if (!found) {
            if (!viewers.isEmpty()) {
                old = viewers.get(viewers.size() - 1);
            }
            if (old != null && old.getContributeValueLong() < user.getContributeValueLong()) {
                viewers.add(user);
                viewers.remove(old);
                // The newcomer sits in the last slot until the sort below moves it.
                index = viewers.size() - 1;
                found = true;
            }
        } else {
            // From here user is the listed object, so indexOf after the sort finds the entry that
            // is actually in the list.
            user = tmp;
        }

        if (found) {
            Collections.sort(viewers, comparator);
            int position = viewers.indexOf(user);
            // If the rank moved, for example from index 3 to 1, every row in between shifted, so
            // all rows are rebound. Otherwise only this row's contents changed.
            if (position != index) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(position);
            }
        }
    }

    /**
     * @return true新用户,false添加失败
     */
    public boolean addViewer(UserInfo user) {
        if (user == null || TextUtils.isEmpty(user.getUserId())) {
            return false;
        }

        if (user.getUserId().equals(anchorId)) {
            return false;
        }

        for (UserInfo info : viewers) {
            if (!TextUtils.isEmpty(info.getUserId()) && info.getUserId().equals(user.getUserId())) {
                return false;
            }
        }

        viewers.add(user);

        Collections.sort(viewers, comparator);
        notifyDataSetChanged();
        return true;
    }

    /**
     * Removes the first entry whose id equals userId. An unknown or null id leaves the list and
     * the views untouched. Removal keeps the rest in order, so no re-sort is needed.
     */
    public void removeViewer(final String userId) {
        UserInfo user = null;
        for (UserInfo info : viewers) {
            if (info != null && !TextUtils.isEmpty(info.getUserId())
                    && info.getUserId().equals(userId)) {
                user = info;
                break;
            }
        }
        if (user != null) {
            viewers.remove(user);
            notifyDataSetChanged();
        }
    }

    public void clear() {

        if (viewers != null && !viewers.isEmpty()) {
            viewers.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_user_avatar, parent, false);
        final AvatarViewHolder holder = new AvatarViewHolder(view);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, so it reflects the current rank
                // even after re-sorts since binding. NO_POSITION (-1) or a stale index past the
                // end aborts the click.
                int position = holder.getAdapterPosition();
                if (position < 0 || position >= viewers.size()) {
                    return;
                }
                UserInfo user = viewers.get(position);

                Bundle bundle = new Bundle();
                bundle.putString("args_anchor_id", anchorId);
                bundle.putString("args_viewer_id", user.getUserId());
                bundle.putString("args_viewer_name", user.getDisplayName());
                bundle.putString("args_viewer_head_pic", user.getHeadPic());
                // True when the current user is the host, not when the tapped viewer is.
                bundle.putBoolean("args_viewer_is_anchor", UserProfile.getInstance().isCurrentUser(anchorId));

                // The admin flag is added only inside LivePlayerActivity; elsewhere the bundle has
                // no such key.
                if (activity instanceof LivePlayerActivity){
                    bundle.putBoolean("args_viewer_is_admin",((LivePlayerActivity)activity).isViewerAdmin());
                }
                ViewerInfoDialog.newInstance(activity.getFragmentManager(), bundle);
                String showEvent = UserProfile.getInstance().isCurrentUser(anchorId) ? "f000_live_dialog_show" : "f000_room_dialog_show";
                // The event name depends on whether the current user hosts the room; the parameter
                // passed here is "1".
                EventTracker.getInstance().log(new EventTracker.AnalyticsEvent(showEvent).addParam("1"));

            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final UserInfo item = viewers.get(position);

        if (item == null) {
            return;
        }
        AvatarViewHolder viewHolder = (AvatarViewHolder) holder;
        viewHolder.avatar.setData(item);
        // Only positions 0 to 2 with a positive contribution get a rank mark, so a viewer with
        // zero points at position 0 gets none. Without a mark, the title icon is shown when
        // present. markIcon is INVISIBLE rather than GONE in those branches, so it keeps its
        // space. Each branch sets both views because holders are recycled.
        int mark = item.getContributeValueLong() > 0 ? getRankMarkResId(position) : -1;
        if (mark != -1) {
            viewHolder.markIcon.setVisibility(View.VISIBLE);
            viewHolder.markIcon.setImageResource(mark);
            viewHolder.issueIcon.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(item.getAnchorTitleIcon())) {
                viewHolder.markIcon.setVisibility(View.INVISIBLE);
                viewHolder.issueIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(activity, item.getAnchorTitleIcon(), viewHolder.issueIcon);
            } else {
                viewHolder.markIcon.setVisibility(View.INVISIBLE);
                viewHolder.issueIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return viewers != null ? viewers.size() : 0;
    }


    /**
     * Matches by user id; a null or empty id, or an empty list, gives false.
     */
    public boolean containsViewer(String viewerId) {

        if (viewers == null || viewers.isEmpty() || TextUtils.isEmpty(viewerId)) {
            return false;
        }

        for (UserInfo info : viewers) {
            if (!TextUtils.isEmpty(info.getUserId()) && info.getUserId().equals(viewerId)) {
                return true;
            }
        }


        return false;
    }

    private class AvatarViewHolder extends RecyclerView.ViewHolder {

        AvatarLayout avatar;
        ImageView markIcon;

        ImageView issueIcon;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            avatar = (AvatarLayout) itemView.findViewById(R.id.iv_avatar);
            markIcon = (ImageView) itemView.findViewById(R.id.iv_mark);
            issueIcon = (ImageView)itemView.findViewById(R.id.issue_title);
        }
    }

    /**
     * Maps ranks 0, 1 and 2 to the three top drawables and any other rank to -1, which
     * onBindViewHolder treats as no mark.
     */
    private int getRankMarkResId(int rank) {
        int res = -1;
        switch (rank) {
            case 0:
                res = R.drawable.mark_top1;
                break;
            case 1:
                res = R.drawable.mark_top2;
                break;
            case 2:
                res = R.drawable.mark_top3;
                break;
        }
        return res;
    }

}
