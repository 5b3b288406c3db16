/*
 * Shows a queue of "user shared" notices one at a time. addShare enqueues a GuardianNotice and
 * calls showNext, which inflates a ViewStub on first use and plays the next notice only when no
 * animation is visible. Each play starts a Lottie animation plus enter animations and schedules
 * the exit animation 1800 ms later. The Lottie end callback hides the view and pulls the next
 * notice. reset stops the animation, clears the queue and removes the pending exit.
 */
package com.cs.glive.app.share.view;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.view.LiveLottieAnimationView;
import com.cs.glive.app.share.bean.GuardianNotice;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.MediumTextView;

import java.util.LinkedList;

public class ShareAnimationView extends RelativeLayout {
 private Context context;
 private ViewStub stub;
 private LiveLottieAnimationView animationView;
 private View titleView, contentLayout;
 private ImageView headPic;
 private MediumTextView contentText;
 /**
  * Created on the first addShare; showNext polls from it, and that first call comes only after a
  * notice has been added.
  */
 private LinkedList<GuardianNotice> queue;
 private ExitRunnable exitRunnable;

 public ShareAnimationView(Context context) {
  this(context, null);
 }

 public ShareAnimationView(Context context, AttributeSet attrs) {
  this(context, attrs, 0);
 }

 public ShareAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
  super(context, attrs, defStyleAttr);
  this.context = context;

  LayoutInflater.from(context).inflate(R.layout.layout_share_animation, this);
 }

 private void setSharedContent(String userName) {
  contentText.setText(String.format(LiveApplication.getInstance().getString(R.string.shared_content), userName));
 }

 public void addShare(String userName, String imgUrl) {
  if (queue == null) {
   queue = new LinkedList<>();
  }
  queue.add(new GuardianNotice(userName, imgUrl));
  showNext();
 }

 /**
  * Treats a shown Lottie view as playing. setVisibility(GONE) at the end of an animation hides it,
  * so the next notice can start.
  */
 private boolean isAnimating() {
  return animationView != null && animationView.isShown();
 }

 /**
  * 播放队列中的下一条分享动画
  */
 private void showNext() {
  // Any Error thrown while inflating or playing is swallowed; the notice was already polled, so it
  // is dropped.
  try {
   if (isAnimating()) return;
   GuardianNotice notice = queue.poll();
   if (notice != null) {
    // stub doubles as a flag, so the ViewStub is inflated and the child views are looked up only
    // once.
    if (stub == null) {
     stub = (ViewStub) findViewById(R.id.vs_share_animation);
     stub.inflate();
     initViews();
    }
    playShare(notice);
   }
  } catch (Error ignored) {

  }
 }

 private void initViews() {
  animationView = (LiveLottieAnimationView) findViewById(R.id.share_effect_animation);
  titleView = findViewById(R.id.share_effect_title);
  contentLayout = findViewById(R.id.share_effect_content_layout);
  headPic = (ImageView) findViewById(R.id.share_effect_headpic);
  contentText = (MediumTextView) findViewById(R.id.share_effect_content);
  // State changes are posted to the main thread. On end, the view hides itself before calling
  // showNext so that isAnimating returns false.
  animationView.addAnimatorListener(new Animator.AnimatorListener() {
   @Override public void onAnimationStart(Animator animation) {
    LiveApplication.postToMainThread(new Runnable() {
     @Override public void run() {
      animationView.setVisibility(VISIBLE);
     }
    });
   }

   @Override public void onAnimationEnd(Animator animation) {
    LiveApplication.postToMainThread(new Runnable() {
     @Override public void run() {
      animationView.cancelAnimation();
      ShareAnimationView.this.setVisibility(GONE);
      ShareAnimationView.this.showNext();
     }
    });
   }

   @Override public void onAnimationCancel(Animator animation) {
   }

   @Override public void onAnimationRepeat(Animator animation) {
   }
  });
 }

 /**
  * 播放分享动画
  */
 public void playShare(GuardianNotice notice) {
  // Making the container visible also shows the Lottie view through the overridden setVisibility,
  // which marks this notice as animating.
  setVisibility(VISIBLE);
  setSharedContent(notice.getUserName());
  ImageLoader.loadCroppedImage(getContext(), notice.getImgUrl(), R.drawable.avatar_default, headPic);
  animationView.playAnimation();
  Animation enter = AnimationUtils.loadAnimation(context, R.anim.anim_effect_enter);
  titleView.startAnimation(enter);
  contentLayout.startAnimation(enter);

  exitRunnable = new ExitRunnable();
  // The exit runs 1800 ms later. Only the latest runnable is kept in exitRunnable, and that is the
  // one reset removes.
  postDelayed(exitRunnable, 1800);
 }

 private class ExitRunnable implements Runnable {
  @Override public void run() {
   Animation exit = AnimationUtils.loadAnimation(context, R.anim.anim_effect_exit);
   // Skips the exit animation when the views are not initialised or the container is already
   // hidden.
   if (titleView != null && contentLayout != null && getVisibility() == VISIBLE) {
    titleView.startAnimation(exit);
    contentLayout.startAnimation(exit);
   }
  }
 }

 /**
  * Keeps the Lottie view's visibility in step with the container, which isAnimating relies on.
  */
 @Override public void setVisibility(int visibility) {
  super.setVisibility(visibility);
  if (animationView != null) {
   animationView.setVisibility(visibility);
  }
 }

 /**
  * Discards queued notices; the container's visibility is left unchanged here.
  */
 public void reset() {
  if (animationView != null) {
   animationView.setProgress(0);
   animationView.cancelAnimation();
  }
  if (queue != null) queue.clear();
  if (exitRunnable != null) removeCallbacks(exitRunnable);
 }
}
