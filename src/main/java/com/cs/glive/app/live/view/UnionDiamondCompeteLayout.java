/*
 * Diamond contest panel for a union live session, comparing the diamonds received by the current
 * anchor with the partner's and showing victory, defeat or draw icons. requestData asks
 * LiveRoomApi for the default room's details, with this view as the callback. onSuccess either
 * reschedules requestData until the union time has passed, or stores both counts, displays them
 * and updates the icons. Errors and missing data still update the icons from the last stored
 * counts. Child views are found in onFinishInflate, so the panel must be inflated from XML before
 * the setters have any effect.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.bean.LiveRoomDetail;
import com.cs.glive.app.live.bean.UnionLiveInfo;
import com.cs.glive.utils.LogUtils;

public class UnionDiamondCompeteLayout extends RelativeLayout implements LiveRoomApi.InitializationCallback{

    private TextView lastTimeView;
    private TextView currentDiamondView;
    private TextView unionDiamondView;
    private TextView currentIncreaseView;
    private TextView unionIncreaseView;
    private ImageView currentResultView;
    private ImageView unionResultView;
    private ImageView vsView;
    private TextView punishingView;
    private ImageView countdownView;

    /**
     * The last received counts; both start at 0, so without data the icons show a draw.
     */
    private long currentAnchorDiamonds;
    private long unionAnchorDiamonds;

    private boolean countDownEnabled = false;

    public UnionDiamondCompeteLayout(Context context) {
        this(context, null);
    }

    public UnionDiamondCompeteLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnionDiamondCompeteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews(){
        lastTimeView = (TextView) findViewById(R.id.union_live_last_time);
        currentDiamondView = (TextView) findViewById(R.id.current_anchor_diamond);
        unionDiamondView = (TextView) findViewById(R.id.union_anchor_diamond);
        currentIncreaseView = (TextView) findViewById(R.id.current_anchor_increase_view);
        unionIncreaseView = (TextView) findViewById(R.id.union_anchor_increase_view);
        currentResultView = (ImageView) findViewById(R.id.current_anchor_result);
        unionResultView = (ImageView) findViewById(R.id.union_anchor_result);
        vsView = (ImageView) findViewById(R.id.union_vs);
        countdownView = (ImageView) findViewById(R.id.iv_countdown);
        punishingView = (TextView) findViewById(R.id.tv_punishing);
    }

    public void setUnionVsViewVisibility(int visibility){
        // The null check covers calls made before onFinishInflate has found the child views.
        if(vsView != null){
            vsView.setVisibility(visibility);
        }
    }

    public void setPunishingViewVisibility(int visibility){
        if(punishingView != null){
            punishingView.setVisibility(visibility);
        }
    }

    private void updateResult() {
        // A hidden panel skips the icon update, but the stored counts are still used on the next
        // call.
        if (getVisibility() != VISIBLE) {
            return;
        }
        if (currentResultView != null && unionResultView != null) {
            // For example, 120 against 80 gives victory to the current anchor and defeat to the
            // union anchor, while 80 against 80 gives a draw to both.
            if(currentAnchorDiamonds > unionAnchorDiamonds){
                currentResultView.setImageResource(R.drawable.ic_unite_victory);
                unionResultView.setImageResource(R.drawable.ic_unite_defeat);
            }else if(currentAnchorDiamonds == unionAnchorDiamonds){
                currentResultView.setImageResource(R.drawable.ic_unite_deuce);
                unionResultView.setImageResource(R.drawable.ic_unite_deuce);
            }else{
                currentResultView.setImageResource(R.drawable.ic_unite_defeat);
                unionResultView.setImageResource(R.drawable.ic_unite_victory);
            }
            currentResultView.setVisibility(VISIBLE);
            unionResultView.setVisibility(VISIBLE);
        }
    }

    public void requestData(){
        // Without a room id no request is made, and the icons refresh from the stored counts.
        if(TextUtils.isEmpty(LiveHelper.defaultRoomId)){
            updateResult();
        }else{
            LiveRoomApi.getPreInitialization(LiveHelper.defaultRoomId, this);
        }
    }

    @Override
    public void onSuccess(LiveRoomDetail liveRoomDetail) {
        if(liveRoomDetail != null && liveRoomDetail.getUnionLiveInfo() != null) {
            UnionLiveInfo unionLiveInfo = liveRoomDetail.getUnionLiveInfo();
            // The open time is divided by 1000 and the session time multiplied by 60, so the two
            // are compared on the same scale.
            long unionTime = unionLiveInfo.getUnionLiveOpenTime() / 1000;
            long time = unionLiveInfo.getUnionLiveTime() * 60;
            // Until the open time reaches the session time, the counts are left alone and a new
            // request is scheduled; for example, 290 against 300 retries after (300 - 290) * 1000
            // + 100 = 10100 ms.
            if (unionTime < time) {
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        requestData();
                    }
                }, (time - unionTime) * 1000 + 100);
                return;
            }
            LogUtils.logDebug("UnionDiamondCompeteLayout", "Before mCurrentAnchorRecDiamonds = " + currentAnchorDiamonds + "|||mUnionAnchorRecDiamonds = " + unionAnchorDiamonds);
            // Each count is stored before its text is shown, so updateResult compares the values
            // just displayed.
            currentAnchorDiamonds = liveRoomDetail.getUnionLiveInfo().getMainAnchorReceivedNum();
            currentDiamondView.setText(String.valueOf(currentAnchorDiamonds));
            unionAnchorDiamonds = liveRoomDetail.getUnionLiveInfo().getReceivedNum();
            unionDiamondView.setText(String.valueOf(unionAnchorDiamonds));
            LogUtils.logDebug("UnionDiamondCompeteLayout", "After mCurrentAnchorRecDiamonds = " + currentAnchorDiamonds + "|||mUnionAnchorRecDiamonds = " + unionAnchorDiamonds);
            updateResult();
        } else{
            updateResult();
        }
    }

    @Override
    public void onError(int errorCode, String desc, LiveRoomDetail liveRoomDetail) {
        // A failed request still refreshes the icons from the previously stored counts.
        updateResult();
    }

    public void setCountDown(boolean countDown) {
        // The flag is only stored here.
        countDownEnabled = countDown;
    }
}
