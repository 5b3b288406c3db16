/*
 * Container that shows an anchor avatar. It finds its ImageView once inflation finishes, and
 * setImg loads a cropped image into it, passing the default avatar drawable.
 */
package com.cs.glive.app.share.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.cs.glive.utils.ImageLoader;

public class ShareMeView extends RelativeLayout {
  private ImageView anchorImg;
  private Context context;

  public ShareMeView(Context context) {
    this(context, null);
  }

  public ShareMeView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ShareMeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
  }

  /**
   * anchorImg is only set here, so setImg should only be called after inflation from XML has
   * completed.
   */
  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    anchorImg = (ImageView) findViewById(R.id.shareme_anchor_img);
  }

  public void setImg(String imgUrl) {
    // Null or empty URLs are ignored, leaving the current image in place.
    if (TextUtils.isEmpty(imgUrl)) return;
    ImageLoader.loadCroppedImage(context, imgUrl, R.drawable.avatar_default, anchorImg);
  }
}
