/*
 * Shows the user's seven-day check-in page and runs a check-in from it. onCreate binds the seven
 * day views and requests the sign-in status, and onStatusLoaded either shows an empty state or
 * stores the data and redraws the page through onFansGiftReceived. Pressing the button calls
 * SignInApi.signIn. On success the activity sets rewardPending, keeps the room id and fetches the
 * status again. The next onStatusLoaded then stops the day animations and opens a SignInDialog
 * reward popup built from the refreshed data before redrawing. A loading indicator is shown before
 * each request and dismissed in the callbacks.
 */
package com.cs.glive.app.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.api.SignInApi;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.app.signin.model.SignInData;
import com.cs.glive.app.signin.view.SignInItemView;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.NormalHeadLayout;

import java.util.ArrayList;
import java.util.List;

public class MySignActivity extends BaseAppCompatActivity implements View.OnClickListener, SignInApi.SignInStatusListener,
    SignInApi.SignInListener, NormalHeadLayout.OnNormalHeadClickListener {
    /**
     * Day views in display order, index 0 for day 1. The rendering code indexes this list in step
     * with SignInData.getDayInfos(), so it must hold exactly seven entries.
     */
    private List<SignInItemView> signInItemViews;
    private View checkInButton;

    /**
     * Last status accepted by onStatusLoaded. It stays null until a seven-day response arrives,
     * and the button does nothing while it is null.
     */
    private SignInData signInInfo;
    /**
     * Set by onSignInSuccess so that the status reload which follows also opens the reward popup.
     */
    private boolean rewardPending;
    /**
     * Room id from the sign-in response, handed to the reward popup so its button can open that
     * live room.
     */
    private String roomId;
    private BlankLayout blankLayout;
    private View topView;
    private View contentView;
    private View rulesView;
    private TextView dayText;
    private TextView contentText;
    private SignInDialog signInDialog;
    private static final String TAG = "MySignActivity";

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MySignActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before onComplete looks up views, and the views must be bound
        // before the status request, because its callbacks write into them.
        setContentView(R.layout.activity_my_sign);
        SignInDialog.reportCheckInPage();
        onComplete();
        SignInApi.fetchSignInStatus(this);
        showLoading(null, LoadingDialogWrapper.LoadingType.LIST);

    }

    private void onComplete() {
        NormalHeadLayout headLayout = findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);

        signInItemViews = new ArrayList<>();

        signInItemViews.add((SignInItemView) findViewById(R.id.sign_in_day1));
        signInItemViews.add((SignInItemView) findViewById(R.id.sign_in_day2));
        signInItemViews.add((SignInItemView) findViewById(R.id.sign_in_day3));
        signInItemViews.add((SignInItemView) findViewById(R.id.sign_in_day4));
        signInItemViews.add((SignInItemView) findViewById(R.id.sign_in_day5));
        signInItemViews.add((SignInItemView) findViewById(R.id.sign_in_day6));
        signInItemViews.add((SignInItemView) findViewById(R.id.sign_in_day7));

        checkInButton = findViewById(R.id.button);
        checkInButton.setOnClickListener(this);
        blankLayout = findViewById(R.id.blank_layout);
        // Kept hidden until a status load has the wrong shape or fails and an empty or error state
        // has to replace the content.
        blankLayout.setVisibility(View.INVISIBLE);

        topView = findViewById(R.id.my_sign_top);
        contentView = findViewById(R.id.my_sign_content);
        rulesView = findViewById(R.id.my_sign_rules);
        dayText = findViewById(R.id.tv_sign_day);
        contentText = findViewById(R.id.sign_in_content);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        if (clickIndex == NormalHeadLayout.ClickIndex.LEFT) {
            finish();
        }
    }

    @Override
    public void onStatusLoaded(SignInData data) {
        // Only a seven-day plan fits the seven fixed day views; any other count shows the no-data
        // state instead of drawing.
        if (data.getDayInfos().size() != 7) {
            getPresenter();
            return;
        } else {
            dismissLoading();
        }
        signInInfo = data;

        // After a successful check-in, the day view animations are stopped before the reward popup
        // is opened over the page.
        if (rewardPending) {
            onBannersFailed();
            showSignInDialog();
        }
        onFansGiftReceived();
    }

    private void onFansGiftReceived() {
        topView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        rulesView.setVisibility(View.VISIBLE);
        dayText.setText(signInInfo.getCumulativeDays() + "");
        // With false, the tip skips the reward-expiry text and names the next non-experience
        // reward ahead. A null or empty result leaves the layout's own text in place.
        String tip = SignInDialog.buildSignInTip(signInInfo, false);
        if (!TextUtils.isEmpty(tip)) {
            contentText.setText(tip);
        }
        List<SignInData.DayReward> dayRewards = signInInfo.getDayInfos();
        for (int i = 0; i < dayRewards.size(); i++) {
            SignInData.DayReward dayReward = dayRewards.get(i);
            SignInItemView signInItemView = signInItemViews.get(i);
            // Each view is reset and given the plain background first, because the same views are
            // redrawn after every status reload.
            signInItemView.resetDone();
            signInItemView.setRewardBackground(R.drawable.bg_my_sign);
            switch (dayReward.getItemModule()) {
                case "EXPERIENCE":
                    signInItemView.setRewardText("EXP\n" + dayReward.getAmount());
                    signInItemView.setRewardImg(R.drawable.img_checkin_star);
                    break;
                case "ENTRANCE_ANIMATION":
                    signInItemView.setRewardImg(R.drawable.img_checkin_effect_s);
                    break;
                case "BARRAGE":
                    signInItemView.setRewardImg(R.drawable.img_checkin_barrage2_s);
                    break;
                case "VCOIN":
                    if ("gold_coin".equals(dayReward.getItemId())) {
                        signInItemView.setRewardImg(R.drawable.img_checkin_coins);
                    } else {
                        signInItemView.setRewardImg(R.drawable.img_checkin_gift);
                    }
                    break;
                default:
                    // Other reward types show a generic gift on days at or after getNextDayIndex()
                    // and the server image on earlier days. For example, with next-day index 3,
                    // positions 0 to 2 use getImgUrl() and positions 3 to 6 use the gift.
                    if (i > signInInfo.getNextDayIndex() - 1) {
                        signInItemView.setRewardImg(R.drawable.img_checkin_gift);
                    } else {
                        signInItemView.setRewardImg(dayReward.getImgUrl());
                    }
                    break;
            }

            // Days the server reports as signed get the done mark.
            if (dayReward.isSigned()) {
                signInItemView.setSignInDone(false);
            }
        }

        // The streak modulo 8 gives a value from 0 to 7. If the user has already signed, the view
        // just before it is today's: with a streak of 3, view 2 gets the today background and the
        // button is greyed and made unclickable so it cannot be pressed again.
        int indexOfNextDay = signInInfo.getConsecutiveDays() % 8;

        // If the user has not signed yet, or there is no streak, the view at the streak count is
        // marked as the one still to claim.
        if (!signInInfo.isSigned() || indexOfNextDay - 1 < 0) {
            signInItemViews.get(indexOfNextDay).setActive(false);
        } else {
            signInItemViews.get(indexOfNextDay - 1).setRewardBackground(R.drawable.bg_my_sign_today);
            checkInButton.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.btn_dialog_checked));
            checkInButton.setClickable(false);
        }
    }

    /**
     * Empty state for a status with the wrong number of days. It hides the three content blocks so
     * only the blank layout shows.
     */
    private void getPresenter() {
        blankLayout.setVisibility(View.VISIBLE);
        blankLayout.updateBackground(R.drawable.img_blank_norecord, R.string.no_data);
        topView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.INVISIBLE);
        rulesView.setVisibility(View.INVISIBLE);
    }

    /**
     * Same layout switch as the no-data state, but with the no-network image and text.
     */
    private void showNetworkError() {
        blankLayout.setVisibility(View.VISIBLE);
        blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
        topView.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.INVISIBLE);
        rulesView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStatusError(int errorCode) {
        // Any status error is shown as a connectivity problem.
        dismissLoading();
        showNetworkError();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button) {
            // Ignored until the first status load, because the request needs isMakeUp() and the
            // event needs the streak.
            if (signInInfo == null) {
                return;
            }
            SignInApi.signIn(signInInfo.isMakeUp(), this);
            showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
            // The tracked value is the day being claimed, so a streak of 2 reports 3.
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_checkpage_chickin")
                .setValue((signInInfo.getConsecutiveDays() + 1) + ""));

        }
    }


    @Override
    public void onSignInSuccess(String roomId) {
        // Without loaded data and all seven day views there is nothing to refresh, so the success
        // is ignored.
        if (signInInfo == null
            || signInItemViews == null
            || signInItemViews.size() != 7) {
            return;
        }

        // Uses the streak from the data loaded before this check-in.
        SignInDialog.reportSignInSuccess(signInInfo.getConsecutiveDays(), 1);

        rewardPending = true;
        this.roomId = roomId;
        dismissLoading();

        // The reward popup is not opened here. The reload's onStatusLoaded opens it once fresh
        // data with the new next-day index has arrived.
        SignInApi.fetchSignInStatus(this);
    }

    private void showSignInDialog() {
        // Built from the refreshed data, so the popup's current day is the refreshed
        // getNextDayIndex().
        signInDialog = new SignInDialog(this, signInInfo);
        signInDialog.showRewardDialog(roomId);
    }

    @Override
    public void onSignInError(int errorCode, String error) {
        dismissLoading();
        // Any sign-in failure shows the same generic failure toast.
        ToastUtils.showToastRes(R.string.fail);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        signInDialog = null;
    }

    /**
     * Stops the animation on every day view. It returns at once if the views were never bound.
     */
    public void onBannersFailed() {
        if (signInItemViews == null) {
            return;
        }
        for (int m = 0; m < signInItemViews.size(); m++) {
            signInItemViews.get(m).stopAnimation();
        }
    }


}
