/*
 * Share dialog driven by a ShareBean. newInstance stores the bean in the arguments, onAfterInit
 * restores it, and each click shares it through ShareHelper.shareBean using the base
 * shareListener. Results are forwarded to the ShareListener when one is set, and no share report
 * is sent.
 */
package com.cs.glive.app.share.dialog;

import android.app.FragmentManager;
import android.os.Bundle;

import com.cs.glive.R;
import com.cs.glive.app.share.ShareHelper;
import com.cs.glive.app.share.bean.ShareBean;
import com.cs.glive.share.Platform;

public class ShareBeanDialogFragment extends BaseShareDialogFragment {
  private static final String TAG = "c";

  private ShareListener listener;
  private ShareBean shareBean;

  public interface ShareListener {

    void onPlatformSuccess(Platform platform, boolean live);

    void onPlatformError(Platform platform, Throwable throwable);

    void onPlatformCancelled(Platform platform);
  }

  public static ShareBeanDialogFragment newInstance(FragmentManager fragmentManager, ShareBean shareBean) {
    // A null bean yields null and shows nothing.
    if (shareBean == null) return null;
    ShareBeanDialogFragment fragment = new ShareBeanDialogFragment();
    Bundle args = new Bundle();
    // Changes the caller's bean in place: the title becomes title + "# " + content. For example,
    // "Hi" and "Watch" give "Hi# Watch", and a null content gives "Hi# null".
    shareBean.setTitle(shareBean.getTitle()+"# "+shareBean.getContent());
    args.putParcelable("share_bean",shareBean);
    fragment.setArguments(args);
    fragment.show(fragmentManager, TAG);
    return fragment;
  }

  @Override public void setupViews() {
    super.setupViews();
    // Replaces the layout's background with the share dialog drawable after the base class has
    // wired the buttons.
    if (contentView != null){
      contentView.setBackgroundResource(R.drawable.bg_share_dialog);
    }
  }

  /**
   * Overrides the base without calling it, so shareType, targetId and the other base fields stay
   * at their defaults. As a result, live is false in success callbacks.
   */
  @Override public void onAfterInit() {
    if (getArguments() != null) {
      shareBean = getArguments().getParcelable("share_bean");
    }
  }

  @Override public void onPlatformSuccess(Platform platform, boolean live) {
    if (listener != null) listener.onPlatformSuccess(platform, live);
  }

  @Override public void onPlatformError(Platform platform, Throwable throwable) {
    if (listener != null) listener.onPlatformError(platform, throwable);
  }

  @Override public void onPlatformCancelled(Platform platform) {
    if (listener != null) listener.onPlatformCancelled(platform);
  }

  @Override public void shareOnPlatform(String shareEvent) {
    ShareHelper.shareBean(getActivity(), shareEvent, shareBean, shareListener);
  }
  @Override public void reportShare(String reportValue) {}

  @Override public boolean isInAppShare() {
    return false;
  }
}
