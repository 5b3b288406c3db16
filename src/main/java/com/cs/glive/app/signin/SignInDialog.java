/*
 * Builds the check-in popups and sends the analytics events for the check-in flow. With only an
 * activity, loadSignInInfo stores a room id and requests the status; onStatusLoaded then builds a
 * seven-day progress popup with the claimed day active and earlier days marked done. With an
 * activity and data, showRewardDialog shows the reward view for the current day. Both popups have
 * a button that opens the stored live room, or shows a toast when there is none. The static
 * helpers build the next-reward tip text and send page, continue and success events tagged with an
 * A/B sign plan, and MySignActivity uses them too.
 */
package com.cs.glive.app.signin;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.api.SignInApi;
import com.cs.glive.app.signin.model.SignInData;
import com.cs.glive.app.signin.view.SignInItemView;
import com.cs.glive.app.signin.view.SignInRewardView;
import com.cs.glive.common.abtest.AbTestConfig;
import com.cs.glive.common.abtest.AbTestManager;
import com.cs.glive.common.abtest.SignPlanConfig;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.dialog.ActivityDialog;

import java.util.ArrayList;
import java.util.List;

public class SignInDialog implements DialogInterface.OnDismissListener, SignInApi.SignInStatusListener {
    public static final String TAG = "a";
    private Activity activity;
    /**
     * Progress popup from the last onStatusLoaded. It is dismissed before a new one is built, so
     * this field holds at most one.
     */
    private ActivityDialog dialog;
    /**
     * Day views of the progress popup, index 0 for day 1. Their animations are stopped when the
     * popup is dismissed.
     */
    private List<SignInItemView> signInItemViews;
    private SignInData signInInfo;
    private String roomId;
    /**
     * Next-day index captured by the two-argument constructor. It stays 0 when the one-argument
     * constructor is used.
     */
    private int currentDay;


    /**
     * Used for the load-then-show flow through loadSignInInfo.
     */
    public SignInDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Used for the reward popup. The data must be non-null, because its next-day index is read
     * here.
     */
    public SignInDialog(Activity activity, SignInData signInData) {
        this.activity = activity;
        this.signInInfo = signInData;
        this.currentDay = signInData.getNextDayIndex();
    }

    public void loadSignInInfo(String roomId) {
        // The room id is stored before the request, because the popup's button reads it once the
        // status arrives.
        this.roomId = roomId;
        SignInApi.fetchSignInStatus(this);
    }

