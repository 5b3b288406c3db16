/*
 * Shows a two-anchor diamond contest: a bar comparing the current anchor's and the union anchor's
 * diamond totals, floating "+N" gain labels, a countdown, win/lose/draw badges and a
 * winning-streak banner. The two totals kept in fields feed both the bar and the badges.
 * onCurrentDiamondsChanged and onUnionDiamondsChanged accept only rises; each one animates the
 * gain and then queues the new pair on the bar. startRoundCountDown, startPunishCountDown and
 * updateFromSession switch the countdown between its round, punish and result modes, and the last
 * two lock the bar. When updateFromSession gets no session, the result is fetched from the
 * pre-initialization API and arrives through onSuccess or onError.
 */
package com.cs.glive.app.live.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.bean.LiveRoomDetail;
import com.cs.glive.app.live.bean.UnionLiveInfo;
import com.cs.glive.app.live.bean.payload.PkSession;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.view.PkVictoryView;
import com.cs.glive.view.UnitedLiveCountDownLayout;
import com.cs.glive.view.UnitedLiveDiamondBar;

/**
 * Implements the pre-initialization callback so that refreshResult can pass this layout itself as
 * the receiver of the reply.
 */
public class PkDiamondCompeteLayout extends RelativeLayout implements LiveRoomApi.InitializationCallback {

    private UnitedLiveDiamondBar diamondBar;
    private UnitedLiveCountDownLayout countDownLayout;
    private ImageView unionVsView, unionAnchorResultView, currentAnchorResultView;

    private TextView currentAnchorIncreaseView, unionAnchorIncreaseView;

    /**
     * Last known totals for each side. Each assignment in this class is followed by setValues or
     * enqueue on the bar, and updateResultImages compares these two values.
     */
    private long currentAnchorDiamonds, unionAnchorDiamonds;
    private int currentRound;
    /**
     * Built on the first gain and reused, so a new gain cancels and restarts the same animation
     * instead of stacking a second one.
     */
    private AnimatorSet currentIncreaseAnimator, unionIncreaseAnimator;

    private PkVictoryView victoryView;
    /**
     * Pending task that hides the streak banner, kept so reset, showVictory and detach can remove
     * it before it fires.
     */
    private Runnable hideVictoryRunnable;

    public PkDiamondCompeteLayout(Context context) {
        this(context, null);
    }

