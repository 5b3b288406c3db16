/*
 * Shows the page a viewer sees after a broadcast ends: the anchor's avatar, nickname and blurred
 * background, the live duration, a follow button and a grid of recommended rooms. show() starts
 * the recommended-rooms and user-info requests, plus a room-detail request when a room id is
 * given, and each callback fills in its own part. The view stays invisible until the room list
 * loads, onPageChanged fires, or the 10 s fallback in showRunnable cancels the list request and
 * shows the page. When more than four rooms arrive, cardRotateRunnable flips the card every 6 s,
 * and each finished flip binds the next eight slots. pause, resume, detach and finishActivity
 * start or stop that cycle.
 */
package com.cs.glive.app.live.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.api.FollowApi;
import com.cs.glive.api.LiveRoomApi;
import com.cs.glive.api.UserApi;
import com.cs.glive.app.callback.ListCallback;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.app.live.bean.RoomBean;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.CommonUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.MediumTextView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This view is its own listener for clicks, room lists, room details, follow changes, user info,
 * flips and room clicks, so every callback updates the same fields.
 */
public class PlayerEndPageView extends RelativeLayout implements View.OnClickListener, ListCallback<RoomBean>,
    LiveRoomApi.RoomDetailCallback, FollowApi.FollowListener, UserApi.UserInfoCallback,
    FlipView.FlipListener, RecommendCardView.OnRoomClickListener {

    private static final String TAG = PlayerEndPageView.class.getSimpleName();

    /**
     * Shown in place of a duration whenever the formatted time contains "-".
     */
    private static final String TIME_COUNTER_START_TEXT = LiveApplication.getInstance().getString(R.string.time_counter_start_point);
    private final Context context;

    private TextView timeTextView;
    private ImageView hostAvatarView;
    private TextView hostNickView;
    private MediumTextView followButton;

    private RecommendCardView recommendCardView;
    /**
     * Local follow state. show() and onLoaded set it, onFollowChanged flips it, and a tap on the
     * follow button asks for the opposite of it.
     */
    private boolean followed;
    private String anchorId;

    /**
     * Inclusive index range of the next group of up to four rooms. It starts at 0..3, moves
     * forward by four in advanceRecommendPage, and wraps back to 0..3.
     */
    private int recommendPageStart = 0;
    private int recommendPageEnd = 3;

    private ArrayList<RoomBean> recommendRooms;

    /**
     * Starts a flip with this view as the listener and reposts itself, so it repeats every 6000 ms
     * until removed. The next rooms are bound in onFlipFinished.
     */
    private Runnable cardRotateRunnable = new Runnable() {
        @Override
        public void run() {
            recommendCardView.startFlip(PlayerEndPageView.this);
            postDelayed(cardRotateRunnable, 6000);
        }
    };
    /**
     * The recommended-rooms request, kept so the fallback can cancel it if no list has arrived.
     */
    private Request<JSONObject> pendingRequest;

    private ImageView liveEndBgView;
    private View closeLayout;
    private ImageView anchorTitleIcon;

    public PlayerEndPageView(Context context) {
        this(context, null);
    }

    public PlayerEndPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerEndPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflated with attach set to true, so the layout's views become children of this view
        // before initViews looks them up.
        LayoutInflater.from(context).inflate(R.layout.dialog_live_end, this, true);
        initViews();
    }

    /**
     * Fallback posted by show(). After 10 s without a room list, it cancels the request and shows
     * the page without recommendations; once recommendLoaded is true it does nothing.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (recommendLoaded) {
                return;
            }
            if (pendingRequest != null) {
                pendingRequest.cancel();
            }
            PlayerEndPageView.this.setVisibility(View.VISIBLE);
        }
    };

    public void initViews() {
        // Starts INVISIBLE, so the page only appears after recommendations arrive or the fallback
        // runs.
        setVisibility(View.INVISIBLE);
        recommendCardView = (RecommendCardView) findViewById(R.id.discovery_view);
        followButton = (MediumTextView) findViewById(R.id.btn_follow);
        followButton.setEffectEnabled(false);
        followButton.setOnClickListener(this);
        timeTextView = (TextView) findViewById(R.id.tv_time);
        hostNickView = (TextView) findViewById(R.id.tv_host_nick);
        hostAvatarView = (ImageView) findViewById(R.id.iv_host_avatar);
        liveEndBgView = (ImageView) findViewById(R.id.live_end_bg);
        closeLayout = findViewById(R.id.close_layout);
        closeLayout.setOnClickListener(this);
        anchorTitleIcon = (ImageView) findViewById(R.id.anchor_title_icon);
        // Setting a click listener on the root makes it clickable, so taps on blank areas are
        // consumed here and only logged in onClick.
        setOnClickListener(this);
    }

    public void show(String updateTime, String viewerNumber, String hostAvatarUri, String hostNick, String anchorId, boolean isFollowed, String roomId, String showName) {
        // Each call posts another fallback and starts new requests.
        postDelayed(showRunnable, 10 * 1000);
        this.anchorId = anchorId;
        pendingRequest = LiveRoomApi.getRecommendedRooms(this);

        UserApi.getUserInfo(this.anchorId, this);

        // Without a room id, the duration comes from updateTime. With one, the room-detail reply
        // sets it in onSuccess instead.
        if (TextUtils.isEmpty(roomId)) {
            if (TextUtils.isEmpty(updateTime)) {
                timeTextView.setVisibility(View.INVISIBLE);
            } else {
                timeTextView.setText(updateTime.contains("-") ? TIME_COUNTER_START_TEXT : updateTime);
            }
        } else {
            LiveRoomApi.getRoomDetail(roomId, this);
        }
        hostNickView.setText(hostNick == null ? "" : hostNick);
        ImageLoader.loadRoundedImageWithMargin(context, hostAvatarUri, R.drawable.circle_avatar_default, hostAvatarView, com.gau.go.gostaticsdk.f.b.a(36.0F), 0);
        ImageLoader.loadTransformedPlaceholderImage(context, hostAvatarUri,R.color.black,new jp.wasabeef.glide.transformations.BlurTransformation(context),liveEndBgView);
        ImageLoader.loadImage(context, showName, anchorTitleIcon);
        // The caller's follow state is applied first; the user-info reply may overwrite it in
        // onLoaded.
        followed = isFollowed;
        if (isFollowed) {
            followButton.setText(R.string.followed);
            followButton.setClickable(false);
            followButton.setBackgroundResource(R.drawable.bg_end_button);
            followButton.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_bg_button));
        } else {
            followButton.setText(R.string.follow);
            followButton.setClickable(true);
            followButton.setBackgroundResource(R.drawable.btn_color_accent_48);
            followButton.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
        }
    }

    @Override
    public void onSuccess(RoomBean room, long viewerCount) {
        if(room == null) {
            return;
        }
        long deta = room.getEndTime() - room.getStartTime();
        String formatTime = CommonUtils.formatDurationWithHours(deta/1000);
        if(!TextUtils.isEmpty(formatTime)) {
            timeTextView.setText(formatTime.contains("-") ? TIME_COUNTER_START_TEXT : formatTime);
        }
    }

    @Override
    public void onError9(int errorCode, String message) {
    }

    @Override
    public void onFollowChanged(String updateAnchorId, boolean fromProfile, boolean isFollow) {
        followed = !followed;
        if (followed) {
            followButton.setText(R.string.followed);
            followButton.setClickable(false);
            followButton.setBackgroundResource(R.drawable.bg_end_button);
            followButton.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_bg_button));
        } else {
            followButton.setText(R.string.btn_follow);
            followButton.setClickable(true);
            followButton.setBackgroundResource(R.drawable.btn_color_accent_48);
            followButton.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
        }
        ToastUtils.showToastRes(followed ? R.string.toast_follow_success : R.string.toast_unfollow_success);

        if (!fromProfile || context == null || !(context instanceof LiveViewHost)) {
            return;
        }

        ((LiveViewHost) context).getPresenter().addTaskProgress("ANCHOR_FOLLOWING_COUNT", 1);
    }

    @Override
    public void setRelativeFail(int status) {
        followButton.setClickable(true);
        followButton.setBackgroundResource(R.drawable.btn_color_accent_48);
        followButton.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
        ToastUtils.showToastRes(R.string.fail);
    }

    @Override
    public void onError(int errorCode) {
    }

    @Override
    public void onLoaded(UserProfile profile) {
        // followed is true whenever the profile's isNone() is false; the button styling matches
        // the two branches in show().
        followed = !profile.isNone();
        if (followed) {
            followButton.setText(R.string.followed);
            followButton.setClickable(false);
            followButton.setBackgroundResource(R.drawable.bg_end_button);
            followButton.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_bg_button));
        } else {
            followButton.setText(R.string.follow);
            followButton.setClickable(true);
            followButton.setBackgroundResource(R.drawable.btn_color_accent_48);
            followButton.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * Set by onListLoaded or onPageChanged and read by showRunnable, which does nothing once it is
     * true.
     */
    private boolean recommendLoaded;

    @Override
    public void onListLoaded(ArrayList<RoomBean> items) {
        recommendLoaded = true;
        recommendRooms = items;
        if (recommendRooms.size() % 2 != 0) { /* 当前页面只能展示偶数的推荐房间数量 */
            recommendRooms.remove(recommendRooms.size() - 1);
        }
        // Clamps the end index to the last room: two rooms give an end of 1, and an empty list
        // gives -1.
        if (recommendPageEnd > recommendRooms.size() - 1){
            recommendPageEnd = recommendRooms.size() - 1;
        }
        if (recommendRooms.size() != 0) {
            // An empty list leaves the card view's visibility unchanged.
            recommendCardView.setVisibility(View.VISIBLE);
        }
        if (recommendRooms.size() <= 4){ /* 如果小于等于4,也要补成8项 */
            ArrayList<RoomBean> recommendRoomsOfCurrentPage = new ArrayList<>();
            // Pads the list to eight slots with nulls; two rooms bind [r0, r1, null × 6]. No
            // rotation is scheduled in this branch.
            for (int i = 0; i < 8; i++) {
                if (i < recommendRooms.size()){
                    recommendRoomsOfCurrentPage.add(recommendRooms.get(i));
                }else{
                    recommendRoomsOfCurrentPage.add(null);
                }
            }
            recommendCardView.bindRooms(this, recommendRoomsOfCurrentPage);
        }else{
            // Binds the first eight slots and starts the 6 s rotation.
            showNextRecommendCards();
            postDelayed(cardRotateRunnable, 6000);
        }
        // The page is shown even when the list is empty.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageChanged(int state) {
        // A page change also counts as loaded, so the fallback will not cancel anything and the
        // page becomes visible.
        recommendLoaded = true;
        setVisibility(View.VISIBLE);
    }

    /* 更新当前展示的推荐页面项目 */
    private void showNextRecommendCards() {
        // Posted to the view's queue, so the bind runs after the current callback returns.
        post(new Runnable() {
            @Override
            public void run() {
                ArrayList<RoomBean> recommendRoomsOfCurrentPage = new ArrayList<>();

                // Fills four slots from recommendPageStart through recommendPageEnd, using null
                // for slots past the end.
                for (int i = recommendPageStart, j = 0; j < 4; j++) {
                    if (i > recommendPageEnd) {
                        recommendRoomsOfCurrentPage.add(null);
                        continue;
                    }
                    recommendRoomsOfCurrentPage.add(recommendRooms.get(i));
                    i++;
                }
                // Advances between the two groups, so each bind holds the current group and then
                // the next one, and the next bind starts from that second group. With 6 rooms, the
                // first bind is [0,1,2,3,4,5,null,null] and the second is [4,5,null,null,0,1,2,3].
                advanceRecommendPage();
                for (int i = recommendPageStart, j = 0; j < 4; j++) {
                    if (i > recommendPageEnd) {
                        recommendRoomsOfCurrentPage.add(null);
                        continue;
                    }
                    recommendRoomsOfCurrentPage.add(recommendRooms.get(i));
                    i++;
                }
                PlayerEndPageView.this.recommendCardView.bindRooms(PlayerEndPageView.this, recommendRoomsOfCurrentPage);
            }
        });
    }

    /* 设置下一页显示的房间范围 */
    private void advanceRecommendPage() {
        // Moves the window four ahead. Past the last index it wraps to 0..3; otherwise the end is
        // clamped to the last index. The wrapped end of 3 is not clamped, and rotation is
        // scheduled only from onListLoaded and resume when more than four rooms exist, which means
        // at least six after the even trim.
        recommendPageStart += 4;
        recommendPageEnd += 4;
        if (recommendPageStart > recommendRooms.size() - 1) {
            recommendPageStart = 0;
            recommendPageEnd = 3;
        } else if (recommendPageEnd > recommendRooms.size() - 1) {
            recommendPageEnd = recommendRooms.size() - 1;
        }
    }

    @Override
    public void onFlipFinished() {
        // Reached through the listener passed to startFlip; binds the next eight slots once the
        // flip is done.
        showNextRecommendCards();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_follow:
                // Throttled so rapid taps do not send several follow requests; the request asks
                // for the opposite of the current local state.
                if (!ActionThrottle.getInstance().tryAcquire()) {
                    return;
                }
                FollowApi.setFollowing(!followed, anchorId, this);
                break;
            case R.id.close_layout:
                // Close finishes the host only when the context is an Activity.
                if (context != null && context instanceof Activity) {
                    ((Activity) context).finish();
                }
                break;
            default:
                LogUtils.logVerbose(TAG, "ON BLANK CLICK");

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.logVerbose(TAG, "onDetachedFromWindow");
        // Stops the rotation and the 10 s fallback so neither runs after detach.
        removeCallbacks(cardRotateRunnable);
        removeCallbacks(showRunnable);
    }

    public void pause() {
        LogUtils.logVerbose(TAG, "pause()");
        removeCallbacks(cardRotateRunnable);
    }

    public void resume() {
        LogUtils.logVerbose(TAG, "resume()");
        // Rotation restarts only when more than four rooms are held. Removing first keeps a single
        // scheduled run, and the restart waits a full 6 s.
        if (recommendRooms != null && recommendRooms.size() > 4){
            removeCallbacks(cardRotateRunnable);
            postDelayed(cardRotateRunnable, 6000);
        }
    }

    public View getCloseLayout() {
        return closeLayout;
    }

    @Override
    public void onRoomClick(String roomId) {
        // Leaves this page before launching the player for the chosen room, then records the click
        // event.
        finishActivity();
        LivePlayerActivity.launch(context, null, roomId, "", false);
        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_room_end_new_live"));
    }

    public void finishActivity(){
        if(context instanceof Activity) {
            ((Activity) context).finish();
        }

        // Rotation is stopped whether or not the context is an Activity.
        removeCallbacks(cardRotateRunnable);
    }
}