    @Override
    public void onStatusLoaded(SignInData data) {
        signInInfo = data;
        // The data is stored before it is checked. A null list or a day count other than seven
        // leaves no popup.
        if (signInInfo == null || signInInfo.getDayInfos() == null || signInInfo.getDayInfos().size() != 7) {
            return;
        }
        if (!SystemHelper.isActivityAlive(activity)) {
            // the activity is no longer usable, skip showing the dialog
            return;
        }
        // Dismissing the previous popup stops popups from stacking when the status loads more than
        // once.
        if (dialog != null) {
            dialog.dismiss();
        }
        SignInData.DayReward dayReward = null;

        // The day at nextDayIndex - 1 is treated as the one just claimed, and the day at
        // nextDayIndex as the next one.
        int indexOfNextDay = signInInfo.getNextDayIndex();
        LayoutInflater inflater = LayoutInflater.from(activity);


        final View dialogView = inflater.inflate(R.layout.dialog_signed_days, null);
        final View checkInButton = dialogView.findViewById(R.id.button);

        // Load sign in progress views.
        signInItemViews = new ArrayList<>();
        signInItemViews.add((SignInItemView) dialogView.findViewById(R.id.sign_in_day1));
        signInItemViews.add((SignInItemView) dialogView.findViewById(R.id.sign_in_day2));
        signInItemViews.add((SignInItemView) dialogView.findViewById(R.id.sign_in_day3));
        signInItemViews.add((SignInItemView) dialogView.findViewById(R.id.sign_in_day4));
        signInItemViews.add((SignInItemView) dialogView.findViewById(R.id.sign_in_day5));
        signInItemViews.add((SignInItemView) dialogView.findViewById(R.id.sign_in_day6));
        signInItemViews.add((SignInItemView) dialogView.findViewById(R.id.sign_in_day7));

        // Same reward-to-image mapping as the check-in page. Unknown types show a gift on days at
        // or after the next index and the server image before it.
        for (int i = 0; i < signInInfo.getDayInfos().size(); i++) {
            SignInData.DayReward dayInfo = signInInfo.getDayInfos().get(i);
            SignInItemView signInItemView = signInItemViews.get(i);
            switch (dayInfo.getItemModule()) {
                case "VCOIN":
                    if ("gold_coin".equals(dayInfo.getItemId())) {
                        signInItemView.setRewardImg(R.drawable.img_checkin_coins);
                    } else {
                        signInItemView.setRewardImg(R.drawable.img_checkin_gift);
                    }
                    break;
                case "EXPERIENCE":
                    signInItemView.setRewardText("EXP\n" + dayInfo.getAmount());
                    signInItemView.setRewardImg(R.drawable.img_checkin_star);
                    break;
                case "BARRAGE":
                    signInItemView.setRewardImg(R.drawable.img_checkin_barrage2_s);
                    break;
                case "ENTRANCE_ANIMATION":
                    signInItemView.setRewardImg(R.drawable.img_checkin_effect_s);
                    break;
                default:
                    if (i > indexOfNextDay - 1) {
                        signInItemView.setRewardImg(R.drawable.img_checkin_gift);
                    } else {
                        signInItemView.setRewardImg(dayInfo.getImgUrl());
                    }
                    break;
            }
        }

        // Days before the claimed one get the done mark. For example, next-day index 3 marks views
        // 0 and 1; view 2 then becomes active and its reward is named in the success text.
        for (int i = 0; i < indexOfNextDay - 1; i++) {
            if (signInItemViews.size() > i) {
                signInItemViews.get(i).setSignInDone(true);
            }
        }
        // An index of 0, or one past the seventh day, leaves no day active and keeps the layout's
        // default success text.
        if (indexOfNextDay - 1 >= 0 && indexOfNextDay - 1 < signInItemViews.size()) {
            signInItemViews.get(indexOfNextDay - 1).setActive(true);
            dayReward = signInInfo.getDayInfos().get(indexOfNextDay - 1);
        }


        final TextView contentView = dialogView.findViewById(R.id.sign_in_content);
        if (dayReward != null) {
            contentView.setText(Html.fromHtml(String.format(LiveApplication.getInstance().getString(R.string.sign_in_success_tips),
                dayReward.getItemName())));
        }

        TextView tipsTextView = dialogView.findViewById(R.id.sign_in_tips);
        // With true, the tip first offers the claimed reward's validity period before any
        // next-reward hint.
        String tips = buildSignInTip(signInInfo, true);
        if (!TextUtils.isEmpty(tips)) {
            tipsTextView.setText(tips);
        }

        ActivityDialog.Builder builder = new ActivityDialog.Builder(activity);
        builder.setPositiveButton(checkInButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a room id the user gets a toast instead of a room.
                if (TextUtils.isEmpty(roomId)) {
                    ToastUtils.showToastRes(R.string.sign_in_no_room_tips);
                } else {
                    LivePlayerActivity.launch(activity, null, roomId, "27", false);
                }
            }
        });
        builder.setContent(dialogView);
        dialog = builder.create();
        dialog.show();
        // The popup cannot be closed by touching outside it, and each dismissal stops the day
        // animations through onDismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this);
        // Make-up check-ins report currentDay, which only the two-argument constructor sets.
        // Normal check-ins report the streak length.
        if (signInInfo.isMakeUp()) {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_recheck").setValue(currentDay + ""));
        } else {
            SignInDialog.reportCheckInContinue(signInInfo.getConsecutiveDays() + "");
        }
    }

    /**
     * Status failures are ignored, so no popup appears.
     */
    @Override
    public void onStatusError(int errorCode) {
    }

    /**
     * Uses only the data passed to the constructor. A null list or a day count other than seven
     * shows nothing.
     */
    public void showRewardDialog(final String roomId) {
        if (signInInfo == null
            || signInInfo.getDayInfos() == null
            || signInInfo.getDayInfos().size() != 7) {
            return;
        }

        // Reports currentDay minus one, so next-day index 4 reports 3.
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_checkin_finish").setValue((currentDay - 1) + ""));
        final SignInRewardView signInRewardView = (SignInRewardView) LayoutInflater.from(activity)
            .inflate(R.layout.dialog_signed_reward, null);
        signInRewardView.bindReward(currentDay, signInInfo);
        final TextView checkInButton = (TextView) signInRewardView.findViewById(R.id.button);
        ActivityDialog.Builder builder = new ActivityDialog.Builder(activity);
        builder.setPositiveButton(checkInButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(roomId)) {
                    ToastUtils.showToastRes(R.string.sign_in_no_room_tips);
                } else {
                    LivePlayerActivity.launch(activity, null, roomId, "28", false);
                }
            }
        });
        // This popup is not kept in the dialog field and gets no dismiss listener.
        builder.setContent(signInRewardView).create().show();
    }

    /**
     * Returns the text for the tip line, or null when there is nothing to show.
     */
    public static String buildSignInTip(SignInData signInData, boolean isSigned) {
        if (signInData == null
            || signInData.getDayInfos() == null) {
            return null;
        }
        int index = signInData.getNextDayIndex();
        // Only when isSigned is true and the claimed day exists: an EXPIRE_BY_SECONDS reward
        // returns its validity in whole hours. For example, 86400 seconds gives 24 and 5400 gives
        // 1.
        if (index - 1 >= 0 && index - 1 < signInData.getDayInfos().size() && isSigned) {
            SignInData.DayReward dayReward = signInData.getDayInfos().get(index - 1);
            String expireType = dayReward.getExpireType();
            if ("EXPIRE_BY_SECONDS".equals(expireType)) {
                return String.format(LiveApplication.getInstance().getString(R.string.sign_in_reward_valid_time),
                    dayReward.getExpireSeconds() / 3600);
            }
        }

        // diff is how many days ahead the reward at index lies, starting at 1 for the next day.
        int diff = 1;
        while (index < signInData.getDayInfos().size()) {
            String contentFormat = LiveApplication.getInstance().getApplicationContext().getResources().getString(R.string.mine_sign_tip);
            SignInData.DayReward dayReward = signInData.getDayInfos().get(index);
            switch (dayReward.getItemModule()) {
                // Experience days are skipped while the distance grows. For example, from index 2
                // with experience on days 2 and 3 and a barrage on day 4, the result is the format
                // filled with 3 and that reward's name.
                case "EXPERIENCE":
                    ++index;
                    ++diff;
                    break;
                case "BARRAGE":
                case "ENTRANCE_ANIMATION":
                    return String.format(contentFormat, diff, dayReward.getItemName());
                // VCOIN days reach the default branch and are announced as a mystery gift.
                case "VCOIN":
                    String goldCoin = "gold_coin";
                    if (goldCoin.equals("VCOIN")) {
                        return String.format(contentFormat, diff, dayReward.getItemName());
                    }
                default:
                    return String.format(contentFormat, diff, LiveApplication.getInstance().getApplicationContext().getResources().getString(R.string.mystery_gift));
            }
        }
        // Reached when the scan runs past the last day, for example when every remaining day is
        // experience or the index is already 7.
        return null;
    }

    /**
     * Success event carrying the day and the number of rewards given. The plan tag is the A/B
     * SignPlanConfig plan when it is present and non-empty, otherwise "default".
     */
    public static void reportSignInSuccess(int day, int provideCount) {
        AbTestConfig config = AbTestManager.getInstance().getConfig(423);
        if (config != null && config instanceof SignPlanConfig) {
            SignPlanConfig planConfig = (SignPlanConfig) config;
            if (!TextUtils.isEmpty(planConfig.getSignPlan())) {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_checkin_succ")
                    .setPlan(planConfig.getSignPlan())
                    .setValue(day + "")
                    .setCount(provideCount + ""));
            } else {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_checkin_succ").setPlan("default").setValue(day + "").setCount(provideCount + ""));
            }
        } else {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_checkin_succ").setPlan("default").setValue(day + "").setCount(provideCount + ""));
        }
    }

    /**
     * Page-view event with the same plan tagging as the success event.
     */
    public static void reportCheckInPage() {
        AbTestConfig config = AbTestManager.getInstance().getConfig(423);
        if (config != null && config instanceof SignPlanConfig) {
            SignPlanConfig planConfig = (SignPlanConfig) config;
            if (!TextUtils.isEmpty(planConfig.getSignPlan())) {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_checkin_page").setPlan(planConfig.getSignPlan()));
            } else {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_checkin_page").setPlan("default"));
            }
        } else {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_checkin_page").setPlan("default"));
        }
    }

    /**
     * Streak event with the same plan tagging; days is the streak length as text.
     */
    public static void reportCheckInContinue(String days) {
        AbTestConfig config = AbTestManager.getInstance().getConfig(423);
        if (config != null && config instanceof SignPlanConfig) {
            SignPlanConfig planConfig = (SignPlanConfig) config;
            if (!TextUtils.isEmpty(planConfig.getSignPlan())) {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_checkin_continue").setPlan(planConfig.getSignPlan()).setValue(days));
            } else {
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_checkin_continue").setPlan("default").setValue(days));
            }
        } else {
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_checkin_continue").setPlan("default").setValue(days));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // When the progress popup closes, its day animations are stopped. If no popup was built,
        // there is nothing to stop.
        if (signInInfo == null || signInItemViews == null) {
            return;
        }
        resetSignInItems();
    }

    private void resetSignInItems() {
        // Returns without work when onStatusLoaded never built the day views.
        if (signInItemViews == null) {
            return;
        }
        for (int m = 0; m < signInItemViews.size(); m++) {
            signInItemViews.get(m).stopAnimation();
        }
    }
}
