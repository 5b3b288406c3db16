/*
 * Builds the still frame that the Tencent live pusher shows while the local stream is paused. It
 * fills the background and avatar images with the given bitmap and shows the user's name, then
 * snapshots this whole layout into a bitmap and installs it as the pusher's pause image. If it is
 * called before the view has a size, the arguments are kept and onLayout replays setPauseFrame
 * once layout gives one. The kept values are never cleared, so every later layout pass captures
 * and applies the frame again.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.utils.BitmapUtils;
import com.cs.glive.utils.LogUtils;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

public class LinkMicAudioPauseLayout extends RelativeLayout {

	private ImageView blurBg;
	private ImageView avatarView;
	private TextView nickNameView;
	private TXLivePusher pusher;
	private TXLivePushConfig pushConfig;
	private Bitmap cover;

	public LinkMicAudioPauseLayout(Context context) {
		this(context, null);
	}

	public LinkMicAudioPauseLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LinkMicAudioPauseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override protected void onFinishInflate() {
		super.onFinishInflate();
		// Child lookups happen here so they find the inflated children; setPauseFrame writes into
		// these views and must not run before inflation has finished.
		bindViews();
	}

	@Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pusher == null || pushConfig == null) {
			return;
		}

		setPauseFrame(pusher, pushConfig, cover);
	}

	private void bindViews() {
		blurBg = (ImageView) findViewById(R.id.link_mic_player_blur_bg);
		avatarView = (ImageView) findViewById(R.id.link_mic_player_avatar);
		nickNameView = (TextView) findViewById(R.id.link_mic_nick_name);
	}

	public void setPauseFrame(TXLivePusher pusher, TXLivePushConfig pushConfig, final Bitmap pauseBitmap) {
		if (pusher == null || pushConfig == null) {
			return;
		}

		if (pauseBitmap != null) {
			blurBg.setImageBitmap(pauseBitmap);
			avatarView.setImageBitmap(pauseBitmap);
		}

		String nickname = UserProfile.getInstance().getNickname();
		// Falls back to the user id when the nickname is null or empty.
		nickNameView.setText(TextUtils.isEmpty(nickname) ? UserProfile.getInstance().getUserId() : nickname);

		if (getHeight() <= 0 || getWidth() <= 0) {
			LogUtils.logDebug(LinkMicAudioPauseLayout.class.getSimpleName(), "Height or Width is 0!");
			this.pusher = pusher;
			this.pushConfig = pushConfig;
			this.cover = pauseBitmap;
			return;
		}

		// update push config to show local pause bitmap
		try {
			Bitmap bitmap = BitmapUtils.captureView(this);
			// Captures 1080 px or wider, or 1920 px or taller, are cut down to a 900 x 1323 center
			// region; smaller captures are used as they are.
			if (bitmap != null && (bitmap.getWidth() >= 1080 || bitmap.getHeight() >= 1920)) {
				bitmap = BitmapUtils.cropCenter(bitmap, 900, 1323);
			}
			pushConfig.setPauseImg(bitmap);
			pushConfig.setPauseFlag(1);
			pusher.setConfig(pushConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
