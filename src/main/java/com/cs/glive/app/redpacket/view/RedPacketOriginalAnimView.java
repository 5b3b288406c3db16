/*
 * Full-screen view that rains red packet sprites and lets the user tap one to open it.
 * startAnimation builds one RedPacketParticle per packet id with a randomly chosen bitmap, then
 * releases them two at a time every 250 ms. onDraw redraws each frame until every particle has
 * fallen past the bottom, and then the view removes itself. A touch on a visible particle logs a
 * click, and only the first such touch asks the host presenter to open that particle's packet.
 * Pending drops are cancelled when the view is detached.
 */
package com.cs.glive.app.redpacket.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.app.redpacket.data.RedPacketInfo;
import com.cs.glive.app.redpacket.data.RedPacketResult;
import com.cs.glive.common.stats.EventTracker;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class RedPacketOriginalAnimView extends View {

    public static final int ICON_WIDTH = ScreenUtil.dip2px(65f);
    public static final int ICON_HEIGHT = ScreenUtil.dip2px(65f);
    private static final int PARTICLE_WIDTH = ScreenUtil.screenWidth;
    private static final int PARTICLE_HEIGHT = ScreenUtil.screenHeight;

    /**
     * Filled by startAnimation in shuffled id order, and particles drop in list order.
     */
    private List<RedPacketParticle> particles = new ArrayList<>();

    private Handler handler = new Handler();

    private Paint paint;
    private boolean animating;
    private boolean allDone;
    /**
     * Index of the next particle to release; only dropNext advances it.
     */
    private int nextIndex;
    private boolean hasMore;

    /**
     * Set on the first successful particle tap, so openRedPacket runs at most once per view.
     */
    private boolean clicked;


    public RedPacketOriginalAnimView(Context context) {
        super(context);
        init();
    }

    public RedPacketOriginalAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RedPacketOriginalAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // When sprites overlap, the last one in the list wins, which is also the last drawn
            // and so the one on top.
            RedPacketParticle p = findParticleAt((int) event.getX(), (int) event.getY());
            if (p != null) {
                String itemId = p.getItemId();
                if (getContext() != null && getContext() instanceof LiveViewHost) {
                    String actionWay = ((LiveViewHost) getContext()).getPresenter().isAnchor() ? "1" : "2";
                    // This event is logged for every tap on a particle, not just the first.
                    EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_gift_newredbag_cli").setActionWay(actionWay).setItemId(itemId));
                    if (!clicked) {
                        clicked = true;
                        ((LiveViewHost) getContext()).getPresenter().openRedPacket(p.getItemId(), p.getUserId(), p.getBlessing(), p.getSender());
                    }
                }
                // Consumes the touch while any particle is still falling.
                return !isAllFinished();
            } else {
                return super.onTouchEvent(event);
            }
        } else {
            return super.onTouchEvent(event);
        }
    }

    private boolean isAllFinished() {
        for (RedPacketParticle p : particles) {
            if (p != null && !p.isFinished()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans every particle and keeps the last match rather than stopping at the first.
     */
    private RedPacketParticle findParticleAt(int x, int y) {
        RedPacketParticle p = null;
        for (RedPacketParticle tmp : particles) {
            if (tmp != null && tmp.contains(x, y)) {
                p = tmp;
            }
        }
        return p;
    }

    /**
     * With no ids there is nothing to drop, so the view removes itself at once. Otherwise setup is
     * posted to run later on the UI thread. The bitmap list must not be empty, because one bitmap
     * is picked at random for each particle.
     */
    public void startAnimation(final List<Bitmap> bitmaps, final RedPacketResult result) {
        final List<String> ids = result.getRedPacketIds();
        if (ids == null || ids.isEmpty()) {
            removeSelf();
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                // Shuffles the result's own list in place, so callers reading the ids afterwards
                // see the new order.
                Collections.shuffle(ids);
                Random random = new Random();
                RedPacketInfo info = result.getInfo();
                int duration = info.getDuration();
                String blessing = info.getBlessing();
                String sender = info.getSender();
                String itemId = info.getItemId();
                boolean spin = info.isSpin();
                int count = ids.size();
                for (int i = 0; i < count; i++) {
                    String id = ids.get(i);
                    Bitmap bitmap = bitmaps.get(random.nextInt(bitmaps.size()));
                    RedPacketParticle p = new RedPacketParticle(bitmap, PARTICLE_WIDTH, PARTICLE_HEIGHT);
                    p.setup(i, id, itemId, blessing, spin, sender, duration);
                    particles.add(p);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        animating = true;
                        dropNext(2);
                        invalidate();
                    }
                });
            }
        });
    }

    /**
     * Starts up to batchSize particles from nextIndex and, while some remain, schedules itself
     * again after 250 ms. With 5 particles and batches of 2, particles 0 and 1 start at once, 2
     * and 3 at 250 ms and 4 at 500 ms. After that hasMore is false and nothing more is scheduled.
     */
    private void dropNext(int batchSize) {
        int end = nextIndex + batchSize;
        if (end >= particles.size()) {
            end = particles.size();
            hasMore = false;
        } else {
            hasMore = true;
        }
        while (nextIndex < end) {
            RedPacketParticle p = particles.get(nextIndex);
            p.start();
            nextIndex++;
        }
        if (hasMore) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dropNext(2);
                }
            }, 250);
        }
    }

    private void removeSelf() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(RedPacketOriginalAnimView.this);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Finished particles are no longer marked started, so they are not drawn. Any particle not
        // yet finished, including one not yet released, keeps the loop running.
        if (animating) {
            allDone = true;
            for (RedPacketParticle p : particles) {
                if (p.isStarted()) {
                    p.draw(canvas, paint);
                }
                if (!p.isFinished()) {
                    allDone = false;
                }
            }
            if (allDone) {
                animating = false;
                removeSelf();
            } else {
                // Requests the next frame. This invalidate loop is what moves the sprites on
                // screen, since the animators only update their fields.
                invalidate();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animating = false;
        // Drops pending batch releases and removal posts. Clearing animating stops onDraw from
        // requesting more frames.
        handler.removeCallbacksAndMessages(null);
    }
}
