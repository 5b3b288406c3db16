/*
 * Shows a profile card for one user in a live room as a dialog fragment, either as a landscape
 * side panel or a bottom sheet, and turns its buttons into moderation, report, follow, mention,
 * link-mic and room-switch actions. setupViews reads the argument bundle, wires the views and
 * decides which buttons show. It then starts UserApi.getUserInfo and, when viewerIsAnchor is set,
 * AnchorApi.getAdministrators, while onAfterInit may start the guardian-team fetch. Those requests
 * answer through onLoaded, onAvListResult and onGroupInfoLoaded, which fill viewerBean, adminIds
 * and guardianBean. Click handlers read that shared state, so actions that need the profile or
 * admin list stop early or treat the target as a non-admin until the answers arrive. Moderation
 * runs from a chooser (showAdminOptions) to a confirm dialog (showActionConfirm) to a host
 * activity call or LiveRoomApi with actionCallback.
 */
package com.cs.glive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.contract.FollowStateListener;
import com.cs.glive.activity.LiveFakeVideoActivity;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.activity.UserProfileActivity;
import com.cs.glive.api.AnchorApi;
import com.cs.glive.api.FollowApi;
import com.cs.glive.api.GuardianTeamApi;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.api.UserApi;
import com.cs.glive.app.callback.AvListCallback;
import com.cs.glive.app.guardianteam.bean.GuardianTeamBean;
import com.cs.glive.app.guardianteam.view.FansBadgeView;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.app.live.listener.StateListener;
import com.cs.glive.app.live.bean.BadgeInfo;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.app.live.bean.linkmic.LinkMicSupport;
import com.cs.glive.app.live.view.AvatarLayout;
import com.cs.glive.app.live.view.TagView;
import com.cs.glive.app.shortvideo.play.activity.ShortVideoPlayActivity;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.manager.ReportManager;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.AnchorLevelView;
import com.cs.glive.view.GenderImageView;
import com.cs.glive.view.LevelTextView;
import com.cs.glive.view.dialog.CustomDialog;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.ArrayList;

/**
 * Acts as its own click listener and as the callback for the admin list, guardian group info and
 * user info requests, so every answer lands on the same instance and updates its fields.
 */
