/*
 * Drives one anchor's side of a union (PK) broadcast: inviting or being invited by another room
 * through C2C messages, switching the screen to a split layout with the opponent's stream and a
 * score panel, and tearing it down. Shared flags carry the state: unionStarted is set when an
 * invite goes out, inUnion while the split layout shows, unionEnded once a result is shown. Peer
 * messages enter through receiveInvite, onInviteResult, onInviteCancelled, onUnionClosed and
 * onUnionScoreUpdate. stopUnionLive restores the layout and reports the close to the server
 * through reportUnionClose.
 */
package com.cs.glive.app.union;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cs.glive.R;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.app.live.bean.LiveRoomSummary;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.payload.PkSession;
import com.cs.glive.app.live.view.PkDiamondCompeteLayout;
import com.cs.glive.app.live.view.UnionLivePlayerVideoLayout;
import com.cs.glive.app.config.UnionConfig;
import com.cs.glive.common.CommonConfig;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.UnitedLiveInvitedDialog;
import com.cs.glive.dialog.UnitedLiveInvitingDialog;
import com.cs.glive.dialog.UnitedLiveListDialog;
import com.cs.glive.manager.ChatRoomManager;
import com.cs.glive.manager.LiveC2CMsgManager;
import com.cs.glive.network.ResponseCallback;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.UnitedLiveCountDownLayout;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import org.json.JSONObject;

/**
 * Description: 负责 PK 时的流程管理和具体动作
 */
public class PkUnionAnchorManager {

    /**
     * Supplies the views, stream details, fragment manager and presenter used throughout.
     */
    private LivePublisherActivity activity;

    /**
     * 正在与之联播的对象
     */
    private UserInfo currentUnion;

    private boolean unionStarted;
    /**
     * Set when the peer ends before the union is live; a later accepted response then skips
     * startUnionLive and only clears this flag.
     */
    private boolean finishPending;
    /**
     * Opponent whose finish message has been sent but not yet confirmed; cleared on success, and
     * closeUnion sends to it again.
     */
    private UserInfo closingUnion;
    /**
     * Last operation chosen in reportUnionClose, true for OPEN; it also gates the score sync in
     * tickHeartbeat.
     */
    private boolean opening;
    /**
     * Room invited by sendInvite; onInviteResult turns away responses from any other room.
     */
    private String pendingRoomId;
    /**
     * Stream id from the invite, handed to startUnionLive and on to playerLayout.startPlay.
     */
    private String opponentId;
    /**
     * Room id returned with an invite response; reportUnionClose calls the server only when it is
     * set.
     */
    private String unionRoomId;
    private UnitedLiveInvitedDialog matchDialog;
    private UnitedLiveInvitingDialog inviteDialog;
    private UnitedLiveListDialog waitDialog;
    /**
     * Room whose server CLOSE update is still outstanding; closeUnion sends CLOSE for it again
     * until a callback clears it.
     */
    private String updatingRoomId;
    /**
     * 标记用户是否取消响应过邀请
     **/
    private boolean inviteCancelled;

    /**
     * 用来标记当前是否正在联播
     */
    private boolean inUnion;

    /**
     * -1 means not measuring; set when the punishment countdown ends and used for the link-mic
     * duration event.
     */
    private long countdownStartTime = -1;

    /**
     * Running total built up by updateLiveDuration, shown as own score and sent on the heartbeat.
     */
    private long elapsedTime;

    /**
     * 最高钻石数
     */
    private long peakScore;

    private UnionLivePlayerVideoLayout playerLayout;
    private PkDiamondCompeteLayout competeLayout;

    /**
     * Timed PK length in minutes, 0 meaning untimed; cleared on decline, on cancel and on every
     * stop.
     */
    private int countdownMinutes;

    /**
     * Set once a result is shown; it freezes score updates and changes how a close is reported to
     * the server.
     */
    private boolean unionEnded;

