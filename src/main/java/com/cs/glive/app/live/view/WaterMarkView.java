/*
 * Inflates a watermark layout into this RelativeLayout and sets the text of its two fields, the
 * anchor name and the anchor id. The shorter constructors chain to the three-argument one, so
 * inflation and view lookup run once, whichever constructor is used.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;

public class WaterMarkView extends RelativeLayout {

    private TextView mAnchorNameView;
    private TextView mAnchorIdTextView;

    public WaterMarkView(Context context) {
        this(context, null);
    }

    public WaterMarkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterMarkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.view_watermark, this);
        mAnchorNameView = (TextView) findViewById(R.id.anchor_name);
        mAnchorIdTextView = (TextView) findViewById(R.id.anchor_id);
    }

    public void setAnchorName(String anchorName) {
        mAnchorNameView.setText(anchorName);
    }

    /**
     * Sets the text of the anchor id field; callers must pass it already formatted.
     */
    public void setmAnchorIdTextView(String anchorId) {
        mAnchorIdTextView.setText(anchorId);
    }
}
