/*
 * Overlay of link-mic controls (camera toggle, camera switch, beauty and kick-out buttons) laid
 * over a player. Every click, on the layout itself or on any of the four buttons, is forwarded to
 * the one listener set through setChildClickListener. The visibility and layout helpers return
 * early when the children they touch were not found, so calling them before onFinishInflate
 * changes nothing.
 */
package com.cs.glive.app.live.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cs.glive.R;

public class LinkMicPlayerMangerLayout extends RelativeLayout implements View.OnClickListener {

	private ImageView background;
	private ImageView enableCamBtn;
	private ImageView switchCamBtn;
	private ImageView beautyBtn;
	private Button kickOutBtn;

	private OnClickListener childClickListener;

	public LinkMicPlayerMangerLayout(Context context) {
		this(context, null);
	}

	public LinkMicPlayerMangerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LinkMicPlayerMangerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		LayoutTransition transition = getLayoutTransition();
		if (transition != null) {
			// Shortens a layout transition declared for this layout to 100 ms; when none is
			// declared, children change without a transition.
			transition.setDuration(100);
			setLayoutTransition(transition);
		}
		background = (ImageView) findViewById(R.id.manager_bg);
		enableCamBtn = (ImageView) findViewById(R.id.link_mic_enable_cam);
		switchCamBtn = (ImageView) findViewById(R.id.link_mic_switch_cam);
		beautyBtn = (ImageView) findViewById(R.id.link_mic_beauty);
		kickOutBtn = (Button) findViewById(R.id.btn_kick_out);

		// The layout itself is registered as well, so taps on empty overlay area also reach the
		// child listener.
		setOnClickListener(this);
		enableCamBtn.setOnClickListener(this);
		switchCamBtn.setOnClickListener(this);
		beautyBtn.setOnClickListener(this);
		kickOutBtn.setOnClickListener(this);
	}

	@Override public void onClick(View v) {
		v.getId();

		if (childClickListener != null) {
			childClickListener.onClick(v);
		}
	}

	public void setChildClickListener(OnClickListener clickListener) {
		// A null listener is ignored, so once set the forwarding target can be replaced but not
		// removed.
		if (clickListener == null) return;

		this.childClickListener = clickListener;
	}

	public void setKickOutBtnVisibility(int visibility) {
		if (kickOutBtn == null) return;

		kickOutBtn.setVisibility(visibility);
	}

	public boolean isCamButtonVisible() {
		if (enableCamBtn == null) return false;

		return enableCamBtn.getVisibility() == VISIBLE;
	}

	public void setEnableCamBtnRes(boolean isEnableCam) {
		if (enableCamBtn == null) {
			return;
		}

		android.widget.RelativeLayout.LayoutParams params =
				(android.widget.RelativeLayout.LayoutParams) enableCamBtn.getLayoutParams();
		// In RelativeLayout a rule added with 0 is removed and -1 means true; so with the camera
		// on the button sits above the beauty button, and with it off it is centered alone.
		if (isEnableCam) {
			enableCamBtn.setImageResource(R.drawable.ic_live_nocam);
			if (params != null) {
				params.addRule(CENTER_IN_PARENT, 0);
				params.addRule(ABOVE, R.id.link_mic_beauty);
			}
		} else {
			enableCamBtn.setImageResource(R.drawable.ic_live_cam);
			if (params != null) {
				params.addRule(ABOVE, 0);
				params.addRule(CENTER_IN_PARENT, -1);
			}
		}
	}

	/**
	 * With false, all three buttons become visible; with true only the camera toggle is shown. In
	 * both cases the dimmed background is applied.
	 */
	public void showControls(boolean hide) {
		if (background == null || enableCamBtn == null || beautyBtn == null || switchCamBtn == null) {
			return;
		}

		background.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.loading_bg_color));
		enableCamBtn.setVisibility(VISIBLE);
		if (!hide) {
			beautyBtn.setVisibility(VISIBLE);
			switchCamBtn.setVisibility(VISIBLE);
		}
	}

	public void hideControls() {
		if (background == null || enableCamBtn == null || beautyBtn == null || switchCamBtn == null) {
			return;
		}

		background.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
		enableCamBtn.setVisibility(GONE);
		beautyBtn.setVisibility(GONE);
		switchCamBtn.setVisibility(GONE);
	}
}
