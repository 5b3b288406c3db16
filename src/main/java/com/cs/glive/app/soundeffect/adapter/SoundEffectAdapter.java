/*
 * Fills a horizontal RecyclerView with sound effect tiles and plays a tapped effect through the
 * live pusher's background music channel. A throttled tap either starts a download for an uncached
 * sound or plays the cached mp3. When playback starts, the tile's Lottie animation replaces its
 * icon and that tile becomes the selected one, dimming the rest. The animation's end, or a
 * playback that completes within 100 ms of starting, clears the selection again. The selection is
 * adapter-wide state shared by all holders and redrawn through notifyDataSetChanged.
 */
package com.cs.glive.app.soundeffect.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.shortvideo.editor.bean.NetworkMusicBean;
import com.cs.glive.app.game.session.SoundEffectManager;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.LivePushController2;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.view.widget.NetworkLottieAnimationView;
import com.gau.go.gostaticsdk.utils.ScreenUtil;
import com.tencent.rtmp.TXLivePusher;

import java.util.List;

public class SoundEffectAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<NetworkMusicBean> soundEffects;
    private LivePushController2 pusher;
    private RecyclerView recyclerView;
    /**
     * -1 means no tile is selected, and all tiles are then drawn at full opacity.
     */
    private int selectedPosition = -1;

    /**
     * A quarter of the available width, so four tiles fit. For example, a 1080 px portrait width
     * gives 270 px; in landscape, the screen height minus 48 dp is divided instead.
     */
    private int itemWidth;

    /**
     * Shared by all holders, so it holds the start time of whichever sound started most recently.
     */
    private long lastBgmStartTime;

    public SoundEffectAdapter(Context context, List<NetworkMusicBean> soundEffects,
            LivePushController2 pusher, RecyclerView recyclerView) {
        this.context = context;
        this.soundEffects = soundEffects;
        this.pusher = pusher;
        this.recyclerView = recyclerView;
        itemWidth = (SystemHelper.isLandscape(this.context) ?
                ScreenUtil.screenHeight - ScreenUtil.dip2px(48) : ScreenUtil.screenWidth) / 4;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sound_effect,
                parent, false);
        // Replaces the width from the layout file with the computed quarter width.
        view.getLayoutParams().width = itemWidth;
        return new SoundEffectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SoundEffectViewHolder) {
            ((SoundEffectViewHolder) holder).bind(soundEffects.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return soundEffects == null ? 0 : soundEffects.size();
    }

    private class SoundEffectViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private ImageView iconView;
        private TextView nameView;
        private NetworkLottieAnimationView lottieView;

        /**
         * True from the moment this holder's animation is set up until stopAnimation runs. It
         * keeps a second tap from restarting a running animation.
         */
        private boolean playing;

        public SoundEffectViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.iv_sf_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_sf_name);
            lottieView = (NetworkLottieAnimationView) itemView.findViewById(R.id.lottie_sf_anim);
        }

        public void bind(final NetworkMusicBean soundEffect, final int position) {
            // Each bind recomputes the opacity, so the whole list must be rebound when the
            // selection changes, which setSelectedPosition does.
            if (selectedPosition == -1 || selectedPosition == position) {
                itemView.setAlpha(1.0f);
            } else {
                itemView.setAlpha(0.3f);
            }

            if (soundEffect == null) {
                return;
            }
            ImageLoader.loadCroppedImage(context, soundEffect.getPic(),
                    R.drawable.ic_package_effect, iconView);
            nameView.setText(soundEffect.getName());

            // The listener is set on every bind so that a recycled holder captures its current
            // sound and position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ActionThrottle.getInstance().tryAcquire()) {
                        return;
                    }
                    playSound(soundEffect, position);
                }
            });
        }

        private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                LogUtils.logInfo("SoundEffectAdapter", "onAnimationStart");
                // The icon is swapped for the animation only while this holder is playing. A start
                // that arrives after stopAnimation therefore leaves the icon in place.
                if (playing) {
                    iconView.setVisibility(View.INVISIBLE);
                    lottieView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LogUtils.logInfo("SoundEffectAdapter", "onAnimationEnd");
                stopAnimation();
            }
        };

        private void playSound(final NetworkMusicBean soundEffect, final int position) {
            if (soundEffect == null || pusher == null) {
                return;
            }
            // A tap on an uncached sound only starts its download and plays nothing. The user has
            // to tap again once the file exists.
            if (!SoundEffectManager.isSoundCached(soundEffect.getName())) {
                SoundEffectManager.getInstance().cacheSound(soundEffect);
                return;
            }
            // A tap while this tile's animation is still running is ignored rather than restarting
            // the sound.
            if (lottieView != null && lottieView.isAnimating() && playing) {
                return;
            }
            pusher.playBgm(SoundEffectManager.getSoundPath(soundEffect.getName()), new TXLivePusher.OnBGMNotify() {
                @Override
                public void onBGMStart() {
                    LogUtils.logInfo("SoundEffectAdapter", "onBGMStart");
                    lastBgmStartTime = System.currentTimeMillis();
                    startAnimation(soundEffect, position);
                }

                @Override
                public void onBGMProgress(long progress, long total) {
                }

                @Override
                public void onBGMComplete(int errCode) {
                    LogUtils.logInfo("SoundEffectAdapter", "onBGMComplete");
                    // Stop the animation if playback ended almost right after it started
                    long timestamp = System.currentTimeMillis() - lastBgmStartTime;
                    // If playback starts at t and completes at t + 50 ms, the animation is stopped
                    // at once. If it completes at t + 3000 ms, the animation ends on its own and
                    // then calls stopAnimation.
                    if (timestamp < 100) {
                        LogUtils.logInfo("SoundEffectAdapter", "timestamp < 100");
                        stopAnimation();
                    }
                }
            });
            EventTracker.getInstance().upload(new EventTracker.AnalyticsEvent("t000_live_sound_use")
                    .setTarget(soundEffect.getName()));
        }

        private void startAnimation(NetworkMusicBean soundEffect, int position) {
            if (soundEffect != null) {
                String lottiePath = soundEffect.getLottieAnimUrl();
                if (!TextUtils.isEmpty(lottiePath)) {
                    String downloadRoot = AppConstants.PathConstants.SOUND_EFFECT_DIR;
                    lottieView.setResource(lottiePath, "TYPE_SOUND_EFFECT",
                            downloadRoot, soundEffect.getId());
                    // Removing before adding keeps a single copy of the listener when the same
                    // tile is played again.
                    lottieView.removeAnimatorListener(animatorListener);
                    lottieView.addAnimatorListener(animatorListener);
                    playing = true;
                    setSelectedPosition(position);
                    lottieView.loadAnimation();
                }
            }
        }

        private void stopAnimation() {
            playing = false;
            iconView.setVisibility(View.VISIBLE);
            if (lottieView != null) {
                lottieView.cancelAnimation();
                lottieView.setVisibility(View.GONE);
            }
            setSelectedPosition(-1);
        }
    }

    private void setSelectedPosition(int position) {
        // The selection changes only while the list is idle and not laying out, because
        // RecyclerView does not allow notifyDataSetChanged during layout. Otherwise the call is
        // dropped and the old selection stays.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.isComputingLayout()) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }
}
