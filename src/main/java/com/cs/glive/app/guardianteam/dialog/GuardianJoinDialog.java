/*
 * Bottom sheet that offers joining an anchor's guardian group. showJoinDialog packs the anchor id,
 * name, head picture and a GuardianTeamBean into arguments. setupViews binds the views and click
 * handlers, and onAfterInit fills the title, head layout and price text from those arguments.
 * Tapping the open area shows the host's loading overlay and sends the join request with the
 * bean's price, and this dialog receives the result as the JoinListener. Success opens
 * GuardianJoinSuccessDialog, asks a LiveViewHost host to reload guardian data and closes; failure
 * either offers a top-up prompt or shows a toast. The pager banner is toggled on in onStart and
 * off in onStop.
 */
package com.cs.glive.app.guardianteam.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.activity.MyCoinsActivity;
import com.cs.glive.api.GuardianTeamApi;
import com.cs.glive.app.guardianteam.adapter.PrivilegePagerAdapter;
import com.cs.glive.app.guardianteam.bean.GuardianTeamBean;
import com.cs.glive.app.guardianteam.view.GuardianHeadLayout;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.app.live.bean.FansBadgeItem;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.dialog.CustomDialog;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class GuardianJoinDialog extends BaseDialogFragment implements
        View.OnClickListener, GuardianTeamApi.JoinListener {

    public static final String TAG = "c";

    private String anchorId;
    private String anchorHeadPic;
    private String anchorName;

    private TextView titleView;
    private GuardianHeadLayout headLayout;
    private TextView priceView;
    private PrivilegePagerAdapter pageAdapter;

    private GuardianTeamBean teamBean;
    private int price;

    private CustomDialog coinsDialog;

    /**
     * State goes through arguments rather than setters so that the framework restores it when it
     * recreates the fragment, which is why the bean must be Parcelable.
     */
    public static void showJoinDialog(FragmentManager fm, String anchorId, String anchorName, String anchorHeadPic, GuardianTeamBean bean) {
        GuardianJoinDialog dialog = new GuardianJoinDialog();
        Bundle bundle = new Bundle();
        bundle.putString("anchor_id", anchorId);
        bundle.putString("anchor_name", anchorName);
        bundle.putString("anchor_head_pic", anchorHeadPic);
        bundle.putParcelable("guardian_team_bean", bean);
        dialog.setArguments(bundle);
        dialog.show(fm, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the landscape dialog style when isValidState() is true and the bottom dialog style
        // otherwise; both fill the window and close on an outside touch.
        return this.createDialog(R.layout.dialog_guardian_team_join,
                new DialogConfig().setTheme(isValidState()
                        ? R.style.CustomDialog_Landscape
                        : R.style.CustomBottomDialog)
                        .setCancelOnTouchOutside(true)
                        .setGravity(Gravity.BOTTOM)
                        .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setupViews() {
        findView(R.id.guardian_team_close).setOnClickListener(this);
        findView(R.id.guardian_privilege).setOnClickListener(this);
        findView(R.id.open_layout).setOnClickListener(this);
        findView(R.id.transparent_lay).setOnClickListener(this);
        titleView = findView(R.id.guardian_title);
        headLayout = findView(R.id.guardian_team_head_layout);
        priceView = findView(R.id.guardian_team_open_price);
        ViewPager pageView = findView(R.id.guardian_team_view_pager);
        pageView.setOffscreenPageLimit(3);
        pageView.setPageMargin(ScreenUtil.dip2px(12.0F));
        pageAdapter = new PrivilegePagerAdapter(getActivity(), pageView);
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_live_room_guard_page"));
    }

    @Override
    public void onAfterInit() {
        // With no arguments or no bean there is nothing to show, so the dialog closes at once and
        // skips the view setup below. anchorName falls back to an empty string so that the title
        // format does not print null.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            anchorId = bundle.getString("anchor_id");
            anchorHeadPic = bundle.getString("anchor_head_pic");
            anchorName = bundle.getString("anchor_name", "");
            teamBean = bundle.getParcelable("guardian_team_bean");
        }
        if (teamBean == null) {
            dismiss();
            return;
        }
        titleView.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_my_guardian_title), anchorName));
        headLayout.setData(teamBean, anchorId, anchorHeadPic);
        price = teamBean.getPrice();
        // Integer division truncates: 2,592,000 seconds prints as 30 days, and 100,000 seconds
        // prints as 1 day.
        int duration = teamBean.getDuration();
        // duration is given in seconds and shown in days
        priceView.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_price_days), price, duration / 24 / 3600));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check keeps these calls harmless if setupViews has not created the adapter yet.
        if (pageAdapter != null) {
            pageAdapter.toggleBanner(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pageAdapter != null) {
            pageAdapter.toggleBanner(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Every handled tap, closing included, first needs ActionThrottle.tryAcquire(1000) to
        // succeed; otherwise the tap is ignored.
        if (!ActionThrottle.getInstance().tryAcquire(1000)) {
            return;
        }
        switch (view.getId()) {
            case R.id.guardian_privilege:
                break;
            case R.id.open_layout:
                // The loading overlay stays up until one of the join callbacks calls hideLoading.
                showLoading();
                GuardianTeamApi.joinGuardianTeam(anchorId, price, this);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_live_room_guard_open"));
                break;
            case R.id.guardian_team_close:
            case R.id.transparent_lay:
                dismiss();
                break;
        }
    }

    @Override
    public void onJoinError(int code, String response) {
        LogUtils.d(TAG, "onJoinFailed", code, response);
        this.hideLoading();
        // Only the exact response string BALANCE_NOT_ENOUGH leads to the top-up prompt. Any other
        // code or text gets the generic failure toast, and the fail event records the raw
        // response.
        if ("BALANCE_NOT_ENOUGH".equals(response)) {
            this.showCoinsNotEnoughDialog();
        } else {
            ToastUtils.showToastRes(R.string.anchor_guardian_bidding_fail);
        }
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_live_room_guard_open_fail").setRemark(response));
    }

    @Override
    public void onJoinSuccess(long createTime, FansBadgeItem badgeItem, long duration) {
        // The steps below use getActivity() for the fragment manager and the host check, so
        // nothing runs once the host activity is gone.
        if (!SystemHelper.isActivityAlive(getActivity())) {
            return;
        }
        // Without a badge item no success dialog appears, but the refresh, tracking and dismissal
        // still run. The callback's duration goes into the success dialog's timeStamp argument.
        // from is set to 1, which routes that dialog's button to GuardianDetailsDialog.
        if (badgeItem != null) {
            GuardianJoinSuccessDialog.showSuccessDialog(getActivity().getFragmentManager(),
                    anchorId,
                    anchorName,
                    anchorHeadPic,
                    duration,
                    badgeItem.getBadgeName(),
                    badgeItem.getLevel(),
                    1);
        }
        if (getActivity() instanceof LiveViewHost) {
            ((LiveViewHost) getActivity()).getPresenter().requestGuardianTeam();
        }
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_live_room_guard_open_sucess"));
        hideLoading();
        dismiss();
    }

    /**
     * showLoading and hideLoading do nothing when the host is not a BaseAppCompatActivity.
     */
    public void showLoading() {
        Activity activity = getActivity();
        if (activity instanceof BaseAppCompatActivity) {
            ((BaseAppCompatActivity) activity).showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
        }
    }

    public void hideLoading() {
        Activity activity = getActivity();
        if (activity instanceof BaseAppCompatActivity) {
            ((BaseAppCompatActivity) activity).dismissLoading();
        }
    }

    private void showCoinsNotEnoughDialog() {
        // The prompt is created once and reused; each time it is shown, its content is cleared
        // before the title, message and buttons are set again.
        if (coinsDialog == null) {
            coinsDialog = new CustomDialog(getActivity());
        }
        coinsDialog.show();
        coinsDialog.clearContent();
        coinsDialog.addTitleAndMessage((CharSequence) "", (CharSequence) LiveApplication.getInstance().getString(R.string.live_coins_not_enough));
        coinsDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCoinsActivity.start(getActivity(), 99, 2, "");
            }
        });
        coinsDialog.setNegativeButton(R.string.cancel, null);
    }
}
