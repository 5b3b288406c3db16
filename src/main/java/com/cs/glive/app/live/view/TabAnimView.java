/*
 * Draws a tab icon from three bitmaps centered in the view. First comes a background, then a mask
 * with a foreground composited over it in SRC_IN mode, so the foreground shows only where the mask
 * is opaque, and finally the normal image content. setOnOff drives two animated values: a bounce
 * of the overall scale, and a horizontal slide of the foreground across the mask. Turning on plays
 * the bounce and slides the foreground from 0.45 of the width back to 0; turning off slides it
 * from 0 to 0.45. When an animation ends or is cancelled, scale returns to 1 and the slide returns
 * to the resting offset for the current state.
 */
package com.cs.glive.app.live.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cs.glive.R;

public class TabAnimView extends AppCompatImageView implements Animator.AnimatorListener,
		ValueAnimator.AnimatorUpdateListener {
	/**
	 * SRC_IN keeps foreground pixels only where the layer already holds mask pixels.
	 */
	private Xfermode xfermode;
	private Bitmap bgBitmap;
	private Bitmap maskBitmap;
	private Bitmap fgBitmap;
	/**
	 * The destination rects are centered on the origin, because draw moves the origin to the view
	 * center.
	 */
	private Rect maskDstRect;
	private Rect bgDstRect;
	private Rect fgDstRect;
	private Rect bgSrcRect;
	private Rect fgSrcRect;
	private Rect maskSrcRect;
	private ValueAnimator maidAnimator;
	private ValueAnimator appearAnimator;
	private ValueAnimator dissapearAnimator;

	/**
	 * Overall scale around the view center, driven by the bounce; it is 1 at rest.
	 */
	private float scale = 1;
	/**
	 * Foreground horizontal offset as a fraction of the view width; draw multiplies it by
	 * getWidth().
	 */
	private float mFgX = 0.5f;
	/**
	 * The last value passed to setOnOff; resetAnimState uses it to choose the resting offset.
	 */
	private boolean onState;
	private Paint paint;
	private ImageView redDot;

	public TabAnimView(Context context) {
		this(context, null);
	}

	public TabAnimView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabAnimView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabAnimView,
				defStyle, 0);
		setBg(ta.getResourceId(0, 0));
		setFg(ta.getResourceId(0, 0));
		setMask(ta.getResourceId(0, 0));
		paint = new Paint();
		paint.setAntiAlias(true);
		ta.recycle();
	}

	@Override
	public void draw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		canvas.save();
		// Scaling happens about the center first, and then the origin moves to the center so the
		// centered rects land in the middle.
		canvas.scale(scale, scale, width / 2, height / 2);
		canvas.translate(width / 2, height / 2);
		paint.setXfermode(null);
		if (bgBitmap != null) {
			canvas.drawBitmap(bgBitmap, bgSrcRect, bgDstRect, paint);
		}
		// The offscreen layer isolates the mask, so SRC_IN composites the foreground only against
		// the mask and not against the background already drawn.
		canvas.saveLayer(-width, -height, width, height, paint,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		{
			if (maskBitmap != null) {
				canvas.drawBitmap(maskBitmap, maskSrcRect, maskDstRect, paint);
			}
			paint.setXfermode(xfermode);
			if (fgBitmap != null) {
				// For example, a width of 100 with mFgX 0.45 shifts the foreground 45 px right of
				// center.
				int fgX = (int) (mFgX * width);
				fgDstRect.offset(fgX, 0);
				canvas.drawBitmap(fgBitmap, fgSrcRect, fgDstRect, paint);
				// Undoes the shift so the stored rect stays centered for the next frame.
				fgDstRect.offset(-fgX, 0);
			}
			paint.setXfermode(null);
		}
		// Pops the layer, compositing the masked foreground onto the canvas.
		canvas.restore();
		// Moves the origin back to the top-left so super.draw paints the image content in its
		// usual place, still under the scale.
		canvas.translate(-width / 2, -height / 2);
		super.draw(canvas);
		// Pops the first save, which removes the scale.
		canvas.restore();
	}

	public void setMask(int resId) {
		// A resource id of 0 leaves the previous bitmap and rects unchanged.
		if (resId != 0) {
			maskBitmap = BitmapFactory.decodeResource(getContext().getResources(), resId);
			int w = maskBitmap.getWidth();
			int h = maskBitmap.getHeight();
			// A 40x30 bitmap, for example, gives the rect (-20, -15, 20, 15).
			maskDstRect = new Rect(-w / 2, -h / 2, w / 2, h / 2);
			maskSrcRect = new Rect(0, 0, w, h);
		}
	}

	public void setBg(int resId) {
		if (resId != 0) {
			bgBitmap = BitmapFactory.decodeResource(getContext().getResources(), resId);
			int w = bgBitmap.getWidth();
			int h = bgBitmap.getHeight();
			bgDstRect = new Rect(-w / 2, -h / 2, w / 2, h / 2);
			bgSrcRect = new Rect(0, 0, w, h);
		}
	}

	public void setFg(int resId) {
		if (resId != 0) {
			fgBitmap = BitmapFactory.decodeResource(getContext().getResources(), resId);
			int w = fgBitmap.getWidth();
			int h = fgBitmap.getHeight();
			fgDstRect = new Rect(-w / 2, -h / 2, w / 2, h / 2);
			fgSrcRect = new Rect(0, 0, w, h);
		}
	}

	public void setRedDot(ImageView redDot) {
		this.redDot = redDot;
		redDot.setVisibility(VISIBLE);
	}

	public void setRedDotVisiability(int visibility) {
		if (redDot != null) {
			redDot.setVisibility(visibility);
			// Hiding the dot drops the reference, so later calls do nothing until setRedDot is
			// called again.
			if (visibility != VISIBLE) {
				redDot = null;
			}
		}
	}

	public void setOnOff(boolean onState) {
		this.onState = onState;
		if (onState) {

			if (maidAnimator == null) {
				// Keyframes over 400 ms: the icon grows by 20%, returns, dips to 0.96, then
				// settles at 1.
				maidAnimator = ValueAnimator.ofFloat(1f, 1.2f, 1f, 0.96f, 1);
				maidAnimator.setDuration(400);
				maidAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						scale = (Float) animation.getAnimatedValue();
						invalidate();
					}
				});
				maidAnimator.addListener(TabAnimView.this);
			} else {
				// Cancelling reaches onAnimationCancel, which resets the state before the restart.
				maidAnimator.cancel();
			}
			maidAnimator.start();

			if (dissapearAnimator == null) {
				dissapearAnimator = ValueAnimator.ofFloat(0.45f, 0);
				dissapearAnimator.setDuration(300);
				dissapearAnimator.setStartDelay(0);
				dissapearAnimator.addUpdateListener(this);
			}
			// Slides the foreground from 0.45 to 0 over 300 ms; this animator has no end listener,
			// so the reset comes from the bounce ending.
			dissapearAnimator.start();
		} else {

			if (maidAnimator != null) {
				// Cancelling calls resetAnimState with onState false, which sets the offset to
				// 0.45 just before the slide restarts from 0.
				maidAnimator.cancel();
			}

			if (dissapearAnimator != null) {
				dissapearAnimator.cancel();
			}

			if (appearAnimator == null) {
				appearAnimator = ValueAnimator.ofFloat(0, .45f);
				appearAnimator.setDuration(300);
				appearAnimator.setStartDelay(0);
				appearAnimator.addUpdateListener(this);
				appearAnimator.addListener(this);
			}
			appearAnimator.start();
		}
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Both slide animators share this listener, while the bounce uses its own anonymous
		// listener.
		mFgX = (Float) animation.getAnimatedValue();
		invalidate();
	}

	@Override
	public void onAnimationStart(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		resetAnimState();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		resetAnimState();
	}

	private void resetAnimState() {
		scale = 1;
		mFgX = onState ? 0f : 0.45f;
		invalidate();
	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}
}
