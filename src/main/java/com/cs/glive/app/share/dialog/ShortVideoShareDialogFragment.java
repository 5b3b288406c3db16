/*
 * Share dialog for a short video. newInstance stores share type 2 with the video and publisher
 * details and shows the dialog. Since isInAppShare returns true, clicks go through
 * ShareHelper.shareContent. The hooks report the click to analytics, and on success also a video
 * stat and a publisher flag; on failure they send an analytics event.
 */
package com.cs.glive.app.share.dialog;

import android.app.FragmentManager;
import android.os.Bundle;

import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.EventTracker.AnalyticsEvent;
import com.cs.glive.share.Platform;
import com.cs.glive.utils.FirehoseReporter;

public class ShortVideoShareDialogFragment extends BaseShareDialogFragment {

  public void showDialog(FragmentManager fragmentManager) {
    show(fragmentManager, "ShortVideoShareDialogFragment");
  }

  public static ShortVideoShareDialogFragment newInstance(FragmentManager fragmentManager, String videoId, String userId, String userName,
      String image) {
    ShortVideoShareDialogFragment fragment = new ShortVideoShareDialogFragment();
    Bundle args = new Bundle();
    args.putInt("args_share_type", 2);
    args.putString("args_target_id", videoId);
    args.putString("args_publisher_id", userId);
    args.putString("args_publisher_name", userName);
    args.putString("args_share_image", image);
    fragment.setArguments(args);
    fragment.showDialog(fragmentManager);
    return fragment;
  }

  @Override public void reportShare(String reportValue) {
    EventTracker.getInstance().report(new AnalyticsEvent("c000_play_share_to").withValue(reportValue));
  }

  /**
   * Records a video stat for targetId. It then reports "1" when the current user is the publisher
   * and "2" otherwise.
   */
  @Override public void onPlatformSuccess(Platform platform, boolean live) {
    FirehoseReporter.reportVideoStat(targetId, 1, 1);
    String anchorSource = live ? "1" : "2";
    EventTracker.getInstance().report(new AnalyticsEvent("a000_play_share_success").withValue(anchorSource));
  }

  @Override public void onPlatformError(Platform platform, Throwable throwable) {
    EventTracker.getInstance().report(new AnalyticsEvent("u000_play_share_fail"));
  }

  @Override public void onPlatformCancelled(Platform platform) {
  }

  @Override public boolean isInAppShare() {
    return true;
  }
}
