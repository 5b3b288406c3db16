/*
 * Drives one seat in a multi-guest live layout. The seat is idle, pushes the local camera with
 * TXLivePusher, or plays a remote stream with TXLivePlayer. setCurState keeps the state and the
 * occupied flag together, and the occupied flag switches between the video and waiting layouts and
 * clears gift data when the seat frees. startPush and startPlay both call stopCurrent first, so
 * only one media session is active at a time. Play failures go to a LiveErrorController that calls
 * back onRetry and onErrorConfirmed, and outcomes are reported to the hosting Context when it
 * implements UnionErrorListener.
 */
package com.cs.glive.app.multiunion.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.FilterItem;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.app.live.bean.GiftItem;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.multiunion.common.UnionErrorListener;
import com.cs.glive.app.multiunion.common.b.BeautyController;
import com.cs.glive.manager.LiveErrorController;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.gau.go.gostaticsdk.utils.ScreenUtil;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class MultiUnionItem extends FrameLayout implements View.OnClickListener, LiveErrorController.ErrorCallback, ITXLivePlayListener {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAY = 1;
    private static final int STATE_PUSH = 2;

    /**
     * Change only through setCurState, so that occupancy and visibility follow it.
     */
    private int state = STATE_IDLE;

    private TXCloudVideoView videoView;
    private TextView lockText;

    private ViewGroup waitingLayout;
    private TextView waitingNumText;

    private ImageView blurBgView;
    private View coverView;
    private ImageView avatarView;

    /**
     * Seat number; 0 is labelled as the anchor.
     */
    private int index;

    private TextView indexText;
    private TextView nameText;
    private ImageView disconnectView;

    private View borderView;

    private boolean occupied = false;
    /**
     * Nothing in this class sets occuping to true; setOccupied always clears it.
     */
    private boolean occuping = false;
    private boolean locked = false;

    private boolean audioHidden = false;

    private TXLivePusher pusher;
    /**
     * Assumes the camera starts on the front and flips on each successful switchCamera.
     */
    private boolean frontCamera = true;

    /**
     * Created together with a new pusher in startPush and released in stopPush; null whenever the
     * seat isn't pushing.
     */
    private BeautyController filter;

    private String pushUrl;
    private String playUrl;

    private ViewGroup actionsLayout;

    // data
    private UserInfo userInfo;

    // gift
    private MultiUnionGiftLayout giftLayout;
    private TextView recGiftText;
    /**
     * Running total of gold-coin gift value; it is reset when the seat frees.
     */
    private long recGiftNum;

    private String roomId;

    /**
     * Created on the first disconnect with this seat as its callback and reused for later errors;
     * a first frame resets its timer.
     */
    private LiveErrorController reconnectTimer;

    private TXLivePlayer player;
    private TXLivePlayConfig playConfig;
    /**
     * Cleared by startPlay, so that the first-frame report reaches the context once per play
     * session.
     */
    private boolean playing = false;

    private Context context;

    public MultiUnionItem(Context context) {
        this(context, null);
    }

    public MultiUnionItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiUnionItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViews();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        switch (id) {
            case R.id.tv_multi_disconnect:

                break;
        }
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        LogUtils.logDebug("MultiUnionItem", "onPlayEvent event = " + event + " bundle = " + param);

        switch (event) {
            // first video frame received
            case 2003: {
                // Only the first frame after startPlay calls onConnectError on the host, with this
                // seat's index and user id; later first-frame events skip it.
                if (!playing) {
                    playing = true;

                    if (context instanceof UnionErrorListener && userInfo != null) {
                        ((UnionErrorListener) (context)).onConnectError(index, userInfo.getUserId());
                    }
                }

                // Video is arriving, so the blurred avatar placeholder is hidden.
                blurBgView.setVisibility(GONE);

                if (reconnectTimer != null) {
                    reconnectTimer.resetTimer();
                }

                break;
            }
            // network disconnected
            case -2301: {
                // Playback stops here and the controller decides whether to retry through onRetry
                // or give up through onErrorConfirmed.
                if (player != null) {
                    player.stopPlay(false);
                }

                if (reconnectTimer == null) {
                    reconnectTimer = new LiveErrorController(this, 3);
                }

                reconnectTimer.handleError();

                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {

    }

    @Override
    public void onRetry(int timers) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (player != null && !TextUtils.isEmpty(playUrl)) {
                    player.startPlay(playUrl, 1);
                }
            }
        }, 2000);
    }

    @Override
    public void onErrorConfirmed(int error) {
        if (context instanceof UnionErrorListener && userInfo != null) {
            ((UnionErrorListener) (context)).onJoinError(index, userInfo.getUserId());
        }
    }

    /**
     * Runs from onFinishInflate, so the seat must be inflated from XML before any setter that
     * touches these views is called.
     */
    private void findViews() {
        videoView = (TXCloudVideoView) findViewById(R.id.video_view);
        lockText = (TextView) findViewById(R.id.tv_multi_lock);
        waitingLayout = (ViewGroup) findViewById(R.id.ll_multi_waiting_join);
        waitingNumText = (TextView) findViewById(R.id.tv_multi_waiting_join_num);
        blurBgView = (ImageView) findViewById(R.id.iv_multi_blur_bg);
        coverView = findViewById(R.id.iv_multi_cover);
        avatarView = (ImageView) findViewById(R.id.iv_multi_avatar);
        actionsLayout = (ViewGroup) findViewById(R.id.rl_multi_actions);
        disconnectView = (ImageView) findViewById(R.id.tv_multi_disconnect);
        disconnectView.setOnClickListener(this);
        indexText = (TextView) findViewById(R.id.tv_multi_index);
        nameText = (TextView) findViewById(R.id.tv_multi_name);
        borderView = findViewById(R.id.view_border);
        giftLayout = (MultiUnionGiftLayout) findViewById(R.id.ll_multi_gift);
        recGiftText = (TextView) findViewById(R.id.tv_multi_rec_gifts);
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // userInfo must be non-null. The head picture fills both the blurred background and the
        // round avatar.
        nameText.setText(this.userInfo.getDisplayName());
        ImageLoader.loadTransformedPlaceholderImage(context, this.userInfo.getHeadPic(), R.drawable.avatar_default, new BlurTransformation(context), blurBgView);
        ImageLoader.loadRoundedImageWithMargin(context, this.userInfo.getHeadPic(), R.drawable.circle_avatar_default, avatarView, ScreenUtil.dp2px(30.0f), 0);
    }

    public void showUser(UserInfo userInfo) {
        blurBgView.setVisibility(VISIBLE);
        setUserInfo(userInfo);
    }

    private void initPusher() {
        // A fresh pusher is made after every stopPush, since stopPush clears the field.
        pusher = new TXLivePusher(context);
        pusher.setVideoQuality(5, false, false);
        TXLivePushConfig config = pusher.getConfig();
        config.setVideoResolution(19);
        config.setVideoBitrate(150);
        config.enableNearestIP(false);
        config.setTouchFocus(false);
        config.setPauseFlag(1);
        config.enableAEC(true);
        pusher.setConfig(config);
    }

    /**
     * stopCurrent runs before the state becomes PUSH, because stopPush and stopPlay only act on
     * their own state. Setting the state then marks the seat occupied and shows the video view the
     * preview draws into.
     */
    public void startPush(String pushUrl, Bitmap coverBitmap, ITXLivePushListener pushListener) {
        this.pushUrl = pushUrl;

        stopCurrent();

        setCurState(STATE_PUSH);

        if (pusher == null) {
            initPusher();

            // A beauty filter is created only together with a new pusher, so it always wraps the
            // current one.
            filter = new BeautyController(pusher);
        }

        pusher.setVideoProcessListener(new TXLivePusher.VideoCustomProcessListener() {
            @Override
            public int onTextureCustomProcess(int textureId, int width, int height) {
                if (filter != null) {
                    return filter.process(textureId, width, height);
                }

                return textureId;
            }

            @Override
            public void onDetectFacePoints(float[] floats) {

            }

            @Override
            public void onTextureDestoryed() {
                if (filter != null) {
                    filter.start();
                }
            }
        });

        // The cover bitmap is the pause image set on the pusher config.
        pusher.getConfig().setPauseImg(coverBitmap);
        pusher.setPushListener(pushListener);
        pusher.startCameraPreview(videoView);
        pusher.startPusher(pushUrl);
    }

    public void stopPush() {
        // Does nothing unless pushing, so it is harmless to call from stopCurrent or during
        // cleanup.
        if (state != STATE_PUSH) {
            return;
        }

        setCurState(STATE_IDLE);

        if (pusher != null) {
            // The listener is detached first, so the caller gets no events from the teardown.
            pusher.setPushListener(null);
            pusher.stopCameraPreview(false);
            pusher.stopPusher();
            pusher = null;
        }

        if (filter != null) {
            filter.release();
            filter = null;
        }
    }

    /**
     * Has no state check; it acts whenever a pusher exists.
     */
    public void pausePush() {
        if (pusher != null) {
            pusher.pausePusher();
        }
    }

    public void resumePush() {
        if (pusher != null) {
            pusher.resumePusher();
        }
    }

    public void restartPush() {
        // Reconnects with the URL stored by startPush, using the same pusher and preview.
        if (pusher != null && !TextUtils.isEmpty(pushUrl)) {
            pusher.stopPusher();
            pusher.startPusher(pushUrl);
        }
    }

    /**
     * Setting the minimum and maximum auto cache time to the same value pins the adjustable cache
     * at one size. The player draws into the same video view that the pusher uses for its preview.
     */
    private void initPlayer() {
        player = new TXLivePlayer(context);
        playConfig = new TXLivePlayConfig();
        playConfig.enableAEC(true);
        playConfig.setAutoAdjustCacheTime(true);
        playConfig.setMinAutoAdjustCacheTime(1.0f);
        playConfig.setMaxAutoAdjustCacheTime(1.0f);
        playConfig.setEnableNearestIP(false);
        player.setConfig(playConfig);
        player.enableHardwareDecode(true);
        player.setPlayerView(videoView);
    }

    public void startPlay(String playUrl, UserInfo userInfo) {
        // Reset before anything else, so the next 2003 event counts as this session's first frame.
        playing = false;

        this.playUrl = playUrl;

        stopCurrent();

        setCurState(STATE_PLAY);

        showUser(userInfo);

        if (player == null) {
            initPlayer();
        }

        // The listener is set again on each start because stopPlay removes it, while the player
        // object itself is kept.
        player.setPlayListener(this);
        player.startPlay(playUrl, 1);
    }

    public void stopPlay() {
        if (state != STATE_PLAY) {
            return;
        }

        setCurState(STATE_IDLE);

        // The player is stopped but kept, so the next startPlay reuses it without initPlayer.
        if (player != null) {
            player.stopPlay(false);
            player.setPlayListener(null);
        }
    }

    /**
     * Called before every start, so switching directly between play and push tears the old session
     * down.
     */
    public void stopCurrent() {
        if (state == STATE_IDLE) {
            return;
        }

        switch (state) {
            case STATE_PLAY: {
                stopPlay();
                break;
            }
            case STATE_PUSH: {
                stopPush();
                break;
            }
        }
    }

    /**
     * From false it shows the blurred background, cover and avatar and sets the flag; from true it
     * hides them. The flag therefore ends up true exactly when this call showed the overlay.
     */
    public void toggleAudio() {
        if (audioHidden) {
            setAudioLayoutVisibility(GONE);
        } else {
            setAudioLayoutVisibility(VISIBLE);
        }

        audioHidden = !audioHidden;
    }

    private void setAudioLayoutVisibility(int visible) {
        blurBgView.setVisibility(visible);
        coverView.setVisibility(visible);
        avatarView.setVisibility(visible);
    }

    public void setBorderViewVisibility(int visible) {
        borderView.setVisibility(visible);
    }

    public int getCurState() {
        return state;
    }

    public void setCurState(int state) {
        // Any state other than idle counts as occupied. Going idle runs setOccupied(false), which
        // also clears the gift total and the gift layout.
        if (state != STATE_IDLE) {
            setOccupied(true);
        } else {
            setOccupied(false);
        }

        this.state = state;
    }

    public void setIndex(int index) {
        this.index = index;
        // Seat 0 shows the anchor label and every other seat shows its number. The waiting text
        // always shows the number.
        indexText.setText(index == 0 ? context.getString(R.string.anchor) : String.valueOf(index));
        waitingNumText.setText(String.valueOf(index));
    }

    public int getIndex() {
        return index;
    }

    public boolean isOccupied() {
        return occupied;
    }

    public void setOccupied(boolean occupied) {
        this.occupied = occupied;
        videoView.setVisibility(occupied ? VISIBLE : GONE);
        waitingLayout.setVisibility(occupied ? GONE : VISIBLE);
        actionsLayout.setVisibility(occupied ? VISIBLE : GONE);

        // A freed seat also loses its overlay and gift data, so the next user starts from zero.
        if (!occupied) {
            audioHidden = false;
            setAudioLayoutVisibility(GONE);
            reset();
        }

        setOccuping(false);
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Both this method and setOccupied write waitingLayout's visibility, so whichever runs last
     * decides it.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        lockText.setVisibility(this.locked ? VISIBLE : GONE);
        waitingLayout.setVisibility(this.locked ? GONE : VISIBLE);
    }

    public boolean isOccuping() {
        return occuping;
    }

    public void setOccuping(boolean occuping) {
        this.occuping = occuping;
    }

    public boolean isAudioHidden() {
        return audioHidden;
    }

    public TXCloudVideoView getPushVideoView() {
        return videoView;
    }

    public TXLivePusher getPusher() {
        return pusher;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Returns 0 when no filter exists, that is, when the seat isn't pushing.
     */
    public int getFilterLevel(int type) {
        if (filter != null) {
            return filter.getBeautyValue(type);
        }

        return 0;
    }

    public void applyFilter(FilterItem item) {
        if (filter != null) {
            filter.applyEffect(item);
        }
    }

    public void setFilterParam(int type, int level) {
        if (filter != null) {
            filter.setBeautyValue(type, level);
        }
    }

    /**
     * giftItem and its gift info must be non-null, because the info is read directly after
     * addGift. Only gold-coin gifts add to the total, as count times price; for example, a count
     * of 3 at a price of 20 adds 60.
     */
    public void showGift(GiftItem giftItem) {
        if (giftLayout != null) {
            giftLayout.setVisibility(VISIBLE);
            giftLayout.addGift(giftItem);

            final GiftInfo giftInfo = giftItem.getGiftInfo();

            if (giftInfo.isGoldCoin()) {
                addRecGift((long) (giftItem.getCount() * giftInfo.getGiftPrice()));
            }
        }
    }

    /**
     * Adds to the running total and shows the new sum at once.
     */
    public void addRecGift(long num) {
        recGiftNum += num;

        if (recGiftText != null) {
            recGiftText.setText(String.valueOf(recGiftNum));
        }
    }

    public long getRecGiftNum() {
        return recGiftNum;
    }

    /**
     * Runs only from setOccupied(false).
     */
    private void reset() {
        recGiftNum = 0;

        if (recGiftText != null) {
            recGiftText.setText(String.valueOf(recGiftNum));
        }

        if (giftLayout != null) {
            giftLayout.clearGifts();
        }
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void switchCamera() {
        // Only acts while pushing, so frontCamera doesn't change when no camera is open.
        if (state != STATE_PUSH || pusher == null) {
            return;
        }

        pusher.switchCamera();
        frontCamera = !frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

}
