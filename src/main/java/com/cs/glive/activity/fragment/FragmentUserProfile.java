/*
 * Shows one user's profile page and lets the viewer follow, block, report, chat with, or open
 * related screens for that user. The user id comes from the fragment arguments or from reloadUser;
 * a cached profile from LiveDataStore is drawn first, then UserApi, ShortVideoApi and the guardian
 * and contribution layouts refresh it over the network, with the results arriving through the
 * callback methods this class implements. Every render goes through renderUserInfo, which stores
 * the profile in userInfo and the room in roomInfo, and most later actions read those two fields.
 * Follow and block requests report back through static callback classes that hold the fragment
 * weakly, update the relationship, the cache and the button, and broadcast the change.
 */
package com.cs.glive.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.activity.ContributionListActivity;
import com.cs.glive.activity.EditProfileActivity;
import com.cs.glive.activity.FollowListActivity;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.api.FollowApi;
import com.cs.glive.api.GuardianTeamApi;
import com.cs.glive.api.ShortVideoApi;
import com.cs.glive.api.UserApi;
import com.cs.glive.app.callback.ShortVideoCallback;
import com.cs.glive.app.guardianteam.activity.GuardianTeamDetailsActivity;
import com.cs.glive.app.guardianteam.activity.GuardianTeamJoinActivity;
import com.cs.glive.app.guardianteam.bean.GuardianTeamBean;
import com.cs.glive.app.live.bean.BadgeInfo;
import com.cs.glive.app.live.bean.LivePreviewScheduleBean;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.app.live.view.TagView;
import com.cs.glive.app.live.view.UserProfileBadgeLayout;
import com.cs.glive.app.live.view.UserProfileVideosLayout;
import com.cs.glive.app.shortmsg.ui.ChatActivity;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.play.activity.UserVideoListActivity;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.database.LiveDataStore;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.dialog.MenuPopWindow;
import com.cs.glive.manager.ActTaskManager;
import com.cs.glive.manager.ReportManager;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.TintBitmapDrawable;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.AnchorLevelView;
import com.cs.glive.view.GenderImageView;
import com.cs.glive.view.LevelTextView;
import com.cs.glive.view.MediumAppCompatTextView;
import com.cs.glive.view.MediumTextView;
import com.cs.glive.view.MineContributeLayout;
import com.cs.glive.view.MyGuardianLayout;
import com.cs.glive.view.PullScrollView;
import com.cs.glive.view.dialog.CustomDialog;
import com.cs.glive.view.dialog.TipDialog;
import com.cs.glive.view.effect.EffectImageView;
import com.tencent.TIMConversationType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for short-video, guardian-team, user-info and pull/scroll
 * results, so every network answer comes back to one of its override methods.
 */
