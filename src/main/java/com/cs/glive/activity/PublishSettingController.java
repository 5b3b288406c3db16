/*
 * Drives the setup screen shown before a broadcast starts. It builds video, multi and game tabs on
 * a ViewPager, binds the cover, title, category, location, beauty, orientation and fan-notice
 * controls, and handles their clicks. The selected page index maps to the activity's setting type
 * (0 video, 1 game, 2 multi), and updateForType re-arranges the shared controls for that page.
 * Location, game list, cover upload and switch results arrive through the implemented callbacks
 * and the PublishHandler, which holds this controller weakly. Choices are written straight into
 * the activity's fields, and the enter button validates them before handing off; release must run
 * on teardown.
 */
package com.cs.glive.activity;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.LiveApi;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.app.callback.ListCallback;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.adapter.GameAppAdapter;
import com.cs.glive.app.live.adapter.ViewPagerAdapter;
import com.cs.glive.app.live.bean.GameInfo;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.live.view.BeautyLayout;
import com.cs.glive.app.live.view.LiveViewPager;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.location.LocationResult;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.LivePushController2;
import com.cs.glive.manager.NearbyLocationManager;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.BitmapUtils;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.DimenUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.PrefsHelper;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.utils.sensitive.SensitiveWordFilter;
import com.cs.glive.view.MediumTextView;
import com.cs.glive.view.decoration.GridSpacingDecoration;
import com.cs.glive.view.widget.SlidingTabLayout;
import com.gau.go.gostaticsdk.f.b;
import com.google.android.flexbox.FlexboxLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 开播配置page逻辑管理
 */
public class PublishSettingController implements View.OnClickListener, ListCallback<GameInfo>, GameAppAdapter.OnAppClickListener, LiveApi.SwitchCallback, NearbyLocationManager.LocationRequestCallback {

    /**
     * Owning activity; the controller reads and writes its public fields (publishTitle,
     * publishTag, liveInfo, gameId, locationName, imageUrl) rather than keeping its own copies.
     */
    private LivePushSettingActivity activity;
    private ViewGroup rootView;
    private ViewGroup allSettingLayout;

    /**
     * Filled by initCategories and emptied by release.
     */
    private ArrayList<String> categoryNames;

    // *****************************  以下为ViewPager初始化 ****************************************//
    private LiveViewPager viewPager;
    /**
     * The pages are empty placeholder Views; switching pages only changes which shared controls
     * are visible, while the real controls live elsewhere in the activity layout.
     */
    private ViewPagerAdapter pagerAdapter;
    private View videoTabView, gameTabView, multiTabView;
    private SlidingTabLayout tabLayout;
    // 是否全屏显示preview
    private boolean previewFullScreen = true;
    // 是否开启游戏开播
    private boolean gameLiveEnabled = false;
    // 是否开启多人开播
    private boolean multiLiveEnabled = false;

    // 视频页布局
    private RelativeLayout controllerLayout;
    private EditText titleEdit;
    private MediumTextView enterButton;
    // 分类布局
    private LinearLayout categoryLayout;
    private TextView categoryText;
    private TextView selectGameTips;
    private ImageView categoryArrow, screenPlayBg;
    private ImageView dividerLine;
    private RecyclerView gameRecyclerView;
    private List<GameInfo> gameList;
    private GameAppAdapter gameAdapter;
    private ViewGroup selectedGameItem;
    private ViewGroup guideLockLayout;
    private ViewGroup guideGoLiveTipsLayout;

    // 封面、定位、美肌
    private ImageView coverImage, locationButton, beautyButton, closeButton, livePushButton;
    private ImageView orientationButton;
    private BeautyLayout beautyLayout;
    private ViewGroup fansNoticeLayout;

    private ViewGroup actionLayout;

    private boolean locationEnabled = false; // 定位开关
    private boolean categoryExpanded = false; // category是否展开
    private boolean uploading = false; // 是否在上传图片
    private boolean coverReady = true; // 封面是否准备好
    private PrefsHelper userPreferences;

    /**
     * Holds the current pager page index, not the live type; it is compared against videoIndex,
     * multiIndex and gameIndex.
     */
    private int currentType = 0;
    /**
     * An index stays -1 when its tab is absent, so comparing a real page index against it never
     * matches.
     */
    private int videoIndex = -1, multiIndex = -1, gameIndex = -1;

    private InputMethodManager inputMethodManager;
    /**
     * Left margin computed by updateNoticePosition; 0 means it has not been measured yet, and
     * restoreNoticeMargin then does nothing.
     */
    private int noticeMarginLeft;

    private PublishHandler handler = new PublishHandler(this);
    private com.cs.glive.view.dialog.CustomDialog remindDialog;

    private com.cs.glive.view.dialog.CustomDialog guideDialog;
    private View multiScreenPlayBg;
    private ImageView gradientBottom;

    /**
     * Local copy of the notify-fans flag, toggled before the server confirms and reverted in
     * onSwitchFailed.
     */
    private boolean notifyFansSwitch;

    PublishSettingController(LivePushSettingActivity caller, ViewGroup root, boolean show_default_locate) {
        activity = caller;
        rootView = root;
        init(show_default_locate);

    }

    private void init(boolean show_default_locate) {
        // Game live needs Lollipop or later, portrait orientation and the helper's enable flag;
        // multi live also needs portrait, so a landscape screen only ever has the video tab.
        gameLiveEnabled = DeviceInfo.isAtLeastLollipop && !SystemHelper.isLandscape(activity) && LiveHelper.isGameEnabled();
        multiLiveEnabled = !SystemHelper.isLandscape(activity) && LiveHelper.isMultiLiveEnabled();

        // initViews runs before initCategories, and initViews depends on the two flags computed
        // just above.
        initViews(show_default_locate);
        initCategories();
    }

