/*
 * Compound view that inflates the anchor header layout into itself and exposes its name text and
 * two image views. Each accessor looks the child up again with findViewById, so callers receive
 * the views inside this layout and load content into them themselves.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;

public class LiveAnchorView extends RelativeLayout {

	private Context context;

	public LiveAnchorView(Context context) {
		this(context, null);
	}

	public LiveAnchorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LiveAnchorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.live_view_anchor, this);

		this.context = context;
	}

	public void setAnchorName(String anchorName) {
		TextView textView = (TextView) findViewById(R.id.anchor_name);
		textView.setText(anchorName);
	}

	public ImageView getAnchorImageView() {
		return (ImageView) findViewById(R.id.anchor_image);
	}

	public ImageView getAnchorTitleIconImageView() {
		return (ImageView) findViewById(R.id.title_icon);
	}

}
