/*
 * Shows the signed-in account and lets the user link or unlink other sign-in methods: a phone
 * number, or a Facebook, Twitter, Google or Instagram account. The bind list is a JSON array. It
 * is first read from the copy cached in UserProfile and then fetched with AccountSdk.queryBinding,
 * which answers through this class's onSuccess and onError; bindAccounts turns it into one
 * BindingInfo per type and updateRow paints each row. Linking a social account is a chain: a row
 * click starts an SDK login with LoginListener, whose success fills pendingView and pendingBinding
 * and calls bindAccount with BindCallback, which stores the binding and queries again. Unlinking
 * runs through confirmUnbind and UnbindCallback in the same way, while phone changes and password
 * resets open fragments over R.id.contentPanel. The requesting and loadingShown flags, shared with
 * every callback, decide when the loading dialog may appear or go away.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import com.cs.glive.view.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.activity.fragment.PhoneRegisterFragment;
import com.cs.glive.activity.fragment.ResetPasswordFragment;
import com.cs.glive.activity.fragment.UnbindFragment;
import com.cs.glive.app.login.LoginManager;
import com.cs.glive.common.constant.ServerHosts;
import com.cs.glive.common.level.BindingInfo;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.manager.AccountConnectManager;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.FirehoseReporter;
import com.cs.glive.view.LineControllerView;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.dialog.CustomDialog;
import com.tortetix.liveaccountsdk.AccountSdk;
import com.tortetix.liveaccountsdk.AccountType;
import com.tortetix.liveaccountsdk.login.callback.LoginSimpleListener;
import com.tortetix.liveaccountsdk.register.callback.RegisterCallback;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the RegisterCallback for the bind-list query itself; bind and unbind results go to the
 * nested callbacks instead.
 */
public class AccountConnectActivity extends BaseAppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        NormalHeadLayout.OnNormalHeadClickListener, RegisterCallback {
    /**
     * One row per linkable account. onCreate hides either the phone row or the four social rows,
     * depending on the primary login type.
     */
    private LineControllerView    phoneView;
    private LineControllerView    facebookView;
    private LineControllerView    twitterView;
    private LineControllerView    googleView;
    private LineControllerView    instagramView;
    /**
     * Row that the next bind or unbind result repaints; set by LoginListener.onSuccess and
     * UnbindCallback.onSuccess.
     */
    private LineControllerView    pendingView;
    /**
     * Current link for each type; null means not linked, and updateRow then shows the bind prompt
     * for that row.
     */
    private BindingInfo           phoneBinding;
    private BindingInfo           facebookBinding;
    private BindingInfo           twitterBinding;
    private BindingInfo           googleBinding;
    private BindingInfo           instagramBinding;
    /**
     * Binding being linked or unlinked while an SDK call is pending. The result callbacks read its
     * account type to pick which field to update, so it must be set before bindAccount or
     * unbindAccount is called.
     */
    private BindingInfo           pendingBinding;
    /**
     * Start of the latest bind-list query, used to time it in onSuccess and onError.
     */
    private long requestStartTime;
    /**
     * Start of the latest bind or unbind request, used for timing by BindCallback and
     * UnbindCallback.
     */
    private long bindStartTime;
    
    private com.cs.glive.view.widget.SwipeRefreshLayout refreshLayout;
    /**
     * Reassigned on every fragment show; each show method opens and commits its own transaction.
     */
    private FragmentManager       fragmentManager;
    private FragmentTransaction   fragmentTransaction;
    /**
     * Kept across calls so that showBindPhone reuses one instance and onBackPressed can inspect
     * it; the other two fragments are created anew on each show.
     */
    private PhoneRegisterFragment bindPhoneFragment = null;
    private UnbindFragment        bindFragment      = null;
    private ResetPasswordFragment resetPwdFragment  = null;
    /**
     * True from the start of a bind-list query until onSuccess or onError runs; while it is set,
     * updateLoading neither shows nor dismisses the dialog.
     */
    private boolean               loadingShown      = false;
    /**
     * True while an SDK login, bind or unbind is in flight; it also blocks updateLoading.
     */
    private boolean               requesting        = false;
    /**
     * Primary login type from LoginManager. It chooses which rows are visible and is passed as the
     * owner type to the query, bind and unbind calls.
     */
    private AccountType accountType;
    /**
     * When the refresh spinner was last started; setRefreshing uses it to keep the spinner up for
     * a minimum time.
     */
    private long   refreshTimeStamp;

