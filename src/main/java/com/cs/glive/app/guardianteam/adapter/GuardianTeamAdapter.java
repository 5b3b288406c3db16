/*
 * Fills a RecyclerView with one header row for the signed-in user's guardian team, followed by one
 * row per entry in the members list. Callers supply data through setTeamInfo, setMembers and
 * setFansBadge; none of these setters refreshes the list, so the caller has to notify the adapter
 * afterwards. The header opens dialogs for editing the team name and announcement. Each edit is
 * sent through GuardianTeamApi.updateSettings with this adapter as the callback. On success,
 * onSettingsEdited copies the pending nickname and notification fields into teamInfo and rebinds
 * the list; on failure, onSettingsEditError shows a toast.
 */
package com.cs.glive.app.guardianteam.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.GuardianTeamApi;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.guardianteam.activity.GuardianTeamTotalRankActivity;
import com.cs.glive.app.guardianteam.activity.MyFansBadgeEditActivity;
import com.cs.glive.app.guardianteam.bean.CustomBadgeSettings;
import com.cs.glive.app.guardianteam.bean.GuardianTeamAnchorBean;
import com.cs.glive.app.guardianteam.bean.GuardianTeamMemberBean;
import com.cs.glive.app.guardianteam.bean.GuardianTeamRankBean;
import com.cs.glive.app.guardianteam.bean.GuardianTeamRankBean2;
import com.cs.glive.app.guardianteam.view.FansBadgeView;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.SpanUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.TextLengthFilter;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.sensitive.SensitiveWordFilter;
import com.cs.glive.view.dialog.CustomDialog;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.List;

/**
 * Serves as both the list adapter and the callback for settings updates, so the edit dialogs and
 * the API results share the nickname and notification fields.
 */
public class GuardianTeamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GuardianTeamApi.SettingsEditListener {
    private final Context context;
    private final static String TAG = "e";

    /**
     * Header data: teamInfo drives the name, rank tip, announcement and top avatars, and fansBadge
     * only supplies the badge name. Both may stay null, and binding then skips their parts.
     */
    private GuardianTeamRankBean2 teamInfo;
    private CustomBadgeSettings fansBadge;
    private List<GuardianTeamAnchorBean> members;
    private OnItemClickListener listener;

    /**
     * Pending values for the next settings update. They start as teamInfo's values, each edit
     * dialog overwrites one of them, and onSettingsEdited writes both back into teamInfo.
     */
    private String nickname;
    private String notification;

    public GuardianTeamAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument is ignored, so the earlier team info and pending values stay in place. An
     * empty announcement is replaced by the default announcement string, so the edit dialog opens
     * with that text rather than blank.
     */
    public void setTeamInfo(GuardianTeamRankBean2 teamInfo) {
        if (teamInfo == null) {
            return;
        }
        this.teamInfo = teamInfo;
        nickname = this.teamInfo.getGroupName();
        notification = TextUtils.isEmpty(this.teamInfo.getAnnouncement()) ? LiveApplication.getInstance().getString(R.string.guardian_team_notification) : teamInfo.getAnnouncement();
    }

    public void setMembers(List<GuardianTeamAnchorBean> members) {
        this.members = members;
    }

    public void setFansBadge(CustomBadgeSettings fansBadge) {
        this.fansBadge = fansBadge;
    }