public class FragmentUserProfile extends Fragment
		implements View.OnClickListener, ShortVideoCallback, GuardianTeamApi.GroupInfoListener, UserApi.UserInfoCallback, PullScrollView.OnPullListener
{

	/**
	 * Set only in onCreate when arguments exist, and cleared whenever a video list arrives, so
	 * once videos have loaded, later onStart calls stop re-reading the cache and reloading videos.
	 */
	private boolean needsReload;
	private PullScrollView scrollView;
	private ImageView titleBgView;
	private EffectImageView menuView;
	private EffectImageView editView;
	private EffectImageView backView;
	private TagView liveTagView;
	private RelativeLayout userInfoLayout;
	private ImageView avatarView;
	private View blurLayout;
	private TextView idView;
	private TextView nameView;
	private TextView locateView;
	private GenderImageView genderView;
	private LevelTextView levelView;
	private AnchorLevelView anchorLevelView;
	private UserProfileBadgeLayout badgeLayout;
	private ImageView anchorTitleView;
	private ImageView issueTitleView;
	private ConstraintLayout predictionLayout;
	private ImageView predictAvatarView;
	private LinearLayout goViewLayout;
	private TextView predictionTitleView;
	private TextView predictionContentView;
	private TagView predictionLiveTagView;
	private RelativeLayout followLayout;
	private RelativeLayout fansLayout;
	private MediumAppCompatTextView followCountView;
	private MediumAppCompatTextView fansCountView;
	private MyGuardianLayout guardianLayout;
	private MineContributeLayout contributeLayout;
	private UserProfileVideosLayout userVideosLayout;
	private View videoDivider;
	private TextView personalDescView;
	private LinearLayout operationLayout;
	private MediumTextView followButton;
	private MediumTextView contactButton;

	/**
	 * Id of the profile being shown, from the "user_id" argument or reloadUser; every API call and
	 * launched screen uses it.
	 */
	private String userId;
	/**
	 * Latest profile, from the cache or the network; stays null until one of them supplies it, and
	 * most actions return early while it is null.
	 */
	private UserProfile userInfo;
	/**
	 * Re-read from userInfo.getRoom() on each render; renderLiveStatus, the live tag and the
	 * preview card all depend on it.
	 */
	private RoomBean roomInfo;
	/**
	 * True when userId matches the logged-in user; it picks the "mine" endpoints and hides the
	 * menu, guardian section and follow/contact bar.
	 */
	private boolean isSelf;
	/**
	 * Defaults to true; the "can_start_live_play" argument can turn it off, which makes
	 * enterLiveRoom a no-op.
	 */
	private boolean canStartLivePlay = true;
	private BackListener listener;

	/**
	 * Without arguments userId stays null and needsReload stays false, so onStart and onResume
	 * skip all loading.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_otheruser_page_check"));
			userId = getArguments().getString("user_id");
			isSelf = userId.equals(com.cs.glive.common.level.UserProfile.getInstance().getUserId());
			canStartLivePlay = getArguments().getBoolean("can_start_live_play", true);
			needsReload = true;
		}
	}

	/**
	 * Views are bound before initViews and bindClickListeners because both read the bound fields.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_user_profile, container, false);
		bindViews(root);
		initViews(root);
		bindClickListeners();
		return root;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The cache lookup can return null; renderUserInfo ignores null, so a first-time profile
		// keeps the layout defaults until onLoaded brings network data.
		if (needsReload && !TextUtils.isEmpty(userId))
		{
			userInfo = LiveDataStore.getInstance().queryUserInfo(userId);
			renderUserInfo(userInfo);
			loadVideos();
		}
	}

	/**
	 * Runs on every resume, so edits, follows or unfollows made in screens opened from here show
	 * when the user returns.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (TextUtils.isEmpty(userId))
		{
			return;
		}
		loadRelation();
	}

	/**
	 * Switches this fragment to another user in place, reusing the same views.
	 */
	public void reloadUser(String userId)
	{
		EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_otheruser_page_check"));
		if (TextUtils.isEmpty(userId))
		{
			return;
		}

		// Before the view exists the new id is dropped rather than stored, since rendering needs
		// the bound views.
		if (getView() == null || nameView == null)
		{
			return;
		}

		this.userId = userId;
		isSelf = this.userId.equals(com.cs.glive.common.level.UserProfile.getInstance().getUserId());
		userInfo = LiveDataStore.getInstance().queryUserInfo(this.userId);
		renderUserInfo(userInfo);
		loadVideos();
		// When not resumed, the next onResume calls loadRelation with the new id instead.
		if (isResumed())
		{
			loadRelation();
		}
	}

	/**
	 * Both branches pass 0L and 5 and report to onVideoListLoaded or onError9 on this fragment.
	 */
	private void loadVideos()
	{
		if (isSelf)
		{
			ShortVideoApi.loadMine(0L, 5, this);
		}
		else
		{
			ShortVideoApi.loadOtherUserVideos(0L, 5, userId, this);
		}
	}

	/**
	 * Profile data comes back in onLoaded; the guardian team is fetched only for other users
	 * because renderUserInfo hides that section for yourself, while contribution loads for both.
	 */
	private void loadRelation()
	{
		if (isSelf)
		{
			UserApi.getMyInfo(this);
		}
		else
		{
			UserApi.getUserInfo(userId, this);
		}

		if (!isSelf)
		{
			guardianLayout.loadGuardianTeam(userId);
		}

		contributeLayout.loadContribution(userId);
	}

	private void bindViews(View root)
	{
		scrollView = root.findViewById(R.id.scroll_view);
		titleBgView = root.findViewById(R.id.iv_title_bg);
		menuView = root.findViewById(R.id.iv_profile_menu);
		editView = root.findViewById(R.id.iv_profile_edit);
		backView = root.findViewById(R.id.iv_back);
		liveTagView = root.findViewById(R.id.live_tag);
		userInfoLayout = root.findViewById(R.id.layout_user_info);
		avatarView = root.findViewById(R.id.iv_avatar);
		blurLayout = root.findViewById(R.id.layout_user_profile_blur);
		idView = root.findViewById(R.id.tv_id);
		nameView = root.findViewById(R.id.tv_name);
		locateView = root.findViewById(R.id.tv_locate);
		genderView = root.findViewById(R.id.iv_gender);
		levelView = root.findViewById(R.id.tv_level);
		anchorLevelView = root.findViewById(R.id.view_anchor_level);
		badgeLayout = root.findViewById(R.id.layout_badges);
		anchorTitleView = root.findViewById(R.id.iv_anchor_title);
		issueTitleView = root.findViewById(R.id.iv_issue_title);
		predictionLayout = root.findViewById(R.id.prediction_layout);
		predictAvatarView = root.findViewById(R.id.iv_predict_avatar);
		goViewLayout = root.findViewById(R.id.layout_go_view);
		predictionTitleView = root.findViewById(R.id.tv_prediction_title);
		predictionContentView = root.findViewById(R.id.tv_prediction_content);
		predictionLiveTagView = root.findViewById(R.id.prediction_live_tag);
		followLayout = root.findViewById(R.id.layout_follow);
		fansLayout = root.findViewById(R.id.layout_fans);
		followCountView = root.findViewById(R.id.tv_follow_count);
		fansCountView = root.findViewById(R.id.tv_fans_count);
		guardianLayout = root.findViewById(R.id.layout_guardian);
		contributeLayout = root.findViewById(R.id.layout_contribute);
		userVideosLayout = root.findViewById(R.id.layout_user_videos);
		videoDivider = root.findViewById(R.id.divider_video);
		personalDescView = root.findViewById(R.id.tv_personal_dec);
		operationLayout = root.findViewById(R.id.layout_user_operation);
		followButton = root.findViewById(R.id.tv_follow_btn);
		contactButton = root.findViewById(R.id.tv_contact_btn);
	}

	/**
	 * Static setup that does not depend on loaded profile data; it runs once per view creation.
	 */
	private void initViews(View root)
	{
		// Hands the avatar block to the scroll view as its header; pull progress then arrives in
		// onPullRatio.
		scrollView.setHeader(root.findViewById(R.id.layout_avatar));

		menuView.setMask(ContextCompat.getDrawable(getActivity(), R.drawable.bg_circle_event));
		editView.setMask(ContextCompat.getDrawable(getActivity(), R.drawable.bg_circle_event));
		backView.setMask(ContextCompat.getDrawable(getActivity(), R.drawable.bg_circle_event));

		// The back icon starts tinted white; onScrolled swaps it for the untinted one once the
		// title background is fully opaque.
		backView.setImageDrawable(TintBitmapDrawable.getTintedDrawable(getResources(), R.drawable.ic_common_back, 0xFFFFFFFF));
		// Shows the raw userId until renderUserInfo replaces it with getId2().
		idView.setText("ID:" + userId);
		nameView.setMaxWidth(com.gau.go.gostaticsdk.f.b.c_3 - com.gau.go.gostaticsdk.f.b.a(100f));
		// Hides the child with id ic_mine_contribute inside both the guardian and the contribution
		// layouts.
		guardianLayout.findViewById(R.id.ic_mine_contribute).setVisibility(View.GONE);
		contributeLayout.findViewById(R.id.ic_mine_contribute).setVisibility(View.GONE);
		predictionLiveTagView.setLiveAnimColor(ContextCompat.getColor(getContext(), R.color.white));
	}

	private void bindClickListeners()
	{
		scrollView.setOnDropDownListener(this);
		backView.setOnClickListener(this);
		menuView.setOnClickListener(this);
		editView.setOnClickListener(this);
		liveTagView.setOnClickListener(this);
		issueTitleView.setOnClickListener(this);
		anchorTitleView.setOnClickListener(this);
		predictionLayout.setOnClickListener(this);
		followLayout.setOnClickListener(this);
		fansLayout.setOnClickListener(this);
		contributeLayout.setOnClickListener(this);
		guardianLayout.setOnClickListener(this);
		userVideosLayout.setOnClickListener(this);
		followButton.setOnClickListener(this);
		contactButton.setOnClickListener(this);
	}

	/**
	 * Called from onStart, reloadUser and onLoaded; it writes userInfo and roomInfo before
	 * drawing, so every later click works on the last rendered profile.
	 */
	private void renderUserInfo(UserProfile user)
	{
		if (user == null)
		{
			return;
		}

		userInfo = user;
		// roomInfo has to be assigned before renderLiveStatus, which reads it.
		roomInfo = userInfo.getRoom();
		renderLiveStatus();
		ImageLoader.loadCroppedImage(getActivity(), userInfo.getAvatar(), R.drawable.avatar_default, avatarView);
		ImageLoader.loadRoundedImageWithMargin(getContext(), userInfo.getAvatar(), R.drawable.circle_avatar_default, predictAvatarView,
				com.gau.go.gostaticsdk.f.b.a(21f), 0);
		nameView.setText(userInfo.getName());
		idView.setText("ID:" + userInfo.getId2());
		genderView.setGender(userInfo.getGender());
		levelView.setLevel(userInfo.getLevel());
		anchorLevelView.setLevel(userInfo.getAnchorLevel());
		// A hideLocation of 1 hides the line; otherwise the profile location wins over the room
		// location, and when both are empty the view is shown with whatever text it already had.
		if (userInfo.getHideLocation() == 1)
		{
			locateView.setVisibility(View.GONE);
		}
		else
		{
			if (!TextUtils.isEmpty(userInfo.getLocation()))
			{
				locateView.setText(userInfo.getLocation());
			}
			else if (userInfo.getRoom() != null && !TextUtils.isEmpty(userInfo.getRoom().getLocation()))
			{
				locateView.setText(userInfo.getRoom().getLocation());
			}

			locateView.setVisibility(View.VISIBLE);
		}

		if (userInfo.getAnchorTitle() != null)
		{
			ImageLoader.loadImage(getActivity(), userInfo.getAnchorTitle().getIcon(), anchorTitleView);
			anchorTitleView.setVisibility(View.VISIBLE);
		}
		else
		{
			anchorTitleView.setVisibility(View.GONE);
		}

		if (userInfo.getAnchorIssueTitle() != null)
		{
			ImageLoader.loadImage(getActivity(), userInfo.getAnchorIssueTitle().getIcon(), issueTitleView);
			issueTitleView.setVisibility(View.VISIBLE);
		}
		else
		{
			issueTitleView.setVisibility(View.GONE);
		}

		// Because setOnClickListener makes a view clickable, these calls only hold because
		// rendering starts after bindClickListeners; a count of 0 blocks opening an empty list,
		// while 3 lets the tap open FollowListActivity.
		followCountView.setText("" + userInfo.getFollowingCount());
		if (userInfo.getFollowingCount() == 0L)
		{
			followLayout.setClickable(false);
		}
		else
		{
			followLayout.setClickable(true);
		}

		fansCountView.setText("" + userInfo.getFansCount());
		if (userInfo.getFansCount() == 0L)
		{
			fansLayout.setClickable(false);
		}
		else
		{
			fansLayout.setClickable(true);
		}

		guardianLayout.setTitle(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_my_guardian_title), userInfo.getName()));

		// For yourself, badges come from the logged-in user singleton's JSON rather than the
		// fetched profile, and with the operation bar gone the scroll view's margins are zeroed.
		if (isSelf)
		{
			badgeLayout.setBadges(BadgeInfo.parseList(com.cs.glive.common.level.UserProfile.getInstance().buildBadgesJson()));
			guardianLayout.setVisibility(View.GONE);
			menuView.setVisibility(View.GONE);
			editView.setVisibility(View.VISIBLE);
			operationLayout.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
			params.setMargins(0, 0, 0, 0);
			scrollView.setLayoutParams(params);
		}
		else
		{
			badgeLayout.setBadges(userInfo.getBadges());
			guardianLayout.setVisibility(View.VISIBLE);
			// Only other users get a follow button, and updateFollowButton also writes the
			// relationship to the cache.
			updateFollowButton(user.getRelationship());
		}
		personalDescView.setText(userInfo.getResume());
	}

	/**
	 * Picks one of three states: no card for yourself or when there is no room; room type
	 * "OFFLINE" shows the scheduled preview with the go-view link, or no card if there is no
	 * schedule; any other room type counts as live, with animated tags.
	 */
	private void renderLiveStatus()
	{
		// Only the preview card is hidden here; liveTagView keeps whatever visibility it already
		// had.
		if (isSelf || roomInfo == null)
		{
			predictionLayout.setVisibility(View.GONE);
		}
		else
		{
			if ("OFFLINE".equals(roomInfo.getRoomType()))
			{
				liveTagView.setVisibility(View.GONE);
				predictionLiveTagView.setVisibility(View.GONE);
				LivePreviewScheduleBean schedule = roomInfo.getSchedule();
				if (schedule == null)
				{
					predictionLayout.setVisibility(View.GONE);
				}
				else
				{
					predictionTitleView.setText(schedule.getContent());
					predictionContentView.setText(getString(R.string.live_preview_profile_anchor_level, userInfo.getAnchorLevel()));
					goViewLayout.setVisibility(View.VISIBLE);
					predictionLayout.setVisibility(View.VISIBLE);

					// The entrance event is logged on every render that shows the card, so a cache
					// render followed by a network render logs it twice.
					EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("b000_live_entrance"));
				}
			}
			else
			{
				liveTagView.setVisibility(View.VISIBLE);
				liveTagView.setText(roomInfo.getShowTag());
				liveTagView.setAnimating(true);
				predictionLiveTagView.setVisibility(View.VISIBLE);
				predictionLiveTagView.setAnimating(true);
				goViewLayout.setVisibility(View.GONE);

				String title = roomInfo.getTitle();
				String tags = roomInfo.getTags();
				// Empty room fields fall back to generated text, e.g. an untitled room of a user
				// named Ann gets the live_preview_profile_anchor_live string formatted with "Ann",
				// and empty tags fall back to the anchor-level string.
				if (TextUtils.isEmpty(title))
				{
					title = getString(R.string.live_preview_profile_anchor_live, userInfo.getName());
				}
				if (TextUtils.isEmpty(tags))
				{
					tags = getString(R.string.live_preview_profile_anchor_level, userInfo.getAnchorLevel());
				}
				predictionTitleView.setText(title);
				predictionContentView.setText(tags);
				predictionLayout.setVisibility(View.VISIBLE);

				EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("b000_live_entrance"));
			}
		}
	}

	/**
	 * ActionThrottle gates every tap, so taps it refuses are simply dropped; actions that open
	 * screens or send requests run 250 ms later through postDelayed on the tapped view, and the
	 * runnables call getActivity() only when they run.
	 */
	@Override
	public void onClick(View v)
	{
		if (!ActionThrottle.getInstance().tryAcquire())
		{
			return;
		}

		switch (v.getId())
		{
			// Back is handed to the host's BackListener when it has one; otherwise the tap does
			// nothing.
			case R.id.iv_back:
				if (listener != null)
				{
					listener.onBannersFailed();
				}
				break;

			case R.id.layout_user_videos:
				v.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						UserVideoListActivity.start(getActivity(), userId);
					}
				}, 250);
				EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_user_page_video"));
				break;

			case R.id.iv_profile_menu:
				showMoreMenu();
				break;

			case R.id.iv_profile_edit:
				EditProfileActivity.start(getActivity());
				EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_my_user_page_edit"));
				break;

			case R.id.tv_follow_btn:
				v.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						onFollowClicked();
					}
				}, 250);
				break;

			case R.id.layout_contribute:
				v.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						ContributionListActivity.launch(getActivity(), userId);
					}
				}, 250);
				break;

			case R.id.layout_guardian:
				v.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						requestGuardian();
					}
				}, 250);
				break;

			case R.id.tv_contact_btn:
				v.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						openChat();
					}
				}, 250);
				break;

			case R.id.iv_issue_title:
				showIssueTip();
				break;

			case R.id.iv_anchor_title:
				showAnchorTip();
				break;

			case R.id.live_tag:
				enterLiveRoom();
				break;

			// Tab "2" marks an offline/scheduled card and "1" a live one; enterLiveRoom then
			// applies its own guards.
			case R.id.prediction_layout:
				if ("OFFLINE".equals(roomInfo.getRoomType()))
				{
					EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_entrance").setTab("2"));
				}
				else
				{
					EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_entrance").setTab("1"));
				}
				enterLiveRoom();
				break;

			case R.id.layout_follow:
				v.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						FollowListActivity.start(getActivity(), true, userId);
					}
				}, 250);
				break;

			case R.id.layout_fans:
				v.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						FollowListActivity.start(getActivity(), false, userId);
					}
				}, 250);
				break;

			default:
				break;
		}
	}

	/**
	 * Sends the opposite of the current relationship: following or mutual unfollows, "NONE"
	 * follows, "BE_BLACK" unblocks, and any other value sends nothing; the answer comes to
	 * FollowCallback or BlacklistCallback.
	 */
	private void onFollowClicked()
	{
		if (userInfo == null)
			return;

		String relation = userInfo.getRelationship();
		switch (relation)
		{
			case "FOLLOWING_EACH_OTHER":
			case "FOLLOWING":
				FollowApi.setFollowing(false, userId, new FollowCallback(this, false));
				break;

			case "NONE":
				FollowApi.setFollowing(true, userId, new FollowCallback(this, true));
				break;

			case "BE_BLACK":
				FollowApi.setBlackUser(false, userId, new BlacklistCallback(this, false));
				break;
		}
	}

	/**
	 * Block is offered only for a loaded, unblocked profile, while Report is always offered, so
	 * the list holds one or two items.
	 */
	private void showMoreMenu()
	{
		final List<MenuPopWindow.MenuItem> menuList = new ArrayList<>();
		final Resources resources = getResources();

		if (userInfo != null && !userInfo.isBlocked())
		{
			menuList.add(new MenuPopWindow.MenuItem(resources.getString(R.string.block)));
		}
		menuList.add(new MenuPopWindow.MenuItem(resources.getString(R.string.report)));

		final MenuPopWindow menuPopWindow = new MenuPopWindow(getActivity(), menuList);
		menuPopWindow.setItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				menuPopWindow.dismiss();
				// Items are matched by their text, not by position, because the list's size varies
				// with the block item.
				if (resources.getString(R.string.block).equals(menuList.get(position).getText()))
				{
					CustomDialog customDialog = new CustomDialog(getActivity());
					customDialog.showWithStats("1", "4");
					if (userInfo != null)
					{
						customDialog.addTitleAndMessage((CharSequence) getResources().getString(R.string.attention),
								(CharSequence) getResources().getString(R.string.block_tip, userInfo.getName()));
					}
					else
					{
						customDialog.addTitleAndMessage((CharSequence) getResources().getString(R.string.attention),
								(CharSequence) getResources().getString(R.string.block_tip, userId));
					}
					// Only confirmation sends the block request; BlacklistCallback with
					// blocking=true updates the page when it completes.
					customDialog.setPositiveButton(resources.getString(R.string.confirm), new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							FollowApi.setBlackUser(true, userId, new BlacklistCallback(FragmentUserProfile.this, true));
						}
					});
				}
				else if (resources.getString(R.string.report).equals(menuList.get(position).getText()))
				{
					ReportManager.getInstance().reportRoom(getActivity(), userId, "");
				}
			}
		});
		menuPopWindow.showAligned(menuView, MenuPopWindow.GravityOrientation.ALIGN_RIGHT, -com.gau.go.gostaticsdk.f.b.a(16f),
				MenuPopWindow.GravityOrientation.TOP, com.gau.go.gostaticsdk.f.b.a(16f));
	}

	/**
	 * Chat opens only when the viewer follows the user, one-way or mutually; otherwise a toast
	 * explains that following is required, and the event is logged in both cases.
	 */
	private void openChat()
	{
		if (userInfo == null)
		{
			return;
		}

		if (userInfo.isFollowing() || userInfo.isFollowingEachOther())
		{
			ChatActivity.start(getActivity(), TIMConversationType.C2C, userId, 1, "1");
		}
		else
		{
			ToastUtils.showToast(getResources().getString(R.string.tip_follow_can_chat));
		}

		EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_user_page_chat"));
	}

	/**
	 * The suspend-type loading dialog shown on BaseAppCompatActivity hosts is dismissed in
	 * onGroupInfoLoaded or onGroupInfoError.
	 */
	private void requestGuardian()
	{
		if (!TextUtils.isEmpty(userId))
		{
			if (getActivity() instanceof BaseAppCompatActivity)
			{
				((BaseAppCompatActivity) getActivity()).showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
			}

			GuardianTeamApi.fetchGroupInfo(userId, 1, this);

			EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_other_guard_entry"));
		}
	}

	/**
	 * Shows the issue title's name and description in a light tip anchored to its icon; does
	 * nothing without a loaded title.
	 */
	private void showIssueTip()
	{
		if (userInfo != null && userInfo.getAnchorIssueTitle() != null)
		{
			new TipDialog.Builder()
					.setAnchor(issueTitleView)
					.setPosition(1)
					.setLightTheme(true)
					.setLeftMargin(8)
					.setRightMargin(8)
					.setArrowOffset(4)
					.setPadding(10, 10, 10, 10)
					.setText(userInfo.getAnchorIssueTitle().getTitle(), userInfo.getAnchorIssueTitle().getDesc())
					.setTextColor(R.color.color_black_60)
					.show(getContext());
		}
	}

	/**
	 * The click event is logged even when there is no title, while the second event is logged only
	 * when the tip really appears.
	 */
	private void showAnchorTip()
	{
		EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_otheruser_page_title"));

		if (userInfo != null && userInfo.getAnchorTitle() != null)
		{
			EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_otheruser_page_title"));

			new TipDialog.Builder()
					.setAnchor(anchorTitleView)
					.setPosition(1)
					.setLightTheme(true)
					.setLeftMargin(8)
					.setRightMargin(8)
					.setArrowOffset(4)
					.setPadding(10, 10, 10, 10)
					.setText(userInfo.getAnchorTitle().getTitle(), userInfo.getAnchorTitle().getDesc())
					.setTextColor(R.color.color_black_60)
					.show(getContext());
		}
	}

	/**
	 * Keeps the model, the button, the cache and other screens in step: userInfo is updated,
	 * updateFollowButton writes the cache, and a global "setRelative" broadcast carries getId2()
	 * and the new relationship.
	 */
	private void updateRelative(String relative)
	{
		if (userInfo == null)
			return;

		userInfo.initRelationStatus(relative);

		updateFollowButton(relative);

		Intent intent = new Intent("setRelative");
		intent.putExtra("userId", userInfo.getId2());
		intent.putExtra("relative", relative);
		if (getActivity() != null)
		{
			getActivity().sendBroadcast(intent);
		}
	}

	/**
	 * Also persists the relationship to LiveDataStore under userId; a value outside the four
	 * handled ones leaves both the button text and the cache unchanged.
	 */
	private void updateFollowButton(String relative)
	{
		switch (relative)
		{
			case "BE_BLACK":
				followButton.setText(getResources().getString(R.string.undo_black));
				LiveDataStore.getInstance().updateUserInfo(userId, "relative", "BE_BLACK");
				break;

			case "FOLLOWING_EACH_OTHER":
				followButton.setText(getResources().getString(R.string.follow_each_other));
				LiveDataStore.getInstance().updateUserInfo(userId, "relative", "FOLLOWING_EACH_OTHER");
				break;

			case "FOLLOWING":
				followButton.setText(getResources().getString(R.string.followed));
				LiveDataStore.getInstance().updateUserInfo(userId, "relative", "FOLLOWING");
				break;

			case "NONE":
				followButton.setText(getResources().getString(R.string.can_follow));
				LiveDataStore.getInstance().updateUserInfo(userId, "relative", "NONE");
				break;
		}
	}

	/**
	 * Opens the room only when live play is allowed, the profile is someone else's and the room
	 * has an anchor id; roomInfo comes from the last render.
	 */
	private void enterLiveRoom()
	{
		if (!canStartLivePlay)
		{
			return;
		}
		if (isSelf || roomInfo == null || TextUtils.isEmpty(roomInfo.getAnchorId()))
		{
			return;
		}
		LivePlayerActivity.launch(getActivity(), null, roomInfo.getRoomId(), "7", false);
	}

	/**
	 * The user block and blur fade out as the header is pulled, e.g. a ratio of 0.25 gives alpha
	 * 0.75.
	 */
	@Override
	public void onPullRatio(float ratio)
	{
		float alpha = 1 - ratio;
		userInfoLayout.setAlpha(alpha);
		blurLayout.setAlpha(alpha);
	}

	/**
	 * Fades the title background in over a fixed scroll distance; content whose scroll range is
	 * shorter than that distance never fades.
	 */
	@Override
	public void onScrolled(int offset)
	{
		if (scrollView.getScrollRange() < com.gau.go.gostaticsdk.f.b.a(31f))
			return;

		// Clamped to 0..1: an offset of half the distance gives 0.5, white icons and a half-opaque
		// background; beyond the distance the icons turn dark to contrast with the opaque bar.
		float ratio = offset / (float) com.gau.go.gostaticsdk.f.b.a(31f);
		if (ratio < 0)
		{
			ratio = 0;
		}
		else if (ratio > 1)
		{
			ratio = 1;
			menuView.setImageDrawable(TintBitmapDrawable.getTintedDrawable(getResources(), R.drawable.ic_user_more, 0xFF000000));
			backView.setImageResource(R.drawable.ic_common_back);
			editView.setColorFilter(0xFF000000);
		}
		else
		{
			menuView.setImageResource(R.drawable.ic_user_more);
			backView.setImageDrawable(TintBitmapDrawable.getTintedDrawable(getResources(), R.drawable.ic_common_back, 0xFFFFFFFF));
			editView.setColorFilter(0xFFFFFFFF);
		}
		titleBgView.setAlpha(ratio);
	}

	@Override
	public void onDestroy()
	{
		liveTagView.setAnimating(false);
		predictionLiveTagView.setAnimating(false);

		// When the page closes with the user blocked or unfollowed, the host activity returns
		// RESULT_OK with NOT_FOLLOW=true added to its own intent.
		if (userInfo != null && (userInfo.isBlocked() || userInfo.isNone()) && getActivity() != null)
		{
			Intent data = getActivity().getIntent();
			data.putExtra("NOT_FOLLOW", true);
			getActivity().setResult(Activity.RESULT_OK, data);
		}
		super.onDestroy();
	}

	/**
	 * Profile load errors are ignored, so the cached rendering stays on screen.
	 */
	@Override
	public void onError(int errCode, String errMsg, long milliseconds)
	{
	}

	/**
	 * Network answers are dropped once the fragment is detached or its activity is gone; otherwise
	 * the profile is cached asynchronously, yourself also updates the singleton's issue title, and
	 * the page re-renders.
	 */
	@Override
	public void onLoaded(UserProfile user)
	{
		if (!SystemHelper.isActivityAlive(getActivity()) || !isAdded())
		{
			return;
		}

		LiveDataStore.getInstance().addUserInfoAsync(user);
		if (isSelf)
		{
			com.cs.glive.common.level.UserProfile.getInstance().setIssueTitle(user.getAnchorIssueTitle());
		}
		renderUserInfo(user);
	}

	/**
	 * needsReload is cleared before the alive check, so even an answer arriving after the page has
	 * closed stops further cache reloads.
	 */
	@Override
	public void onVideoListLoaded(List<ShortVideoInfo> videos, long videoCount, long next, int level)
	{
		needsReload = false;
		if (!SystemHelper.isActivityAlive(getActivity()) || !isAdded())
		{
			return;
		}

		userVideosLayout.setVideos(videos, isSelf, level);

		// The divider is shown only when at least one video came back.
		if (videos != null && !videos.isEmpty())
		{
			videoDivider.setVisibility(View.VISIBLE);
		}
		else
		{
			videoDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * Video errors are ignored; needsReload stays true, so the next onStart retries.
	 */
	@Override
	public void onError9(int errCode, String errMsg)
	{
	}

	/**
	 * Members of the guardian team go to its details screen and others to the join screen, both
	 * built from the current profile's id, name and avatar.
	 */
	@Override
	public void onGroupInfoLoaded(GuardianTeamBean team, int level)
	{
		if (!SystemHelper.isActivityAlive(getActivity()) || !isAdded() || userInfo == null)
		{
			return;
		}

		if (getActivity() instanceof BaseAppCompatActivity)
		{
			((BaseAppCompatActivity) getActivity()).dismissLoading();
		}

		if (team.isInGroup())
		{
			GuardianTeamDetailsActivity.start(getActivity(), userInfo.getId2(), userInfo.getName(), userInfo.getAvatar(), team);
		}
		else
		{
			GuardianTeamJoinActivity.start(getActivity(), userInfo.getId2(), userInfo.getName(), userInfo.getAvatar(), team);
		}

	}

	/**
	 * Dismisses the loading dialog opened by requestGuardian and shows a generic failure toast.
	 */
	@Override
	public void onGroupInfoError(int errCode, String errMsg)
	{
		if (!SystemHelper.isActivityAlive(getActivity()) || !isAdded())
		{
			return;
		}

		if (getActivity() instanceof BaseAppCompatActivity)
		{
			((BaseAppCompatActivity) getActivity()).dismissLoading();
		}

		ToastUtils.showToastRes(R.string.fail);
	}

	/**
	 * The host activity becomes the back listener only if it implements BackListener.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if (context instanceof BackListener)
		{
			listener = (BackListener) context;
		}
	}

	/**
	 * Cleared so back taps after detaching cannot reach the old host.
	 */
	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}

	/**
	 * Implemented by the host activity; the back button calls onBannersFailed.
	 */
	public interface BackListener
	{
		void onBannersFailed();
	}

	/**
	 * Static and holding the fragment weakly, so a pending follow request does not keep a closed
	 * page reachable.
	 */
	private static class FollowCallback implements FollowApi.FollowListener
	{
		private boolean following;
		private WeakReference<FragmentUserProfile> profileRef;

		FollowCallback(FragmentUserProfile profile, boolean following)
		{
			this.following = following;
			profileRef = new WeakReference<>(profile);
		}

		@Override
		public void onFollowChanged(final String userId, boolean nowFollowing, boolean eachOther)
		{
			// Task progress is counted before the fragment check, so a follow counts even if the
			// page has already closed.
			if (nowFollowing)
			{
				ActTaskManager.getInstance().addTaskProgress("ANCHOR_FOLLOWING_COUNT", null, 1, null);
			}

			final FragmentUserProfile profile = profileRef.get();
			if (profile == null || !SystemHelper.isActivityAlive(profile.getActivity()) || !profile.isAdded())
			{
				return;
			}

			// The button state follows the requested direction, with eachOther choosing mutual,
			// while the broadcast below reports the server's nowFollowing value.
			if (following)
			{
				if (eachOther)
				{
					profile.updateRelative("FOLLOWING_EACH_OTHER");
				}
				else
				{
					profile.updateRelative("FOLLOWING");
				}
			}
			else
			{
				profile.updateRelative("NONE");
			}
			// send broadcast
			Intent intent = new Intent("com.cs.glive.action.follow");
			intent.putExtra("FOLLOW_USER_ID", userId);
			intent.putExtra("FOLLOWING", nowFollowing);
			LocalBroadcastManager.getInstance(LiveApplication.getInstance()).sendBroadcast(intent);
		}

		/**
		 * Only result -98 shows the error_be_black toast; other failures are silent.
		 */
		@Override
		public void setRelativeFail(int result)
		{
			if (result == -98)
			{
				ErrorHandler.showToast(R.string.error_be_black);
			}
		}
	}

	/**
	 * Holds the fragment weakly like FollowCallback; blocking says whether the request blocked or
	 * unblocked.
	 */
	public static class BlacklistCallback implements NetworkManager.ErrorCallback
	{
		private boolean blocking;
		private WeakReference<FragmentUserProfile> profileRef;

		public BlacklistCallback(FragmentUserProfile profile, boolean blocking)
		{
			this.blocking = blocking;
			profileRef = new WeakReference<>(profile);
		}

		/**
		 * Failures leave the page unchanged.
		 */
		@Override
		public void onError(int errCode, String msg)
		{
		}

		@Override
		public void onComplete()
		{
			// Skips all work when the page is gone or no profile has loaded.
			FragmentUserProfile profile = profileRef.get();
			if (profile == null || profile.userInfo == null || !SystemHelper.isActivityAlive(profile.getActivity()) || !profile.isAdded())
			{
				return;
			}

			// Blocking sets BE_BLACK, sends the global "setRelative" broadcast and a local follow
			// broadcast with FOLLOWING=false; unblocking only resets to NONE and shows a toast.
			if (blocking)
			{
				profile.userInfo.initRelationStatus("BE_BLACK");
				profile.updateFollowButton("BE_BLACK");
				Intent intent = new Intent("setRelative");
				intent.putExtra("userId", profile.userInfo.getId2());
				intent.putExtra("relative", "BE_BLACK");
				if (profile.getActivity() != null)
				{
					profile.getActivity().sendBroadcast(intent);
				}

				// 发送广播
				Intent follow = new Intent("com.cs.glive.action.follow");
				follow.putExtra("FOLLOW_USER_ID", profile.userInfo.getId2());
				follow.putExtra("FOLLOWING", false);
				LocalBroadcastManager.getInstance(LiveApplication.getInstance()).sendBroadcast(follow);
			}
			else
			{
				profile.userInfo.initRelationStatus("NONE");
				profile.updateFollowButton("NONE");
				ToastUtils.showToastRes(R.string.release_blacklist);
			}
		}

	}

}
