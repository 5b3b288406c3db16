/*
 * Base for renderers that draw the starred gift box inside a container supplied by the owning
 * view. bind clears the container, lets the subclass inflate its layout, looks up the shared views
 * and then shows the guidance animation. bind must run before updateProgress, updateGuidance or
 * showIncrease, because those use the views found in findViews. Subclasses add their own views and
 * progress drawing by overriding findViews and updateProgress and calling super first. One
 * AnimatorSet is created lazily and reused for the floating increase label.
 */
package com.cs.glive.app.act.starredgiftbox;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.view.widget.NetworkLottieAnimationView;

import java.io.File;

public abstract class BaseGiftBoxRenderer {
    protected Context context;
    protected ViewGroup container;
    private TextView progressText;
    private NetworkLottieAnimationView guidanceAnim;
    private TextView increaseText;
    private AnimatorSet animatorSet;

    public BaseGiftBoxRenderer(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    public void bind(StarredGiftBoxInfo info) {
        // Old views are removed so that binding again, or a new renderer on the same container,
        // does not stack layouts.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        // inflate layout
        inflateLayout(context);

        // find view
        findViews();

        updateGuidance(info);
    }

    /**
     * should bind progress text
     * subclass should bind special view if need
     */
    protected void updateProgress(StarredGiftBoxInfo.ProgressInfo info) {
        if (info == null) {
            return;
        }
        int currency = info.getCurrent();
        int target = info.getTarget();

        // With current 28 and target 88 the text reads "28/88". When show_value is false the text
        // is hidden instead.
        if (info.isShowValue()) {
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(currency + "/" + target);
        } else {
            progressText.setVisibility(View.GONE);
        }
    }

    protected abstract void inflateLayout(Context context);

    /**
     * should find the common views
     * subclass should get special view if need
     */
    protected void findViews() {
        guidanceAnim = (NetworkLottieAnimationView) container.findViewById(R.id.starred_gift_box_guidance_anim);
        progressText = (TextView) container.findViewById(R.id.tv_starred_gift_box_progress);
        increaseText = (TextView) container.findViewById(R.id.increase_num_tv);
    }

    public void updateGuidance(StarredGiftBoxInfo info) {
        if (info == null) {
            return;
        }
        StarredGiftBoxInfo.ProgressInfo progressInfo = info.getProgress();
        if (progressInfo == null) {
            return;
        }
        String guidanceUrl = progressInfo.getGuidanceAnimUrl();
        if (!TextUtils.isEmpty(guidanceUrl)) {
            // The view's tag holds the last url loaded, so an unchanged url is not loaded again on
            // later updates. Views freshly inflated by bind have no tag and always load.
            String tag = (String) guidanceAnim.getTag(R.id.starred_gift_box_guidance_anim);
            if (TextUtils.isEmpty(tag) || !tag.equals(guidanceUrl)) {
                guidanceAnim.setVisibility(View.VISIBLE);
                // Files are cached per activity under a guidance folder, with one key per star
                // level. For example, star 2 gives the key guidance2.
                String filePath = AppConstants.PathConstants.ACTIVITY_DIR
                        + info.getActivityId() + File.separator + "guidance" + "/";
                String fileKey = "guidance" + progressInfo.getStar();
                guidanceAnim.setResource(guidanceUrl, "TYPE_ACTIVITY", filePath, fileKey);
                guidanceAnim.loop(true);
                guidanceAnim.loadAnimation();
                guidanceAnim.setTag(R.id.starred_gift_box_guidance_anim, guidanceUrl);
            }
        } else {
            // An empty url hides the guidance animation.
            guidanceAnim.setVisibility(View.GONE);
        }
    }

    public void showIncrease(int num) {
        // Zero or negative amounts show nothing. The animator is built once. Later calls cancel
        // the running one and start it again from the beginning, so +3 quickly followed by +5
        // shows "+ 5" animating from the start.
        if (num > 0) {
            increaseText.setText("+ " + num);
            increaseText.setVisibility(View.VISIBLE);
            if (animatorSet == null) {
                animatorSet = createIncreaseAnimator(increaseText);
            } else {
                animatorSet.cancel();
            }
            animatorSet.start();
        }
    }

    /**
     * float-up and fade animation for the increase text
     */
    private AnimatorSet createIncreaseAnimator(View target) {
        AnimatorSet animSet = new AnimatorSet();

        // Rises 20 dp over one second while fading in and then out. The alpha keyframes 0, 1, 1, 0
        // are spaced evenly, so the label is fully opaque for the middle third of the second.
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, 0f, -com.gau.go.gostaticsdk.utils.ScreenUtil.dip2px(20.0F));
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 1f, 1f, 0f);
        animSet.setDuration(1000);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.play(translateAnim).with(alphaAnim);
        return animSet;
    }

    /**
     * Stops the increase label animation. The owning view calls this before replacing the renderer
     * and on detach.
     */
    public void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }
}
