/*
 * Runs the login screen: it reacts to launch flags, shows either the full login choices or a
 * quick-login card for the cached account, and runs each third-party or phone sign-in. onCreate
 * requests remote config and an A/B test, handles intent flags, loads the LoginManager cache, then
 * builds views from that cache. A login tap passes the click throttle and a privacy-policy gate,
 * then starts an AccountSdk flow whose ThirdPartyRegisterCallback calls LoginApi.login or
 * LoginApi.register with this activity as the listener. Success lands in onAccountResultById: new
 * users go to the anchor recommendation list, others go home. loginStartTime, isNewUser,
 * recommendAnchors and backPressed carry state between these steps.
 */
package com.cs.glive.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.cs.glive.AppManager;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.activity.HomeActivity;
import com.cs.glive.activity.RecommendAnchorActivity;
import com.cs.glive.activity.WebViewActivity;
import com.cs.glive.activity.fragment.PhoneLoginFragment;
import com.cs.glive.api.AnchorApi;
import com.cs.glive.api.LoginApi;
import com.cs.glive.app.callback.AvListCallback;
import com.cs.glive.app.level.presenter.AccountResultListener;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.bean.DownloadBean;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.common.abtest.AbTestManager;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.common.constant.Gender;
import com.cs.glive.common.constant.ServerHosts;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.dialog.PrivacyPolicyDialog2;
import com.cs.glive.manager.DownloadManager;
import com.cs.glive.manager.FirebaseTopicManager;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ChannelUtils;
import com.cs.glive.utils.ConfigLoader;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.TextHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.CircleImageView;
import com.cs.glive.view.RoundCornerRectView;
import com.cs.glive.view.dialog.CustomDialog;
import com.cs.glive.view.effect.RippleLinearLayout;
import com.gau.go.gostaticsdk.utils.ScreenUtil;
import com.tortetix.abtestcenter.AbtestCenterService;
import com.tortetix.liveaccountsdk.AccountSdk;
import com.tortetix.liveaccountsdk.AccountType;
import com.tortetix.liveaccountsdk.login.callback.LoginStatusListener;
import com.tortetix.liveaccountsdk.profile.UserProfile;
import com.tortetix.microservicesbase.MicroServiceCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides handling clicks, the activity is the listener for LoginApi results,
 * AnchorApi.getRecommendations, the config request for the guide video and the A/B test request
 * made in onCreate.
 */
public class LoginActivity extends BaseAppCompatActivity implements View.OnClickListener, View.OnLongClickListener, AvListCallback, AccountResultListener, AbtestCenterService.ResultCallback, MicroServiceCallback<Map<String, String>> {

    /**
     * Created on the first back press that needs it and reused after that; its only message clears
     * backPressed two seconds later.
     */
    private LoginActivity.QuitHandler exitHandler;
    /**
     * True only inside the two-second window after a first back press; a second press in that
     * window calls AppManager.clearAll.
     */
    private boolean backPressed;

    private ImageView facebookButton;
    private ImageView googleButton;
    private TextView loginTipText;
    private TextView quickNameText;
    private TextView switchAccentText;
    private ImageView twitterButton;
    private RippleLinearLayout moreButton;
    private ImageView instagramButton;
    private LinearLayout loginLayout;
    private RoundCornerRectView quickLoginView;
    private CircleImageView quickAvatar;
    private TextView joinUsText;

    /**
     * Created once and reused for every phone login; onBackPressed checks isAdded on it to decide
     * whether back should pop the fragment instead of quitting.
     */
    private PhoneLoginFragment phoneLoginFragment = null;
    /**
     * Kept so handleExtraFlag opens no second dialog while one from an earlier intent is still
     * showing.
     */
    private CustomDialog tipDialog = null;

    /**
     * Set when each third-party attempt starts; ThirdPartyRegisterCallback uses it to report the
     * elapsed time of the authorization, whether it succeeded or failed. Phone login does not set
     * it.
     */
    private long loginStartTime;
    /**
     * Set when the SDK says the account is not yet registered, so a successful register goes to
     * recommendations instead of home; cleared again by onAccountResult on any failure.
     */
    private boolean isNewUser = false;

    /**
     * Starts empty, so if fetching recommendations fails before any list has arrived,
     * RecommendAnchorActivity still opens with an empty list.
     */
    private ArrayList<LiveUserInfo> recommendAnchors = new ArrayList<>();