    /**
     * 防止接口并发的
     **/
    private boolean matchInProgress;
    private LiveRoomApi.RoomDetailCallback roomStatusListener;

    public PkUnionAnchorManager(LivePublisherActivity activity) {
        this.activity = activity;
    }

    private <T extends View> T findView(int id) {
        return activity.findViewById(id);
    }

    private String getStringRes(int id) {
        return activity.getString(id);
    }

    /**
     * Inflates both stubs only once; an inflated stub is removed from the hierarchy, so a second
     * findView would return null, hence the check on playerLayout.
     */
    private void ensureViews() {
        if (null == playerLayout) {
            ((ViewStub) findView(R.id.union_play_video_layout_stub)).inflate();
            ((ViewStub) findView(R.id.pk_diamond_compete_layout_stub)).inflate();

            playerLayout = findView(R.id.union_play_video_layout);
            competeLayout = findView(R.id.pk_diamond_compete_layout);
        }
    }

    /**
     * Sends again whatever an earlier teardown left unconfirmed: a finish message to closingUnion
     * and a CLOSE update for updatingRoomId. The first is cleared only by its success callback,
     * the second by either callback.
     */
    public void closeUnion() {
        if (null != closingUnion) {
            LiveC2CMsgManager.getInstance()
                    .sendUnionLiveWithCallback(closingUnion.getUserId(),
                            "union_finish_reason_others", new LiveC2CMsgManager
                                    .SendCallback() {
                                @Override
                                public void onSuccess() {
                                    closingUnion = null;
                                    LogUtils.logDebug("PkUnionAnchorMainManager", "sendUnionLiveFinishMsg Success!!!");
                                }

                                @Override
                                public void onFailure() {
                                    LogUtils.logDebug("PkUnionAnchorMainManager", "sendUnionLiveFinishMsg Fail!!!");
                                }
                            });
        }

        if (!TextUtils.isEmpty(updatingRoomId)) {
            // Replaces whatever callback updateCallback held; this one clears updatingRoomId on
            // success and on error alike.
            updateCallback = new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    updatingRoomId = null;
                    LogUtils.logDebug("PkUnionAnchorMainManager", "update union live success!");
                }

                @Override
                public void onError(int i, String s, Object... objects) {
                    updatingRoomId = null;
                    LogUtils.logDebug("PkUnionAnchorMainManager", "update union live fail!");
                }
            };

