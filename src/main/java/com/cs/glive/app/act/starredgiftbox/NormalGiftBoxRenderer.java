/*
 * Renders the default gift box style. It shows a ProgressBar for progress and a box picture that
 * is either a looping network Lottie animation or, when no animation url is given, a static image.
 * updateGuidance first lets the base class handle the guidance animation and then chooses which
 * box view is visible. As with the guidance animation, the box url last loaded is kept in the
 * view's tag, so an unchanged url is not loaded again.
 */
package com.cs.glive.app.act.starredgiftbox;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cs.glive.R;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.widget.NetworkLottieAnimationView;

import java.io.File;

public class NormalGiftBoxRenderer extends BaseGiftBoxRenderer {

    private ImageView giftIcon;
    private NetworkLottieAnimationView giftAnim;
    private ProgressBar progressBar;

    public NormalGiftBoxRenderer(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_starred_gift_box_normal, container);
    }

    @Override
    protected void updateProgress(StarredGiftBoxInfo.ProgressInfo info) {
        super.updateProgress(info);
        if (info == null) {
            return;
        }
        int currency = info.getCurrent();
        int target = info.getTarget();
        // Max is set before progress so that a new value above the old max is not clamped down to
        // it.
        progressBar.setMax(target);
        progressBar.setProgress(currency);
    }

    @Override
    protected void findViews() {
        super.findViews();
        giftIcon = (ImageView) container.findViewById(R.id.iv_starred_gift_box);
        giftAnim = (NetworkLottieAnimationView) container.findViewById(R.id.starred_gift_box_anim);
        progressBar = (ProgressBar) container.findViewById(R.id.pb_starred_gift_box);
    }

    @Override
    public void updateGuidance(StarredGiftBoxInfo info) {
        super.updateGuidance(info);
        // Unlike the base method, this dereferences info directly, so callers must pass a non-null
        // info.
        StarredGiftBoxInfo.ProgressInfo progressInfo = info.getProgress();
        if (progressInfo != null) {
            String boxUrl = progressInfo.getAnimUrl();
            // An animation url takes priority over an image url. The cache path and key follow the
            // guidance pattern under a box folder, so star 2 gives the key box2.
            if (!TextUtils.isEmpty(boxUrl)) {
                String tag = (String) giftAnim.getTag(R.id.starred_gift_box_anim);
                if (TextUtils.isEmpty(tag) || !tag.equals(boxUrl)) {
                    // update box anim
                    giftIcon.setVisibility(View.GONE);
                    giftAnim.setVisibility(View.VISIBLE);
                    String filePath = AppConstants.PathConstants.ACTIVITY_DIR
                            + info.getActivityId() + File.separator + "box" + "/";
                    String fileKey = "box" + progressInfo.getStar();
                    giftAnim.setResource(boxUrl, "TYPE_ACTIVITY", filePath, fileKey);
                    giftAnim.loop(true);
                    giftAnim.loadAnimation();
                    giftAnim.setTag(R.id.starred_gift_box_anim, boxUrl);
                }
            } else {
                // With neither url set, both the animation and the icon are hidden.
                if (!TextUtils.isEmpty(progressInfo.getImgUrl())) {
                    giftAnim.setVisibility(View.GONE);
                    giftIcon.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(context, progressInfo.getImgUrl(), giftIcon);
                } else {
                    giftAnim.setVisibility(View.GONE);
                    giftIcon.setVisibility(View.GONE);
                }
            }
        }
    }
}
