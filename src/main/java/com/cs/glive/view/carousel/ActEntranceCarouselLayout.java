/*
 * Keeps two parallel lists, the entrance configs and the views built for them, in the same sorted
 * order as the layout's children, and shows only the view at index current. A single Runnable
 * posted on the view moves to the next view and reposts itself. turn() is where it gets scheduled,
 * and it cancels first, so at most one is pending. Nothing turns until start or addEntrance sets
 * started, and pause, clear and detaching stop it.
 */
package com.cs.glive.view.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cs.glive.app.act.ActEntranceConfig;
import com.cs.glive.app.act.BaseActEntranceView;
import com.cs.glive.app.act.pk.PkActivityData;
import com.cs.glive.app.act.reward.RewardActData;
import com.cs.glive.app.act.template.ActTemplateInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The live room's activity entrances, one shown at a time in entrance-position order, turning to
 * the next every few seconds once started. With loop set the last is followed by the first again;
 * without it the turning stops at the last. An activity has one entrance, found by its id.
 */
public class ActEntranceCarouselLayout extends FrameLayout {

    private static final long INTERVAL = 5000;

    private final List<ActEntranceConfig> entrances = new ArrayList<>();
    private final List<BaseActEntranceView> views = new ArrayList<>();
    private boolean loop = true;
    private boolean started;
    private boolean paused;
    private int current;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Stops reposting once there is at most one view, or, without loop, once the last is
            // shown. With three views and current 2, loop gives (2+1)%3 = 0, while no loop ends
            // the turning.
            if (views.size() > 1 && (loop || current < views.size() - 1)) {
                show((current + 1) % views.size());
                postDelayed(this, INTERVAL);
            }
        }
    };

    public ActEntranceCarouselLayout(Context context) {
        super(context);
    }

    public ActEntranceCarouselLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActEntranceCarouselLayout setEntrances(List<? extends ActEntranceConfig> list) {
        // Replaces the whole set but neither shows anything nor starts turning; call start
        // afterwards.
        clear();
        for (ActEntranceConfig entrance : list) {
            put(entrance);
        }
        return this;
    }

    public ActEntranceCarouselLayout setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    public void start() {
        started = true;
        show(0);
        turn();
    }

    public boolean isStarted() {
        return started;
    }

    /** Adds the entrance, or replaces the one of the same activity, and shows it. */
    public void addEntrance(ActEntranceConfig entrance) {
        put(entrance);
        started = true;
        // Showing the added entrance also restarts the full interval before the next turn.
        show(entrances.indexOf(entrance));
        turn();
    }

    public void removeEntrance(String activityId) {
        int index = indexOf(activityId);
        if (index < 0) {
            return;
        }
        entrances.remove(index);
        removeView(views.remove(index));
        // Keeps the same index, so when an earlier entrance was removed the view that followed the
        // shown one comes into view. Removing the last one moves to the new last, and with none
        // left show clamps -1 to 0.
        show(Math.min(current, views.size() - 1));
        turn();
    }

    public void refreshEntrance(String activityId) {
        int index = indexOf(activityId);
        if (index >= 0) {
            views.get(index).refresh();
        }
    }

    public void refresh() {
        for (BaseActEntranceView view : views) {
            view.refresh();
        }
    }

    public void pause() {
        paused = true;
        removeCallbacks(next);
    }

    public void resume() {
        paused = false;
        // Schedules again only if the carousel was started; resume before start leaves it idle.
        turn();
    }

    public void clear() {
        removeCallbacks(next);
        entrances.clear();
        views.clear();
        removeAllViews();
        started = false;
        current = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }

    private int indexOf(String activityId) {
        for (int i = 0; i < entrances.size(); i++) {
            // Entrances without an activity id never match, so they are never replaced or removed
            // by id.
            if (entrances.get(i).getActivityId() != null && entrances.get(i).getActivityId().equals(activityId)) {
                return i;
            }
        }
        return -1;
    }

    private void put(ActEntranceConfig entrance) {
        int old = indexOf(entrance.getActivityId());
        if (old >= 0) {
            entrances.remove(old);
            removeView(views.remove(old));
        }
        entrances.add(entrance);
        // Sorting relies on ActEntranceConfig's natural order. The new view is then inserted at
        // the entry's sorted index in both the view list and the children, keeping all three
        // aligned.
        Collections.sort(entrances);
        int type = entrance instanceof ActTemplateInfo ? 1 : entrance instanceof PkActivityData ? 2
                : entrance instanceof RewardActData ? 3 : 0;
        BaseActEntranceView view = BaseActEntranceView.create(getContext(), type, entrance.getActType());
        view.bindConfig(entrance);
        int index = entrances.indexOf(entrance);
        views.add(index, view);
        addView(view, index);
    }

    private void show(int index) {
        // A negative index, as from an empty list, becomes 0; every other view is set to GONE.
        current = Math.max(0, index);
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setVisibility(i == current ? View.VISIBLE : View.GONE);
        }
    }

    private void turn() {
        // Cancelling first restarts the interval and keeps a single pending callback.
        removeCallbacks(next);
        if (started && !paused) {
            postDelayed(next, INTERVAL);
        }
    }
}