    /**
     * Header rows (type 1) and member rows (type 2) use different layouts. The view types must
     * match what getItemViewType returns, because any other type leaves the holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.layout_my_guardian_team, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.item_my_joined_guardian_team, parent, false);
                holder = new MemberViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The header binds every time it is shown. The current user's avatar always comes from
        // UserProfile, and the other fields are filled only when their data is present.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            ImageLoader.loadRoundedImageWithMargin(context, UserProfile.getInstance().getAvatarUrl(), R.drawable.circle_avatar_default, vh.anchorAvatar, ScreenUtil.dip2px(31.0F), 0);
            if (teamInfo != null) {
                vh.anchorName.setText(teamInfo.getGroupName());
                // Rank 1 shows the best-score text, and rank 0 shows the generic tip. Any other
                // rank formats the score gap into an HTML string; for example, rank 3 gets the gap
                // to the team above it.
                if (teamInfo.getRank() == 1) {
                    vh.anchorTips.setText(R.string.guardian_team_my_guardian_score_best);
                } else if (teamInfo.getRank() != 0) {
                    vh.anchorTips.setText(Html.fromHtml(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_rank_tips), teamInfo.getScoreBehind())));
                } else {
                    vh.anchorTips.setText(R.string.guardian_team_my_guardian_tips);
                }

                // The edit icon needs explicit 16dp bounds, because a drawable added as an image
                // span has no size of its own. It is appended after a space, so it sits at the end
                // of the announcement text.
                Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_guardian_edit);
                d.setBounds(0, 0, ScreenUtil.dip2px(16.0F), ScreenUtil.dip2px(16.0F));
                SpannableStringBuilder sb = new SpanUtils()
                        .append(TextUtils.isEmpty(teamInfo.getAnnouncement()) ? LiveApplication.getInstance().getString(R.string.guardian_team_notification) : teamInfo.getAnnouncement())
                        .append(" ")
                        .appendImage(d, 0)
                        .create();
                vh.notificationText.setText(sb);

                vh.notificationText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The throttle drops rapid repeat taps, so a double tap cannot open two
                        // dialogs.
                        if (!ActionThrottle.getInstance().tryAcquire()) {
                            return;
                        }
                        final CustomDialog dialog = new CustomDialog(context);
                        dialog.show();
                        dialog.setPositiveButton(R.string.submit, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Rejects text that is blank after trimming, or whose length plus
                                // TextLengthFilter's extra length is below 2. For example, a
                                // single character with no extra length counts as 1 and is refused
                                // with a toast.
                                boolean isInvalid = dialog.getEditedText() != null &&
                                        (TextUtils.isEmpty(dialog.getEditedText().trim()) ||
                                                dialog.getEditedText().length() + TextLengthFilter.getExtraLength(dialog.getEditedText()) < 2);
                                if (isInvalid) {
                                    ToastUtils.showToastRes(R.string.error_update_profile_name);
                                } else {
                                    if (context instanceof BaseAppCompatActivity) {
                                        ((BaseAppCompatActivity) context).showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
                                    }
                                    // Sensitive words are masked with "*" before the text is kept
                                    // and sent. The name is passed as null, so only the
                                    // announcement changes on the server.
                                    notification = dialog.getEditedText();
                                    notification = SensitiveWordFilter.getInstance().replaceSensitiveWords(notification, 1, "*");
                                    GuardianTeamApi.updateSettings(null, notification, GuardianTeamAdapter.this);
                                }
                            }
                        });
                        // The dialog is prefilled with the current pending announcement and
                        // limited to 140 characters.
                        dialog.addEditContent(LiveApplication.getInstance().getString(R.string.guardian_team_notification_title), notification, 140);

                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_guard_notice_edit"));
                    }
                });

                // Contribution and member count come from the nested rank info and are shown as
                // plain numbers. They are left unchanged when that info is missing.
                if (teamInfo.getRankInfo() != null) {
                    GuardianTeamRankBean r = teamInfo.getRankInfo();
                    vh.contribution.setText(r.getContribution() + "");
                    vh.membersCount.setText(r.getMemberCount() + "");
                }
                if (teamInfo.getMembers() != null) {
                    List<GuardianTeamMemberBean> tops = teamInfo.getMembers();
                    // At most the first three entries fill the three top slots, and null entries
                    // or entries with empty avatars leave their slot untouched. This code only
                    // ever sets the avatars visible, so empty slots keep whatever visibility the
                    // layout or an earlier bind gave them.
                    for (int i = 0; i < tops.size() && i < 3; i++) {
                        GuardianTeamMemberBean bean = tops.get(i);
                        if (bean == null) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(bean.getAvatar())) {
                            switch (i) {
                                case 0:
                                    vh.top1Avatar.setVisibility(View.VISIBLE);
                                    ImageLoader.loadRoundedImageWithMargin(context, bean.getAvatar(), R.drawable.circle_avatar_default, vh.top1Avatar, ScreenUtil.dip2px(15.0F), 0);
                                    break;
                                case 1:
                                    vh.top2Avatar.setVisibility(View.VISIBLE);
                                    ImageLoader.loadRoundedImageWithMargin(context, bean.getAvatar(), R.drawable.circle_avatar_default, vh.top2Avatar, ScreenUtil.dip2px(15.0F), 0);
                                    break;
                                case 2:
                                    vh.top3Avatar.setVisibility(View.VISIBLE);
                                    ImageLoader.loadRoundedImageWithMargin(context, bean.getAvatar(), R.drawable.circle_avatar_default, vh.top3Avatar, ScreenUtil.dip2px(15.0F), 0);
                                    break;
                            }
                        }
                    }
                }
            }
            // The badge name is set only when it is non-empty, so an empty name keeps the view's
            // previous text.
            if (fansBadge != null) {
                if (!TextUtils.isEmpty(fansBadge.getName())) {
                    vh.fansBadge.setName(fansBadge.getName());
                }
            }

            // The joined-teams section is hidden when there are no member rows, which matches
            // getItemCount returning only the header.
            if (members == null || members.isEmpty()) {
                vh.joinedLayout.setVisibility(View.GONE);
            } else {
                vh.joinedLayout.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof MemberViewHolder) {
            // position 0 is the header, members start at 1
            final GuardianTeamAnchorBean anchor = members.get(position - 1);
            MemberViewHolder vh = (MemberViewHolder) holder;
            ImageLoader.loadRoundedImageWithMargin(
                    context,
                    anchor.getAnchorHeadPic(),
                    R.drawable.circle_avatar_default,
                    vh.avatar,
                    ScreenUtil.dip2px(20.0F), 0);
            vh.name.setText(anchor.getAnchorName());
            // The badge shows this member's fans level and badge name, not the header's fans
            // badge.
            vh.badge.setContribution(anchor.getFansLevel(), anchor.getBadgeName());

            // The click handler captures this row's anchor. Throttled taps are dropped, and
            // nothing happens if no listener is set.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ActionThrottle.getInstance().tryAcquire()) {
                        return;
                    }
                    if (GuardianTeamAdapter.this.listener != null) {
                        GuardianTeamAdapter.this.listener.onItemClick(anchor);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The header is always present. For example, 3 members give 4 rows (header plus positions
        // 1 to 3), while a null or empty list gives 1 row.
        return (members == null || members.isEmpty()) ? 1 : members.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header. Every later position maps to members.get(position - 1) in
        // onBindViewHolder.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onSettingsEdited() {
        if (context instanceof Activity) {
            if (!SystemHelper.isActivityAlive((Activity) context)) {
                return;
            }
        }
        if (context instanceof BaseAppCompatActivity) {
            if (SystemHelper.isActivityAlive((BaseAppCompatActivity) context)) {
                ((BaseAppCompatActivity) context).dismissLoading();
            }
        }
        // Both pending values are written back even though each dialog edits only one of them. The
        // other value still holds the current value, so writing it back leaves it unchanged.
        // notifyDataSetChanged then rebinds the header with the new text.
        if (teamInfo != null) {
            teamInfo.setGroupName(nickname);
            teamInfo.setAnnouncement(notification);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onSettingsEditError(int errorCode, String msg) {
        // Same liveness check and loading dismissal as on success. Here teamInfo is not updated,
        // but the pending field keeps the edited text, so the next dialog opens with it.
        if (context instanceof Activity) {
            if (!SystemHelper.isActivityAlive((Activity) context)) {
                return;
            }
        }
        if (context instanceof BaseAppCompatActivity) {
            if (SystemHelper.isActivityAlive((BaseAppCompatActivity) context)) {
                ((BaseAppCompatActivity) context).dismissLoading();
            }
        }
        // The server message "GROUP_NAME_EXISTS" gets a specific name-taken toast. Every other
        // failure gets the generic save-failed toast, and the message is sent as the event remark.
        if("GROUP_NAME_EXISTS".equals(msg)){
            ToastUtils.showToastRes(R.string.guardian_team_my_guardian_update_name_fail);
        }else{
            ToastUtils.showToastRes(R.string.guardian_team_save_failed);
        }
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_info_my_guard_nicname_edit_fail").setRemark(msg));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the header views once and wires the header's three entry points: the badge editor,
     * the name edit dialog and the total rank screen.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        ImageView anchorAvatar;
        TextView anchorName;
        TextView anchorTips;
        TextView notificationText;
        FansBadgeView fansBadge;
        TextView contribution;
        TextView membersCount;

        ImageView top1Avatar;
        ImageView top2Avatar;
        ImageView top3Avatar;

        View joinedLayout;

        public HeaderViewHolder(final View itemView) {
            super(itemView);

            this.itemView = itemView;

            anchorAvatar = (ImageView) itemView.findViewById(R.id.guardian_team_anchor_avatar);
            anchorName = (TextView) itemView.findViewById(R.id.guardian_team_anchor_name);
            anchorTips = (TextView) itemView.findViewById(R.id.guardian_team_anchor_tips);
            fansBadge = (FansBadgeView) itemView.findViewById(R.id.guardian_fans_badge);
            contribution = (TextView) itemView.findViewById(R.id.guardian_contibution);
            membersCount = (TextView) itemView.findViewById(R.id.guardian_team_members);
            notificationText = (TextView) itemView.findViewById(R.id.guardian_team_notification_text);

            top1Avatar = (ImageView) itemView.findViewById(R.id.guardian_team_top);
            top2Avatar = (ImageView) itemView.findViewById(R.id.guardian_team_top2);
            top3Avatar = (ImageView) itemView.findViewById(R.id.guardian_team_top3);

            joinedLayout = itemView.findViewById(R.id.joined_guardian_team_layout);

            // Opens the fans badge editor from the header's medal entrance and logs the tap.
            itemView.findViewById(R.id.my_guardian_medal_entrance).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyFansBadgeEditActivity.start(itemView.getContext());
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_info_mymedal_fansmedal"));
                }
            });

            itemView.findViewById(R.id.my_guardian_edit_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name dialog uses the same validation as the announcement dialog, but the
                    // name is sent without sensitive-word masking. The announcement is passed as
                    // null, so only the name changes.
                    final CustomDialog dialog = new CustomDialog(itemView.getContext());
                    dialog.show();
                    dialog.setPositiveButton(R.string.submit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isInvalid = dialog.getEditedText() != null &&
                                    (TextUtils.isEmpty(dialog.getEditedText().trim()) ||
                                            dialog.getEditedText().length() + TextLengthFilter.getExtraLength(dialog.getEditedText()) < 2);
                            if (isInvalid) {
                                ToastUtils.showToastRes(R.string.error_update_profile_name);
                            } else {
                                if (itemView.getContext() instanceof BaseAppCompatActivity) {
                                    ((BaseAppCompatActivity) itemView.getContext()).showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
                                }
                                nickname = dialog.getEditedText();
                                GuardianTeamApi.updateSettings(nickname, null, GuardianTeamAdapter.this);
                            }
                        }
                    });
                    // The dialog is prefilled with the pending name and limited to 20 characters.
                    dialog.addEditContent(LiveApplication.getInstance().getString(R.string.name), nickname, 20);

                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_info_my_guard_nicname_edit"));
                }
            });

            // Opens the total rank screen for the current user's id and logs the tap with position
            // "2".
            itemView.findViewById(R.id.my_guardian_team_rank_entrance).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GuardianTeamTotalRankActivity.start(itemView.getContext(), UserProfile.getInstance().getUserId());

                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_guard_contribute").setPosition("2"));
                }
            });


        }
    }

    /**
     * Holds the avatar, name and badge views for one joined-team row.
     */
    private class MemberViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        ImageView avatar;
        TextView name;
        FansBadgeView badge;

        public MemberViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            avatar = (ImageView) itemView.findViewById(R.id.joined_guardian_team_avatar);
            name = (TextView) itemView.findViewById(R.id.joined_guardian_team_name);
            badge = (FansBadgeView) itemView.findViewById(R.id.user_badge_level);
        }
    }

    /**
     * Receives the anchor of a tapped member row. Taps are dropped while the throttle is active.
     */
    public interface OnItemClickListener {
        void onItemClick(GuardianTeamAnchorBean bean);
    }
}
