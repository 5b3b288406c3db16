/*
 * Drives the profile tab: onCreateView inflates the layout once, binds and wires the views, and
 * fills them from the locally stored profile and the balances cached in the shared UserProfile
 * singleton. Each onResume registers the AccountEventHandler, asks CoinApi for balances and loads
 * the contribution and guardian rows. The results come back through onMessageReceived,
 * onBalanceLoaded and the onError overloads, which write both into the views and into the
 * singleton. Taps pass through a shared throttle and run after a short delay, opening another
 * screen and usually logging an analytics event. currentUser is shared by the update path, the
 * anchor level row and the title tip.
 */
package com.cs.glive.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.AppManager;
import com.cs.glive.R;
import com.cs.glive.activity.AnchorLevelActivity;
import com.cs.glive.activity.AnchorTitleActivity;
import com.cs.glive.activity.BadgeActivity;
import com.cs.glive.activity.ContributionListActivity;
import com.cs.glive.activity.EditLivePreviewActivity;
import com.cs.glive.activity.EquipmentCenterActivity;
import com.cs.glive.activity.FollowListActivity;
import com.cs.glive.activity.LevelDetailActivity;
import com.cs.glive.activity.LiveRecordActivity;
import com.cs.glive.activity.MyCoinsActivity;
import com.cs.glive.activity.MyDiamondsActivity;
import com.cs.glive.activity.UserProfileActivity;
import com.cs.glive.api.CoinApi;
import com.cs.glive.app.guardianteam.activity.MyGuardianActivity;
import com.cs.glive.app.level.AccountEventHandler;
import com.cs.glive.app.level.presenter.MessageListener;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.app.live.view.AvatarLayout;
import com.cs.glive.app.login.LoginActivity;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.app.setting.SettingActivity;
import com.cs.glive.app.shortvideo.play.activity.UserVideoListActivity;
import com.cs.glive.app.signin.MySignActivity;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.common.analytics2.AfEvents;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.EventTracker.AnalyticsEvent;
import com.cs.glive.database.LiveDataStore;
import com.cs.glive.manager.AccountConnectManager;
import com.cs.glive.manager.TipsManager;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ChannelUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.AnchorLevelView;
import com.cs.glive.view.GenderImageView;
import com.cs.glive.view.LevelTextView;
import com.cs.glive.view.LineControllerView;
import com.cs.glive.view.MediumAppCompatTextView;
import com.cs.glive.view.MineContributeLayout;
import com.cs.glive.view.MyGuardianLayout;
import com.cs.glive.view.dialog.TipDialog;
import com.cs.glive.view.effect.EffectImageView;

import java.util.Map;

/**
 * Profile tab showing the signed-in user's info and balances, plus entry rows that open other
 * screens. It receives profile data through MessageListener, balances through
 * CoinApi.BalanceCallback, and account binding results through onSuccess.
 */
