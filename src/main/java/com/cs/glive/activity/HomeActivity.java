/*
 * Runs the app's main screen: five tabs in a fragment tab host, routing of launch intents to tabs,
 * players or profiles, and a timed tooltip over the publish tab. onCreate builds the tabs from
 * four parallel arrays indexed alike, attaches its own click handlers, starts remote fetches and
 * config loads, then hands the launch intent to handleIntent. The activity registers itself as the
 * callback for user info, fans gifts, the "live_common_switch" config and incoming IM messages, so
 * those results come back into its own methods. The tooltip's view, its two posted tasks and its
 * fade animator are shared fields used by showLiveGuide, hideLiveGuide and onComplete.
 */
package com.cs.glive.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.CustomFragmentTabHost;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;

import com.cs.glive.R;
import com.cs.glive.api.GuardianTeamApi;
import com.cs.glive.api.LiveApi;
import com.cs.glive.api.PrivilegeApi;
import com.cs.glive.api.UserApi;
import com.cs.glive.api.CoinApi;
import com.cs.glive.activity.fragment.BaseMainFragment;
import com.cs.glive.activity.fragment.FollowingFragment;
import com.cs.glive.activity.fragment.LiveHomeFragment;
import com.cs.glive.activity.fragment.NearbyFragment;
import com.cs.glive.activity.fragment.MineFragment;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.bean.BaseMessageBean;
import com.cs.glive.app.live.bean.PrivilegeItem;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.live.bean.VideoConfig;
import com.cs.glive.app.live.view.LiveLottieAnimationView;
import com.cs.glive.app.live.view.SearchLayout;
import com.cs.glive.app.live.view.TabAnimView;
import com.cs.glive.app.shortmsg.ShortMsgManager;
import com.cs.glive.app.shortmsg.ui.MsgActivity;
import com.cs.glive.app.game.session.SoundEffectManager;
import com.cs.glive.app.shortvideo.editor.tools.BgmManager;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.common.level.PaymentProduct;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.location.LocationHelper;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.EventTracker.AnalyticsEvent;
import com.cs.glive.database.LiveDataStore;
import com.cs.glive.dialog.LiveSelectDialog;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.manager.AccountConnectManager;
import com.cs.glive.manager.ChatRoomManager;
import com.cs.glive.manager.EnterRoomAnimController;
import com.cs.glive.manager.ImManager;
import com.cs.glive.manager.MessageManager;
import com.cs.glive.manager.PrivilegeManager;
import com.cs.glive.manager.PromptManager;
import com.cs.glive.manager.TipsManager;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.ConfigLoader;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.upgrade.UpgradeManager;
import com.cs.glive.view.MonitorFloatingView;
import com.cs.glive.AppManager;
import com.tortetix.liveaccountsdk.register.callback.RegisterCallback;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because the activity implements these callback interfaces, onCreate passes `this` to
 * UserApi.getMyInfo, GuardianTeamApi.fetchFansGift, ConfigLoader.loadConfiguration and
 * ImManager.addMessageListener2, and the overrides further down receive their results.
 */
public class HomeActivity extends BaseAppCompatActivity implements TabHost.OnTabChangeListener, GuardianTeamApi.FansGiftListener, UserApi.UserUpdateCallback, UserApi.UserInfoCallback, com.tortetix.microservicesbase.b<Map<String, String>>, TIMMessageListener {

    private static final String LOG_TAG = "HomeActivity";

    /**
     * Index i here must match index i in tabIcons, tabHighlightIcons and tabTags, and tabIconViews
     * is sized from this array. Index 2 is registered as a tab, but its click handler in onCreate
     * opens the select dialog instead of switching tabs.
     */
    private final Class[] tabFragments = {
            LiveHomeFragment.class,
            NearbyFragment.class,
            LiveSelectDialog.class,
            FollowingFragment.class,
            MineFragment.class,
    };
    /**
     * These are the static icons shown for unselected tabs. updateTabIcons restores them by index.
     */
    private int[] tabIcons = {
            R.drawable.ic_dock_home,
            R.drawable.ic_dock_nearby,
            R.drawable.ic_dock_golive,
            R.drawable.ic_dock_follow,
            R.drawable.ic_dock_self,
    };

