/*
 * Runs the anchor side of a multi-guest live room: it keeps a waiting list of guests, hands them
 * free video windows, and follows each guest through three positions held by UnionManager. A guest
 * starts in the waiting list. It holds a window position while an invite is pending, gets a link
 * position once its stream is bound to a slot, and gets a connected seat once the server has
 * accepted the connection. Invite timeouts are Runnables posted on the slot view and stored as its
 * tag, so later messages can cancel or replace them. The activity is also the gift presenter and
 * caches per-user auth tokens in userTags for the gift panel.
 */
package com.cs.glive.app.multiunion.anchor;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.api.LinkMicApi;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.multiunion.common.UnionErrorListener;
import com.cs.glive.app.multiunion.common.UnionListener;
import com.cs.glive.app.multiunion.common.b.UnionManager;
import com.cs.glive.app.multiunion.common.a.UnionMessage;
import com.cs.glive.app.multiunion.common.view.MultiUnionItem;
import com.cs.glive.app.multiunion.common.view.MultiUnionMainContainer;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.WaitingUserListDialog;
import com.cs.glive.presenter.gift.GiftContract;
import com.cs.glive.presenter.gift.GiftPresenterImpl;
import com.cs.glive.manager.LiveC2CMsgManager;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.dialog.CustomDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MultiUnionPushActivity extends LivePublisherActivity
    implements LinkMicApi.TranAuthCallback,
    UnionErrorListener,
    UnionManager.ViewCallback,
    UnionManager.MembersListener,
    MultiUnionMainContainer.OnItemClickListener,
    LiveC2CMsgManager.UnionLiveConnectListener,
    GiftContract.GiftPresenter {

  private WaitingUserListDialog waitingDialog;
  private UnionManager linkMicController;

  private GiftContract.GiftView linkMicPanel;

  private MultiUnionItem pendingItem;
  private CustomDialog confirmDialog;

  /**
   * Maps a user id to the auth token from onTranAuthSuccess. An entry is dropped when the guest is
   * removed or kicked, so the next gift dialog for that user fetches a new token.
   */
  private Map<String, String> userTags = new ConcurrentHashMap<>();

  @Override protected void onBannersFailed() {
    super.onBannersFailed();
    if (isMultiRoom()) {
      // The gift presenter exists only in multi rooms; in other rooms linkMicPanel stays null and
      // the guarded gift-dialog steps below are skipped.
      linkMicPanel = new GiftPresenterImpl(this, false);
    }
  }

  @Override protected void onComplete() {
    super.onComplete();

    if (!isMultiRoom()) {
      return;
    }

    // The controller is created only for multi rooms, so the handlers that check it for null do
    // nothing in other rooms.
    linkMicController = new UnionManager(this, true);
    linkMicController.addListener(this);
    addViewPagerConflictView(multiUnionContainer);
  }

  @Override protected void setSoftInputShowing(boolean isSoftInput) {
    super.setSoftInputShowing(isSoftInput);
    // While the keyboard is up, the slot container is removed from the pager-conflict views; it is
    // added back when the keyboard hides.
    if (isSoftInput) {
      removeViewPagerConflictView(multiUnionContainer);
    } else {
      addViewPagerConflictView(multiUnionContainer);
    }
  }

  @Override public void onClick(View v) {
    if (v.getId() != R.id.multi_union_btn) {
      super.onClick(v);
    } else {
      // The throttle drops rapid repeat taps before the waiting-user dialog is opened.
      if (!ActionThrottle.getInstance().tryAcquire()) return;
      startLiveTimer();
    }
  }

  @Override public void finish() {
    // When screenMode is 1 the activity finishes without sending the end-of-session event.
    if (screenMode == 1) {
      super.finish();
      return;
    }

    if (linkMicController != null) {
      // The number of joins the controller counted is sent as the extra of the end event.
      int count = linkMicController.getJoinCount();
      EventTracker.getInstance()
          .track(new EventTracker.AnalyticsEvent("t000_multi_end").setExtra(String.valueOf(count)));
    }
    super.finish();
  }

  @Override protected void stopPublishing() {
    super.stopPublishing();

    if (multiUnionContainer != null) {
      multiUnionContainer.resetItems();
    }
  }

  @Override public void onSystemMessage(String type, String data, long time) {
    // Only MULTI_CLIENT_LINK_MIC messages are handled here; every other type goes to the base
    // activity.
    if ("MULTI_CLIENT_LINK_MIC".equals(type)) {
      LogUtils.logDebug("MultiUnionPushActivity", "onReceiveSystemMsg", "type = " + type + "||||data = " + data);
      handleSystemMessage(data, time);
    } else {
      super.onSystemMessage(type, data, time);
    }
  }

  private void handleSystemMessage(String data, long time) {
    UnionMessage message = GsonUtils.fromJson(data, UnionMessage.class);
    // Data that parses to null is ignored, and so is any message that arrives before the
    // controller exists.
    if (message == null) {
      return;
    }

    if (linkMicController == null) {
      return;
    }

    switch (message.getMsgType()) {
      case "JOIN_WAITING_LIST":
        linkMicController.addMember(UnionMessage.toUserInfo(message), time);
        break;
      // A refusal and leaving the queue both remove the user from the waiting list, using the
      // message time.
      case "REFUSED_TO_CONNECT":
      case "LEAVE_WAITING_LIST":
        String userId = message.getUserId();
        linkMicController.removeMember(userId, time);
        break;
      case "ALTER_LINK_MIC_ROOM_TYPE":
        toggleItemAudio(message);
        break;
    }
  }

  private void toggleItemAudio(UnionMessage message) {
    if (multiUnionContainer == null) return;

    // The message carries a window position, and toggleAudio is applied to the slot at that
    // position if there is one.
    MultiUnionItem item = multiUnionContainer.getItemByIndex(message.getWindowPos());
    if (item != null) {
      item.toggleAudio();
    }
  }

  @Override public void onUnionLiveUserInfo(String userId, UserInfo userInfo) {
    // A user the controller will not accept yet is rejected with the interval reason, which sends
    // only the index message and no REFUSE action.
    if (!canRequestJoin(userId)) {
      rejectRequest(userId, "multi_reject_reason_less_than_interval");
    } else {
      joinUnion(userInfo);
    }
  }

  @Override public void onUnionLivePlayExtra(String userId, String roomId) {
    // If the user held a pending invite, its slot is freed and the window position dropped; LEAVE
    // is sent in every case.
    if (linkMicController.hasWindowPosition(userId)) {
      int pos = linkMicController.getWindowPosition(userId);
      MultiUnionItem item = multiUnionContainer.getItemByIndex(pos);
      if (item != null) {
        item.setOccuping(false);
      }
      linkMicController.removeWindowPosition(userId);
    }
    sendUnionAction(userId, "LEAVE", null);
  }

  @Override public void onUnionLiveExtraConnect(String userId, String data) {

  }

  @Override
  public void onUnionLiveSlot(String userId, int index, String streamId, String roomId, UserInfo userInfo) {
    // A stream is bound only for a user with a pending invite. The timeout is cancelled, the slot
    // gets the room id, and the window position becomes a link position at the same index. Other
    // users get an empty link-mic command.
    if (linkMicController.hasWindowPosition(userId)) {
      MultiUnionItem item = multiUnionContainer.getItemByIndex(index);
      if (item != null) {
        if (item.getTag() != null
            && (item.getTag() instanceof Runnable)) {
          Runnable runnable = (Runnable) item.getTag();
          item.removeCallbacks(runnable);
          item.setTag(null);
        }
        item.setRoomId(roomId);
      }

      multiUnionContainer.bindItemUser(index, streamId, userInfo);
      linkMicController.removeWindowPosition(userId);
      linkMicController.setLinkPosition(userId, index);
    } else {
      LiveC2CMsgManager.getInstance().onLinkMicCommand(userId, "");
    }
  }

  @Override public void onUnionLiveAction(String userId, int status) {
    // A bound guest is removed completely; a guest still holding only an invite has its slot freed
    // and is sent LEAVE.
    if (linkMicController.hasLinkPosition(userId)) {
      removeUser(userId, status);
    } else if (linkMicController.hasWindowPosition(userId)) {
      int pos = linkMicController.getWindowPosition(userId);
      MultiUnionItem item = multiUnionContainer.getItemByIndex(pos);
      if (item != null) {
        item.setOccuping(false);
      }
      linkMicController.removeWindowPosition(userId);
      sendUnionAction(userId, "LEAVE", null);
    }
  }

  @Override public void onUnionLiveIndexOnly(final String userId, int index) {
    if (linkMicController.hasWindowPosition(userId)) {
      final MultiUnionItem item = multiUnionContainer.getItemByIndex(index);
      if (item != null) {
        // Only when the 5-second timer from assignEmptySlot is still pending is it cancelled and
        // replaced with a 60-second one. If no timer is stored, nothing is rescheduled.
        if (item.getTag() != null
            && (item.getTag() instanceof Runnable)) {
          Runnable runnable = (Runnable) item.getTag();
          item.removeCallbacks(runnable);
          item.setTag(null);

          // Free the slot again if the user has not connected within a minute.
          Runnable runnable2 = new Runnable() {
            @Override public void run() {
              linkMicController.removeWindowPosition(userId);
              item.setOccuping(false);
              sendUnionAction(userId, "REFUSE", null);
              LiveC2CMsgManager.getInstance().onLinkMicCommand(userId, "");
            }
          };
          // 60000 ms; the Runnable is kept as the tag so that onUnionLiveSlot can cancel it once
          // the stream arrives.
          item.postDelayed(runnable2, 60000L);
          item.setTag(runnable2);
        }
      }
    }
  }

  @Override public void onUnionLiveConnectType(String userId, int index, boolean mute) {
    // A mute change is applied only to guests that hold a link position. The server room type is
    // updated, then the audio mode of an open gift dialog.
    if (!linkMicController.hasLinkPosition(userId)) {
      return;
    }

    setMicMuted(userId, mute);

    if (linkMicPanel != null && linkMicPanel.getGiftDialog() != null) {
      linkMicPanel.getGiftDialog().setAudioMode(mute);
    }
  }

  @Override public void onItemClick(MultiUnionItem item) {
    if (isViewPagerConflicted()) {
      resolveViewPagerConflict();
      return;
    }

    // A tap on pager page 0 is ignored.
    if (verticalPager != null && verticalPager.getCurrentItem() == 0) {
      return;
    }

    multiUnionContainer.showBorderAt(item.getIndex());
    // An empty slot opens the lock menu. A slot held by another user opens the gift dialog; a tap
    // on the anchor's own slot only moves the border.
    if (!item.isOccupied()) {
      showItemMenu(item);
    } else {
      UserInfo user = item.getUserInfo();
      if (user != null && !UserProfile.getInstance().isCurrentUser(user.getUserId())) {
        // pendingItem is kept so that showGiftDialogFor can set the dialog's audio mode from this
        // slot.
        pendingItem = item;
        showGiftDialogFor(-1, user);
      }
    }
  }

  @Override public void onConnectError(final int index, final String userId) {
    // Reports the guest at this index to the server as connected (true). The seat is recorded only
    // after the server succeeds, so removeUser and kickUser later tell the server only about seats
    // it accepted.
    LinkMicApi.updateConnectingState(roomId, true, index, userId, new NetworkManager.ErrorCallback() {
      @Override public void onComplete() {
        linkMicController.setConnectedSeat(userId, index);
        LogUtils.logDebug("MultiUnionPushActivity", "通知服务器加入成功!!");
      }

      @Override public void onError(int code, String message) {
        LogUtils.logDebug("MultiUnionPushActivity", "通知服务器加入失败!!");
      }
    });
  }

  @Override public void onJoinError(int index, String userId) {
    // A guest that never reached a connected seat is sent REFUSE and an empty command. The slot is
    // unbound either way.
    if (!linkMicController.hasConnectedSeat(userId)) {
      sendUnionAction(userId, "REFUSE", null);
      LiveC2CMsgManager.getInstance().onLinkMicCommand(userId, "");
    }
    removeUser(userId, index);
  }

  @Override public void onMembersChanged(List<UserInfo> members) {
    final TextView numView = findViewById(R.id.tv_multi_waiting_num);
    if (numView == null || members == null) {
      return;
    }
    // The badge is hidden for an empty list; with 3 members it shows and reads "3".
    numView.setVisibility(members.isEmpty() ? View.GONE : View.VISIBLE);
    numView.setText(String.valueOf(members.size()));
  }

  @Override public void displayMessage(String message) {
    // The message is the accepted user's id, which gets a free slot.
    assignEmptySlot(message);
    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_multi_aplly_agree"));
  }

  @Override public void displayTip(String message) {
    // The message is the declined user's id, which is refused because of the click.
    rejectRequest(message, "multi_reject_reason_click");
    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_multi_aplly_cancel"));
  }

  private void removeUser(final String userId, final int index) {
    // The slot is unbound and the cached token dropped right away; the server is told only if a
    // connected seat is recorded.
    multiUnionContainer.unbindItem(index);

    userTags.remove(userId);

    if (linkMicController.hasConnectedSeat(userId)) {
      LinkMicApi.updateConnectingState(roomId, false, index, userId, new NetworkManager.ErrorCallback() {
        @Override public void onComplete() {
          // The seat entry is removed only on success; on error it stays in place.
          linkMicController.removeConnectedSeat(userId);
        }

        @Override public void onError(int code, String message) {

        }
      });
    }

    // A gift dialog still aimed at the removed user is dismissed.
    if (linkMicPanel != null && linkMicPanel.getGiftDialog() != null) {
      String dialogUserId = linkMicPanel.getGiftDialog().getTargetUserId();
      if (userId.equals(dialogUserId) && linkMicPanel.getGiftDialog().isAdded()) {
        linkMicPanel.getGiftDialog().dismiss();
      }
    }
  }

  private boolean canRequestJoin(String userId) {
    return linkMicController != null && linkMicController.canRequest(userId);
  }

  public void rejectRequest(final String userId, final String reason) {
    // A click rejection first sends REFUSE and, once that succeeds, the type-2 index message with
    // position -1. Other reasons send the index message directly.
    if ("multi_reject_reason_click".equals(reason)) {
      sendUnionAction(userId, "REFUSE", new UnionListener() {
        @Override public void onSuccess(String s) {
          LiveC2CMsgManager.getInstance().sendUnionLiveIndex(userId, 2, -1, reason);
        }

        @Override public void onError(int errorCode, String errorMsg) {

        }
      });
    } else {
      LiveC2CMsgManager.getInstance().sendUnionLiveIndex(userId, 2, -1, reason);
    }
  }

  public void assignEmptySlot(final String userId) {
    final MultiUnionItem idleItem = multiUnionContainer.findIdleItem();
    // The first idle slot gives the position; -1 means every slot is in use.
    int pos = idleItem != null ? idleItem.getIndex() : -1;

    if (pos != -1) {
      // The user leaves the waiting list (time -1) and holds the window position while the invite
      // is pending.
      linkMicController.removeMember(userId, -1L);
      linkMicController.setWindowPosition(userId, pos);

      // Give the slot back if the user does not answer in time.
      Runnable runnable = new Runnable() {
        // If neither onUnionLiveIndexOnly nor onUnionLiveSlot cancels this first, the slot is
        // freed and the user refused.
        @Override public void run() {
          linkMicController.removeWindowPosition(userId);
          idleItem.setOccuping(false);
          sendUnionAction(userId, "REFUSE", null);
        }
      };
      // 5000 ms; kept as the slot tag so onUnionLiveIndexOnly can replace it and onUnionLiveSlot
      // can cancel it.
      idleItem.postDelayed(runnable, 5000L);
      idleItem.setTag(runnable);

      // A type-1 index message with the slot position is the invite; rejectRequest sends type 2
      // with -1.
      LiveC2CMsgManager.getInstance().sendUnionLiveIndex(userId, 1, pos, "");
    } else {
      ToastUtils.showToast("没有空的格子了！");
    }
  }

  public void kickUser(final String userId) {
    // Only guests with a connected seat can be kicked. Local cleanup waits for the server to
    // confirm the disconnect, and on error nothing changes.
    if (linkMicController.hasConnectedSeat(userId)) {
      final int index = linkMicController.getConnectedSeat(userId);
      LinkMicApi.updateConnectingState(roomId, false, index, userId, new NetworkManager.ErrorCallback() {
        @Override public void onComplete() {
          multiUnionContainer.unbindItem(index);
          linkMicController.removeConnectedSeat(userId);
          // The kicked user is marked as requested in the controller, which canRequest checks on
          // the next join request.
          linkMicController.markRequested(userId);

          LiveC2CMsgManager.getInstance().onLinkMicCommand(userId, "");

          if (linkMicPanel != null && linkMicPanel.getGiftDialog() != null) {
            String linkMicUserId = linkMicPanel.getGiftDialog().getTargetUserId();
            if (userId.equals(linkMicUserId) && linkMicPanel.getGiftDialog().isAdded()) {
              linkMicPanel.getGiftDialog().dismiss();
            }
          }
          userTags.remove(userId);
        }

        @Override public void onError(int code, String message) {

        }
      });
    }
  }

  private void joinUnion(UserInfo userInfo) {
    linkMicController.joinUnion(roomId, userInfo);
  }

  private void sendUnionAction(String userId, String action, UnionListener listener) {
    linkMicController.inviteUser(roomId, userId, action, listener);
  }

  private void startLiveTimer() {
    // The waiting dialog is created once and reused, and it gets the controller so it can act on
    // the list.
    if (waitingDialog == null) {
      waitingDialog = new WaitingUserListDialog();
    }

    waitingDialog.showDialog(getFragmentManager(), UserProfile.getInstance().getUserId(),
        roomId, linkMicController);
  }

  public void showDisconnectConfirm(final String uid) {
    // The dialog is built only while the activity is alive; confirming kicks the user.
    if (SystemHelper.isActivityAlive(this)) {
      confirmDialog = new CustomDialog(this);
      confirmDialog.show();

      confirmDialog.addTitleAndMessage((CharSequence) this.getString(R.string.live_remind),
          (CharSequence) this.getString(R.string.multi_union_anchor_disconnect_confirm_tips));

      confirmDialog.setCanceledOnTouchOutside(true);

      confirmDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
        @Override public void onClick(View v) {
          MultiUnionPushActivity.this.kickUser(uid);
        }
      });

      confirmDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
        @Override public void onClick(View v) {
          MultiUnionPushActivity.this.confirmDialog.dismiss();
        }
      });
    }
  }

  public void showItemMenu(final MultiUnionItem item) {
    DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int i) {
        // The menu has one row, so only index 0 does anything.
        if (i == 0) {
          // The event is picked before toggling, so it names the action taken: a locked slot logs
          // unlock.
          String event = (item.isLocked() ? "c000_multi_unlock" : "c000_multi_lock");
          if (linkMicController != null) {
            linkMicController.toggleLock(roomId, item);
          }
          EventTracker.getInstance().track(new EventTracker.AnalyticsEvent(event));
        }
      }
    };

    final CustomDialog menuDialog = new CustomDialog(this);
    menuDialog.setCanceledOnTouchOutside(true);
    menuDialog.show();

    // The single row reads unlock or lock to match the slot's current state.
    menuDialog.setSingleChoiceItems(
        new String[] {
            getString(item.isLocked() ? R.string.multi_union_unlock : R.string.multi_union_lock)
        }, -1, false);
    // The row listener is passed as the negative listener and the buttons are hidden, so tapping
    // the row is the only action.
    menuDialog.setNegativeListener(l);
    menuDialog.hideButtons();
  }

  public void setMicMuted(String userId, boolean mute) {
    LinkMicApi.updateRoomType(roomId, mute, userId,
        new NetworkManager.ErrorCallback() {
          @Override public void onError(int code, String message) {

          }

          @Override public void onComplete() {

          }
        });
  }

  private void showGiftDialogFor(int position, UserInfo user) {
    // The bottom layout and control view are hidden while the gift dialog shows; onRechargeRequest
    // makes them visible again.
    if (mainPageLayout != null) {
      mainPageLayout.setBottomLayoutVisibility(View.INVISIBLE);
    }

    if (livePresenter != null && livePresenter.getControlView() != null) {
      livePresenter.getControlView().setVisibility(View.INVISIBLE);
    }

    // A null user means the gift dialog targets the anchor.
    if (user == null) user = getAnchorUser();
    // A token is fetched only when none is cached; the reply arrives in onTranAuthSuccess or
    // onTranAuthFailed.
    if (user != null && !userTags.containsKey(user.getUserId())) {
      LinkMicApi.fetchTranAuthToken(roomId, user.getUserId(), this);
    }
    if (user != null) {
      linkMicPanel.showGiftDialog(position, 1, false, isMultiRoom(), user);
    }

    // pendingItem, once set by a slot tap, sets the dialog's audio mode from that slot's audio
    // state.
    if (pendingItem != null && linkMicPanel.getGiftDialog() != null) {
      linkMicPanel.getGiftDialog().setAudioMode(pendingItem.isAudioHidden());
    }

    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_multi_gift"));
  }

  @Override public boolean isStickerAllowed() {
    return false;
  }

  @Override public boolean isAnchorMode() {
    return isHostMode();
  }

  @Override public FragmentManager getFragmentManager2() {
    return getFragmentManager();
  }

  @Override public String getUserIcon(String uid) {
    // Returns the cached auth token, or null when none has arrived for this uid.
    return userTags != null ? userTags.get(uid) : "";
  }

  @Override public String getPlayerId(String uid) {
    // The anchor's own uid maps to this room; other users map to the room id stored on their slot.
    if (UserProfile.getInstance().isCurrentUser(uid)) {
      return roomId;
    }
    return multiUnionContainer != null ? multiUnionContainer.getRoomIdByUserId(uid) : null;
  }

  @Override public String getAnchorId() {
    return UserProfile.getInstance().getUserId();
  }

  @Override public UserInfo getAnchorUser() {
    return UserProfile.getInstance().toSummary();
  }

  @Override public void onRechargeRequest() {
    if (mainPageLayout != null) {
      mainPageLayout.setBottomLayoutVisibility(View.VISIBLE);
    }

    if (livePresenter != null && livePresenter.getControlView() != null) {
      livePresenter.getControlView().setVisibility(View.VISIBLE);
    }
  }

  @Override public void showLoading() {

  }

  @Override public void hideLoading() {

  }

  @Override public int getViewCount() {
    // Always -1 here.
    return -1;
  }

  @Override public void onBagItemClicked(GiftInfo info) {

  }

  @Override public GiftContract.GiftView getGiftView() {
    return linkMicPanel;
  }

  @Override public void onGiftStart() {

  }

  @Override public void onGiftFailed() {

  }

  @Override public void onGiftSendSuccess(GiftInfo gift, String message) {

  }

  @Override public void onTranAuthSuccess(String uid, String auth) {
    // The map is recreated if null before the token for uid is stored, replacing any older one.
    if (userTags == null) {
      userTags = new ConcurrentHashMap<>();
    }
    userTags.put(uid, auth);
  }

  @Override public void onTranAuthFailed(int code, String message) {

  }

  @Override public void onUnionLiveIndexAccept(String userId, int type, int index, String reason) {

  }
}
