/*
 * Plays queued gift and draw-result animations one at a time in a Lottie view that is inflated on
 * first use. The two public enqueue methods build a GiftAnim and add it to a FIFO queue. playNext
 * polls the next item, picks an EffectRenderer by its animation type and lets it start playback,
 * handing it compositionListener so that a loaded composition is played from a saved progress. The
 * playing flag and currentItem are shared with the animator listener: when an animation ends, the
 * listener runs the renderer's fallback, clears the flag and chains into playNext, which releases
 * the view once the queue is empty.
 */
package com.cs.glive.app.live.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.cs.glive.R;
import com.cs.glive.app.amazingbox.AmazingBoxDrawResult;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.payload.GiftAnim;
import com.cs.glive.app.live.bean.payload.GiftInfo;
import com.cs.glive.app.live.effect.EffectRenderer;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 基于Lottie的画面
 */

public class LottieAnimationLayout extends RelativeLayout {

    private static final String TAG = LottieAnimationLayout.class.getSimpleName();

    public LottieAnimationLayout(Context context) {
        this(context, null);
    }

    public LottieAnimationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LottieAnimationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates only the outer layout; the Lottie view sits in a ViewStub that playNext inflates
     * the first time an item is played.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_lottie_animation, this);
    }


    /**
     * An empty animId drops the request silently. The stored progress is applied on playback only
     * for items whose isDefaultAnim() is true.
     */
    public void enqueueAnimation(String animId, int type, UserInfo userInfo, GiftInfo gift, float progress) {

        if (TextUtils.isEmpty(animId)) {
            return;
        }

        GiftAnim giftAnim = new GiftAnim(animId);
        giftAnim.setAnimType(type);
        giftAnim.setUserInfo(userInfo);
        giftAnim.setGift(gift);
        giftAnim.setProgress(progress);

        enqueue(giftAnim);
    }


    /**
     * The item is queued only when the bitmap callback fires, so its place in the queue follows
     * load completion, not call order. A null result or empty draw id is ignored. The item gets
     * type 2 and carries the draw result as its animation resource.
     */
    public void enqueueGiftMessage(final AmazingBoxDrawResult drawResult, final UserInfo userInfo) {
        if (drawResult == null || TextUtils.isEmpty(drawResult.getDrawId())) {
            return;
        }

        ImageLoader.loadBitmaps(getContext(), drawResult.getItemNames(), new ImageLoader.LoadCallback() {
            @Override
            public void onLoaded(List<Bitmap> bitmaps) {
                GiftAnim anim = new GiftAnim(drawResult.getDrawId());
                anim.setAnimType(2);
                anim.setUserInfo(userInfo);
                anim.setBitmaps(bitmaps);
                anim.setAnimResource(drawResult);

                enqueue(anim);
            }
        });
    }


    /**
     * Created on the first enqueue and null until then; getCurGiftAnimList relies on that null.
     */
    private LinkedList<GiftAnim> animationQueue;
    /**
     * Also serves as the marker that the stub has been inflated and the child views looked up.
     */
    private ViewStub stubView;
    private LiveLottieAnimationView animationView;
    private ViewGroup levelUpLayout;
    /**
     * True from the moment an item is polled until it ends, is cancelled or is rejected by its
     * renderer; while true, playNext does nothing.
     */
    private boolean playing;

    /**
     * Appends and then tries to play. If an item is already playing, playNext returns at once and
     * the new item waits its turn.
     */
    private void enqueue(GiftAnim animation) {
        if (animationQueue == null) {
            animationQueue = new LinkedList<>();
        }
        animationQueue.add(animation);
        playNext();
    }

    /**
     * Returns null before any enqueue. The currently playing item is included only when its type
     * is 0, rebuilt as a new GiftAnim carrying the view's live progress; queued items with
     * isDefaultAnim() true follow in queue order. For example, a type-0 item at progress 0.4 plus
     * two queued default items gives three entries, the first with 0.4. A non-empty queue with no
     * default items gives an empty list, and an idle view with an empty queue gives null.
     */
    public ArrayList<GiftAnim> getCurGiftAnimList() {
        if (animationQueue == null) {
            return null;
        }

        ArrayList<GiftAnim> result = null;
        if (playing && currentItem != null && currentItem.getAnimType() == 0 && animationView != null) {
            result = new ArrayList<>();
            GiftAnim anim = new GiftAnim(currentItem.getAnimId());
            anim.setUserInfo(currentItem.getUserInfo());
            anim.setGift(currentItem.getGift());
            anim.setProgress(animationView.getProgress());
            result.add(anim);
        }

        if (animationQueue.size() > 0) {
            if (result == null) {
                result = new ArrayList<>();
            }

            for (GiftAnim anim : animationQueue) {
                if (anim != null && anim.isDefaultAnim()) {
                    result.add(anim);
                }
            }
        }
        return result;
    }

    private synchronized void playNext() {

        if (playing) {
            return;
        }

        // Every path here runs after an enqueue, so the queue already exists; poll returns null
        // when it is empty.
        GiftAnim anim = animationQueue.poll();
        if (anim == null) {
            // 播放完毕,释放资源
            if (animationView != null) {
                animationView.release();
            }
            return;
        }
        playing = true;

        // Runs once: it inflates the stub, caches the views and attaches the listener a single
        // time so that repeated plays do not stack listeners.
        if (stubView == null) {
            stubView = findViewById(R.id.vs_lottie_animation);
            stubView.inflate();
            animationView = findViewById(R.id.lottie_animation);
            levelUpLayout = findViewById(R.id.level_up_lay);
            animationView.addAnimatorListener(animatorListener);
        }

        // The level-up layout is hidden before every item.
        levelUpLayout.setVisibility(GONE);

        currentItem = anim;

        // createByType may return null, and play returns false when there is nothing for the
        // Lottie view to show. In either case the item is dropped, the view is hidden and playNext
        // recurses to the next item.
        EffectRenderer renderer = EffectRenderer.createByType(anim.getAnimType());
        boolean containAnimation = false;
        if (renderer != null) {
            anim.setAnimView(renderer);
            containAnimation = renderer.play(getContext(), this, animationView, anim, compositionListener);
        }
        if (!containAnimation) {
            currentItem = null;
            animationView.setVisibility(GONE);
            playing = false;
            playNext();
        }
    }

    /**
     * playing is cleared only when the view exists, that is, after the first play. The view is
     * also rewound to progress 0 so that the next composition does not start mid-way.
     */
    public void reset() {
        if (animationQueue != null) {
            animationQueue.clear();
        }
        if (animationView != null) {
            animationView.cancelAnimation();
            animationView.setVisibility(GONE);
            animationView.setProgress(0);
            playing = false;
        }
        if (levelUpLayout != null) {
            levelUpLayout.clearAnimation();
            levelUpLayout.setVisibility(GONE);
        }
        currentItem = null;
    }


    /**
     * Item being played, or null between items; read by both listeners below.
     */
    private GiftAnim currentItem;
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            LogUtils.logDebug(TAG, "onAnimationStart");
            if (animationView != null) {
                animationView.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            LogUtils.logDebug(TAG, "onAnimationEnd");

            if (currentItem != null) {
                EffectRenderer renderer = currentItem.getAnimView();
                if (renderer != null) {
                    renderer.playFallback(getContext(), currentItem);
                }
            }

            currentItem = null;
            if (animationView != null) {
                animationView.cancelAnimation();
                animationView.setVisibility(GONE);
            }
            playing = false;
            playNext();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            LogUtils.logDebug(TAG, "onAnimationCancel");
            playing = false;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
            LogUtils.logDebug(TAG, "onAnimationRepeat");
        }
    };

    /**
     * Called by the renderer once the composition is ready. Default items resume from their stored
     * progress, and all others start at 0; for example, a stored 0.5 starts playback at the
     * midpoint. On an exception the stack trace is printed and playNext is called.
     */
    private OnCompositionLoadedListener compositionListener = new OnCompositionLoadedListener() {
        @Override
        public void onCompositionLoaded(LottieComposition composition) {
            try {
                float progress = 0f;
                if (currentItem != null) {
                    if (currentItem.isDefaultAnim()) {
                        progress = currentItem.getProgress();
                    }
                }

                animationView.setVisibility(VISIBLE);
                animationView.setComposition(composition);
                animationView.setProgress(progress);
                animationView.playAnimation();
            } catch (Exception e) {
                e.printStackTrace();
                playNext();
            }

        }
    };
}
