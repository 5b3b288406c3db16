/*
 * Binds a list of LiveUserInfo to viewer rows showing avatar, name, gender, user level and badges.
 * The list reference comes from the caller and is stored as is, so the caller must notify after
 * changing it. Ids passed to setAdminIds drive the admin badge on rows, and the current user's
 * membership in them feeds the dialog's admin flag. Rows whose id equals LiveHelper.cardActivityId
 * or LiveHelper.inviteCode get a contribute icon and a smaller avatar. Tapping a row opens the
 * viewer info dialog after a 250 ms delay, for the user that binding stored in the row's tag.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.live.view.AvatarLayout;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.ViewerInfoDialog;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.AnchorLevelView;
import com.cs.glive.view.GenderImageView;
import com.cs.glive.view.LevelTextView;
import com.gau.go.gostaticsdk.f.b;

import java.util.List;

public class ViewerListAdapter extends RecyclerView.Adapter<ViewerListAdapter.ViewerViewHolder> {
    private Activity activity;
    private List<LiveUserInfo> viewers;
    private String anchorId;

    /**
     * Null means no admins. setAdminIds replaces the whole list.
     */
    private List<String> adminIds;

    private boolean anchorMode = false;

    public ViewerListAdapter(Activity activity, List<LiveUserInfo> viewers, String anchorId,boolean anchorMode) {
        this.activity = activity;
        this.viewers = viewers;
        this.anchorId = anchorId;
        this.anchorMode = anchorMode;
    }

    /**
     * Rebinds every row, since any row's admin badge may change.
     */
    public void setAdminIds(List<String> ids){
        adminIds = ids;
        notifyDataSetChanged();
    }

    /**
     * Gives false until admin ids are set, then a plain membership test.
     */
    private boolean isAdminId(String id){
        if (adminIds == null){
            return  false;
        }

        if (adminIds.contains(id)){
            return true;
        }

        return false;

    }

    @Override
    public ViewerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_viewer, parent, false);
        final ViewerViewHolder holder = new ViewerViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The user is read from the tag inside the delayed runnable, so it is whoever is
                // bound to the row 250 ms after the tap. A row not yet bound has a null tag and
                // does nothing.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LiveUserInfo user = (LiveUserInfo) holder.itemView.getTag();
                        if (user == null) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("args_anchor_id", anchorId);
                        bundle.putString("args_viewer_id", user.getId2());
                        bundle.putString("args_viewer_name", user.getName());
                        bundle.putString("args_viewer_head_pic", user.getAvatar());
                        bundle.putBoolean("args_viewer_is_anchor", UserProfile.getInstance().isCurrentUser(anchorId));
                        // This flag describes the current user, not the tapped one: it is true if
                        // their id is among the admin ids or their profile is privileged.
                        bundle.putBoolean("args_viewer_is_admin", isAdminId(UserProfile.getInstance().getUserId())||UserProfile.getInstance().isPrivileged());
                        ViewerInfoDialog.newInstance(activity.getFragmentManager(), bundle);
                        String showEvent = UserProfile.getInstance().isCurrentUser(anchorId) ? "f000_live_dialog_show" : "f000_room_dialog_show";
                        // Same event names as the contributor list, but with parameter "3".
                        EventTracker.getInstance().log(new EventTracker.AnalyticsEvent(showEvent).addParam("3"));
                    }
                }, 250);
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewerViewHolder holder, int position) {
        LiveUserInfo user = viewers.get(position);
        if (user == null) {
            return;
        }

        holder.avatar.setData(user);
        String titleIcon = user.getTitleIcon();
        // A title icon takes precedence over the admin badge, so a titled admin shows only the
        // title icon. Both views are set on every bind because rows are recycled.
        if (!TextUtils.isEmpty(titleIcon)){
            ImageLoader.loadImage(activity,titleIcon,holder.issueIcon);
            holder.issueIcon.setVisibility(View.VISIBLE);
            holder.adminIcon.setVisibility(View.GONE);
        }else {
            holder.issueIcon.setVisibility(View.GONE);
            holder.adminIcon.setVisibility(isAdminId(user.getId2())?View.VISIBLE:View.GONE);
        }

        // A null name is shown as empty text.
        holder.nameView.setText(user.getName() == null ? "" : user.getName());
        holder.genderView.setGender(user.getGender());
        holder.levelView.setLevel(user.getLevel());

        // The fully qualified name is needed because the imported UserProfile is a different
        // class. The anchor level is set only when the entry is that subclass.
        if(user instanceof com.cs.glive.app.live.bean.UserProfile){
            holder.anchorLevelView.setLevel(user.getAnchorLevel());
        }
        // Read back by the click handler, tying each tap to this binding.
        holder.itemView.setTag(user);
        // Each of the three branches sets the avatar size, because recycled rows keep the last
        // layout params. The two special ids get b.a(40f) and their own drawable; every other row
        // gets b.a(45f) and an invisible contribute icon.
        if (user.getId2().equals(LiveHelper.cardActivityId)) {
            if (holder.contributeIcon != null) {
                holder.contributeIcon.setVisibility(View.VISIBLE);
                holder.contributeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_avast_weeks));
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.avatar.getLayoutParams();
            params.width = params.height = b.a(40f);
            holder.avatar.setLayoutParams(params);

        } else if (user.getId2().equals(LiveHelper.inviteCode)) {
            if (holder.contributeIcon != null) {
                holder.contributeIcon.setVisibility(View.VISIBLE);
                holder.contributeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_avast_days));
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.avatar.getLayoutParams();
            params.width = params.height = b.a(40f);
            holder.avatar.setLayoutParams(params);

        } else {
            if (holder.contributeIcon != null) {
                holder.contributeIcon.setVisibility(View.INVISIBLE);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.avatar.getLayoutParams();
            params.width = params.height = b.a(45f);
            holder.avatar.setLayoutParams(params);
        }

    }

    @Override
    public int getItemCount() {
        return viewers != null ? viewers.size() : 0;
    }

    class ViewerViewHolder extends RecyclerView.ViewHolder {
        AvatarLayout avatar;
        ImageView adminIcon;
        TextView nameView;
        GenderImageView genderView;
        LevelTextView levelView;
        AnchorLevelView anchorLevelView;
        ImageView contributeIcon;

        ImageView issueIcon;

        public ViewerViewHolder(View itemView) {
            super(itemView);
            avatar = (AvatarLayout) itemView.findViewById(R.id.civ_viewer_avatar);
            adminIcon = (ImageView) itemView.findViewById(R.id.iv_admin);
            nameView = (TextView) itemView.findViewById(R.id.tv_viewer_name);
            genderView = (GenderImageView) itemView.findViewById(R.id.iv_viewer_sex);
            levelView = (LevelTextView) itemView.findViewById(R.id.ltv_viewer_level);
            anchorLevelView = (AnchorLevelView) itemView.findViewById(R.id.ltv_viewer_anchor_level);
            contributeIcon = (ImageView) itemView.findViewById(R.id.bg_contribute_top);
            issueIcon = (ImageView)itemView.findViewById(R.id.iv_issue_title);
        }
    }
}