    /**
     * Index 2 uses the same drawable as in tabIcons, so the publish tab looks the same whether or
     * not it is selected.
     */
    private int[] tabHighlightIcons = {
            R.drawable.ic_dock_home_highlight,
            R.drawable.ic_dock_nearby_highlight,
            R.drawable.ic_dock_golive,
            R.drawable.ic_dock_follow_highlight,
            R.drawable.ic_dock_self_highlight,
    };
    /**
     * The tags are both the tab ids passed to onTabChanged and the fragment tags that
     * getLiveFragment and getTabFragment look up, so renaming one means changing every string
     * comparison on it.
     */
    private String[] tabTags = new String[]{"live", "nearby", "publish", "follow", "profile"};
    /**
     * handleIntent reads "target". Values 1 to 4 choose a tab or page before any guard-room
     * lookup, and 0 or any other value only records the index entrance.
     */
    public static void start(Context context, int target) {
        Intent intent = new Intent(context, HomeActivity.class);

        // A context that is not an Activity has no task to launch into, so FLAG_ACTIVITY_NEW_TASK
        // is required there.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("target", target);

        context.startActivity(intent);
    }


    /**
     * from Push Notification
     */
    public static void startFromNotification(Context context,
                                             String intentUri,
                                             String source,
                                             String object,
                                             String bizStr,
                                             String bizUid,
                                             boolean fromNotification
                                             ) {
        // The extra keys do not match the parameter names: source is stored under "entrance",
        // bizStr under "position" and bizUid under "relation". handleIntent reads them back with
        // these same keys. A non-empty intentUri takes priority over any "target" routing.
        Intent intent = new Intent(context, HomeActivity.class);

        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("NEXT_INTENT_STR", intentUri);
        intent.putExtra("entrance", source);
        intent.putExtra("object", object);
        intent.putExtra("position", bizStr);
        intent.putExtra("from_notification", fromNotification);
        intent.putExtra("relation", bizUid);

        context.startActivity(intent);
    }

    private CustomFragmentTabHost tabHost;
    private FrameLayout rootLayout;
    /**
     * Holds the time of the last back press, starting at 0, so the first press always falls
     * outside the 2000 ms window and only shows the toast.
     */
    private long lastBackPressTime;
    /**
     * createTabView fills one slot per tab as the tabs are built.
     */
    private ImageView[] tabIconViews = new ImageView[tabFragments.length];
    private LayoutInflater inflater;
    private SearchLayout searchLayout;
    /**
     * Kept in a field and replaced on every openGuardRoom call that has an anchor id, so only the
     * latest request's callback is referenced.
     */
    private UserApi.UserInfoCallback liveCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MessageManager.getInstance().fetchFromServer();

        com.gau.go.gostaticsdk.f.b.a(this);
        // The profile is loaded before handleGameLiveTime, which builds its preferences name from
        // UserProfile's user id.
        UserProfile.getInstance().loadFromDisk();

        setContentView(R.layout.home_layout);

        tabHost = (CustomFragmentTabHost) findViewById(android.R.id.tabhost);
        inflater = LayoutInflater.from(this);

        // setup must run before any addTab call. Tab fragments are placed in R.id.contentPanel.
        tabHost.setup(this, getSupportFragmentManager(), R.id.contentPanel);
        tabHost.setOnTabChangedListener(this);
        searchLayout = findViewById(R.id.search_layout);
        searchLayout.setActivity(this);

        rootLayout = findViewById(R.id.layout_home_rootview);

