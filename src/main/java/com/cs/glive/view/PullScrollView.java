/*
 * Extends ScrollView so that pulling down from the top shifts its first child and a separate
 * header view below their resting positions. On release, both animate back. onInterceptTouchEvent
 * records the finger position and the header bounds on each down. onTouchEvent passes events to
 * handleTouch, where moves go to movePull and a release of an active pull calls resetPull. An
 * OnPullListener receives scroll offsets and pull ratios, and an OnTurnListener fires when the
 * header ended far enough down. setHeader must be called before any touch, because down handling
 * reads the header's bounds.
 */
package com.cs.glive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.cs.glive.R;

/**
 * 下拉控件
 */
public class PullScrollView extends ScrollView {

    /**
     * Resting bounds of the content, captured on the first pulling move and emptied after
     * resetPull; empty means no pull is in progress.
     */
    private Rect contentRect = new Rect();

    /** 顶部视图 */
    private View header;
    /** 内容 */
    private View content;

    /**
     * Read as XML dimensions, -1 when an attribute is absent and 0 when built without attributes;
     * their difference is the pull distance that maps to a ratio of 1.
     */
    private int pullMinDistance;
    private int pullMaxDistance;

    /**滑动拦截*/
    private boolean intercepted = false;
    /**下拉状态*/
    private boolean pulling = false;

    /**
     * Set when the scroll offset reaches 0. The next move clears it and restarts the touch origin
     * there, so the pull is measured from the point where the top was reached.
     */
    private boolean atTop = false;

    private float lastTouchY;
    /**
     * Half of the finger's travel, so the content follows the finger at half speed.
     */
    private float pullOffset;

    private State state = State.NORMAL;

    /** header顶部坐标 */
    private int headerTop;
    /** header底部坐标 */
    private int headerBottom;
    /** header动作移动时顶部坐标 */
    private int currentHeaderTop;
    /** header动作移动时底部坐标 */
    private int currentHeaderBottom;

    interface OnTurnListener {
        void onTurn();
    }

    public interface OnPullListener {
        void onScrolled(int y);
        void onPullRatio(float ratio);
    }

    private  OnTurnListener turnListener;
    private OnPullListener dropDownListener;
    /**
     * Makes onPullRatio(1.0) fire once per stay at the limit instead of on every move there; it
     * resets when the content moves again.
     */
    private boolean callbackFired = false;

