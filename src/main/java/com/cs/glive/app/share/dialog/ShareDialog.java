/*
 * show() builds the argument bundle, shows the sheet and returns it. The three platform callbacks
 * then forward to whatever listener is set afterwards.
 */
package com.cs.glive.app.share.dialog;

import android.app.FragmentManager;
import android.os.Bundle;

import com.cs.glive.dialog.share.BaseShareDialog;
import com.cs.glive.share.Platform;

/**
 * The live room's share sheet with a listener for its outcomes.
 */
public class ShareDialog extends LiveShareDialogFragment {
  private BaseShareDialog.OnShareDialogListener shareDialogListener;

  public static ShareDialog show(FragmentManager fragmentManager, String roomId, String userId, String userName, String image) {
    ShareDialog fragment = new ShareDialog();
    Bundle args = new Bundle();
    // Type 1 is fixed here; the room id is passed as the share target and the user as the
    // publisher.
    args.putInt("args_share_type", 1);
    args.putString("args_target_id", roomId);
    args.putString("args_publisher_id", userId);
    args.putString("args_publisher_name", userName);
    args.putString("args_share_image", image);
    fragment.setArguments(args);
    // The sheet is already shown when show() returns, so setShareDialogListener runs after it, and
    // outcomes reported before that are dropped.
    fragment.showDialog(fragmentManager);
    return fragment;
  }

  public void setShareDialogListener(BaseShareDialog.OnShareDialogListener listener) {
    this.shareDialogListener = listener;
  }

  @Override public void onPlatformSuccess(Platform platform, boolean live) {
    // Each callback forwards only when a listener is set and does nothing otherwise.
    if (shareDialogListener != null) shareDialogListener.onPlatformSuccess(platform, live);
  }

  @Override public void onPlatformError(Platform platform, Throwable throwable) {
    if (shareDialogListener != null) shareDialogListener.onPlatformError(platform, throwable);
  }

  @Override public void onPlatformCancelled(Platform platform) {
    if (shareDialogListener != null) shareDialogListener.onPlatformCancelled(platform);
  }
}
