/*
 * Hosts content in a system overlay window that the user can drag around the screen. showWindow
 * builds the window parameters once, centres the view under the status bar and adds it; hide
 * removes it. Touches pass to child views until a move exceeds the touch slop. After that,
 * onInterceptTouchEvent takes the gesture and onScroll moves the window, clamped to the screen
 * size that onLayout keeps in step with the orientation.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cs.glive.LiveApplication;
import com.cs.glive.utils.DeviceInfo;
import com.cs.glive.utils.LogUtils;
import com.gau.go.gostaticsdk.util.ScreenUtil;

public class BaseFloatingView extends FrameLayout implements GestureDetector.OnGestureListener {
    protected Context context;
    protected WindowManager windowManager;
    protected WindowManager.LayoutParams layoutParams;
    private GestureDetector gestureDetector;
    private float touchSlop;
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;

    /**
     * Start as the ScreenUtil values, treated as portrait; onLayout swaps them in landscape.
     */
    private int screenWidth = ScreenUtil.screenWidth;
    private int screenHeight = ScreenUtil.screenHeight;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    private OrientationListener orientationListener;

    public BaseFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        gestureDetector = new GestureDetector(context, this);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaseFloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Checks the application's orientation on every layout pass and acts only when it differs
        // from the cached value.
        if (orientation != LiveApplication.getInstance().getResources().getConfiguration().orientation) {
            orientation = LiveApplication.getInstance().getResources().getConfiguration().orientation;

            if (orientationListener != null) {
                orientationListener.onOrientationChanged(orientation);
            }

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                screenHeight = ScreenUtil.screenHeight;
                screenWidth = ScreenUtil.screenWidth;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape swaps ScreenUtil's width and height, so 1080 by 1920 becomes a drag
                // area 1920 wide and 1080 tall.
                screenHeight = ScreenUtil.screenWidth;
                screenWidth = ScreenUtil.screenHeight;
            }
        }

        LogUtils.logDebug(BaseFloatingView.class.getSimpleName(), "mOrientation = " + orientation);

    }

    public void show() {
        showWindow(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void showWindow(int width, int height) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Parameters are built only on the first call. Later calls reuse them, keeping the last
        // dragged position and ignoring the new width and height.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            // Measuring with unspecified specs gives the content width used for centring; a 1080
            // screen and a 300 px view put x at 390.
            measure(0, 0);
            layoutParams.x = ScreenUtil.screenWidth / 2 - getMeasuredWidth() / 2;
            layoutParams.y = DeviceInfo.getStatusBarHeight(context);
            // From Android O, TYPE_APPLICATION_OVERLAY replaces the system alert type set above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
        }
        windowManager.addView(this, layoutParams);
    }

    public void hide() {
        if (windowManager != null) {
            // removeViewImmediate detaches the view at once, and clearing windowManager makes a
            // second hide do nothing.
            windowManager.removeViewImmediate(this);
        }
        windowManager = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        boolean intercept = false;
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                downX = x;
                downY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                float moveX = Math.abs(x - downX);
                float moveY = Math.abs(y - downY);
                // Once the finger moves past the touch slop on either axis, the gesture is taken
                // from the children and goes to onTouchEvent; shorter moves and taps stay with the
                // children.
                if (moveX > touchSlop || moveY > touchSlop) {
                    intercept = true;
                }
                break;
            default:
                break;
        }

        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Stores the start point that the first onScroll measures from.
        downRawX = event.getRawX();
        downRawY = event.getRawY();

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float currentX = e2.getRawX();
        float currentY = e2.getRawY();
        // Uses raw screen coordinates since the last stored point, not the detector's distances;
        // screen coordinates are unaffected by the window moving under the finger.
        float moveX = currentX - downRawX;
        float moveY = currentY - downRawY;
        layoutParams.x = (int) (layoutParams.x + moveX);
        layoutParams.y = (int) (layoutParams.y + moveY);

        // Keeps the window fully on screen: with screenWidth 1080 and a 200 px view, x is held
        // between 0 and 880.
        if (layoutParams.x < 0) {
            layoutParams.x = 0;
        }
        if (layoutParams.x > screenWidth - getMeasuredWidth()) {
            layoutParams.x = screenWidth - getMeasuredWidth();
        }
        if (layoutParams.y < 0) {
            layoutParams.y = 0;
        }

        if (layoutParams.y > screenHeight - getMeasuredHeight()) {
            layoutParams.y = screenHeight - getMeasuredHeight();
        }

        windowManager.updateViewLayout(this, layoutParams);
        // Moving the reference point makes each next delta incremental rather than measured from
        // the first touch.
        downRawX = currentX;
        downRawY = currentY;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public void setOrientationChangeListener(OrientationListener orientationListener) {
        this.orientationListener = orientationListener;
    }

    public interface OrientationListener {
        public void onOrientationChanged(int newOrientation);
    }
}
