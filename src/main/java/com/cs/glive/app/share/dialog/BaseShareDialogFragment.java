/*
 * Bottom dialog with seven share buttons. A click maps the button to an event name and a numeric
 * report value. The share then goes either in-app through ShareHelper.shareContent or to the
 * subclass's shareOnPlatform, and the subclass's reportShare runs last. Subclasses pass their
 * parameters through the fragment arguments, which onAfterInit copies into the protected fields.
 * Results arrive through shareListener. Each outcome resets ShareHelper's sharing state, posts a
 * toast to the main thread, then calls an overridable hook.
 */
package com.cs.glive.app.share.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.share.ShareHelper;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.dialog.base.BaseDialogFragment;
import com.cs.glive.share.Platform;
import com.cs.glive.share.PlatformListener;
import com.cs.glive.share.ins.InsClientNotExistException;
import com.cs.glive.share.line.LineClientNotExistException;
import com.cs.glive.share.whatsapp.WhatsAppClientNotExistException;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.ToastUtils;
import com.gau.go.gostaticsdk.util.ScreenUtil;

public abstract class BaseShareDialogFragment extends BaseDialogFragment implements View.OnClickListener {
  /**
   * True when the publisher is the current user. It is computed in onAfterInit and passed along on
   * success.
   */
  protected boolean live;
  protected int shareType;
  protected String targetId;
  protected String publisherId;
  protected String publisherName;
  protected String shareImage;

  /**
   * The one listener this class and its subclasses hand to ShareHelper; it forwards each result to
   * the private handlers below.
   */
  protected PlatformListener shareListener = new PlatformListener() {

    @Override
    public void onSuccess(Platform platform) {
      handleSuccess(platform, live);
    }

    @Override
    public void onError(Platform platform, Throwable throwable) {
      handleError(platform, throwable);
    }

    @Override
    public void onCancel(Platform platform) {
      handleCancel(platform);
    }
  };

  /**
   * Returns the existing dialog if one was already created. When isValidState() is true the dialog
   * spans the screen's short side and is 90dp tall; otherwise it spans the long side and is 110dp
   * tall.
   */
  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    if (dialog != null) {
      return dialog;
    }
    return createDialog(R.layout.live_share_layout,
        new DialogConfig().setTheme(R.style.LiveBottomDialog).setCancelOnTouchOutside(true).setGravity(Gravity.BOTTOM).setWidth(isValidState() ? ScreenUtil.shortSide : ScreenUtil.longSide).setHeight(ScreenUtil.dpToPx(isValidState() ? 90F : 110F)));
  }

  @Override public void setupViews() {
    findView(R.id.share_facebook).setOnClickListener(this);
    findView(R.id.share_twitter).setOnClickListener(this);
    findView(R.id.share_instagram).setOnClickListener(this);
    findView(R.id.share_line).setOnClickListener(this);
    findView(R.id.share_whatapp).setOnClickListener(this);
    findView(R.id.share_copylink).setOnClickListener(this);
    findView(R.id.share_more).setOnClickListener(this);
  }

  /**
   * Reads the values set by a subclass's newInstance. Without arguments the fields keep their
   * defaults (0 and null) and live stays false.
   */
  @Override public void onAfterInit() {
    if (getArguments() != null) {
      shareType = getArguments().getInt("args_share_type");
      targetId = getArguments().getString("args_target_id");
      publisherId = getArguments().getString("args_publisher_id");
      publisherName = getArguments().getString("args_publisher_name");
      shareImage = getArguments().getString("args_share_image");
      live = UserProfile.getInstance().isCurrentUser(publisherId);
    }
  }

  @Override public void onClick(View action) {
    String reportEvent = null;
    // A click on a view not listed below keeps the event null and the value "0", and the share
    // still proceeds with those.
    String reportValue = "0";
    switch (action.getId()) {
    case R.id.share_whatapp:
      reportEvent = "SHARE_PLATFORM_WHATAPP";
      reportValue = "5";
      break;
    case R.id.share_instagram:
      reportEvent = "SHARE_PLATFORM_INSTAGRAM";
      reportValue = "3";
      break;
    case R.id.share_twitter:
      reportEvent = "SHARE_PLATFORM_TWITTER";
      reportValue = "2";
      break;
    case R.id.share_facebook:
      reportEvent = "SHARE_PLATFORM_FB";
      reportValue = "1";
      break;
    case R.id.share_line:
      reportEvent = "SHARE_PLATFORM_LINE";
      reportValue = "4";
      break;
    case R.id.share_copylink:
      reportEvent = "SHARE_PLATFORM_COPYLINK";
      reportValue = "6";
      break;
    case R.id.share_more:
      reportEvent = "SHARE_PLATFORM_MORE";
      reportValue = "7";
      break;
    }
    share(reportEvent, reportValue);
  }

  /**
   * The report runs after the share call on either route. The share result itself may come later
   * through shareListener.
   */
  private void share(String shareEvent, String reportValue) {
    if (isInAppShare()) {
      ShareHelper.shareContent(getActivity(), shareEvent, shareType, targetId, publisherId, publisherName, shareImage, shareListener);
    } else {
      shareOnPlatform(shareEvent);
    }
    reportShare(reportValue);
  }

  /**
   * Does nothing by default; subclasses that return false from isInAppShare override it to carry
   * out the share.
   */
  public void shareOnPlatform(String shareEvent) {

  }

  public abstract void reportShare(String reportValue);

  public abstract boolean isInAppShare();

  /**
   * The toast goes through postToMainThread so it runs on the main thread whichever thread
   * delivers the callback. The hook runs directly on the calling thread.
   */
  private void handleSuccess(Platform platform, boolean live) {
    ShareHelper.resetSharing();
    LiveApplication.postToMainThread(new Runnable() {
      public void run() {
        ToastUtils.showToast(platform.getName() + LiveApplication.getInstance().getString(R.string.share_success));
      }
    });
    onPlatformSuccess(platform, live);
  }

  /**
   * Empty hooks; subclasses override them to add tracking or to forward results.
   */
  public void onPlatformSuccess(Platform platform, boolean live) {

  }

  /**
   * Missing-client exceptions for Instagram, Line and WhatsApp get dedicated messages. Any other
   * error shows the platform name followed by a generic failure text.
   */
  private void handleError(final Platform platform, final Throwable throwable) {
    LogUtils.logDebug("BaseShareDialogFragment", throwable.toString());
    ShareHelper.resetSharing();
    LiveApplication.postToMainThread(new Runnable() {
      public void run() {
        if (throwable instanceof InsClientNotExistException) {
          ToastUtils.showToastRes(R.string.share_ins_fail);
        } else if (throwable instanceof LineClientNotExistException) {
          ToastUtils.showToastRes(R.string.share_line_fail);
        } else if (throwable instanceof WhatsAppClientNotExistException) {
          ToastUtils.showToastRes(R.string.share_whatsapp_fail);
        } else {
          ToastUtils.showToast(platform.getName() + LiveApplication.getInstance().getString(R.string.share_fail));
        }
      }
    });
    onPlatformError(platform, throwable);
  }

  public void onPlatformError(Platform platform, Throwable throwable){
  }

  private void handleCancel(final Platform platform) {
    ShareHelper.resetSharing();
    LiveApplication.postToMainThread(new Runnable() {
      public void run() {
        ToastUtils.showToast(
            platform.getName() + LiveApplication.getInstance().getString(R.string.share_cancel));
      }
    });
    onPlatformCancelled(platform);
  }

  public void onPlatformCancelled(Platform platform) {

  }
}