    public PullScrollView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public PullScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Disabling overscroll removes the platform edge glow during the custom pull.
        setOverScrollMode(OVER_SCROLL_NEVER);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PullScrollView);
            if (array != null) {
                pullMaxDistance = (int) array.getDimension(1, -1);
                pullMinDistance = (int) array.getDimension(2, -1);
                array.recycle();
            }
        }
    }

    public void setHeader(View view) {
        header = view;
    }

    public void setOnTurnListener(OnTurnListener listener) {
        this.turnListener = listener;
    }

    public void setOnDropDownListener(OnPullListener dropDownListener) {
        this.dropDownListener = dropDownListener;
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            // Only the first child is moved during a pull, so it is captured once inflation has
            // added the children.
            content = getChildAt(0);
        }
        super.onFinishInflate();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (dropDownListener != null) {
            dropDownListener.onScrolled(t);
        }
        // Only set here; movePull clears it.
        if (t == 0) {
            atTop = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the origin and the header's resting bounds on every down. The current
                // bounds start equal, so a later reset has no header offset unless a pull moved
                // it.
                lastTouchY = ev.getY();
                headerTop = header.getTop();
                headerBottom = header.getBottom();
                currentHeaderTop = headerTop;
                currentHeaderBottom = headerBottom;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content != null) {
            handleTouch(ev);
        }
        // While a pull is intercepted the event is consumed here and ScrollView does not scroll,
        // so the content moves only by the custom layout.
        return intercepted || super.onTouchEvent(ev);
    }

    /**
     * 触摸分析
     */
    private void handleTouch(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                movePull(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                // Restores only if this gesture captured content bounds and is still pulling. At
                // the top, the state goes back to NORMAL so the next gesture picks its direction
                // again.
                if (shouldRestore()) {
                    resetPull();
                }
                if (getScrollY() == 0) {
                    state = State.NORMAL;
                }
                pulling = false;
                intercepted = false;
                break;
        }
    }


    /**
     * 下拉时移动内容与头部
     */
    private void movePull(MotionEvent ev) {


        // At the top the direction is decided again from NORMAL on each move.
        if (getScrollY() == 0) {
            state = State.NORMAL;
            if (atTop) {
                atTop = false;
                lastTouchY = ev.getY();
            }
        }

        float deltaY = ev.getY() - lastTouchY;
        // The first nonzero delta after NORMAL fixes the direction until the state is reset, so a
        // gesture that starts upward cannot turn into a pull.
        if (deltaY < 0 && state == State.NORMAL) {
            state = State.UP;
        } else if (deltaY > 0 && state == State.NORMAL) {
            state = State.DOWN;
        }

        if (state == State.UP) {
            deltaY = deltaY < 0 ? deltaY : 0;
            pulling = false;
            intercepted = false;
        } else if (state == State.DOWN) {
            // The pull engages once the downward travel is at least the scroll offset; at scrollY
            // 0 any downward move engages it.
            if (getScrollY() <= deltaY) {
                intercepted = true;
                pulling = true;
            }
            deltaY = deltaY < 0 ? 0 : deltaY;
        }

        if (pulling) {

            if (contentRect.isEmpty()) {
                contentRect.set(content.getLeft(), content.getTop(), content.getRight(), content.getBottom());
            }
            // Example: a finger 200 px below the origin gives pullOffset 100, so the content
            // shifts 100 px and the header 50 px.
            pullOffset = deltaY * 0.5f;
            int top =(int) (contentRect.top + pullOffset);
            int bottom = (int) (contentRect.bottom + pullOffset);

            float headerOffset = pullOffset * 0.5f;
            currentHeaderTop = (int) (headerTop + headerOffset);
            // The header's top may not go below y 0. In that case the offset becomes -headerTop,
            // which pins the header to 0 while keeping its height.
            if (currentHeaderTop > 0) {
                headerOffset = -headerTop;
                currentHeaderTop = 0;
            }
            currentHeaderBottom = (int) (headerBottom + headerOffset);

            // Example: max 300 and min 100 give a span of 200, so a 100 px offset reports 0.5.
            float pullRatio = pullOffset / (pullMaxDistance - pullMinDistance);

            // The content keeps following while its top plus pullMinDistance stays at or above the
            // header's bottom. Past that point the layout stays as it is, and 1.0 is reported
            // once.
            if (top + pullMinDistance <= currentHeaderBottom) {
                callbackFired = false;
                if (dropDownListener != null) {
                    dropDownListener.onPullRatio(pullRatio);
                }
                content.layout(contentRect.left, top, contentRect.right, bottom);
                header.layout(header.getLeft(), currentHeaderTop, header.getRight(), currentHeaderBottom);
            } else {
                if (!callbackFired) {
                    if (dropDownListener != null) {
                        dropDownListener.onPullRatio(1.0f);
                    }
                    callbackFired = true;
                }
            }
        }
    }

    private void resetPull() {
        // The header is drawn starting as far below its rest as it was pulled and slides back over
        // 200 ms, while the layout call below snaps its real bounds back at once.
        TranslateAnimation headerAnimation = new TranslateAnimation(0, 0, Math.abs(headerTop - currentHeaderTop), 0);
        headerAnimation.setDuration(200);
        header.startAnimation(headerAnimation);
        header.layout(header.getLeft(), headerTop, header.getRight(), headerBottom);

        final float max = pullMaxDistance - pullMinDistance;
        final float pullRatio = pullOffset / max;
        // Built before the content is laid out again, so content.getTop() is still the pulled top.
        // The reported ratio falls linearly from the last pull ratio to 0 over the 200 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, content.getTop(), contentRect.top) {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                if (dropDownListener != null) {
                    dropDownListener.onPullRatio((1.0f - interpolatedTime) * pullRatio);
                }
            }
        };
        animation.setDuration(200);
        content.startAnimation(animation);
        content.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
        // Emptying marks the pull as finished, so shouldRestore returns false until the next pull
        // captures bounds again.
        contentRect.setEmpty();
        // The turn callback fires only if the header's pulled top ended more than 100 px below its
        // resting top.
        if (currentHeaderTop > (headerTop + 100) && turnListener != null) {
            turnListener.onTurn();
        }
    }

    /**
     * Returns the first child's bottom minus the height inside the vertical padding, or 0 without
     * a child. Example: bottom 2000, height 800 and no padding give 1200; a shorter child gives a
     * negative value.
     */
    public int getScrollRange() {
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            scrollRange = child.getBottom() - (getHeight() - getPaddingBottom() - getPaddingTop());
        }
        return scrollRange;
    }

    private boolean shouldRestore() {
        return contentRect.isEmpty() ? false : pulling;
    }

    /**
     * 始终允许纵向滚动
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return true;
    }

    private enum State {
        UP,
        DOWN,
        NORMAL
    }
}
