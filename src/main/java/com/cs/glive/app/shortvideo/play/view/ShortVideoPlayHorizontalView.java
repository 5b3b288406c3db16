/*
 * Horizontal pager with two screen-wide pages, the video on the left and a user profile fragment
 * on the right. Touch handling decides whether a gesture belongs to this pager. When it ends, the
 * pager flings or snaps to one page through showProfile or hideProfile. Those methods post the
 * scroll and the profileHidden flag update to the view's queue. setUserId reloads the profile
 * fragment for a new user.
 */
package com.cs.glive.app.shortvideo.play.view;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cs.glive.R;
import com.cs.glive.activity.fragment.FragmentUserProfile;
import com.cs.glive.app.shortvideo.play.activity.ShortVideoPlayActivity;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.DimenUtils;

public class ShortVideoPlayHorizontalView extends HorizontalScrollView {

    private VelocityTracker velocityTracker;

    private int maxFlingVelocity, minFlingVelocity;

    private int lastX, lastY, lastDx, lastDy;

    /**
     * True while the video page is shown; it is set only inside the posted runnables of
     * showProfile and hideProfile.
     */
    private boolean profileHidden = true;

    public ShortVideoPlayHorizontalView(Context context) {
        super(context);
        init(context);
    }

    public ShortVideoPlayHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShortVideoPlayHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false); //是否去掉滑动条
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        
        // Inflated with this view as parent only to get layout params; it is added explicitly at
        // the end.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_short_video_play_user_profile, this, false);

        View videoLayout = rootView.findViewById(R.id.video_layout);
        View userProfileLayout = rootView.findViewById(R.id.fragment_user_profile);

        LinearLayout.LayoutParams videoLayoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        videoLayoutParams.width = DimenUtils.screenWidth;
        videoLayout.setLayoutParams(videoLayoutParams);

        LinearLayout.LayoutParams userProfileLayoutParams = (LinearLayout.LayoutParams) userProfileLayout.getLayoutParams();
        userProfileLayoutParams.width = DimenUtils.screenWidth;
        videoLayout.setLayoutParams(userProfileLayoutParams);

        addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) ev.getX();
                lastY = (int) ev.getY();
                lastDx = lastDy = 0;
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // While the profile page is shown, interception is refused for vertical steps and
                // when a vertical step is followed by a horizontal one. For moves of (10,3),
                // (2,8), (9,1): the first is passed to super and stored; the second has dx ≤ dy
                // and returns false; the third follows a vertical step and returns false.
                if (!profileHidden) { //已经展示个人信息界面时，竖向滑动不再拦截
                    int dx = Math.abs(x - lastX);
                    int dy = Math.abs(y - lastY);
                    lastX = x;
                    lastY = y;
                    boolean isHorizontal = (lastDx != 0 || lastDy != 0) && lastDx <= lastDy && dx > dy;
                    if (isHorizontal) {
                        return false;
                    }
                    lastDx = dx;
                    lastDy = dy;
                    if (dx <= dy) { // 竖直方向滑动
                        return false;
                    }
                }
                return super.onInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_POINTER_UP:

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                /*得到当前的速度*/
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int pointerId = ev.getPointerId(0);
                float xVelocity = velocityTracker.getXVelocity(pointerId);
                float yVelocity = velocityTracker.getYVelocity(pointerId);
                // A fling needs an x speed above the minimum and a y speed that is either at most
                // the minimum or smaller than the x speed. For example, vx = −2000 and vy = 500
                // counts as a fling and shows the profile.
                boolean fling = Math.abs(xVelocity) > minFlingVelocity && (Math.abs(yVelocity) <= minFlingVelocity || Math.abs(yVelocity) < Math.abs(xVelocity));
                if (fling) {
                    if (xVelocity < 0) {
                        showProfile();
                    } else {
                        hideProfile();
                    }
                } else {
                    // Without a fling, the pager snaps to the nearer page. With a screen 1080
                    // wide, a scroll of 600 is past 540 and shows the profile, while 500 returns
                    // to the video.
                    if (getScrollX() > DimenUtils.screenWidth / 2) {
                        showProfile();
                    } else {
                        hideProfile();
                    }
                }
                // The tracker is released at gesture end, and the next event obtains a new one.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Acts only when hosted directly in ShortVideoPlayActivity and the profile fragment is found
     * by its container id; otherwise the call does nothing.
     */
    public void setUserId(String uid) {
        Context context = getContext();
        if (context instanceof ShortVideoPlayActivity) {
            FragmentManager fragmentManager = ((ShortVideoPlayActivity)context).getSupportFragmentManager();
            FragmentUserProfile userProfile = (FragmentUserProfile) fragmentManager.findFragmentById(R.id.fragment_user_profile);
            if (userProfile != null) {
                userProfile.reloadUser(uid);
            }
        }
    }

    public boolean isProfileHidden() {
        return profileHidden;
    }

    public void hideProfile() {
        // Posted so the scroll and the flag change run after the current touch event is handled.
        // isProfileHidden reflects the change only once the runnable has run.
        post(new Runnable() {
            @Override
            public void run() {
                profileHidden = true;
                smoothScrollTo(0, 0);
            }
        });
    }

    public void showProfile() {
        post(new Runnable() {
            @Override
            public void run() {
                profileHidden = false;
                // Scrolling one screen width reveals the profile page. The analytics event is sent
                // every time this runs, including a repeat while the profile is already shown.
                smoothScrollTo(DimenUtils.screenWidth, 0);
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("t000_videoplay_right"));
            }
        });
    }
}