    /**
     * The order matters: flags are handled before the quick-login cache is loaded, and the cache
     * is loaded before initViews, which reads the cached account, avatar and type to choose
     * between the quick card and the full layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginManager.getInstance().refreshSigIfMissing();


        // The answer for this key arrives in onGuideConfigLoaded.
        ConfigLoader.loadConfiguration("guides_video_download_url", this);
        // The answer arrives in onResponse, which reports back with the same 421.
        AbTestManager.requestAbTest(this, 421);

        handleExtraFlag(getIntent());

        LoginManager.getInstance().loadQuickLoginCache();

        initViews();
    }

    /**
     * 处理外部 Flag
     * @param intent 入参
     */
    private void handleExtraFlag(Intent intent) {
        // When the prompt flag is set, only the privacy dialog runs and the early return skips
        // EXTRA_FLAG. Agreeing goes straight home; disagreeing leaves the user on this screen.
        if(intent.getBooleanExtra( "LOGIN_PROMPT", false)) {
            PrivacyPolicyDialog2.showPolicyDialog(getFragmentManager(), new PrivacyPolicyDialog2.PolicyCallback() {
                @Override
                public void onAgree() {
                    goHome();
                }

                @Override
                public void onDisagree() {

                }
            });
            return;
        }

        String loginExit = intent.getStringExtra( "EXTRA_FLAG");
        // True when no dialog was ever made or the last one is no longer showing, so a flag
        // delivered again through onNewIntent does not stack dialogs.
        boolean dialogCanshow = tipDialog == null || !tipDialog.isShowing();

        // A non-empty flag means the session ended elsewhere: cached login data is cleared, a
        // dialog is chosen for the reason, and messaging topics are reset.
        if (!TextUtils.isEmpty(loginExit) && dialogCanshow) {
            ChannelUtils.log("E", "LoginActivity", "异常登录被退出" + loginExit, null);
            ChannelUtils.log("W", "LoginActivity", "clearCache-重登踢下线", null);
            LoginManager.getInstance().clearLoginData();
            // Stays -1 for any flag not listed below. Data is still cleared and topics reset, but
            // no dialog is shown. For example "conflict" maps to 0, which shows the
            // device-conflict title and message.
            int dialogResId=-1;
            switch (loginExit) {
                case "exception":
                    dialogResId = 1;
                    break;
                case "conflict":
                    dialogResId = 0;
                    break;
                case "USER_FROZEN":
                    dialogResId = 2;
                    break;
                case "FLAG_USER_FROZEN_TRACE_REFUND":
                    dialogResId = 3;
                    break;
                case "DID_FROZEN_LIVE":
                    dialogResId = 4;
                    break;
                case "FLAG_DID_FROZEN_TRACE_REFUND":
                    dialogResId = 5;
                    break;
            }
            // Cases 2 to 5 hide the negative button, so those dialogs offer only one choice; cases
            // 0 and 1 keep both buttons.
            switch (dialogResId) {
                case 0:
                    tipDialog = new CustomDialog(LoginActivity.this);
                    tipDialog.show();
                    tipDialog.addTitleAndMessage((CharSequence) getResources().getString(R.string.device_conflct), (CharSequence) getResources().getString(R.string.device_conflct_tip));
                    break;

                case 1:
                    tipDialog = new CustomDialog(LoginActivity.this);
                    tipDialog.show();
                    tipDialog.addTitleAndMessage((CharSequence) getResources().getString(R.string.need_to_relogin), (CharSequence) getResources().getString(R.string.need_to_relogin_tip));
                    break;

                case 2:
                    tipDialog = new CustomDialog(LoginActivity.this);
                    tipDialog.show();
                    tipDialog.addTitleAndMessage((CharSequence) getResources().getString(R.string.need_to_relogin), (CharSequence) getResources().getString(R.string.frozen_tip));
                    tipDialog.setNegativeVisibility(View.GONE);
                    break;

                case 3:
                    tipDialog = new CustomDialog(LoginActivity.this);
                    tipDialog.show();
                    tipDialog.addTitleAndMessage((CharSequence) getResources().getString(R.string.need_to_relogin), (CharSequence) getResources().getString(R.string.frozen_tip_trace_refund));
                    tipDialog.setNegativeVisibility(View.GONE);
                    break;

                case 4:
                    tipDialog = new CustomDialog(LoginActivity.this);
                    tipDialog.show();
                    tipDialog.addTitleAndMessage((CharSequence) getResources().getString(R.string.need_to_relogin), (CharSequence) getResources().getString(R.string.did_frozen_live));
                    tipDialog.setNegativeVisibility(View.GONE);
                    break;

                case 5:
                    tipDialog = new CustomDialog(LoginActivity.this);
                    tipDialog.show();
                    tipDialog.addTitleAndMessage((CharSequence) getResources().getString(R.string.need_to_relogin), (CharSequence) getResources().getString(R.string.did_frozen_trace_refund));
                    tipDialog.setNegativeVisibility(View.GONE);
                    break;
            }
            // Runs for every non-empty flag, including ones that showed no dialog.
            FirebaseTopicManager.getInstance().resetTopics();
        }
    }

