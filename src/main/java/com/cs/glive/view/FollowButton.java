/*
 * Shows a follow toggle for one target user and keeps its icon in step across every attached
 * instance by broadcast. bind stores the user id and a RelationStatus, then sets the icon. A
 * click, accepted at most once per 500 ms, posts followTask, which calls FollowApi according to
 * the stored status. onFollowChanged then broadcasts the new status under "setRelative". Every
 * attached button with the same target applies it through updateFollowState, including this one.
 * bind must run first, since both paths read targetUserId and userRelation.
 */
package com.cs.glive.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.api.FollowApi;
import com.cs.glive.app.live.bean.RelationStatus;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.ActTaskManager;
import com.cs.glive.network.ErrorHandler;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.view.effect.RippleImageView;

public class FollowButton extends RippleImageView implements View.OnClickListener,
        FollowApi.FollowListener {
    private String targetUserId;
    /**
     * The empty default suppresses the analytics event on click.
     */
    private String statsTag = "";

    public FollowButton(Context context) {
        this(context, null);
    }

    public void bind(String targetUserId, RelationStatus userRelation) {
        if(userRelation == null) {
            return;
        }
        this.targetUserId = targetUserId;
        this.userRelation = userRelation;
        updateFollowState(userRelation.getStatus());
    }


   /**
    * The icon does not change here; it changes only when a registered receiver, this button's own
    * included, handles the broadcast.
    */
   private void sendRelativeBroadcast(String relative) {
        Intent intent = new Intent("setRelative");
        intent.putExtra("userId", targetUserId);
        intent.putExtra("relative", relative);
        getContext().sendBroadcast(intent);
    }

    private long lastClickTime = -1;

    /**
     * Returns true (and remembers the time) when the last accepted click is more than
     * intervalTimeMillis ago, or when the clock went backwards.
     */
    public boolean checkClickInterval(long intervalTimeMillis) {
        long now = System.currentTimeMillis();
        // With interval 500 and the last accepted click at 1000, a click at 1400 is rejected
        // because only 400 ms passed. A click at 1600 is accepted and recorded.
        if (lastClickTime == -1 || !(now - lastClickTime <= intervalTimeMillis && now - lastClickTime >= 0)) {
            lastClickTime = now;
            return true;
        }
        return false;
    }


    private RelationStatus userRelation;

    public void setUploadRankStatic(String statsTag){
        this.statsTag = statsTag;
    }

    /**
     * targetUserId must be bound before this runs. For the signed-in user the button becomes
     * INVISIBLE and keeps its space. Any status other than the two following values becomes "NONE"
     * and is written back into userRelation.
     */
    public void updateFollowState(String status) {
        if (!targetUserId.equals(NetworkManager.getInstance().getUserId())) {
            setVisibility(VISIBLE);
            switch (status) {
                case "FOLLOWING_EACH_OTHER":
                    setImageResource(defaultUi ? R.drawable.btn_self_list_mutual : R.drawable.btn_rank_mutual);
                    userRelation.setStatus("FOLLOWING_EACH_OTHER");
                    break;
                case "FOLLOWING":
                    setImageResource(defaultUi ? R.drawable.btn_self_list_added : R.drawable.btn_rank_added);
                    userRelation.setStatus("FOLLOWING");
                    break;
                default:
                    setImageResource(defaultUi ? R.drawable.btn_self_list_add : R.drawable.btn_rank_add);
                    userRelation.setStatus("NONE");
                    break;
            }
        } else {
            setVisibility(INVISIBLE);
        }
    }

    private BroadcastReceiver relationReceiver;

    /**
     * Registers at most once per attach. The receiver ignores broadcasts while no target is bound
     * or when the user id differs.
     */
    public void registerRelativeReceiver() {
        if (relationReceiver == null) {
            relationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String userId = intent.getStringExtra("userId");
                    if (!TextUtils.isEmpty(targetUserId) && targetUserId.equals(userId)) {
                        String followStatus = intent.getStringExtra("relative");
                        updateFollowState(followStatus);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("setRelative");
            getContext().registerReceiver(relationReceiver, intentFilter);
        }
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerRelativeReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the receiver held by the Context; onAttachedToWindow registers it again.
        if (relationReceiver != null) {
            getContext().unregisterReceiver(relationReceiver);
            relationReceiver = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Picks the drawable set in updateFollowState; changing it affects only later icon updates.
     */
    private boolean defaultUi = true;

    @Override
    public void onClick(View v) {
        if (!checkClickInterval(500)) {
            return;
        }
        // Ensures the receiver exists before the request, so this button gets the broadcast its
        // own result triggers.
        registerRelativeReceiver();
        v.postDelayed(followTask, 250);
        if(!TextUtils.isEmpty(statsTag)){
            EventTracker.getInstance().post(new EventTracker.AnalyticsEvent("c000_rank_anchor_follow").setTargetUserId(targetUserId)
                    .setStatsTag(statsTag));
        }
    }


    // Toggles the follow state according to the current relation.
    private Runnable followTask = new Runnable() {
        public void run() {
            // A status outside the three known values sends no request.
            switch (userRelation.getStatus()) {
                case "NONE":
                    FollowApi.setFollowing(true, targetUserId, FollowButton.this);
                    break;
                case "FOLLOWING":
                    FollowApi.setFollowing(false, targetUserId, FollowButton.this);
                    break;
                case "FOLLOWING_EACH_OTHER":
                    FollowApi.setFollowing(false, targetUserId, FollowButton.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onFollowChanged(String userId, boolean isUnblocked, boolean isFollowEachother) {
        // The new status comes from the status before the request. From "NONE" it becomes
        // "FOLLOWING", or "FOLLOWING_EACH_OTHER" if isFollowEachother is true. From either
        // following state it becomes "NONE" when isFollowEachother is false. The userId argument
        // is not read.
        switch (userRelation.getStatus()) {
            case "NONE":
                sendRelativeBroadcast(isFollowEachother ? "FOLLOWING_EACH_OTHER" : "FOLLOWING");
                break;
            case "FOLLOWING":
            case "FOLLOWING_EACH_OTHER":
                sendRelativeBroadcast(isFollowEachother ? "FOLLOWING_EACH_OTHER" : "NONE");
                break;
            default:
                break;
        }
        // Adds one unit of task progress only when isUnblocked is reported.
        if (isUnblocked) {
            ActTaskManager.getInstance().addTaskProgress("ANCHOR_FOLLOWING_COUNT",
                    null, 1, null);
        }
    }


    @Override
    public void setRelativeFail(int errorCode) {
        // Two error codes map to specific string resources; any other code shows a generic toast.
        if (errorCode == -98) {
            ErrorHandler.showToast(R.string.error_be_black);
        } else if (errorCode == -96) {
            ErrorHandler.showToast(R.string.error_require_unblack);
        } else {
            ErrorHandler.showToast("fail");
        }
    }

    public void setDefaltUi(boolean suitDefaultUi) {
        defaultUi = suitDefaultUi;
    }

}
