/*
 * Share dialog for a live room. newInstance packs share type 1 with the room and publisher details
 * into the arguments and shows the dialog at once. Because isInAppShare returns false, every share
 * goes to the hosting activity's LiveCommonPresenter. Reports go to a live event or a room event
 * depending on whether the current user is the publisher.
 */
package com.cs.glive.app.share.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import com.cs.glive.app.live.LiveCommonPresenter;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.common.stats.EventTracker.AnalyticsEvent;

public class LiveShareDialogFragment extends BaseShareDialogFragment {

  public void showDialog(FragmentManager fragmentManager) {
    show(fragmentManager, "LiveShareDialogFragment");
  }

  /**
   * Returns a fragment that is already shown, so callers do not call showDialog again.
   */
  public static LiveShareDialogFragment newInstance(FragmentManager fragmentManager, String roomId, String userId, String userName,
      String image) {
    LiveShareDialogFragment fragment = new LiveShareDialogFragment();
    Bundle args = new Bundle();
    args.putInt("args_share_type", 1);
    args.putString("args_target_id", roomId);
    args.putString("args_publisher_id", userId);
    args.putString("args_publisher_name", userName);
    args.putString("args_share_image", image);
    fragment.setArguments(args);
    fragment.showDialog(fragmentManager);
    return fragment;
  }

  @Override public void reportShare(String reportValue) {
    String eventName = live?"c000_live_share_to":"c000_room_share_to";
    EventTracker.getInstance().report(new AnalyticsEvent(eventName).withValue(reportValue));
  }

  @Override
  public void shareOnPlatform(String shareEvent) {
    Activity activity = getActivity();
    // If the activity is detached, is not a LiveViewHost or has no presenter, nothing is shared,
    // though the base class still sends the report.
    if (activity != null && activity instanceof LiveViewHost) {
      LiveCommonPresenter presenter = ((LiveViewHost) activity).getPresenter();
      if (presenter != null) {
        presenter.share(shareEvent);
      }
    }
  }

  @Override
  public boolean isInAppShare() {
    return false;
  }
}
