/*
 * Runs the viewer side of a multi-guest live room, where an audience member applies to join, waits
 * for the anchor's answer, pushes their own camera stream into a window of a grid, and hangs up.
 * In multi rooms a grid container is placed over the anchor's shrunken video. Link-mic system
 * messages, parsed from JSON, update the waiting list held by UnionManager and the grid's
 * occupied, locked and audio windows. The Counter connectState tracks this viewer's progress: 0
 * when idle, 1 after the apply message, 2 when pushing starts at the accepted window, and 3 after
 * the SDK reports the push started. Together with the connecting flag it decides whether the
 * viewer may apply, and finish, hang-up, rejection and errors set it back to 0. The error type 2
 * given to LiveErrorController is the same value that onRetry and onErrorConfirmed treat as a push
 * error.
 */
package com.cs.glive.app.multiunion.player;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.bean.LiveRoomInfo;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.multiunion.common.a.UnionMessage;
import com.cs.glive.app.multiunion.common.a.UnionRoomState;
import com.cs.glive.app.multiunion.common.b.Counter;
import com.cs.glive.app.multiunion.common.b.UnionManager;
import com.cs.glive.app.multiunion.common.view.MultiUnionItem;
import com.cs.glive.app.multiunion.common.view.MultiUnionMainContainer;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.MultiBeautyDialog;
import com.cs.glive.dialog.WaitingUserListDialog;
import com.cs.glive.manager.ChatRoomManager;
import com.cs.glive.manager.LiveC2CMsgManager;
import com.cs.glive.manager.LiveErrorController;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.dialog.CustomDialog;
import com.gau.go.gostaticsdk.util.ScreenUtil;
import com.tencent.rtmp.ITXLivePushListener;

import java.util.List;

/**
 * Receives union manager callbacks, grid item clicks, C2C link-mic connect events and the beauty
 * dialog's apply action in one place; several of the connect callbacks are intentionally empty
 * here.
 */
