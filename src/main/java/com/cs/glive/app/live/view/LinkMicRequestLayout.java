/*
 * Shows incoming link-mic requests as a vertical stack of at most four cards, each with avatar,
 * name and accept and reject buttons, sliding in from the right. memberMap tracks pending requests
 * by user id and blocks duplicates. Cards leave through dismissItem on reject or after 30 seconds,
 * while accept clears every card at once and hands the user to the callback. The layout hides
 * itself when the last card leaves.
 */
package com.cs.glive.app.live.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.dialog.ViewerInfoDialog;
import com.cs.glive.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LinkMicRequestLayout extends LinearLayout {

	private Animation enterAnimation;
	private Animation exitAnimation;
	private LinkMicCallback linkMicCallback;

	private ArrayMap<String, UserInfo> memberMap;

	public LinkMicRequestLayout(Context context) {
		this(context, null);
	}

	public LinkMicRequestLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LinkMicRequestLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Rebuilt on each layout pass so the slide distance always equals the current width; e.g.
		// a 400 px wide layout slides cards in from x = 400.
		initAnimations();
	}

	private void initAnimations() {
		enterAnimation = new TranslateAnimation(getWidth(), 0, 0, 0);
		enterAnimation.setDuration(350);
		enterAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

		exitAnimation = new TranslateAnimation(0, getWidth(), 0, 0);
		exitAnimation.setDuration(350);
		exitAnimation.setInterpolator(new AccelerateInterpolator());
	}

	public void addRequest(final UserInfo user) {
		if (user == null) return;
		// The cap counts child views, not map entries, so it limits the cards currently shown to
		// four.
		if (getChildCount() >= 4) return;

		if (getVisibility() == GONE) {
			setVisibility(VISIBLE);
		}

		if (memberMap == null) {
			memberMap = new ArrayMap<>();
		}

		// A user id already pending is ignored, so repeated requests from one user never stack
		// cards.
		if (memberMap.containsKey(user.getUserId())) {
			return;
		}

		memberMap.put(user.getUserId(), user);

		final View itemView = inflateItem();
		itemView.setTag(user.getUserId());

		ImageView imageView = (ImageView) itemView.findViewById(R.id.user_avatar);
		ImageLoader.loadCroppedImage(getContext(), user.getHeadPic(),
				R.drawable.avatar_default, imageView);
		imageView.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				Bundle args = new Bundle();
				args.putString("args_anchor_id", UserProfile.getInstance().getUserId());
				args.putString("args_viewer_id", user.getUserId());
				args.putString("args_viewer_name", user.getDisplayName());
				args.putString("args_viewer_head_pic", user.getHeadPic());
				args.putBoolean("args_viewer_is_anchor", true);
				args.putBoolean("args_viewer_is_admin", false);
				// The host context is cast to Activity to reach its fragment manager, so this
				// layout must live in an Activity context.
				ViewerInfoDialog.newInstance(((Activity) LinkMicRequestLayout.this.getContext()).getFragmentManager(),
						args);
			}
		});

		TextView nameView = (TextView) itemView.findViewById(R.id.user_name);
		nameView.setText(user.getDisplayName() == null ? user.getUserId() : user.getDisplayName());

		ImageView yesBtnView = (ImageView) itemView.findViewById(R.id.connect_yes);
		yesBtnView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// Accepting drops every card at once without the exit animation; memberMap keeps
				// its entries until removeRequest or clearRequests is called.
				removeAllViews();
				setVisibility(GONE);
				if (linkMicCallback != null) {
					linkMicCallback.onAccept(user);
				}
			}
		});

		final ImageView noBtnView = (ImageView) itemView.findViewById(R.id.connect_no);
		noBtnView.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				if (linkMicCallback != null) {
					linkMicCallback.onRespond(user, false);
				}
				dismissItem(itemView, user.getUserId());
			}
		});

		addView(itemView);
		invalidate();

		itemView.startAnimation(enterAnimation);
		// Requests left unanswered are dismissed automatically after 30000 ms, the same path as a
		// reject but without the callback.
		itemView.postDelayed(new Runnable() {
			@Override public void run() {
				dismissItem(itemView, user.getUserId());
			}
		}, 30000);
	}

	private View inflateItem() {
		View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_link_mic, null);
		LayoutParams params = new LayoutParams(com.gau.go.gostaticsdk.f.b.a(160.0F),
				com.gau.go.gostaticsdk.f.b.a(56.0F));
		params.bottomMargin = com.gau.go.gostaticsdk.f.b.a(10.0F);
		itemView.setLayoutParams(params);
		return itemView;
	}

	public void removeRequest(String memberID) {
		if (TextUtils.isEmpty(memberID) || memberMap == null) {
			return;
		}
		// Only the map entry is removed; the card view, if any, stays until dismissItem or
		// removeAllViews takes it out.
		memberMap.remove(memberID);
	}

	public void clearRequests() {
		if (memberMap == null) {
			return;
		}
		memberMap.clear();
	}

	public List<UserInfo> getLinkMicMemList() {
		List<UserInfo> list = new ArrayList<>();
		if (memberMap != null) {
			// Returns a fresh list, so callers can change it without touching memberMap; the
			// UserInfo objects themselves are shared.
			list.addAll(memberMap.values());
		}

		return list;
	}

	public void dismissItem(final View itemView, final String memberID) {
		if (itemView == null || TextUtils.isEmpty(memberID)) {
			return;
		}

		// exitAnimation is one shared instance, so each call replaces its listener; the map entry
		// and the card are removed only when the animation ends, and the layout hides once it has
		// no children left.
		exitAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {
			}

			@Override public void onAnimationEnd(Animation animation) {
				removeRequest(memberID);
				removeView(itemView);
				if (getChildCount() == 0) {
					setVisibility(GONE);
				}
			}

			@Override public void onAnimationRepeat(Animation animation) {
			}
		});

		itemView.startAnimation(exitAnimation);
	}

	public void setLinkMicCallback(LinkMicCallback linkMicCallback) {
		this.linkMicCallback = linkMicCallback;
	}

	public interface LinkMicCallback {
		void onRespond(UserInfo user, boolean accept);
		void onAccept(UserInfo user);
	}
}
