/*
 * Lets a viewer buy a place in an anchor's guardian team. The launcher packs the anchor id, name,
 * head picture and a parcelable team bean into an "args" bundle. onCreate builds the views, then
 * reads that bundle to fill the title, header and price line, and closes the screen if no bean
 * came. Tapping open sends a join request at the bean's price, and the result returns through
 * onJoinSuccess or onJoinError. A balance error leads to the coins screen; a not-following error
 * offers follow-and-open, whose follow callback repeats the join and broadcasts the follow change.
 */
package com.cs.glive.app.guardianteam.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.api.FollowApi;
import com.cs.glive.api.GuardianTeamApi;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.activity.MyCoinsActivity;
import com.cs.glive.app.guardianteam.adapter.PrivilegePagerAdapter;
import com.cs.glive.app.guardianteam.bean.GuardianTeamBean;
import com.cs.glive.app.guardianteam.dialog.GuardianJoinSuccessDialog;
import com.cs.glive.app.guardianteam.view.GuardianHeadLayout;
import com.cs.glive.app.live.bean.FansBadgeItem;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.ActivityWebDialog;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.test.config.TestServerConfig;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.dialog.CustomDialog;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class GuardianTeamJoinActivity extends BaseAppCompatActivity implements View.OnClickListener, GuardianTeamApi.JoinListener, FollowApi.FollowListener, GuardianJoinSuccessDialog.JoinSuccessListener,
    NormalHeadLayout.OnNormalHeadClickListener {

	public static final String TAG = GuardianTeamJoinActivity.class.getSimpleName();

	private NormalHeadLayout normalHead;
	private GuardianHeadLayout guardianHead;
	private TextView openPriceText;
	private CustomDialog notEnoughCoinsDialog;
	private CustomDialog notFollowDialog;
	private PrivilegePagerAdapter pagerAdapter;

	private String anchorId;
	private String anchorName;
	private String anchorHeadPic;
	/**
	 * Copied from the bean in loadData and sent with every join request, including the retry after
	 * following.
	 */
	private int price;
	private GuardianTeamBean guardianTeamBean;

	/**
	 * Keys written here must match those read in loadData; the bean travels as a Parcelable inside
	 * the nested "args" bundle, not as a direct intent extra.
	 */
	public static void start(Activity activity, String anchorId, String anchorName, String anchorHeadPic, GuardianTeamBean guardianTeamBean) {
		Intent intent = new Intent(activity, GuardianTeamJoinActivity.class);
		Bundle args = new Bundle();
		args.putString("anchor_id", anchorId);
		args.putString("anchor_name", anchorName);
		args.putString("anchor_head_pic", anchorHeadPic);
		args.putParcelable("guardian_team_bean", guardianTeamBean);
		intent.putExtra("args", args);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guardian);

		// initViews must run first, because loadData writes into normalHead, guardianHead and
		// openPriceText, which initViews looks up.
		initViews();
		loadData();

	}

	private void initViews() {
		findViewById(R.id.guardian_privilege_entrance).setOnClickListener(this);
		findViewById(R.id.open_layout).setOnClickListener(this);

		normalHead = (NormalHeadLayout) findViewById(R.id.head_layout);
		normalHead.setNormalHeadOnClickListener(this);
		guardianHead = (GuardianHeadLayout) findViewById(R.id.guardian_team_head_layout);

		openPriceText = (TextView) findViewById(R.id.guardian_team_open_price);

		ViewPager banner = (ViewPager) findViewById(R.id.guardian_team_view_pager);
		// Up to three pages on each side of the current one stay attached, and a 12dp page margin
		// is passed through ScreenUtil.dip2px before use.
		banner.setOffscreenPageLimit(3);
		int pageMargin = ScreenUtil.dip2px(12.0F);
		banner.setPageMargin(pageMargin);
		pagerAdapter = new PrivilegePagerAdapter(this, banner);
		if (!DeviceInfo.isAtLeastJellyBeanMr2) {
			banner.setClipChildren(true);
		}

		EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_other_guard_show"));
	}

	private void loadData() {
		Bundle args = getIntent().getBundleExtra("args");
		if (args != null) {
			anchorId = args.getString("anchor_id");
			anchorHeadPic = args.getString("anchor_head_pic");
			// Defaults to empty, so the title format gets an empty name rather than null when the
			// key is absent.
			anchorName = args.getString("anchor_name", "");
			guardianTeamBean = args.getParcelable("guardian_team_bean");
		}
		// Without a bean there is no price or duration to show, so the screen closes; the return
		// stops the setup below from dereferencing null.
		if (guardianTeamBean == null) {
			finish();
			return;
		}

		normalHead.setTitle(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_my_guardian_title), anchorName));

		guardianHead.setData(guardianTeamBean, anchorId, anchorHeadPic);
		price = guardianTeamBean.getPrice();
		// Duration is divided by 24 and by 3600, so it is treated as seconds and shown in whole
		// days with truncation: 604800 gives 7, and 86399 gives 0.
		openPriceText.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_price_days), price, guardianTeamBean.getDuration() / 24 / 3600));
	}

	@Override
	public void onStart() {
		super.onStart();
		// Banner rotation runs only while the screen is started and is halted again in onStop.
		if (pagerAdapter != null) {
			pagerAdapter.toggleBanner(true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (pagerAdapter != null) {
			pagerAdapter.toggleBanner(false);
		}
	}

	@Override
	public void onHeadClick(NormalHeadLayout.ClickIndex index) {
		if (index == NormalHeadLayout.ClickIndex.LEFT) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// When the shared throttle refuses, the tap is dropped entirely; both the introduction
		// entry and the open button pass through this gate.
		if (!ActionThrottle.getInstance().tryAcquire()) {
			return;
		}
		switch (v.getId()) {
			case R.id.guardian_privilege_entrance:
				EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_other_guard_introduce"));
				String url;
				// Test-server builds load the introduction page from the staging host instead of
				// the live one.
				if (TestServerConfig.isTestServer()) {
					url = "https://staging.example/stage/app/host_guardian/index.html";
				} else {
					url = "https://activity.example/host_guardian/index.html";
				}
				ActivityWebDialog.showWebDialog(getFragmentManager(), url);
				break;
			case R.id.open_layout:
				EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_other_guard_show_open"));
				// The suspend overlay stays up until a join callback, or setRelativeFail after a
				// follow attempt, dismisses it.
				showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
				GuardianTeamApi.joinGuardianTeam(anchorId, price, this);
				break;
		}
	}

	@Override
	public void onJoinSuccess(long result, FansBadgeItem fansBadgeItem, long balance) {
		// The success dialog needs the badge name and level, so it is skipped when no badge item
		// comes back; the overlay is dismissed either way.
		if (fansBadgeItem != null) {
			GuardianJoinSuccessDialog.showSuccessDialog(getFragmentManager(), anchorId, anchorName, anchorHeadPic, balance, fansBadgeItem.getBadgeName(), fansBadgeItem.getLevel(), 2);
		}
		dismissLoading();
		EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("a000_other_guard_open_sucess"));

	}

	@Override
	public void onJoinError(int code, String e) {
		LogUtils.d(TAG, "onJoinFailed", code, e);
		dismissLoading();
		// Error strings are matched exactly; any other message falls through to the generic
		// failure toast.
		if ("BALANCE_NOT_ENOUGH".equals(e)) {
			showNotEnoughCoinsDialog();
		} else if ("NOT_FOLLOWING_ANCHOR".equals(e)) {
			showNotFollowDialog();
		} else {
			ToastUtils.showToastRes(R.string.anchor_guardian_bidding_fail);
		}
		EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("u000_other_guard_open_fail").withResult(e));
	}

	private void showNotEnoughCoinsDialog() {
		// Each dialog is created once and reused; its content is cleared and rebuilt on every
		// show.
		if (notEnoughCoinsDialog == null) {
			notEnoughCoinsDialog = new CustomDialog(this);
		}
		notEnoughCoinsDialog.show();
		notEnoughCoinsDialog.clearContent();
		notEnoughCoinsDialog.addTitleAndMessage((CharSequence) "", (CharSequence) LiveApplication.getInstance().getString(R.string.live_coins_not_enough));
		notEnoughCoinsDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyCoinsActivity.start(GuardianTeamJoinActivity.this, 99, 2, "");
			}
		});
		notEnoughCoinsDialog.setNegativeButton(R.string.cancel, null);
	}

	private void showNotFollowDialog() {
		if (notFollowDialog == null) {
			notFollowDialog = new CustomDialog(this);
		}
		notFollowDialog.show();
		notFollowDialog.clearContent();
		notFollowDialog.addTitleAndMessage((CharSequence) "", (CharSequence) LiveApplication.getInstance().getString(R.string.guardian_team_join_failed_not_follow));
		notFollowDialog.setPositiveButton(R.string.guardian_team_follow_and_open, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
				// The follow result arrives in onFollowChanged or setRelativeFail; this overlay is
				// later dismissed either by setRelativeFail or by the join callbacks that follow a
				// successful follow.
				FollowApi.setFollowing(true, anchorId, GuardianTeamJoinActivity.this);
			}
		});
	}


	@Override
	public void onBannersFailed() {
		// Closes the screen when the privilege banners fail to load.
		finish();
	}

	@Override
	public void onFollowChanged(String userId, boolean isFollowing, boolean result) {
		// Retries the join with the id the follow call reports and the stored price, without
		// checking result; the overlay shown before following stays up through this second
		// request.
		GuardianTeamApi.joinGuardianTeam(userId, price, this);

		// Local broadcast carrying the followed user id and the new follow state, for any receiver
		// registered in this process.
		Intent intent = new Intent("com.cs.glive.action.follow");
		intent.putExtra("FOLLOW_USER_ID", userId);
		intent.putExtra("FOLLOWING", isFollowing);
		LocalBroadcastManager.getInstance(LiveApplication.getInstance()).sendBroadcast(intent);
	}

	@Override
	public void setRelativeFail(int code) {
		// The follow failed, so no join retry happens; only the overlay is removed.
		dismissLoading();
	}
}
