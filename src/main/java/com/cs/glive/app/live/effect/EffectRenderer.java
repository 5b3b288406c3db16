/*
 * Abstract base for the live-room effect renderers, plus a factory that turns an integer type code
 * into a concrete renderer.
 */
package com.cs.glive.app.live.effect;

import android.content.Context;
import android.view.ViewGroup;

import com.airbnb.lottie.OnCompositionLoadedListener;
import com.cs.glive.app.live.bean.payload.GiftAnim;
import com.cs.glive.app.live.view.LiveLottieAnimationView;

public abstract class EffectRenderer {
    /**
     * Returns true once loading has started; the parsed Lottie composition is delivered to the
     * listener.
     */
    public abstract boolean play(Context context, ViewGroup giftAnimLayout, LiveLottieAnimationView animView, GiftAnim
            anim, OnCompositionLoadedListener listener);

    /**
     * Does nothing by default; only ResourceEffectRenderer overrides it.
     */
    public void playFallback(Context context, GiftAnim anim) {
    }

    /**
     * Code 0 gives the file renderer, 1 the level-up renderer and 2 the resource renderer; any
     * other code returns null, so callers must check the result.
     */
    public static EffectRenderer createByType(int type) {
        switch (type){
            case 0:
                return new FileEffectRenderer();
            case 1:
                return new LevelUpEffectRenderer();
            case 2:
                return new ResourceEffectRenderer();
        }
        return null;
    }
}
