/*
 * Plays gift stickers one at a time through the face beauty renderer. enqueue queues a gift and
 * tries playNext, which starts one only when the renderer shows none. A main-thread handler clears
 * the sticker after its duration and, 500 ms later, plays the next.
 */
package com.cs.glive.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.beauty.FaceBeautyRenderer;
import com.cs.glive.utils.LogUtils;

import java.util.LinkedList;

public class GiftStickerManager {
    private static final String TAG = "GiftStickerManager";

    /**
     * 礼物贴纸播放器
     */
    private FaceBeautyRenderer player;
    private LinkedList<GiftInfo> mStickerGiftQueue;
    /**
     * Seconds; a gift's play duration overrides it when positive, else it resets to 8.
     */
    private int mStickerGiftAnimTime = 8;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //贴纸播放结束
                    if (player != null) {
                        player.clearGiftSticker();
                        // The 500 ms pause separates clearing one sticker from starting the next.
                        handler.sendEmptyMessageDelayed(1, 500);
                    }
                    break;
                case 1:
                    playNext();
                    break;
                default:
                    break;
            }
        }
    };

    public GiftStickerManager(FaceBeautyRenderer giftStickerGlPlayer) {
        player = giftStickerGlPlayer;
        mStickerGiftQueue = new LinkedList<>();
    }

    /**
     * 将资源的礼物实体类，添加到队列中 播放
     *
     * @param gift
     */
    public void enqueue(GiftInfo gift) {
        if (gift == null) {
            return;
        }

        if (mStickerGiftQueue == null) {
            mStickerGiftQueue = new LinkedList<>();
        }

        //加入播放队列中
        mStickerGiftQueue.add(gift);
        playNext();
    }

    private boolean isPlaying() {
        if (player == null) {
            return false;
        }

        return player.isGiftStickerEnabled();
    }

    /**
     * 播放列表中的礼物
     */
    private void playNext() {
        // While a sticker is active the gift stays queued; the handler's later play-next message
        // picks it up.
        if (isPlaying()) {
            return;
        }

        GiftInfo giftInfo = mStickerGiftQueue.poll();
        if (giftInfo == null) {
            return;
        }

        if (giftInfo.getPlayDuration() > 0) {
            mStickerGiftAnimTime = giftInfo.getPlayDuration();
        } else {
            mStickerGiftAnimTime = 8;
        }

        LogUtils.logDebug(TAG, "mStickerGiftAnimTime = " + mStickerGiftAnimTime);

        //播放当前礼物
        if (player != null) {
            // Example: local path /x and id 5 give /x/5.zip; an 8-second duration sends the clear
            // message after 8000 ms.
            String file = giftInfo.getLocalPath() + "/" + giftInfo.getGiftId() + ".zip";
            player.setGiftSticker(file);
            handler.sendEmptyMessageDelayed(0, mStickerGiftAnimTime * 1000);
        }
    }

    /**
     * Drops queued gifts and any pending clear and play-next messages.
     */
    public void release() {
        if (mStickerGiftQueue != null) {
            mStickerGiftQueue.clear();
            mStickerGiftQueue = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