    /**
     * Lets a running instance handle a new flag. goHome still reads getIntent(), which keeps the
     * launching intent because setIntent is not called here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleExtraFlag(intent);
    }

    /**
     * Passes the launching intent's notification extras on to HomeActivity; a missing string extra
     * goes as null and a missing flag as false. finish() then takes this screen out of the back
     * stack.
     */
    private void goHome() {
        Intent intent = getIntent();
        HomeActivity.startFromNotification(this,
                intent.getStringExtra("NEXT_INTENT_STR"),
                intent.getStringExtra("entrance"),
                intent.getStringExtra("object"),
                intent.getStringExtra("position"),
                intent.getStringExtra("relation"),
                intent.getBooleanExtra("from_notification", false));
        finish();
    }

    private void initViews() {
        setContentView(R.layout.activity_login);
        // Reported each time the layout is built, which happens once per onCreate.
        EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("f000_login_view_show"));
        facebookButton = findViewById(R.id.btn_login_in_facebook);
        facebookButton.setOnClickListener(this);
        twitterButton = findViewById(R.id.btn_login_in_twitter);
        // The Twitter button gets no click listener here; Twitter login is started from the "more"
        // button once the Twitter button is visible.
        googleButton = findViewById(R.id.btn_login_in_google);
        googleButton.setOnClickListener(this);
        ImageView phoneLoginButton = findViewById(R.id.btn_login_in_phone);
        phoneLoginButton.setOnClickListener(this);
        instagramButton = findViewById(R.id.btn_login_in_ins);
        instagramButton.setOnClickListener(this);
        moreButton = findViewById(R.id.btn_login_more);
        moreButton.setOnClickListener(this);
        joinUsText = findViewById(R.id.tv_join_us);

        loginTipText = findViewById(R.id.tv_login_tip);
        loginTipText.setText(TextHelper.fromHtmlCompat(getString(R.string.login_tips)));
        loginTipText.setOnClickListener(this);

        loginLayout = findViewById(R.id.ll_login_view);

        // Narrow screens (under 600 px wide) get a shorter login row and a video image 58.3% of
        // the screen height. For example, width 540 at density 1.5 gives 540/4 − 24 = 111 px for
        // the row. Wider screens are only adjusted if taller than 1080 px, and screens matching
        // neither case keep the layout's sizes.
        if (ScreenUtil.widthPixels < 600) {
            ViewGroup.LayoutParams layoutParams = loginLayout.getLayoutParams();
            layoutParams.height = ScreenUtil.widthPixels / 4 - ScreenUtil.dip2px(16.0F);
            loginLayout.setLayoutParams(layoutParams);

            ImageView videoView = findViewById(R.id.video_view);
            ViewGroup.LayoutParams videoParams = videoView.getLayoutParams();
            videoParams.height = (int) (ScreenUtil.heightPixels * 0.583);
            videoView.setLayoutParams(videoParams);

        } else if (ScreenUtil.heightPixels > 1080) {
            ImageView imageView = findViewById(R.id.img_logo);

            // Half the height left over after 600 dp becomes the logo's bottom margin. For
            // example, 1920 px at density 3 gives (1920 − 1800) / 2 = 60 px.
            int marginBottom = ScreenUtil.heightPixels - ScreenUtil.dip2px(600.0F);
            RelativeLayout.LayoutParams logoLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            logoLayoutParams.setMargins(0, 0, 0, marginBottom / 2);

            imageView.setLayoutParams(logoLayoutParams);
        }

        switchAccentText = (TextView) findViewById(R.id.tv_switch_accent);
        switchAccentText.setOnClickListener(this);
        quickLoginView = (RoundCornerRectView) findViewById(R.id.rl_quick_login);
        quickLoginView.setOnClickListener(this);
        quickAvatar = (CircleImageView) findViewById(R.id.quick_img);
        ImageView quickLogo = (ImageView) findViewById(R.id.img_quick_logo);

        quickNameText = (TextView) findViewById(R.id.tv_quick_name);
        quickNameText.setEllipsize(TextUtils.TruncateAt.END);
        quickNameText.setSingleLine();
        quickNameText.setMaxLines(1);
        // Together with the single-line, end-ellipsis settings above, this caps the name at screen
        // width minus 250 dp. For example, 1080 px at density 3 leaves 330 px before the name is
        // cut with "…".
        quickNameText.setMaxWidth(ScreenUtil.widthPixels - ScreenUtil.dip2px(250.0F));