public class ViewerInfoDialog extends BaseDialogFragment implements View.OnClickListener, AvListCallback,
        GuardianTeamApi.GroupInfoListener, UserApi.UserInfoCallback {

    /**
     * Fragment tag used by newInstance when showing the dialog.
     */
    public static final String TAG = "ah";

    /**
     * Chooser opened by showAdminOptions; kept in a field so onDismiss can close it along with
     * this dialog.
     */
    private CustomDialog optionDialog;
    private AvatarLayout avatarLayout;
    private GenderImageView genderImage;
    private LevelTextView levelText;
    private TextView nameText;
    private TextView idText;
    private AnchorLevelView anchorLevelView;
    private TextView fansText;
    private TextView followingText;
    private ImageView moreButton;
    private ImageView reportButton;
    private ImageView connectButton;
    private ImageView followButton;
    private LinearLayout medalLayout;

    private ViewGroup livingTagLayout;

    private TagView livingTag;

    /**
     * Profile from UserApi; null until onLoaded runs, and the connect action returns early while
     * it is null.
     */
    private UserProfile viewerBean;

    private ImageView anchorTitleIcon;

    private String anchorId; // 当前主播ID
    private String viewerId;
    private String viewerName;

    private boolean viewerIsAnchor; // 是否主播
    /**
     * Set from the profile's robot flag in onLoaded; when true the connect action only closes the
     * dialog and queues a rejection toast.
     */
    private boolean connectRejected = false;
    private boolean viewerIsAdmin; // 是否管理员
    /**
     * Follow state behind the follow button; onLoaded sets it true from the profile and the follow
     * callback flips it after each successful request.
     */
    private boolean isFollowing = false;

    private ImageView guardianImage;
    /**
     * Guardian-team data from onGroupInfoLoaded; stays null when the fetch is skipped or fails,
     * which makes the guardian click do nothing.
     */
    private GuardianTeamBean guardianBean;
    private String livingRoomId;
    private String viewerHeadPic;

    /**
     * Created once by toggleFollow and reused for every later follow request.
     */
    private FollowApi.FollowListener followCallback;

    /**
     * Ids from the last non-empty admin list; it starts empty, so before the list arrives every
     * target counts as a non-admin.
     */
    private ArrayList<String> adminIds = new ArrayList<>();

    /**
     * Builds the dialog, attaches the bundle that setupViews reads later and shows it at once
     * under TAG; the bundle must be non-null because setupViews reads it without a check.
     */
    public static ViewerInfoDialog newInstance(FragmentManager fragmentManager, Bundle bundle) {
        ViewerInfoDialog instance = new ViewerInfoDialog();
        instance.setArguments(bundle);
        instance.show(fragmentManager, TAG);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Size and placement depend on isValidState(): when it holds, the landscape theme, END
        // gravity, the dialog_width_landscape width and full height; otherwise a bottom sheet as
        // wide as the screen and as tall as its content.
        Resources resources = LiveApplication.getInstance().getResources();
        return createDialog(R.layout.dialog_viewer_info, new DialogConfig()
                .setTheme(isValidState() ? R.style.CustomDialog_Landscape : R.style.CustomBottomDialog)
                .setCancelOnTouchOutside(true)
                .setGravity(isValidState() ? Gravity.END : Gravity.BOTTOM)
                .setWidth(isValidState() ? resources.getDimensionPixelSize(R.dimen.dialog_width_landscape) : ScreenUtil.screenWidth)
                .setHeight(isValidState() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setupViews() {
        // Every value comes from the argument bundle; missing strings come back null and missing
        // booleans false, so a caller that omits the gender flag gets the female icon.
        anchorId = getArguments().getString("args_anchor_id");
        viewerId = getArguments().getString("args_viewer_id");
        viewerName = getArguments().getString("args_viewer_name");
        viewerIsAnchor = getArguments().getBoolean("args_viewer_is_anchor");
        viewerIsAdmin = getArguments().getBoolean("args_viewer_is_admin");
        livingRoomId = getArguments().getString("args_viewer_living_room_id");
        viewerHeadPic = getArguments().getString("args_viewer_head_pic");

        boolean isLiving = getArguments().getBoolean("args_viewer_is_living");
        boolean isMale = getArguments().getBoolean("args_viewer_gender");

        // When set, the more button is hidden here and the connect button further down.
        boolean isUnionWatch = getArguments().getBoolean("args_union_anchor_watch_each_other");

        Activity activity = getActivity();

        moreButton = (ImageView) findView(R.id.iv_more);
        moreButton.setOnClickListener(this);
        if (isUnionWatch) {
            moreButton.setVisibility(View.GONE);
        }
        reportButton = (ImageView) findView(R.id.iv_report);
        reportButton.setOnClickListener(this);
        // Header button rules: on one's own card the whole bottom bar and both corner buttons are
        // hidden. With viewerIsAnchor or viewerIsAdmin the more button stays unless the card
        // belongs to anchorId, and viewerIsAnchor also hides report. In every other case only the
        // more button is hidden.
        if (com.cs.glive.common.level.UserProfile.getInstance().isCurrentUser(viewerId)) {
            findView(R.id.dialog_bottom_layout).setVisibility(View.GONE);

            // With the bottom bar gone, the fans/following block is moved to keep its spacing: a
            // 20dp bottom margin when isValidState() is false, or pinned to the parent bottom with
            // a 74dp margin when it holds.
            LinearLayout contribution = (LinearLayout) contentView.findViewById(R.id.ll_fans_follow_info);
            if (contribution != null) {
                if (!isValidState()) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contribution.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.bottomMargin = ScreenUtil.dip2px(20f);
                        contribution.setLayoutParams(layoutParams);
                    }
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contribution.getLayoutParams();
                    if (layoutParams != null) {
                        // Passing 0 as the anchor clears the ABOVE rule so ALIGN_PARENT_BOTTOM can
                        // take effect.
                        layoutParams.addRule(RelativeLayout.ABOVE, 0);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        layoutParams.bottomMargin = ScreenUtil.dip2px(74f);
                        contribution.setLayoutParams(layoutParams);
                    }
                }
            }
            moreButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.GONE);
        } else if (viewerIsAnchor || viewerIsAdmin) {
            if (viewerIsAnchor) {
                reportButton.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(viewerId) && viewerId.equals(anchorId)) {
                moreButton.setVisibility(View.GONE);
            }
        } else {
            moreButton.setVisibility(View.GONE);
        }
        avatarLayout = (AvatarLayout) findView(R.id.civ_viewer_avatar);
        anchorTitleIcon = (ImageView) findView(R.id.anchor_title_icon);

        // viewerBean is normally still null here; onLoaded calls setData again with the loaded
        // profile.
        avatarLayout.setData(viewerBean);
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With viewerIsAnchor set the avatar does nothing; otherwise a player host is
                // marked paused, the dialog closes and the profile page opens with source "8".
                if (!viewerIsAnchor) {
                    if (getActivity() instanceof LivePlayerActivity) {
                        ((LivePlayerActivity) getActivity()).isPaused = true;
                    }
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_room_dialog_data"));
                    dismiss();
                    UserProfileActivity.startWithSource(getActivity(), viewerId, "8");
                }
            }
        });
        nameText = (TextView) findView(R.id.tv_viewer_name);
        nameText.setText(viewerName == null ? "" : viewerName);

        genderImage = (GenderImageView) findView(R.id.iv_viewer_sex);
        genderImage.setImageResource(isMale ? R.drawable.ic_male : R.drawable.ic_female);

        livingTagLayout = (ViewGroup) findView(R.id.living_tag_layout);
        // The live tag is shown and clickable only when the bundle marks the user as live; a click
        // leads to showSwitchRoomDialog.
        if (isLiving) {
            livingTagLayout.setVisibility(View.VISIBLE);
            livingTagLayout.setOnClickListener(this);
            livingTag = (TagView) findView(R.id.tv_living_tag);
            livingTag.setLiveAnimColor(ContextCompat.getColor(getActivity(), R.color.white));
            livingTag.setAnimating(true);

        }

        levelText = (LevelTextView) findView(R.id.ltv_viewer_level);
        anchorLevelView = (AnchorLevelView) findView(R.id.ltv_viewer_anchor_level);
        medalLayout = (LinearLayout) contentView.findViewById(R.id.ll_viewer_medal);

        idText = (TextView) findView(R.id.tv_viewer_id);
        // Shows "ID null" when the bundle has no viewer id.
        idText.setText("ID " + viewerId);

        fansText = (TextView) findView(R.id.tv_fans);
        followingText = (TextView) findView(R.id.tv_following);

        connectButton = (ImageView) findView(R.id.tv_connect_or_profile);
        connectButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.colorHighlight));
        connectButton.setOnClickListener(this);
        // The same button means link-mic with viewerIsAnchor and mention otherwise, matching the
        // two branches of its click case.
        connectButton.setImageResource(viewerIsAnchor ? R.drawable.ic_live_connect : R.drawable.ic_live_chat);

        // The bottom bar's params may be LinearLayout or RelativeLayout params, so both types are
        // tried and only the matching one is edited.
        View bottomLayout = contentView.findViewById(R.id.dialog_bottom_layout);
        // margin bottom of connect/follow
        LinearLayout.LayoutParams lllayoutParams = null;
        RelativeLayout.LayoutParams rllayoutParams = null;
        ViewGroup.LayoutParams bottomLayoutParam = bottomLayout.getLayoutParams();
        if (bottomLayoutParam instanceof LinearLayout.LayoutParams){
            lllayoutParams = (LinearLayout.LayoutParams) bottomLayoutParam;
        } else if (bottomLayoutParam instanceof RelativeLayout.LayoutParams){
            rllayoutParams = (RelativeLayout.LayoutParams) bottomLayoutParam;
        }
        // With viewerIsAnchor and isValidState() the bar gets 40dp side margins and a 16dp bottom
        // margin and connect is hidden. Otherwise it gets 20dp sides, a 20dp bottom only when
        // isValidState() holds (0 otherwise), and connect is shown. The start/end calls repeat the
        // side values for RTL layouts.
        if (viewerIsAnchor && isValidState()) {
            if(lllayoutParams != null){
                lllayoutParams.setMargins(ScreenUtil.dip2px(40f), 0, ScreenUtil.dip2px(40f), ScreenUtil.dip2px(16f));
                RtlHelper.setMarginStartCompat(lllayoutParams, ScreenUtil.dip2px(40f));
                RtlHelper.setMarginEndCompat(lllayoutParams, ScreenUtil.dip2px(40f));
            }
            if(rllayoutParams != null){
                rllayoutParams.setMargins(ScreenUtil.dip2px(40f), 0, ScreenUtil.dip2px(40f), ScreenUtil.dip2px(16f));
                RtlHelper.setMarginStartCompat(rllayoutParams, ScreenUtil.dip2px(40f));
                RtlHelper.setMarginEndCompat(rllayoutParams, ScreenUtil.dip2px(40f));
            }
            connectButton.setVisibility(View.GONE);
        } else {
            if(lllayoutParams != null){
                lllayoutParams.setMargins(ScreenUtil.dip2px(20f), 0, ScreenUtil.dip2px(20f), isValidState() ? ScreenUtil.dip2px(20f) : 0);
                RtlHelper.setMarginStartCompat(lllayoutParams, ScreenUtil.dip2px(20f));
                RtlHelper.setMarginEndCompat(lllayoutParams, ScreenUtil.dip2px(20f));
            }
            if(rllayoutParams != null){
                rllayoutParams.setMargins(ScreenUtil.dip2px(20f), 0, ScreenUtil.dip2px(20f), isValidState() ? ScreenUtil.dip2px(20f) : 0);
                RtlHelper.setMarginStartCompat(rllayoutParams, ScreenUtil.dip2px(20f));
                RtlHelper.setMarginEndCompat(rllayoutParams, ScreenUtil.dip2px(20f));
            }
            connectButton.setVisibility(View.VISIBLE);
        }

        // These checks run after the VISIBLE set above so they can override it: a game or multi
        // room in the publisher, short-video playback and union watch all hide connect.
        if (activity != null && activity instanceof LivePublisherActivity) {
            LivePublisherActivity publisherActivity = (LivePublisherActivity) activity;
            if (publisherActivity.isGameRoom() || publisherActivity.isMultiRoom()) {
                connectButton.setVisibility(View.GONE);
            }
        }

        followButton = (ImageView) findView(R.id.tv_follow);
        followButton.setColorFilter(Color.WHITE);
        followButton.setOnClickListener(this);

        // The guardian row may be absent from the layout, so its listener is set only when the
        // view is found.
        View guardianLayout = findView(R.id.viewer_guardian);
        guardianImage = (ImageView) findView(R.id.guardian_img);
        if (guardianLayout != null) {
            guardianLayout.setOnClickListener(this);
        }

        if (activity != null && activity instanceof ShortVideoPlayActivity) {
            reportButton.setVisibility(View.GONE);
            connectButton.setVisibility(View.GONE);
        }
        if (isUnionWatch) {
            connectButton.setVisibility(View.GONE);
        }
        // Both requests answer asynchronously through onLoaded and onAvListResult; the admin list
        // is fetched only with viewerIsAnchor, so adminIds stays empty otherwise.
        UserApi.getUserInfo(viewerId, this);
        if (viewerIsAnchor) {
            AnchorApi.getAdministrators(this);
        }
    }

    @Override
    public void onAfterInit() {
        super.onAfterInit();
        // The guardian fetch runs only when isValidState() is false, so in the other layout
        // guardianBean stays null and the guardian click does nothing.
        if (!isValidState()) {
            GuardianTeamApi.fetchGroupInfo(viewerId, 0, this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The more button returns for an empty id or the current user's own id; with either
            // flag it opens the moderation chooser, otherwise a plain room report.
            case R.id.iv_more:
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_dialog_manage"));
                if (TextUtils.isEmpty(viewerId)) {
                    return;
                }

                if (viewerId.equals(com.cs.glive.common.level.UserProfile.getInstance().getUserId())) {
                    return;
                }

                if (viewerIsAnchor || viewerIsAdmin) {
                    showAdminOptions();
                } else {
                    ReportManager.getInstance().reportRoom(getActivity(), viewerId, LiveHelper.defaultRoomId);
                }
                break;

            case R.id.iv_report:
                if (TextUtils.isEmpty(viewerId)) {
                    return;
                }

                // Reporting the room's anchor uses the callback variant, whose choice
                // reportListener turns into a typed report; anyone else gets the plain report.
                if (viewerId.equals(anchorId)) {
                    ReportManager.getInstance().reportRoomWithCallback(getActivity(), viewerId, LiveHelper.defaultRoomId, reportListener);
                } else {
                    ReportManager.getInstance().reportRoom(getActivity(), viewerId, LiveHelper.defaultRoomId);
                }

                break;

            case R.id.living_tag_layout:
                showSwitchRoomDialog();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_grouplive_living"));
                break;

            case R.id.tv_connect_or_profile:
                // Link-mic checks run in this order and stop at the first failure, each with its
                // own toast: device support, loaded profile, target level at least 5, robot
                // profile, self, own level at least 5, then the publisher's state. For example, a
                // target at level 4 only gets link_mic_user_not_over_level_five.
                if (viewerIsAnchor) { // 主播
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_dialog_connect"));
                    if (!LinkMicSupport.isSupported()) {
                        ToastUtils.showToastRes(R.string.link_mic_device_not_support);
                        return;
                    }
                    if (viewerBean == null) {
                        return;
                    }
                    if (viewerBean.getLevel() < 5) {
                        ToastUtils.showToastRes(R.string.link_mic_user_not_over_level_five);
                        return;
                    }
                    // A robot target closes the dialog right away and queues the rejection toast
                    // 2000 ms later on the clicked view.
                    if (connectRejected) {
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToastRes(R.string.tip_reject_connect);
                            }
                        }, 2000);
                        dismiss();
                        return;
                    }
                    if (com.cs.glive.common.level.UserProfile.getInstance().isCurrentUser(viewerId)) {
                        return;
                    }
                    if (com.cs.glive.common.level.UserProfile.getInstance().getLevel() < 5) {
                        ToastUtils.showToastRes(R.string.link_mic_limit_over_level_five);
                        return;
                    }

                    // Only a publisher host can invite: the invite goes through updateUserState,
                    // the dialog closes, then refreshLinkState redraws the link state. Other hosts
                    // fall through with no action.
                    Activity activity = getActivity();
                    if (activity != null && activity instanceof LivePublisherActivity) {
                        LivePublisherActivity publisherActivity = (LivePublisherActivity) activity;
                        if (!publisherActivity.isConnectEnabled()) {
                            ToastUtils.showToastRes(R.string.anchor_link_mic_close_toast);
                            return;
                        }
                        if (!publisherActivity.checkLiveTag(viewerId)) {
                            ToastUtils.showToastRes(R.string.link_mic_user_not_in_room);
                            return;
                        }
                        if (!publisherActivity.canShowConnect()) {
                            ToastUtils.showToastRes(R.string.link_mic_on_the_line_can_not_respond);
                            return;
                        }
                        publisherActivity.updateUserState(new UserInfo(viewerBean.getId2(), viewerBean.getName(), viewerBean.getAvatar(), viewerBean.getLevel()), true);
                        dismiss();
                        publisherActivity.refreshLinkState();
                    }

                } else { // 用户
                    // Mention path: the dialog closes first, then the player or fake-video host
                    // inserts the name; viewerName is the bundle value until onLoaded replaces it
                    // with the profile name.
                    dismiss();
                    Activity activity = getActivity();
                    if (activity != null) {
                        if (activity instanceof LivePlayerActivity) {
                            ((LivePlayerActivity) activity).mentionUser(viewerName);
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_room_dialog_at"));
                        } else if (activity instanceof LiveFakeVideoActivity) {
                            ((LiveFakeVideoActivity) activity).showAtText(viewerName);
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_room_dialog_at"));
                        }
                    }
                }
                break;

            case R.id.tv_follow:
                // Following oneself is refused with a toast.
                if (com.cs.glive.common.level.UserProfile.getInstance().isCurrentUser(viewerId)) {
                    ToastUtils.showToastRes(R.string.tip_follow_self);
                    return;
                }
                // Following takes one tap; unfollowing first asks for confirmation, and
                // toggleFollow runs only from the confirm button.
                if (!isFollowing) {
                    toggleFollow();
                    if (viewerIsAnchor) {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_dialog_followcli"));
                    } else {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_room_dialog_followcli"));
                    }
                } else {
                    final CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.addTitleAndMessage(getString(R.string.live_remind), getString(R.string.unfollow_dialog_content));
                    dialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleFollow();
                            if (viewerIsAnchor) {
                                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_dialog_cancelcli"));
                            } else {
                                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_room_dialog_cancelcli"));
                            }
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
                break;
            // Opens the top guardian's profile only when the host is alive, guardian data with a
            // top member has arrived and viewerIsAnchor is not set.
            case R.id.viewer_guardian:
                if (!SystemHelper.isActivityAlive(getActivity()) || guardianBean == null
                        || guardianBean.getTopMember() == null || viewerIsAnchor) {
                    return;
                }
                UserProfileActivity.startWithSource(getActivity(), guardianBean.getTopMember().getUserId(), "8");
                break;
        }
    }

    /**
     * Requests the opposite of the current isFollowing for viewerId; the field flips only in the
     * success callback, so a failed request leaves it and the button unchanged. Example: with
     * isFollowing false it calls setFollowing(true); on success the button takes the unfollow
     * background and done icon, the host hears true and the field becomes true.
     */
    private void toggleFollow() {
        if (followCallback == null) {
            followCallback = new FollowApi.FollowListener() {
                @Override
                public void onFollowChanged(String userId, boolean isFollowing, boolean isFollowingEachOther) {
                    // Skips all UI work once the fragment is no longer added; the images are
                    // chosen from the field's old value, before it is flipped below.
                    if (isAdded()) {
                        followButton.setBackgroundResource(ViewerInfoDialog.this.isFollowing ? R.drawable.selector_btn_follow : R.drawable.selector_btn_unfollow);
                        followButton.setImageResource(ViewerInfoDialog.this.isFollowing ? R.drawable.ic_user_follow : R.drawable.ic_self_edit_avatar_done);
                        // Hosts that implement FollowStateListener get the new state, which is the
                        // negation of the field's value at this point.
                        if (getActivity() instanceof FollowStateListener) {
                            ((FollowStateListener) getActivity()).onFollowStateChanged(viewerId, !ViewerInfoDialog.this.isFollowing);
                        }
                        ViewerInfoDialog.this.isFollowing = !ViewerInfoDialog.this.isFollowing;
                        ToastUtils.showToastRes(R.string.success);
                        // This is the callback's own isFollowing parameter, not the field; only a
                        // follow, not an unfollow, adds one to the host presenter's
                        // ANCHOR_FOLLOWING_COUNT task progress.
                        if (isFollowing) {
							if (getActivity() != null
									&& getActivity() instanceof LiveViewHost) {
								((LiveViewHost) getActivity()).getPresenter().addTaskProgress(
										"ANCHOR_FOLLOWING_COUNT", 1);
							}
                        }
                    }
                }

                @Override
                public void setRelativeFail(int errorCode) {
                    // Failure only shows a toast; state and button stay as they were.
                    ToastUtils.showToastRes(R.string.fail);
                }
            };
        }
        FollowApi.setFollowing(!isFollowing, viewerId, followCallback);
    }

    @Override
    public void onLoaded(final UserProfile viewerBean) {
        if (viewerBean == null) {
            return;
        }
        this.viewerBean = viewerBean;
        // The robot flag is the only source of connectRejected.
        connectRejected = viewerBean.isRobot();
        avatarLayout.setData(this.viewerBean);
        ImageLoader.loadImage(getActivity(), viewerBean.getAnchorTitleIcon(), anchorTitleIcon);
        viewerName = viewerBean.getName();
        nameText.setText(viewerBean.getName() == null ? "" : viewerBean.getName());
        genderImage.setGender(viewerBean.getGender());
        levelText.setLevel(viewerBean.getLevel());
        anchorLevelView.setLevel(viewerBean.getAnchorLevel());
        // Badges are rebuilt from scratch on each load: a fans badge becomes a 54x16dp
        // FansBadgeView showing its level and name, every other badge a 24dp square image, each
        // with a 6dp end margin.
        medalLayout.removeAllViews();
        for (BadgeInfo badge : viewerBean.getBadges()) {
            if (!PrivilegeItem.ItemType.FANS_BADGE.getType().equals(badge.getItemType())) {
                ImageView badgeView = new ImageView(medalLayout.getContext());
                ImageLoader.loadFragmentImage(this, badge.getImgUrl(), badgeView);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dip2px(24), ScreenUtil.dip2px(24));
                lp.setMargins(0,0, ScreenUtil.dip2px(6), 0);
                RtlHelper.setMarginEndCompat(lp, ScreenUtil.dip2px(6));
                medalLayout.addView(badgeView, lp);
            } else {
                // 粉丝勋章
                FansBadgeView fansBadgeView =  (FansBadgeView) LayoutInflater.from(medalLayout.getContext())
                        .inflate(R.layout.view_fans_badge, null, false);
                fansBadgeView.setContribution(badge.getLevel(), badge.getBadgeName());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dip2px(54), ScreenUtil.dip2px(16));
                lp.gravity = Gravity.CENTER_VERTICAL;
                lp.setMargins(0,0, ScreenUtil.dip2px(6), 0);
                RtlHelper.setMarginEndCompat(lp, ScreenUtil.dip2px(6));
                medalLayout.addView(fansBadgeView, lp);
            }
        }

        fansText.setText(TextHelper.formatCount(viewerBean.getFansCount()));
        followingText.setText(TextHelper.formatCount(viewerBean.getFollowingCount()));
        // Either follow flag marks the user as followed; this only ever sets the state to true, so
        // a later load never clears it.
        if (viewerBean.isFollowing() || viewerBean.isFollowingEachOther()) {
            isFollowing = true;
            followButton.setBackgroundResource(R.drawable.selector_btn_unfollow);
            followButton.setImageResource(R.drawable.ic_self_edit_avatar_done);
        }
    }

    /**
     * Builds the chooser for the current flags: viewerIsAnchor gives four items (admin toggle,
     * mute, kick, block); viewerIsAdmin gives mute and kick, or goes straight to reporting the
     * anchor; anything else gives a single report item. Each pick dismisses the chooser before
     * acting.
     */
    private void showAdminOptions() {
        optionDialog = new CustomDialog(getActivity());
        String[] options;
        DialogInterface.OnClickListener listener;
        if (viewerIsAnchor) {
            // The first label reads remove or set admin depending on whether the target is in the
            // current adminIds.
            boolean isAdministrator = adminIds != null && adminIds.contains(viewerId);
            options = new String[]{
                    getString(isAdministrator ? R.string.option_remove_administrator : R.string.option_as_the_administrator),
                    getString(R.string.option_mute),
                    getString(R.string.option_kick_out_room),
                    getString(R.string.option_join_block_list),
            };
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    optionDialog.dismiss();
                    int actionType = -1;
                    // The chooser index maps to the action codes of showActionConfirm: 0 → 3, 1 →
                    // 1, 2 → 4, 3 → 2. For example, picking the third row (index 2) asks to
                    // confirm a kick.
                    switch (which) {
                        case 3:
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_dialog_blocked"));
                            actionType = 2; // block
                            break;
                        case 2:
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_dialog_out"));
                            actionType = 4; // kick out
                            break;
                        case 1:
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_dialog_mute"));
                            actionType = 1; // disable speak
                            break;
                        case 0:
                            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_dialog_asadm"));
                            actionType = 3; // set or remove administrator
                            break;
                        default:
                            break;
                    }

                    if (actionType != -1) {
                        showActionConfirm(actionType);
                    }
                }
            };
        } else if (viewerIsAdmin) {
            // An admin acting on the anchor's card gets the report flow with reportListener and
            // returns before any chooser is shown.
            if (viewerId.equals(anchorId)) {
                ReportManager.getInstance().reportRoomWithCallback(getActivity(), viewerId,
                        LiveHelper.defaultRoomId, reportListener);
                return;
            } else {
                options = new String[]{
                        getString(R.string.option_mute),
                        getString(R.string.option_kick_out_room)
                };
            }
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    optionDialog.dismiss();
                    // Here index 0 is mute (code 1) and index 1 is kick (code 4).
                    switch (which) {
                        case 1:
                            showActionConfirm(4); // kick out
                            break;
                        case 0:
                            showActionConfirm(1); // disable speak
                            break;
                        default:
                            break;
                    }
                }
            };
        } else {
            options = new String[] {
                    getString(R.string.option_report),
            };

            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The single item starts the plain room report.
                    optionDialog.dismiss();
                    switch (which) {
                        case 0:
                            ReportManager.getInstance().reportRoom(getActivity(), viewerId, LiveHelper.defaultRoomId);
                            break;
                        default:
                            break;
                    }

                }
            };
        }

        // The chooser is shown before its items and listener are set; no item is preselected and
        // the buttons are hidden, so the choice is made in the list itself.
        optionDialog.show();
        optionDialog.setSingleChoiceItems(options, -1, false);
        optionDialog.setNegativeListener(listener);
        optionDialog.hideButtons();
    }

    /**
     * actionType: 1 disable speak, 2 block, 3 set or remove administrator, 4 kick out.
     */
    private void showActionConfirm(final int actionType) {
        // Without a host activity nothing is shown.
        if (getActivity() == null) {
            return;
        }
        final CustomDialog dialog = new CustomDialog(getActivity());
        String message = "";
        String selectIndex = "";
        // Each code picks the confirm text and a stats index string for showWithStats: 2 → "1", 1
        // → "2", 4 → "3", 3 → "4"; any other code leaves both empty.
        switch (actionType) {
            case 2:
                message = getString(R.string.remind_dialog_block_user);
                selectIndex = "1";
                break;
            case 1:
                message = getString(R.string.remind_dialog_disable_speak);
                selectIndex = "2";
                break;
            case 4:
                message = getString(R.string.remind_dialog_kick_out_room);
                selectIndex = "3";
                break;
            case 3:
                // The admin text, like the action below, is chosen from adminIds as it stands when
                // this runs.
                boolean isAdmin = adminIds != null && adminIds.contains(viewerId);
                message = getString(isAdmin ? R.string.remind_dialog_remove_the_admin : R.string.remind_dialog_as_the_admin);
                selectIndex = "4";
                break;
        }

        dialog.showWithStats(selectIndex, "5");
        dialog.setCanceledOnTouchOutside(true);
        dialog.addTitleAndMessage(getActivity().getResources().getString(R.string.live_remind), message);

        dialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Actions run only on the matching host: block and admin toggle need the
                // publisher, mute needs the publisher with viewerIsAnchor or the player with
                // viewerIsAdmin, and kick goes to LiveRoomApi, whose result arrives in
                // actionCallback.
                switch (actionType) {
                    case 2:
                        if (getActivity() instanceof LivePublisherActivity) {
                            ((LivePublisherActivity) getActivity()).blockUser(viewerId);
                            dismiss();
                        }
                        break;
                    case 1:
                        // The mute time is saved before muteUser is called.
                        if (viewerIsAnchor) {
                            if (getActivity() instanceof LivePublisherActivity) {
                                recordSpeakDisabled(viewerId);
                                ((LivePublisherActivity) getActivity()).muteUser(viewerId, viewerName);
                            }
                        } else if (viewerIsAdmin) {
                            // An admin cannot mute or kick another admin; the early return also
                            // skips the dialog.dismiss() at the end, so the confirm stays open
                            // behind the toast.
                            if (adminIds.contains(viewerId)) {
                                ToastUtils.showToastRes(R.string.tip_administrator);
                                return;
                            }
                            if (getActivity() instanceof LivePlayerActivity) {
                                ((LivePlayerActivity) getActivity()).reportSubscription(anchorId, viewerId, viewerName);
                            }
                        }
                        break;
                    case 4:
                        if (viewerIsAnchor) {
                            LiveRoomApi.kickOutUser(viewerId, LiveHelper.defaultRoomId, actionCallback);
                        } else if (viewerIsAdmin) {
                            if (adminIds.contains(viewerId)) {
                                ToastUtils.showToastRes(R.string.tip_administrator);
                                return;
                            }
                            LiveRoomApi.kickOutUser(viewerId, LiveHelper.defaultRoomId, actionCallback);
                        }
                        break;
                    case 3:
                        // Toggles admin status: a current admin is removed, anyone else is made
                        // admin, under the name shown in nameText.
                        boolean isAdmin = adminIds != null && adminIds.contains(viewerId);
                        if (getActivity() == null || !(getActivity() instanceof LivePublisherActivity)) {
                            break;
                        }
                        ((LivePublisherActivity) getActivity()).setAdministrator(!isAdmin, viewerId, nameText.getText().toString());
                        dismiss();
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Stores the current time in milliseconds under the user's id in the sp_publish_disable_speak
     * preferences, via putLongCommit.
     */
    private void recordSpeakDisabled(String userId) {
        PrefsHelper.getInstance("sp_publish_disable_speak").putLongCommit(userId, System.currentTimeMillis());
    }

    /**
     * Result of kickOutUser. On completion the host is told who removed whom: the current user's
     * id with viewerIsAnchor and a publisher host, or anchorId with viewerIsAdmin and a player
     * host, and the dialog closes in those cases. The success toast shows on every completion.
     */
    private NetworkManager.ErrorCallback actionCallback = new NetworkManager.ErrorCallback() {
        @Override
        public void onComplete() {
            if (viewerIsAnchor) {
                if (getActivity() instanceof LivePublisherActivity) {
                    ((LivePublisherActivity) getActivity()).onUserKickedOut(com.cs.glive.common.level.UserProfile.getInstance().getUserId(),
                            viewerId, viewerName);
                    dismiss();
                }
            } else if (viewerIsAdmin) {
                if (getActivity() instanceof LivePlayerActivity) {
                    ((LivePlayerActivity) getActivity()).onUserKickedOut(anchorId, viewerId, viewerName);
                    dismiss();
                }
            }
            ToastUtils.showToastRes(R.string.success);
        }

        @Override
        public void onError(int error, String message) {
            ToastUtils.showToastRes(R.string.fail);
        }
    };

    @Override
    public void onAvListResult(final ArrayList<LiveUserInfo> admin, String type, String anchorId) {
        if (admin != null && !admin.isEmpty()) {
            adminIds = new ArrayList<>();
            for (LiveUserInfo user : admin) {
                adminIds.add(user.getId2());
            }
            if (adminIds.contains(viewerId) && !viewerIsAnchor) {
                moreButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles the anchor report choice only in a player host: the dialog closes first, then
     * indices 0–4 map to PORNOGRAPHIC, ADV, SWINDLE, HARASS and OTHERS and are sent with
     * sendReport(2, ...); any other index closes without sending.
     */
    DialogInterface.OnClickListener reportListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (getActivity() instanceof LivePlayerActivity) {
                dismiss();
                String type;
                switch (which) {
                    case 4:
                        type = "OTHERS";
                        break;
                    case 3:
                        type = "HARASS";
                        break;
                    case 2:
                        type = "SWINDLE";
                        break;
                    case 1:
                        type = "ADV";
                        break;
                    case 0:
                        type = "PORNOGRAPHIC";
                        break;
                    default:
                        return;
                }
                ((LivePlayerActivity) getActivity()).sendReport(2, viewerId, type);
            }
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closes the chooser together with this dialog so it is not left open on its own.
        dismissOptionDialog();
        super.onDismiss(dialog);
    }

    public void dismissOptionDialog() {
        // Clearing the reference makes repeated calls do nothing.
        if (optionDialog != null) {
            optionDialog.dismiss();
            optionDialog = null;
        }
    }

    @Override
    public void onGroupInfoLoaded(GuardianTeamBean guardianTeamBean, int groupType) {
        if (guardianImage == null) {
            return;
        }
        guardianBean = guardianTeamBean;
        if (guardianTeamBean.getTopMember() != null) {
            ImageLoader.loadFragmentPlaceholderImage(this, guardianTeamBean.getTopMember().getAvatarUrl(),
                    R.drawable.default_guardian_small, guardianImage);
        }
    }

    /**
     * Fetch errors are ignored, leaving guardianBean null and the guardian click inactive.
     */
    @Override
    public void onGroupInfoError(int error, String message) {

    }

    /**
     * Asks before jumping to the shown user's live room, naming them by viewerName or, if that is
     * empty, viewerId. Confirm closes the prompt; only a player host with a non-empty livingRoomId
     * then closes this dialog and calls switchRoom with the room id and head picture. The click is
     * tracked in every case.
     */
    private void showSwitchRoomDialog() {
        if (getActivity() == null) {
            return;
        }
        final CustomDialog dialog = new CustomDialog(getActivity());
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        Resources resources = getActivity().getResources();
        String name = TextUtils.isEmpty(viewerName) ? viewerId : viewerName;
        dialog.addTitleAndMessage(resources.getString(R.string.live_remind),
                resources.getString(R.string.pk_union_switch_room_tips, name));
        dialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (getActivity() != null && (getActivity() instanceof LivePlayerActivity) && !TextUtils.isEmpty(livingRoomId)) {
                    dismiss();

                    ((LivePlayerActivity) getActivity()).switchRoom(livingRoomId, viewerHeadPic);
                }

                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_pk_confirm_jump_click"));
            }
        });
        dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Errors reported here are ignored; the card keeps what it already shows.
     */
    @Override
    public void onError9(int error, String message) {

    }

    /**
     * Failures reported here are ignored as well; nothing on the card changes.
     */
    @Override
    public void onFailure(String code, String message) {

    }
}
