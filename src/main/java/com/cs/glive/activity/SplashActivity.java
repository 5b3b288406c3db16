/*
 * Decides, at app start or when reopened from a notification or deep link, whether to send the
 * user to the login screen or to the home screen, and shows a splash while an IM login runs in the
 * background. onCreate reads the launch extras, then either logs in without a splash, leaves
 * early, or shows a server-supplied startup picture or the default Lottie animation sequence. The
 * login runs through loginBySign once SplashManager answers, and each animation or countdown ends
 * by calling checkReadyToEnter, which only leaves for home once login, both animations, splash
 * readiness and privacy-policy consent are all set. A 15-second timeout, the skip button and the
 * countdown can set forceLogin, which makes later login and registration callbacks return early.
 */
package com.cs.glive.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cs.glive.AppManager;
import com.cs.glive.R;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.bean.ActivityBanner2;
import com.cs.glive.app.login.LoginActivity;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.PrivacyPolicyDialog2;
import com.cs.glive.manager.SplashManager;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.network.NetworkMonitor;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.ChannelUtils;
import com.cs.glive.utils.CountdownController;
import com.cs.glive.utils.FileUtils2;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.LottieLoader;
import com.cs.glive.utils.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SplashActivity extends BaseAppCompatActivity implements View.OnClickListener, ResponseCallback {

    private static final String TAG = "SplashActivity";

    private SplashActivity.TimeoutHandler timeoutHandler;
    private LottieAnimationView splashLogoView;
    private LottieAnimationView fireLogoView;
    private FrameLayout fireLogoLayout;
    private Button skipButton;
    private RelativeLayout picLayout;
    private long lastBackPressTime;
    private String nextIntent = "";
    /**
     * Gates checked together by checkReadyToEnter. forceLogin is set once the activity has already
     * left for home, and every later callback returns early when it is set.
     */
    private boolean loginDone, bottomAnimationDone, logoAnimationDone, splashReady, forceLogin;
    private LoginManager.LoginCallback loginCallback, noSplashLoginCallback;
    private ActivityBanner2 startupPicture;
    /**
     * Set when the startup picture is tapped, so that checkReadyToEnter opens the picture's action
     * instead of the plain home intent.
     */
    private boolean skipToHome;                  // 点击启动图后跳转到启动图的链接
    private String entrance = "";   // 入口
    private String objectStr = "";
    private String position = "";
    private String relation = "";
    private boolean fromNotification = false;

    /**
     * Packs the notification payload and analytics fields into extras that handleIntent reads
     * back. NEW_TASK is added only when the caller is not an Activity, because starting an
     * activity from any other context needs its own task.
     */
    public static Intent newIntent(Context context, String intentData, String entrance, String objectStr, String position, String relation, boolean report) {
        Intent intent = new Intent(context, SplashActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("NEXT_INTENT_STR", intentData);
        intent.putExtra("entrance", entrance);
        intent.putExtra("object", objectStr);
        intent.putExtra("position", position);
        intent.putExtra("from_notification", report);
        intent.putExtra("relation", relation);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything else because both the login callback and onDestroy use it.
        timeoutHandler = new SplashActivity.TimeoutHandler(this);

        LoginManager loginManager = LoginManager.getInstance();
        // 加载登录缓存
        loginManager.loadQuickLoginCache();

        handleIntent(getIntent());

        // A notification launch skips the splash completely: it either finishes at once or goes
        // straight to login.
        if (!TextUtils.isEmpty(nextIntent)) {   // 有通知内容
            // 正在开播或观看直播时直接结束当前页面
            if (LiveHelper.publisherActivity != null) {
                finish();
                return;
            }

            // With a player screen open, this finishes if that player has not started a live
            // stream, or if it is currently playing.
            if (LiveHelper.getInstance().getPlayerActivity() != null) {
                if (!LiveHelper.getInstance().getPlayerActivity().isLiveStarted() || LiveHelper.getInstance().getPlayerActivity().isPlaying) {
                    finish();
                    return;
                }
            }

            if (loginManager.isImInfoNull()) {
                // jumpToLoginActivity
                ChannelUtils.log("I", TAG, "notifi-jumpToLoginActivity", null);
                goToLogin();
            } else {
                ChannelUtils.log("I", TAG, "notifi-loginWithoutSplash", null);
                loginWithoutSplash();
            }
            // The splash layout is never inflated on this path, so showStartupPicture and
            // showDefaultSplash do not run.
            return;
        } else if (!isTaskRoot() && this.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) &&
                this.getIntent().getAction() != null && this.getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        } else if (loginManager.isImInfoNull()) {   // 没数据
            ChannelUtils.log("I", TAG, "need_Login_IM", null);
            // Even without cached login data, the SplashManager request is still started before
            // control passes to the login screen.
            SplashManager.getInstance().register();
            goToLogin();
            finish();
            return;
        }

        ChannelUtils.log("I", TAG, "显示启动页", null);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // Reset before choosing a splash, because showStartupPicture and showDefaultSplash each
        // set some of these to true and the reset must not undo that.
        splashReady = false;
        loginDone = false;
        bottomAnimationDone = false;
        logoAnimationDone = false;

        // With no network this already calls enterHome, but it does not finish the activity, so
        // the splash setup below still runs.
        checkNetworkAndConnect();

        startupPicture = SplashManager.getInstance().getSplashData();
        // 获取启动图数据，若数据不存在则显示默认启动页
        if (startupPicture != null) {
            if (!TextUtils.isEmpty(startupPicture.getImgUrl())) {
                showStartupPicture(startupPicture);
            } else {
                showDefaultSplash();
            }
        } else {
            showDefaultSplash();
        }

        // Safety net: if login has not finished 15 seconds from now, TimeoutHandler sends the user
        // home anyway.
        timeoutHandler.sendEmptyMessageDelayed(2001, 15000);
    }

    /**
     * 显示启动图
     */
    private void showStartupPicture(ActivityBanner2 startupPicture) {
        // The picture path plays neither Lottie animation, so both animation gates are marked done
        // here and only login and the countdown remain.
        bottomAnimationDone = true;
        logoAnimationDone = true;

        ViewStub stub = (ViewStub) findViewById(R.id.vs_splash_pic_layout);
        picLayout = (RelativeLayout) stub.inflate();
        skipButton = (Button) findViewById(R.id.btn_skip);
        skipButton.setTextColor(ContextCompat.getColor(this, R.color.textColorSecondary));
        skipButton.setOnClickListener(this);

        final ImageView startupImage = (ImageView) findViewById(R.id.iv_startup);
        String filePath = AppConstants.PathConstants.startupPicDir + File.separator + startupPicture.getResourceId();
        // A copy saved under the startup picture folder, named by resource id, is used first. The
        // network URL is used only when that file is missing.
        String imageUrl = !FileUtils2.exists(filePath) ? startupPicture.getImgUrl() : "file://" + filePath;
        Glide.with(this).load(imageUrl).centerCrop().into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_startpage"));
                startupImage.setImageDrawable(resource);
            }
        });

        // When the countdown ends without login and consent has been given, the user is sent home
        // at once. Otherwise the usual gate decides, and while loginDone is false it will not
        // pass.
        CountdownController.getInstance().setFinishListener(new CountdownController.OnFinishListener() {
            @Override
            public void onFinished() {
                splashReady = true;

                if (!loginDone && LiveHelper.isPrivacyPolicyAgreed()) {
                    ChannelUtils.log("E", TAG, "倒数完强制登录", null);
                    forceLogin = true;
                    enterHome(SplashActivity.this);
                    finish();
                } else {
                    checkReadyToEnter();
                }
            }
        });
        // The skip button is passed through a WeakReference, so the shared CountdownController
        // does not keep this activity's view alive.
        CountdownController.getInstance().startCountdown(new WeakReference<TextView>(skipButton), "", "0", "#999999", 5, 1, true);

        // The picture is clickable only when it carries an action. A tap on it is handled in
        // onClick as R.id.iv_startup.
        if (!TextUtils.isEmpty(startupPicture.getAction())) {
            startupImage.setOnClickListener(this);
        }
    }

    /**
     * 显示默认启动页
     */
    private void showDefaultSplash() {
        // The default splash has no countdown, so it is ready at once. Leaving waits only on the
        // two animation gates and on login.
        splashReady = true;

        View rootView = findViewById(R.id.root_view);
        rootView.setBackgroundColor(Color.WHITE);

        ViewStub stub = (ViewStub) findViewById(R.id.vs_splash_animate_layout);
        // The stub check stops a second inflate from failing, because a ViewStub is replaced by
        // its layout after the first inflate and findViewById then returns null.
        if (stub != null) {
            stub.inflate();
        }
        splashLogoView = (LottieAnimationView) findViewById(R.id.llv_splash_logo);
        splashLogoView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This is one of the two animation gates that lets checkReadyToEnter proceed.
                logoAnimationDone = true;
                checkReadyToEnter();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        fireLogoLayout = (FrameLayout) findViewById(R.id.fl_fire_logo);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fireLogoLayout.getLayoutParams();
        // Places the fire logo a third of the way down the screen, moved up by dip2px(80). For
        // example, with screenHeight 1920 and dip2px returning 240, the top margin is 640 − 240 =
        // 400.
        params.setMargins(0, (com.gau.go.gostaticsdk.utils.ScreenUtil.screenHeight / 3) - com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(80.0F), 0, 0);
        fireLogoLayout.setLayoutParams(params);
        fireLogoView = (LottieAnimationView) findViewById(R.id.llv_fire_logo);
        // A custom "middle" animation is loaded only when the splash data has an animation zip.
        // Otherwise the layout's own animation stays in place.
        if (startupPicture != null && !TextUtils.isEmpty(startupPicture.getAnimationZip())) {
            LottieLoader.loadAnimation(this, fireLogoView, AppConstants.PathConstants.animationDir + startupPicture.getResourceId()+ File.separator
                    + "middle", false);
        }
        final ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(fireLogoLayout, "alpha", 0f, 1f);
        alphaAnimator1.setDuration(400);
        // The fade-in starts the splash logo, so the logo's end, and with it logoAnimationDone,
        // depends on the bottom animation having started.
        alphaAnimator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                fireLogoLayout.setVisibility(View.VISIBLE);
                splashLogoView.playAnimation();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        LottieAnimationView bottomAnimationView = (LottieAnimationView) findViewById(R.id.llv_bottom_leave);
        bottomAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The bottom animation is what starts the chain: fire logo fade-in, then splash
                // logo, and the top animation runs at the same time.
                alphaAnimator1.start();
                LottieAnimationView lottieFinal = (LottieAnimationView) findViewById(R.id.llv_top_leave);
                // When there is no splash data, or loadAndPlay reports false for the "top" folder,
                // the animation bundled in the layout is played instead.
                if (startupPicture == null || !LottieLoader.loadAndPlay(SplashActivity.this, lottieFinal, AppConstants.PathConstants.animationDir + startupPicture.getResourceId()+ File.separator
                        + "top")) {
                    lottieFinal.playAnimation();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bottomAnimationDone = true;
                checkReadyToEnter();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The same fallback applies to the bottom animation. Starting it triggers the listener
        // above, and with it the rest of the sequence.
        if (startupPicture == null || !LottieLoader.loadAndPlay(this, bottomAnimationView, AppConstants.PathConstants.animationDir + startupPicture.getResourceId()+ File.separator
                + "bottom")) {
            bottomAnimationView.playAnimation();
        }
    }

    private void checkNetworkAndConnect() {
        // 检查网络
        if (!NetworkMonitor.getInstance(this).isNetworkAvailable()) {
            ErrorHandler.showToast(R.string.tip_not_network);
            enterHome(this);
            return;
        }

        // SplashActivity registers itself as the ResponseCallback, so the result of register()
        // arrives in onSuccess or onError, and both of those start loginBySign.
        SplashManager.getInstance().setListener(this);
        SplashManager.getInstance().register();
    }

    private void loginBySign(long curServerTime) {
        final LoginManager loginManager = LoginManager.getInstance();
        // The stored signature is checked against the given time, which is server time when it is
        // available. If it is not valid, the user must log in again.
        if (loginManager.isSigValidAt(curServerTime)) {
            // The callback is built only once and reused, so a repeated call does not create a
            // second listener.
            if (loginCallback == null) {
                loginCallback = new LoginManager.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        loginDone = true;
                        if (forceLogin) {
                            return;
                        }

                        // If consent is still missing after login, the login screen is shown with
                        // a prompt. The pending timeout is cleared so that it cannot also fire
                        // enterHome.
                        if (!LiveHelper.isPrivacyPolicyAgreed()) {
                            goToLoginWithPrompt();

                            if (timeoutHandler != null) {
                                timeoutHandler.removeCallbacksAndMessages(null);
                            }
                            return;
                        }

                        checkReadyToEnter();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ChannelUtils.log("E", TAG, "IMLoginFail:" + code + ",msg" + msg, null);

                        if (forceLogin) {
                            return;
                        }

                        // Code 6208 gets its own path: all activities are cleared and
                        // LoginActivity is opened in a new cleared task with the "conflict" flag.
                        // Every other code goes to the normal login screen.
                        if (code == 6208) {
                            AppManager.getInstance().clearAll();
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            intent.putExtra("EXTRA_FLAG", "conflict");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else {
                            goToLogin();
                        }

                        FirehoseReporter.reportLoginMsg(1, "启动页login登录IM服务器失败" + ",错误码:" + code + "，错误信息:" + msg);
                    }
                };
            }
            if (LiveHelper.isPrivacyPolicyAgreed()) {
                loginManager.login(loginManager.getUserId(), loginManager.getUserSig(), loginCallback);
            } else {
                // Without consent, login waits for the policy dialog. If the user disagrees, the
                // cached login data is cleared and the user is sent to the login screen.
                PrivacyPolicyDialog2.showPolicyDialog(getFragmentManager(), new PrivacyPolicyDialog2.PolicyCallback() {
                    @Override
                    public void onAgree() {
                        loginManager.login(loginManager.getUserId(), loginManager.getUserSig(), loginCallback);
                    }

                    @Override
                    public void onDisagree() {
                        LoginManager.getInstance().clearLoginData();
                        goToLogin();
                    }
                });
            }
        } else {
            ChannelUtils.log("I", TAG, "sign_invaild", null);
            // jumpToLoginActivity
            goToLogin();
        }
    }

    private void handleGlivePath() {
        Uri uri = getIntent().getData();
        // Only URIs with the "glive" scheme are acted on. The URI host is passed to
        // LivePlayerActivity.launch, which is started after home.
        if (uri != null && uri.getScheme() != null && "glive".equals(uri.getScheme())) {
            LivePlayerActivity.launch(SplashActivity.this,
                    null, getIntent().getData().getHost(), "", false);

        }
    }

    @Override
    public void onBackPressed() {
        long currentMillis = System.currentTimeMillis(); // 本地存储当前按下返回键时间
        // A second back press within 2000 ms closes every activity. For example, presses at 10000
        // and 11500 differ by 1500 and exit, while a press at 12500 differs by 2500, shows the
        // toast again and restarts the window.
        if (currentMillis - lastBackPressTime < 2000) {
            AppManager.getInstance().clearAll();
        } else {
            ToastUtils.showToastRes(R.string.quit_app);
            lastBackPressTime = currentMillis;
        }
    }

    /**
     * Same as goToLogin, but also sets LOGIN_PROMPT. It is used when login succeeded but consent
     * is still missing.
     */
    private void goToLoginWithPrompt() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("NEXT_INTENT_STR", nextIntent);
        intent.putExtra("object", objectStr);
        intent.putExtra("entrance", entrance);
        intent.putExtra("position", position);
        intent.putExtra("relation", relation);
        intent.putExtra("from_notification", fromNotification);
        intent.putExtra("LOGIN_PROMPT", true);
        startActivity(intent);
        overridePendingTransition(R.anim.alpha_enter, R.anim.zoom_exit);
        // The notification target is cleared after being handed to LoginActivity, so it is not
        // replayed if this activity later calls enterHome.
        nextIntent = "";
        finish();
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("NEXT_INTENT_STR", nextIntent);
        intent.putExtra("object", objectStr);
        intent.putExtra("entrance", entrance);
        intent.putExtra("position", position);
        intent.putExtra("relation", relation);
        intent.putExtra("from_notification", fromNotification);
        startActivity(intent);
        overridePendingTransition(R.anim.alpha_enter, R.anim.zoom_exit);
        nextIntent = "";
        finish();
    }

    @Override
    public void onSuccess(JSONObject response) {
        // Once the timeout or a skip has already sent the user home, the registration result is
        // ignored.
        if (forceLogin) {
            return;
        }

        loginBySign(NetworkManager.getInstance().syncServerTime());
    }

    @Override
    public void onError(int state, String error, Object... args) {
        if (forceLogin) {
            return;
        }

        // A failed request still tries to log in. It uses synced server time when that is
        // positive, and otherwise the device clock to check the signature.
        if (NetworkManager.getInstance().syncServerTime() > 0) {
            loginBySign(NetworkManager.getInstance().syncServerTime());
        } else {
            loginBySign(System.currentTimeMillis());
        }
    }

    /**
     * Static handler with a WeakReference, so the 15-second delayed message does not keep a
     * finished SplashActivity in memory.
     */
    private static class TimeoutHandler extends Handler {
        private final WeakReference<SplashActivity> activityRef;

        private TimeoutHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg.what == 2001) {
                ChannelUtils.log("E", TAG, "强制登录", null);
                // Forces the user home only when consent is given and login has not finished.
                // forceLogin is then set so a late login success or failure does nothing.
                if (LiveHelper.isPrivacyPolicyAgreed() && !activity.loginDone) {
                    activity.enterHome(activity);
                    activity.forceLogin = true;
                    activity.finish();
                }
            }
        }
    }

    private void handleIntent(Intent intent) {
        // getStringExtra returns null for missing keys, and the callers check with
        // TextUtils.isEmpty, which treats null as empty.
        nextIntent = intent.getStringExtra("NEXT_INTENT_STR");
        entrance = intent.getStringExtra("entrance");
        objectStr = intent.getStringExtra("object");
        position = intent.getStringExtra("position");
        relation = intent.getStringExtra("relation");
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The flag may arrive as a String or a Boolean. For example, "true" in any letter case
            // gives true and "yes" gives false, while any other type leaves the previous value
            // unchanged.
            Object fromNotificationExtra = bundle.get("from_notification");
            if (fromNotificationExtra != null) {
                if (fromNotificationExtra instanceof String) {
                    fromNotification = Boolean.valueOf((String) fromNotificationExtra);
                } else if (fromNotificationExtra instanceof Boolean) {
                    fromNotification = (Boolean) fromNotificationExtra;
                }
            }
        }
        if (fromNotification) {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_notice_ok")
                    .setEntrance(entrance).setObject(objectStr).setPosition(position));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);

        if (!TextUtils.isEmpty(nextIntent)) {   // 有通知内容
            ChannelUtils.log("I", TAG, "有通知内容", null);
        }

        if (LoginManager.getInstance().isImInfoNull()) {
            ChannelUtils.log("I", TAG, "onNewIntent-needLoginIM", null);
            // Reports that a new intent arrived without cached IM data before sending the user to
            // the login screen.
            FirehoseReporter.reportLoginMsg(1
                    , "启动页onNewIntent:" + (TextUtils.isEmpty(nextIntent) ? "没跳转内容。" : "")
                            + (!LoginManager.getInstance().isImInfoNull() ? "需要重新登录" : ""));

            goToLogin();
            ChannelUtils.log("E", TAG, "onNewIntent-jumpToLoginActivity", null);
        } else {
            loginWithoutSplash();
        }
    }

    /**
     * Logs in without showing the splash or checking the signature time. On success it goes home
     * directly, without checking the animation gates.
     */
    private void loginWithoutSplash() {
        if (noSplashLoginCallback == null) {
            noSplashLoginCallback = new LoginManager.LoginCallback() {
                @Override
                public void onSuccess() {
                    loginDone = true;
                    enterHome(SplashActivity.this);
                    finish();
                }

                @Override
                public void onFailure(int code, String msg) {
                    FirehoseReporter.reportLoginMsg(1
                            , "启动页loginWithoutSplash登录IM服务器失败" + ",错误码:" + code + "，错误信息:" + msg);

                    goToLogin();
                }
            };
        }
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.login(loginManager.getUserId(), loginManager.getUserSig(), noSplashLoginCallback);
    }

    /**
     * Synchronized so that the login callback, animation ends, countdown and clicks do not run the
     * exit at the same time. It does nothing until every gate is set.
     */
    private synchronized void checkReadyToEnter() {
        if (loginDone && logoAnimationDone && bottomAnimationDone && splashReady && LiveHelper.isPrivacyPolicyAgreed()) {
            // fireLogoView is only set by showDefaultSplash. On that path the fire logo plays a
            // final animation and the exit happens when it ends.
            if (fireLogoView != null) {
                fireLogoView.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        enterHome(SplashActivity.this);
                        handleGlivePath();
                        overridePendingTransition(R.anim.alpha_enter, R.anim.zoom_exit);
                        finish();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                fireLogoView.playAnimation();
            } else {
                // Startup-picture path: after a tap on the picture that has an action, that action
                // is opened as the home intent with entrance "15". Otherwise the stored
                // notification target is used.
                if (skipToHome && startupPicture != null && !TextUtils.isEmpty(startupPicture.getAction())) {
                    HomeActivity.startFromNotification(this, startupPicture.getAction(), "15", "", "", "", false);
                } else {
                    enterHome(this);
                }
                handleGlivePath();
                overridePendingTransition(R.anim.alpha_enter, R.anim.zoom_exit);
                finish();
            }
        }
    }

    @Override
    protected boolean isLoginRequired() {
        // The splash handles login itself, so it reports that no login is required.
        return false;
    }

    @Override
    public void onNetworkLost() {
        super.onNetworkLost();
        // Losing the network sends the user home without finishing the splash.
        enterHome(this);
    }

    @Override
    public void onNetworkRestored() {

    }

    private void enterHome(Activity activity) {
        // Does nothing without privacy consent, so callers that finish right after this call leave
        // the app without opening home.
        if (!LiveHelper.isPrivacyPolicyAgreed()) {
            return;
        }

        ChannelUtils.log("I", TAG, "进入主页", null);
        HomeActivity.startFromNotification(activity, nextIntent, entrance, objectStr, position, relation, fromNotification);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending timeout so it cannot fire after destruction. The listener is also
        // detached from the SplashManager singleton, so a late response does not reach this
        // destroyed activity.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        SplashManager.getInstance().setListener((ResponseCallback)null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip:
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_start_skip"));

                splashReady = true;
                picLayout.setVisibility(View.GONE);
                // Skipping before login finishes forces the user home. Otherwise it goes through
                // the usual gate, which also runs the fire-logo or action logic.
                if (!loginDone) {
                    ChannelUtils.log("E", TAG, "点击跳过按钮，强制登录", null);
                    forceLogin = true;
                    enterHome(this);
                    finish();
                } else {
                    checkReadyToEnter();
                }
                break;
            case R.id.iv_startup:
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_startpage"));

                splashReady = true;
                // Marks the tap so checkReadyToEnter opens the picture's action. If login is still
                // pending, that happens when loginCallback succeeds.
                skipToHome = true;
                picLayout.setVisibility(View.GONE);
                checkReadyToEnter();
                break;
        }
    }
}
