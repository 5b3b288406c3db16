/*
 * Shows a bitmap of the previous page when the user drags down, or of the next page when the user
 * drags up, drawn over the layout's children and following the finger. onInterceptTouchEvent
 * claims vertical moves unless the gesture began inside the conflict view or touch is disabled,
 * and onTouchEvent fixes the drag direction and notifies the callback. On release,
 * startScrollAnimation drives a Scroller whose positions computeScroll copies into touchPoint, so
 * dispatchDraw uses the same offset formulas for the finger and for the animation. touchable is
 * cleared while animating and set again only by reset() or setTouchable(true).
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class LiveSwitchLayout extends RelativeLayout {
    private static final int TYPE_SCROLL_NORMAL = 2;
    private static final int TYPE_SCROLL_CHANGE_PAGE = 1;
    private static final int TYPE_SCROLL_STAY_PAGE = 4;
    private static final int TYPE_SCROLL_RESET = 3;
    private static final int STATE_PRE_PAGE = -1;
    private static final int STATE_NEXT_PAGE = 1;
    private static final int STATE_STAY = 0;
    private Context context;
    private PageSwitchCallback callback;
    private int screenWidth = 1080;
    private int screenHeight = 1920;
    /**
     * Gate for new gestures: when false at ACTION_DOWN, canDrag becomes false and no move is
     * intercepted.
     */
    private boolean touchable;
    private Scroller scroller;
    private Bitmap prePageBitmap;
    private Bitmap nextPageBitmap;
    private float downX = 0;
    private float downY = 0;

    private Rect prePageSrcRect;
    private Rect nextPageSrcRect;
    private RectF prePageDstRect;
    private RectF nextPageDstRect;

    private PointF touchPoint = new PointF();
    /**
     * Holds a STATE_* value and fixes the drag direction for the whole gesture, so the callback's
     * pull method fires once.
     */
    private int dragState = 0;
    /**
     * Holds a TYPE_* value set by startScrollAnimation and read by computeScroll when the
     * animation ends.
     */
    private int type;

    private float touchSlop;
    private float lastY;
    private float lastX;

    private boolean canDrag = true;


    private Handler handler;
    private View conflictView;
    /**
     * Decided once per gesture at ACTION_DOWN, and blocks interception for that whole gesture.
     */
    private boolean inConflictView = false;

    public LiveSwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        prePageDstRect = new RectF();
        nextPageDstRect = new RectF();
        init(context);
    }

    private void init(Context context) {
        touchable = true;
        scroller = new Scroller(getContext());
        touchPoint.x = 0.01f;
        touchPoint.y = 0.01f;
        // Replaces the 1080x1920 defaults with the display size, so page bitmaps are laid out to
        // the whole screen rather than to this view's own bounds.
        setScreenSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        handler = new Handler();

        this.context = context;

        ViewConfiguration conf = ViewConfiguration.get(context);
        touchSlop = conf.getScaledTouchSlop();
    }


    /**
     * Any exception thrown while dispatching is swallowed, and the event is reported as not
     * handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        boolean isIntercept = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateConflictState(ev);
                if (touchable) {
                    downX = (int) ev.getX();
                    downY = (int) ev.getY();
                    canDrag = true;
                } else {
                    canDrag = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float distanceX = Math.abs(x - lastX);
                float distanceY = Math.abs(y - lastY);
                // lastX and lastY are updated on every event, so this compares the movement since
                // the previous event, not since the down, and requires it to be mostly vertical
                // and larger than the touch slop.
                if (!inConflictView && distanceY > distanceX && distanceY > touchSlop && canDrag) {
                    isIntercept = true;
                }
                break;
        }
        lastX = x;
        lastY = y;
        return isIntercept;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchPoint.x = event.getX();
        touchPoint.y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // downY is also set in onInterceptTouchEvent, because this method does not receive
                // ACTION_DOWN when a child handled it and the gesture was intercepted later.
                downX = event.getX();
                downY = event.getY();
                dragState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                switch (dragState) {
                    case STATE_PRE_PAGE:
                    case STATE_NEXT_PAGE:
                        invalidate();
                        break;
                    case 0:
                        // A 5px dead zone is applied before a direction is chosen; after that,
                        // moves only redraw.
                        if (touchPoint.y > downY + 5) {
                            dragState = STATE_PRE_PAGE;
                            if (callback != null) {
                                callback.onPullDown();
                            }
                        }
                        if (touchPoint.y < downY - 5) {
                            dragState = STATE_NEXT_PAGE;
                            if (callback != null) {
                                callback.onPullUp();
                            }
                        }
                        break;
                }
                // Returning true keeps this view receiving the rest of the gesture.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap that never passed the dead zone leaves dragState at 0, and nothing is
                // animated.
                if (dragState == STATE_PRE_PAGE || dragState == STATE_NEXT_PAGE) {
                    startScrollAnimation(650);
                    invalidate();
                }
                break;
        }
        return true;
    }

    private void updateConflictState(MotionEvent event) {
        if (conflictView == null) {
            return;
        }
        Rect location = new Rect();
        int[] local = new int[2];
        conflictView.getLocationOnScreen(local);
        location.left = local[0];
        location.top = local[1];
        location.right = location.left + conflictView.getWidth();
        location.bottom = location.top + conflictView.getHeight();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        // Compares raw screen coordinates with the conflict view's on-screen bounds, edges
        // included; with no conflict view the previous flag is kept.
        if (x >= location.left && x <= location.right
                && y >= location.top && y <= location.bottom) {
            inConflictView = true;
        } else {
            inConflictView = false;
        }
    }

    /**
     * A null argument is ignored, and the bitmap already set stays in use.
     */
    public void setPrePageBitmap(Bitmap prePageBitmap) {
        if (null != prePageBitmap) {
            this.prePageBitmap = prePageBitmap;
        }
    }

    public void setNextPageBitmap(Bitmap nextPageBitmap) {
        if (null != nextPageBitmap) {
            this.nextPageBitmap = nextPageBitmap;
        }
    }

    public void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void reset() {
        dragState = STATE_STAY;
        invalidate();
        touchable = true;
    }

    public void setConflictView(View view) {
        conflictView = view;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children makes the page bitmaps overlay them.
        super.dispatchDraw(canvas);
        canvas.save();
        switch (dragState) {
            case STATE_NEXT_PAGE:
                if (null != nextPageBitmap) {
                    if (null == nextPageSrcRect) {
                        // The source rect is built from the first bitmap drawn and kept
                        // afterwards.
                        nextPageSrcRect = new Rect(0, 0, nextPageBitmap.getWidth(), nextPageBitmap.getHeight());
                    }
                    if (null == nextPageDstRect) {
                        nextPageDstRect = new RectF();
                    }
                    nextPageDstRect.left = 0;
                    // Offset touchPoint.y - downY is negative when pulling up, so the page rises
                    // from the bottom; e.g. height 1920, downY 1500, y 1000 gives top 1420.
                    nextPageDstRect.top = screenHeight + touchPoint.y - downY;
                    nextPageDstRect.right = screenWidth;
                    nextPageDstRect.bottom = screenHeight + touchPoint.y - downY + screenHeight;
                    canvas.drawBitmap(nextPageBitmap, nextPageSrcRect, nextPageDstRect, null);
                }
                break;
            case STATE_PRE_PAGE:
                if (null != prePageBitmap) {
                    if (null == prePageSrcRect) {
                        prePageSrcRect = new Rect(0, 0, prePageBitmap.getWidth(), prePageBitmap.getHeight());
                    }
                    if (null == prePageDstRect) {
                        prePageDstRect = new RectF();
                    }
                    prePageDstRect.left = 0;
                    // The previous page's bottom edge tracks the downward offset, so it slides in
                    // from above.
                    prePageDstRect.top = touchPoint.y - downY - screenHeight;
                    prePageDstRect.right = screenWidth;
                    prePageDstRect.bottom = touchPoint.y - downY;
                    canvas.drawBitmap(prePageBitmap, prePageSrcRect, prePageDstRect, null);
                }
                break;
        }
        canvas.restore();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // The last call that returns true also marks the scroller finished, so the end branch
        // below runs once per animation.
        if (scroller.computeScrollOffset()) {
            float x = scroller.getCurrX();
            float y = scroller.getCurrY();
            touchPoint.x = x;
            touchPoint.y = y;
            invalidate();
            if (scroller.isFinished()) {
                switch (type) {
                    case TYPE_SCROLL_CHANGE_PAGE:
                    case TYPE_SCROLL_RESET:
                        if (null != callback) {
                            // Reports STATE_PRE_PAGE (-1) or STATE_NEXT_PAGE (1); touchable stays
                            // false and the overlay stays drawn until the caller calls reset().
                            callback.onPageSettled(dragState);
                        }
                        break;
                    case TYPE_SCROLL_NORMAL:
                    case TYPE_SCROLL_STAY_PAGE:
                        reset();
                        break;
                }
            }
        }
    }

    private void startScrollAnimation(int duration) {
        int finalY = 0;
        switch (dragState) {
            case STATE_PRE_PAGE:
                // A drag past a fifth of the screen switches pages; startScroll takes a delta, so
                // the final offset becomes screenHeight and the page fills the screen. E.g. 1920
                // high, downY 500, y 1000: 500 > 384, delta 1420, y ends at 2420.
                if (touchPoint.y - downY > screenHeight / 5) {
                    finalY = (int) (screenHeight - touchPoint.y + downY);
                    type = TYPE_SCROLL_CHANGE_PAGE;
                } else {
                    // Snaps back to an offset of -10, which puts the bitmap fully above the screen
                    // before reset().
                    finalY = (int) (downY - touchPoint.y - 10);
                    type = TYPE_SCROLL_NORMAL;
                }
                break;
            case STATE_NEXT_PAGE:
                if (downY - touchPoint.y > screenHeight / 5) {
                    // The final offset is -screenHeight, which puts the next page's top at 0; the
                    // short branch instead returns the offset to 0, which puts its top at
                    // screenHeight, off screen.
                    finalY = (int) (downY - touchPoint.y - screenHeight);
                    type = TYPE_SCROLL_RESET;
                } else {
                    finalY = (int) (downY - touchPoint.y);
                    type = TYPE_SCROLL_STAY_PAGE;
                }
                break;
        }
        // Snap-backs use 100 ms in place of the passed duration.
        if (type == TYPE_SCROLL_NORMAL || type == TYPE_SCROLL_STAY_PAGE) {
            duration = 100;
        }
        scroller.startScroll((int) touchPoint.x, (int) touchPoint.y, (int) touchPoint.x, finalY, duration);
        // New gestures are blocked until reset() or setTouchable(true) is called.
        touchable = false;
    }

    public void setCallBack(PageSwitchCallback callBack) {
        this.callback = callBack;
    }

    /**
     * onPageSettled receives the dragState of a completed switch; onPullUp and onPullDown fire
     * once per gesture, when its direction is decided.
     */
    public interface PageSwitchCallback {
        void onPageSettled(int dragState);

        void onPullUp();

        void onPullDown();
    }
}