public class MultiUnionPlayerActivity extends LivePlayerActivity implements UnionManager.ViewCallback,
        UnionManager.MembersListener, MultiUnionMainContainer.OnItemClickListener,
        LiveC2CMsgManager.UnionLiveConnectListener, MultiBeautyDialog.ApplyListener {

    /**
     * Grid of guest windows, created only for multi rooms, so every use checks it for null; window
     * 0 holds the anchor.
     */
    private MultiUnionMainContainer mainContainer;
    /**
     * Holds the applicant list; join and leave messages feed it, and the waiting-list dialog and
     * the room snapshot read or replace it.
     */
    private UnionManager presenter;
    private WaitingUserListDialog guestDialog;

    private ImageView cameraIcon;
    /**
     * Its count is what getViewCount returns, so checks like getViewCount() >= 2 mean this viewer
     * already has a window.
     */
    private Counter connectState = new Counter();
    private LiveErrorController pushHelper;
    private ITXLivePushListener pushListener;
    private CustomDialog confirmDialog;

    /**
     * Built on the first application and reused afterwards, so it writes into the stream fields of
     * the activity rather than keeping per-call state.
     */
    private LiveRoomApi.CreateRoomCallback connectCallback;
    /**
     * Filled from the created link-mic room: streamId holds the push URL used by setPlayStatus,
     * while streamName (FLV play URL) and streamToken (room id) are sent to the anchor by
     * reportPushStream.
     */
    private String streamId;
    private String streamName;
    private String streamToken;
    /**
     * True while the room-creation request is in flight; it blocks a second applyLinkMic and keeps
     * isWaitingForConnect false until the callback clears it.
     */
    private boolean connecting;

    /**
     * Status bar height when the layout is drawn under it, otherwise 0; used to place the grid and
     * again to convert its bottom in getContainerBottom.
     */
    private int getStatusBarOffset() {
        return hasStatusBarPadding ?
                DeviceInfo.getStatusBarHeight(this) : 0;
    }

    @Override
    protected void initVideoLayout() {
        super.initVideoLayout();

        if (isMultiRoom()) {
            presenter = new UnionManager(
                    this,
                    false);
            presenter.addListener(this);
            // Grid and anchor video share this top offset, e.g. a 72 px status bar plus 56 dp at
            // density 3 (168 px) gives 240 px.
            int topMargin = getStatusBarOffset() + ScreenUtil.dip2px(56.0F);
            mainContainer = new MultiUnionMainContainer(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = topMargin;
            // Index 1 puts the grid right after the first child of contentLayout, so it draws
            // above that child.
            contentLayout.addView(mainContainer, 1, layoutParams);

            // Window 0 represents the anchor: marked occupied so clicks and joins treat it as
            // taken, and transparent so the anchor video under it stays visible.
            MultiUnionItem ownerItem = mainContainer.getItemByIndex(0);
            if (ownerItem != null) {
                ownerItem.setUserInfo(getUserInfo());
                ownerItem.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
                ownerItem.setOccupied(true);
            }

            // Registered with both pager helpers so horizontal swipes on the grid are not treated
            // as room switches.
            addViewPagerConflictView(mainContainer);
            viewPagerHelper.addIgnoredView(mainContainer);
            layoutParams = (FrameLayout.LayoutParams) videoLayout.getLayoutParams();
            // The anchor video becomes a square one third of the screen width, e.g. 360 px on a
            // 1080 px screen, at the grid's top margin so it fills window 0.
            layoutParams.width = ScreenUtil.screenWidth / 3;
            layoutParams.height = ScreenUtil.screenWidth / 3;
            layoutParams.topMargin = topMargin;
            videoLayout.setLayoutParams(layoutParams);
            rootLayout.setBackgroundResource(R.drawable.bg_guardian_multi_union_live);

            cameraIcon = rootView.findViewById(R.id.btn_multi_union_menu_camear);
        } else {
            // Outside multi mode the grid is dropped from the conflict list and the reference is
            // cleared, so all later null checks skip grid work.
            if (mainContainer != null) {
                removeViewPagerConflictView(mainContainer);
                mainContainer = null;
            }
            rootLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_live_play_bg));
        }

        // Registers this activity with LiveHelper; finish and onDestroy clear the registration
        // again.
        LiveHelper.getInstance().setPlayerActivity(this);
    }

    @Override
    protected void bindRoomData() {
        super.bindRoomData();
        // Repeats the window 0 setup because room data can arrive after the layout is built, and
        // adds the anchor's contribution value, or 0 when there is no room info.
        if (mainContainer != null) {
            MultiUnionItem ownerItem = mainContainer.getItemByIndex(0);
            if (ownerItem != null) {
                ownerItem.setUserInfo(getUserInfo());
                ownerItem.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
                ownerItem.setOccupied(true);
                ownerItem.addRecGift(roomInfo == null
                        ? 0L
                        : roomInfo.getContributeValue()
                );
            }
        }
    }

    @Override
    public String getPlayerId(String userId) {
        // Only a user id equal to the room id goes to the base player; any other id, empty
        // included, is looked up in the grid, and without a grid the result is null.
        if (TextUtils.isEmpty(userId) || !userId.equals(getRoomId())) {
            return mainContainer != null
                    ? mainContainer.getRoomIdByUserId(userId)
                    : null;
        }

        return super.getPlayerId(userId);
    }

    @Override
    protected void setPagerConflictEnabled(boolean value) {
        super.setPagerConflictEnabled(value);
        // Mirrors the base flag: enabling pager conflicts takes the grid out of the conflict list,
        // disabling puts it back.
        if (value) {
            removeViewPagerConflictView(mainContainer);
        } else {
            addViewPagerConflictView(mainContainer);
        }
    }

    @Override
    public void onPageChanged(int initPos) {
        super.onPageChanged(initPos);
        if (mainContainer != null) {
            // Switching to another room clears every guest window of the previous one.
            mainContainer.resetItems();
        }
    }

    @Override
    public void onRetry(int errorType) {
        // 2: push error
        if (errorType != 2) {
            super.onRetry(errorType);
        } else {
            // Instead of the base retry, a push error restarts the push item after 2 seconds; grid
            // and push item are looked up again when the delay ends, since either may be gone by
            // then.
            mainView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mainContainer != null) {
                        MultiUnionItem pushItem = mainContainer.getPushItem();
                        if (pushItem != null) {
                            pushItem.restartPush();
                        }
                    }
                }
            }, 2000L);
        }
    }

    @Override
    public void onErrorConfirmed(int errorType) {
        // Confirming a push error ends the session, sending an empty hang-up command and stopping
        // the local push.
        if (errorType != 2) {
            super.onErrorConfirmed(errorType);
        } else {
            // 关闭连麦
            endLinkMic("", true);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // A count of 1 means only an application is pending, so it is cancelled; 2 or more means
        // the viewer holds a window, so the session is hung up.
        if (1 == getViewCount()) {
            quitLastGroup();
        } else if (getViewCount() >= 2) {
            endLinkMic("", true);
        }

        // 数据清空
        if (mainContainer != null) {
            mainContainer.resetItems();
        }
        if (presenter != null) {
            // Detaches this activity from the union manager before the global LiveHelper reference
            // is cleared.
            presenter.clearListeners();
        }
        // Makes sure the count is 0 even on the path where no branch above reset it.
        connectState.reset();

        LiveHelper.getInstance().setPlayerActivity((MultiUnionPlayerActivity)null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Also cleared here, covering destruction that does not pass through finish.
        LiveHelper.getInstance().setPlayerActivity((MultiUnionPlayerActivity)null);
    }

    @Override
    public void dismissAllDialogs(String... exceptTags) {
        super.dismissAllDialogs(exceptTags);
        // Also closes the disconnect confirmation created by loadStickerData.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    @Override
    public void leaveRoom() {
        super.leaveRoom();

        if (mainContainer != null) {
            mainContainer.resetItems();
        }
        // Unlike finish, leaving the room only drops local state and sends no cancel or hang-up.
        connectState.reset();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.multi_union_btn:
                // The tag comes from setPlayStatusIdle: false means connected, so the tap asks to
                // confirm disconnecting; true means idle, so the tap opens the waiting list.
                boolean multiStart = (Boolean)v.getTag();
                if (!multiStart) {
                    loadStickerData();
                } else {
                    // With a count of 2 or more the viewer already has a window, so the list is
                    // not opened.
                    if (getViewCount() >= 2) {
                        return;
                    }
                    showMainPage();
                    // 内部日志
                    EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("c000_multi_join"));
                }
                break;
            case R.id.btn_multi_union_menu_camear:
                // Throttled so quick repeated taps do not send several toggle requests.
                if (!ActionThrottle.getInstance().tryAcquire()) {
                    return;
                }
                toggleCamera();
                // 内部日志
                EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("c000_live_multi_mai"));
                break;
            case R.id.btn_multi_union_menu_reversal:
                switchCamera();
                // 内部日志
                EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("c000_live_multi_camer"));
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void exitWithResult(int groupLen) {}

    /**
     * Handles a room-type change for one window: flips that window's audio state and shows the
     * no-camera icon for type AUDIO, the camera icon for anything else.
     */
    private void updateCameraIcon(UnionMessage unionMsg) {
        if (mainContainer != null) {
            MultiUnionItem unionItem = mainContainer.getItemByIndex(unionMsg.getWindowPos());
            if (unionItem != null) {
                unionItem.toggleAudio();
            }
            if (cameraIcon != null) {
                boolean isAudioMode = "AUDIO".equals(unionMsg.getLinkMicRoomType());
                cameraIcon.setImageResource(isAudioMode ?
                        R.drawable.ic_live_nocam :
                        R.drawable.ic_live_cam);
            }
        }
    }

    /**
     * Asks the anchor to toggle the camera of this viewer's window, sending the opposite of its
     * current audio-hidden flag; the window itself is flipped later by updateCameraIcon when an
     * ALTER_LINK_MIC_ROOM_TYPE message arrives.
     */
    private void toggleCamera() {
        if (mainContainer != null) {
            MultiUnionItem pushItem = mainContainer.getPushItem();
            if (pushItem != null) {
                LiveC2CMsgManager.getInstance()
                        .sendToggleCamera(getAnchorUserId(),
                                pushItem.getIndex(),
                                !pushItem.isAudioHidden());
            }
        }
    }

    private void switchCamera() {
        if (mainContainer != null) {
            MultiUnionItem pushItem = mainContainer.getPushItem();
            if (pushItem != null) {
                pushItem.switchCamera();
            }
        }
    }

    @Override
    public void onUnionLiveIndexLocked(String userId, int pos) {}

    private void setItemLocked(int winPos, boolean locked) {
        if (mainContainer == null) {
            return;
        }
        // Positions without a window are ignored, so lock or unlock messages for unknown indexes
        // have no effect.
        MultiUnionItem unionItem = mainContainer.getItemByIndex(winPos);
        if (unionItem == null) {
            return;
        }
        unionItem.setLocked(locked);
    }

    private void addConnectingUser(UnionMessage unionMsg) {
        // For this viewer only the menu switches to the connected state, because setPlayStatus
        // already fills its window. For other users, an AUDIO window is switched to audio before
        // the message is applied to the grid.
        if (UserProfile.getInstance().isCurrentUser(unionMsg.getUserId())) {
            setPlayStatusIdle(false);
            // 内部日志
            EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("a000_live_multi"));
            return;
        }
        if (mainContainer == null) {
            return;
        }
        if ("AUDIO".equals(unionMsg.getLinkMicRoomType())) {
            MultiUnionItem unionItem = mainContainer.getItemByIndex(unionMsg.getWindowPos());
            if (unionItem != null) {
                unionItem.toggleAudio();
            }
        }
        mainContainer.applyUnionInfo(unionMsg);
    }

    private void removeConnectingUser(UnionMessage unionMsg) {
        if (UserProfile.getInstance().isCurrentUser(unionMsg.getUserId())) {
            // Own removal stops the push and resets the count unless nothing is in progress, that
            // is count 0 with no pending room request.
            if (!isWaitingForConnect()) {
                pauseLinkMicPush();
            }
            return;
        }
        // 移除连麦中列表
        if (linkedUsers != null) {
            // Another user's removal drops them from the linked list and frees the window at the
            // message's position.
            linkedUsers.remove(unionMsg.getUserId());
        }
        if (mainContainer != null) {
            mainContainer.unbindItem(unionMsg.getWindowPos());
        }
    }

    /**
     * 申请发起连麦
     */
    public void applyLinkMic() {
        // Allows one application at a time: rejected while a room request is pending or while the
        // counter shows any step, e.g. an already sent application (1).
        if (connecting || !connectState.isZero()) {
            return;
        }

        connecting = true;
        if (connectCallback == null) {
            connectCallback = new LiveRoomApi.CreateRoomCallback() {
                @Override
                public void onSuccess(LiveRoomInfo info) {
                    // Stores the room's push URL, FLV URL and room id before sending the apply
                    // message, so setPlayStatus and reportPushStream find them once the anchor
                    // accepts.
                    streamId = info.getPushUrl();
                    streamName = info.getPlayFlvUrl();
                    streamToken = info.getRoomId();
                    onLinkMicRoomCreated();
                    connecting = false;
                }

                @Override
                public void onError(int errorCode, String errorMsg, Object data) {
                    // Only LIVE_FORBIDDEN shows a message; every error clears the pending flag so
                    // the viewer can apply again.
                    switch (errorMsg) {
                        case "LIVE_FORBIDDEN":
                            ToastUtils.showToastRes(R.string.forbid_linkMic_live_tip);
                            break;
                        default:
                            break;
                    }

                    connecting = false;
                }
            };
        }
        // Requests a link-mic room under this group, titled with the connect string, with link-mic
        // enabled and union features disabled.
        LiveRoomApi.createRoom(new LiveRoomInfo.Builder(
                getGroupId(),
                getString(R.string.connect),
                "",
                "").setLinkMicEnabled(true)
                .setUnionLiveEnabled(false)
                .setSupportsUnion(false), connectCallback);
    }

    /**
     * Sends the application to this room and sets the counter to exactly 1, whatever it held
     * before.
     */
    private void onLinkMicRoomCreated() {
        LiveC2CMsgManager.getInstance().sendLinkMicApply(getRoomId());
        connectState.reset();
        connectState.increment();
    }

    /**
     * 停止连麦协议下发
     */
    public void quitLastGroup() {
        // Cancels the application with the anchor, removes this user from the local waiting list
        // with timestamp -1 and resets the count; used for abandoned or late-accepted
        // applications.
        LiveC2CMsgManager.getInstance().sendLinkMicCancel(getRoomId(), "");
        removeWaitingUser(UserProfile.getInstance().getUserId(), -1L);
        connectState.reset();
    }

    /**
     * 关联播放者信息至主播
     */
    public void reportPushStream() {
        // Tells the anchor which window this viewer pushes to, along with the stream name and
        // token. Nothing is sent without a grid or a pushing window. It is called only when the
        // count is exactly 2, so once per push session.
        if (mainContainer == null) {
            return;
        }
        int winPos = -1;
        MultiUnionItem pushItem = mainContainer.getPushItem();
        if (pushItem != null) {
            winPos = pushItem.getIndex();
        }
        if (winPos != -1) {
            LiveC2CMsgManager.getInstance().sendPushStreamInfo(
                    getRoomId(), winPos,
                    streamName, streamToken);
        }
    }

    /**
     * The command string is sent as the hang-up payload; endLinkMic passes its message here, often
     * an empty string.
     */
    public void sendLinkMicCommand(String cmd) {
        if (mainContainer == null) {
            return;
        }
        int winPos = -1;
        MultiUnionItem pushItem = mainContainer.getPushItem();
        if (pushItem != null) {
            winPos = pushItem.getIndex();
        }
        if (winPos != -1) {
            LiveC2CMsgManager.getInstance().sendLinkMicHangUp(
                    getRoomId(), winPos, cmd);
        }
    }

    @Override
    public void onUnionLiveConnectType(String userId, int pos, boolean isAudioMode) {}

    @Override
    public void onUnionLiveSlot(String userId, int pos, String action, String type, UserInfo audience) {}

    @Override
    public void onUnionLiveUserInfo(String pubUserId, UserInfo audience) {}

    @Override
    public void onUnionLivePlayExtra(String userId, String playExtra) {}

    @Override
    public void onUnionLiveExtraConnect(String userId, String extra) {
        // Ignores kicks addressed to another room (a non-empty user id different from the room id)
        // and does nothing while no session is in progress.
        if (!TextUtils.isEmpty(userId) && !userId.equals(getRoomId())) {
            return;
        }
        if (connectState.isZero()) {
            return;
        }

        // Ends locally with a kick toast, without notifying the server.
        endLinkMic(getString(R.string.multi_union_live_kick_toast), false);
    }

    /**
     * Starts pushing at the accepted window: shows this user's summary there, pushes to streamId
     * with the shared listener and raises the count from 1 to 2; without a grid the count stays
     * unchanged.
     */
    private void setPlayStatus(int index) {
        if (pushListener == null) {
            pushListener = new PushListener();
        }
        if (mainContainer != null) {
            MultiUnionItem pushItem = mainContainer.getItemByIndex(index);
            if (pushItem != null) {
                pushItem.setUserInfo(UserProfile.getInstance().toSummary());
            }
            mainContainer.startPushAt(index, streamId, null, pushListener);
            connectState.increment();
        }
    }

    /**
     * Stops the push, logs which camera was in use ("1" front, "2" otherwise), returns the menu to
     * idle and resets the count to 0.
     */
    private void pauseLinkMicPush() {
        if (mainContainer != null) {
            MultiUnionItem pushItem = mainContainer.getPushItem();
            if (pushItem != null) {
                pushItem.stopPush();
                // 内部日志
                EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("t000_live_multi_camer")
                        .setParam(pushItem.isFrontCamera() ? "1" : "2")
                );
            }
        }
        setPlayStatusIdle(true);
        connectState.reset();
    }

    /**
     * Handles a rejection: two known reasons map to toasts and any other reason shows nothing; the
     * count is reset either way so the viewer may apply again.
     */
    private void handlePreviewSchedule(String data) {
        String toastMsg = null;
        switch (data) {
            case "multi_reject_reason_click":
                toastMsg = getString(R.string.multi_union_toast_out_of_waiting);
                break;
            case "multi_reject_reason_less_than_interval":
                toastMsg = getString(R.string.multi_union_toast_too_frequently);
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(toastMsg)) {
            ToastUtils.showToast(toastMsg);
        }
        connectState.reset();
    }

    /**
     * With notifyServer the message goes out as the hang-up command; otherwise a non-empty message
     * is only shown as a toast. Both paths then stop pushing locally.
     */
    private void endLinkMic(String msg, boolean notifyServer) {
        if (notifyServer) {
            sendLinkMicCommand(msg);
        } else if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(msg);
        }
        pauseLinkMicPush();
    }

    @Override
    public int getViewCount() {
        return connectState.getCount();
    }

    @Override
    public void onUnionLiveIndexOnly(String userId, int pos) {}

    @Override
    public boolean isWaitingForConnect() {
        // Idle means no step counted and no room request pending; showBeautyDialog and
        // removeConnectingUser depend on this.
        return connectState.isZero() && !connecting;
    }

    @Override
    public void onItemClick(MultiUnionItem item) {
        // While the mic is busy, no window can be chosen. Empty windows, the viewer's own window
        // and occupied windows without user info ignore the click; any other window gets a border
        // and is passed to setLinkMicEnabled.
        if (isMicBusy()) {
            showBusyTip();
            return;
        }
        if (item != null && item.isOccupied()) {
            UserInfo userInfo = item.getUserInfo();
            if (userInfo == null || UserProfile.getInstance().isCurrentUser(userInfo.getUserId())) {
                return;
            }
            if (mainContainer != null) {
                mainContainer.showBorderAt(item.getIndex());
            }
            setLinkMicEnabled(-1, userInfo, 1);
        }
    }

    @Override
    public void onUnionLiveIndexAccept(String userId, int winPos, int respType, String msg) {
        // Only answers for this room, or with no user id, are handled.
        if (!TextUtils.isEmpty(userId) && !userId.equals(getRoomId())) {
            return;
        }

        switch (respType) {
            // accepted
            case 1:
                // An acceptance that arrives after the viewer backed out (count 0) cancels the
                // application instead of starting a push.
                if (connectState.isZero()) {
                    quitLastGroup();
                    return;
                }
                LiveC2CMsgManager.getInstance().onRequestingNumber(userId, winPos);
                ChatRoomManager.getInstance().sendFreezeNotice("");
                // Pushing begins only after the freeze notice is sent, and the waiting-list dialog
                // is closed once the viewer has a window.
                setPlayStatus(winPos);
                if (guestDialog != null && guestDialog.isAdded()) {
                    guestDialog.dismiss();
                }
                break;
            // rejected
            case 2:
                handlePreviewSchedule(msg);
                if (guestDialog != null) {
                    guestDialog.updateApplyButton();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onApply() {
        applyLinkMic();
    }

    @Override
    public void displayTip(String err) {}

    @Override
    public void displayMessage(String text) {}

    @Override
    protected void applyRoomState(UnionRoomState state) {
        if (state == null) {
            return;
        }
        // Applies a room snapshot: locks every listed window, replaces the waiting list, then
        // places each connecting user, this viewer included, through the same path as join
        // messages.
        List<Integer> indices = state.getLockedWindowPos();
        if (indices != null && !indices.isEmpty()) {
            for (Integer index : indices) {
                setItemLocked(index, true);
            }
        }

        List<UserInfo> waitingList = state.getWaitingList();
        if (presenter != null) {
            presenter.setMembers(waitingList);
        }
        if (waitingList != null) {
            exitWithResult(waitingList.size());
        }

        List<UnionMessage> connectingList = state.getConnectingList();
        if (connectingList != null && !connectingList.isEmpty()) {
            for (UnionMessage unionMsg : connectingList) {
                addConnectingUser(unionMsg);
            }
        }
    }

    @Override
    public void onMembersChanged(List<UserInfo> userInfoList) {
        // While this viewer holds a window, waiting-list changes are ignored here.
        if (getViewCount() >= 2) {
            return;
        }
        if (userInfoList != null) {
            exitWithResult(userInfoList.size());
        }
    }

    @Override
    public void showLoading() {
        // Reused as entry points: showLoading offers the beauty dialog for applying, and
        // hideLoading cancels a pending application.
        showBeautyDialog();
    }

    @Override
    public void hideLoading() {
        quitLastGroup();
    }

    private class PushListener implements ITXLivePushListener {

        @Override
        public void onPushEvent(int i, Bundle bundle) {
            LogUtils.log("MultiUnionPushListener", "onPushEvent event = " + i
                    + "||| bundle = " + bundle.toString());
            // A network disconnect goes to a push-error controller created lazily with type 2. A
            // push start reports the stream on its first occurrence and resets that controller's
            // timer.
            switch (i) {
                // network disconnected
                case -1307:
                    if (pushHelper == null) {
                        pushHelper = new LiveErrorController(
                                MultiUnionPlayerActivity.this,
                                2);
                    }
                    pushHelper.handleError();
                    break;
                // push started
                case 1002:
                    if (getViewCount() == 2) {
                        reportPushStream();
                    }
                    if (pushHelper != null) {
                        pushHelper.resetTimer();
                    }
                    // Moves the count from 2 to 3, so later push-start events no longer report the
                    // stream.
                    connectState.increment();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onNetStatus(Bundle bundle) {}
    }

    public void showBeautyDialog() {
        // Shown only when idle; its apply action reaches applyLinkMic through onApply.
        if (isWaitingForConnect()) {
            MultiBeautyDialog.showDialog(getFragmentManager(), this);
        }
    }

    public void loadStickerData() {
        // Shows the disconnect confirmation; confirming hangs up with the server notified,
        // cancelling only closes the dialog.
        if (SystemHelper.isActivityAlive(this)) {
            confirmDialog = new CustomDialog(this);
            confirmDialog.show();
            confirmDialog.addTitleAndMessage((CharSequence) getString(R.string.live_remind),
                    (CharSequence) getString(R.string.multi_union_guest_disconnect_confirm_tips));
            confirmDialog.setCanceledOnTouchOutside(true);
            confirmDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endLinkMic("", true);
                    // 内部日志
                    EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("c000_live_multi_close"));
                }
            });

            confirmDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
        }
    }

    public void showMainPage() {
        // One waiting-list dialog instance is reused and handed the manager so it shows the
        // current applicants.
        if (guestDialog == null) {
            guestDialog = new WaitingUserListDialog();
        }
        guestDialog.showDialog(
                getFragmentManager(),
                getRoomId(),
                anchorId,
                presenter);
    }

    private void addWaitingUser(UserInfo userInfo, long timestamp) {
        if (presenter != null) {
            presenter.addMember(userInfo, timestamp);
        }
    }

    private void removeWaitingUser(String userId, long timestamp) {
        if (presenter != null) {
            presenter.removeMember(userId, timestamp);
        }
    }

    @Override
    public void onSystemMessage(String action, String data, long timestamp) {
        // Link-mic actions are handled here; every other action goes to the base class.
        if ("MULTI_CLIENT_LINK_MIC".equals(action)) {
            LogUtils.logMethod("MultiUnionPlayerActivity", "onReceiveSystemMsg", "type = "
                    + action + "||||data = " + data);
            handleLinkMicMessage(data, timestamp);
        } else {
            super.onSystemMessage(action, data, timestamp);
        }
    }

    private void handleLinkMicMessage(String data, long timestamp) {
        UnionMessage unionMsg = GsonUtils.fromJson(data, UnionMessage.class);
        // Data that does not parse into a UnionMessage is dropped.
        if (unionMsg == null) {
            return;
        }
        switch (unionMsg.getMsgType()) {
            case "JOIN_WAITING_LIST":
                addWaitingUser(UnionMessage.toUserInfo(unionMsg), timestamp);
                break;
            case "LEAVE_WAITING_LIST":
            case "REFUSED_TO_CONNECT":
                removeWaitingUser(unionMsg.getUserId(), timestamp);
                break;
            case "JOIN_CONNECTING_LIST":
                // Joining the connecting list first removes the user from the waiting list.
                removeWaitingUser(unionMsg.getUserId(), timestamp);
                addConnectingUser(unionMsg);
                break;
            case "LEAVE_CONNECTING_LIST":
                removeConnectingUser(unionMsg);
                break;
            case "LOCK_WINDOW_POS":
                setItemLocked(unionMsg.getWindowPos(), true);
                break;
            case "UNLOCK_WINDOW_POS":
                setItemLocked(unionMsg.getWindowPos(), false);
                break;
            case "ALTER_LINK_MIC_ROOM_TYPE":
                updateCameraIcon(unionMsg);
                break;
            default:
                break;
        }
    }

    /**
     * Switches the menu between idle (true) and connected (false). The button tag it sets is what
     * onClick reads. The camera and switch buttons are visible only while connected, and the
     * camera icon is reset each time.
     */
    private void setPlayStatusIdle(boolean enable) {
        View multiUnionBtn = findViewById(R.id.multi_union_btn);
        if (multiUnionBtn != null) {
            multiUnionBtn.setTag(enable);
        }
        ImageView ivMultiIcon = findViewById(R.id.iv_multi_icon);
        if (ivMultiIcon != null) {
            ivMultiIcon.setImageResource(enable
                    ? R.drawable.ic_multiguest
                    : R.drawable.ic_common_close);
        }
        TextView tvMultiGuest = findViewById(R.id.tv_multi_guest);
        if (tvMultiGuest != null) {
            tvMultiGuest.setText(enable
                    ? R.string.multi_live_title
                    : R.string.multi_union_disconnect);
        }
        View cameraView = findViewById(R.id.btn_multi_union_menu_camear);
        if (cameraView != null) {
            ((ImageView)cameraView).setImageResource(R.drawable.ic_live_cam);
            cameraView.setVisibility(enable ?
                    View.GONE : View.VISIBLE);
        }
        View switchView = findViewById(R.id.btn_multi_union_menu_reversal);
        if (switchView != null) {
            switchView.setVisibility(enable ?
                    View.GONE : View.VISIBLE);
        }
    }

    public int getContainerBottom() {
        if (mainContainer != null) {
            // Grid bottom minus the status bar offset, e.g. bottom 900 with a 72 px offset gives
            // 828; returns 0 without a grid.
            return mainContainer.getBottom() - getStatusBarOffset();
        }
        return 0;
    }
}
