/*
 * Frame layout that plays a one-second vertical page flip from a top LiveAnchorView to a bottom
 * one. startFlip runs a ValueAnimator from 0 to 1; each update rebuilds two Camera rotation
 * matrices pivoted on the view centre and invalidates. dispatchDraw then uses those matrices with
 * half-height clip rectangles to fold the old top half down and swing the new bottom half into
 * place. When progress hits 1 it is reset to 0, the top child is hidden and the listener is told,
 * so later frames draw the children normally.
 */
package com.cs.glive.app.live.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cs.glive.R;

public class FlipView extends FrameLayout implements ValueAnimator.AnimatorUpdateListener{
    private static final String TAG = "FlipView";

    public interface FlipListener{
        void onFlipFinished();
    }

    /**
     * One Camera and two Matrix objects are reused across every frame; onAnimationUpdate writes
     * the matrices and dispatchDraw reads them.
     */
    private Camera camera;
    private Matrix topMatrix;
    private Matrix bottomMatrix;
    /**
     * Each clip covers half the height and is widened by half the width on both sides (width 400
     * gives x from -200 to 600), so perspective-stretched content can extend past the view's
     * edges.
     */
    private Rect topClip;
    private Rect bottomClip;

    private LiveAnchorView topView;
    private LiveAnchorView bottomView;

    /**
     * 0 means no flip is running, and dispatchDraw then falls back to ordinary child drawing.
     */
    private float progress = 0;

    private ValueAnimator animator;

    private FlipListener listener;

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int halfH = h/2;
        int halfW = w/2;
        // The Rects created in onFinishInflate are resized here whenever the view size changes.
        topClip.set(0 - halfW,0, w + halfW, halfH);
        bottomClip.set(0 - halfW,halfH, w + halfW, h);
    }

    private void initViews() {
        topView = (LiveAnchorView) findViewById(R.id.frame_top);
        bottomView = (LiveAnchorView) findViewById(R.id.frame_bottom);

        topMatrix = new Matrix();
        bottomMatrix = new Matrix();
        camera = new Camera();
        topClip = new Rect();
        bottomClip = new Rect();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        if (progress == 0){
            super.dispatchDraw(canvas);
        }else{
            final int cX = getWidth()/2;
            final int cY = getHeight()/2;

            canvas.save();
                //显示新的
                canvas.clipRect(topClip);
                // The incoming view is drawn flat inside the top clip, so its upper half is
                // revealed behind the folding old half.
                if (bottomView.getVisibility() == VISIBLE)bottomView.draw(canvas);
                // First half of the run: the old upper half turns from 0 towards -90 degrees about
                // the centre line.
                if (progress <= 0.5f) {
                    // The rotation sits between opposite vertical scales of 2 and 0.5 about the
                    // centre, so the scales cancel when there is no rotation and only change how
                    // the perspective rotation distorts the content.
                    canvas.scale(1.0f,2.0f,cX,cY);
                    canvas.concat(topMatrix);
                    canvas.scale(1.0f,0.5f,cX,cY);
                    if (topView.getVisibility() == VISIBLE)topView.draw(canvas);
                    // Dropping the top clip and transforms before the lower half is drawn; the new
                    // save is closed by the final restore.
                    canvas.restore();
                    canvas.save();
                        //显示旧的
                        canvas.clipRect(bottomClip);
                        // The old lower half stays flat while the upper half folds down.
                        if (topView.getVisibility() == VISIBLE)topView.draw(canvas);
                }
                // Second half: the incoming lower half swings from 90 down to 0 degrees over the
                // still-flat old lower half.
                if (progress > 0.5f) {
                    // When progress is over 0.5 the first branch was skipped, so this restore
                    // pairs with the opening save.
                    canvas.restore();
                    canvas.save();
                        canvas.clipRect(bottomClip);
                        if (bottomView.getVisibility() != VISIBLE)return;
                        if (topView.getVisibility() == VISIBLE)topView.draw(canvas);
                        canvas.scale(1.0f,2.0f,cX,cY);
                        canvas.concat(bottomMatrix);
                        canvas.scale(1.0f,0.5f,cX,cY);
                        bottomView.draw(canvas);
                }
            canvas.restore();
        }


    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * The animator is built only once, so the duration and start delay from the first call apply
     * to every later flip; only the listener is replaced on each call.
     */
    public void startFlip(FlipListener listener, long delay){
        this.listener = listener;
        if (animator == null){
            animator = ValueAnimator.ofFloat(0,1.0f);
            animator.setDuration(1000);
            animator.setStartDelay(delay);
            animator.addUpdateListener(this);
        }
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();

        final int cX = getWidth()/2;
        final int cY = getHeight()/2;

        camera.save();
        // The top angle runs from 0 to -180 over the whole animation but is drawn only while
        // progress is at most 0.5, which means up to -90.
        camera.rotateX(-180.0f * progress);
        camera.getMatrix(topMatrix);
        camera.restore();

        camera.save();
        // The bottom angle starts at 180 and ends at 0; for example, progress 0.75 gives 45
        // degrees.
        camera.rotateX(180.0f - 180.0f * progress);
        camera.getMatrix(bottomMatrix);
        camera.restore();

        // Camera rotates about the origin, so shifting the centre to the origin before the
        // rotation and back after it makes the flip pivot on the horizontal centre line.
        topMatrix.preTranslate(-cX,-cY);
        topMatrix.postTranslate(cX,cY);


        bottomMatrix.preTranslate(-cX,-cY);
        bottomMatrix.postTranslate(cX,cY);


        // ValueAnimator delivers exactly 1.0 on its last frame; resetting to 0 before invalidate
        // makes that frame draw normally, with the top view already gone.
        if (progress == 1.0f){
            progress = 0;
            topView.setVisibility(GONE);
            if (listener != null) listener.onFlipFinished();
        }
        invalidate();
    }
}
