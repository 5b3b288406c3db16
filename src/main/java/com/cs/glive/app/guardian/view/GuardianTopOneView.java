/*
 * FrameLayout that shows a single head image, found by id after its children are inflated, and
 * loads it cropped from a URL with the default avatar as placeholder.
 */
package com.cs.glive.app.guardian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cs.glive.R;
import com.cs.glive.utils.ImageLoader;

public class GuardianTopOneView extends FrameLayout {

    private ImageView headView;

    public GuardianTopOneView(Context context) {
        this(context, null);
    }

    public GuardianTopOneView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public GuardianTopOneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // headView is assigned only here, so setHeadImage needs the view to have been inflated
        // from XML first.
        headView = (ImageView) findViewById(R.id.guardian_badge_head);
    }

    public void setHeadImage(String url) {
        ImageLoader.loadCroppedImage(getContext(), url, R.drawable.avatar_default, headView);
    }
}
