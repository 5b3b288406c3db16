/*
 * Shows the user's diamond balance with a derived dollar amount, a bank-card reminder dot and a
 * banner carousel, and routes the withdraw button through phone-binding and withdrawal-channel
 * checks. Each onResume shows the cached balance, then fires four async requests whose callbacks
 * on this activity refresh the balance, the withdraw config and account status, the red dot and
 * the banners. The withdraw path runs onClick, checkBindPhone, goWithdraw and, on the PAYONEER
 * channel, handlePayoneerStatus, which branches on accountStatus. When the status has not arrived
 * yet, a loading dialog is shown and onWithdrawConfigLoaded resumes the flow once the config
 * lands.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.BankCardApi;
import com.cs.glive.api.CoinApi;
import com.cs.glive.api.LiveApi;
import com.cs.glive.api.WithdrawApi;
import com.cs.glive.app.callback.ListCallback;
import com.cs.glive.app.live.bean.Banner2;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.common.level.BankCard;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.ConfirmDialog;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.manager.AccountConnectManager;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.carousel.Banner;
import com.cs.glive.view.carousel.OnBannerClickListener;
import com.cs.glive.view.dialog.CustomDialog;
import com.cs.glive.view.dialog.TipDialog;
import com.tortetix.liveaccountsdk.AccountType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyDiamondsActivity extends BaseAppCompatActivity implements
        View.OnClickListener,
        ListCallback<BankCard>,
        WithdrawApi.PayoneerRegisterCallback,
        WithdrawApi.WithdrawConfigCallback,
        CoinApi.BalanceCallback,
        LiveApi.BannerCallback,
        NormalHeadLayout.OnNormalHeadClickListener,
        OnBannerClickListener {

    private TextView diamondsText;
    private TextView dollarText;
    private View redDot;
    //true:Payoneer通道，false:其他通道
    private boolean usePayoneer = true;
    private ImageView tipsImage;
    private Banner carousel;
    private List<String> bannerUrls;
    /**
     * Kept in the same order as bannerUrls, so a carousel index passed to onBannerClick maps to
     * its banner.
     */
    private List<Banner2> banners;
    /**
     * Starts at ACCOUNT_STATUS_INIT, which handlePayoneerStatus and onWithdrawConfigLoaded treat
     * as "config not received yet"; set to null on a non-PAYONEER config or a failed config
     * request.
     */
    private String accountStatus = "ACCOUNT_STATUS_INIT";
    /**
     * Lets onWithdrawConfigLoaded resume a tap that arrived before the status was known.
     */
    private boolean withdrawRequested; // 用户是否点过提款按钮

    /**
     * Launches with a plain Intent and no extras; the screen loads all its data itself in
     * onResume.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MyDiamondsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only views and listeners are wired here; data loading lives in onResume so it repeats
        // each time the screen comes back to the front.
        setContentView(R.layout.activity_my_diamonds);
        diamondsText = findViewById(R.id.tv_my_diamonds_num);
        dollarText = findViewById(R.id.tv_my_diamonds_num_dollar);
        redDot = findViewById(R.id.bank_card_reddot);
        NormalHeadLayout headLayout = findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);
        findViewById(R.id.withdraw).setOnClickListener(this);
        findViewById(R.id.exchange).setOnClickListener(this);
        findViewById(R.id.bank_card).setOnClickListener(this);
        tipsImage = findViewById(R.id.tv_my_diamonds_tips_img);
        tipsImage.setColorFilter(ContextCompat.getColor(this, R.color.textColorTertiary));
        tipsImage.setOnClickListener(this);
        findViewById(R.id.withdraw_desc).setOnClickListener(this);
        findViewById(R.id.withdraw_agreement).setOnClickListener(this);
        carousel = findViewById(R.id.withdraw_banner);
        carousel.setIndicatorMode(7);
        carousel.setDelayTime(2500);
        carousel.setOnBannerClickListener(this);
    }

    private void showBalance(long balance) {
        diamondsText.setText("" + balance);
        // Integer division by CommonConfig.nobleLevel, with the zero case guarding against
        // division by zero: balance 250 and nobleLevel 100 give 2, dropping the remainder.
        long dollar = CommonConfig.nobleLevel == 0 ? 0L : balance / CommonConfig.nobleLevel;
        dollarText.setText(String.format(getString(R.string.withdraw_money_amount), "" + dollar));
    }

    @Override
    public void onClick(View v) {
        // Drops taps that ActionThrottle rejects, so a quick double tap cannot open two screens or
        // dialogs.
        if (!ActionThrottle.getInstance().tryAcquire()) return;
        switch (v.getId()) {
            case R.id.withdraw:
                EventTracker.getInstance().report(new EventTracker.AnalyticsEvent("c000_user_diamond_withdraw"));
                // Set before the check so that, if accountStatus is still ACCOUNT_STATUS_INIT, the
                // later config callback can repeat checkBindPhone.
                withdrawRequested = true;
                checkBindPhone();
                break;
            case R.id.exchange:
                EventTracker.getInstance().report(new EventTracker.AnalyticsEvent("c000_user_diamond_exchange"));
                ExchangeActivity.start(this);
                break;
            case R.id.bank_card:
                WithdrawCardListActivity.startFromSource(this, 2);
                break;
            case R.id.tv_my_diamonds_tips_img:
                // The position argument follows carousel visibility: 1 while the carousel is
                // visible or invisible, 2 when it is GONE.
                TipDialog.Builder builder = new TipDialog.Builder().setAnchor(tipsImage)
                        .setPosition(carousel.getVisibility() != View.GONE ? 1 : 2)
                        .setLightTheme(false)
                        .setLeftMargin(26)
                        .setRightMargin(26)
                        .setArrowOffset(3)
                        .setPadding(16, 12, 16, 12)
                        .setText(null, getText(R.string.my_diamonds_add_bank_card_tips_desc));
                builder.show(this);
                break;
            case R.id.withdraw_desc:
                EventTracker.getInstance().report(new EventTracker.AnalyticsEvent("c000_witndraw_instruction"));
                // The URL string resource is formatted with a test or production host chosen by
                // TestServerConfig; the agreement link below does the same.
                WebViewActivity.start(this, getString(R.string.withdraw_instruction_url, TestServerConfig.isTestServer() ? "https://test.example" : "https://prod.example"), false);
                break;
            case R.id.withdraw_agreement:
                EventTracker.getInstance().report(new EventTracker.AnalyticsEvent("c000_witndraw_service"));
                WebViewActivity.start(this, getString(R.string.withdraw_term_url, TestServerConfig.isTestServer() ? "https://test.example" : "https://prod.example"), false);
                break;
        }
    }

    /**
     * 检查绑定手机
     */
    private void checkBindPhone() {
        // Goes straight to goWithdraw when the account type is MOBILE or needsPhoneBinding()
        // returns true; otherwise a dialog offers binding, and its negative button still continues
        // to goWithdraw, so binding is optional.
        if (AccountType.MOBILE.equals(AccountConnectManager.getInstance().getAccountType())
                || AccountConnectManager.getInstance().needsPhoneBinding()) {
            goWithdraw();
        } else {
            EventTracker.getInstance().report(new EventTracker.AnalyticsEvent("f000_show_bind_phone"));
            new ConfirmDialog.ConfirmParams()
                    .setIconRes(R.drawable.img_diamond_phone)
                    .setTitleRes(R.string.withdraw_bind_phone_title)
                    .setContentRes(R.string.withdraw_bind_phone_content)
                    .setPositiveRes(R.string.withdraw_bind_phone_go)
                    .setNegativeRes(R.string.withdraw_bind_phone_next_time)
                    .setListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onPositive() {
                            EventTracker.getInstance().report(new EventTracker.AnalyticsEvent("c000_bind_phone"));
                            // Leaves for the account-connect screen without withdrawing; coming
                            // back triggers onResume, which re-fetches the config and balance.
                            AccountConnectActivity.start(MyDiamondsActivity.this, 1);
                        }

                        @Override
                        public void onNegative() {
                            goWithdraw();
                        }
                    })
                    .show(getFragmentManager());
        }
    }

    /**
     * 转到具体提款通道
     */
    private void goWithdraw() {
        if (usePayoneer) {
            EventTracker.getInstance().report(new EventTracker.AnalyticsEvent("c000_payonner"));
            handlePayoneerStatus();
        } else {
            WithdrawActivity.start(this, usePayoneer);
        }
    }

    /**
     * 根据payoneer状态跳转到具体页面
     */
    private void handlePayoneerStatus() {
        // Status not known yet: the loading dialog stays until onWithdrawConfigLoaded or
        // onWithdrawConfigFailed dismisses it.
        if ("ACCOUNT_STATUS_INIT".equals(accountStatus)) {
            showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND); //正在获取状态
        } else if ("NOT_BINDING".equals(accountStatus)) {
            showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND); //调用注册链接接口
            // The result arrives in onRegisterLink or onRegisterFailed, each of which dismisses
            // this loading dialog.
            WithdrawApi.registerPayoneer(this);
        } else if ("REGISTER".equals(accountStatus)) {
            ToastUtils.showToastRes(R.string.payoneer_audit_tip); //payoneer审核中
        } else if ("DECLINE".equals(accountStatus)) {
            final CustomDialog dialog = new CustomDialog(this);
            dialog.show();
            dialog.addTitleAndMessage((CharSequence) "", (CharSequence) getString(R.string.payoneer_bind_fail));
        } else if ("APPROVED".equals(accountStatus)) {
            WithdrawActivity.start(this, usePayoneer); //跳转到提款页面
        } else {
            // Reached when accountStatus is null after onWithdrawConfigFailed, or holds any status
            // string not matched above.
            final CustomDialog dialog = new CustomDialog(this);
            dialog.show();
            dialog.addTitleAndMessage((CharSequence) "", (CharSequence) getString(R.string.withdraw_payoneer_fail_tip));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached balance shows at once; CoinApi then refreshes it through onBalanceLoaded,
        // which also writes the new value back to UserProfile.
        long balance = UserProfile.getInstance().getBalance("diamond");
        showBalance(balance);
        CoinApi.getBalance("diamond", this);
        // Re-fetched on every resume so a status change made on another screen, such as the
        // register web page, is picked up.
        WithdrawApi.getWithdrawConfig(this);
        BankCardApi.getBankCards(this);
        LiveApi.fetchWithdrawBanners((LiveApi.BannerCallback) this);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        switch (clickIndex) {
            case LEFT:
                finish();
                break;
            case RIGHT:
                EventTracker.getInstance().report(new EventTracker.AnalyticsEvent("c000_diamond_record"));
                startActivity(new Intent(this, MyDiamondRecordActivity.class));
                break;
        }
    }

    @Override
    public void onBalanceLoaded(Map<String, Long> map) {
        // Maps without a diamond entry leave both the displayed and the cached balance unchanged.
        if (map.containsKey("diamond")) {
            showBalance(map.get("diamond"));
            UserProfile.getInstance().setBalance("diamond", map.get("diamond"));
        }
    }

    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onListLoaded(ArrayList<BankCard> bankCards) {
        // The red dot on the bank-card entry shows only while the user has no cards.
        if (bankCards.isEmpty()) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBannersLoaded(ArrayList<Banner2> banners) {
        // Removing through the iterator avoids ConcurrentModificationException while dropping
        // banners that isValid rejects.
        Iterator<Banner2> it = banners.iterator();
        while (it.hasNext()) {
            Banner2 next = it.next();
            if (!next.isValid(LiveApplication.getInstance())) {
                it.remove();
            }
        }
        // Sorts ascending by sequence: sequences 3, 1, 2 end up as 1, 2, 3, which becomes the
        // carousel's display order.
        Collections.sort(banners, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareBanners((Banner2) o1, (Banner2) o2);
            }

            public int compareBanners(Banner2 clz1, Banner2 clz2) {
                return clz1.getSequence() - clz2.getSequence();
            }
        });
        // The fields are replaced only for a non-empty result; an empty one just hides the
        // carousel.
        if (!banners.isEmpty()) {
            this.banners = banners;
            bannerUrls = new ArrayList<>();
            for (Banner2 banner : this.banners) {
                bannerUrls.add(banner.getImgUrl());
            }
            carousel.setImages(bannerUrls);
            carousel.start();
            carousel.setVisibility(View.VISIBLE);
            EventTracker.getInstance().report(new EventTracker.AnalyticsEvent("f000_Banne_show"));
        } else {
            carousel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBannersError(int code, String message) {

    }

    @Override
    public void onPageChanged(int index) {

    }

    @Override
    public void onBannerClick(int index) {
        // index comes from the carousel, which was given bannerUrls built from this list in the
        // same order.
        Banner2 banner = banners.get(index);
        // The emptiness check keeps a null type out of the string switch, which would throw; types
        // not listed below do nothing.
        if (!TextUtils.isEmpty(banner.getType())) {
            switch (banner.getType()) {
                case "ANCHOR_RECOMMENDATION":
                    UserProfileActivity.start(this, banner.getAnchorId());
                    break;
                case "SYSTEM_ANNOUNCEMENT":
                case "ACTIVITY_RECOMMENDATION":
                    WebViewActivity.start(this, banner.getIntentUrl(), banner.isShowTitle());
                    break;
            }
        }
    }

    @Override
    public void onWithdrawConfigLoaded(String config, String status) {
        dismissLoading();
        String oldStatus = accountStatus;
        // Only PAYONEER keeps the received status; any other channel clears accountStatus because
        // goWithdraw then skips the status check.
        if ("PAYONEER".equals(config)) {
            usePayoneer = true;
            accountStatus = status;
        } else {
            usePayoneer = false;
            accountStatus = null;
        }
        // Resumes a withdraw tap made while the status was still unknown, running the bind-phone
        // check again with the fresh status, then clears the flag.
        if ("ACCOUNT_STATUS_INIT".equals(oldStatus) && withdrawRequested) {
            checkBindPhone();
            withdrawRequested = false; // 状态已同步
        }
    }

    @Override
    public void onWithdrawConfigFailed(int code, String message) {
        // Also closes a loading dialog opened by handlePayoneerStatus; the null status makes a
        // later PAYONEER withdraw tap show the failure dialog.
        dismissLoading();
        accountStatus = null;
    }

    @Override
    public void onRegisterLink(String url) {
        dismissLoading();
        EventTracker.getInstance().report(new EventTracker.AnalyticsEvent("f000_witndraw_payonner_page"));
        // The url is the one requested by WithdrawApi.registerPayoneer in handlePayoneerStatus.
        WebViewActivity.start(this, url, true); //打开payoneer注册页面
    }

    @Override
    public void onRegisterFailed(int code, String message) {
        dismissLoading();
        // The user stays on this screen; accountStatus is unchanged, so tapping withdraw again
        // retries registration.
        ToastUtils.showToastRes(R.string.withdraw_payoneer_fail_tip);
    }
}
