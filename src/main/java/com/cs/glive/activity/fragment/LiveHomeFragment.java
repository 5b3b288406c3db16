/*
 * Runs the home tab: three pages in a sliding tab layout, a once-a-day tip on the video tab,
 * pending notification dialogs on resume, and an animated daily sign-in button. Each resume reads
 * the queued messages, updates the video-tab tip, and fetches the sign-in status, whose callback
 * shows or hides the button. The button runs a Lottie animation cycle driven by animationRunnable
 * and animationState, and it also starts the sign-in request. The SignInApi callbacks then hide
 * the button, allow clicks again, and show the reward dialog.
 */
package com.cs.glive.activity.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.SignInApi;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.bean.BaseMessageBean;
import com.cs.glive.app.live.view.LiveLottieAnimationView;
import com.cs.glive.app.signin.SignInDialog;
import com.cs.glive.app.signin.model.SignInData;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.MessageManager;
import com.cs.glive.manager.PromptManager;
import com.cs.glive.manager.RateManager;
import com.cs.glive.utils.DateUtils;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.dialog.ActivityDialog;
import com.cs.glive.view.dialog.CustomDialog;
import com.cs.glive.view.widget.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Home fragment with the popular, explore and video tabs and the daily sign-in button.
 */
public class LiveHomeFragment extends BaseMainFragment implements SignInApi.SignInStatusListener,
    SignInApi.SignInListener {

  /**
   * Page views that implement this receive title text pushed through updateTabTitles.
   */
  public interface TabTitleUpdatable {

    void updateTitle(String title);
  }

  @Override
  protected String[] getTabTitles() {
    Resources resources = getContext().getResources();
    return new String[]{
        resources.getString(R.string.tab_title_popular),
        resources.getString(R.string.tab_title_explore),
        resources.getString(R.string.tab_title_video)
    };
  }

  @Override
  protected int[] getPageLayouts() {
    return new int[]{
        R.layout.live_layout,
        R.layout.discover_layout,
        R.layout.video_recommend_layout
    };
  }

  /**
   * Opening page 2 (the video tab) records the current time under PromptManager key 6, so the tip
   * stays hidden until isDifferentDay turns true again on a later day.
   */
  @Override
  protected void onPageChanged(int pageIndex) {
    super.onPageChanged(pageIndex);
    if (pageIndex == 2) {
      long now = System.currentTimeMillis();
      boolean shouldShow = isDifferentDay(now);
      if (shouldShow) {
        PromptManager.getInstance().setTime(6, now);
      }
      if (tabLayout != null) {
        tabLayout.setTipVisibility(2, View.INVISIBLE);
      }
    }
  }

  /**
   * Passes the title to the views at indexes 0, 3 and 1 if they implement TabTitleUpdatable;
   * getPageView results that are null or of another type are skipped.
   */
  public void updateTabTitles(String title) {

    View pageView = getPageView(0);
    if (pageView != null && pageView instanceof TabTitleUpdatable) {
      ((TabTitleUpdatable) pageView).updateTitle(title);
    }

    View pageView3 = getPageView(3);
    if (pageView3 != null && pageView3 instanceof TabTitleUpdatable) {
      ((TabTitleUpdatable) pageView3).updateTitle(title);
    }

    View popularView = getPageView(1);
    if (popularView != null && popularView instanceof TabTitleUpdatable) {
      ((TabTitleUpdatable) popularView).updateTitle(title);
    }
  }

  private LiveLottieAnimationView signInButton;

  @Override
  protected String getTitle() {
    return "";
  }

  /**
   * Runs on every resume: pending messages first, then the video-tab tip, then a fresh sign-in
   * status fetch that decides whether the button shows.
   */
  @Override
  public void onResume() {
    super.onResume();
    onTipsChanged2();
    onPageSelected();
    SignInApi.fetchSignInStatus(this);
  }

  /**
   * Hides the button and stops its animation loop; the next onResume fetches the status again and
   * may show it.
   */
  @Override
  public void onStop() {
    super.onStop();
    setSignInVisibility(View.GONE);
  }

  /**
   * Shows the tip on tab 2 when key 6 was last stamped on an earlier day. If tab 2 is already the
   * current page, it stamps now and hides the tip instead.
   */
  private void onPageSelected() {
    long now = System.currentTimeMillis();
    boolean shouldShow = isDifferentDay(now);
    if (tabLayout != null) {
      if (shouldShow && getCurrentPageIndex() == 2) {
        PromptManager.getInstance().setTime(6, now);
        shouldShow = false;
      }
      tabLayout.setTipVisibility(2, shouldShow ? View.VISIBLE : View.INVISIBLE);
    }
  }

  /**
   * Also true when no time was ever stored, as long as DateUtils reports the stored value and now
   * as different days.
   */
  private boolean isDifferentDay(long currentTime) {
    long time = PromptManager.getInstance().getTime(6);
    return !DateUtils.isSameDay(time, currentTime);
  }


  /**
   * Drops the pending animation step so animationRunnable cannot run after the fragment is
   * destroyed.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    RateManager.getInstance().dismissDialog();
    if (signInButton != null) {
      signInButton.removeCallbacks(animationRunnable);
    }
    signInHelper = null;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    SlidingTabLayout tabLayout = view.findViewById(R.id.tab_layout);
    // Positions outside 0 to 2 keep the default hot-live event name.
    tabLayout.setOnTabSelectListener(new SlidingTabLayout.OnTabSelectListener() {
      @Override
      public void onTabSelect(int position) {
        String eventName = "c000_sub_tab_hot_live";
        switch (position) {
          case 0:
            eventName = "c000_sub_tab_hot_live";
            break;
          case 1:
            eventName = "c000_sub_tab_explore";
            break;
          case 2:
            eventName = "c000_sub_tab_video";
            break;
          default:
            break;
        }

        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(eventName));
      }

      @Override
      public void onTabReselect(int i) {

      }
    });

    signInButton = view.findViewById(R.id.sign_in_btn);
    signInButton.setOnClickListener(this);
    signInButton.addAnimatorListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        signInButton.setVisibility(View.VISIBLE);
      }

      // Each finished segment waits one second, then animationRunnable picks the next one;
      // removing callbacks first keeps at most one step pending.
      @Override
      public void onAnimationEnd(Animator animation) {
        signInButton.cancelAnimation();
        signInButton.removeCallbacks(animationRunnable);
        signInButton.postDelayed(animationRunnable, 1000);
      }
    });


  }

  /**
   * Marks every queued message with read status 0 and keeps only the highest-level LEVEL_UPGRADE
   * and ANCHOR_LEVEL_UPGRADE messages. It shows one dialog per other message, then the rate
   * dialog, then the anchor and user level dialogs, and writes the list back.
   */
  private void onTipsChanged2() {
    List<BaseMessageBean> messages = MessageManager.getInstance().getNotifyMessages();
    if ((messages != null) && (!messages.isEmpty())) {
      BaseMessageBean anchorLevelUpBean = null;
      BaseMessageBean levelUpBean = null;
      List<BaseMessageBean> otherMessages = new ArrayList<BaseMessageBean>();
      for (BaseMessageBean messageBean : messages) {
        messageBean.setReadStatus(0);
        if (messageBean.getType().equals("LEVEL_UPGRADE")) {
          // For levels 3 then 5, the 5 is kept; on equal levels the first one seen stays.
          if ((levelUpBean == null) || (messageBean.getLevel() > levelUpBean.getLevel())) {
            levelUpBean = messageBean;
          }
        } else if (messageBean.getType().equals("ANCHOR_LEVEL_UPGRADE")) {
          if ((anchorLevelUpBean == null) || (messageBean.getLevel() > anchorLevelUpBean.getLevel())) {
            anchorLevelUpBean = messageBean;
          }
        } else {
          otherMessages.add(messageBean);
        }
      }

      // Each message dialog falls back to the R.string.ok text for its positive button, shows a
      // negative button only when cancel text is given, and opens the message's intent URL when
      // confirmed.
      for (BaseMessageBean message : otherMessages) {
        CustomDialog dialog = new CustomDialog(getActivity());
        dialog.show();
        dialog.addTitleAndMessage(message.getTitle(),
            Html.fromHtml(message.getContent()));
        String okText = message.getOkButtonText();
        String cancelText = message.getCancelButtonText();
        if (TextUtils.isEmpty(okText)) {
          okText = getResources().getString(R.string.ok);
        }

        if (!TextUtils.isEmpty(cancelText)) {
          dialog.setNegativeButton(cancelText, null);
        }
        dialog.setPositiveButton(okText, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            BaseMessageBean.handleUrl(getContext(), message.getIntentUrl());
          }
        });
      }

      // The rate dialog is requested both with and without messages.
      RateManager.getInstance().showRateDialog(getContext());
      if (anchorLevelUpBean != null) {
        // The anchor dialog uses the badge from getAnchorLevel and hides the top_level label,
        // while the user dialog below uses getLevel and fills that label.
        int level = anchorLevelUpBean.getAnchorLevel();
        ActivityDialog.Builder builder = new ActivityDialog.Builder(getActivity());
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_levelup, null);
        ((ImageView) customView.findViewById(R.id.img_level)).setImageResource(LiveHelper.getMedalBadgeByLevel(level));
        ((TextView) customView.findViewById(R.id.level_text_tip))
            .setText(getResources().getString(R.string.anchor_level_up_tip));
        ((TextView) customView.findViewById(R.id.level_text)).setText("Lv. " + level);
        customView.findViewById(R.id.top_level).setVisibility(View.INVISIBLE);
        builder.setPositiveButton(customView.findViewById(R.id.button), null);
        builder.setContent(customView);
        builder.create().show();
      }
      if (levelUpBean != null) {
        int level = levelUpBean.getLevel();
        ActivityDialog.Builder builder = new ActivityDialog.Builder(getActivity());
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_levelup, null);
        ((ImageView) customView.findViewById(R.id.img_level)).setImageResource(LiveHelper.getMedalResByLevel(level));
        ((TextView) customView.findViewById(R.id.level_text))
            .setText(getResources().getString(R.string.str_level) + " " + level);
        ((TextView) customView.findViewById(R.id.top_level)).setText("Lv." + level);
        builder.setPositiveButton(customView.findViewById(R.id.button), null);
        builder.setContent(customView);
        builder.create().show();
      }
    } else {
      RateManager.getInstance().showRateDialog(getContext());
    }
    // Called even when messages is null or empty.
    MessageManager.getInstance().updateMessages(messages);
  }

  /**
   * In RTL the button is set to wrap_content, gets the static sign-in image, and is shown or
   * hidden directly without animation.
   */
  private void setSignInVisibility(final int visibility) {
    if (signInButton == null) {
      return;
    }

    if (RtlHelper.isRtl()) {
      CoordinatorLayout.LayoutParams layoutParams =
          (CoordinatorLayout.LayoutParams) signInButton.getLayoutParams();
      layoutParams.width = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
      layoutParams.height = CoordinatorLayout.LayoutParams.WRAP_CONTENT;
      signInButton.setLayoutParams(layoutParams);
      signInButton.setImageResource(R.drawable.pic_home_signin);
    }

    // Outside RTL, showing the button plays the enter animation instead.
    if (visibility == View.VISIBLE && !RtlHelper.isRtl()) {
      playEnterAnimation();
    } else {
      signInButton.setVisibility(visibility);
    }

    // Stop the animation loop once hidden
    if (visibility == View.GONE) {
      signInButton.cancelAnimation();
      signInButton.removeCallbacks(animationRunnable);
    }
  }


  /**
   * The state says which segment ran last; animationRunnable reads it to choose the next segment.
   */
  private int animationState = 0; // 0:EnterState 1:FinishState 2:LoopState
  private Runnable animationRunnable = new Runnable() {
    @Override
    public void run() {
      // After the loop segment comes the finish segment, and after enter or finish comes the loop.
      // So enter, loop, finish, loop, finish repeats until GONE cancels it.
      if (animationState == 2) {
        playFinishAnimation();
      } else {
        playLoopAnimation();
      }
    }
  };

  /**
   * Plays progress 0 to 0.22; onAnimationStart makes the button visible, which is how VISIBLE
   * takes effect outside RTL.
   */
  private void playEnterAnimation() {
    animationState = 0;
    signInButton.setMinAndMaxProgress(0.0F, 0.22F);
    signInButton.playAnimation();
  }

  private void playLoopAnimation() {
    if (signInButton == null) {
      return;
    }
    animationState = 2;
    // The loop covers 0.23 to 0.64, and the finish segment picks up at 0.64 and runs to 1.0.
    signInButton.setMinAndMaxProgress(0.23F, 0.64F);
    signInButton.playAnimation();
  }

  private void playFinishAnimation() {
    if (signInButton == null) {
      return;
    }
    animationState = 1;
    signInButton.setMinAndMaxProgress(0.64F, 1.0F);
    signInButton.playAnimation();
  }

  /**
   * Set by onStatusLoaded; while null, sign-in sends false for make-up and reports 0 consecutive
   * days.
   */
  private SignInData signInInfo;

  @Override
  public void onClick(View v) {
    super.onClick(v);

    int id = v.getId();
    switch (id) {
      case R.id.sign_in_btn:
        // Clicking stays disabled until onSignInSuccess or onSignInError re-enables it, so one tap
        // sends only one request.
        signInButton.setClickable(false);
        signInButton.cancelAnimation();
        SignInApi
            .signIn(signInInfo != null && signInInfo.isMakeUp(), this);
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_checkin"));
        break;
      default:
        break;
    }
  }

  @Override
  public void onStatusLoaded(SignInData info) {
    signInInfo = info;
    // A signed-in status hides the button; otherwise it is shown, animated unless RTL.
    if (info.isSigned()) {
      setSignInVisibility(View.GONE);
    } else {
      setSignInVisibility(View.VISIBLE);
    }
  }

  /**
   * A failed status fetch leaves the button as it was.
   */
  @Override
  public void onStatusError(int status) {

  }

  private SignInDialog signInHelper;

  @Override
  public void onSignInSuccess(String bonusJson) {
    setSignInVisibility(View.GONE);

    if (signInButton != null) {
      signInButton.setClickable(true);
    }
    // The reward dialog needs a live activity, so once it is gone only the button state is
    // updated.
    if (!SystemHelper.isActivityAlive(getActivity())) {
      return;
    }
    signInHelper = new SignInDialog(getActivity());
    signInHelper.loadSignInInfo(bonusJson);

    SignInDialog
        .reportSignInSuccess(signInInfo != null ? signInInfo.getConsecutiveDays() : 0, 0);
  }

  @Override
  public void onSignInError(int code, String errorType) {
    if (signInButton != null) {
      signInButton.setClickable(true);
    }
    // Only these two errors hide the button and show a failure toast; any other error just
    // re-enables clicking so the user can try again.
    if ("SIGNED_ALREADY".equals(errorType) || "REACH_EXPERIENCE_LIMIT".equals(errorType)) {
      setSignInVisibility(View.GONE);
      ToastUtils.showToastRes(R.string.fail);
    }
  }

  @Override
  protected int getPageCount() {
    // Must match the three entries of getTabTitles and getPageLayouts.
    return 3;
  }

  @Override
  protected int getTitleIconRes() {
    return R.drawable.logo;
  }

  @Override
  protected boolean hasTextTitle() {
    return false;
  }
}