public class MineFragment extends Fragment implements View.OnClickListener, CoinApi.BalanceCallback, MessageListener,
        com.tortetix.liveaccountsdk.register.callback.RegisterCallback {

    /**
     * Tag passed to ChannelUtils.log when a 401 from the balance request clears the login data.
     */
    private static final String TAG = "h";

    private EffectImageView profileSetButton;
    private ImageView profileSetRedDot;
    private AvatarLayout avatarLayout;
    private GenderImageView genderImage;
    private TextView nameText;
    private TextView idText;
    private LevelTextView levelText;
    private AnchorLevelView anchorLevelView;
    private ImageView anchorTitleIcon;
    private MediumAppCompatTextView followerCountText;
    private MediumAppCompatTextView fansCountText;
    private LineControllerView diamondsLineView;
    private LineControllerView coinLineView;
    private LineControllerView levelLineView;
    private LineControllerView anchorLevelLineView;
    private MineContributeLayout contributeLayout;
    private MyGuardianLayout guardianLayout;
    private LineControllerView livePreviewLineView;
    /**
     * Created anew on each onCreateView with this fragment as its listener; onResume calls
     * register on it, and that leads to onMessageReceived delivering a profile.
     */
    private AccountEventHandler presenter;
    /**
     * Kept across view recreation: once inflated, later onCreateView calls reuse this same tree
     * instead of inflating again, so bindViews finds the same view objects each time.
     */
    private View rootView;
    /**
     * Null until the local store or the presenter supplies a profile; the anchor level row and
     * showAnchorTitleTip both check for null before using it.
     */
    private UserProfile currentUser;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragmentmine_layout, container, false);
        }

        // Runs on every onCreateView even when rootView was reused; the lookups then return the
        // same objects, so fields and listeners end up as before.
        bindViews();
        setListeners();

        profileSetButton.setMask(ContextCompat.getDrawable(getContext(), R.drawable.bg_circle_event));
        nameText.setMaxWidth(com.gau.go.gostaticsdk.f.b.c_3 - com.gau.go.gostaticsdk.f.b.a(166.0F));

        presenter = new AccountEventHandler(this);
        // Shows the locally stored profile straight away. The fresh copy arrives later through
        // onMessageReceived, after onResume calls register.
        currentUser = LiveDataStore.getInstance().queryUserInfo(com.cs.glive.common
                .level.UserProfile.getInstance().getUserId());
        // Also runs when the store has no row for this user: updateUserInfo then skips the profile
        // fields but still fills the balance rows and the live preview row.
        updateUserInfo(currentUser);

        // Paired with reset() in onDestroy.
        AccountConnectManager.getInstance().addListener(this);

        return rootView;
    }

    /**
     * Must run before setListeners and updateUserInfo, which use these fields without null checks.
     */
    private void bindViews() {
        profileSetButton = (EffectImageView) rootView.findViewById(R.id.profile_set);
        profileSetRedDot = (ImageView) rootView.findViewById(R.id.profile_set_reddot);
        avatarLayout = (AvatarLayout) rootView.findViewById(R.id.profile_avatar_circle);
        genderImage = (GenderImageView) rootView.findViewById(R.id.img_sex);
        nameText = (TextView) rootView.findViewById(R.id.profile_name);
        idText = (TextView) rootView.findViewById(R.id.profile_id);
        levelLineView = (LineControllerView) rootView.findViewById(R.id.llc_level);
        levelText = (LevelTextView) rootView.findViewById(R.id.tv_level);
        anchorLevelView = (AnchorLevelView) rootView.findViewById(R.id.anchor_level);
        anchorLevelLineView = (LineControllerView) rootView.findViewById(R.id.llc_level_anchor);
        anchorTitleIcon = (ImageView) rootView.findViewById(R.id.anchor_title_icon);

        followerCountText = (MediumAppCompatTextView) rootView.findViewById(R.id.tv_follower_count);
        fansCountText = (MediumAppCompatTextView) rootView.findViewById(R.id.tv_fans_count);
        diamondsLineView = (LineControllerView) rootView.findViewById(R.id.llc_diamonds);
        coinLineView = (LineControllerView) rootView.findViewById(R.id.llc_coin);
        contributeLayout = (MineContributeLayout) rootView.findViewById(R.id.llc_contribute);
        guardianLayout = (MyGuardianLayout) rootView.findViewById(R.id.llc_guardian);
        livePreviewLineView = (LineControllerView) rootView.findViewById(R.id.llc_live_preview);
    }

    /**
     * Every view here routes to onClick; appBar and sc_mine_info have no case there, so a tap on
     * them only takes a throttle slot and does nothing else.
     */
    private void setListeners() {
        profileSetButton.setOnClickListener(this);
        anchorTitleIcon.setOnClickListener(this);
        levelLineView.setOnClickListener(this);
        anchorLevelLineView.setOnClickListener(this);
        diamondsLineView.setOnClickListener(this);
        coinLineView.setOnClickListener(this);
        contributeLayout.setOnClickListener(this);
        guardianLayout.setOnClickListener(this);
        livePreviewLineView.setOnClickListener(this);
        rootView.findViewById(R.id.mine_user_info).setOnClickListener(this);
        rootView.findViewById(R.id.llc_my_video).setOnClickListener(this);
        rootView.findViewById(R.id.llc_title_anchor).setOnClickListener(this);
        rootView.findViewById(R.id.llc_medal).setOnClickListener(this);
        rootView.findViewById(R.id.llc_sign).setOnClickListener(this);
        rootView.findViewById(R.id.llc_equipment).setOnClickListener(this);
        rootView.findViewById(R.id.llc_live_record).setOnClickListener(this);
        rootView.findViewById(R.id.rl_following).setOnClickListener(this);
        rootView.findViewById(R.id.rl_fans).setOnClickListener(this);
        rootView.findViewById(R.id.appBar).setOnClickListener(this);
        rootView.findViewById(R.id.sc_mine_info).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged on every onStart, so each return to this tab counts again, not only the first
        // creation.
        EventTracker.getInstance().track(new AnalyticsEvent("f000_main_tab_local"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The red dot is rechecked on each resume as well as in onSuccess, so changes made on
        // other screens show up when the user comes back.
        refreshRedDot();
        presenter.register();

        // The result comes back in onBalanceLoaded or onError.
        CoinApi.getBalance("", this);

        // Both rows load themselves by the user ID held in the singleton and do not depend on
        // currentUser having been loaded.
        contributeLayout.loadContribution(com.cs.glive.common.level.UserProfile.getInstance().getUserId());
        guardianLayout.loadGuardianTeam(com.cs.glive.common.level.UserProfile.getInstance().getUserId());
    }

    @SuppressLint("SetTextI18n")
    private void updateUserInfo(UserProfile userInfo) {
        // With a null profile, only the balance and live preview rows below are updated; the
        // profile views keep whatever they showed before.
        if (null != userInfo) {
            avatarLayout.setData(userInfo);
            // An issued title takes precedence over the plain anchor title; with neither, the icon
            // is set to GONE so it takes no layout space. showAnchorTitleTip picks its text in the
            // same order.
            if (null != userInfo.getAnchorIssueTitle()) {
                ImageLoader.loadImage(getContext(), userInfo.getAnchorIssueTitle().getIcon(), anchorTitleIcon);
                anchorTitleIcon.setVisibility(View.VISIBLE);
            } else if (null != userInfo.getAnchorTitle()) {
                ImageLoader.loadImage(getContext(), userInfo.getAnchorTitle().getIcon(), anchorTitleIcon);
                anchorTitleIcon.setVisibility(View.VISIBLE);
            } else {
                anchorTitleIcon.setVisibility(View.GONE);
            }
            genderImage.setGender(userInfo.getGender());
            nameText.setText(userInfo.getName());
            idText.setText("ID:" + userInfo.getId2());

            levelText.setLevel(userInfo.getLevel());
            // The same level feeds both views: for level 12, levelText draws level 12 and the row
            // reads Lv.12.
            levelLineView.setContent("Lv." + userInfo.getLevel());
            anchorLevelView.setLevel(userInfo.getAnchorLevel());
            anchorLevelLineView.setContent("Lv." + userInfo.getAnchorLevel());
            // Concatenating with an empty string turns the counts into plain text, so 1500
            // followers show as 1500 with no digit grouping.
            followerCountText.setText("" + userInfo.getFollowingCount());
            fansCountText.setText("" + userInfo.getFansCount());
        }
        // Balances come from the singleton's cache, so they show the last stored values until
        // onBalanceLoaded writes fresh ones.
        diamondsLineView.setContent("" + com.cs.glive.common.level.UserProfile.getInstance().
                getBalance("diamond"));
        coinLineView.setContent("" + com.cs.glive.common.level.UserProfile.getInstance().
                getBalance("gold_coin"));

        // The event is logged each time this method runs with the flag on, that is at view
        // creation and again for every profile received.
        if (com.cs.glive.common.level.UserProfile.getInstance().isLiveScheduleEnabled()) {
            livePreviewLineView.setVisibility(View.VISIBLE);
            EventTracker.getInstance().track(new AnalyticsEvent("f000_live_notice"));
        } else {
            livePreviewLineView.setVisibility(View.GONE);
        }
    }

    private void refreshRedDot() {
        boolean isNeedRefreshRedDot = TipsManager.getInstance().hasConnectRedDot();
        // INVISIBLE rather than GONE keeps the dot's space in the layout when it is hidden.
        if (isNeedRefreshRedDot) {
            profileSetRedDot.setVisibility(View.VISIBLE);
        } else {
            profileSetRedDot.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(final View view) {
        // A refused acquire drops the tap entirely; nothing is queued to run later.
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }

        // The action runs 250 ms after the tap through the view's message queue; getContext and
        // getActivity are read at that time, not at the moment of the tap.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                int id = view.getId();
                // Ids without a matching case fall through with no action.
                switch (id) {
                    case R.id.profile_set:
                        SettingActivity.start(getContext());
                        EventTracker.getInstance().track(new AnalyticsEvent("c000_user_page_setting"));
                        break;
                    case R.id.anchor_title_icon:
                        showAnchorTitleTip();
                        break;
                    case R.id.llc_level:
                        startActivity(new Intent(getContext(), LevelDetailActivity.class));
                        EventTracker.getInstance().track(new AnalyticsEvent("c000_user_page_level"));
                        AfEvents.trackEvent("af_click_mine_level", com.cs.glive.common.
                                level.UserProfile.getInstance().getUserId());
                        break;
                    case R.id.llc_level_anchor:
                        // Falls back to anchor level 0 when no profile has loaded yet.
                        AnchorLevelActivity.start(getContext(), null == currentUser ? 0 : currentUser.getAnchorLevel());
                        EventTracker.getInstance().track(new AnalyticsEvent("c000_user_page_anchorlevel"));
                        break;
                    case R.id.llc_diamonds:
                        MyDiamondsActivity.start(getActivity());
                        EventTracker.getInstance().track(new AnalyticsEvent("c000_user_page_diamond"));
                        AfEvents.trackEvent("af_click_mine_diamond",
                                com.cs.glive.common.level.UserProfile.getInstance().getUserId());
                        break;
                    case R.id.llc_coin:
                        MyCoinsActivity.start(getActivity(), 0, 1, "4");
                        EventTracker.getInstance().track(new AnalyticsEvent("c000_user_page_gold"));
                        AfEvents.trackEvent("af_click_mine_coin",
                                com.cs.glive.common.level.UserProfile.getInstance().getUserId());
                        break;
                    case R.id.rl_following:
                        // The boolean is the only thing that differs between the following entry
                        // here and the fans entry below.
                        FollowListActivity.start(getActivity(), true, null);
                        EventTracker.getInstance().track(new AnalyticsEvent("c000_user_page_follow"));
                        break;
                    case R.id.rl_fans:
                        FollowListActivity.start(getActivity(), false, null);
                        EventTracker.getInstance().track(new AnalyticsEvent("c000_user_page_fans"));
                        break;
                    case R.id.llc_contribute:
                        ContributionListActivity.launch(getActivity(), com.cs.glive.common.level.UserProfile.getInstance().getUserId());
                        EventTracker.getInstance().track(new AnalyticsEvent("c000_user_page_contribute"));
                        break;
                    case R.id.llc_guardian:
                        MyGuardianActivity.start(getActivity());
                        EventTracker.getInstance().track(new AnalyticsEvent("c000_info_my_guard_entry"));
                        break;
                    case R.id.llc_medal:
                        BadgeActivity.start(getActivity());
                        EventTracker.getInstance().track(new AnalyticsEvent("c000_nobel_entrance"));
                        break;
                    case R.id.mine_user_info:
                        UserProfileActivity.start(getActivity(),
                                com.cs.glive.common.level.UserProfile.getInstance().getUserId());
                        EventTracker.getInstance().track(new AnalyticsEvent("f000_my_user_page"));
                        break;
                    case R.id.llc_my_video:
                        UserVideoListActivity.start(getActivity(),
                                com.cs.glive.common.level.UserProfile.getInstance().getUserId());
                        break;
                    case R.id.llc_title_anchor:
                        AnchorTitleActivity.start(getContext());
                        break;
                    case R.id.llc_live_record:
                        LiveRecordActivity.start(getActivity());
                        EventTracker.getInstance().track(new AnalyticsEvent("c000_live_record"));
                        break;
                    case R.id.llc_live_preview:
                        EditLivePreviewActivity.start(getContext());
                        EventTracker.getInstance().track(new AnalyticsEvent("c000_live_notice"));
                        break;
                    case R.id.llc_sign:
                        MySignActivity.launch(getActivity());
                        break;
                    case R.id.llc_equipment:
                        EquipmentCenterActivity.start(getActivity());
                        EventTracker.getInstance().track(new AnalyticsEvent("a000_my_equip"));
                        break;
                }
            }
        }, 250);
    }

    private void showAnchorTitleTip() {
        // Does nothing until a profile is loaded, even though the icon may already be visible.
        if (null != currentUser) {
            String title = null;
            String desc = null;
            if (null != currentUser.getAnchorIssueTitle()) {
                title = currentUser.getAnchorIssueTitle().getTitle();
                desc = currentUser.getAnchorIssueTitle().getDesc();
            } else if (null != currentUser.getAnchorTitle()) {
                title = currentUser.getAnchorTitle().getTitle();
                desc = currentUser.getAnchorTitle().getDesc();
            }
            // The tip opens when either the title or the description has text, so a title with an
            // empty description still shows it.
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(desc)) {
                new TipDialog.Builder()
                        .setAnchor(anchorTitleIcon)
                        .setPosition(3)
                        .setLightTheme(false)
                        .setLeftMargin(0)
                        .setRightMargin(30)
                        .setArrowOffset(4)
                        .setPadding(10, 10, 10, 10)
                        .setText(title, desc)
                        .setTextColor(R.color.color_white_60)
                        .show(getContext());
            }
        }
    }

    @Override
    public void onMessageReceived(UserProfile userProfile) {
        // Saved asynchronously so the next onCreateView can show this copy from the local store
        // before the network copy arrives.
        LiveDataStore.getInstance().addUserInfoAsync(userProfile);
        this.currentUser = userProfile;
        // Copies the profile into the singleton that the balance rows, the live preview flag and
        // the click handlers read.
        com.cs.glive.common.level.UserProfile.getInstance().updateFrom(userProfile);
        updateUserInfo(userProfile);
        // The account type sync runs only when CommonConfig.rankIndex is positive.
        if (0 < CommonConfig.rankIndex) {
            AccountConnectManager.getInstance().syncAccountType();
        }
    }

    @Override
    public void onBalanceLoaded(Map<String, Long> balances) {
        // Each key is handled on its own: a missing key leaves that row showing the cached value
        // that updateUserInfo set. Each value found is also written back to the singleton.
        if (balances.containsKey("diamond")) {
            long diamonds = balances.get("diamond");
            diamondsLineView.setContent("" + diamonds);
            com.cs.glive.common.level.UserProfile.getInstance().setBalance("diamond", diamonds);
        }
        if (balances.containsKey("gold_coin")) {
            long coin = balances.get("gold_coin");
            coinLineView.setContent("" + coin);
            com.cs.glive.common.level.UserProfile.getInstance().setGoldCoin(coin);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg, Exception e) {

    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // A 401 from the balance request clears the login data. Only while the fragment is
        // attached does it also close every activity and open the login screen; when detached,
        // only the toast, the log entry and the data clear happen.
        if (errorCode == 401) {
            ErrorHandler.showToast(R.string.error_token_expired);
            ChannelUtils.log("W", TAG, "clearCache-getBalanceFail", null);
            LoginManager.getInstance().clearLoginData();
            if (getActivity() != null) {
                AppManager.getInstance().finishAllActivities();
                final Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            // Any other code only shows a toast; the rows keep their cached values.
            ErrorHandler.showToast(R.string.get_balance_fail);
        }
    }

    @Override
    public void onSuccess(String topic) {
        // A null or empty topic leaves the red dot as it is.
        if (!TextUtils.isEmpty(topic)) {
            refreshRedDot();
        }
    }

    @Override
    public void onDestroy() {
        // Reset before super.onDestroy, matching the addListener call in onCreateView.
        AccountConnectManager.getInstance().reset();
        super.onDestroy();
    }
}