    public void initViews(boolean show_default_locate) {
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 使用ViewPager + ViewPagerAdapter + SlidingTabLayout 实现预览页内容的变化
        viewPager = (LiveViewPager) activity.findViewById(R.id.push_setting_viewpager);
        ArrayList<View> views = new ArrayList<>();
        videoTabView = new View(activity);
        gameTabView = new View(activity);
        multiTabView = new View(activity);
        views.add(videoTabView);
        Resources resources = LiveApplication.getInstance().getResources();
        // Three slots with blank placeholders; video is always page 0, and later slots are filled
        // in the order video, multi, game.
        String[] titles = {resources.getString(R.string.live_push_type_video), "", ""};
        videoIndex = 0;

        // Example: with both modes enabled, video=0, multi=1 and game=2; with only game enabled,
        // game=1 and multiIndex stays -1.
        if (isMultiLiveEnabled()) {
            multiIndex = 1;
            titles[multiIndex] = resources.getString(R.string.multi_live_title);
            views.add(multiTabView);
            if (isGameLiveEnabled()) {
                gameIndex = 2;
                titles[gameIndex] = resources.getString(R.string.live_push_type_games);
                views.add(gameTabView);
            }
        } else if (isGameLiveEnabled()) {
            gameIndex = 1;
            views.add(gameTabView);
            titles[gameIndex] = resources.getString(R.string.live_push_type_games);
        }
        // Trims the titles to the real page count so the tab strip matches the adapter; with two
        // views, res holds titles[0] and titles[1].
        String[] res = new String[views.size()];
        res[0] = titles[0];
        if (res.length > 1) {
            res[1] = titles[1];
            if (res.length > 2) {
                res[2] = titles[2];
            }
        }
        pagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (SlidingTabLayout) activity.findViewById(R.id.st_push_setting);
        tabLayout.setViewPager(viewPager, res);
        // Only records an analytics event when the game tab is chosen; the page switch itself is
        // handled by the pager listener.
        tabLayout.setOnTabSelectListener(new SlidingTabLayout.OnTabSelectListener() {
            @Override
            public void onTabSelect(int i) {
                if (i == gameIndex) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_ready_game"));
                }
            }

            @Override
            public void onTabReselect(int i) {
            }
        });
        // Landscape has only the video tab, so the stored setting type is reset to video.
        if (SystemHelper.isLandscape(activity)) {
            activity.setSettingType(0);
        }
        // Any setting type outside 0–2 falls through the switch below and stays as the raw value.
        currentType = activity.getSettingType();

        // Converts the activity's live type back into a page index, the inverse of toLiveType.
        switch (activity.getSettingType()) {
            case 0:
                currentType = videoIndex;
                break;
            case 1:
                currentType = gameIndex;
                break;
            case 2:
                currentType = multiIndex;
                break;
            default:
                break;
        }
        // The page is set before setupPageListener registers its listener, so no callback fires
        // here; updateForType is therefore called explicitly at the end of this method.
        viewPager.setCurrentItem(currentType);

        closeButton = (ImageView) activity.findViewById(R.id.publish_close);
        closeButton.setOnClickListener(this);

        screenPlayBg = (ImageView) activity.findViewById(R.id.screen_play_bg);
        multiScreenPlayBg = activity.findViewById(R.id.multi_screen_play_bg);
        gradientBottom = (ImageView) activity.findViewById(R.id.gradient_bottom);
        allSettingLayout = (ViewGroup) activity.findViewById(R.id.all_push_setting_layout);


        // bindViews reads currentType when it restores the category text, so it must run after
        // currentType is resolved.
        bindViews(show_default_locate);
        setupPageListener();

        // With a single tab the tab strip, game background and bottom gradient are hidden, and the
        // title bar is made transparent.
        if (!isGameLiveEnabled() && !isMultiLiveEnabled()) {
            tabLayout.setVisibility(View.GONE);
            activity.findViewById(R.id.title_bar_layout).setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
            screenPlayBg.setAlpha(0f);
            gradientBottom.setVisibility(View.GONE);
        }

