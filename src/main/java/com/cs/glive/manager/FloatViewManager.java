/*
 * Tracks floating views over the live player by view id, showing, hiding and removing them and
 * hit-testing touches against them. addView builds, shows and stores a FloatView. Removal goes
 * through removeView or through the view's own onViewRemoved callback, and after a callback
 * removal the host LivePlayerActivity is told whether any views remain. release tears everything
 * down and drops the context.
 */
package com.cs.glive.manager;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cs.glive.activity.LivePlayerActivity;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.linkmic.FloatView;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class FloatViewManager implements FloatView.FloatViewListener {
    private Map<String, FloatView> views;
    private Context context;
    private boolean isTouching = false;

    public FloatViewManager(Context context) {
        this.context = context;
        views = new HashMap<>();
    }

    public int getCount() {
        if (views == null) {
            return 0;
        }
        return views.size();
    }

    /**
     * Sets isTouching when the point lies inside any view's on-screen visible rectangle, stopping
     * at the first hit. One Rect is reused for every view.
     */
    public void updateTouchState(int x, int y) {
        isTouching = false;
        if (views == null || views.isEmpty()) {
            isTouching = false;
            return;
        }
        Rect rect = new Rect();
        Collection<FloatView> collection = views.values();
        for (FloatView fv : collection) {
            if (fv == null || fv.view == null) {
                continue;
            }
            fv.view.getGlobalVisibleRect(rect);
            if (rect != null && rect.contains(x, y)) {
                isTouching = true;
                break;
            }
        }
    }

    public boolean hasTouch() {
        return isTouching;
    }

    /**
     * Returns without adding when the context is gone after release, when any argument is null, or
     * when the id is empty. Adding an id already in the map replaces the stored entry.
     */
    public void addView(ViewGroup container, UserInfo info, String viewId) {
        if (context == null || container == null || info == null
                || TextUtils.isEmpty(viewId)) {
            return;
        }
        FloatView view = new FloatView(context, container, info);
        view.setViewId(viewId);
        view.setListener(this);
        view.show();
        putView(view);
    }

    /**
     * Hides the view, drops its map entry, then removes it from the layout; unknown ids are
     * ignored.
     */
    public void removeView(String viewId) {
        final FloatView view = findView(viewId);
        if (view != null) {
            view.setVisible(false);
            removeEntry(viewId);
            view.remove();
        }
    }

    public void setViewVisible(String viewId, boolean visible) {
        FloatView view = findView(viewId);
        if (view != null) {
            view.updateState(viewId, visible);
        }
    }

    public FloatView findView(String viewId) {
        if (TextUtils.isEmpty(viewId) || views == null) {
            return null;
        }
        return views.get(viewId);
    }

    /**
     * Nulls both the map and the context. putView could recreate the map, but addView stays a
     * no-op from then on because context is never set again.
     */
    public void release() {
        if (views != null) {
            for (FloatView view : views.values()) {
                if (view != null) {
                    view.setVisible(false);
                    view.remove();
                }
            }
            views.clear();
            views = null;
        }
        context = null;
    }

    private void putView(FloatView floatView) {
        if (views == null) {
            views = new HashMap<>();
        }
        views.put(floatView.viewId, floatView);
    }

    private void removeEntry(String viewId) {
        if (TextUtils.isEmpty(viewId) || views == null) {
            return;
        }
        views.remove(viewId);
    }

    /**
     * Expects a non-null map; clearAndNotify checks that before calling.
     */
    private void dismissAll() {
        for (FloatView view : views.values()) {
            if (view != null) {
                view.setVisible(false);
                view.remove();
            }
        }
        views.clear();
    }

    /**
     * Acts only when views exist, and then tells the activity none are left.
     */
    public void clearAndNotify() {
        if (views != null && !views.isEmpty()) {
            dismissAll();
            if (context != null && context instanceof LivePlayerActivity) {
                ((LivePlayerActivity)context).setUnionTransparent(false, true);
            }
        }
    }

    @Override
    public void onViewRemoved(FloatView view) {
        if (view == null) {
            return;
        }
        removeEntry(view.viewId);
        view.remove();
        // Passes whether any views remain after this removal; for example, removing one of two
        // views passes true.
        if (context != null && context instanceof LivePlayerActivity) {
            ((LivePlayerActivity)context).setUnionTransparent(getCount() > 0, true);
        }
    }

    @Override
    public void onViewShown(FloatView view) {

    }
}
