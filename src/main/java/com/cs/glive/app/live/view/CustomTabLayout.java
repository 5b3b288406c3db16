/*
 * Three-icon tab bar bound to a ViewPager whose adapter must report exactly three pages. Tapping
 * an icon scrolls the pager. The pager's callbacks, through TabPageChangeListener, swap each icon
 * between its on and off drawables and move a black indicator bar near the bottom edge.
 * setupWithViewPager attaches that listener and a data-set observer, which resyncs the icons
 * whenever the adapter's data changes. The indicator is kept as a rectangle and painted over the
 * children in dispatchDraw.
 */
package com.cs.glive.app.live.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cs.glive.R;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

import java.lang.ref.WeakReference;

public class CustomTabLayout extends RelativeLayout
        implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener {

    private ImageView leftTab;
    private ImageView centerTab;
    private ImageView rightTab;
    private ImageView rightTipsDot;

    private OnTabSelectedListener tabSelectedListener;

    private Paint indicatorPaint;
    /**
     * Stays empty until the first page scroll computes it, so no indicator is drawn before then.
     */
    private Rect indicatorRect;
    private int selectedPosition = -1;
    /**
     * These sizes are converted to pixels once, when the class loads.
     */
    private static final int INDICATOR_HEIGHT = ScreenUtil.dip2px(2.0F);
    private static final int INDICATOR_MARGIN = ScreenUtil.dip2px(4.0F);
    private static final int INDICATOR_MAX_WIDTH = ScreenUtil.dip2px(66.0F);

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private DataSetObserver adapterObserver;
    private TabPageChangeListener pageChangeListener;

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(Color.BLACK);
        indicatorRect = new Rect();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so that the bar sits over them.
        canvas.drawRect(indicatorRect, indicatorPaint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must provide these ids: a missing tab id makes the listener calls
        // below throw, while setRightTips handles a missing dot.
        leftTab = (ImageView) findViewById(R.id.tab_left);
        centerTab = (ImageView) findViewById(R.id.tab_center);
        rightTab = (ImageView) findViewById(R.id.tab_right);
        rightTipsDot = (ImageView) findViewById(R.id.tab_right_tips_dot);

        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        centerTab.setOnClickListener(this);
    }

    public int getSelectedTabPosition() {
        return selectedPosition;
    }

    void selectTab(int position, boolean skipIndicatorAnimation) {
        // Only each icon's drawable changes; a position outside 0 to 2 leaves the icons as they
        // are.
        switch (position) {
            case 0:
                leftTab.setImageResource(R.drawable.ic_tab_explore_on);
                centerTab.setImageResource(R.drawable.logo_tab_off);
                rightTab.setImageResource(R.drawable.ic_tab_notify_off);
                break;
            case 1:
                leftTab.setImageResource(R.drawable.ic_tab_explore_off);
                centerTab.setImageResource(R.drawable.logo_tab_on);
                rightTab.setImageResource(R.drawable.ic_tab_notify_off);
                break;
            case 2:
                leftTab.setImageResource(R.drawable.ic_tab_explore_off);
                centerTab.setImageResource(R.drawable.logo_tab_off);
                rightTab.setImageResource(R.drawable.ic_tab_notify_on);
                break;
        }
    }

    public void setRightTips(boolean show) {
        if (rightTipsDot != null) {
            rightTipsDot.setVisibility(show ?  VISIBLE : INVISIBLE);
        }
    }

    public void setupWithViewPager(ViewPager viewPager) {
        // The listener is first removed from any pager bound earlier, so that pager no longer
        // drives this layout.
        if (this.viewPager != null) {
            if (pageChangeListener != null) {
                this.viewPager.removeOnPageChangeListener(pageChangeListener);
            }
        }

        if (viewPager != null) {
            final PagerAdapter adapter = viewPager.getAdapter();

            // A pager without an adapter is rejected, since the page-count check in
            // syncWithViewPager needs one.
            if (adapter == null) {
                throw new IllegalArgumentException("ViewPager does not have a PagerAdapter set");
            }
            this.viewPager = viewPager;

            // One listener instance is reused across pagers; reset clears its stored scroll states
            // so states from an earlier pager don't carry over.
            if (pageChangeListener == null) {
                pageChangeListener = new TabPageChangeListener(this);
            }
            pageChangeListener.reset();
            viewPager.addOnPageChangeListener(pageChangeListener);

            setOnTabSelectedListener(new ViewPagerTabListener(viewPager));
            setPagerAdapter(adapter, true);
        } else {
            // We've been given a null ViewPager so we need to clear out the internal state,
            // listeners and observers
            this.viewPager = null;
            setOnTabSelectedListener(null);
            setPagerAdapter(null, true);
        }
    }

    public interface OnTabSelectedListener {

    }

    public static class ViewPagerTabListener implements OnTabSelectedListener {

        private final ViewPager viewPager;

        public ViewPagerTabListener(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

    }

    private void setPagerAdapter(PagerAdapter adapter, boolean addObserver) {
        // The observer is unregistered from the old adapter before the switch, so the old adapter
        // stops notifying this layout; the same observer object is then registered with the new
        // one.
        if (pagerAdapter != null && adapterObserver != null) {
            pagerAdapter.unregisterDataSetObserver(adapterObserver);
        }

        pagerAdapter = adapter;

        if (addObserver && adapter != null) {
            if (adapterObserver == null) {
                adapterObserver = new AdapterDataObserver();
            }
            adapter.registerDataSetObserver(adapterObserver);
        }

        // Syncing right away sets the icons to the pager's current page.
        syncWithViewPager();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    public static class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        private int previousState;
        private int currentState;
        /**
         * Held weakly, so the pager's listener list does not stop the layout from being garbage
         * collected; each callback checks for a cleared reference.
         */
        private final WeakReference<CustomTabLayout> layoutRef;

        public TabPageChangeListener(CustomTabLayout tabLayout) {
            layoutRef = new WeakReference<>(tabLayout);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            CustomTabLayout tabLayout = layoutRef.get();
            if (tabLayout != null) {
                // Only update the indicator if we're not settling, or we are settling after
                // being dragged
                final boolean updateIndicator = currentState != ViewPager.SCROLL_STATE_SETTLING
                        || previousState == ViewPager.SCROLL_STATE_DRAGGING;

                final boolean updateSelectedText = currentState != ViewPager.SCROLL_STATE_SETTLING
                        || previousState != ViewPager.SCROLL_STATE_IDLE;

                // Passes on the pager's position and fraction, so the indicator follows the scroll
                // frame by frame.
                tabLayout.updateIndicator(position, positionOffset, updateIndicator, updateSelectedText);
            }
        }

        @Override
        public void onPageSelected(int position) {
            CustomTabLayout tabLayout = layoutRef.get();
            if (tabLayout != null
                    && tabLayout.getSelectedTabPosition() != position) {
                // Icons change only when the selected page differs from getSelectedTabPosition.
                // The flag is true when idle, or when settling straight from idle, as happens
                // after setCurrentItem.
                final boolean updateIndicator = currentState == ViewPager.SCROLL_STATE_IDLE
                        || (currentState == ViewPager.SCROLL_STATE_SETTLING
                        && previousState == ViewPager.SCROLL_STATE_IDLE);
                tabLayout.selectTab(position, updateIndicator);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only the last two scroll states are kept, which is all that the checks above
            // compare.
            previousState = currentState;
            currentState = state;
        }

        private void reset() {
            previousState = currentState = ViewPager.SCROLL_STATE_IDLE;
        }

    }

    private void updateIndicator(int position, float positionOffset, boolean updateIndicator, boolean updateSelectedText) {
        // Offset the selection indicator if needed
        int startPosition = 0;
        int endPosition = 0;

        // ViewPager reports the left page and a fraction from 0 to 1, so a positive offset moves
        // from position toward position + 1, and zero pins the bar to position.
        if (positionOffset > 0f) {
            startPosition = position;
            endPosition = position + 1;
        } else if (positionOffset < 0f) {
            startPosition = position - 1;
            endPosition = position;
        } else {
            startPosition = position;
            endPosition = position;
        }

        // Children are looked up by index, so the layout's first three children must be the tabs
        // in left, center, right order; an index with no child gives null and the next lines
        // throw.
        View startView = getChildAt(startPosition);
        View endView = getChildAt(endPosition);

        int startLeft = startView.getLeft() + startView.getPaddingLeft();
        int startRight = startView.getRight() - startView.getPaddingRight();
        int endLeft = endView.getLeft() + endView.getPaddingLeft();
        int endRight = endView.getRight() - endView.getPaddingRight();

        // A tab wider than 66 dp gets a centered bar capped at 66 dp: a content width of 100 dp
        // trims 17 dp from each side.
        if (startRight - startLeft > INDICATOR_MAX_WIDTH) {
            int dx = (int) ((startRight - startLeft - INDICATOR_MAX_WIDTH) / 2);
            startLeft = startLeft + dx;
            startRight = startRight - dx;
        }

        if (endRight - endLeft > INDICATOR_MAX_WIDTH) {
            int dx = (int) ((endRight - endLeft - INDICATOR_MAX_WIDTH) / 2);
            endLeft = endLeft + dx;
            endRight = endRight - dx;
        }

        // Edges are interpolated linearly: with a start of 0 to 66, an end of 120 to 186 and an
        // offset of 0.5, the bar spans 60 to 126.
        int currentLeft = (int) (startLeft + positionOffset * (endLeft - startLeft));
        int currentRight = (int) (startRight + positionOffset * (endRight - startRight));

        // The bar is 2 dp tall and sits 4 dp above the bottom edge.
        indicatorRect.set(currentLeft, getHeight() - INDICATOR_MARGIN - INDICATOR_HEIGHT, currentRight, getHeight() - INDICATOR_MARGIN);
        invalidate();
    }

    @Override
    public void onClick(View view) {
        int position = -1;
        // Each tab id maps to its page; the icons change later, when the pager reports the new
        // page, not here.
        switch (view.getId()) {
            case R.id.tab_left:
                position = 0;
                break;
            case R.id.tab_center:
                position = 1;
                break;
            case R.id.tab_right:
                position = 2;
                break;
        }
        if (viewPager != null) {
           viewPager.setCurrentItem(position, true);
        }
    }

    private class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            syncWithViewPager();
        }

        @Override
        public void onInvalidated() {
            syncWithViewPager();
        }
    }

    private void syncWithViewPager() {
        if (pagerAdapter != null) {
            final int adapterCount = pagerAdapter.getCount();

            // The bar is built for exactly three tabs, so any other page count throws, including
            // from the observer when the adapter's data changes.
            if (adapterCount != 3) {
                throw new IllegalArgumentException("ViewPager adapterCount is not 3!");
            }

            if (viewPager != null && adapterCount > 0) {
                final int curItem = viewPager.getCurrentItem();
                // Icons are reselected only when the pager's page differs from the stored
                // selection and is a valid tab index.
                if (curItem != getSelectedTabPosition() && curItem < 3) {
                    selectTab(curItem, true);
                }
            }
        }
    }

    /**
     * Feeds the animator's value to the right tab as its horizontal scale. The cast needs a float
     * ValueAnimator and throws ClassCastException otherwise.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (null != rightTab) {
            // The scale pivots on the tab's horizontal center and on a point 19 dp from its top,
            // so the icon stretches evenly to the left and right.
            ViewCompat.setPivotX(rightTab, rightTab.getWidth() / 2);
            ViewCompat.setPivotY(rightTab, ScreenUtil.dip2px(19.0F));
            float scale = (float) animation.getAnimatedValue();
            ViewCompat.setScaleX(rightTab, scale);
            invalidate();
        }
    }

}
