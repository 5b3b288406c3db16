/*
 * Bottom-anchored gift picker for a live room, built as a two-level pager: one outer page per gift
 * tab from GiftListManager, each split into grids of GRID_SIZE gifts, plus a bag of virtual items
 * from ItemCacheManager. It also shows currency balances, a batch-count picker and a combo button.
 * The current choice is held in selectedGift or selectedPackageGoods, and sending or using is
 * handed to the host through GiftSendListener and GiftSelectListener, whose boolean results decide
 * whether the loading bar or the combo view appears. setupViews, onAfterInit and onAfterShow
 * override the base dialog's hooks to bind views, build pages and attach click handlers. Server
 * callbacks for gifts, balances, packets, user info and follow state write back into the same
 * fields. In multi-guest rooms an extra header shows the targeted anchor with follow, info, rank,
 * kick and camera controls.
 */
package com.cs.glive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.contract.FollowStateListener;
import com.cs.glive.activity.LiveFakeVideoActivity;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.api.CoinApi;
import com.cs.glive.api.FollowApi;
import com.cs.glive.api.LiveApi;
import com.cs.glive.api.UserApi;
import com.cs.glive.api.VitemApi;
import com.cs.glive.app.live.adapter.GiftGridAdapter;
import com.cs.glive.app.live.adapter.GridPagerAdapter;
import com.cs.glive.app.live.adapter.PackagePagerAdapter;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.app.live.bean.GiftTab;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.VirtualItemBean;
import com.cs.glive.app.live.listener.StateListener;
import com.cs.glive.app.live.view.GiftComboView;
import com.cs.glive.app.live.view.LiveLottieAnimationView;
import com.cs.glive.app.multiunion.anchor.MultiUnionPushActivity;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.common.download.DownloadDispatcher;
import com.cs.glive.common.download.DownloadListener2;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.manager.AbTestManager;
import com.cs.glive.manager.ActTaskManager;
import com.cs.glive.manager.GiftListManager;
import com.cs.glive.manager.ItemCacheManager;
import com.cs.glive.manager.PromptManager;
import com.cs.glive.presenter.LiveRoomContext;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.MediumTextView;
import com.cs.glive.view.effect.RippleTextView;
import com.cs.glive.view.indicator.CirclePageIndicator;
import com.cs.glive.view.widget.SlidingTabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GiftDialog extends BaseDialogFragment implements View.OnClickListener, CoinApi.BalanceCallback,
        LiveApi.GiftCallback, FollowApi.FollowListener, UserApi.UserInfoCallback, VitemApi.PacketListener {

    /**
     * Column count of every gift grid and of the package pager, set by initGridColumns to 8 in
     * landscape and 4 otherwise; being static, the last instance to initialise decides the value
     * for all.
     */
    public static int gridColumns;
    /**
     * Number of gifts placed on one grid page and the item count above which the package page
     * indicator is shown; for example 19 gifts make 3 grid pages.
     */
    public static int GRID_SIZE = 8;

    private String roomId;
    private boolean isAnchorRoom;
    private GiftSelectListener selectListener;
    private GiftSendListener sendListener;

    private RelativeLayout layoutContent;
    // gift tab view
    private SlidingTabLayout tabLayout;
    /**
     * Tab titles in pager order; the title also serves as the id passed to
     * GiftListManager.getTabById, so index i here is outer page i.
     */
    private String[] tabNames;
    private ViewPager giftViewPager;
    private RelativeLayout giftPackage;
    private View packageIndicatorView;
    private RelativeLayout tipsLayout;
    private TextView tipsText;

    // bottom layout
    private ViewGroup goldCoinsLay;
    private MediumTextView goldCoinsText;

    private ImageView tabExplain;

    private ViewGroup firesLay;
    private MediumTextView firesText;

    private LinearLayout gemLay;
    private MediumTextView gemText;

    // send
    private MediumTextView sendButton;
    private ProgressBar sendLoadingBar;

    // package
    private RelativeLayout layoutPackage;
    private RelativeLayout layoutPackageBottom;
    private TextView packageGoodsUse;
    private View packageRedDot;
    private View packageTipsView;
    private RippleTextView packageTipsKnow;
    /**
     * Bag item chosen in the package pager, or null when nothing is chosen; usePackageGoods
     * refuses to act while it is null.
     */
    private VirtualItemBean selectedPackageGoods;

    // batch & combo
    private TextView batchCountText;
    private ViewGroup batchCustomLay;
    private TextView batchX1;
    private TextView batchX10;
    private TextView batchX50;
    private TextView batchX100;
    private TextView batchX500;
    private ViewGroup operateLay;
    private ViewGroup batchLay;
    private GiftComboView comboView;

    /**
     * Multiplier passed as giftNum on every send and combo step; stays at its last value until
     * setBatchCount changes it, and selecting an animated gift or a box forces it back to 1.
     */
    private int batchCount = 1;
    private NumberInputDialog numberInputDialog;

    private View transparentLayout;

    /**
     * Tab type requested by the caller, or -1 for none; initTabs maps it to a page index and
     * onDismiss resets it so a later plain open starts on the first tab.
     */
    private int initialTabIndex = -1;
    private ImageView coinsIcon;
    private LiveLottieAnimationView firstPayIcon;

    private RelativeLayout layoutBottom;
    private ViewPager packageGoodsPager;
    private CirclePageIndicator packagePageIndicator;
    private ImageView packageEmpty;

    // anchor multi info
    private boolean multiUnion;
    /**
     * Set while a follow request is in flight so repeated taps on the follow icon send only one
     * request; cleared by setRelativeFail or onFollowChanged.
     */
    private boolean followPending;
    /**
     * Current camera state of the targeted guest; toggleConnType flips it and setCamEnabled keeps
     * the icon in step.
     */
    private boolean camEnabled;
    private UserInfo anchorInfo;
    /**
     * Caller-supplied origin of the dialog; the send branch of onClick only reads the values 1 and
     * 2, each picking a different tracking event.
     */
    private int sourceType;
    private ImageView multiAvatar;
    private TextView multiName;
    private ImageView multiFollow;
    private ImageView multiInfo;
    private ImageView multiRank;
    private ImageView multiKick;
    private ImageView multiChangeConnType;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LiveApi.fetchGifts(this);
        if (dialog != null) {
            initGiftState();
            return dialog;
        }
        Dialog dialog = createDialog(R.layout.dialog_fragment_gift,
                new DialogConfig()
                .setTheme(R.style.GiftDialog)
                .setCancelOnTouchOutside(true)
                .setGravity(Gravity.BOTTOM)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT));
        if (dialog != null && dialog.getWindow() != null) {
            // The keyboard is kept hidden and must not resize the bottom sheet; the custom-count
            // dialog asks for its own soft input mode separately.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The fields are stored before show because setupViews and initTabs read isAnchorRoom,
     * multiUnion and roomId while building the views. show only commits a fragment transaction, so
     * the header views may still be unbound when showMultiHead runs here; it then returns early
     * and setupViews calls it again.
     */
    public void showGiftDialog(String roomId, boolean isAnchorRoom, int initialTabIndex, int sourceType, boolean multiUnion, UserInfo anchorInfo, FragmentManager fragmentManager) {
        this.roomId = roomId;
        this.isAnchorRoom = isAnchorRoom;
        this.initialTabIndex = initialTabIndex;
        this.multiUnion = multiUnion;
        this.anchorInfo = anchorInfo;
        this.sourceType = sourceType;
        show(fragmentManager, "GiftDialogFragment");
        showMultiHead();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing initialTabIndex and hiding the batch picker makes the next opening start from a
        // neutral state.
        initialTabIndex = -1;
        if (batchLay != null) {
            batchLay.setVisibility(View.GONE);
        }
        super.onDismiss(dialog);
        // The download listener is only needed while the dialog is visible; dropping it also lets
        // initGiftState register a fresh one on the next opening.
        if (downloadListener != null) {
            DownloadDispatcher.getInstance().removeListener(downloadListener);
            downloadListener = null;
        }
        if (sendListener != null) {
            sendListener.onGiftDialogDismissed();
        }
        dismissPackageTips();
        if (numberInputDialog != null) {
            numberInputDialog.dismiss();
        }
        // Forcing the pager position back to -1 makes the next setPrimaryItem treat the current
        // page as new and reset its grid selection.
        if (pagerAdapter != null) {
            pagerAdapter.resetPosition();
        }

        // The selected gift id survives dismissal so that onGridSelected can preselect the same
        // gift when the dialog is reopened.
        if (selectedGift != null) {
            lastGiftId = selectedGift.getGiftId();
        }
    }

    @Override
    public void setupViews() {
        giftViewPager = (ViewPager) findView(R.id.gift_dialog_viewpager);
        goldCoinsLay = (ViewGroup) findView(R.id.gold_coins_lay);
        goldCoinsText = (MediumTextView) findView(R.id.gold_coins);
        tabExplain = (ImageView) findView(R.id.tab_explain);
        firesLay = (ViewGroup) findView(R.id.fires_lay);
        firesText = (MediumTextView) findView(R.id.fires);
        gemLay = (LinearLayout) findView(R.id.gem_lay);
        gemText = (MediumTextView) findView(R.id.gem);
        sendButton = (MediumTextView) findView(R.id.btn_send_gift);
        sendLoadingBar = (ProgressBar) findView(R.id.send_loading_bar);
        batchCountText = (TextView) findView(R.id.tv_batch_count);
        batchCustomLay = (ViewGroup) findView(R.id.batch_custom_lay);
        batchX1 = (TextView) findView(R.id.batch_x1);
        batchX10 = (TextView) findView(R.id.batch_x10);
        batchX50 = (TextView) findView(R.id.batch_x50);
        batchX100 = (TextView) findView(R.id.batch_x100);
        batchX500 = (TextView) findView(R.id.batch_x500);
        operateLay = (ViewGroup) findView(R.id.operate_lay);
        batchLay = (ViewGroup) findView(R.id.batch_lay);
        comboView = (GiftComboView) findView(R.id.gcv_combo);
        tabLayout = (SlidingTabLayout) findView(R.id.gift_sliding_tablayout);
        giftPackage = (RelativeLayout) findView(R.id.gift_package);
        packageIndicatorView = findView(R.id.gift_package_indicator);
        layoutPackage = (RelativeLayout) findView(R.id.layout_package);
        layoutBottom = (RelativeLayout) findView(R.id.gift_layout_bottom);
        packageGoodsPager = (ViewPager) findView(R.id.package_goods_viewpager);
        packagePageIndicator = (CirclePageIndicator) findView(R.id.package_indicator);
        packageGoodsUse = (TextView) findView(R.id.package_goods_use);
        packageEmpty = (ImageView) findView(R.id.package_empty);
        packageRedDot = findView(R.id.live_gift_package_reddot);
        layoutContent = (RelativeLayout) findView(R.id.layout_content);
        layoutPackageBottom = (RelativeLayout) findView(R.id.layout_package_bottom);
        coinsIcon = (ImageView) findView(R.id.icon_coins);
        firstPayIcon = (LiveLottieAnimationView) findView(R.id.icon_first_pay);
        tipsLayout = (RelativeLayout) findView(R.id.tips_lay);
        transparentLayout = findView(R.id.transparent_lay);
        tipsText = (TextView) findView(R.id.tips_tv);

        ImageView batchCustom = (ImageView) findView(R.id.batch_custom);
        batchCustom.setColorFilter(Color.BLACK);

        // Prompt slot 3 is the bag hint; the same slot decides in showPackageTips whether the full
        // tips overlay is shown, and decrementCount there lowers it.
        boolean isNeedPrompt = PromptManager.getInstance().isNeedPrompt(3);
        if (isNeedPrompt) {
            packageRedDot.setVisibility(View.VISIBLE);
        } else {
            packageRedDot.setVisibility(View.INVISIBLE);
        }

        // The tab strip is hidden in the anchor's own room and in multi-guest rooms.
        findView(R.id.gift_tablayout).setVisibility(isAnchorRoom || multiUnion ? View.GONE : View.VISIBLE);

        if (multiUnion) {
            // The header is inflated only in multi-guest rooms; the null check skips inflation
            // when the stub cannot be found.
            ViewStub multiUnionHeadLayout = (ViewStub) findView(R.id.vs_multi_union_gift_head_layout);
            if (multiUnionHeadLayout != null) {
                multiUnionHeadLayout.inflate();
            }

            multiAvatar = (ImageView) findView(R.id.iv_multi_avatar);
            multiName = (TextView) findView(R.id.tv_multi_name);
            multiFollow = (ImageView) findView(R.id.iv_multi_follow);
            multiInfo = (ImageView) findView(R.id.iv_multi_info);
            multiRank = (ImageView) findView(R.id.iv_multi_rank);
            multiKick = (ImageView) findView(R.id.iv_multi_kick);
            multiChangeConnType = (ImageView) findView(R.id.iv_multi_change_conn_type);
            // When the current user is the room anchor, the header offers kick and camera toggle;
            // any other viewer gets info and rank instead.
            if (getActivity() != null && getActivity() instanceof LiveRoomContext) {
                String anchorId = ((LiveRoomContext) getActivity()).getAnchorId();
                boolean isCurrent = UserProfile.getInstance().isCurrentUser(anchorId);
                multiInfo.setVisibility(isCurrent ? View.GONE : View.VISIBLE);
                multiRank.setVisibility(isCurrent ? View.GONE : View.VISIBLE);
                multiKick.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
                multiChangeConnType.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
            }
            showMultiHead();
        }

        // Only the two outside-tap areas get listeners here; every other click listener is
        // attached in onAfterShow.
        findView(R.id.tips_transparent_lay).setOnClickListener(this);
        transparentLayout.setOnClickListener(this);
    }

    @Override
    public void onAfterInit() {
        // New collections discard any pages cached by a previous run, which is how reloadGifts
        // forces every tab page to be rebuilt. gridColumns is set before initTabs so pages built
        // afterwards use the right column count, and the balances are first filled from the cached
        // profile until the server answer arrives through onBalanceLoaded.
        pageViews = new SparseArray<View>();
        gridViews = new ArrayList<GridView>();
        gifts = new ArrayList<GiftInfo>();
        initGridColumns();
        initTabs();
        updateCount("gold_coin", UserProfile.getInstance().getBalance("gold_coin"));
        updateCount("fire", UserProfile.getInstance().getBalance("fire"));
        updateCount("gem", UserProfile.getInstance().getBalance("gem"));
        initGiftState();
        initPackage();
    }

    /**
     * Builds the bag pager once the fragment is attached. Tapping an item selects it, notifies
     * selectListener, tracks the item and shows its description in the tip bar, tapping an empty
     * cell clears the selection, and data changes refresh the empty image and indicator.
     */
    public void initPackage() {
        updatePackageVisibility();
        if (getActivity() != null) {
            packageAdapter = new PackagePagerAdapter(getActivity(), gridColumns);
            packageGoodsPager.setAdapter(packageAdapter);
            packagePageIndicator.setViewPager(packageGoodsPager);
            updatePackageIndicator();

            packageAdapter.setOnPageActionListener(new PackagePagerAdapter.OnPageActionListener() {
                @Override
                public void onItemClick(VirtualItemBean item) {
                    setSelectedPackageGoods(item);
                    if (selectListener != null && item != null) {
                        selectListener.onBagItemSelected(item);
                    }

                    // An item without a description still opens the tip bar, with empty text.
                    String des = "";
                    if (item != null) {
                        if (item.getDescription() != null) {
                            des = item.getDescription();
                        }
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_bag_tools").putValue(item.getVitemId()));
                    }

                    showTip(des);
                }

                @Override
                public void onEmptyClick() {
                    clearPackageSelection();
                }

                @Override
                public void onDataChanged() {
                    updatePackageVisibility();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both the A/B switch and the config flag must be on for the animated first-recharge icon
        // to replace the plain coin icon.
        if (AbTestManager.getInstance().isEnabled() && CommonConfig.dirty) {
            // Tracking only when the icon is not yet showing avoids a second show event on every
            // resume while it is already visible.
            if (!firstPayIcon.isShown()) {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_live_gift_first_charge_show")
                        .setSourceType(getSourceType())
                );
            }

            coinsIcon.setVisibility(View.GONE);
            firstPayIcon.setVisibility(View.VISIBLE);
            firstPayIcon.playAnimation();
        } else {
            coinsIcon.setVisibility(View.VISIBLE);
            firstPayIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "1" for the normal player screen and for any other or detached activity, and "25"
     * only for the fake-video screen.
     */
    public String getSourceType() {
        String photoData = "1";
        final Activity activity = getActivity();
        if (activity != null) {
            if (activity instanceof LivePlayerActivity) {
                photoData = "1";
            } else if (activity instanceof LiveFakeVideoActivity) {
                photoData = "25";
            }
        }

        return photoData;
    }

    /**
     * With GRID_SIZE 8, a bag of 9 or more items gets a visible indicator, while 8 or fewer leave
     * it invisible.
     */
    public void updatePackageIndicator() {
        int size = ItemCacheManager.getInstance().getItemList().size();
        if (size > GRID_SIZE) {
            packagePageIndicator.setVisibility(View.VISIBLE);
        } else {
            packagePageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    private void showTip(String des) {
        tipsLayout.setVisibility(View.VISIBLE);
        tipsText.setText(des);
    }

    private void hidePackageTips() {
        tipsLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * An empty bag shows the empty image and hides the bottom bar and indicator. Otherwise both
     * are shown and a list-show event is tracked, then updatePackageIndicator may hide the
     * indicator again; for example 5 items leave it invisible.
     */
    public void updatePackageVisibility() {
        int size = ItemCacheManager.getInstance().getItemList().size();
        if (size == 0) {
            packageEmpty.setVisibility(View.VISIBLE);
            layoutPackageBottom.setVisibility(View.INVISIBLE);
            packagePageIndicator.setVisibility(View.INVISIBLE);
        } else {
            packageEmpty.setVisibility(View.INVISIBLE);
            layoutPackageBottom.setVisibility(View.VISIBLE);
            packagePageIndicator.setVisibility(View.VISIBLE);
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_bag_list_show"));
        }
        updatePackageIndicator();
    }

    /**
     * Outer pages built by createGiftPage, keyed by tab position and kept after destroyItem so a
     * page is built only once per onAfterInit.
     */
    private GiftPagerAdapter pagerAdapter;
    private SparseArray<View> pageViews;
    private List<GridView> gridViews;
    private List<GiftInfo> gifts;
    /**
     * Id of the gift to reselect when a grid becomes current; cleared whenever the user pages to
     * another tab or grid so that only a reopening restores it.
     */
    private String lastGiftId;

    private void initGridColumns() {
        boolean isLandscapeRoom = isLandscapeRoom();
        gridColumns = isLandscapeRoom ? 8 : 4;
    }

    /**
     * Builds the outer tab pager from the tabs GiftListManager marks visible for this room type,
     * then chooses the starting tab.
     */
    private void initTabs() {
        // initTabs runs again on every reload, so old listeners are dropped first to keep each
        // page change from running selectTab several times.
        giftViewPager.clearOnPageChangeListeners();
        giftViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                lastGiftId = null;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // ignore
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // ignore
            }
        });
        List<GiftTab> tabs = GiftListManager.getInstance().getVisibleTabs(isAnchorRoom, multiUnion, roomId);
        List<String> names = new ArrayList<String>();
        if (tabs != null) {
            for (GiftTab tab : tabs) {
                names.add(tab.getTitle());
            }
        }
        // The array is derived fresh here and is read by GiftPagerAdapter.getCount, so the adapter
        // is created after it.
        tabNames = names.toArray(new String[names.size()]);
        pagerAdapter = new GiftPagerAdapter();
        giftViewPager.setAdapter(pagerAdapter);
        // With no tabs the strip is left unconnected and the adapter reports zero pages.
        if (tabNames.length >= 1) {
            tabLayout.setCurrentTabOnly(0);
            tabLayout.setupWithPager(giftViewPager, tabNames);
        }
        int currentTab = 0;
        // The requested tab type is turned into a title and looked up in names; a title that is
        // not in the list gives -1, and neither branch below runs.
        if (initialTabIndex >= 0) {
            String title = GiftListManager.getInstance().getTabIdByType(initialTabIndex);
            if (!TextUtils.isEmpty(title)) {
                currentTab = names.indexOf(title);
            }
        }
        // Page 0 is already current, so setCurrentItem would not fire onPageSelected; selectTab is
        // called directly instead.
        if (currentTab == 0) {
            selectTab(0);
        } else if (currentTab > 0) {
            giftViewPager.setCurrentItem(currentTab);
        }
    }

    private GiftInfo selectedGift;
    private View selectedView;

    /**
     * Applies the per-tab bottom bar after a tab change: it clears the selection, hides the fire,
     * gem and explain controls, then shows the one that fits the tab key. The current page is
     * always passed to GridPagerAdapter, even when the position has no tab name.
     */
    private void selectTab(int position) {
        resetSelectedGift();
        if (tabNames.length > position) {
            String tabId = tabNames[position];
            GiftTab tab = GiftListManager.getInstance().getTabById(tabId);
            if (tab == null) {
                return;
            }
            firesLay.setVisibility(View.GONE);
            gemLay.setVisibility(View.GONE);
            tabExplain.setVisibility(View.GONE);

            int type = tab.getTabType();
            String uniqueName = tab.getTabKey();
            if (uniqueName.equals("FIRE_ACTIVITY")) {
                firesLay.setVisibility(View.VISIBLE);
                gemLay.setVisibility(View.GONE);
            } else if (uniqueName.equals("GEM_ACTIVITY")) {
                firesLay.setVisibility(View.GONE);
                // The gem balance appears only when at least one gift of the tab is a gem gift; a
                // gem tab without one leaves it hidden.
                List<GiftInfo> gifts = GiftListManager.getInstance().getGifts(type, roomId, false);
                for (GiftInfo info : gifts) {
                    if (info.isGem()) {
                        gemLay.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            } else if ("AMAZING_BOX".equals(uniqueName)) {
                tabExplain.setVisibility(View.VISIBLE);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_magic_box_tab"));
            }
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_room_gifttab").setTabName(uniqueName));
        }
        // GridPagerAdapter keeps the current outer page in static state; enterPackageMode sets it
        // to -1 while the bag is open.
        GridPagerAdapter.setCurrentPage(position);
    }

    private DownloadListener2 downloadListener;

    /**
     * Resets per-opening state: it requests the balance, clears both selections, watches pending
     * gift downloads while new gifts exist, and loads the bag items.
     */
    private void initGiftState() {
        registerCoinListener();
        resetSelectedGift();
        clearPackageSelection();
        // The listener is added only once; each pending download refreshes the visible grid, and
        // once no new gift is left the listener removes itself.
        if (GiftListManager.getInstance().hasNewGift() && downloadListener == null) {
            downloadListener = new DownloadListener2("TYPE_GIFT") {
                @Override
                public void onPending(com.liulishuo.filedownloader.BaseDownloadTask task) {
                    // The refresh touches views, so it is posted to the main thread instead of
                    // running on the download callback's thread.
                    LiveApplication.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshGifts();
                            if (!GiftListManager.getInstance().hasNewGift()) {
                                DownloadDispatcher.getInstance().removeListener(downloadListener);
                                downloadListener = null;
                            }
                        }
                    });
                }
            };
            DownloadDispatcher.getInstance().addListener(downloadListener);
        }
        registerCallbacks();
    }

    /**
     * Despite the name nothing is sent here; the chosen count is tracked and stored for the next
     * send.
     */
    private void sendBatchGift(int count) {
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_room_gift_batch").putValue(count + ""));
        setBatchCount(count);
    }

    /**
     * Opens a numeric input dialog, limited to 4 characters by its constructor argument, for a
     * custom batch count. While it is open the activity window stops adjusting for the keyboard,
     * and the batch picker is hidden either way.
     */
    private void showBatchCustomDialog() {
        numberInputDialog = new NumberInputDialog(getActivity(), 4);
        if (numberInputDialog.getWindow() != null) {
            WindowManager.LayoutParams lp = numberInputDialog.getWindow().getAttributes();
            lp.width = com.gau.go.gostaticsdk.f.b.c_3;
            numberInputDialog.getWindow().setAttributes(lp);
            numberInputDialog.setCancelable(true);
            numberInputDialog.setOnInputListener(new NumberInputDialog.InputListener() {
                @Override
                public boolean onInput(String text) {
                    // enable becomes 1 only when the count exceeds what the balance can buy, and
                    // diamond holds that affordable maximum for the toast text.
                    int enable = 0;
                    int diamond = 0;
                    int count = 0;
                    boolean valid = false;
                    if (!TextUtils.isEmpty(text)) {
                        try {
                            count = Integer.parseInt(text);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (count > 0) {
                            long balance = UserProfile.getInstance().getGoldCoin();
                            if (selectedGift != null && selectedGift.getGiftPrice() > 0) {
                                // Integer division gives the number of gifts the gold balance
                                // covers; a balance of 1000 and price 30 give 33, so 20 is
                                // accepted while 40 shows the limit toast with 33. No selected
                                // gift, a zero price, an unparsable text or a count of zero or
                                // less all fall through to the hint toast.
                                diamond = (int) (balance / selectedGift.getGiftPrice());
                                if (diamond >= count) {
                                    enable = 0;
                                    valid = true;
                                } else {
                                    enable = 1;
                                }
                            }
                        }
                    }
                    if (valid) {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_gift_number_by_myself_sucess"));
                        setBatchCount(count);
                    } else if (enable != 0) {
                        ToastUtils.showToast(String.format(
                                LiveApplication.getInstance().getString(R.string.num_input_max_limit), diamond));
                    } else {
                        ToastUtils.showToastRes(R.string.num_input_hint);
                    }
                    return valid;
                }
            });
            // On close the activity goes back to panning for the keyboard and the reference is
            // dropped, so onDismiss of the gift dialog does not touch a closed input dialog.
            numberInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (getActivity() != null && getActivity().getWindow() != null) {
                        getActivity().getWindow()
                                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                    numberInputDialog = null;
                }
            });
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            numberInputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            // The input dialog is only shown while the activity is still alive; its listeners are
            // already set either way.
            if (SystemHelper.isActivityAlive(getActivity())) {
                numberInputDialog.show();
            }
        }

        batchLay.setVisibility(View.GONE);
    }

    private void setBatchCount(int count) {
        batchCount = count;
        batchCountText.setText("x" + batchCount);
        batchLay.setVisibility(View.GONE);
    }

    /**
     * A tab stays visible only when hasVipGiftInTab returns true for it and this room; tabs
     * unknown to getTabById keep their visibility.
     */
    private void updateTabVisibility() {
        if (tabNames != null) {
            for (int i = 0; i < tabNames.length; i++) {
                GiftTab tab = GiftListManager.getInstance().getTabById(tabNames[i]);
                if (tab != null) {
                    if (GiftListManager.getInstance().hasVipGiftInTab(tab, roomId)) {
                        tabLayout.setTabVisibility(i, View.VISIBLE);
                    } else {
                        tabLayout.setTabVisibility(i, View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The loading bar is hidden after a delay through this handler; cancelHideHandler and
     * setProgressVisible remove its messages.
     */
    private HideHandler hideHandler = new HideHandler(this);

    // a shown loading bar is hidden again after 15 seconds
    public void setProgressVisible(int visibility) {
        if (visibility == View.VISIBLE) {
            hideHandler.sendEmptyMessageDelayed(0, 15000);
        } else {
            hideHandler.removeCallbacksAndMessages(null);
        }
        sendLoadingBar.setVisibility(visibility);
    }

    /**
     * isShown is false when the bar or any parent is hidden, so a send is only blocked while the
     * bar is actually on screen.
     */
    private boolean isSending() {
        return sendLoadingBar.isShown();
    }

    // true while the gift tabs are shown, false while the package is open
    private boolean giftsShown = true;
    private PackagePagerAdapter packageAdapter;
    /**
     * Grid page that was current before the bag opened, or -1 when nothing is saved; restored only
     * when the user reselects the same tab.
     */
    private int savedTabIndex = -1;

    /**
     * Swaps the gift pager and bottom bar for the bag panel. The current grid page is saved and
     * set to -1, the tab indicator is turned into a transparent underline, and the gift selection
     * and pager position are cleared so that returning starts clean.
     */
    private void enterPackageMode() {
        savedTabIndex = GridPagerAdapter.getCurrentPage();
        GridPagerAdapter.setCurrentPage(-1);
        giftsShown = false;
        giftViewPager.setVisibility(View.INVISIBLE);
        layoutBottom.setVisibility(View.INVISIBLE);
        layoutPackage.setVisibility(View.VISIBLE);
        tabLayout.setIndicatorColors(0, Color.WHITE);
        packageIndicatorView.setVisibility(View.VISIBLE);
        resetSelectedGift();
        if (pagerAdapter != null) {
            pagerAdapter.resetPosition();
        }
    }

    private void restoreTabSelection() {
        if (savedTabIndex >= 0) {
            GridPagerAdapter.setCurrentPage(savedTabIndex);
            savedTabIndex = -1;
        }
    }

    /**
     * Returns from the bag to the gift tabs, clearing the bag selection and tips overlay and
     * restoring the highlight colour of the tab indicator.
     */
    private void exitPackageMode() {
        giftsShown = true;
        clearPackageSelection();
        dismissPackageTips();
        giftViewPager.setVisibility(View.VISIBLE);
        layoutBottom.setVisibility(View.VISIBLE);
        layoutPackage.setVisibility(View.GONE);
        tabLayout.setIndicatorColors(ContextCompat.getColor(getActivity(), R.color.colorHighlight), ContextCompat.getColor(getActivity(), R.color.colorHighlight));
        packageIndicatorView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Single click handler for every control in the dialog and header, dispatched by view id.
        switch (v.getId()) {
            case R.id.gold_coins_lay:
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_gift_dialog_coin"));
                if (firstPayIcon != null && firstPayIcon.isShown()) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_gift_first_charge_click")
                            .setSourceType(getSourceType())
                    );
                }

                if (sendListener != null) {
                    sendListener.onCurrencyClicked("gold_coin");
                }
                break;
            case R.id.tab_explain:
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_magic_box_rules"));
                ActivityWebDialog.showWebDialog(getFragmentManager(), CommonConfig.currentTag);
                break;
            case R.id.fires_lay:
                if (sendListener != null) {
                    sendListener.onCurrencyClicked("fire");
                }
                break;
            case R.id.gem_lay:
                if (sendListener != null) {
                    sendListener.onCurrencyClicked("gem");
                }
                break;
            case R.id.batch_custom_lay:
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_gift_number_by_myself"));
                showBatchCustomDialog();
                break;
            case R.id.batch_x1:
                sendBatchGift(1);
                break;
            case R.id.batch_x10:
                sendBatchGift(10);
                break;
            case R.id.batch_x50:
                sendBatchGift(50);
                break;
            case R.id.batch_x100:
                sendBatchGift(100);
                break;
            case R.id.batch_x500:
                sendBatchGift(500);
                break;
            case R.id.batch_lay:
                batchLay.setVisibility(View.GONE);
                break;
            case R.id.tv_batch_count:
                // The batch picker opens only for a selected, non-animated gift outside
                // multi-guest rooms; animated gifts are always sent one at a time.
                if (selectedGift == null) return;
                if (selectedGift != null && selectedGift.isAnimated()) return;
                if (multiUnion) return;
                batchLay.setVisibility(View.VISIBLE);
                break;
            case R.id.gift_package:
                // The bag opens only from gift mode; a second tap while it is open does nothing.
                if (giftsShown) {
                    enterPackageMode();
                    showPackageTips();
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_bag_entrance"));
                }
                break;
            case R.id.package_goods_use:
                usePackageGoods();
                break;
            case R.id.btn_send_gift: {
                // The checks run in order: a send already in progress, no gift chosen, user level
                // below the gift's minimum, then isAnimationReady; any one stops the send with its
                // own toast.
                if (isSending()) {
                    ToastUtils.showToast(getString(R.string.gift_sending_tips));
                    return;
                }
                if (selectedGift == null) {
                    ToastUtils.showToastRes(R.string.toast_choose_gift);
                    return;
                }
                if (selectedGift.getMinLevel() > UserProfile.getInstance().getLevel()) {
                    ToastUtils.showToast(String.format(getActivity().getString(R.string.gift_level_limit_tips), selectedGift.getMinLevel()));
                    return;
                }
                if (selectedGift.isAnimationReady()) {
                    // gift downloading
                    ToastUtils.showToastRes(R.string.gift_downloading_tips);
                    return;
                }
                // The request id is the user id string followed by the current time in
                // milliseconds, joined as text; it also keys the combo started below.
                clearGiftAnimation();
                // request id: user id + current time
                String requestId = UserProfile.getInstance().getUserId() + System.currentTimeMillis();
                // Magic boxes go through sendMagicBox and show the loading bar on success;
                // batchCount is not passed for them.
                if (selectedGift.isAmazingBox()) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_magic_box_send").putValue(selectedGift.getGiftId()));
                    if (sendListener != null && sendListener.sendMagicBox(selectedGift)) {
                        setProgressVisible(View.VISIBLE);
                    }
                } else {
                    // Anniversary gifts in portrait open recharge instead of sending; in landscape
                    // they fall through to the animated or plain branches.
                    if (selectedGift.isAnniversaryActivity() && !isLandscapeRoom()) {
                        if (sendListener != null) {
                            sendListener.onRechargeRequest();
                        }
                    } else if (selectedGift.isAnimated()) {
                        if (sendListener != null && sendListener.sendGift(selectedGift, requestId, batchCount, 1, anchorInfo)) {
                            setProgressVisible(View.VISIBLE);
                        }
                    } else if (selectedGift.isNoAnimate()){
                        if (sendListener != null && sendListener.sendGift(selectedGift, requestId, batchCount, 1, anchorInfo)) {
                            hidePackageTips();
                            operateLay.setVisibility(View.GONE);
                            if (comboView != null) {
                                comboView.showCombo(requestId);
                            }
                        }
                    }
                }

                // Source 2 tracks a support-send event and returns, so the general send event
                // below is only tracked for source 1.
                if (sourceType == 2) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_pk_support_send_gift").putValue(String.valueOf(selectedGift.getGiftPrice())));
                    return;
                }

                if (sourceType == 1) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_gift_dialog_send").putValue(selectedGift.getGiftId()));
                }

                break;
            }
            case R.id.package_tips_know:
                dismissPackageTips();
                break;
            case R.id.transparent_lay:
                dismiss();
                break;
            case R.id.tips_transparent_lay:
                // A tap on this area closes the dialog only while the tip text is not on screen;
                // with a tip showing the tap does nothing.
                if (!tipsText.isShown()) {
                    dismiss();
                }
                break;
            case R.id.iv_multi_avatar:
            case R.id.tv_multi_name:
                openAnchorInfo();
                break;
            case R.id.iv_multi_follow:
                followAnchor();
                break;
            case R.id.iv_multi_info:
                openAnchorInfo();
                break;
            case R.id.iv_multi_rank:
                openRank();

                if (getActivity() instanceof LivePlayerActivity) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_multi_income"));
                }
                break;
            case R.id.iv_multi_change_conn_type:
                // The throttle limits how quickly camera toggles and kicks can be repeated; a tap
                // it rejects is neither acted on nor tracked.
                if (ActionThrottle.getInstance().tryAcquire()) {
                    toggleConnType();
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_multi_mai"));
                }
                break;
            case R.id.iv_multi_kick:
                if (ActionThrottle.getInstance().tryAcquire()) {
                    kickMultiUser();
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_multi_cut"));
                }
                break;
        }
    }

    /**
     * Full opacity on the operate bar marks a gift as chosen; a gift with a description shows it
     * in the tip bar, otherwise the bar is hidden.
     */
    private void setSelectedGift(GiftInfo gift) {
        selectedGift = gift;
        operateLay.setAlpha(1.0f);
        if (gift != null && !TextUtils.isEmpty(selectedGift.getGiftDescription())) {
            showTip(selectedGift.getGiftDescription());
        } else {
            hidePackageTips();
        }
    }

    /**
     * Clears the gift choice and its side effects: the operate bar dims to 0.4, the tip hides, the
     * pulsing cell animation stops and any running combo is closed.
     */
    private void resetSelectedGift() {
        selectedGift = null;
        operateLay.setAlpha(0.4f);
        hidePackageTips();
        clearGiftAnimation();
        resetCombo();
    }

    private void setSelectedPackageGoods(VirtualItemBean item) {
        selectedPackageGoods = item;
        packageGoodsUse.setAlpha(1.0f);
    }

    /**
     * Clears the bag choice, dims the use button to 0.4 and resets the adapter's highlight; safe
     * to call before packageAdapter exists.
     */
    public void clearPackageSelection() {
        selectedPackageGoods = null;
        packageGoodsUse.setAlpha(0.4f);
        hidePackageTips();
        refreshPackageAdapter();
    }

    private void refreshPackageAdapter() {
        if (packageAdapter != null) {
            packageAdapter.resetSelections();
            packageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops the animation on the image of the last tapped grid cell, if that cell has one.
     */
    private void clearGiftAnimation() {
        if (selectedView != null) {
            View bgView = selectedView.findViewById(R.id.gift_grid_image);
            if (bgView != null) {
                bgView.clearAnimation();
            }
        }
    }

    /**
     * Removes the tips overlay if present. Because showPackageTips hid the bag panel, the panel is
     * shown again when the bag is still open, and the empty or indicator state is recomputed.
     */
    private void dismissPackageTips() {
        if (layoutContent != null && packageTipsView != null) {
            layoutContent.removeView(packageTipsView);
            packageTipsView = null;
            if (!giftsShown && layoutPackage != null && layoutPackage.getVisibility() != View.VISIBLE) {
                layoutPackage.setVisibility(View.VISIBLE);
            }
            updatePackageVisibility();
        }
    }

    /**
     * Shows a centred one-off bag hint when prompt 3 is still pending. The gift pager, bottom bar,
     * bag panel and red dot are hidden underneath it, and each showing lowers the prompt count.
     */
    private void showPackageTips() {
        boolean isNeedPrompt = PromptManager.getInstance().isNeedPrompt(3);
        if (isNeedPrompt) {
            giftViewPager.setVisibility(View.INVISIBLE);
            layoutBottom.setVisibility(View.INVISIBLE);
            layoutPackage.setVisibility(View.INVISIBLE);
            packageRedDot.setVisibility(View.INVISIBLE);

            packageTipsView = View.inflate(getActivity(), R.layout.layout_package_tips, null);
            packageTipsKnow = (RippleTextView) packageTipsView.findViewById(R.id.package_tips_know);
            packageTipsKnow.setOnClickListener(this);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutContent.addView(packageTipsView, params);
            PromptManager.getInstance().decrementCount(3);
        }
    }

    public void registerCallbacks() {
        VitemApi.loadVitemPackets(this);
    }

    /**
     * A room shown in landscape gets the wide gift grid.
     */
    private boolean isLandscapeRoom() {
        return getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onGiftError(int reason) {
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_bag_list_failed"));
    }

    /**
     * Stores new bag items. When the extra JSON differs from the cached one, or nothing was
     * cached, the selection is cleared; identical extra data only refreshes the adapter, so the
     * current choice survives a reload.
     */
    @Override
    public void onPacketsLoaded(List<VirtualItemBean> list, JSONObject extra) {
        JSONObject oldJson = ItemCacheManager.getInstance().getExtraJson();
        if (oldJson != null) {
            String oldRank = oldJson.toString();
            String newRank = extra.toString();
            ItemCacheManager.getInstance().replaceItems(list, extra);
            if (!oldRank.equals(newRank)) {
                clearPackageSelection();
            } else if (packageAdapter != null) {
                packageAdapter.notifyDataSetChanged();
            }
        } else {
            ItemCacheManager.getInstance().replaceItems(list, extra);
            clearPackageSelection();
        }
    }

    /**
     * Uses the chosen bag item through selectListener. No choice gives a prompt toast, and
     * isGiftAvailable returning true gives the downloading toast instead.
     */
    private void usePackageGoods() {
        if (selectedPackageGoods == null) {
            ToastUtils.showToastRes(R.string.toast_choose_package_goods);
            return;
        }
        String vitemId = selectedPackageGoods.getVitemId();
        if (selectedPackageGoods.isGiftAvailable()) {
            ToastUtils.showToastRes(R.string.gift_downloading_tips);
            return;
        }
        // The tip bar is hidden only when the host reports the item as used; the use event below
        // is tracked in both cases.
        if (selectListener != null && selectListener.onBagItemUse(selectedPackageGoods)) {
            hidePackageTips();
        }
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_bag_tools_use").putValue(vitemId));
    }

    @Override
    public void onAfterShow() {
        goldCoinsLay.setOnClickListener(this);
        tabExplain.setOnClickListener(this);
        firesLay.setOnClickListener(this);
        gemLay.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        batchCountText.setOnClickListener(this);
        batchLay.setOnClickListener(this);
        batchCustomLay.setOnClickListener(this);
        batchX1.setOnClickListener(this);
        batchX10.setOnClickListener(this);
        batchX50.setOnClickListener(this);
        batchX100.setOnClickListener(this);
        batchX500.setOnClickListener(this);
        giftPackage.setOnClickListener(this);
        packageGoodsUse.setOnClickListener(this);
        // Each combo tap resends the same gift and request id with the running combo count as
        // comboNum. Hiding the combo brings the operate bar back.
        comboView.setComboListener(new GiftComboView.ComboListener() {
            @Override
            public void onComboIncreased(String requestId, int currentCount) {
                if (sendListener != null && selectedGift != null) {
                    // For gifts paid in something other than gold coins that belong to an
                    // activity, the combo stops as soon as ActTaskManager reports the activity
                    // condition as no longer met.
                    if (!selectedGift.isGoldCoin() && !TextUtils.isEmpty(selectedGift.getActivityId()) && !ActTaskManager.getInstance().isConditionValid(selectedGift.getActivityId())) {
                        comboView.hideCombo();
                        return;
                    }

                    sendListener.sendGift(selectedGift, requestId, batchCount, currentCount, anchorInfo);
                }
            }

            @Override
            public void onComboHidden() {
                if (operateLay != null) {
                    operateLay.setVisibility(View.VISIBLE);
                }
            }
        });

        // Tab taps only matter while the bag is open: a new tab just leaves the bag, while the tab
        // that was current also restores the saved grid page first.
        tabLayout.setOnTabSelectListener(new SlidingTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (!giftsShown) {
                    tabLayout.setCurrentTabOnly(position);
                    exitPackageMode();
                }
            }

            @Override
            public void onTabReselect(int position) {
                if (!giftsShown) {
                    restoreTabSelection();
                    tabLayout.setCurrentTabOnly(position);
                    exitPackageMode();
                }
            }
        });

        // Paging the bag clears the choice and lets the adapter refresh the newly shown page.
        packageGoodsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                clearPackageSelection();
                packageAdapter.refreshPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int position) {
                // ignore
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // ignore
            }
        });

        // The header views exist only in multi-guest rooms, so their listeners are attached only
        // then.
        if (multiUnion) {
            multiAvatar.setOnClickListener(this);
            multiName.setOnClickListener(this);
            multiFollow.setOnClickListener(this);
            multiInfo.setOnClickListener(this);
            multiRank.setOnClickListener(this);
            multiKick.setOnClickListener(this);
            multiChangeConnType.setOnClickListener(this);
        }
    }

    public void registerCoinListener() {
        CoinApi.getBalance("", this);
    }

    /**
     * Writes a balance to its label and to UserProfile. Labels are skipped while not yet bound,
     * and an unknown type is still stored in the profile without any label change.
     */
    public void updateCount(String type, long count) {
        if (type != null) {
            switch (type) {
                case "gold_coin":
                    if (goldCoinsText != null) {
                        goldCoinsText.setText("" + count);
                    }
                    break;
                case "fire":
                    if (firesText != null) {
                        firesText.setText("" + count);
                    }
                    break;
                case "gem":
                    if (gemText != null) {
                        gemText.setText("" + count);
                    }
                    break;
            }
            UserProfile.getInstance().setBalance(type, count);
        }
    }

    /**
     * True while the inner grid pager is dragged or settling; refreshGifts skips its work then.
     */
    private boolean pageScrolling;

    /**
     * Refreshes only the grid now on screen in the current tab, and always the bag adapter.
     */
    public void refreshGifts() {
        if (pageScrolling) {
            return;
        }
        if (pagerAdapter != null) {
            View view = pagerAdapter.getCurrentView();
            if (view != null) {
                ViewPager pager = (ViewPager) view.findViewById(R.id.gift_viewpager);
                if (pager != null) {
                    // The outer page holds an inner pager whose GridPagerAdapter exposes the
                    // visible grid; that grid's GiftGridAdapter is redrawn.
                    GridView grid = (GridView) ((GridPagerAdapter) pager.getAdapter()).getCurrentView();
                    if (grid != null) {
                        GiftGridAdapter giftGridAdapter = (GiftGridAdapter) grid.getAdapter();
                        if (giftGridAdapter != null) {
                            giftGridAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
        packageAdapter.notifyDataSetChanged();
    }

    /**
     * Ends any combo and shows the operate bar again; the null checks let it run before
     * setupViews.
     */
    public void resetCombo() {
        if (comboView != null) {
            comboView.hideCombo();
        }

        if (operateLay != null) {
            operateLay.setVisibility(View.VISIBLE);
        }
    }

    public void setSendListener(GiftSendListener l) {
        this.sendListener = l;
    }

    public void setSelectListener(GiftSelectListener l) {
        this.selectListener = l;
    }

    /**
     * Every currency in the answer goes through updateCount, so types without a label are still
     * saved to the profile.
     */
    @Override
    public void onBalanceLoaded(Map<String, Long> balances) {
        for (Map.Entry<String, Long> info : balances.entrySet()) {
            updateCount(info.getKey(), info.getValue());
        }
    }

    /**
     * On a balance error the gold label falls back to the value cached in the profile.
     */
    @Override
    public void onError(int i, String msg) {
        updateCount("gold_coin", UserProfile.getInstance().getGoldCoin());
    }

    /**
     * Pages are rebuilt, and the host activity told, only when GiftListManager reports that the
     * received list differs from the stored one.
     */
    @Override
    public void onGiftsLoaded(JSONObject body) {
        if (GiftListManager.getInstance().updateIfChanged(body)) {
            reloadGifts();
            notifyHost();
        }
    }

    /**
     * Re-runs onAfterInit to rebuild columns, tabs, balances and bag, then on the next main-thread
     * turn resets the pager position and notifies it so the cached pages are rebuilt.
     */
    public void reloadGifts() {
        onAfterInit();

        LiveApplication.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (pagerAdapter != null) {
                    pagerAdapter.resetPosition();
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The host is notified only when the activity implements GiftHostCallback.
     */
    private void notifyHost() {
        if (getActivity() instanceof GiftHostCallback) {
            ((GiftHostCallback) getActivity()).onHostNotified();
        }
    }

    /**
     * Builds the page for one tab: an inner pager of GiftGridAdapter grids over the tab's gifts,
     * with an indicator. When a grid becomes current it refreshes stale gifts and simulates a tap
     * on the gift to preselect.
     */
    private View createGiftPage(int pageIndex) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_gift_list, null);
        ViewPager vp = (ViewPager) layout.findViewById(R.id.gift_viewpager);
        CirclePageIndicator indicator = (CirclePageIndicator) layout.findViewById(R.id.gift_indicator);
        GridPagerAdapter giftAdapter = new GridPagerAdapter(pageIndex);
        giftAdapter.setOnGridSelectedListener(new GridPagerAdapter.OnGridSelectedListener() {
            @Override
            public void onGridSelected(GridView gridView) {
                if (gridView != null) {
                    final GiftGridAdapter adapter = (GiftGridAdapter) gridView.getAdapter();
                    if (adapter != null) {
                        List<GiftInfo> gifts = adapter.getGifts();
                        if (gifts != null) {
                            for (GiftInfo giftInfo : gifts) {
                                // Gifts reported as stale drop their cached data before the grid
                                // is shown.
                                if (giftInfo != null && giftInfo.isStale()) {
                                    giftInfo.invalidateCache();
                                }
                            }
                            // First choice is the gift remembered in lastGiftId; on the first grid
                            // of a tab the first non-null gift is used when none is remembered.
                            int position = -1;
                            if (!TextUtils.isEmpty(lastGiftId)) {
                                for (int i = 0; i < gifts.size(); i++) {
                                    GiftInfo info = gifts.get(i);
                                    if (info != null && lastGiftId.equals(info.getGiftId())) {
                                        position = i;
                                        break;
                                    }
                                }
                            }

                            if (position < 0 && adapter.getPageIndex() == 0) {
                                for (int i = 0; i < gifts.size(); i++) {
                                    if (gifts.get(i) != null) {
                                        position = i;
                                        break;
                                    }
                                }
                            }

                            if (position >= 0) {
                                // The grid child at the same index gets the click, posted to run
                                // later on the UI thread, so the normal gift click path does the
                                // selecting. The adapter's selected position is cleared first, and
                                // a disabled or non-clickable cell is skipped.
                                final View itemView = gridView.getChildAt(position);
                                if (itemView != null) {
                                    itemView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.setSelectedPosition(-1);
                                            if (itemView.isEnabled() && itemView.isClickable()) {
                                                itemView.performClick();
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Without a gift to select, the grid is redrawn with no
                                // highlighted cell.
                                adapter.setSelectedPosition(-1);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

                // Tab visibility is re-evaluated each time any grid becomes current.
                updateTabVisibility();
            }
        });
        vp.setAdapter(giftAdapter);
        indicator.setViewPager(vp);

        // gifts and gridViews are fields reused by every page build; they are cleared and refilled
        // here for this tab.
        gifts.clear();
        GiftTab tab = GiftListManager.getInstance().getTabById(tabNames[pageIndex]);
        if (tab != null) {
            int type = tab.getTabType();
            List<GiftInfo> tabGifts = GiftListManager.getInstance().getGifts(type, roomId, true);
            tabGifts = filterGifts(isAnchorRoom, tabGifts);
            gifts.addAll(tabGifts);
            // The literal 8 here matches the default GRID_SIZE; 9 or more gifts show the
            // indicator.
            indicator.setVisibility(gifts.size() > 8 ? View.VISIBLE : View.GONE);

            if (gridViews.size() > 0) {
                gridViews.clear();
            }

            // Ceiling division of gifts by GRID_SIZE: 16 gifts make 2 grids, 17 make 3 and none
            // make 0.
            int gridCount = gifts.size() % GRID_SIZE == 0 ? gifts.size() / GRID_SIZE : gifts.size() / GRID_SIZE + 1;

            for (int i = 0; i < gridCount; i++) {
                GridView gridView = new GridView(getActivity());
                // Each grid is tagged with its index and gets an adapter for slice i of the gift
                // list.
                gridView.setTag(i);
                GiftGridAdapter adapter = new GiftGridAdapter(getActivity(), gifts, i);
                adapter.setOnGiftClickListener(new GiftGridAdapter.OnGiftClickListener() {
                    @Override
                    public void onClick(GiftInfo gift, View view) {
                        if (gift == null) {
                            resetSelectedGift();
                        } else {
                            setSelectedGift(gift);
                        }
                        // The tapped cell is remembered so clearGiftAnimation can stop its
                        // animation later, and the operate bar reappears in place of any combo.
                        selectedView = view;
                        operateLay.setVisibility(View.VISIBLE);
                        resetCombo();

                        if (selectedGift != null) {
                            // Animated gifts and boxes reset the batch count to 1 on selection,
                            // matching the ban on batch picking for them.
                            if (selectedGift.isAnimated() || selectedGift.isAmazingBox()) {
                                // auto select 1
                                sendBatchGift(1);
                                if (selectedGift.isAmazingBox()) {
                                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_magic_box_click").putValue(selectedGift.getGiftId()));
                                }
                            }

                            if (sendListener != null) {
                                sendListener.onGiftSelected(selectedGift);
                            }
                        }
                    }
                });
                gridView.setNumColumns(gridColumns);
                gridView.setAdapter(adapter);
                gridViews.add(gridView);
            }

            giftAdapter.setPages(gridViews);
            vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    resetSelectedGift();
                    lastGiftId = null;
                }

                @Override
                public void onPageScrollStateChanged(int position) {
                    // States 1 and 2 are ViewPager dragging and settling, and 0 is idle.
                    switch (position) {
                        case 0:
                            pageScrolling = false;
                            break;
                        case 1:
                        case 2:
                            pageScrolling = true;
                            break;
                    }
                }

                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                    // ignore
                }
            });
        }
        return layout;
    }

    /**
     * In the anchor's own room only gold-coin gifts that are plain or Lottie-animated are kept, in
     * their original order; other rooms get the list unchanged.
     */
    private List<GiftInfo> filterGifts(boolean isAnchorRoom, List<GiftInfo> gifts) {
        if (isAnchorRoom) {
            List<GiftInfo> newGifts = new ArrayList<GiftInfo>();
            for (int i = 0, n = gifts.size(); i < n; i++) {
                GiftInfo gift = gifts.get(i);
                if (gift.isGoldCoin() && (gift.isNoAnimate() || gift.isLottieAnimate())) {
                    newGifts.add(gift);
                }
            }
            return newGifts;
        }
        return gifts;
    }

    /**
     * Drops any pending hide of the loading bar.
     */
    public void cancelHideHandler() {
        hideHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Hides the loading bar when its delayed message arrives. The dialog is held weakly so a
     * queued message does not keep a closed dialog in memory, and nothing happens once it is gone.
     */
    static class HideHandler extends Handler {

        private WeakReference<GiftDialog> dialogRef;

        public HideHandler(GiftDialog dialog) {
            dialogRef = new WeakReference<GiftDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            final GiftDialog dialog = dialogRef.get();
            if (dialog != null && dialog.sendLoadingBar != null) {
                dialog.sendLoadingBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Outer pager over the tab pages. It reuses pages from pageViews and resets the inner grid
     * selection each time a different page becomes primary.
     */
    private class GiftPagerAdapter extends PagerAdapter {

        private int currentPosition = -1;
        private View currentView;

        public void resetPosition() {
            currentPosition = -1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // Pages are created on first request and cached; later requests re-add the cached view
            // to the container.
            if (pageViews.get(position) == null) {
                view = createGiftPage(position);
                pageViews.put(position, view);
            } else {
                view = pageViews.get(position);
            }
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Only the container loses the view; the cached page in pageViews is kept for reuse.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        /**
         * setPrimaryItem is called repeatedly for the same page, so the position check makes the
         * inner selection reset run only when the primary page actually changes, or after
         * resetPosition.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentView = (View) object;
            if (currentPosition != position && object != null) {
                currentPosition = position;
                ViewPager pager = (ViewPager) currentView.findViewById(R.id.gift_viewpager);
                if (pager != null) {
                    GridPagerAdapter adapter = (GridPagerAdapter) pager.getAdapter();
                    if (adapter != null) {
                        adapter.resetSelection();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        public View getCurrentView() {
            return currentView;
        }
    }

    /**
     * Fills the multi-guest header with the targeted anchor's avatar and name. It returns early
     * outside those rooms or before the views are bound.
     */
    private void showMultiHead() {
        if (!multiUnion || anchorInfo == null || multiAvatar == null || multiName == null) {
            return;
        }

        ImageLoader.loadRoundedImageWithMargin(multiAvatar.getContext(), anchorInfo.getHeadPic(), R.drawable.circle_avatar_default, multiAvatar, com.gau.go.gostaticsdk.f.b.a(12f), 0);
        multiName.setText(anchorInfo.getDisplayName());
        // The follow icon starts hidden and is shown only if the user-info request reports that
        // the anchor is not followed; a failed request leaves it hidden.
        setFollowed(true);

        UserApi.getUserInfo(anchorInfo.getUserId(), this);
    }

    @Override
    public void onLoaded(com.cs.glive.app.live.bean.UserProfile user) {
        if (!user.isFollowing()) {
            setFollowed(false);
        }
    }

    @Override
    public void onFailure() {

    }

    private void setFollowed(boolean followed) {
        if (multiFollow != null) {
            multiFollow.setVisibility(followed ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Opens the viewer card for the targeted guest, passing whether the current user is this
     * room's anchor; it needs a live-room activity.
     */
    private void openAnchorInfo() {
        if (anchorInfo == null) {
            return;
        }

        if (getActivity() instanceof LiveRoomContext) {
            String anchorId = ((LiveRoomContext) getActivity()).getAnchorId();
            Bundle bundle = new Bundle();
            bundle.putString("args_anchor_id", anchorId);
            bundle.putString("args_viewer_id", anchorInfo.getUserId());
            bundle.putString("args_viewer_name", anchorInfo.getDisplayName());
            bundle.putBoolean("args_viewer_is_anchor", UserProfile.getInstance().isCurrentUser(anchorId));
            ViewerInfoDialog.newInstance(getActivity().getFragmentManager(), bundle);
        }
    }

    /**
     * The rank dialog needs the player id that the room activity maps to the guest's user id;
     * without one nothing opens.
     */
    private void openRank() {
        if (getActivity() == null || !(getActivity() instanceof LiveRoomContext) || anchorInfo == null || TextUtils.isEmpty(anchorInfo.getUserId())) {
            return;
        }

        String playerId = ((LiveRoomContext) getActivity()).getPlayerId(anchorInfo.getUserId());
        if (!TextUtils.isEmpty(playerId)) {
            TotalContributeDialog.showWithRoom(getActivity().getFragmentManager(), anchorInfo.getUserId(), playerId, 2, multiUnion);
        }
    }

    /**
     * Sends a follow request unless there is no target, no user id, or a request is already
     * pending.
     */
    private void followAnchor() {
        if (anchorInfo == null || TextUtils.isEmpty(anchorInfo.getUserId()) || followPending) {
            return;
        }

        followPending = true;
        FollowApi.setFollowing(true, anchorInfo.getUserId(), this);
    }

    /**
     * The mute call receives the negated current state before the toggle; with the camera off,
     * setMicMuted gets true and the state becomes enabled. The local state flips even outside the
     * push activity.
     */
    private void toggleConnType() {
        if (anchorInfo != null && getActivity() != null && getActivity() instanceof MultiUnionPushActivity) {
            ((MultiUnionPushActivity) getActivity()).setMicMuted(anchorInfo.getUserId(), !camEnabled);
        }
        setCamEnabled(!camEnabled);
    }

    /**
     * Enabled shows the no-camera icon, disabled the camera icon.
     */
    public void setCamEnabled(boolean enabled) {
        camEnabled = enabled;
        if (multiChangeConnType != null) {
            multiChangeConnType.setImageResource(camEnabled ? R.drawable.ic_live_nocam : R.drawable.ic_live_cam);
        }
    }

    /**
     * Only the push activity can disconnect a guest, and it asks for confirmation first.
     */
    private void kickMultiUser() {
        if (anchorInfo != null && getActivity() != null && getActivity() instanceof MultiUnionPushActivity) {
            ((MultiUnionPushActivity) getActivity()).showDisconnectConfirm(anchorInfo.getUserId());
        }
    }

    /**
     * A failed follow shows a toast and re-allows the follow button.
     */
    @Override
    public void setRelativeFail(int reason) {
        ToastUtils.showToastRes(R.string.fail);
        followPending = false;
    }

    /**
     * Success hides the follow icon and forwards the change to the activity when it listens for
     * follow state, reporting followed regardless of the flag received.
     */
    @Override
    public void onFollowChanged(String userId, boolean isFollowed, boolean autoFollow) {
        ToastUtils.showToastRes(R.string.toast_follow_success);
        setFollowed(true);
        if (getActivity() != null && getActivity() instanceof FollowStateListener) {
            ((FollowStateListener) getActivity()).onFollowStateChanged(userId, true);
        }
        followPending = false;
    }

    @Override
    public void onError9(int reason, String errMsg) {

    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * Bag callbacks to the host; onBagItemUse returns whether the item was used, which decides if
     * the tip bar closes.
     */
    public interface GiftSelectListener {
        void onBagItemSelected(VirtualItemBean item);

        boolean onBagItemUse(VirtualItemBean action);
    }

    /**
     * Gift callbacks to the host. The boolean send results decide whether the loading bar or the
     * combo appears, and onGiftDialogDismissed runs from onDismiss.
     */
    public interface GiftSendListener {
        void onGiftSelected(GiftInfo info);

        void onRechargeRequest();

        void onCurrencyClicked(String type);

        /**
         * giftNum is the batch count and comboNum the running combo count, 1 for the first send.
         */
        boolean sendGift(GiftInfo info, String requestId, int giftNum, int comboNum, UserInfo anchorInfo);

        boolean sendMagicBox(GiftInfo info);

        void onGiftDialogDismissed();
    }

    /**
     * Implemented by a host activity that wants to know when the gift list was rebuilt after a
     * changed server answer.
     */
    public interface GiftHostCallback {
        void onHostNotified();
    }

}