            LiveRoomApi.unionLive("CLOSE", updatingRoomId, 0, true,
                    "", updateCallback);
        }
    }

    /**
     * Outstanding closes are flushed first, then the call is refused while an earlier invite or
     * union is still marked started.
     */
    public void sendInvite(String anotherRoomId) {
        closeUnion();

        if (unionStarted) {
            return;
        }

        String pushStreamInfo;
        // Link-mic play type 5 sends the stream key; every other type sends the push server IP.
        if (5 == CommonConfig.anchorPrivileges.getLinkMicPlayType()) {
            pushStreamInfo = activity.getStreamKey();
        } else {
            pushStreamInfo = activity.getPushServerIp();
        }
        LiveC2CMsgManager.getInstance()
                .sendUnionLiveInvite(anotherRoomId, pushStreamInfo, countdownMinutes > 0 ? countdownMinutes : 0);
        pendingRoomId = anotherRoomId;

        unionStarted = true;
        finishPending = false;
    }

    /**
     * If the inviter has already cancelled, the cancel flag is used up and nothing is sent;
     * otherwise answer with action 1 and start the union with the opponent and stream id stored by
     * receiveInvite.
     */
    public void acceptInvite(String roomId) {
        if (inviteCancelled) {
            inviteCancelled = false;
            return;
        }

        String pushStreamInfo;
        if (5 == CommonConfig.anchorPrivileges.getLinkMicPlayType()) {
            pushStreamInfo = activity.getStreamKey();
        } else {
            pushStreamInfo = activity.getPushServerIp();
        }
        LiveC2CMsgManager.getInstance()
                .sendUnionLiveResponse(roomId, 1
                        , pushStreamInfo, activity.getRoomId(), "");
        startUnionLive(currentUnion, opponentId);
    }

    /**
     * finishPending is set first so that a late acceptance in onInviteResult does not start the
     * union; a union that is already live is stopped without a finish message and the flag is
     * cleared at once.
     */
    public void endUnionByPeer(String rid, String reason) {
        LiveC2CMsgManager.getInstance()
                .sendUnionLiveExtra(rid, reason);

        finishPending = true;
        if (inUnion) {
            stopUnionLive(false, "");
            finishPending = false;
        } else {
            pendingRoomId = null;
            if (unionStarted) {
                unionStarted = false;
            }
        }
    }

    /**
     * Action 2 is the rejection answer and carries only the reason, no stream or room.
     */
    public void declineInvite(String roomId, String reason) {
        LiveC2CMsgManager.getInstance()
                .sendUnionLiveResponse(roomId, 2
                        , "", "", reason);
        clearCountdown();
    }

    public void clearCountdown() {
        countdownMinutes = 0;
    }

    /**
     * Zero and negative values both mean no countdown.
     */
    public void setCountdownMinutes(int min) {
        if (min > 0) {
            countdownMinutes = min;
        } else {
            countdownMinutes = 0;
        }
    }

    /**
     * Needs a non-null opponent and an existing pusher view; otherwise nothing changes, inUnion
     * included.
     */
    public void startUnionLive(UserInfo another, String unionId) {
        if (null != another && activity.getPusherVideoView() != null) {
            ensureViews();

            if (null != playerLayout && null != competeLayout) {
                inUnion = true;
                View view = findView(R.id.btn_sound_effect);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                unionEnded = false;

                activity.getMainContainer().setBackgroundColor(ContextCompat.getColor(activity, R.color.color_live_play_bg));

                FrameLayout.LayoutParams fl =
                        (FrameLayout.LayoutParams) activity.getPusherVideoView().getLayoutParams();
                // Each stream gets half the screen width and a height scaled by sizeScale, e.g. a
                // 1080 px wide screen gives 540 px per stream.
                int width = DeviceInfo.getScreenWidth(activity) / 2;
                int height = (int) (width * UnionLivePlayerVideoLayout.sizeScale);
                int marginTop =
                        activity.getResources().getDimensionPixelSize(R.dimen.play_video_land_top);
                if (null != fl) {
                    fl.topMargin = marginTop;
                    fl.width = width;
                    fl.height = height;
                    activity.getPusherVideoView().setLayoutParams(fl);
                }

                fl = (FrameLayout.LayoutParams) playerLayout.getLayoutParams();
                if (null != fl) {
                    fl.topMargin = marginTop;
                    fl.width = width;
                    fl.height = height;
                    playerLayout.setLayoutParams(fl);
                }

                fl = (FrameLayout.LayoutParams) competeLayout.getLayoutParams();
                if (null != fl) {
                    // The score panel starts 28 dp below the video top and, since its height is
                    // the video height minus 28 dp plus 40 dp, ends 40 dp below the video bottom.
                    fl.topMargin = marginTop + ScreenUtil.dip2px(28.0F);
                    fl.height = height - ScreenUtil.dip2px(28.0F) + ScreenUtil.dip2px(40.0F);
                    competeLayout.setLayoutParams(fl);
                }

                playerLayout.setUnionAnchorInfo(another);
                playerLayout.showLoading();
                playerLayout.setVisibility(View.VISIBLE);

                playerLayout.startPlay(unionId);

                // Scores restart from zero for every union.
                elapsedTime = 0;
                peakScore = 0;
                competeLayout.reset();
                // The VS view is shown only for a timed union.
                if (countdownMinutes > 0) {
                    competeLayout.setUnionVsViewVisibility(View.VISIBLE);
                }
                competeLayout.setVisibility(View.VISIBLE);

                AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                animation.setDuration(250);

                competeLayout.startAnimation(animation);
            }
        }
    }

    /**
     * Does nothing unless the split layout is showing. Restores full-screen video, reports the
     * close to the server, optionally sends the finish message to the opponent, then resets the
     * invite, countdown and timing state.
     */
    @SuppressWarnings ("WeakerAccess")
    public void stopUnionLive(boolean sendUnionFinishMessage, String finishReason) {
        if (inUnion && activity.getPusherVideoView() != null && null != playerLayout && null != competeLayout) {
            activity.getMainContainer().setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

            competeLayout.setVisibility(View.GONE);
            playerLayout.setVisibility(View.GONE);
            playerLayout.stopPlay(true);

            // Must run before currentUnion, pendingRoomId, unionStarted and countdownMinutes are
            // reset below, because reportUnionClose reads all of them.
            reportUnionClose(false, sendUnionFinishMessage, finishReason);

            FrameLayout.LayoutParams fl =
                    (FrameLayout.LayoutParams) activity.getPusherVideoView().getLayoutParams();
            if (null != fl) {
                fl.topMargin = 0;
                fl.width = LinearLayout.LayoutParams.MATCH_PARENT;
                fl.height = LinearLayout.LayoutParams.MATCH_PARENT;
                activity.getPusherVideoView().setLayoutParams(fl);
            }

            fl = (FrameLayout.LayoutParams) playerLayout.getLayoutParams();
            if (null != fl) {
                fl.topMargin = 0;
                fl.width = LinearLayout.LayoutParams.MATCH_PARENT;
                fl.height = LinearLayout.LayoutParams.MATCH_PARENT;
                playerLayout.setLayoutParams(fl);
            }

            if (sendUnionFinishMessage && currentUnion != null) {
                // Kept so that closeUnion can send the message again if this callback never
                // reports success.
                closingUnion = currentUnion;
                LiveC2CMsgManager.getInstance()
                        .sendUnionLiveWithCallback(currentUnion.getUserId(), finishReason, new LiveC2CMsgManager
                                .SendCallback() {
                            @Override
                            public void onSuccess() {
                                closingUnion = null;
                                LogUtils.logDebug("PkUnionAnchorMainManager", "sendUnionLiveFinishMsg Success!!!");
                            }

                            @Override
                            public void onFailure() {
                                LogUtils.logDebug("PkUnionAnchorMainManager", "sendUnionLiveFinishMsg Fail!!!");
                            }
                        });
            }

            // The early-close event is recorded only when this anchor pressed close during a timed
            // union before any result was shown.
            if (countdownMinutes > 0 && !unionEnded &&
                    "union_finish_reason_close_btn".equals(finishReason) &&
                    sendUnionFinishMessage) {
                EventTracker.getInstance()
                        .upload(new EventTracker.AnalyticsEvent("c000_pk_close_earlier"));
            }

            pendingRoomId = null;
            currentUnion = null;
            if (unionStarted) {
                unionStarted = false;
            }
            clearCountdown();
            inUnion = false;

            // Duration in whole seconds since the punishment countdown ended, e.g. 95,400 ms gives
            // 95.
            if (countdownStartTime != -1) {
                long endTime = System.currentTimeMillis();
                EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent(
                        "t000_pk_link_mic_during").withValue((endTime - countdownStartTime) / 1000L + ""));
                countdownStartTime = -1;
            }
            View view = findView(R.id.btn_sound_effect);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With isAnchorPrivilege true this records task progress and analytics and sends OPEN; with
     * false it sends CLOSE. The server call happens only while unionStarted is set and unionRoomId
     * is non-empty.
     */
    @SuppressWarnings ("WeakerAccess")
    public void reportUnionClose(boolean isAnchorPrivilege, boolean sendUnionFinishMessage,
                                 String finishReason) {
        if (isAnchorPrivilege) {
            if (null != currentUnion) {
                ChatRoomManager.getInstance().sendTaskNotice(GsonUtils.toJson
                        (currentUnion));
            }
            activity.getPresenter().updateTaskCount("UNION_LIVE_COUNT");

            EventTracker.getInstance()
                    .upload(new EventTracker.AnalyticsEvent
                            ("a000_live_group_succ")
                            .withValue((unionStarted ? "1" : "2")));

            if (unionStarted) {
                EventTracker.getInstance()
                        .upload(new EventTracker.AnalyticsEvent
                                ("a000_grouplive_timing")
                                .withValue((countdownMinutes > 0 ? "1" : "0")));

                if (countdownMinutes > 0) {
                    EventTracker.getInstance()
                            .upload(new EventTracker.AnalyticsEvent
                                    ("a000_grouplive_countdown")
                                    .withValue(String.valueOf(countdownMinutes)));
                }
            }
        } else {
            if (unionStarted) {
            }
        }

        opening = isAnchorPrivilege;
        if (unionStarted && !TextUtils.isEmpty(unionRoomId)) {
            if (!opening) {
                // Only close operations are kept for closeUnion to send again.
                updatingRoomId = unionRoomId;
            }

            if (null != updateCallback) {
                updateCallback = null;
            }
            updateCallback = new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    updatingRoomId = null;
                    LogUtils.logDebug("PkUnionAnchorMainManager", "update union live success! ||| operation = "
                            + (opening ? "open" : "close"));
                }

                @Override
                public void onError(int code, String s, Object... objects) {
                    // Error code 103 keeps updatingRoomId, so closeUnion will send CLOSE again;
                    // any other error drops it.
                    if (code != 103) {
                        updatingRoomId = null;
                    }
                    LogUtils.logDebug("PkUnionAnchorMainManager", "update union live fail! ||| " +
                            "operation = " + (opening ? "open" : "close"));
                }
            };
            String operation = opening ? "OPEN" : "CLOSE";
            String value = "";
            boolean needClear = true;
            // Closing a timed union before its result, when the reason is the close button or
            // closing the live room, sends needClear false with an id: the own user id when this
            // side sends the finish message, otherwise the pending room id.
            if (!opening && countdownMinutes > 0 && !unionEnded) {
                if ("union_finish_reason_close_btn".equals(finishReason) ||
                        "union_finish_reason_close_live".equals(finishReason)) {
                    needClear = false;
                    if (sendUnionFinishMessage) {
                        value = UserProfile.getInstance().getUserId();
                    } else {
                        value = pendingRoomId;
                    }
                }
            }
            LiveRoomApi.unionLive(operation, unionRoomId, countdownMinutes, needClear, value,
                    updateCallback);
        }
    }

    private ResponseCallback updateCallback;

    /**
     * Passes no reason; with true this goes down the OPEN path of reportUnionClose.
     */
    public void stopUnion(boolean isAnchorPrivilege) {
        reportUnionClose(isAnchorPrivilege, false, "");
    }

    public boolean isUnionStarted() {
        return unionStarted;
    }

    /**
     * When no invite is marked started, picks mode 2 for SIMPLIFIED and 1 otherwise, then calls
     * stopUnion(true); since unionStarted is false there, that records task and analytics data
     * without a server call. The countdown then starts only if the score panel has been inflated.
     */
    public void startUnionWithMode(String mode) {
        if (!isUnionStarted()) {
            UnionConfig.mode = "SIMPLIFIED".equals(mode) ? 2 : 1;
            stopUnion(true);
        }

        if (null != competeLayout) {
            competeLayout.setUnitedLiveCountDownListener(new UnitedLiveCountDownLayout.UnitedLiveCountDownListener() {
                @Override
                public void onCountDownEnd() {

                }

                @Override
                public void onPunishEnd() {
                    // Link-mic duration is measured from this moment.
                    countdownStartTime = System.currentTimeMillis();
                    competeLayout.startLinkMic();
                }

                @Override
                public void onResultEnd() {
                    // Mode 2 ends the union once the result display finishes; other modes start a
                    // wait countdown of UnionConfig.waitSeconds.
                    if (UnionConfig.mode == 2) {
                        if (isUnionStarted()) {
                            stopUnionLive(true, "union_finish_reason_living_timeout");
                        }
                    } else {
                        competeLayout.startWaitCountDown(UnionConfig.unionId, UnionConfig.waitSeconds, true);
                    }
                }
            });
            // Minutes become seconds, e.g. 5 minutes gives 300.
            competeLayout.startCountDown(UnionConfig.mode, countdownMinutes * 60, true);
        }
    }

    /**
     * Only a closed live room gets its own message; every other reason, unknown ones included,
     * shows the close-button text.
     */
    private void showFinishReason(String finishReason) {
        String reason;
        switch (finishReason) {
            case "union_finish_reason_close_live":
                reason = getStringRes(R.string.union_live_finish_reason_close_live);
                break;
            case "union_finish_reason_play_error":
            case "union_finish_reason_close_btn":
            default:
                reason = getStringRes(R.string.union_live_finish_reason_close_btn);
                break;
        }

        ToastUtils.showToast(reason);
    }

    /**
     * Adds to the own score rather than replacing it, and stops adding once a result is shown.
     */
    public void updateLiveDuration(long duration) {
        if (inUnion && !unionEnded) {
            elapsedTime += duration;

            if (null != competeLayout) {
                competeLayout.updateOwnScore(elapsedTime);
            }
        }
    }

    /**
     * The opponent score only rises: a lower value is ignored, but the panel is still refreshed
     * with the peak.
     */
    public void updatePeakScore(long score) {
        if (inUnion && !unionEnded) {
            if (peakScore < score) {
                peakScore = score;
            }

            if (null != competeLayout) {
                competeLayout.updateOpponentScore(peakScore);
            }
        }
    }

    public void reportScore(long score) {
        if (null != currentUnion) {
            LiveC2CMsgManager.getInstance().sendUnionLiveDiamonds(currentUnion.getUserId(), score);
        }
    }

    /**
     * Tells the invited room with an empty reason, then clears the invite so that sendInvite and
     * canInvite allow a new one.
     */
    public void resetInvite() {
        if (!TextUtils.isEmpty(pendingRoomId)) {
            LiveC2CMsgManager.getInstance()
                    .sendUnionLiveExtra(pendingRoomId, "");
        }
        pendingRoomId = null;
        unionStarted = false;
    }

    /**
     * 检查对面的直播是否处于直播状态 ，如果是显示联播邀请
     * <p>
     * live closed : 对面关闭了直播
     * living : 可以联播
     */
    public void checkRoomAndStart(final LiveRoomSummary myRoom, final LiveRoomSummary another) {
        // Only one room status request runs at a time; every callback path clears the flag again.
        if (matchInProgress) {
            return;
        }
        matchInProgress = true;

        roomStatusListener = new LiveRoomApi.RoomDetailCallback() {
            @Override
            public void onSuccess(RoomBean result, long timeOffset) {
                if (result == null) {
                    ToastUtils.showToastRes(R.string.union_live_anchor_close_live);
                    matchInProgress = false;
                    return;
                }

                // Statuses other than LIVING and CLOSED only clear the flag.
                if (RoomBean.RoomStatus.LIVING.getType().equals(result.getStatus())) {
                    showInviteDialog(myRoom, another);

                } else if (RoomBean.RoomStatus.CLOSED.getType().equals(result.getStatus())) {
                    ToastUtils.showToastRes(R.string.union_live_anchor_close_live);
                }
                matchInProgress = false;
            }

            @Override
            public void onError(int networkCode) {
                // A failed status request still shows the invite dialog.
                showInviteDialog(myRoom, another);
                matchInProgress = false;
            }
        };
        LiveRoomApi.getRoomDetail(another.getLiveRoomId(), roomStatusListener);
    }

    /**
     * Setting unionEnded first freezes score updates before the result is drawn; the count passed
     * along comes from the current mode.
     */
    public synchronized void showUnionResult(PkSession data) {
        unionEnded = true;

        if (null != competeLayout) {
            competeLayout.showResult(data, UnionConfig.getCount());
            competeLayout.setResult(data);
        }
    }

    /**
     * The live room list is closed before the inviting dialog opens; if either room is null no
     * dialog is shown.
     */
    private void showInviteDialog(LiveRoomSummary myRoom, LiveRoomSummary another) {
        if (null != waitDialog) {
            waitDialog.dismiss();
        }

        if (null != myRoom && null != another) {
            inviteDialog = UnitedLiveInvitingDialog.newInstance(myRoom, another);
            inviteDialog.show(activity.getFragmentManager(), UnitedLiveInvitingDialog.TAG);
        }
    }

    public void showWaitDialog() {
        if (inUnion) {
            ToastUtils.showToastRes(R.string.united_living_now);
            return;
        }

        waitDialog = UnitedLiveListDialog.newInstance();
        waitDialog.show(activity.getFragmentManager(), UnitedLiveListDialog.TAG);
    }

    public boolean isInUnion() {
        return inUnion;
    }

    /**
     * Blocked while an invite or union is active or the invited dialog is showing; an open
     * inviting dialog allows a new invite only once it has been answered.
     */
    public boolean canInvite() {
        if (inUnion || unionStarted) {
            return false;
        }

        if (null != matchDialog && matchDialog.isAdded()) {
            return false;
        }

        if (null != inviteDialog && inviteDialog.isAdded()) {
            return inviteDialog.isAnswered();
        }

        return true;
    }

    /**
     * A non-empty reject reason from the activity declines at once, leaving the stored opponent as
     * it was. Otherwise the opponent, stream id and countdown are stored for acceptInvite, and
     * other union dialogs close before the invited dialog opens.
     */
    public void receiveInvite(String roomId, String userInfoJson, String unionId, int countdown) {
        closeUnion();

        String reason = activity.getUnionRejectReason();
        if (!TextUtils.isEmpty(reason)) {
            declineInvite(roomId, reason);
            return;
        }

        currentUnion = GsonUtils.fromJson(userInfoJson, UserInfo.class);
        this.opponentId = unionId;
        setCountdownMinutes(countdown);

        // A fresh invite clears any earlier cancel, so acceptInvite will go ahead.
        inviteCancelled = false;
        if (null != waitDialog && waitDialog.isAdded()) {
            waitDialog.dismiss();
        }

        if (null != inviteDialog && inviteDialog.isAdded()) {
            inviteDialog.dismiss();
        }

        if (null != currentUnion) {
            matchDialog = UnitedLiveInvitedDialog.newInstance(currentUnion);
            matchDialog.show(activity.getFragmentManager(), UnitedLiveInvitedDialog.TAG);
        }
    }

    /**
     * Answers from any room other than the one invited are ignored, except that an acceptance from
     * such a room is answered with a response-timeout finish message.
     */
    public void onInviteResult(String roomId, String userInfoJson, int action, String unionId, String
            unionRoomId, String reason) {
        if (!roomId.equals(pendingRoomId)) {
            if (action == 1) {
                LiveC2CMsgManager.getInstance().sendUnionLiveWithCallback(roomId,
                        "union_finish_reason_response_timeout",
                        null);
            }
            return;
        }

        currentUnion = GsonUtils.fromJson(userInfoJson, UserInfo.class);
        this.opponentId = unionId;
        this.unionRoomId = unionRoomId;

        switch (action) {
            case 1: {
                // If the peer has already ended through endUnionByPeer, the acceptance only clears
                // the flag instead of starting the union.
                if (finishPending) {
                    finishPending = false;
                } else {
                    startUnionLive(currentUnion, unionId);
                }

                if (null != inviteDialog) {
                    inviteDialog.dismiss();
                }

                EventTracker.getInstance()
                        .upload(new EventTracker.AnalyticsEvent("t000_pk_invite_result")
                                .withValue("0"));
            }
            break;
            case 2: {
                pendingRoomId = null;
                unionStarted = false;
                if (finishPending) {
                    finishPending = false;
                }
                if (null != inviteDialog) {
                    inviteDialog.onRejected(reason);
                }
            }
            break;
        }
    }

    /**
     * The flag makes a later acceptInvite do nothing; if the union is already live it is stopped
     * instead and the flag is dropped.
     */
    public void onInviteCancelled(String roomId, String reason) {
        inviteCancelled = true;
        clearCountdown();
        if (inUnion) {
            stopUnionLive(false, "");
            inviteCancelled = false;
        }

        if (null != matchDialog) {
            matchDialog.dismiss();
            ToastUtils.showToastRes(R.string.united_live_invited_cancle);
        }
    }

    /**
     * Acts only on a close whose sender id matches the current opponent's user id.
     */
    public void onUnionClosed(String roomId, String finishReason) {
        if (null != currentUnion && !TextUtils.isEmpty(currentUnion.getUserId()) &&
                currentUnion.getUserId().equals(roomId)) {
            showFinishReason(finishReason);

            stopUnionLive(false, finishReason);
        }
    }

    /**
     * Scores from anyone but the current opponent are answered with a finish message.
     */
    public void onUnionScoreUpdate(String roomId, long diamond) {
        if (null != currentUnion && !TextUtils.isEmpty(currentUnion.getUserId()) &&
                currentUnion.getUserId().equals(roomId)) {
            updatePeakScore(diamond);
        } else {
            LiveC2CMsgManager.getInstance()
                    .sendUnionLiveWithCallback(roomId,
                            "union_finish_reason_others", null);
        }
    }

    /**
     * Ends a live union with the close-live reason and sends the finish message to the opponent.
     */
    public void closeUnionLive() {
        stopUnionLive(true, "union_finish_reason_close_live");
    }

    public void pausePlayer() {
        if (inUnion && null != playerLayout) {
            playerLayout.restartPlay();
        }
    }

    public void resumePlayer() {
        if (null != playerLayout) {
            playerLayout.release();
        }
    }

    public void cancelUnion() {
        closeUnion();
    }

    /**
     * True while an invite or union is in progress or any of the three union dialogs is showing.
     */
    public boolean hasActiveUnion() {
        boolean hasDialog = unionStarted || inUnion;
        if (null != matchDialog && matchDialog.isAdded()) {
            hasDialog = true;
        }

        if (null != inviteDialog && inviteDialog.isAdded()) {
            hasDialog = true;
        }

        if (null != waitDialog && waitDialog.isAdded()) {
            hasDialog = true;
        }

        return hasDialog;
    }

    private int heartbeatCount;

    /**
     * While the last server operation was OPEN, every third call sends the elapsed time to the
     * opponent and a session notice to the audience; otherwise the counter resets. E.g. calls 1
     * and 2 only count, call 3 sends and returns the counter to 0.
     */
    public void tickHeartbeat() {
        if (opening) {
            heartbeatCount++;

            // every third tick, sync scores
            if (heartbeatCount == 3) {
                reportScore(elapsedTime);
                reportUnionStats(elapsedTime, peakScore);
                heartbeatCount = 0;
            }
        } else {
            if (heartbeatCount != 0) {
                heartbeatCount = 0;
            }
        }
    }

    /**
     * Sends the time and peak score to the chat room as JSON.
     */
    private void reportUnionStats(long time, long diamond) {
        PkSession pkData = new PkSession(time, diamond);
        ChatRoomManager.getInstance().sendAudienceNotice(GsonUtils.toJson(pkData));
    }

    /**
     * Ignored unless a union is showing and the player layout exists.
     */
    public void setPlayerMuted(boolean mute) {
        if (inUnion && null != playerLayout) {
            if (mute) {
                playerLayout.mute();
            } else {
                playerLayout.unmute();
            }
        }
    }
}