    /**
     * Passes requestCode as the "flag" extra. onCreate opens the phone binding screen at once when
     * the value is 1 and ignores any other value; no result is expected back.
     */
    public static void start(Context context, int requestCode) {
        Intent intent = new Intent(context, AccountConnectActivity.class);
        intent.putExtra("flag", requestCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_account);
        //初始化头部
        final NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);

        // Top row describing the primary account; only a MOBILE account reacts to clicks on it in
        // onClick.
        final LineControllerView account = (LineControllerView) findViewById(R.id.lcv_my_account);
        phoneView = (LineControllerView) findViewById(R.id.lcv_phone);
        facebookView = (LineControllerView) findViewById(R.id.lcv_facebook);
        twitterView = (LineControllerView) findViewById(R.id.lcv_twitter);
        googleView = (LineControllerView) findViewById(R.id.lcv_google);
        instagramView = (LineControllerView) findViewById(R.id.lcv_instagram);
        refreshLayout = (com.cs.glive.view.widget.SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_list);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnabled(false);

        accountType = LoginManager.getInstance().getAccountType();
        // A phone login shows the country code and number, and hides the phone row because the
        // phone is already the primary account.
        if (AccountType.MOBILE.equals(accountType)) {
            // setTextDirection exists from API 17; forcing left-to-right keeps the country code
            // and number in reading order in right-to-left locales.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                account.findViewById(R.id.content).setTextDirection(View.TEXT_DIRECTION_LTR);
            }
            account.setIconId(R.drawable.ic_phone_small);
            account.setName(getResources().getString(R.string.phone));
            account.setContent(
                    LoginManager.getInstance().getAccountCountry() + " " + LoginManager.getInstance()
                            .getAccount());
            phoneView.setVisibility(View.GONE);
        } else {
            // For a social login, all four social rows are hidden, which leaves only the phone row
            // to link.
            if (AccountType.FACEBOOK.equals(accountType)) {
                account.setIconId(R.drawable.ic_fb_small);
                account.setName(getResources().getString(R.string.facebook));
            } else if (AccountType.TWITTER.equals(accountType)) {
                account.setIconId(R.drawable.ic_twitter_small);
                account.setName(getResources().getString(R.string.twitter));
            } else if (AccountType.GOOGLE.equals(accountType)) {
                account.setIconId(R.drawable.ic_login_google_small);
                account.setName(getResources().getString(R.string.google_plus));
            } else if (AccountType.INSTAGRAM.equals(accountType)) {
                account.setIconId(R.drawable.ic_ins_small);
                account.setName(getResources().getString(R.string.instagram));
            }
            account.setContent(LoginManager.getInstance().getAccount());
            facebookView.setVisibility(View.GONE);
            twitterView.setVisibility(View.GONE);
            googleView.setVisibility(View.GONE);
            instagramView.setVisibility(View.GONE);
        }

        // The value 1 comes from start(). The binding screen then uses AccountConnectManager's
        // account type and opens without animation.
        int requestCode = getIntent().getIntExtra("flag", 0);
        if (requestCode == 1) {
            // 跳转过来的需要处理
            showBindPhone(AccountConnectManager.getInstance().getAccountType(), false);
        }

        //get bind list
        if (UserProfile.getInstance().getSessionKey() == null) {
            // No cached bind list yet, so the spinner shows until the query answers.
            setRefreshing(true);
        } else {
            // Renders the cached JSON at once, so the rows are filled before the fresh query
            // returns.
            bindAccounts(UserProfile.getInstance().getSessionKey());
        }
        // Always queries again, even when the cache was used; onSuccess then replaces both the
        // cache and the rows.
        onBannersFailed();
    }

    /**
     * Starts the bind-list query with this activity as the callback. loadingShown and the start
     * time are set first so the response handlers can time it. With a null accountType, no query
     * is sent.
     */
    private void onBannersFailed() {
        loadingShown = true;
        requestStartTime = System.currentTimeMillis();
        if (accountType != null) {
            AccountSdk.queryBinding(accountType, this);
        }
    }

    /**
     * Parses the bind list, a JSON array of objects keyed by "register_type", into the five
     * binding fields and then repaints every row. All fields are cleared first, so a type missing
     * from the list shows as unlinked. Entries with an empty or unknown type are skipped, and a
     * repeated type keeps the last entry. Example: [{"register_type":"GOOGLE",...}] leaves only
     * googleBinding set, so only the Google row shows a name.
     */
    private void bindAccounts(String bindInfo) {
        phoneBinding = null;
        googleBinding = null;
        twitterBinding = null;
        facebookBinding = null;
        instagramBinding = null;
        try {
            JSONArray array = new JSONArray(bindInfo);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // This local String shadows the accountType field inside the loop.
                String accountType = object.optString("register_type");
                if (TextUtils.isEmpty(accountType)) continue;
                switch (accountType) {
                    case "GOOGLE":
                        googleBinding = BindingInfo.fromJson(object);
                        googleBinding.setAccountType(AccountType.GOOGLE);
                        break;
                    case "FACEBOOK":
                        facebookBinding = BindingInfo.fromJson(object);
                        facebookBinding.setAccountType(AccountType.FACEBOOK);
                        break;
                    case "TWITTER":
                        twitterBinding = BindingInfo.fromJson(object);
                        twitterBinding.setAccountType(AccountType.TWITTER);
                        break;
                    case "INSTAGRAM":
                        instagramBinding = BindingInfo.fromJson(object);
                        instagramBinding.setAccountType(AccountType.INSTAGRAM);
                        break;
                    case "MOBILE":
                        phoneBinding = BindingInfo.fromJson(object);
                        phoneBinding.setAccountType(AccountType.MOBILE);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Rows are repainted even after a parse error; fields filled before the error keep their
        // values and the rest stay null.
        updateRow(phoneView, phoneBinding);
        updateRow(facebookView, facebookBinding);
        updateRow(twitterView, twitterBinding);
        updateRow(googleView, googleBinding);
        updateRow(instagramView, instagramBinding);
    }

    /**
     * Shows the bound user name in #999999, or the bind prompt in #ff637e when binding is null.
     * The callbacks pass null to show a row as unlinked.
     */
    private void updateRow(LineControllerView view, BindingInfo binding) {
        if (binding == null) {
            view.setContent(getResources().getString(R.string.account_bind));
            view.setContentColor("#ff637e");
        } else {
            view.setContent(binding.getUserName());
            view.setContentColor("#999999");
        }
    }

    @Override
    public void onClick(View view) {
        // Checked before anything else, so a refused tap opens no dialog and starts no request.
        if (!ActionThrottle.getInstance().tryAcquire()) {
            return;
        }

        final int id = view.getId();
        // Country code and number joined without a space, unlike the text in the account row. It
        // is used as the account for the change and reset screens of the primary phone.
        final String accountKey = LoginManager.getInstance().getAccountCountry() + LoginManager.getInstance().getAccount();
        switch (id) {
            case R.id.lcv_phone:
                if (phoneBinding == null) {
                    // Unlinked phone: opens the registration fragment, sliding in, so the user can
                    // link a number.
                    showBindPhone(accountType, true);
                } else {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the index into the item array given to setSingleChoiceItems
                            // below: 0 changes the bound phone, 1 resets its password.
                            switch (which) {
                                case 0:
                                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(
                                            "c000_setting_disconnect_phone"));
                                    showBindFragment(accountType, phoneBinding.getIdentityId());
                                    break;
                                case 1:
                                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(
                                            "c000_setting_disconnect_password"));
                                    showResetPassword(phoneBinding.getIdentityId());
                                    break;
                            }
                        }
                    };
                    // The dialog is shown before its items and listener are set, and its buttons
                    // are hidden, so the two items are the only choices.
                    CustomDialog dialog = new CustomDialog(this);
                    dialog.show();
                    dialog.setSingleChoiceItems(new String[] { getResources().getString(
                            R.string.change_bind_phone), getResources().getString(
                            R
                                    .string.action_reset_password) }, -1, false);
                    dialog.setNegativeListener(listener);
                    dialog.hideButtons();
                }
                break;
            case R.id.lcv_facebook:
                if (facebookBinding == null) {
                    // updateLoading must run before requesting is set, because it shows the dialog
                    // only while requesting is false.
                    updateLoading(true);
                    requesting = true;
                    // The SDK login only identifies the social account; LoginListener then makes
                    // the actual bind request.
                    AccountSdk.loginWithFacebook(this, new LoginListener(this, AccountType.FACEBOOK));
                } else {
                    // The string is the analytics code for the type: 1 Facebook, 2 Twitter, 3
                    // Instagram, 4 Google. The result callbacks send the same codes.
                    confirmUnbind(facebookBinding, "1");
                }
                break;
            case R.id.lcv_twitter:
                if (twitterBinding == null) {
                    updateLoading(true);
                    requesting = true;
                    AccountSdk.loginWithTwitter(this, new LoginListener(this, AccountType.TWITTER));
                } else {
                    confirmUnbind(twitterBinding, "2");
                }
                break;
            case R.id.lcv_google:
                if (googleBinding == null) {
                    updateLoading(true);
                    requesting = true;
                    AccountSdk.loginWithGoogle(this, new LoginListener(this, AccountType.GOOGLE));
                } else {
                    confirmUnbind(googleBinding, "4");
                }
                break;
            case R.id.lcv_instagram:
                if (instagramBinding == null) {
                    updateLoading(true);
                    requesting = true;
                    AccountSdk.loginWithInstagram(this, new LoginListener(this, AccountType.INSTAGRAM));
                } else {
                    confirmUnbind(instagramBinding, "3");
                }
                break;
            // Only a phone primary account reacts here. Its dialog acts on the primary number in
            // accountKey rather than on a bound phone.
            case R.id.lcv_my_account:
                // 点击重置密码
                if (this.accountType.equals(AccountType.MOBILE)) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(
                            "c000_setting_disconnect_password"));
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(
                                            "c000_setting_phone_untie"));
                                    showBindFragment(accountType, accountKey);
                                    break;
                                case 1:
                                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(
                                            "c000_setting_disconnect_password"));
                                    showResetPassword(accountKey);
                                    break;
                            }
                        }
                    };
                    CustomDialog dialog = new CustomDialog(this);
                    dialog.show();
                    dialog.setSingleChoiceItems(new String[] { getResources().getString(
                            R.string.change_bind_phone), getResources().getString(
                            R
                                    .string.action_reset_password) }, -1, false);
                    dialog.setNegativeListener(listener);
                    dialog.hideButtons();
                }
                break;
        }
    }

    /**
     * Adds the shared PhoneRegisterFragment over contentPanel and pushes it on the back stack
     * under "bindPhone". The instance is reused; when it is already added, an empty transaction is
     * committed and only its account type and source type change. commitAllowingStateLoss lets
     * this run after the state is saved, but the transaction is lost if the activity is then
     * restored.
     */
    private void showBindPhone(AccountType registerType, boolean haveAnim) {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        if (bindPhoneFragment == null) {
            bindPhoneFragment = new PhoneRegisterFragment();
        }
        bindPhoneFragment.setAccountType(registerType);
        bindPhoneFragment.setSourceType(1);
        if (!bindPhoneFragment.isAdded()) {
            if (haveAnim) {
                fragmentTransaction
                        .setCustomAnimations(R.anim.anim_slice_in_right, 0, 0,
                                R.anim.anim_slice_out_right);
            }
            fragmentTransaction.add(R.id.contentPanel,
                    bindPhoneFragment, "bindPhone");
            fragmentTransaction.addToBackStack("bindPhone");
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Opens a new UnbindFragment for the given type and account. Being new, it is never already
     * added, so the check always passes. It shares the "bindPhone" tag and back-stack name with
     * the phone fragment.
     */
    private void showBindFragment(AccountType registerType, String account) {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        bindFragment = new UnbindFragment();
        bindFragment.setAccountInfo(registerType, account);
        if (!bindFragment.isAdded()) {
            fragmentTransaction
                    .setCustomAnimations(R.anim.anim_slice_in_right, 0, 0,
                            R.anim.anim_slice_out_right);
            fragmentTransaction.add(R.id.contentPanel,
                    bindFragment, "bindPhone");
            fragmentTransaction.addToBackStack("bindPhone");
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Opens a new ResetPasswordFragment for the given account, under the "resetPwd" tag and
     * back-stack name.
     */
    private void showResetPassword(String account) {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        resetPwdFragment = new ResetPasswordFragment();
        resetPwdFragment.setAccount(account);
        if (!resetPwdFragment.isAdded()) {
            fragmentTransaction
                    .setCustomAnimations(R.anim.anim_slice_in_right, 0, 0,
                            R.anim.anim_slice_out_right);
            fragmentTransaction.add(R.id.contentPanel,
                    resetPwdFragment, "resetPwd");
            fragmentTransaction.addToBackStack("resetPwd");
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Any header click closes the screen; which part was clicked is not checked.
     */
    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex startClick) {
        finish();
    }

    /**
     * Forwards every result to all four social SDK handlers without filtering by request code, so
     * that a login started in onClick can complete.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AccountSdk.onFacebookActivityResult(requestCode, resultCode, data);
        AccountSdk.onTwitterActivityResult(requestCode, resultCode, data);
        AccountSdk.onInstagramActivityResult(requestCode, resultCode, data);
        AccountSdk.onGoogleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the dialog on true and dismisses it on false, but only when neither a bind-list query
     * nor an SDK request is marked in progress. Callers therefore set requesting after asking to
     * show the dialog, and clear it before asking to dismiss. Synchronized on the activity, so
     * concurrent calls run one at a time.
     */
    private synchronized void updateLoading(boolean isShow) {
        if (isShow) {
            if (!loadingShown && !requesting) {
                showLoading(
                        null, LoadingDialogWrapper.LoadingType.SUSPEND, false, true);
            }
        } else {
            if (!loadingShown && !requesting) {
                dismissLoading();
            }
        }
    }

    /**
     * Asks for confirmation, then unlinks bindInfo's account from the primary account.
     * pendingBinding gets only the account type, which is all UnbindCallback needs to pick the
     * field and row to clear. typeId is the analytics code passed on from onClick.
     */
    private void confirmUnbind(final BindingInfo bindInfo, final String typeId) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.show();
        dialog.addTitleAndMessage("", getString(R.string.unbind_third_account_tip));
        dialog.setPositiveButton(getString(R.string.disconnect), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(
                        "c000_setting_disconnect").withParam(typeId));
                updateLoading(true);
                requesting = true;
                pendingBinding = new BindingInfo();
                pendingBinding.setAccountType(bindInfo.getAccountType());
                bindStartTime = System.currentTimeMillis();
                AccountSdk.unbindAccount(accountType, bindInfo.getAccountType(),
                        bindInfo.getIdentityId(), new UnbindCallback(AccountConnectActivity.this));
            }
        });
    }

    /**
     * Result of queryBinding, where bindInfo is the JSON bind list. It is cached as the session
     * key, which onCreate reads on the next visit, and then rendered. Pull-to-refresh stays
     * disabled until this method or onError first runs.
     */
    @Override
    public void onSuccess(String bindInfo) {
        FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost,
                requestStartTime, 200, "", "", false, "AccountSdkApi.getBindInfo");
        refreshLayout.setEnabled(true);
        UserProfile.getInstance().setSessionKey(bindInfo);
        bindAccounts(bindInfo);
        loadingShown = false;
        setRefreshing(false);
    }

    /**
     * On a failed query the rows keep their last values, but refresh is enabled so the user can
     * retry by pulling.
     */
    @Override
    public void onError(final int httpCode, final String errCode, Exception e) {
        FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost,
                requestStartTime, httpCode, "", errCode, true, "AccountSdkApi.getBindInfo");
        refreshLayout.setEnabled(true);
        ErrorHandler.handleErrorCode(httpCode, errCode);
        loadingShown = false;
        setRefreshing(false);
    }
    
    /**
     * A pull runs the bind-list query again; onSuccess or onError then stops the spinner.
     */
    @Override
    public void onRefresh() {
        onBannersFailed();
    }

    /**
     * Starting records the time. Stopping waits so the spinner stays up about a second in all, but
     * never more than 800 ms longer. delay = min(max(1000 - elapsed, 0), 800): after 300 ms it
     * waits 700 ms; after 100 ms it waits 800 rather than 900; after 1500 ms it stops at once. If
     * the spinner was never started, refreshTimeStamp is 0, elapsed is huge and the delay is 0.
     */
    private void setRefreshing(boolean refresh) {
        if (refresh) {
            refreshLayout.setRefreshing(true);
            refreshTimeStamp = System.currentTimeMillis();
        } else {
            final long MIN_REFRESH_DISPLAY_TIME = 1000;
            final long MAX_REFRESH_DISPLAY_TIME = 800;
            final long delayMillis = Math.min(Math.max(
                    MIN_REFRESH_DISPLAY_TIME - System.currentTimeMillis() + refreshTimeStamp, 0),
                    MAX_REFRESH_DISPLAY_TIME);
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, delayMillis);
        }
    }


    @Override
    public void onBackPressed() {
        // In password mode, back returns the phone fragment to its phone step instead of popping
        // it.
        if (bindPhoneFragment != null && bindPhoneFragment.isAdded()
                && bindPhoneFragment.passwordMode) {
            bindPhoneFragment.goBackToPhoneMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Result of unbindAccount. It holds the activity weakly, so a pending SDK call does not keep a
     * closed screen alive, and it does nothing once the activity is gone.
     */
    private static class UnbindCallback implements RegisterCallback {
        private WeakReference<AccountConnectActivity> activityRef;

        UnbindCallback(AccountConnectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(String userId) {
            AccountConnectActivity activity = activityRef.get();
            if (activity == null) return;
            FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost,
                    activity.bindStartTime, 200, "", "", false, "AccountSdkApi.unbindingAccount");
            // Requires the pendingBinding set by confirmUnbind; its type picks the field to clear,
            // the row to repaint and the analytics code.
            if (activity.pendingBinding.getAccountType().equals(AccountType.FACEBOOK)) {
                activity.facebookBinding = null;
                activity.pendingView = activity.facebookView;
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(
                        "a000_setting_disconnect").withParam("1"));
            } else if (activity.pendingBinding.getAccountType().equals(AccountType.TWITTER)) {
                activity.twitterBinding = null;
                activity.pendingView = activity.twitterView;
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(
                        "a000_setting_disconnect").withParam("2"));
            } else if (activity.pendingBinding.getAccountType().equals(AccountType.GOOGLE)) {
                activity.googleBinding = null;
                activity.pendingView = activity.googleView;
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(
                        "a000_setting_disconnect").withParam("4"));
            } else if (activity.pendingBinding.getAccountType().equals(AccountType.INSTAGRAM)) {
                activity.instagramBinding = null;
                activity.pendingView = activity.instagramView;
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(
                        "a000_setting_disconnect").withParam("3"));
            }
            // Cleared before repainting; pendingView still holds the row for updateRow.
            activity.pendingBinding = null;
            activity.updateRow(activity.pendingView, null);
            activity.requesting = false;
            activity.updateLoading(false);
            // Queries again so the rows and the cached list match the server.
            activity.onBannersFailed();
        }

        /**
         * The binding and row are left as they were; only the request flag is reset and the
         * loading dialog dismissed.
         */
        @Override
        public void onError(final int httpCode, final String errCode, Exception e) {
            AccountConnectActivity activity = activityRef.get();
            if (activity == null) return;
            FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost,
                    activity.bindStartTime, httpCode, "", errCode, true,
                    "AccountSdkApi.unbindingAccount");
            ErrorHandler.handleErrorCode(httpCode, errCode);
            activity.requesting = false;
            activity.updateLoading(false);
        }
    }

    /**
     * Result of the bindAccount call made by LoginListener, which set pendingBinding and
     * pendingView beforehand.
     */
    private static class BindCallback implements RegisterCallback {
        private WeakReference<AccountConnectActivity> activityRef;

        BindCallback(AccountConnectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(String userId) {
            AccountConnectActivity activity = activityRef.get();
            if (activity == null) return;
            FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost,
                    activity.bindStartTime, 200, "", "", false, "AccountSdkApi.bindingAccount");
            if (activity.pendingBinding.getAccountType().equals(AccountType.FACEBOOK)) {
                // The pending object itself becomes the stored binding, so the row shows the
                // nickname from the SDK login.
                activity.facebookBinding = activity.pendingBinding;
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(
                        "a000_setting_account_succ").withParam("1"));
            } else if (activity.pendingBinding.getAccountType().equals(AccountType.TWITTER)) {
                activity.twitterBinding = activity.pendingBinding;
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(
                        "a000_setting_account_succ").withParam("2"));
            } else if (activity.pendingBinding.getAccountType().equals(AccountType.GOOGLE)) {
                activity.googleBinding = activity.pendingBinding;
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(
                        "a000_setting_account_succ").withParam("4"));
            } else if (activity.pendingBinding.getAccountType().equals(AccountType.INSTAGRAM)) {
                activity.instagramBinding = activity.pendingBinding;
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(
                        "a000_setting_account_succ").withParam("3"));
            }
            // pendingBinding is not cleared here; the next login or unbind replaces it.
            activity.updateRow(activity.pendingView, activity.pendingBinding);
            activity.requesting = false;
            activity.updateLoading(false);
            activity.onBannersFailed();
        }

        @Override
        public void onError(final int httpCode, final String errCode, Exception e) {
            AccountConnectActivity activity = activityRef.get();
            if (activity == null) return;
            FirehoseReporter.reportApiTimeSince(ServerHosts.accountCenterHost,
                    activity.bindStartTime, httpCode, "", errCode, true,
                    "AccountSdkApi.bindingAccount");
            // A failed bind shows a connect-failure toast in addition to the general error
            // handling.
            ErrorHandler.showToast(R.string.connect_fail);
            ErrorHandler.handleErrorCode(httpCode, errCode);
            activity.requesting = false;
            activity.updateLoading(false);
            // The null checks keep the failure event from throwing when no pending binding is set;
            // the codes match those in onClick.
            if (activity.pendingBinding != null && activity.pendingBinding.getAccountType() != null){
                if (activity.pendingBinding.getAccountType().equals(AccountType.FACEBOOK)) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(
                            "u000_setting_account").withParam("1"));
                } else if (activity.pendingBinding.getAccountType().equals(AccountType.TWITTER)) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(
                            "u000_setting_account").withParam("2"));
                } else if (activity.pendingBinding.getAccountType().equals(AccountType.GOOGLE)) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(
                            "u000_setting_account").withParam("4"));
                } else if (activity.pendingBinding.getAccountType().equals(AccountType.INSTAGRAM)) {
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(
                            "u000_setting_account").withParam("3"));
                }
            }
        }
    }



    /**
     * Receives the social login started from onClick for one fixed type and turns a successful
     * login into a bind request against the primary account.
     */
    private static class LoginListener implements LoginSimpleListener {
        private AccountType                          type;
        private WeakReference<AccountConnectActivity> activityRef;

        LoginListener(AccountConnectActivity activity, AccountType type) {
            this.type = type;
            activityRef = new WeakReference<>(activity);
        }

        /**
         * The parameter is the SDK's own UserProfile, written with its full name because the app's
         * UserProfile is imported. Its open id and nickname become the identity and display name
         * of the new binding.
         */
        @Override
        public void onSuccess(com.tortetix.liveaccountsdk.profile.UserProfile loginResult) {
            AccountConnectActivity activity = activityRef.get();
            if (activity == null) return;
            if (type.equals(AccountType.FACEBOOK)) {
                activity.pendingView = activity.facebookView;
            } else if (type.equals(AccountType.TWITTER)) {
                activity.pendingView = activity.twitterView;
            } else if (type.equals(AccountType.GOOGLE)) {
                activity.pendingView = activity.googleView;
            } else if (type.equals(AccountType.INSTAGRAM)) {
                activity.pendingView = activity.instagramView;
            }
            activity.pendingBinding = new BindingInfo();
            activity.pendingBinding.setAccountType(type);
            activity.pendingBinding.setUserName(loginResult.getNickname());
            activity.pendingBinding.setIdentityId(loginResult.getOpenId());
            // Reset here so that BindCallback times only the bind request, not the login.
            activity.bindStartTime = System.currentTimeMillis();
            AccountSdk.bindAccount(activity.accountType, type, loginResult.getOpenId(),
                    loginResult.getNickname(), new BindCallback(activity));
        }

        @Override
        public void onError(int errorCode, String errMessage) {
            // Error handling runs even when the activity is gone; only the flag updates need the
            // activity.
            ErrorHandler.handleErrorCode(errorCode, errMessage);
            AccountConnectActivity activity = activityRef.get();
            if (activity == null) return;
            activity.requesting = false;
            activity.updateLoading(false);
        }

        /**
         * Clearing requesting as the login begins lets updateLoading dismiss the dialog shown by
         * the row click.
         */
        @Override
        public void onStart() {
            AccountConnectActivity activity = activityRef.get();
            if (activity == null) return;
            activity.requesting = false;
            activity.updateLoading(false);
        }
    }

}
