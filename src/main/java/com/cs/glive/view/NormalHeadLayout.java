/*
 * Reusable title bar with an optional left icon, an optional right icon and a title, set up from
 * XML attributes or setters. The constructor reads the styled attributes, inflates the bar layout
 * and routes clicks on both icons to this view. onClick maps the tapped icon to ClickIndex.LEFT or
 * ClickIndex.RIGHT and passes it to the listener from setNormalHeadOnClickListener, if one is set.
 * centerTitle re-anchors the title to the middle of its parent.
 */
package com.cs.glive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;

/**
 * 通用标题栏
 */
public class NormalHeadLayout extends RelativeLayout implements View.OnClickListener {
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView titleView;

    /**
     * Null until setNormalHeadOnClickListener is called; icon clicks are dropped while it is null.
     */
    private OnNormalHeadClickListener clickListener;
    /** 按钮类型 */
    public enum ClickIndex {
        LEFT,
        RIGHT
    }

    public interface OnNormalHeadClickListener {
        void onHeadClick(ClickIndex index);
    }

    public NormalHeadLayout(Context context) {
        this(context, null);
    }

    public NormalHeadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalHeadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Values are read by position in the NormalHeadLayout styleable: 0 is the left icon, 1 the
        // right icon, 2 the title and 3 the centering flag. Reordering that styleable changes what
        // each read returns, and a missing icon reads as 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NormalHeadLayout, defStyleAttr, 0);
        int leftImageId = typedArray.getResourceId(0, 0);
        int rightImageId = typedArray.getResourceId(1, 0);
        String title = typedArray.getString(2);
        boolean centerTitle = typedArray.getBoolean(3, false);
        // Inflation must come before the findViewById calls below, which look up views from this
        // layout.
        LayoutInflater.from(context).inflate(R.layout.layout_normal_head, this);
        leftImage = (ImageView) findViewById(R.id.riv_left);
        rightImage = (ImageView) findViewById(R.id.riv_right);
        titleView = (TextView) findViewById(R.id.tv_title);
        leftImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        setIcons(leftImageId, rightImageId);
        if (centerTitle) {
            centerTitle();
        }
        // A missing or empty title attribute keeps whatever text the layout itself defines.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

    }

    /**
     * An id of 0 hides that icon with GONE. A nonzero id only sets the image; it does not set
     * visibility, so an icon hidden earlier stays hidden.
     */
    public void setIcons(int leftIconId, int rightIconId) {
        if (leftIconId == 0) {
            leftImage.setVisibility(View.GONE);
        } else {
            leftImage.setImageResource(leftIconId);
        }
        if (rightIconId == 0) {
            rightImage.setVisibility(View.GONE);
        } else {
            rightImage.setImageResource(rightIconId);
        }
    }

    public void setColorFilter(int color) {
        leftImage.setColorFilter(color);
        rightImage.setColorFilter(color);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setNormalHeadOnClickListener(OnNormalHeadClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Only the two icon ids are handled; the title is not wired to this listener.
        switch (view.getId()) {
            case R.id.riv_left:
                if (clickListener != null) {
                    clickListener.onHeadClick(ClickIndex.LEFT);
                }
                break;
            case R.id.riv_right:
                if (clickListener != null) {
                    clickListener.onHeadClick(ClickIndex.RIGHT);
                }
                break;
        }
    }

    public void centerTitle() {
        // Adds CENTER_IN_PARENT and clears any RIGHT_OF anchor by passing 0, so the title centers
        // instead of following another view.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.RIGHT_OF, 0);
        // END_OF exists only from API 17, so it is cleared only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.addRule(RelativeLayout.END_OF, 0);
        }
        // Setting the params again makes the changed rules take effect in layout.
        titleView.setLayoutParams(params);
    }

    public ImageView getLeftImageView() {
        return leftImage;
    }

    public ImageView getRightImageView() {
        return rightImage;
    }
}
