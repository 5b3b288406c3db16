/*
 * Shows the user or anchor level-up banner on top of a bundled Lottie animation. It reveals the
 * level-up views inside the gift layout and loads "levelup.json" from the app assets. It fills in
 * the avatar, name and a title chosen by the animation id. It then runs the enter and exit
 * animations on the title and content views, and it always returns true.
 */
package com.cs.glive.app.live.effect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.payload.GiftAnim;
import com.cs.glive.app.live.view.LiveLottieAnimationView;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.RoundCornerRectView;

public class LevelUpEffectRenderer extends EffectRenderer {
    @Override
    public boolean play(Context context, ViewGroup giftAnimLayout, LiveLottieAnimationView giftAnimView, GiftAnim anim, OnCompositionLoadedListener listener) {
        // The level-up views are looked up by id in giftAnimLayout, so that layout must contain
        // all five of them.
        ViewGroup levelUpLayout = (ViewGroup) giftAnimLayout.findViewById(R.id.level_up_lay);
        TextView levelUpTitle = (TextView) giftAnimLayout.findViewById(R.id.level_up_title);
        RoundCornerRectView contentLayout = (RoundCornerRectView) giftAnimLayout.findViewById(R.id
                .level_up_content_layout);
        ImageView levelUpHeadPic = (ImageView) giftAnimLayout.findViewById(R.id.level_up_headpic);
        TextView levelUpContent = (TextView) giftAnimLayout.findViewById(R.id.level_up_content);
        levelUpLayout.setVisibility(View.VISIBLE);
        // Clearing the delegate removes any file-based delegate left behind by a gift renderer, so
        // images load from the bundled "images/level_up_effect" assets folder.
        giftAnimView.setImageAssetDelegate(null);
        giftAnimView.setImageAssetsFolder("images/level_up_effect");
        LottieComposition.Factory.fromAssetFileName(context, "levelup.json", listener);
        UserInfo userInfo = anim.getUserInfo();
        // anim must carry user info; its avatar, display name and level fill the banner.
        ImageLoader.loadCroppedImage(context, userInfo.getHeadPic(), R.drawable.avatar_default, levelUpHeadPic);
        levelUpContent.setText(userInfo.getDisplayName());
        // Only these two ids set the title; any other id leaves whatever text the title view
        // already holds.
        if ("EFFECT_TYPE_LEVEL_UP".equals(anim.getAnimId())) {
            levelUpTitle.setText(LiveApplication.getInstance().getString(R.string
                    .msg_user_level_upgrade, userInfo.getLevel()));
        } else if ("EFFECT_TYPE_ANCHOR_LEVEL_UP".equals(anim
                .getAnimId())) {
            levelUpTitle.setText(LiveApplication.getInstance().getString(R.string
                    .anchor_level_up_broadcast_tip, userInfo.getLevel()));
        }
        // One Animation instance is started on both the title and the content layout.
        Animation enterAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_effect_enter);
        levelUpTitle.startAnimation(enterAnimation);
        levelUpTitle.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        contentLayout.startAnimation(enterAnimation);

        // The exit animation starts on both views with a 2500 ms start offset.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_effect_exit);
        animation.setStartOffset(2500);
        levelUpTitle.startAnimation(animation);
        contentLayout.startAnimation(animation);
        return true;
    }
}