    public PkDiamondCompeteLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkDiamondCompeteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up only after the XML children exist. Most later methods use these
        // views without null checks, so the inflated layout must contain these ids.
        initViews();
    }

    private void initViews() {
        diamondBar = (UnitedLiveDiamondBar) findViewById(R.id.pk_united_live_diamond_bar);
        countDownLayout = (UnitedLiveCountDownLayout) findViewById(R.id.pk_united_live_countdown);
        unionVsView = (ImageView) findViewById(R.id.union_vs);
        unionAnchorResultView = (ImageView) findViewById(R.id.union_anchor_result);
        currentAnchorResultView = (ImageView) findViewById(R.id.current_anchor_result);
        currentAnchorIncreaseView = (TextView) findViewById(R.id.current_anchor_increase_view);
        unionAnchorIncreaseView = (TextView) findViewById(R.id.union_anchor_increase_view);
        victoryView = (PkVictoryView) findViewById(R.id.pk_victory_view);
    }

    /**
     * Returns the widget to an empty contest: zero totals on the bar, no running timer or bar
     * animation, no badges or VS image, an unlocked bar, and the streak banner hidden with its
     * pending hide removed.
     */
    public void reset() {
        currentAnchorDiamonds = 0;
        unionAnchorDiamonds = 0;
        diamondBar.setValues(currentAnchorDiamonds, unionAnchorDiamonds);
        countDownLayout.cancelTimer();
        diamondBar.cancelAnimation();
        currentAnchorResultView.setVisibility(GONE);
        unionAnchorResultView.setVisibility(GONE);
        setUnionVsViewVisibility(GONE);
        countDownLayout.reset();
        diamondBar.unlock();
        victoryView.setVisibility(INVISIBLE);
        if (hideVictoryRunnable != null) {
            removeCallbacks(hideVictoryRunnable);
            hideVictoryRunnable = null;
        }
    }

    /**
     * Replaces both totals at once and shows them on the bar directly, with no gain labels. Later
     * change callbacks measure gains against these values.
     */
    public void setValues(long currentDiamonds, long unionDiamonds) {
        currentAnchorDiamonds = currentDiamonds;
        unionAnchorDiamonds = unionDiamonds;
        diamondBar.setValues(currentAnchorDiamonds, unionAnchorDiamonds);
    }

    public void onUnionDiamondsChanged(long newValue) {
        // Only a strict rise counts, so a stale or repeated total leaves the label, the field and
        // the bar untouched.
        if (newValue <= unionAnchorDiamonds) {
            return;
        }
        /* 先显示联合直播主播增长动画，再更新增长后的钻石数目。 */
        addUnionIncrease(newValue);
        unionAnchorDiamonds = newValue;
        // enqueue hands the new pair to the bar's queue, with the other side's total unchanged.
        diamondBar.enqueue(currentAnchorDiamonds, unionAnchorDiamonds);
    }

    /**
     * Same flow as onUnionDiamondsChanged for the current anchor. addCurrentIncrease must run
     * before the field is updated, because it measures the gain against the stored total: stored
     * 100 and new 130 give a "+30" label, and then 130 is stored.
     */
    public void onCurrentDiamondsChanged(long newValue) {
        if (newValue <= currentAnchorDiamonds) {
            return;
        }
        addCurrentIncrease(newValue);
        currentAnchorDiamonds = newValue;
        diamondBar.enqueue(currentAnchorDiamonds, unionAnchorDiamonds);
    }

    /**
     * The gain is value minus the stored total, so it is only meaningful before the new total is
     * stored; this method does not change the total.
     */
    public void addCurrentIncrease(long value) {
        long increase = value - currentAnchorDiamonds;
        showCurrentIncreaseText(increase);
    }

    /**
     * Same as addCurrentIncrease for the union side; the stored union total is not changed here.
     */
    public void addUnionIncrease(long value) {
        long increase = value - unionAnchorDiamonds;
        showUnionIncreaseText(increase);
    }

    /**
     * Sets "+increase" on the current anchor's label and replays the rise-and-fade from its start.
     * A running animation is cancelled first, so rapid gains restart it rather than overlap.
     */
    public void showCurrentIncreaseText(long increase) {
        currentAnchorIncreaseView.setText("+" + increase);
        currentAnchorIncreaseView.setVisibility(VISIBLE);
        if (currentIncreaseAnimator == null) {
            currentIncreaseAnimator = createIncreaseAnimator(currentAnchorIncreaseView);
        } else {
            currentIncreaseAnimator.cancel();
        }
        currentIncreaseAnimator.start();
    }

    public void showUnionIncreaseText(long increase) {
        unionAnchorIncreaseView.setText("+" + increase);
        unionAnchorIncreaseView.setVisibility(VISIBLE);
        if (unionIncreaseAnimator == null) {
            unionIncreaseAnimator = createIncreaseAnimator(unionAnchorIncreaseView);
        } else {
            unionIncreaseAnimator.cancel();
        }
        unionIncreaseAnimator.start();
    }

    /**
     * Builds an 800 ms linear set that runs two animators together; the one held in alpha drives
     * TRANSLATION_Y and the one held in translateY drives ALPHA. Y goes from 0 to the negative of
     * b.a(30.0F), so the label rises. The five alpha keyframes are evenly spaced, 200 ms apart:
     * 0.4 to 1 in the first 200 ms, held at 1 for 400 ms, then faded to 0 in the last 200 ms.
     */
    private AnimatorSet createIncreaseAnimator(View target) {
        AnimatorSet increaseTextAnims = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, TRANSLATION_Y, 0f, -com.gau.go.gostaticsdk.f.b.a(30.0F));
        ObjectAnimator translateY = ObjectAnimator.ofFloat(target, ALPHA, 0.4f, 1, 1, 1, 0f);

        increaseTextAnims.setDuration(800);
        increaseTextAnims.setInterpolator(new LinearInterpolator());
        increaseTextAnims.playTogether(alpha, translateY);
        return increaseTextAnims;
    }

    /* 更改countdown layout状态为倒计时状态，并启动倒计时。 */
    public void startRoundCountDown(int round, int totalTime, boolean forFirstRound) {
        currentRound = round;
        countDownLayout.setVisibility(VISIBLE);
        countDownLayout.startCountDown(totalTime, forFirstRound);
    }

    /* 开启惩罚时间计时，这个时候锁定进度条。 */
    public void startPunishCountDown(String punishText, int totalTime, boolean forFirstRound) {
        // The VS image is made INVISIBLE here, so it keeps its space; reset and hideAll use GONE.
        setUnionVsViewVisibility(INVISIBLE);
        countDownLayout.startPunishCountDown(punishText, totalTime, forFirstRound);
        diamondBar.lock();
    }

    /**
     * Tolerates a layout without the VS image, since findViewById returns null in that case.
     */
    public void setUnionVsViewVisibility(int visibility) {
        if (unionVsView != null) {
            unionVsView.setVisibility(visibility);
        }
    }

    /* 隐藏当前组件，停止计时并锁定进度条。 */
    public void hideAll() {
        setUnionVsViewVisibility(GONE);
        currentAnchorResultView.setVisibility(GONE);
        unionAnchorResultView.setVisibility(GONE);
        countDownLayout.setVisibility(GONE);
        countDownLayout.cancelTimer();
        diamondBar.cancelAnimation();
        diamondBar.lock();
    }

    /* 这里根据结果，更新图片资源。 */
    public void updateResultImages() {
        // Badges are set only while this view's own visibility is VISIBLE; otherwise nothing
        // changes and no badges appear.
        if (getVisibility() != VISIBLE) {
            return;
        }
        if ((currentAnchorResultView == null) || (unionAnchorResultView == null)) {
            return;
        }
        // Example: 120 against 80 gives victory to the current side and defeat to the union side;
        // 80 against 80 gives the draw image on both.
        if (currentAnchorDiamonds > unionAnchorDiamonds) {
            currentAnchorResultView.setImageResource(R.drawable.ic_unite_victory);
            unionAnchorResultView.setImageResource(R.drawable.ic_unite_defeat);
        } else if (currentAnchorDiamonds == unionAnchorDiamonds) {
            currentAnchorResultView.setImageResource(R.drawable.ic_unite_deuce);
            unionAnchorResultView.setImageResource(R.drawable.ic_unite_deuce);
        } else {
            currentAnchorResultView.setImageResource(R.drawable.ic_unite_defeat);
            unionAnchorResultView.setImageResource(R.drawable.ic_unite_victory);
        }
        currentAnchorResultView.setVisibility(VISIBLE);
        unionAnchorResultView.setVisibility(VISIBLE);
    }

    /**
     * Settles the round. With a session, the totals come from its received counts and the badges
     * are drawn at once; without one, refreshResult may fetch them asynchronously. In both cases
     * the result countdown starts with resultStayTime and the bar locks right away, before any
     * fetched result arrives.
     */
    public void updateFromSession(PkSession session, int resultStayTime) {
        if (session != null) {
            if (diamondBar != null) {
                currentAnchorDiamonds = session.getReceivedNum();
                unionAnchorDiamonds = session.getOtherAnchorReceivedNum();
                diamondBar.setValues(currentAnchorDiamonds, unionAnchorDiamonds);
            }
            updateResultImages();
        } else {
            /* 从preinit接口获取结果，再显示 */
            refreshResult();
        }
        countDownLayout.startResultCountDown(resultStayTime);
        diamondBar.lock();
    }

    /**
     * The banner appears only when the session is leading with a streak of at least 2, and session
     * must not be null. A new call removes the earlier pending hide, so the 3000 ms timer counts
     * from the latest call; for example, a streak of 3 shows 3 for 3 s.
     */
    public void showVictory(PkSession session) {
        if (!session.isLeading() || session.getStreakNum() <= 1) {
            return;
        }
        if (hideVictoryRunnable != null) {
            removeCallbacks(hideVictoryRunnable);
            hideVictoryRunnable = null;
        }
        hideVictoryRunnable = new Runnable() {
            @Override
            public void run() {
                victoryView.setVisibility(INVISIBLE);
            }
        };
        victoryView.setVictoryNumber(session.getStreakNum());
        victoryView.setVisibility(VISIBLE);
        postDelayed(hideVictoryRunnable, 3000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes a pending banner hide so it does not run after the view has left the window.
        super.onDetachedFromWindow();
        if (hideVictoryRunnable != null) {
            removeCallbacks(hideVictoryRunnable);
            hideVictoryRunnable = null;
        }
    }

    /* updateFromSession方法的sessin参数可能为空，这个时候从preinit接口获取session。*/
    public void refreshResult() {
        // With no default room id there is nothing to request, so the badges come from the stored
        // totals. Otherwise the reply comes back to onSuccess or onError of this layout.
        if(TextUtils.isEmpty(LiveHelper.defaultRoomId)){
            updateResultImages();
        }else{
            LiveRoomApi.getPreInitialization(LiveHelper.defaultRoomId, this);
        }
    }

    @Override
    public void onSuccess(LiveRoomDetail liveInfo) {
        // If the reply or its union info is missing, the badges fall back to the stored totals.
        if ((liveInfo != null) && (liveInfo.getUnionLiveInfo() != null)) {
            UnionLiveInfo unionLiveInfo = liveInfo.getUnionLiveInfo();
            // Both values are brought to seconds: the open time is divided by 1000 and the live
            // time is multiplied by 60, so a live time of 10 gives 600 s.
            long startTimeInSeconds = unionLiveInfo.getUnionLiveOpenTime() / 1000;
            long currentTimeInSeconds = startTimeInSeconds;
            long totalTimeInSeconds = unionLiveInfo.getUnionLiveTime() * 60L;
            // Clamped to 0 when the total is below the other value. A positive result schedules
            // refreshResult again after that many milliseconds plus 100, which repeats the
            // request.
            long leftTimeInMillis =
                totalTimeInSeconds < currentTimeInSeconds ? 0
                    : (totalTimeInSeconds - currentTimeInSeconds) * 1000;
            if (leftTimeInMillis > 0) {
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshResult();
                    }
                }, leftTimeInMillis + 100);

            } else {
                LogUtils.logDebug("PkDiamondCompeteLayout", "Before mCurrentAnchorRecDiamonds = "
                    + currentAnchorDiamonds + "|||mUnionAnchorRecDiamonds = "
                    + unionAnchorDiamonds);
                // The union info's main-anchor count becomes the current side, and its
                // getReceivedNum becomes the union side.
                currentAnchorDiamonds =
                    liveInfo.getUnionLiveInfo().getMainAnchorReceivedNum();
                unionAnchorDiamonds = liveInfo.getUnionLiveInfo().getReceivedNum();
                diamondBar.setValues(currentAnchorDiamonds, unionAnchorDiamonds);
                LogUtils.logDebug("PkDiamondCompeteLayout", "After mCurrentAnchorRecDiamonds = "
                    + currentAnchorDiamonds + "|||mUnionAnchorRecDiamonds = "
                    + unionAnchorDiamonds);
                updateResultImages();
            }
        } else {
            updateResultImages();
        }
    }

    @Override
    public void onError(int status, String response, LiveRoomDetail liveInfo) {
        /* 这里用先前的钻石数根据大小显示相应的结果 */
        updateResultImages();
    }

    /**
     * Forwards the listener to the countdown layout, which owns the timer events.
     */
    public void setUnitedLiveCountDownListener(UnitedLiveCountDownLayout.UnitedLiveCountDownListener listener) {
        countDownLayout.setUnitedLiveCountDownListener(listener);
    }
}