        for (int i = 0, length = tabFragments.length; i < length; i++) {
            // createTabView also stores the tab's icon in tabIconViews[i] and, for index 4, may
            // set rightTipsDot. All of this happens before any tab-change callback can use them.
            final TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTags[i]).setIndicator(createTabView(i));
            tabHost.addTab(tabSpec, tabFragments[i], null);
            tabHost.getTabWidget().setDividerDrawable(null);
        }

        // The publish tab never becomes the current tab through a click. The click opens
        // LiveSelectDialog through the framework fragment manager and closes the tooltip for good,
        // because hideLiveGuide zeroes prompt 1's count.
        tabHost.getTabWidget().getChildTabViewAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveSelectDialog.newInstance(getFragmentManager(),null);
                hideLiveGuide();
            }
        });

        // Tabs 0, 3 and 1 route clicks through onTabClicked, so tapping the already selected tab
        // refreshes its page. Tab 4 keeps the tab host's default click behaviour.
        tabHost.getTabWidget().getChildTabViewAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked("live");
            }
        });

        tabHost.getTabWidget().getChildTabViewAt(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked("follow");
            }
        });

        tabHost.getTabWidget().getChildTabViewAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked("nearby");
            }
        });

        LiveApi.fetchNoticeSwitches();

        // The profile and balance are only requested when a user id exists. The profile result
        // comes back to onLoaded.
        if (!TextUtils.isEmpty(NetworkManager.getInstance().getUserId())) {
            UserApi.getMyInfo(this);
            CoinApi.getBalance("", null);
        }

        // This runs after the tabs exist, because routing may switch tabs by tag and look up the
        // live fragment.
        handleIntent(getIntent());

        UpgradeManager.getInstance().checkPromptUpgrade(this);

        showLiveGuide();
        AccountConnectManager.getInstance().addListener(loginListener);
        if (!LocationHelper.hasLocationPermission(this)) {
            LocationHelper.requestLocationPermission(this);
        }

        // The video guide is only considered when startFakeVideo returns false.
        if (!LiveHelper.getInstance().startFakeVideo(this)) {
            showVideoGuide();
        }

        handleGameLiveTime();
        BgmManager.getInstance().fetchConfig();
        SoundEffectManager.getInstance().register();
        ConfigLoader.loadConfiguration("live_common_switch", this);
        loadCameraAndGameConfig();

        // Fans-gift results arrive in onFansGiftReceived or onFansGiftError. The message listener
        // feeds onNewMessages and is removed again in onDestroy.
        GuardianTeamApi.fetchFansGift(this);
        ImManager.addMessageListener2(this);
    }

    public void showSearch(View v){
        searchLayout.showSearch(v);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The listeners added here are paired with removeListeners in onStop.
        if (searchLayout != null) {
            searchLayout.addListeners();
        }
        // The floating monitor is shown only in the test environment, and then by default unless
        // the "switch_monitor" preference is false.
        if (TestServerConfig.testEnv && PrefsHelper.getInstance("common").getBooleanWithDefault("switch_monitor", true)) {
            MonitorFloatingView.showInstance();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch of an existing instance goes through the same routing as a fresh start.
        handleIntent(intent);
    }

    /**
     * Example: target 2 with anchor_id "42" switches to the live tab, selects page 1, looks up
     * user "42" and returns, so the final openGuardRoom is skipped. Each path uses anchor_id
     * exactly once.
     */
    private void handleIntent(Intent intent) {
        String uri = intent.getStringExtra("NEXT_INTENT_STR");
        String entrance = intent.getStringExtra("entrance");
        String object = intent.getStringExtra("object");
        String from = intent.getStringExtra("position");
        String relation = intent.getStringExtra("relation");
        boolean fromNotification = intent.getBooleanExtra("from_notification", false);
        if (TextUtils.isEmpty(uri)) {
            // When the extra is missing, target defaults to 0, the plain index entrance.
            int target = intent.getIntExtra("target", 0);
            switch (target) {
                case 0:
                    EventTracker.getInstance().trackEntrance(new AnalyticsEvent("t000_ent_index"));
                    break;

                case 1:
                    selectLiveTab(0);
                    openGuardRoom(intent.getStringExtra("anchor_id"));
                    return;

                case 2:
                    selectLiveTab(1);
                    openGuardRoom(intent.getStringExtra("anchor_id"));
                    return;

                // Target 3 leaves the current tab as it is and only handles the anchor.
                case 3:
                    openGuardRoom(intent.getStringExtra("anchor_id"));
                    return;

                case 4:
                    tabHost.setCurrentTabByTag("profile");
                    openGuardRoom(intent.getStringExtra("anchor_id"));
                    return;
                default:
                    break;
            }
            EventTracker.getInstance().trackEntrance(new AnalyticsEvent("t000_ent_index"));
        } else {
            // The notification-open event is recorded only when "from_notification" is true. The
            // URI is handled either way.
            if (fromNotification) {
                EventTracker.getInstance().
                        track(new AnalyticsEvent("a000_notice_ok").
                                setEntrance(entrance).
                                setObject(object).
                                setPosition(from).
                                setRelation(relation)
                        );
            }
            BaseMessageBean.handleUrl(this, uri);
        }
        // This is reached only for a target of 0 or an unknown target, and for the URI branch.
        // Targets 1 to 4 have already returned.
        openGuardRoom(intent.getStringExtra("anchor_id"));
    }

    /**
     * This switches to the "live" tab first. If no LiveHomeFragment is found under that tag, the
     * page selection is silently skipped.
     */
    private void selectLiveTab(int tab) {
        tabHost.setCurrentTabByTag("live");
        LiveHomeFragment liveHomeFragment = getLiveFragment();
        if (liveHomeFragment != null) {
            liveHomeFragment.selectPage(tab);
        }
    }

    /**
     * Clicking the current tab refreshes its BaseMainFragment and does not fire onTabChanged. Any
     * other tag switches tabs, which does fire it.
     */
    private void onTabClicked(String tag) {
        LogUtils.logDebug(LOG_TAG, "onClick: " + tabHost.getCurrentTabTag());
        if (!TextUtils.isEmpty(tag) && tag.equals(tabHost.getCurrentTabTag())) {
            BaseMainFragment fragment = getTabFragment(tag);
            if (fragment != null) {
                fragment.refreshCurrentPage();
            }
        }else{
            tabHost.setCurrentTabByTag(tag);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The soft keyboard is hidden using the search layout's window token, so it does not stay
        // open over other screens.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchLayout.getWindowToken(), 0);
        }
    }

    /**
     * hideLiveGuide checks this field so it does not remove the tooltip while the fade-out is
     * still running.
     */
    private ObjectAnimator alphaAnimator;
    @Override
    protected void onResume() {
        super.onResume();

        // The previous dialog is dismissed before the field is overwritten, so resuming again does
        // not leave an earlier one on screen.
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = UpgradeManager.getInstance().showForceUpgradeDialog(this);

        // Only pending tip types 2, 3 and 4 show the bind-phone tip. Other values do nothing.
        switch (AccountConnectManager.getInstance().getPendingTipType()) {
            case 2:
            case 3:
            case 4:
                AccountConnectManager.getInstance().showBindPhoneTip(this);
                break;
        }

        updateRightTipsDot();

        //---------------------- Get all the using items from server every time -----------------------//
        PrivilegeApi.fetchOwnItems(new PrivilegeItem.ItemType[]{PrivilegeItem.ItemType.ACTIVITY_BADGE, PrivilegeItem.ItemType.FANS_BADGE, PrivilegeItem.ItemType.NOBLE_BADGE, PrivilegeItem.ItemType.ENTRANCE_ANIMATION, PrivilegeItem.ItemType.AVATAR_DECORATION}, false, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                if (PrivilegeManager.getInstance().getEquippedItem(PrivilegeItem.ItemType.ENTRANCE_ANIMATION) != null) {
                    // Current avatar has entrance anime
                    EnterRoomAnimController.getInstance().setAnimFlag(1, true);
                } else {
                    EnterRoomAnimController.getInstance().setAnimFlag(1, false);
                    // With no entrance animation equipped, the controller is asked to equip the
                    // highest-priority one.
                    EnterRoomAnimController.getInstance().equipHighestPriority();
                }
                PrivilegeManager.getInstance().syncOwnItems(json);
            }

            @Override
            public void onError(int code, String msg, Object... params) {
            }
        });
    }

    /**
     * This does nothing when rightTipsDot is null. That happens when createTabView found no red
     * dot while building the profile tab.
     */
    private void updateRightTipsDot() {
        if (rightTipsDot != null) {
            if (TipsManager.getInstance().hasConnectRedDot()) {
                rightTipsDot.setVisibility(View.VISIBLE);
            } else {
                rightTipsDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (searchLayout != null) {
            searchLayout.removeListeners();
        }
    }

    private ImageView rightTipsDot;

    /**
     * Each tab gets a static icon and an animation view over it. Tab 2 hides its icon and loops
     * its animation from the start. The other tabs are rewound to progress 0 and only played when
     * updateTabIcons selects them.
     */
    private View createTabView(int tabIdx) {
        View tabView = inflater.inflate(R.layout.tab_content, null);
        TabAnimView icon = (TabAnimView) tabView.findViewById(R.id.tab_icon);
        LiveLottieAnimationView tabAnimationView = tabView.findViewById(R.id.tab_animation_view);
        icon.setImageResource(tabIcons[tabIdx]);
        tabIconViews[tabIdx] = icon;

        switch (tabIdx) {
            case 0:
                tabAnimationView.setProgress(0);
                tabAnimationView.setImageAssetsFolder("images/dock_home");
                tabAnimationView.setAnimation("home.json");
                break;
            case 1:
                tabAnimationView.setProgress(0);
                tabAnimationView.setImageAssetsFolder("images/dock_nearby");
                tabAnimationView.setAnimation("nearby.json");
                break;
            case 2:
                icon.setVisibility(View.INVISIBLE);
                tabAnimationView.setVisibility(View.VISIBLE);
                tabAnimationView.setProgress(0);
                tabAnimationView.setImageAssetsFolder("images/dock_gl");
                tabAnimationView.setAnimation("gl.json");
                tabAnimationView.loop(true);
                tabAnimationView.playAnimation();
                break;
            case 3:
                tabAnimationView.setProgress(0);
                tabAnimationView.setImageAssetsFolder("images/dock_follow");
                tabAnimationView.setAnimation("follow.json");
                break;
            case 4:
                tabAnimationView.setProgress(0);
                tabAnimationView.setImageAssetsFolder("images/dock_self");
                tabAnimationView.setAnimation("self.json");
                // The dot view is only looked up when a red dot is pending at creation time, so a
                // dot that appears later has no view to show it.
                if (TipsManager.getInstance().hasConnectRedDot()) {
                    rightTipsDot = tabView.findViewById(R.id.tab_right_tips_dot);
                }
                break;
            default:
                break;
        }

        return tabView;
    }

    private Dialog dialog;

    @Override
    protected void onDestroy() {
        // The input-method helper runs before super.onDestroy.
        SystemHelper.fixInputMethodManagerLeak(this);
        super.onDestroy();

        // showLiveGuide creates both tasks together, so they are either both null (the guide was
        // never shown) or both set. Removing them stops posted callbacks from touching the layout
        // after destroy.
        if (showGuideTask != null && fadeOutTask != null) {
            rootLayout.removeCallbacks(showGuideTask);
            rootLayout.removeCallbacks(fadeOutTask);
        }
        AccountConnectManager.getInstance().reset();
        // This unregisters the IM listener added in onCreate.
        ImManager.removeMessageListener2(this);
    }

    @Override
    public void onBackPressed() {
        // An open search layout takes the back press first.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.onBackPressed();
        } else {
            long now = System.currentTimeMillis();

            // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms
            // is within 2000 ms, so the app exits. A press at 12500 ms instead shows the toast
            // again and restarts the window.
            if (now - lastBackPressTime < 2000) {
                // app exit
                if (TestServerConfig.testEnv) {
                    MonitorFloatingView.destroyInstance();
                }

                AppManager.getInstance().clearAll();
            } else {
                ToastUtils.showToastRes(R.string.quit_app);
                lastBackPressTime = now;
            }
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        LogUtils.logDebug(LOG_TAG, "onTabChanged: " + tabId);
        // The default branch covers "publish" and any unknown tag. It highlights index 2 and
        // records no tab event.
        switch (tabId) {
            case "live":
                updateTabIcons(0);
                EventTracker.getInstance().track(new AnalyticsEvent("c000_main_tab_home"));
                break;

            case "profile":
                updateTabIcons(4);
                EventTracker.getInstance().track(new AnalyticsEvent("c000_main_tab_local"));
                break;

            case "follow":
                updateTabIcons(3);
                EventTracker.getInstance().track(new AnalyticsEvent("c000_main_tab_follow"));
                break;

            case "nearby":
                updateTabIcons(1);
                EventTracker.getInstance().track(new AnalyticsEvent("c000_main_tab_nearby"));
                break;

            default:
                updateTabIcons(2);
                break;
        }
    }

    /**
     * The icon and animation views are looked up again from the tab widget. tabIconViews only
     * supplies the count.
     */
    private void updateTabIcons(int selectedIndex) {
        for (int i = 0; i < tabIconViews.length; i++) {
            ViewGroup view = (ViewGroup) tabHost.getTabWidget().getChildTabViewAt(i);
            if (view == null) {
                continue;
            }
            ImageView tabIcon = (ImageView) view.findViewById(R.id.tab_icon);
            LiveLottieAnimationView tabLongAnimateView =  view.findViewById(R.id.tab_animation_view);
            if (tabIcon == null) {
                continue;
            }
            // Example: selecting index 3 rewinds and plays tab 3's animation and hides its icon.
            // Tabs 0, 1 and 4 show their static icons. Tab 2 keeps its looping animation visible,
            // because the i != 2 check skips it.
            if (i == selectedIndex) {
                tabLongAnimateView.setVisibility(View.VISIBLE);
                tabLongAnimateView.setProgress(0f );
                tabLongAnimateView.playAnimation();
                tabIcon.setVisibility(View.INVISIBLE);
                tabIcon.setImageResource(tabHighlightIcons[i]);
            } else {
                if(i != 2) {
                    tabIcon.setVisibility(View.VISIBLE);
                    tabLongAnimateView.setVisibility(View.INVISIBLE);
                }
                tabIcon.setImageResource(tabIcons[i]);
            }
        }
    }

    private int tabOffset = 0;

    /**
     * Repeated values are ignored. Otherwise the tab bar is moved up (negative translation) in
     * proportion to the offset, scaled by the ratio of the two helper results.
     */
    public void setTabOffset(int offset) {
        if (tabOffset != offset) {
            tabOffset = offset;
            if (tabHost != null) {
                tabHost.setTranslationY(-tabOffset * com.gau.go.gostaticsdk.f.b.a(56.0F) / com.gau.go.gostaticsdk.f.b.a(48.0F));
            }
        }
    }


    /**
     * The body is empty and does not call super, so the default restoration of saved view state is
     * not done here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * This opens the message screen with source "2" after recording the tab event.
     */
    public void onTabClickedMessage() {
        EventTracker.getInstance().track(new AnalyticsEvent("c000_tab_message"));
        MsgActivity.start(this, "2");
    }

    public void openLivePlayer(RoomBean roomBean, String extraData) {
        // The player is launched with a null second argument and a final flag of true.
        // openGuardRoom passes false.
        LivePlayerActivity.launch(this, roomBean, null, extraData, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 is handled. It needs result data, a non-empty "play_result_room_id" and
        // a live fragment, or it returns early.
        if (requestCode == 100) {
            if (data == null) {
                return;
            }
            String roomId = data.getStringExtra("play_result_room_id");
            LiveHomeFragment liveHomeFragment = getLiveFragment();
            if(TextUtils.isEmpty(roomId) || liveHomeFragment == null){
                return;
            }
            // Result 1 also checks the room's zombie status before updating tab titles. Results 2
            // and 6 only update titles, and any other result does nothing.
            switch (resultCode) {
                case 1:
                    LiveHelper.getInstance().checkZombiedRoomStatus(roomId);
                    liveHomeFragment.updateTabTitles(roomId);
                    break;
                case 2:
                case 6:
                    liveHomeFragment.updateTabTitles(roomId);
                    break;

                default:
                    break;
            }
        }
    }
    private View liveGuideView;
    private FadeOutGuideTask fadeOutTask;
    private ShowGuideTask showGuideTask;

    /**
     * The tooltip is built only when prompt 1 is needed. It is added hidden at the bottom of the
     * root layout, shown after 1000 ms, faded from 7000 ms, and each showing lowers prompt 1's
     * count.
     */
    private void showLiveGuide() {
        if (PromptManager.getInstance().isNeedPrompt(1)) {
            liveGuideView = View.inflate(this, R.layout.layout_live_guide, null);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            liveGuideView.setVisibility(View.GONE);

            rootLayout.addView(liveGuideView, layoutParams);
            layoutParams = (FrameLayout.LayoutParams) liveGuideView.getLayoutParams();
            // measure(0, 0) uses unspecified specs, so getMeasuredWidth returns the wrap-content
            // width before layout, which the start margin needs.
            liveGuideView.measure(0, 0);
            // centre the guide horizontally above the tab bar
            int liveMarginStart = com.gau.go.gostaticsdk.f.b.c_3 / 2 - liveGuideView
                    .getMeasuredWidth() / 2;
            layoutParams.setMargins(liveMarginStart, 0, 0, com.gau.go.gostaticsdk.f.b.a(50.0F));

            // This sets the same value as a start margin, so the offset mirrors in right-to-left
            // layouts.
            RtlHelper.setMarginStartCompat(layoutParams, liveMarginStart);
            liveGuideView.setLayoutParams(layoutParams);
            // Task objects are reused if they already exist, so onDestroy and hideLiveGuide can
            // cancel the same instances that were posted.
            if (showGuideTask == null) {
                showGuideTask = new ShowGuideTask();
            }
            if (fadeOutTask == null) {
                fadeOutTask = new FadeOutGuideTask();
            }
            rootLayout.postDelayed(showGuideTask, 1000);
            rootLayout.postDelayed(fadeOutTask, 7000);
            PromptManager.getInstance().decrementCount(1);
        }
    }

    private class ShowGuideTask implements Runnable {
        @Override
        public void run() {
            // The null check covers the case where the tooltip was already removed and cleared
            // before this runs.
            if (null != liveGuideView) {
                liveGuideView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This zeroes prompt 1's count even when the fade is running. In that case removal is left to
     * the animator's end listener, and the method returns without clearing the posted tasks.
     */
    private void hideLiveGuide(){
        if(liveGuideView == null){
            return;
        }
        PromptManager.getInstance().setCount(1, 0);
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            return;
        }
        if (rootLayout != null && showGuideTask != null && fadeOutTask != null) {
            rootLayout.removeCallbacks(showGuideTask);
            rootLayout.removeCallbacks(fadeOutTask);
            rootLayout.removeView(liveGuideView);
        }

        liveGuideView = null;
    }

    private class FadeOutGuideTask implements Runnable {
        @Override
        public void run() {
            // When the 7000 ms post fires, it delegates to onComplete, which starts the fade.
            onComplete();
        }
    }

    /**
     * This fades the tooltip's alpha from 1 to 0 over 300 ms, then removes it and clears the
     * field. With no tooltip present it does nothing.
     */
    public void onComplete() {
        if (null != liveGuideView) {
            alphaAnimator = ObjectAnimator.ofFloat(liveGuideView, "alpha", 1.0f, 0.0f).setDuration(300);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    rootLayout.removeView(liveGuideView);
                    liveGuideView = null;
                }
            });
            alphaAnimator.start();
        }
    }

    /**
     * Registered in onCreate. A non-empty success result refreshes the profile tab's red dot, and
     * errors are ignored.
     */
    private RegisterCallback loginListener = new RegisterCallback() {
        @Override
        public void onSuccess(String s) {
            if (!TextUtils.isEmpty(s)) {
                updateRightTipsDot();
            }
        }

        @Override
        public void onError(int i, String s, Exception e) {

        }

    };

    private LiveHomeFragment getLiveFragment() {
        // The tab host stores each tab fragment under its tab tag, so "live" finds the home tab's
        // fragment when it exists.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("live");
        if (fragment != null && fragment instanceof LiveHomeFragment) {
            return (LiveHomeFragment) fragment;
        } else {
            return null;
        }
    }

    private BaseMainFragment getTabFragment(String tag) {
        // This returns null when no fragment has the tag or when the fragment is not a
        // BaseMainFragment, and onTabClicked then skips the refresh.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment instanceof BaseMainFragment) {
            return (BaseMainFragment) fragment;
        } else {
            return null;
        }
    }

    @Override
    public void onLoaded(com.cs.glive.app.live.bean.UserProfile userProfile) {
        // Only a non-null profile is cached, but updateFrom is called either way.
        if (null != userProfile) {
            LiveDataStore.getInstance().addUserInfoAsync(userProfile);
        }
        UserProfile.getInstance().updateFrom(userProfile);
        // Unlike onResume, this only ever turns flag 1 on and never clears it.
        if (PrivilegeManager.getInstance().getEquippedItem(PrivilegeItem.ItemType.ENTRANCE_ANIMATION) != null) {
            // Current avatar has entrance anime
            EnterRoomAnimController.getInstance().setAnimFlag(1, true);
        }
    }

    @Override
    public void onError5(int i, String s) {

    }

    @Override
    public void onUpdated(PaymentProduct paymentProduct) {

    }

    @Override
    public void a(Exception e) {

    }

    @Override
    public void onError9(int i, String s) {

    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        // Messages are passed to ShortMsgManager only when no message tips are pending. Both paths
        // return false.
        if (TipsManager.getInstance().isHaveMessageTips()) {
            return false;
        }
        // Transmit all the messages to ShortMsgManager
        ShortMsgManager.getInstance().notifyMessages(list);
        return false;
    }

    @Override
    public void a(Map<String, String> map) {
        // An absent or empty value leaves the current switches unchanged. Example:
        // {"switch_im_log":true} saves switch_multi_live as true (its default) and enables IM
        // debug logging. Malformed JSON is printed and ignored.
        String configString = map.get("live_common_switch");
        if (TextUtils.isEmpty(configString)) {
            return;
        }
        LogUtils.logDebug(LOG_TAG, "configString = " + configString);
        try {
            JSONObject json = new JSONObject(configString);
            LiveHelper.saveSwitch("switch_multi_live", json.optBoolean("switch_multi_live", true));

            //set close im log
            ChatRoomManager.debugEnabled = json.optBoolean("switch_im_log", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showVideoGuide() {
        // The guide is only considered when it has not been shown yet and CommonConfig.loading is
        // set. If the folder listing is null, the method returns before marking it shown. Every
        // other path writes the flag, including when the condition fails.
        if (!isVideoGuideShown() && CommonConfig.loading) {
            String videoPathList = AppConstants.PathConstants.BASE_PATH + "guide_video" + File.separator;
            List<String> pathList = FileUtils2.listFilePaths(videoPathList);
            if (pathList == null) {
                return;
            }
            ArrayList<String> paths = new ArrayList<>();
            for (String path : pathList) {
                // Example: a folder holding a.mp4 and notes.txt yields ["a.mp4"], since only .mp4,
                // .rmvb and .avi paths are kept. The list may be empty.
                if (path.endsWith(".mp4") || path.endsWith(".rmvb") || path.endsWith(".avi")) {
                    paths.add(path);
                }
            }
            VideoGuideActivity.start(this, paths);
        }
        PrefsHelper.getInstance("common").putBoolean("video_guide_shown", true);
    }

    private boolean isVideoGuideShown() {
        return PrefsHelper.getInstance("common").getBooleanWithDefault("video_guide_shown", false);
    }

    private void handleGameLiveTime() {
        // A per-user preferences file is used. A positive stored value is reported and then reset
        // to 0, so each value is reported once.
        PrefsHelper prefs = PrefsHelper.getInstance("common_" + UserProfile.getInstance().getUserId());
        long time = prefs.getLong("game_live_last_time");
        LogUtils.logDebug(LOG_TAG, "lastSeconds = " + time);
        if (time > 0) {
            FirehoseReporter.reportGameInfo(time);
        }
        prefs.putLong("game_live_last_time", 0L);
    }

    private void openGuardRoom(final String anchorId) {
        // An empty anchor id does nothing. Otherwise a suspend-style loading dialog stays up until
        // the user lookup calls back.
        if (!TextUtils.isEmpty(anchorId)) {
            liveCallback = new UserApi.UserInfoCallback() {
                @Override
                public void onLoaded(com.cs.glive.app.live.bean.UserProfile userProfile) {
                    dismissLoading();
                    // If the anchor has a room, the player opens and relation "1" is tracked.
                    // Otherwise the profile page opens with source "2" and relation "2" is
                    // tracked. An error tracks relation "3".
                    if (userProfile.hasRoom()) {
                        LivePlayerActivity.launch(HomeActivity.this, userProfile.getRoom(), null, "", false);
                        EventTracker.getInstance().track(new AnalyticsEvent("c000_guard_push").setRelation("1"));
                    } else {
                        UserProfileActivity.startWithSource(HomeActivity.this, anchorId, "2");
                        EventTracker.getInstance().track(new AnalyticsEvent("c000_guard_push").setRelation("2"));
                    }
                }

                @Override
                public void onError9(int code, String desc) {
                    dismissLoading();
                    EventTracker.getInstance().track(new AnalyticsEvent("c000_guard_push").setRelation("3"));
                }
            };
            showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
            UserApi.getUserInfo(anchorId, liveCallback);
        }
    }

    /**
     * Two independent loads run. The camera config fills CommonConfig.anchorPrivileges and the
     * game config fills CommonConfig.userPrivileges. A null map leaves the current value, and
     * exceptions are only logged.
     */
    private void loadCameraAndGameConfig() {
        LogUtils.logDebug(LOG_TAG, "Begin to get camera and game push config!!!");
        //Camera configurations
        ConfigLoader.loadConfiguration("camera_properties", new com.tortetix.microservicesbase.b<Map<String, String>>() {
            @Override
            public void a(Map<String, String> map) {
                if (map != null) {
                    LogUtils.logDebug(LOG_TAG, "Camera Map Key= " + map.keySet() + "||| Values = " + map.values());
                    CommonConfig.anchorPrivileges = VideoConfig.fromJson(map.get("camera_properties"));
                }
            }

            @Override
            public void a(Exception e) {
                LogUtils.logDebug(LOG_TAG, "Camera Map Key Exception = " + e.getMessage());
            }
        });

        //Game push configurations
        ConfigLoader.loadConfiguration("game_properties", new com.tortetix.microservicesbase.b<Map<String, String>>() {
            @Override
            public void a(Map<String, String> map) {
                if (map != null) {
                    LogUtils.logDebug(LOG_TAG, "Game Map Key= " + map.keySet() + "||| Values = " + map.values());
                    CommonConfig.userPrivileges = VideoConfig.fromJson(map.get("game_properties"));
                }
            }

            @Override
            public void a(Exception e) {
                LogUtils.logDebug(LOG_TAG, "Game Map Key Exception = " + e.getMessage());
            }
        });
    }

    @Override
    public void onFansGiftReceived() {
        LogUtils.logVerbose(LOG_TAG, "onGetFansGiftSuccess()");
        EventTracker.getInstance().track(new AnalyticsEvent("a000_fangift_gain_sucess"));
    }

    @Override
    public void onFansGiftError(int code, String message) {
        LogUtils.logVerbose(LOG_TAG, "onGetFansGiftFailed", code, message);
        EventTracker.getInstance().track(new AnalyticsEvent("u000_fangift_gain_fail").setRelation(message));
    }
}
