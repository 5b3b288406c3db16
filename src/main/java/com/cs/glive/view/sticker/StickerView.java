/*
 * A FrameLayout that draws a list of stickers above its children and lets the user drag the
 * selected one, keeping it inside the view and deleting it when dropped in a zone at the top.
 * dispatchTouchEvent and onInterceptTouchEvent hit-test the down point, and onTouchEvent hands the
 * gesture to handleTouchDown/Move/Up and then to updateControlsForState to swap the overlay views.
 * Sizes scale from a 1080×1920 or 1920×1080 design by widthScaleFactor and heightScaleFactor.
 * Positions are also kept as fractions of the view size, so restoreStickers can rebuild stickers
 * after a resize.
 */
package com.cs.glive.view.sticker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.activity.LivePublisherActivity;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.SystemHelper;
import com.cs.glive.view.anim.Interpolators;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerView extends FrameLayout {

    private final String TAG = getClass().getSimpleName();

    /**
     * Compared with the top edge of the dragged sticker's scaled box to decide whether it sits in
     * the delete zone.
     */
    public static final int DELETE_ZONE_SIZE = com.gau.go.gostaticsdk.f.b.a(40.0F);

    public interface OnStickerOperationListener {

        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

    }

    /**
     * Stickers draw in list order, and hit tests search from the end, so the last-added sticker is
     * on top and wins a shared touch.
     */
    private final List<Sticker> stickers = new ArrayList<>();

    private final Paint paint = new Paint();
    private final RectF bounds = new RectF();

    private final Matrix scratchMatrix = new Matrix();

    /**
     * Snapshot taken at ACTION_DOWN; each move rebuilds the matrix from it plus the total finger
     * offset, so per-event rounding never piles up.
     */
    private final Matrix matrixAtDown = new Matrix();
    private final Matrix moveMatrix = new Matrix();

    /**
     * Refilled on every draw with the mapped corners of the selected sticker.
     */
    private final float[] stickerCorners = new float[8];
    private final float[] mappedCorners = new float[8];
    private final float[] centerBuffer = new float[2];
    /**
     * Mapped centre from keepStickerInBounds; updateControlsForState reads it for the delete-zone
     * test, so it follows the drag only while snapping runs.
     */
    private final PointF centerPoint = new PointF();

    private OnStickerOperationListener onStickerOperationListener;

    /**
     * Also passed as the centre input of computeMappedCenter, so its contents do not survive
     * between calls.
     */
    private final float[] touchPointBuffer = new float[2];
    private final int touchSlop;

    private PointF stickerCenter = new PointF();
    private float initialAngle = 0;
    private float initialDistance = 0;
    private float downX;
    private float downY;

    private Context context;
    private ViewGroup stickerParent;
    private View controlView;
    private View stickerTopView;
    private View topLayout;
    private View deleteButton;
    private View deletedView;

    private Sticker currentSticker;

    /**
     * 0 when idle, 1 after a down on a sticker, and 3 for a short time when an up counts as a
     * click; only mode 1 moves the sticker.
     */
    private int touchMode = 0;

    /**
     * When true, a touched sticker moves to the end of the list so it draws on top; both
     * constructors set it to false.
     */
    private final boolean bringToFrontOnSelect;
    private boolean locked;
    private boolean snapEnabled = true;
    private boolean landscape;
    /**
     * Set during moves and consumed by handleTouchUp, which then removes the sticker.
     */
    private boolean inDeleteZone;

    /**
     * Written on every up, so a double tap is two ups less than minClickDelayTime (200 ms) apart.
     */
    private long lastClickTime = 0;
    private int minClickDelayTime = 200;

    private ValueAnimator transAnimator;

    /**
     * This constructor leaves stickerParent, controlView, topLayout and the delete views unset;
     * initViews runs only in the other constructor.
     */
    public StickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        bringToFrontOnSelect = false;
        this.context = context;
    }

    /**
     * stickerParent must be a ViewGroup; topLayout stays null when it has no R.id.top_layout
     * child.
     */
    public StickerView(Context context, View stickerParent, View controlView) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        bringToFrontOnSelect = false;
        this.stickerParent = (ViewGroup) stickerParent;
        this.controlView = controlView;
        this.topLayout = stickerParent.findViewById(R.id.top_layout);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true returns the root, so stickerTopView is this view itself
        // and the delete views become its children.
        stickerTopView = inflater.inflate(R.layout.layout_sticker_top, this, true);
        deleteButton = stickerTopView.findViewById(R.id.sticker_delete);
        deletedView = stickerTopView.findViewById(R.id.sticker_deleted);
    }

    /**
     * View size divided by the design size, set each time a sticker is added; 0 until then.
     * Drawing in the player and every conversion between pixels and normalized positions use them.
     */
    float widthScaleFactor, heightScaleFactor;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            bounds.left = left;
            bounds.top = top;
            bounds.right = right;
            bounds.bottom = bottom;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so stickers appear above the inflated delete views.
        super.dispatchDraw(canvas);

        canvas.save();
        // Only in LivePlayerActivity is the whole sticker layer scaled; elsewhere stickers draw
        // with their own matrices alone.
        if (context != null && context instanceof LivePlayerActivity) {
            canvas.scale(widthScaleFactor, heightScaleFactor);
        }

        drawStickers(canvas);
        canvas.restore();
    }

    protected void drawStickers(Canvas canvas) {
        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get(i);
            if (sticker != null) {
                sticker.draw(canvas);
            }
        }

        // Refreshes stickerCorners for the selected sticker on each frame unless the view is
        // locked.
        if (currentSticker != null && !locked) {
            mapStickerPoints(currentSticker, stickerCorners);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Decided at the down event: a hit on a sticker stops ancestors from intercepting, so a
        // scrolling parent cannot take over the drag.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();

            Sticker sticker = findStickerAtTouch();
            if (sticker == null) {
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onInterceptTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Intercepting only when the down lands on a sticker sends the rest of that
                // gesture to onTouchEvent instead of the child views.
                return findStickerAtTouch() != null;
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }

        int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning false when no sticker is hit means this view receives no further
                // events for the gesture.
                if (!handleTouchDown(event)) {
                    return false;
                }
                updateControlsForState(action);
                break;
            case MotionEvent.ACTION_UP:
                handleTouchUp(event);
                updateControlsForState(action);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
                invalidate();
                float moveX = event.getX();
                float moveY = event.getY();
                // The overlay switches to drag mode only once the finger leaves the touch-slop
                // square around the down point, so a tap does not flash the controls.
                if (Math.abs(moveX - downX) > touchSlop || Math.abs(moveY - downY) > touchSlop) {
                    updateControlsForState(action);
                }
                break;
        }
        return true;
    }

    private void updateControlsForState(int action) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (topLayout != null && stickerParent != null) {
                    // A zero duration makes the parent's visibility changes instant while
                    // dragging; the parent must have a LayoutTransition or this call fails.
                    stickerParent.getLayoutTransition().setDuration(0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (topLayout != null && stickerParent != null) {
                    topLayout.setVisibility(VISIBLE);
                    stickerParent.getLayoutTransition().setDuration(200);
                }
                if (controlView != null) {
                    controlView.setVisibility(VISIBLE);
                }
                deleteButton.setVisibility(INVISIBLE);
                deletedView.setVisibility(INVISIBLE);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentSticker != null) {
                    if (topLayout != null) {
                        topLayout.setVisibility(GONE);
                    }
                    if (controlView != null) {
                        controlView.setVisibility(GONE);
                    }
                    deleteButton.setVisibility(VISIBLE);
                    // Half the scaled height is used as the sticker's on-screen half-height; with
                    // centre y at 100 and a scaled height of 120, 100 − 60 = 40 is compared with
                    // DELETE_ZONE_SIZE.
                    RectF rectF = currentSticker.getScaledBounds(widthScaleFactor, heightScaleFactor);
                    // dragged into the delete zone at the top of the view
                    if (centerPoint.y - rectF.bottom / 2 <= DELETE_ZONE_SIZE) {
                        if (topLayout != null) {
                            topLayout.setVisibility(GONE);
                        }
                        if (controlView != null) {
                            controlView.setVisibility(GONE);
                        }
                        deleteButton.setVisibility(INVISIBLE);
                        deletedView.setVisibility(VISIBLE);
                        inDeleteZone = true;
                    } else {
                        if (topLayout != null) {
                            topLayout.setVisibility(GONE);
                        }
                        if (controlView != null) {
                            controlView.setVisibility(GONE);
                        }
                        deleteButton.setVisibility(VISIBLE);
                        deletedView.setVisibility(INVISIBLE);
                        inDeleteZone = false;
                    }
                }
                break;
        }
    }

    protected boolean handleTouchDown(MotionEvent event) {
        touchMode = 1;
        downX = event.getX();
        downY = event.getY();
        // Angle and distance are measured from the centre of the sticker selected before this
        // touch, because currentSticker is reassigned only afterwards.
        stickerCenter = getCurrentStickerCenter();
        initialAngle = calculateAngle(stickerCenter.x, stickerCenter.y, downX, downY);
        initialDistance = calculateDistance(stickerCenter.x, stickerCenter.y, downX, downY);
        currentSticker = findStickerAtTouch();
        if (currentSticker != null) {
            // Taken before any move so handleTouchMove can rebuild the matrix from a fixed start.
            matrixAtDown.set(currentSticker.getMatrix());
            if (bringToFrontOnSelect) {
                stickers.remove(currentSticker);
                stickers.add(currentSticker);
            }
        }

        if (currentSticker == null) {
            return false;
        }

        invalidate();
        return true;
    }

    protected void handleTouchUp(MotionEvent event) {
        long currentTime = SystemClock.uptimeMillis();

        // A click needs movement under touchSlop on both axes and a sticker selected by the down
        // event.
        if (touchMode == 1 && Math.abs(event.getX() - downX) < touchSlop && Math
                .abs(event.getY() - downY) < touchSlop && currentSticker != null) {
            touchMode = 3;
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerClicked(currentSticker);
            }
            // Compared with the time of the previous up, so the second of two quick taps fires
            // both onStickerClicked and onStickerDoubleTapped.
            if (currentTime - lastClickTime < minClickDelayTime) {
                if (onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerDoubleTapped(currentSticker);
                }
            }
        }

        // touchMode is 3 after a click, so this runs only for a drag; the position is stored
        // before the sticker is removed or reported.
        if (touchMode == 1 && currentSticker != null) {
            currentSticker.updateNormalizedPosition(getMeasuredWidth(), getMeasuredHeight());
            if (inDeleteZone) {
                inDeleteZone = false;
                removeCurrentSticker();
            } else {
                if (onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerDragFinished(currentSticker);
                }
            }
        }

        // Reset on every up, even when no sticker was hit.
        touchMode = 0;
        lastClickTime = currentTime;
    }

    protected void handleTouchMove(MotionEvent event) {
        switch (touchMode) {
            case 1:
                if (currentSticker != null) {
                    // Down at (100,200) and now at (130,180) applies a (30,−20) translation on top
                    // of the snapshot, whatever the steps between.
                    moveMatrix.set(matrixAtDown);
                    moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    currentSticker.setMatrix(moveMatrix);

                    if (snapEnabled) {
                        keepStickerInBounds(currentSticker);
                    }
                }
                break;
        }
    }

    /**
     * Treats the mapped centre plus half the scaled size as the sticker's extent, without
     * rotation. Horizontally the centre is kept half a width from each edge; vertically half a
     * height from the top, and half a height plus the bottom band ty from the bottom. If the right
     * or bottom check also applies, it replaces the left or top shift. With w 1080, a scaled width
     * of 200 and centre x 50, dx is 50.
     */
    protected void keepStickerInBounds(Sticker sticker) {
        int w = getWidth();
        int h = getHeight();

        final RectF scaledBounds = sticker.getScaledBounds(widthScaleFactor, heightScaleFactor);

        sticker.computeMappedCenter(centerPoint, centerBuffer, touchPointBuffer);

        float dx = 0, dy = 0;

        // space kept free at the bottom of the view
        int ty = com.gau.go.gostaticsdk.f.b.a(SystemHelper.isLandscape(LiveApplication.getInstance()) ? 118.0F : 208.0F);

        if (centerPoint.x < scaledBounds.right / 2) {
            dx = -centerPoint.x + scaledBounds.right / 2 + 0;
        }

        if (centerPoint.x > w - scaledBounds.right / 2) {
            dx = w - centerPoint.x - scaledBounds.right / 2 - 0;
        }

        if (centerPoint.y < scaledBounds.bottom / 2) {
            dy = -centerPoint.y + scaledBounds.bottom / 2 + 0;
        }

        // With h 1920, a half-height of 60 and ty of 500 px, the centre is held at or above 1360.
        if (centerPoint.y > h - scaledBounds.bottom / 2 - ty) {
            dy = h - centerPoint.y - scaledBounds.bottom / 2 - ty;
        }

        // Applied after setMatrix, so the next move starts again from matrixAtDown and clamps
        // again.
        sticker.getMatrix().postTranslate(dx, dy);
    }

    protected Sticker findStickerAtTouch() {
        // Reads the downX/downY fields rather than taking a point, so they must be set before the
        // call.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (hitTestSticker(stickers.get(i), downX, downY)) {
                return stickers.get(i);
            }
        }

        return null;
    }

    protected boolean hitTestSticker(Sticker sticker, float x, float y) {
        touchPointBuffer[0] = x;
        touchPointBuffer[1] = y;
        return sticker.contains(touchPointBuffer);
    }

    /**
     * Mapped center of the current sticker, or the origin when none is selected.
     *
     * @return currentSticker middle point.
     */
    protected PointF getCurrentStickerCenter() {
        // Returns the shared stickerCenter object, which the next call overwrites.
        if (currentSticker == null) {
            stickerCenter.set(0, 0);
            return stickerCenter;
        }

        currentSticker.computeMappedCenter(stickerCenter, centerBuffer, touchPointBuffer);
        return stickerCenter;
    }

    /**
     * Degrees of the vector from the second point to the first, in (−180, 180]; (0,0) against
     * (1,1) gives −135.
     */
    protected float calculateAngle(float x1, float y1, float x2, float y2) {
        double x = x1 - x2;
        double y = y1 - y2;
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    protected float calculateDistance(float x1, float y1, float x2, float y2) {
        double x = x1 - x2;
        double y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Publisher screens keep their stickers on resize; other hosts rebuild them from
        // normalized positions.
        if (!(context instanceof LivePublisherActivity)) {
            restoreStickers();
        }
    }

    /**
     * The list is copied first because clearStickers empties it. Each sticker is rebuilt from its
     * ThemeStyle type: PATTERN as a DrawableSticker, TEXT as a TextSticker with the old sticker's
     * text and the style's colour, size and padding; other types are dropped. Each rebuilt sticker
     * starts with a reset matrix, is added at its old fractions, and then gets a translation-only
     * transform.
     */
    public void restoreStickers() {
        List<Sticker> models = new ArrayList<>();
        models.addAll(stickers);
        clearStickers();
        for (Sticker model : models) {
            float x = model.getNormalizedX();
            float y = model.getNormalizedY();
            if ("PATTERN".equals(model.getStickerData().getType())) {
                DrawableSticker drawable = new DrawableSticker(model.getStickerData().getDrawable());
                drawable.setStickerData(model.getStickerData());
                drawable.getMatrix().reset();
                addStickerAt(drawable, x, y);
                resetStickerTransform(drawable, x, y);
            } else if ("TEXT".equals(model.getStickerData().getType())) {
                TextSticker textSticker = new TextSticker(context)
                        .setDrawable(model.getStickerData().getDrawable())
                        .setText(((TextSticker) model).getText())
                        .setTextColor(model.getStickerData().getFontColor())
                        .setTextSize(model.getStickerData().getFontSize())
                        .setPadding(new StickerPadding(model.getStickerData().getPadding().left, model.getStickerData().getPadding().top, model.getStickerData().getPadding().right, model.getStickerData().getPadding().bottom))
                        .buildLayout();
                textSticker.setStickerData(model.getStickerData());
                textSticker.getMatrix().reset();
                addStickerAt(textSticker, x, y);
                resetStickerTransform(textSticker, x, y);
            }
        }
    }

    public boolean removeSticker(Sticker sticker) {
        // Fires onStickerDeleted and clears the selection when needed; release is not called on
        // the removed sticker.
        if (stickers.contains(sticker)) {
            stickers.remove(sticker);

            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerDeleted(sticker);
            }
            if (currentSticker == sticker) {
                currentSticker = null;
            }

            invalidate();

            return true;
        } else {
            Log.d(TAG, "remove: the sticker is not in this StickerView");

            return false;
        }
    }

    public boolean removeCurrentSticker() {
        return removeSticker(currentSticker);
    }

    public void clearStickers() {
        // Only the selected sticker gets release, and no onStickerDeleted callbacks fire.
        stickers.clear();
        if (currentSticker != null) {
            currentSticker.release();
            currentSticker = null;
        }
        invalidate();
    }

    public StickerView addSticker(final Sticker sticker, final int postion) {
        // Before attachment the view may have no size yet, so the add is deferred with post.
        if (ViewCompat.isAttachedToWindow(this)) {
            addStickerInternal(sticker, postion);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    addStickerInternal(sticker, postion);
                }
            });
        }
        return this;
    }

    protected void addStickerInternal(final Sticker sticker, int postion) {
        // A 540×960 portrait view gives 0.5 for both factors. This choice uses the system
        // orientation, while placeStickerAt uses the flag from setLand.
        if (SystemHelper.isLandscape(context)) {//横版
            widthScaleFactor = getWidth() * 1.0f / 1920;
            heightScaleFactor = getHeight() * 1.0f / 1080;
        } else {//竖版
            widthScaleFactor = getWidth() * 1.0f / 1080;
            heightScaleFactor = getHeight() * 1.0f / 1920;
        }
        // Placed at full design size, then scaled about the view centre; on a 540-wide view a
        // 200-wide sticker gets tx 170, and scaling by 0.5 about 270 moves its left edge to 220,
        // centring the 100-wide result.
        positionStickerByGravity(sticker, postion);
        sticker.getMatrix().postScale(widthScaleFactor, heightScaleFactor, getWidth() / 2, getHeight() / 2);
        currentSticker = sticker;
        // Measured after scaling, so the stored fractions describe the on-screen box.
        sticker.updateNormalizedPosition(getMeasuredWidth(), getMeasuredHeight());
        stickers.add(sticker);
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        invalidate();

        LogUtils.logError(TAG, "x:" + sticker.getNormalizedX() + ",y:" + sticker.getNormalizedY());
    }

    public StickerView addStickerAt(final Sticker sticker, final float x, final float y) {
        if (ViewCompat.isAttachedToWindow(this)) {
            placeStickerAt(sticker, x, y);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    placeStickerAt(sticker, x, y);
                }
            });
        }
        return this;
    }

    /**
     * Translation only: x and y are fractions of the view size divided by the factors, so on a
     * 540-wide view with factor 0.5, x 0.25 moves the sticker 540 × 0.25 / 0.5 = 270. A zero-width
     * view gives a zero factor and an infinite translation.
     */
    protected void placeStickerAt(final Sticker sticker, final float x, final float y) {
        if (landscape) {//横版
            widthScaleFactor = getWidth() * 1.0f / 1920;
            heightScaleFactor = getHeight() * 1.0f / 1080;
        } else {//竖版
            widthScaleFactor = getWidth() * 1.0f / 1080;
            heightScaleFactor = getHeight() * 1.0f / 1920;
        }

        LogUtils.logError(TAG, "width:" + getWidth() + ",height:" + getHeight());
        LogUtils.logError(TAG, "widthScaleFactor:" + widthScaleFactor + ",heightScaleFactor:" + heightScaleFactor);

        sticker.getMatrix().postTranslate(getMeasuredWidth() * x / widthScaleFactor, getMeasuredHeight() * y / heightScaleFactor);
        currentSticker = sticker;
        stickers.add(sticker);
        invalidate();
        // Stored as given rather than measured from the matrix.
        sticker.setNormalizedX(x);
        sticker.setNormalizedY(y);
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }

        LogUtils.logError(TAG, "x:" + sticker.getNormalizedX() + ",y:" + sticker.getNormalizedY());
    }

    protected void positionStickerByGravity(Sticker sticker, int postion) {
        float width = getWidth();
        float height = getHeight();

        // Free space on each axis; it is negative when the sticker is larger than the view, which
        // pushes the sticker past the top-left.
        float offsetX = width - sticker.getWidth();
        float offsetY = height - sticker.getHeight();

        float offsetMultiplier;
        float tx, ty;

        //vertical: flag 2 moves up, flag 16 moves down
        if ((postion & 2) > 0) {
            offsetMultiplier = 1f / 4;
        } else if ((postion & 16) > 0) {
            offsetMultiplier = 3f / 4;
        } else {
            offsetMultiplier = 1f / 2;
        }
        // Height 1920, sticker 320 and flag 2 gives ty = 1600 / 4 = 400.
        ty = offsetY * offsetMultiplier;

        //horizontal: flag 4 moves left, flag 8 moves right
        if ((postion & 4) > 0) {
            offsetMultiplier = 1f / 4;
        } else if ((postion & 8) > 0) {
            offsetMultiplier = 3f / 4;
        } else {
            offsetMultiplier = 1f / 2;
        }
        tx = offsetX * offsetMultiplier;


        sticker.getMatrix().postTranslate(tx, ty);
    }

    public void mapStickerPoints(Sticker sticker, float[] dst) {
        // A null sticker zero-fills dst instead of failing.
        if (sticker == null) {
            Arrays.fill(dst, 0);
            return;
        }
        sticker.getCorners(mappedCorners);
        sticker.mapPoints(dst, mappedCorners);
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public List<Sticker> getStickerList() {
        // Returns the live list, so changes made through it affect drawing and hit testing
        // directly.
        return stickers;
    }

    public StickerView setLocked(boolean locked) {
        // While locked, touches fall through to default FrameLayout handling and stickerCorners
        // stops updating.
        this.locked = locked;
        invalidate();
        return this;
    }

    public int getMinClickDelayTime() {
        return minClickDelayTime;
    }

    public void resetStickerTransform(Sticker sticker, float x, float y) {
        // Same conversion as placeStickerAt, using the current factors; the reset discards any
        // scale, so the sticker shows at its unscaled size.
        float translateX = getMeasuredWidth() * x / widthScaleFactor;
        float translateY = getMeasuredHeight() * y / heightScaleFactor;
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        matrix.postTranslate(translateX, translateY);
        sticker.setNormalizedX(x);
        sticker.setNormalizedY(y);
        invalidate();
    }

    public void animateStickerTo(Sticker sticker, float x, float y) {
        // Start and end in pixels are derived from the stored fractions, not read from the matrix.
        final float fromX = getMeasuredWidth() * sticker.getNormalizedX() / widthScaleFactor;
        final float fromY = getMeasuredHeight() * sticker.getNormalizedY() / heightScaleFactor;
        final float toX = getMeasuredWidth() * x / widthScaleFactor;
        final float toY = getMeasuredHeight() * y / heightScaleFactor;

        long duration;
        float absX = Math.abs(toX - fromX);
        float absY = Math.abs(toY - fromY);

        // Duration follows the longer axis at 10 px per millisecond; moving 500 px across and 200
        // down runs 50 + 100 = 150 ms.
        if (absX > absY) {
            duration = (long) (absX / 10);
        } else {
            duration = (long) (absY / 10);
        }

        // Both distances under 10 px would give 0, so a 10 ms floor applies.
        if (duration <= 0) {
            duration = 10;
        }
        LogUtils.logError(TAG, "setStickerTrans duration:", duration);

        final Matrix matrix = sticker.getMatrix();

        // Only one animation runs at a time; starting a new one cancels the previous one.
        if (transAnimator != null && transAnimator.isRunning()) {
            transAnimator.cancel();
        }
        transAnimator = ValueAnimator.ofFloat(0, 1).setDuration(duration + 100);
        transAnimator.setInterpolator(Interpolators.getInterpolator(0));
        transAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animationProgress = valueAnimator.getAnimatedFraction();
                float newX = fromX + (toX - fromX) * animationProgress;
                float newY = fromY + (toY - fromY) * animationProgress;
                // Each frame rebuilds a translation-only matrix, which drops any scale on the
                // sticker.
                matrix.reset();
                matrix.postTranslate(newX, newY);
                postInvalidate();
            }
        });
        transAnimator.start();

        // Stored when the animation starts, so a call made during the animation starts from this
        // target, not from the on-screen spot.
        sticker.setNormalizedX(x);
        sticker.setNormalizedY(y);
    }

    public StickerView setOnStickerOperationListener(OnStickerOperationListener onStickerOperationListener) {
        this.onStickerOperationListener = onStickerOperationListener;
        return this;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void setLand(boolean landscape) {
        // Read only by placeStickerAt to pick the design size.
        this.landscape = landscape;
    }
}