        updateForType(currentType);
    }

    private void bindViews(boolean show_default_locate) {
        // Shared by all placeholder pages: a tap on the bare preview hides the keyboard, closes
        // the beauty and category panels, and re-enables swiping, which the beauty button turns
        // off.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    viewPager.setCanMoved(isGameLiveEnabled() || isMultiLiveEnabled());
                }

                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                }

                if (beautyLayout != null && beautyLayout.getVisibility() == View.VISIBLE) {
                    beautyLayout.setVisibility(View.GONE);
                    controllerLayout.setVisibility(View.VISIBLE);
                }

                if (categoryExpanded) {
                    hideCategoryPanel();
                }
            }
        };
        videoTabView.setOnClickListener(onClickListener);
        multiTabView.setOnClickListener(onClickListener);
        gameTabView.setOnClickListener(onClickListener);


        controllerLayout = (RelativeLayout) activity.findViewById(R.id.controller_layout);

        userPreferences = UserProfile.getInstance().getPrefs();

        coverImage = (ImageView) activity.findViewById(R.id.publish_cover);
        if (SystemHelper.isLandscape(activity)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.topMargin = (b.c_3 - b.a(94 * 3)) / 2;
                coverImage.setLayoutParams(layoutParams);
            }
        }
        // 加载本地上次背景自定义图片
        activity.imageUrl = userPreferences.getStringWithDefault("cover_image_url", "");
        LogUtils.logDebug("PublishSettingController", "mCoverImageUrl = " + activity.imageUrl);
        if (!TextUtils.isEmpty(activity.imageUrl)) {
            ImageLoader.loadRoundedObjectImage(activity, activity.imageUrl, R.drawable.circle_avatar_default, coverImage, b.a(78.0F));
        } else {
            // 没有自定义图片时使用默认图
            String url = UserProfile.getInstance().getAvatarUrl();
            if (TextUtils.isEmpty(url)) {
                coverReady = false;
            } else {
                ImageLoader.loadRoundedObjectImage(activity, url, R.drawable.circle_avatar_default, coverImage, b.a(78.0F));
            }
        }
        coverImage.setOnClickListener(this);

        titleEdit = (EditText) activity.findViewById(R.id.publish_title);
        titleEdit.setText(TextUtils.isEmpty(activity.publishTitle) ? "" : activity.publishTitle);

        dividerLine = (ImageView) activity.findViewById(R.id.line);

        categoryLayout = (LinearLayout) activity.findViewById(R.id.category_layout);
        categoryLayout.setOnClickListener(this);

        categoryText = (TextView) activity.findViewById(R.id.category_text);

        // 记忆上次的分类
        if (currentType == 0) {
            if (!TextUtils.isEmpty(activity.publishTag)) {
                categoryText.setText(RoomBean.getShowTag(activity.publishTag));
            }
            if (!TextUtils.isEmpty(categoryText.getText().toString())) {
                // 用tag记录当前选择项
                categoryText.setTag(categoryText.getText().toString());
            }
        } else {
            categoryText.setText(R.string.live_push_type_games);
        }

        categoryText.setOnClickListener(this);

        beautyButton = (ImageView) activity.findViewById(R.id.beauty_btn);
        beautyButton.setOnClickListener(this);

        categoryArrow = (ImageView) activity.findViewById(R.id.category);
        categoryArrow.setOnClickListener(this);

        actionLayout = (ViewGroup) activity.findViewById(R.id.action_layout);

        locationButton = (ImageView) activity.findViewById(R.id.publish_location);
        locationButton.setOnClickListener(this);

        // A saved locationName keeps location on. Otherwise the show_default_locate flag decides
        // whether to request it now; alpha 0.4 marks the off state.
        if (TextUtils.isEmpty(activity.locationName)) {
            if (show_default_locate) {
                requestLocation();
                locationEnabled = true;
                locationButton.setAlpha(1f);
            } else {
                locationEnabled = false;
                locationButton.setAlpha(0.4f);
            }
        } else {
            locationEnabled = true;
            locationButton.setAlpha(1f);
        }

        // 变换屏幕
        orientationButton = (ImageView) activity.findViewById(R.id.orientation_btn);
        orientationButton.setOnClickListener(this);

        livePushButton = (ImageView) activity.findViewById(R.id.live_push_btn);
        livePushButton.setOnClickListener(this);
        // Defaults to on when nothing has been stored; onSwitchSuccess writes this same key.
        notifyFansSwitch = PrefsHelper.getInstance("notice_switch_setting").getBooleanWithDefault("LIVE_PUBLISH_NOTIFY_FANS_SWITCH", true);
        if(notifyFansSwitch){
            livePushButton.setAlpha(1f);
        }else {
            livePushButton.setAlpha(0.4f);
        }

        fansNoticeLayout = (ViewGroup) activity.findViewById(R.id.layout_notice_fans);
        // One-shot listener: it positions the notice once views have been measured, then removes
        // itself so it does not run on every later layout pass.
        fansNoticeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateNoticePosition();
                fansNoticeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // 开启消息自动消失定时
        handler.sendEmptyMessageDelayed(4100, 3000);

        // 美肌
        if (Build.VERSION.SDK_INT <= 18) {
            beautyButton.setVisibility(View.GONE);
        }

        enterButton = (MediumTextView) activity.findViewById(R.id.btn_enter);
        enterButton.setOnClickListener(this);

        tagScrollView = (ScrollView) activity.findViewById(R.id.tag_flexboxlayout);
        tagFlexLayout = (FlexboxLayout) activity.findViewById(R.id.flex_box_layout);
        // The first RoomBean.TAGS.length children get display text from TAG_RES and an internal
        // tag value. Any extra children keep their layout text and no tag, so onClick uses their
        // text as the tag. All of them are handled by the default branch of onClick.
        for (int i = 0; i < tagFlexLayout.getChildCount(); i++) {
            tagFlexLayout.getChildAt(i).setOnClickListener(this);
            if(i < RoomBean.TAGS.length) {
                ((TextView) tagFlexLayout.getChildAt(i)).setText(RoomBean.TAG_RES[i]);
                tagFlexLayout.getChildAt(i).setTag(RoomBean.TAGS[i]);
            }
        }

        beautyLayout = (BeautyLayout) activity.findViewById(R.id.live_beauty_layout);
        // Seeds the beauty sliders from the camera controller: progress 2 and 3 go to whitening, 0
        // to eye zoom and 1 to face slimming, the same indices reportStartEvents sends as targets
        // 3, 4, 1 and 2.
        LivePushController2 controller = activity.getCameraController();
        beautyLayout.setBeautyCallBack(controller);
        beautyLayout.setBeautyLiveType(1);
        beautyLayout.setOnClickListener(this);
        beautyLayout.setBeautyWhiteProgress(controller.getProgress(2), controller.getProgress(3));
        beautyLayout.setEyeZoomProgress(controller.getProgress(0));
        beautyLayout.setFaceSlimProgress(controller.getProgress(1));

        selectGameTips = (TextView) activity.findViewById(R.id.select_game_tips);
        gameRecyclerView = (RecyclerView) activity.findViewById(R.id.game_recycler_view);
        // Three columns in landscape and two in portrait; the spacing decoration uses the same
        // span count.
        int spanCount = SystemHelper.isLandscape(activity) ? 3 : 2;
        gameRecyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
        gameRecyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, b.a(12.0F), true));

        gameRecyclerView.setHasFixedSize(true);
        // The list arrives asynchronously in onListLoaded, which builds the adapter and
        // re-resolves a preselected game.
        LiveRoomApi.getGameList(this);

        selectedGameItem = (ViewGroup) activity.findViewById(R.id.selected_game_item);
        selectedGameItem.setOnClickListener(this);
        //游戏名称样式修改
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectedGameItem.getLayoutParams();
        if (params != null) {
            params.height = b.a(36.0F);
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            selectedGameItem.setLayoutParams(params);
        }
        // 游戏直播时展示选中的游戏
        if (activity.liveInfo != null) {
            TextView gameName = (TextView) selectedGameItem.findViewById(R.id.game_name);
            gameName.setText(activity.liveInfo.getName());
            ImageView gameIcon = (ImageView) selectedGameItem.findViewById(R.id.game_icon);
            ImageLoader.loadRoundedObjectImage(activity, activity.liveInfo.getIcon(), R.drawable.circle_avatar_default, gameIcon, b.a(32.0F));
        }

        guideLockLayout = (ViewGroup) activity.findViewById(R.id.guide_lock_app_layout);
        ImageView guideIcon = (ImageView) guideLockLayout.findViewById(R.id.game_guide_lock_enter);
        guideIcon.setColorFilter(ContextCompat.getColor(activity, R.color.colorHighlight));

        guideGoLiveTipsLayout = (ViewGroup) guideLockLayout.findViewById(R.id.game_guide_lock_go_live_tips2_layout);
        guideGoLiveTipsLayout.setOnClickListener(this);

        // Posted so that layout transitions are installed only after the first layout pass, and
        // the initial visibility changes made above are not animated.
        allSettingLayout.post(new Runnable() {
            @Override
            public void run() {
                setupLayoutTransitions();
            }
        });
    }

    /**
     * Centres the fan-notice bubble horizontally over livePushButton. LTR: margin = button centre
     * x − notice centre x, floored at 0; a button at x=600 of width 80 (centre 640) and a notice
     * at x=0 of width 200 (centre 100) give 540. RTL measures from the right edge instead.
     */
    private void updateNoticePosition() {
        int location[] = new int[2];
        int targetLocation[] = new int[2];
        livePushButton.getLocationInWindow(location);
        fansNoticeLayout.getLocationInWindow(targetLocation);
        int bottomMargin = targetLocation[1] + fansNoticeLayout.getMeasuredHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fansNoticeLayout.getLayoutParams();
        if (RtlHelper.isRtl()) {
            // RTL example: screen 1080, button at x=400 of width 80 gives 1080−400−80 = 600 from
            // the right edge, plus (80−200)/2 = −60 to centre a 200-wide notice, giving 540.
            noticeMarginLeft = activity.getResources().getDisplayMetrics().widthPixels - location[0] - livePushButton.getMeasuredWidth() +
                    (livePushButton.getMeasuredWidth() - fansNoticeLayout.getMeasuredWidth()) / 2;
            layoutParams.leftMargin = noticeMarginLeft;
        } else {
            noticeMarginLeft = Math.max(0, location[0] + livePushButton.getMeasuredWidth() / 2 - (targetLocation[0] + fansNoticeLayout.getMeasuredWidth() / 2));
            layoutParams.leftMargin = noticeMarginLeft;
        }
        RtlHelper.setMarginStartCompat(layoutParams, layoutParams.leftMargin);
        // Bottom margin = the notice's current bottom y − the button's top y − 4dp, computed from
        // window coordinates taken before the params change.
        layoutParams.bottomMargin = bottomMargin - location[1] - DimenUtils.dpToPx(4.0F);
        fansNoticeLayout.setLayoutParams(layoutParams);
    }

    /**
     * Called through message 4101 shortly after a page change. On the multi page it widens the
     * stored margin by the orientation button's measured width; updateForType hides that button on
     * every page except video.
     */
    private void restoreNoticeMargin() {
        if (noticeMarginLeft != 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fansNoticeLayout.getLayoutParams();
            int leftMargin = noticeMarginLeft;
            if (currentType == multiIndex) {
                leftMargin += orientationButton.getMeasuredWidth();
            }
            layoutParams.leftMargin = leftMargin;
            RtlHelper.setMarginStartCompat(layoutParams, leftMargin);
            fansNoticeLayout.setLayoutParams(layoutParams);
        }
    }

    private void setupPageListener() {
        if (viewPager == null) {
            return;
        }
        // Every page change updates currentType and the activity's live type, then re-lays out the
        // controls. allSettingLayout is checked because it is bound in initViews.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                currentType = i;
                activity.setSettingType(toLiveType(i));
                if (allSettingLayout != null) {
                    updateForType(i);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Any drag or settle marks a time on the shared ActionThrottle, the same instance
                // that onClick consults with tryAcquire.
                if (i != 0) {
                    ActionThrottle.getInstance().markTime();
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
        });
    }

    /**
     * Central visibility table for a page. The category row is hidden on multi, and on game once a
     * game is chosen, where the selected-game chip takes its place. Beauty and location are hidden
     * on game, and orientation shows only on video. Open panels are closed first.
     */
    private void updateForType(int type) {

        if (type == multiIndex) {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_ready_multi"));
        }
        screenPlayBg.setAlpha(type == gameIndex ? 1f : 0f);
        if (multiScreenPlayBg != null) {
            multiScreenPlayBg.setAlpha(type == multiIndex ? 1f : 0f);
        }
        coverImage.setVisibility(View.VISIBLE);

        String text;
        if (type == gameIndex) {
            text = activity.getString(R.string.live_push_type_games);
        } else {
            // Off the game page the text comes from categoryText's tag, the last chosen category,
            // or the generic label when none was chosen.
            text = categoryText.getTag() == null ? activity.getString(R.string.live_setting_category) : (String) categoryText.getTag();
        }

        categoryText.setText(text);


        boolean isGameAvailable = (activity.liveInfo != null);
        categoryLayout.setVisibility((type == multiIndex || (type == gameIndex && isGameAvailable)) ? View.INVISIBLE : View.VISIBLE);
        selectedGameItem.setVisibility(type == gameIndex && isGameAvailable ? View.VISIBLE : View.INVISIBLE);
        guideLockLayout.setVisibility(type == gameIndex ? View.VISIBLE : View.INVISIBLE);
        beautyButton.setVisibility(type == gameIndex || Build.VERSION.SDK_INT <= 18 ? View.GONE : View.VISIBLE);
        locationButton.setVisibility(type == gameIndex ? View.GONE : View.VISIBLE);
        orientationButton.setVisibility(type == videoIndex ? View.VISIBLE : View.GONE);
        if (categoryExpanded) {
            hideCategoryPanel();
        }
        if (gameRecyclerView.getVisibility() == View.VISIBLE) {
            hideGamePanel();
        }
        // Video gets the full-screen preview. Multi's smaller preview is posted so that it runs
        // after the current layout pass, when the parent has real dimensions. The game page leaves
        // the preview unchanged.
        if (type == videoIndex) {
            setPreviewLayout(true);
        } else if (type == multiIndex) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setPreviewLayout(false);
                }
            });
        }

        // The notice reappears on non-game pages only while the 3-second hide message is still
        // pending; 4101 then re-applies its margin 200ms later, once layout has settled.
        if (type != gameIndex && handler.hasMessages(4100)) {
            handler.sendEmptyMessageDelayed(4101, 200);
            fansNoticeLayout.setVisibility(View.VISIBLE);
        } else {
            fansNoticeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early when the mode is unchanged. For the small preview the width is fixed at
     * multi_preview_size, the height keeps the parent's aspect ratio, and the preview is
     * vertically centred between the top and bottom masks.
     */
    private void setPreviewLayout(boolean full_screen) {
        if (previewFullScreen == full_screen) {
            return;
        }
        previewFullScreen = full_screen;
        View videoView = activity.getVideoView2();
        ((FrameLayout.LayoutParams) videoView.getLayoutParams()).gravity = previewFullScreen ? Gravity.START : Gravity.CENTER_HORIZONTAL;
        if (full_screen) {
            activity.updatePreviewLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, 0, false);
        } else {
            // Screen dimensions are the fallback while the parent is not yet laid out; a zero
            // parent width would otherwise make the height division fail.
            int width = DimenUtils.screenWidth, height = DimenUtils.screenHeight;
            if (videoView != null && videoView.getParent() != null && ((ViewGroup) videoView.getParent()).getWidth() > 0) {
                width = ((ViewGroup) videoView.getParent()).getWidth();
                height = ((ViewGroup) videoView.getParent()).getHeight();
            }
            Resources resources = LiveApplication.getInstance().getResources();
            int mask_top_size = resources.getDimensionPixelSize(R.dimen.multi_top_mask_height);
            int mask_bottom_size = resources.getDimensionPixelSize(R.dimen.multi_bottom_mask_height);
            int multi_preview_size = resources.getDimensionPixelSize(R.dimen.multi_preview_size);

            int videoWidth = multi_preview_size;
            int videoHeight = multi_preview_size * height / width;
            // Example: parent 1080×1920, size 360 gives height 640; masks of 200 and 300 give top
            // = 200 + (1920−500)/2 − 320 = 590.
            int top_margin = mask_top_size + (height - mask_top_size - mask_bottom_size) / 2 - videoHeight / 2;
            activity.updatePreviewLayout(videoWidth, videoHeight, top_margin, false);
        }
    }

    /**
     * Maps a page index to the activity's live type: 1 game, 2 multi, otherwise 0. Because absent
     * tabs hold -1, any page that is not game or multi maps to video.
     */
    private int toLiveType(int type) {
        if (type == gameIndex) {
            return 1;
        } else if (type == multiIndex) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * 加载分类名称文本
     */
    private void initCategories() {
        categoryNames = new ArrayList<>();
        int[] categoryNameRes = new int[] {R.string.live_setting_category_singing, R.string.live_setting_category_dancing,
                R.string.live_setting_category_chatting, R.string.live_setting_category_outdoor, R.string.live_setting_category_fitness,
                R.string.live_setting_category_games, R.string.live_setting_category_arts, R.string.live_setting_category_beauty,
                R.string.live_setting_category_others, R.string.live_setting_category_fashion, R.string.live_setting_category_adventure,
                R.string.live_setting_category_life};
        // Labels are resolved once, in the order of the resource array.
        for (int aCategoryNameRes : categoryNameRes) {
            categoryNames.add(activity.getString(aCategoryNameRes));
        }
    }

    /**
     * 请求位置信息
     */
    private void requestLocation() {
        // The outcome returns through onLocation on success or onResult otherwise, and both are
        // forwarded to the handler.
        NearbyLocationManager.getInstance().requestLocation(this, false);
    }

    @Override
    public void onClick(View v) {

        // Rapid repeated clicks are dropped here, before any branch runs, including tag and
        // dialog-opening clicks.
        if (!ActionThrottle.getInstance().tryAcquire()) return;

        switch (v.getId()) {
            case R.id.publish_cover: //设置开播封面
                activity.showPickDialog();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_ready_photo_cli"));
                break;
            case R.id.category_layout: //设置开播分类
            case R.id.category:
            case R.id.category_text:
            case R.id.selected_game_item:
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                }

                // On non-game pages these views toggle the category tag panel. On the game page
                // they toggle the game grid, whose INVISIBLE state serves as the closed flag.
                if (currentType != gameIndex) {
                    if (!categoryExpanded) {
                        showCategoryPanel();
                    } else {
                        hideCategoryPanel(); //隐藏分类窗口
                    }
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_ready_cat_cli"));
                } else {
                    if (gameRecyclerView.getVisibility() == View.INVISIBLE) {
                        showGamePanel();
                    } else {
                        hideGamePanel();
                    }
                }
                break;
            case R.id.publish_location: //位置信息的设置
                // Turning location off clears locationName so the start flow carries no place;
                // turning it on issues a fresh request. Alpha shows the state.
                if (!locationEnabled) {
                    requestLocation(); //请求获取位置信息
                    locationEnabled = true;
                    locationButton.setAlpha(1f);
                } else {
                    locationEnabled = false;
                    locationButton.setAlpha(0.4f);
                    activity.locationName = "";
                }
                break;
            case R.id.publish_close:
                activity.finish();
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_ready_close"));
                break;
            case R.id.btn_enter: {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(
                        activity.getSettingType() == 2 ? "c000_ready_multi_go" : "c000_ready_start_cli"));
                // A game broadcast passes three gates in order, each returning early: the one-time
                // lock-app guide, a chosen game, and overlay permission. Other types clear any
                // game data so it is not carried into a video or multi room.
                if (activity.getSettingType() == 1) {
                    if (showLockAppGuideIfNeeded()) {
                        return;
                    }
                    if (activity.liveInfo == null) {
                        showGameSelectDialog();
                        return;
                    }
                    if (!activity.checkOverlayPermission()) {
                        return;
                    }
                } else {
                    activity.liveInfo = null;
                    activity.gameId = null;
                }

                // Checks run in order and the first failure shows its toast: sensitive words,
                // title over 30 characters (a 31-character title is rejected), upload in progress,
                // missing cover, no network. Only when all pass are the stats reported and the
                // activity continues through onBannersFailed.
                activity.publishTitle = titleEdit.getText().toString();
                if (!TextUtils.isEmpty(activity.publishTitle) && SensitiveWordFilter.getInstance().containsSensitiveWord(activity.publishTitle, 1)) {
                    ToastUtils.showToastRes(R.string.contain_sensitive_words);
                } else if (!TextUtils.isEmpty(activity.publishTitle) && activity.publishTitle.length() > 30) {
                    ToastUtils.showToastRes(R.string.toast_title_limit);
                } else if (uploading) {
                    ToastUtils.showToast(activity.getString(R.string.publish_wait_uploading));
                } else if (!coverReady) {
                    ToastUtils.showToastRes(R.string.toast_need_to_upload_cover);
                } else if (!CommonUtils.isNetworkConnected(activity)) {
                    ToastUtils.showToastRes(R.string.tip_not_network);
                } else {
                    reportStartEvents();
                    activity.onBannersFailed();
                }
                break;
            }

            case R.id.game_guide_lock_go_live_tips2_layout:
                FloatWindowGuideActivity.start(activity);
                break;
            case R.id.beauty_btn:
                // Swiping is disabled while the beauty panel is open; the placeholder-page click
                // listener re-enables it.
                viewPager.setCanMoved(false);
                controllerLayout.setVisibility(View.GONE);
                beautyLayout.setVisibility(View.VISIBLE);
                if (currentType == multiIndex) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_ready_multi_beauty"));
                } else {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_ready_beauty_cli"));
                }
            // beauty_btn falls through to here, and this case does nothing. beautyLayout has this
            // listener so that taps on it end here without further effect.
            case R.id.live_beauty_layout:

                break;
            case R.id.orientation_btn: //切换屏幕的横竖屏状态
                if (activity != null) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_ready_landscape_cli"));
                    if (titleEdit != null) {
                        // The typed title is copied into the activity before the flip; bindViews
                        // fills the title field from activity.publishTitle.
                        activity.publishTitle = titleEdit.getText().toString();
                    }
                    // Any orientation other than portrait flips to portrait; portrait flips to
                    // landscape.
                    activity.lockOrientation(activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            case R.id.live_push_btn:
                // The toggle and alpha are applied before the server confirms; onSwitchSuccess
                // persists the value and onSwitchFailed flips it back.
                notifyFansSwitch = !notifyFansSwitch;
                LiveApi.updateSwitch("LIVE_PUBLISH_NOTIFY_FANS_SWITCH", notifyFansSwitch, this);
                if(notifyFansSwitch){
                    livePushButton.setAlpha(1f);
                }else {
                    livePushButton.setAlpha(0.4f);
                }
                break;
            default:
                // Category tag clicks. The internal tag wins over display text for publishTag; the
                // display text goes onto categoryText and its tag. Then only the clicked child
                // gets the selected background, which relies on every FlexboxLayout child being a
                // TextView.
                if (v instanceof TextView && v.getParent() instanceof FlexboxLayout) {
                    String tag = ((TextView) v).getText().toString();
                    if (v.getTag() != null) {
                        activity.publishTag = (String) v.getTag();
                    } else {
                        activity.publishTag = tag;
                    }
                    categoryText.setText(tag);
                    categoryText.setTag(tag);
                    hideCategoryPanel();
                    FlexboxLayout layout = (FlexboxLayout) v.getParent();
                    int currentIndex = layout.indexOfChild(v);
                    int count = layout.getChildCount();
                    for (int i = 0; i < count; i++) {
                        TextView tagView = (TextView) layout.getChildAt(i);
                        if (i != currentIndex) {
                            tagView.setBackgroundResource(R.drawable.bg_category_tag);
                        } else {
                            tagView.setBackgroundResource(R.drawable.bg_category_tag_selected);
                        }
                    }
                }
                break;
        }
    }

    private FlexboxLayout tagFlexLayout;
    private ScrollView tagScrollView;

    /**
     * In landscape the cover is hidden while the panel is open. On the video page the title and
     * divider are hidden to make room and the arrow rotates; on other pages they stay visible.
     */
    private void showCategoryPanel() {
        if (SystemHelper.isLandscape(activity)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) categoryLayout.getLayoutParams();
            if (params != null) {
                params.topMargin = (b.c_3 - b.a(38 * 3) - tagFlexLayout.getHeight() - categoryLayout.getHeight()) / 2;
            }
            coverImage.setVisibility(View.GONE);
        }

        dividerLine.setVisibility(currentType == videoIndex ? View.GONE : View.VISIBLE);
        titleEdit.setVisibility(currentType == videoIndex ? View.GONE : View.VISIBLE);
        if (currentType == videoIndex) {
            titleEdit.setVisibility(View.GONE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(categoryArrow, "rotationX", 0f, 180f);
            animator.setDuration(200);
            animator.setStartDelay(200);
            animator.start();
        }
        tagScrollView.setVisibility(View.VISIBLE);
        categoryExpanded = true;
    }

    /**
     * Reverses showCategoryPanel: it restores the landscape margin, cover, title and divider, and
     * always animates the arrow back to 0°.
     */
    private void hideCategoryPanel() {
        tagScrollView.setVisibility(View.INVISIBLE);
        if (SystemHelper.isLandscape(activity)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) categoryLayout.getLayoutParams();
            if (params != null) {
                params.topMargin = 0;
            }
            coverImage.setVisibility(View.VISIBLE);
        }

        titleEdit.setVisibility(View.VISIBLE);
        dividerLine.setVisibility(View.VISIBLE);

        ObjectAnimator animator = ObjectAnimator.ofFloat(categoryArrow, "rotationX", 180f, 0f);
        animator.setDuration(200);
        animator.setStartDelay(200);
        animator.start();
        categoryExpanded = false;
    }

    /**
     * Re-fetches the game list when none is loaded. Cover, title, divider, actions and the enter
     * button are hidden so the grid has room; the guide layout is faded with alpha instead of
     * visibility so that updateForType's visibility setting is left intact.
     */
    private void showGamePanel() {
        if (gameList == null || gameList.isEmpty()) {
            LiveRoomApi.getGameList(this);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(categoryArrow, "rotationX", 0f, 180f);
        animator.setDuration(200);
        animator.setStartDelay(200);

        if (!SystemHelper.isLandscape(activity)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) categoryLayout.getLayoutParams();
            if (params != null) {
                params.topMargin = b.a(8.0F);
            }
        }

        coverImage.setVisibility(View.GONE);
        titleEdit.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
        guideLockLayout.setAlpha(0);
        actionLayout.setVisibility(View.GONE);
        enterButton.setVisibility(View.GONE);

        animator.start();

        selectGameTips.setVisibility(View.VISIBLE);
        gameRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the controls hidden by showGamePanel; the guide layout becomes opaque again only
     * when the current page is the game page.
     */
    private void hideGamePanel() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(categoryArrow, "rotationX", 180f, 0f);
        animator.setDuration(200);

        if (!SystemHelper.isLandscape(activity)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) categoryLayout.getLayoutParams();
            if (params != null) {
                params.topMargin = 0;
            }
        }


        gameRecyclerView.setVisibility(View.INVISIBLE);
        selectGameTips.setVisibility(View.INVISIBLE);

        coverImage.setVisibility(View.VISIBLE);
        titleEdit.setVisibility(View.VISIBLE);
        dividerLine.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.VISIBLE);

        guideLockLayout.setAlpha(currentType != gameIndex ? 0f : 1f);
        enterButton.setVisibility(View.VISIBLE);

        animator.start();
    }

    /**
     * Stores the pick on the activity, closes the grid and swaps the category row for the
     * selected-game chip, which btn_enter later relies on through liveInfo.
     */
    @Override
    public void onAppClick(GameInfo info) {
        if (info == null) {
            return;
        }
        activity.liveInfo = info;
        activity.gameId = info.getGameId();
        hideGamePanel();
        categoryLayout.setVisibility(View.INVISIBLE);
        updateSelectedGame();
        selectedGameItem.setVisibility(View.VISIBLE);
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_ready_game_choose"));
    }

    @Override
    public void onPageChanged(int pageNumber) {
        // no-op
    }

    /**
     * When the activity knows only a gameId, liveInfo is resolved here from the first list entry
     * with that id. A new adapter is built on each load, so a re-fetch from showGamePanel replaces
     * the grid contents.
     */
    @Override
    public void onListLoaded(ArrayList<GameInfo> list) {
        gameList = list;

        if (!TextUtils.isEmpty(activity.gameId)) {
            for (GameInfo info : list) {
                if (info != null && activity.gameId.equals(info.getGameId())) {
                    activity.liveInfo = info;
                    updateSelectedGame();
                    break;
                }
            }
        }

        if (gameList != null) {
            gameAdapter = new GameAppAdapter(activity, gameList);
            gameAdapter.setOnAppClickListener(this);
            gameRecyclerView.setAdapter(gameAdapter);
        }
    }

    /**
     * Refreshes the chip's name and icon from activity.liveInfo; a null liveInfo leaves the chip
     * as it is.
     */
    private void updateSelectedGame() {
        if (selectedGameItem != null) {
            if (activity.liveInfo != null) {
                TextView gameName = (TextView) selectedGameItem.findViewById(R.id.game_name);
                gameName.setText(activity.liveInfo.getName());
                ImageView gameIcon = (ImageView) selectedGameItem.findViewById(R.id.game_icon);
                ImageLoader.loadRoundedObjectImage(activity, activity.liveInfo.getIcon(), R.drawable.circle_avatar_default, gameIcon, b.a(32.0F));
            }
        }
    }

    /**
     * 开播上报
     */
    private void reportStartEvents() {
        // a000_ready_start_succ_cat
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_ready_start_succ_cat").setTarget(activity.publishTag));
        // a000_ready_start_succ_filter
        LivePushController2 controller = activity.getCameraController();
        if (controller != null) {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_ready_start_succ_filter").setTarget(controller.getFilterId()));
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_ready_start_succ_beauty").setTarget("1").setValue(controller.getProgress(0) + ""));
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_ready_start_succ_beauty").setTarget("2").setValue(controller.getProgress(1) + ""));
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_ready_start_succ_beauty").setTarget("3").setValue(controller.getProgress(2) + ""));
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_ready_start_succ_beauty").setTarget("4").setValue(controller.getProgress(3) + ""));
        }
        // a000_ready_start_succ_loc
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_ready_start_succ_loc").setTarget(locationEnabled ? "1" : "2"));
        // a000_ready_start_succ_photo
        String sourceType = "";
        // Pick source 1 or 0 is reported as is; any other value is sent as an empty target.
        if (activity.savedPickSource == 1) {
            sourceType = "1";
        } else if (activity.savedPickSource == 0) {
            sourceType = "0";
        }
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_ready_start_succ_photo").setTarget(sourceType));

        // Game rooms also report the game id. Multi rooms send their own success event in place of
        // the general one.
        if (activity.isGameRoom()) {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_ready_game_succ").setTarget(activity.gameId));
        }
        if (activity.isMultiRoom()) {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_ready_multi_live"));
        } else {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_ready_start_succ"));
        }
    }

    /**
     * Entry point for delivering handler messages from outside the class, such as the cover upload
     * results 4096 and 4097.
     */
    public void sendHandlerMessage(Message msg) {
        if (msg != null && handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * The bitmap is rounded before display to match the rounded cover loaded through ImageLoader.
     */
    void setCoverBitmap(Bitmap bitmap) {
        if (bitmap != null && coverImage != null) {
            coverImage.setImageBitmap(BitmapUtils.roundBitmap(bitmap, b.a(78.0F)));
        }
    }

    /**
     * While true, btn_enter refuses to start; handler messages 4096 and 4097 clear it.
     */
    void setUploading(boolean upload) {
        uploading = upload;
    }

    /**
     * Must be called on teardown. It dismisses both dialogs, drops every queued handler message
     * and posted runnable (including the delayed 4100/4101 and the multi preview post), and
     * cancels the pending location request.
     */
    public void release() {
        if (categoryNames != null) {
            categoryNames.clear();
            categoryNames = null;
        }

        if (gameList != null) {
            gameList.clear();
            gameList = null;
        }

        if (remindDialog != null && remindDialog.isShowing()) {
            remindDialog.dismiss();
        }
        remindDialog = null;

        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
        guideDialog = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        NearbyLocationManager.getInstance().removePendingRequest(this);
    }

    /**
     * 定位成功回调
     */
    @Override
    public void onLocation(LocationResult result) {
        activity.locationName = result.getLocality();
        activity.latitude = result.getLongitude();
        activity.longitude = result.getLatitude();
        // The result fields are stored immediately; the toast is left to the handler through
        // message 4098.
        handler.sendEmptyMessage(4098);
    }

    @Override
    public void onResult(int status, final String message) {
        // Any result reported here is only logged, through message 4099.
        handler.sendEmptyMessage(4099);
    }

    /**
     * Three separate 200ms transitions animate visibility changes in the whole page, the
     * title/category block and the action row; bindViews posts this call so it runs after the
     * first layout.
     */
    private void setupLayoutTransitions() {
        // 页面全局变化动画
        LayoutTransition transition = new LayoutTransition();
        transition.setDuration(200);
        if (allSettingLayout != null) {
            allSettingLayout.setLayoutTransition(transition);
        }

        // 标题、分类变化动画
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.setDuration(200 );
        if (controllerLayout != null) {
            controllerLayout.setLayoutTransition(layoutTransition);
        }

        LayoutTransition layoutTransition2 = new LayoutTransition();
        layoutTransition2.setDuration(200);
        if (actionLayout != null) {
            actionLayout.setLayoutTransition(layoutTransition2);
        }
    }

    /**
     * Removes the transitions from the page and controller layouts.
     */
    public void clearLayoutTransitions() {
        // 页面全局变化动画
        if (allSettingLayout != null) {
            allSettingLayout.setLayoutTransition(null);
        }

        // 标题、分类变化动画
        if (controllerLayout != null) {
            controllerLayout.setLayoutTransition(null);
        }
    }


    /**
     * Holds the controller weakly so that delayed messages, such as the 3-second 4100, do not keep
     * it alive; messages arriving after it is collected are ignored.
     */
    private static class PublishHandler extends Handler {

        WeakReference<PublishSettingController> activityRef;

        PublishHandler(PublishSettingController controller) {
            activityRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PublishSettingController controller = activityRef.get();
            if (controller != null) {
                switch (msg.what) {
                    /**
                     * 获取位置信息成功
                     */
                    case 4098:
                        // The success toast appears only when a locality was found and
                        // getScreenMode returns 1.
                        if (!TextUtils.isEmpty(controller.activity.locationName) && controller.activity.getScreenMode() == 1) {
                            ToastUtils.showToast(controller.activity.getString(R.string.toast_locating_success) + controller.activity.locationName);
                        }
                        break;
                    /**
                     * 获取位置信息失败
                     */
                    case 4099:
                        LogUtils.logDebug("PublishSettingController", R.string.text_live_lbs_fail);
                        break;
                    case 4096:
                        // Cover upload finished: the URL is saved to the activity and to
                        // preferences, then preloaded. Success and failure both clear uploading
                        // and mark the cover ready, so a failed preload still lets the start
                        // proceed.
                        Bundle data = msg.getData();
                        if (data != null) {
                            controller.activity.imageUrl = data.getString("cover_image_url");
                            controller.userPreferences.putString("cover_image_url", controller.activity.imageUrl);
                            ImageLoader.loadGif(controller.activity, controller.activity.imageUrl, new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    controller.uploading = false;
                                    controller.coverReady = true;
                                    controller.activity.dismissLoading();
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    controller.uploading = false;
                                    controller.coverReady = true;
                                    controller.activity.dismissLoading();
                                }
                            });
                        }
                        break;
                    case 4097:
                        // Upload failed: uploading is cleared but coverReady is left unchanged, so
                        // a screen with no cover stays blocked.
                        controller.uploading = false;
                        controller.activity.dismissLoading();
                        ToastUtils.showToastRes(R.string.fail);
                        break;
                    case 4100:
                        // Fired 3 seconds after bindViews; this also ends the window in which
                        // updateForType re-shows the notice.
                        controller.fansNoticeLayout.setVisibility(View.GONE);
                        break;
                    case 4101:
                        controller.restoreNoticeMargin();
                        break;
                }
            }
        }
    }

    /**
     * Shown when a game start is attempted with no game chosen; confirm opens the game grid and
     * cancel closes the dialog.
     */
    private void showGameSelectDialog() {
        if (activity == null) {
            return;
        }
        remindDialog = new com.cs.glive.view.dialog.CustomDialog(activity);
        remindDialog.show();
        remindDialog.addTitleAndMessage(activity.getString(R.string.live_remind), activity.getString(R.string.screen_live_push_game_select_tips));
        remindDialog.setCanceledOnTouchOutside(false);
        remindDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGamePanel();
            }
        });
        remindDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remindDialog.dismiss();
            }
        });
    }

    /**
     * Shown once per user: the flag is written as soon as the dialog is shown, so the next press
     * skips it. Returning true aborts the current start attempt.
     */
    private boolean showLockAppGuideIfNeeded() {
        if (activity == null) {
            return false;
        }
        boolean needShow = !PrefsHelper.getInstance("common_" + UserProfile.getInstance().getUserId()).getBoolean("has_show_game_live_guide");
        if (needShow) {
            guideDialog = new com.cs.glive.view.dialog.CustomDialog(activity);
            guideDialog.show();
            guideDialog.addTitleAndMessage(activity.getString(R.string.live_remind), activity.getString(R.string.game_live_lock_app_guide_dialog_tips));
            guideDialog.setCanceledOnTouchOutside(false);
            guideDialog.setPositiveButton(R.string.game_live_lock_app_guide_go_setting, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FloatWindowGuideActivity.start(activity);
                }
            });
            guideDialog.setNegativeButton(R.string.game_live_lock_app_guide_not_remind, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    guideDialog.dismiss();
                }
            });
            PrefsHelper.getInstance("common_" + UserProfile.getInstance().getUserId()).putBoolean("has_show_game_live_guide", true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the value computed once in init.
     */
    private boolean isGameLiveEnabled() {
        // 游戏直播需要5.0以上版本支持
        return gameLiveEnabled;
    }

    private boolean isMultiLiveEnabled() {
        return multiLiveEnabled;
    }

    @Override
    public void onSwitchSuccess(String key, boolean newSwitch) {
        // Stored with a commit under the same key bindViews reads, so the next setup screen starts
        // in the confirmed state.
        PrefsHelper.getInstance("notice_switch_setting").putBooleanCommit(key, newSwitch);
    }

    @Override
    public void onSwitchFailed(String key, int errCode, String errMsg) {
        // Reverts the optimistic toggle made in onClick and restores the matching alpha.
        notifyFansSwitch = !notifyFansSwitch;
        if(notifyFansSwitch){
            livePushButton.setAlpha(1f);
        }else {
            livePushButton.setAlpha(0.4f);
        }
    }
}
