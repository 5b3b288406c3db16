/*
 * One falling red packet sprite with its own animator, position and packet data. setup fixes its
 * identity plus a random scale and spin. start then creates and runs either a straight vertical
 * fall or, for spinning packets, a cubic Bézier path with randomised control points. The
 * animator's update listener writes x, y and rotation, and draw renders them and marks the
 * particle finished once y reaches the bottom. The owning view must call setup before start, then
 * call draw each frame.
 */
package com.cs.glive.app.redpacket.view;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.cs.glive.view.anim.Interpolators;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.Random;

public class RedPacketParticle {

    private static final int X_SWAY_RANGE = ScreenUtil.dip2px(150f);
    private static final int Y_JITTER = ScreenUtil.dip2px(30f);

    public Bitmap bitmap;

    private int containerWidth;
    private int containerHeight;

    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Set only for spinning particles; otherwise rotation stays 0.
     */
    private float startRotation;
    private float rotationDelta;
    private float rotation;

    public float x, y;

    private float pivotX, pivotY;
    private float scale;

    private boolean started = false, finished = false;
    private boolean spin;

    private int duration;
    private int index;

    private Random random = new Random();
    private Matrix matrix;

    private String userId;
    private String itemId;
    private String blessing;
    private String sender;

    public RedPacketParticle(Bitmap bitmap, int containerWidth, int containerHeight) {
        this.bitmap = bitmap;
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
    }

    public void setup(int index, String userId, String itemId, String blessing, boolean spin, String sender, int duration) {
        this.index = index;
        this.userId = userId;
        this.itemId = itemId;
        this.blessing = blessing;
        this.sender = sender;
        this.duration = duration;
        this.spin = spin;
        if (this.spin) {
            startRotation = random.nextInt(360);
            rotationDelta = random.nextInt(90);
            rotation = startRotation;
        }
        matrix = new Matrix();
        pivotX = bitmapWidth / 2f;
        pivotY = bitmapHeight / 2f;
        // nextInt(10) gives 0 to 9, so the scale ranges from 0.90 to 0.99.
        scale = 0.9f + random.nextInt(10) * 0.01f;
    }

    public void start() {
        (spin ? createBezierAnimator() : createLinearAnimator()).start();
        started = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isStarted() {
        return started;
    }

    public String getUserId() {
        return userId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getSender() {
        return sender;
    }

    public String getBlessing() {
        return blessing;
    }

    /**
     * Even indexes start in the left half and odd ones in the right, so consecutive drops
     * alternate sides. For a 1080 px container and a 195 px bitmap, odd particles start at x 540
     * to 884, which keeps the sprite inside the right edge. A bitmap wider than half the container
     * uses the full half instead.
     */
    private int startX() {
        int startX = 0;
        int halfWidth = containerWidth / 2;
        if (index % 2 == 0) {
            startX = random.nextInt(halfWidth);
        } else {
            int rangeBound = bitmapWidth > halfWidth ? halfWidth : halfWidth - bitmapWidth;
            startX = random.nextInt(rangeBound) + containerWidth / 2;
        }
        return startX;
    }

    private int startY() {
        // Returns a value between -(2h-1) and -h for bitmap height h, so the sprite starts wholly
        // above the top edge.
        return -(bitmapHeight + random.nextInt(bitmapHeight));
    }

    private ValueAnimator createLinearAnimator() {
        int startX = startX();
        int startY = startY();

        x = startX;
        y = startY;

        // Only y is animated here, so x stays where it started.
        ValueAnimator animator = ValueAnimator.ofFloat(startY, containerHeight);
        animator.addUpdateListener(new YUpdateListener());
        animator.setDuration(duration);
        animator.setInterpolator(Interpolators.create(5, 2));
        return animator;
    }

    private ValueAnimator createBezierAnimator() {

        int startX = startX();
        int startY = startY();

        x = startX;
        y = startY;

        int endX = jitterX(startX);

        PointF controlPoint1 = controlPoint(startX, 1);
        PointF controlPoint2 = controlPoint(startX, 2);

        BezierEvaluator evaluator = new BezierEvaluator(controlPoint1, controlPoint2);
        PointF startPoint = new PointF(startX, startY);
        PointF endPoint = new PointF(endX, containerHeight);

        ValueAnimator animator = ValueAnimator.ofObject(evaluator, startPoint, endPoint);
        animator.addUpdateListener(new PathUpdateListener());
        animator.setDuration(duration);
        animator.setInterpolator(Interpolators.create(5, 2));
        return animator;
    }

    /**
     * Shifts x left by less than X_SWAY_RANGE, or not at all, and mirrors the result back inside
     * the container at either edge. For example, x 100 with a shift of -150 gives -50, which is
     * reflected to 50.
     */
    private int jitterX(int x) {
        // direction is -1 or 0
        int direction = random.nextInt(2) - 1;

        int x2 = x;
        x2 += random.nextInt(X_SWAY_RANGE) * direction;
        if (x2 < 0) {
            x2 = -x2;
        } else if (x2 > containerWidth) {
            x2 = 2 * containerWidth - x2;
        }
        return x2;
    }

    /**
     * Level 1 puts the point in the top third of the container and level 2 in the top two thirds,
     * so the path bends early. Then y is nudged up by less than Y_JITTER. For a 1920 px container
     * the ranges are 0 to 639 and 0 to 1279.
     */
    private PointF controlPoint(int x, int level) {
        PointF pointF = new PointF();
        x = jitterX(x);
        pointF.x = x;
        int direction = random.nextInt(2) - 1;
        pointF.y = random.nextInt(containerHeight * level / 3) + random.nextInt(Y_JITTER) * direction;
        return pointF;
    }

    /**
     * The hit box is the unscaled, unrotated bitmap rectangle at x, y. Particles not yet started
     * or already finished never match.
     */
    public boolean contains(int x, int y) {
        return isStarted()
                && this.x < x
                && this.x + bitmapWidth > x
                && this.y < y
                && this.y + bitmapHeight > y;
    }

    public void draw(Canvas canvas, Paint paint) {
        // The bitmap is rotated about its centre, then scaled about the origin, then moved to x,
        // y, so x, y stays the top-left anchor whatever the scale.
        matrix.setRotate(rotation, pivotX, pivotY);
        matrix.postScale(scale, scale);
        matrix.postTranslate(x, y);
        canvas.drawBitmap(bitmap, matrix, paint);
        // Both animators end at containerHeight, so the final frame marks the particle done and
        // stops it from being drawn or hit.
        if (y >= containerHeight) {
            started = false;
            finished = true;
        }
    }

    private class YUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            y = (float) animation.getAnimatedValue();
        }
    }

    private class PathUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF pointF = (PointF) animation.getAnimatedValue();
            x = pointF.x;
            y = pointF.y;
            if (spin) {
                // Rotation moves from startRotation by up to rotationDelta, under 90 degrees, in
                // step with the animation's progress.
                rotation = startRotation + rotationDelta * animation.getAnimatedFraction();
            }
        }
    }
}