        String userName = LoginManager.getInstance().getAccount();

        // 如果本地保存了快速登录的登录类型信息，切换登录类型根据缓存来定
        if(!TextUtils.isEmpty(userName)) {
            loginLayout.setVisibility(View.GONE);
            loginTipText.setVisibility(View.GONE);
            quickLoginView.setVisibility(View.VISIBLE);
            switchAccentText.setVisibility(View.VISIBLE);

            ImageLoader.loadCroppedImage(this, LoginManager.getInstance().getAvatar(), R.drawable.avatar_default, quickAvatar);
            quickNameText.setText(userName);
            joinUsText.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);

            // A null type keeps the layout's default card background and logo; tapping the card
            // then falls back to the full login layout in onClick.
            AccountType loginAccountType = LoginManager.getInstance().getAccountType();

            if(loginAccountType != null) {
                switch (loginAccountType) {
                    case INSTAGRAM: {
                        // Instagram and Google set a plain color, while Facebook, Twitter and
                        // phone set a drawable as the background.
                        quickLoginView.setBackgroundColor(ContextCompat.getColor(this, R.color.instagram_color));
                        quickLogo.setImageResource(R.drawable.ic_login_ins);
                        break;
                    }
                    case FACEBOOK: {
                        quickLoginView.setBackground(ContextCompat.getDrawable(this, R.color.facebook_blue));
                        quickLogo.setImageResource(R.drawable.ic_login_fb);
                        break;
                    }
                    case TWITTER: {
                        quickLoginView.setBackground(ContextCompat.getDrawable(this, R.color.twitter_blue));
                        quickLogo.setImageResource(R.drawable.ic_login_twitter);
                        break;
                    }
                    case MOBILE: {
                        // mutate() gives this view its own copy of the gradient's state, so
                        // changes made to it do not reach other users of the same resource.
                        quickLoginView.setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_base_color).mutate());
                        quickLogo.setImageResource(R.drawable.ic_login_phone);
                        break;
                    }
                    case GOOGLE: {
                        quickLoginView.setBackgroundColor(ContextCompat.getColor(this, R.color.google_red));
                        quickLogo.setImageResource(R.drawable.ic_login_google_quick);
                        break;
                    }
                }
            }
        }
    }

    /**
     * restore is true when started from the quick-login card and false from the phone button; it
     * is passed to the fragment unchanged. As with the other login entry points, the flow starts
     * at once if the policy was already accepted, and otherwise only after the user agrees in the
     * dialog.
     */
    private void loginByPhone(final boolean restore) {
        if (LiveHelper.isPrivacyPolicyAgreed()) {
            showPhoneLoginFragment(restore);
        } else {
            PrivacyPolicyDialog2.showPolicyDialog(getFragmentManager(), new PrivacyPolicyDialog2.PolicyCallback() {
                @Override
                public void onAgree() {
                    showPhoneLoginFragment(restore);
                }

                @Override
                public void onDisagree() {

                }
            });
        }
    }

    /**
     * setRestoring runs on every call, so a fragment that is already shown still gets the latest
     * restore value.
     */
    private void showPhoneLoginFragment(boolean restore) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (phoneLoginFragment == null) {
            phoneLoginFragment = new PhoneLoginFragment();
            phoneLoginFragment.setLoginListener(this);
        }
        phoneLoginFragment.setRestoring(restore);
        // The tag lookup keeps the fragment from being added twice; when it is already there, an
        // empty transaction is committed.
        Fragment fragment = fm.findFragmentByTag("loginPhone");
        if (fragment == null) {
            // The slide-in animation plays on enter and the slide-out on pop. Adding to the back
            // stack is what lets the default back handling remove the fragment.
            transaction.setCustomAnimations(R.anim.anim_slice_in_right, 0, 0, R.anim.anim_slice_out_right);
            transaction.add(R.id.contentPanel, phoneLoginFragment, "loginPhone");
            transaction.addToBackStack("loginPhone");
        }
        // Called from dialog callbacks too, which may run after the state was saved; this commit
        // does not throw then, but the transaction may be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();

        // Runs the commit right away, so the fragment is attached when this method returns.
        fm.executePendingTransactions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to all four SDK handlers in turn, whatever the request code.
        AccountSdk.onFacebookActivityResult(requestCode, resultCode, data);
        AccountSdk.onTwitterActivityResult(requestCode, resultCode, data);
        AccountSdk.onInstagramActivityResult(requestCode, resultCode, data);
        AccountSdk.onGoogleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SystemHelper.fixInputMethodManagerLeak(this);
    }

    /**
     * Same policy gate as loginByPhone: Facebook login starts at once if the policy was accepted,
     * otherwise only after the user agrees.
     */
    private void loginWithFacebook() {
        if (LiveHelper.isPrivacyPolicyAgreed()) {
            doFacebookLogin();
        } else {
            PrivacyPolicyDialog2.showPolicyDialog(getFragmentManager(), new PrivacyPolicyDialog2.PolicyCallback() {
                @Override
                public void onAgree() {
                    doFacebookLogin();
                }

                @Override
                public void onDisagree() {

                }
            });
        }
    }

    /**
     * The start time is recorded before the loading dialog appears. The callback carries the
     * account type so the shared callback class can label its reports. Facebook uses
     * registerWithFacebook, while the other providers use loginWith* calls.
     */
    private void doFacebookLogin() {
        loginStartTime = System.currentTimeMillis();
        showLoading(true);
        ChannelUtils.log("I", "LoginActivity", "fbLogin", null);
        AccountSdk.registerWithFacebook(this, new ThirdPartyRegisterCallback(this, AccountType.FACEBOOK));
    }

    /**
     * Same policy gate as loginWithFacebook, leading to doTwitterLogin.
     */
    private void loginWithTwitter() {
        if (LiveHelper.isPrivacyPolicyAgreed()) {
            doTwitterLogin();
        } else {
            PrivacyPolicyDialog2.showPolicyDialog(getFragmentManager(), new PrivacyPolicyDialog2.PolicyCallback() {
                @Override
                public void onAgree() {
                    doTwitterLogin();
                }

                @Override
                public void onDisagree() {

                }
            });
        }
    }

    private void doTwitterLogin() {
        loginStartTime = System.currentTimeMillis();
        showLoading(true);
        ChannelUtils.log("I", "LoginActivity", "twLogin", null);
        AccountSdk.loginWithTwitter(this, new ThirdPartyRegisterCallback(this, AccountType.TWITTER));
    }

    /**
     * Same policy gate as loginWithFacebook, leading to doInstagramLogin.
     */
    private void loginWithInstagram() {
        if (LiveHelper.isPrivacyPolicyAgreed()) {
            doInstagramLogin();
        } else {
            PrivacyPolicyDialog2.showPolicyDialog(getFragmentManager(), new PrivacyPolicyDialog2.PolicyCallback() {
                @Override
                public void onAgree() {
                    doInstagramLogin();
                }

                @Override
                public void onDisagree() {

                }
            });
        }
    }

    private void doInstagramLogin() {
        loginStartTime = System.currentTimeMillis();
        showLoading(true);
        ChannelUtils.log("I", "LoginActivity", "insLogin", null);
        AccountSdk.loginWithInstagram(this, new ThirdPartyRegisterCallback(this, AccountType.INSTAGRAM));
    }

    /**
     * Same policy gate as loginWithFacebook, leading to doGoogleLogin.
     */
    private void loginWithGoogle() {
        if (LiveHelper.isPrivacyPolicyAgreed()) {
            doGoogleLogin();
        } else {
            PrivacyPolicyDialog2.showPolicyDialog(getFragmentManager(), new PrivacyPolicyDialog2.PolicyCallback() {
                @Override
                public void onAgree() {
                    doGoogleLogin();
                }

                @Override
                public void onDisagree() {

                }
            });
        }
    }

    private void doGoogleLogin() {
        loginStartTime = System.currentTimeMillis();
        showLoading(true);
        ChannelUtils.log("I", "LoginActivity", "googleLogin", null);
        AccountSdk.loginWithGoogle(this, new ThirdPartyRegisterCallback(this, AccountType.GOOGLE));
    }

    /**
     * true shows the base class's suspend-style loading dialog with no message; false dismisses
     * whatever loading dialog is showing. Every login path pairs the two.
     */
    public void showLoading(boolean suspend) {
        if (suspend) {
            showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND, false, false);
        } else {
            dismissLoading();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after an earlier one are dropped, whichever view they came from.
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }
        switch (v.getId()){
            // The event values map 1 to Facebook, 2 to Twitter, 3 to Google, 4 to Instagram and 5
            // to phone. The success and failure events below use the same numbers.
            case R.id.btn_login_in_facebook: {
                loginWithFacebook();
                EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("c000_login_view_modecli").withValue("1"));
                break;
            }

            case R.id.btn_login_in_google: {
                loginWithGoogle();
                EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("c000_login_view_modecli")
                        .withValue("3"));
                break;
            }

            case R.id.btn_login_in_ins: {
                loginWithInstagram();
                EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("c000_login_view_modecli").withValue("4"));
                break;
            }

            // 展开更多的三方登录
            case R.id.btn_login_more: {
                // The first tap only reveals the Twitter button and reports the "more" event. Once
                // it is visible, later taps start Twitter login and report value 2.
                if(twitterButton.getVisibility()==View.VISIBLE) {
                    loginWithTwitter();
                    EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("c000_login_view_modecli").withValue("2"));
                }
                else {
                    twitterButton.setVisibility(View.VISIBLE);
                    EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("c000_login_view_morecli"));
                }
                break;
            }

            // Goes back to the full layout. INVISIBLE keeps the join-us text's space in the
            // layout, where GONE would give it up.
            case R.id.tv_switch_accent: {
                loginLayout.setVisibility(View.VISIBLE);
                loginTipText.setVisibility(View.VISIBLE);
                quickLoginView.setVisibility(View.GONE);
                switchAccentText.setVisibility(View.GONE);
                joinUsText.setVisibility(View.INVISIBLE);
                moreButton.setVisibility(View.VISIBLE);
                break;
            }

            case R.id.rl_quick_login: {
                AccountType loginAccountType = LoginManager.getInstance().getAccountType();

                // With no cached type, the card behaves like "switch account" and shows the full
                // layout.
                if(loginAccountType == null) {
                    loginLayout.setVisibility(View.VISIBLE);
                    loginTipText.setVisibility(View.VISIBLE);
                    quickLoginView.setVisibility(View.GONE);
                    switchAccentText.setVisibility(View.GONE);
                    joinUsText.setVisibility(View.INVISIBLE);
                    moreButton.setVisibility(View.VISIBLE);
                    return;
                }

                switch (loginAccountType) {
                    case INSTAGRAM: {
                        loginWithInstagram();
                        break;
                    }

                    case FACEBOOK: {
                        loginWithFacebook();
                        break;
                    }

                    case TWITTER: {
                        loginWithTwitter();
                        break;
                    }

                    case MOBILE: {
                        // Phone is the only cached type that passes restore=true; the others
                        // simply rerun their normal login flow.
                        loginByPhone(true);
                        break;
                    }

                    case GOOGLE: {
                        loginWithGoogle();
                        break;
                    }
                }
                break;
            }

            case R.id.tv_login_tip: {
                WebViewActivity.start(this, "http://docs.example/soft/file/term/1272/app_privacy.html");
                break;
            }

            case R.id.btn_login_in_phone: {
                loginByPhone(false);
                EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("c000_login_view_modecli").withValue("5"));
                EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("c000_login_phone"));
            }

        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.btn_login_more) {
            TestServerConfig.resetAndRestart();
        }
        return false;
    }
    //--------------三方授权成功返回-----------------//
    private static class ThirdPartyRegisterCallback implements LoginStatusListener {
        private WeakReference<LoginActivity> activityRef;
        private AccountType accountType;

        ThirdPartyRegisterCallback(LoginActivity activity, AccountType accountType) {
            this.activityRef = new WeakReference<>(activity);
            this.accountType = accountType;
        }

        @Override
        public void onError(int code, String description) {
            FirehoseReporter.reportLoginMsg(
                    1,
                    "第三方授权失败，类型：" + this.accountType + "，错误码:" + code
                            + "，错误信息:" + description);
            ChannelUtils.log("E", "LoginActivity", "ThirdRegister-Fail:" + code + ",info:" + description, null);
            LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (accountType.equals(AccountType.FACEBOOK)) {
                FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost, activity.loginStartTime, code, "", description, true, "AccountSdkApi.fbRegister");
                EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("u000_login_status_fault").withValue("1").withReason("auth"));
                // For Facebook only, code -3 also logs out of the Facebook SDK's own session.
                if (code == -3) {
                    com.facebook.login.LoginManager.getInstance().logOut();
                }
            } else if (accountType.equals(AccountType.TWITTER)) {
                FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost, activity.loginStartTime, code, "", description, true, "AccountSdkApi.twRegister");
                EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("u000_login_status_fault").withValue("2").withReason("auth"));
            } else if (accountType.equals(AccountType.INSTAGRAM)) {
                FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost, activity.loginStartTime, code, "", description, true, "AccountSdkApi.insRegister");
                EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("u000_login_status_fault").withValue("4").withReason("auth"));
            } else if(accountType.equals(AccountType.GOOGLE)){
                FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost, activity.loginStartTime, code, "", description, true, "AccountSdkApi.googleRegister");
                EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("u000_login_status_fault").withValue("3").withReason("auth"));
            }

            activity.showLoading(false);
            ErrorHandler.handleErrorCode(code, description);
        }

        @Override
        public void onSuccess(UserProfile userProfile, boolean hasRegistered) {
            ChannelUtils.log("I", "LoginActivity", "ThirdRegist-Success,hasRegister" + hasRegistered, null);
            LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (accountType.equals(AccountType.FACEBOOK)) {
                FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost, activity.loginStartTime, 200, "", "", false, "AccountSdkApi.fbRegister");
            } else if (accountType.equals(AccountType.TWITTER)) {
                FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost, activity.loginStartTime, 200, "", "", false, "AccountSdkApi.twRegister");
            } else if (accountType.equals(AccountType.INSTAGRAM)) {
                FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost, activity.loginStartTime, 200, "", "", false, "AccountSdkApi.insRegister");
            } else if(accountType.equals(AccountType.GOOGLE)){
                FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost, activity.loginStartTime, 200, "", "", false, "AccountSdkApi.googleRegister");
            }

            String gender = "";
            String birthday = "";

            LoginManager instance = LoginManager.getInstance();

            // Same provider as the cached account but a different openId means another account was
            // authorized. For example, cached Facebook id A and returned id B: a toast shows, the
            // cache and the quick card are updated to B, loading is hidden, and the method returns
            // without logging in, so the user must tap again.
            if(accountType == instance.getAccountType() && !userProfile.getOpenId().equals(instance.getOpenId())) {
                ErrorHandler.showToast(R.string.third_account_change);
                String account = userProfile.getNickname();
                String avatar = userProfile.getAvatar();
                if (accountType.equals(AccountType.FACEBOOK)) {
                    // Facebook avatars get this size query appended both here and on registration.
                    avatar = avatar + "?width=500&height=500";
                }

                // 保存本地信息
                instance.setAccount(account);
                instance.setAvatar(avatar);
                instance.setOpenId(userProfile.getOpenId());
                com.cs.glive.common.level.UserProfile.getInstance().saveToDisk();

                ImageLoader.loadCroppedImage(activity, avatar, R.drawable.avatar_default, activity.quickAvatar);
                activity.quickNameText.setText(account);

                activity.showLoading(false);
                return;
            }

            // The openId is stored before login or registration, so LoginApi can run with it.
            instance.setOpenId(userProfile.getOpenId());

            // Registered accounts just log in. Either way the result comes back to
            // onAccountResultById or onAccountResult.
            if (hasRegistered) {
                LoginApi.login(accountType, activity);
            } else {
                activity.isNewUser = true;
                String nickName = userProfile.getNickname();
                String avatar = userProfile.getAvatar();
                String locale = userProfile.getLocale();
                if (accountType.equals(AccountType.FACEBOOK)) {
                    avatar = avatar + "?width=500&height=500";
                    String genderType = userProfile.getGender();
                    // Only exact "male" or "female" set a gender; any other value leaves it empty.
                    if ("male".equals(genderType)) {
                        gender = Gender.MALE.getType();
                    } else if ("female".equals(genderType)) {
                        gender = Gender.FEMALE.getType();
                    }

                    String birthdayStr = userProfile.getBirthday();
                    // A three-part value is reversed into dash form, so "01/02/2000" becomes
                    // "2000-02-01"; any other number of parts leaves the birthday empty.
                    String[] result = birthdayStr.split("/");
                    if (result.length == 3) {
                        birthday = result[2] + "-" + result[1] + "-" + result[0];

                    }
                } else if(accountType.equals(AccountType.GOOGLE)){
                   // "0" maps to male, and any other value, null included, maps to female.
                   gender = "0".equals(userProfile.getGender())?Gender.MALE.getType():Gender.FEMALE.getType();
                }
                LoginApi.register(accountType, nickName, avatar, gender, birthday, locale, activity);
            }

        }

        @Override
        public void onStart() {
            FirehoseReporter.reportLoginMsg(
                    1,
                    "用户取消第三方授权,类型:" + this.accountType);
            ChannelUtils.log("E", "LoginActivity", "ThirdRegister-onCancel", null);
            LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.showLoading(false);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    /**
     * Login or register succeeded: loading is hidden and a success event is reported with the
     * shared type numbers. New users then fetch recommendations, which come back to onAvListResult
     * or onFailure; everyone else goes home.
     */
    @Override
    public void onAccountResultById(String openId, String id, AccountType type) {
        showLoading(false);
        ChannelUtils.log("I", "LoginActivity", "登录成功", null);
        if (type.equals(AccountType.FACEBOOK)) {
            EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("a000_login_status_succ").withValue("1"));
        } else if (type.equals(AccountType.TWITTER)) {
            EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("a000_login_status_succ").withValue("2"));
        } else if (type.equals(AccountType.GOOGLE)) {
            EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("a000_login_status_succ").withValue("3"));
        } else if (type.equals(AccountType.INSTAGRAM)) {
            EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("a000_login_status_succ").withValue("4"));
        } else if (type.equals(AccountType.MOBILE)) {
            EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("a000_login_status_succ").withValue("5"));
        }

        if (isNewUser) {
            AnchorApi.getRecommendations(this);
        } else {
            goHome();
        }
    }

    @Override
    public void onAccountResult(int code, String msg, AccountType type) {
        showLoading(false);
        ErrorHandler.handleErrorCode(code, msg);
        isNewUser = false;
        if (type.equals(AccountType.FACEBOOK)) {
            EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("u000_login_status_fault").withValue("1"));
        } else if (type.equals(AccountType.TWITTER)) {
            EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("u000_login_status_fault").withValue("2"));
        } else if (type.equals(AccountType.GOOGLE)) {
            EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("u000_login_status_fault").withValue("3"));
        } else if (type.equals(AccountType.INSTAGRAM)) {
            EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("u000_login_status_fault").withValue("4"));
        } else if (type.equals(AccountType.MOBILE)) {
            EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("u000_login_status_fault").withValue("5"));
        }
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (phoneLoginFragment != null && phoneLoginFragment.isAdded()) {
            super.onBackPressed();
        } else if (backPressed) {
            AppManager.getInstance().clearAll();
        } else {
            ToastUtils.showToastRes(R.string.quit_app);
            backPressed = true;
            if (exitHandler == null) {
                exitHandler = new LoginActivity.QuitHandler(this);
            }
            exitHandler.sendMessageDelayed(exitHandler.obtainMessage(), 2000);
        }
    }

    @Override
    public void onAvListResult(ArrayList<LiveUserInfo> list, String cursorid, String deviceIds) {
        recommendAnchors = list;
        RecommendAnchorActivity.start(recommendAnchors, this);
    }

    @Override
    public void onFailure(String responseBody, String deviceIds) {
        RecommendAnchorActivity.start(recommendAnchors, this);
    }


    @Override
    public void onGuideConfigLoaded(Map<String, String> headToValue) {
        LogUtils.logVerbose("LoginActivity", "视频引导配置", headToValue);

        if(headToValue == null) {
            return;
        }

        String videoUrl = headToValue.get("guides_video_download_url");
        if(!TextUtils.isEmpty(videoUrl)) {
            try {
                JSONObject jsonObject = new JSONObject(videoUrl);
                String url = jsonObject.optString(DeviceInfo.getLanguage2(LiveApplication.getInstance().getApplicationContext()));
                if (!TextUtils.isEmpty(url)) {
                    DownloadManager.getInstance().startDownload(new DownloadBean("TYPE_VIDEO", "guide_video", url, AppConstants.PathConstants.VIDEO_DIR));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGuideConfigError(Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onResponse(String result) {
        LogUtils.logDebug("LoginActivity", "视频引导下发数据：" + result);
        if(TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject datas = jsonObject.optJSONObject("datas");
            if(datas != null) {
                JSONObject infos = datas.optJSONObject("infos");
                if(infos != null) {
                   int abtestId = infos.optInt("abtest_id", -1);
                   int filter = infos.optInt("filter_id", -1);
                    AbtestCenterService.reportAbtestInfo(LiveApplication.getInstance().getApplicationContext(), 166, 421, abtestId, filter);

                    JSONArray jsonArray = infos.optJSONArray("cfgs");
                    if(jsonArray != null && jsonArray.length()>0) {
                        // getJSONObject throws when the first entry is not an object; the catch
                        // below absorbs that.
                        JSONObject cfgObject = jsonArray.getJSONObject(0);
                        if(cfgObject!=null) {
                            CommonConfig.guideVideoEnabled = cfgObject.optInt("guide_video_switch", 0)!=0;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onException(String result, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onFailure(String result, int errCode) {

    }

    /**
     * Static with a weak reference, so a pending message does not keep a closed activity alive.
     * The no-argument Handler binds to the looper of the thread that creates it, which is the main
     * thread here because onBackPressed creates it.
     */
    private static class QuitHandler extends Handler {
        WeakReference<LoginActivity> activityRef;

        QuitHandler(LoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginActivity activity = activityRef.get();
            if(activity != null) {
                activity.backPressed = false;
            }
        }
    }
}
