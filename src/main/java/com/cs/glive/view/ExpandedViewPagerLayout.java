/*
 * Builds a vertical layout of a ViewPager plus an optional row of title views, and keeps titles,
 * page views and an outside listener in step with the pager. setAdapter fills the layout through
 * populateViews, and from then on this layout is the pager's page-change listener. It passes each
 * scroll, settle and selection event to the adapter's TitleItem title views and
 * ExpandedPagerAdapter page views, then forwards it to the listener set with
 * setOnPageChangeListener. populateViews reads setOutsideTitle and setTitleContainer, so both only
 * take effect when called before setAdapter.
 */
package com.cs.glive.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.cs.glive.utils.ActionThrottle;

import java.lang.ref.WeakReference;

public class ExpandedViewPagerLayout extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public ExpandedViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * When true, populateViews fills the title container with items but does not add it to this
     * layout, so the caller places it.
     */
    private boolean outsideTitle;
    private StickyHeaderAdapter adapter;
    private ViewPager pager;
    private TitleContainer titleContainer;
    private WeakReference<ViewPager.OnPageChangeListener> weakListener;
    private ViewPager.OnPageChangeListener pageListener;


    /**
     * Does nothing before setAdapter has created the pager or when the pager already shows
     * mPosition.
     */
    public void setCurItem(int mPosition) {
        if (pager != null && pager.getCurrentItem() != mPosition) {
            pager.setCurrentItem(mPosition, true);
        }
    }


    /**
     * The adapter must be non-null because populateViews queries it before the pager is wired.
     * Outside listeners are not attached to the pager directly; they are reached through
     * forwarding from this layout.
     */
    public void setAdapter(StickyHeaderAdapter stickyHeaderAdapter) {
        adapter = stickyHeaderAdapter;
        populateViews();
        if (pager != null) {
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(this);
            pager.setClipChildren(false);
        }
    }

    public void setShowTitleDivider(boolean show) {
        if (titleContainer != null) {
            titleContainer.setShowDivider(show);
        }
    }


    public void setOutsideTitle(boolean isOutside) {
        this.outsideTitle = isOutside;
    }

    public void setTitleContainer(TitleContainer container) {
        titleContainer = container;
    }

    /**
     * The ViewPager is created once and re-added on each call. Height 0 with weight 1 lets it take
     * whatever vertical space the title row leaves.
     */
    private void populateViews() {
        removeAllViews();

        if (pager == null) {
            pager = new ViewPager(getContext());
            pager.setClipChildren(false);
        }
        addView(pager, new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        if (!adapter.isIndicatorEnabled()) {
            return;
        }

        // Titles are indexed by page position in onPageScrolled and onPageSelected, so the page
        // count must match the title count.
        if (adapter.getCount() != adapter.getDataCount()) {
            throw new IllegalArgumentException("");
        }

        // A supplied container is reused but emptied, so repeated setAdapter calls do not pile up
        // title items.
        if (titleContainer == null) {
            titleContainer = new TitleContainer(getContext());
        } else {
            titleContainer.removeAllViews();
        }

        LayoutParams titleParams = null;
        if (!outsideTitle) {
            // getDefaultPosition() is passed as the height of the title row.
            titleParams = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, adapter.getDefaultPosition());
            // With looping the title row sits above the pager at index 0, otherwise below it at
            // index 1.
            addView(titleContainer, adapter.isLoopEnabled() ? 0 : 1, titleParams);
        }

        int tabCount = adapter.getDataCount();

        for (int n = 0; n < tabCount; n++) {
            // Width 0 with weight 1 gives every title an equal share of the row, and a click goes
            // to onClick, which switches pages by the item's tag index.
            LayoutParams itemParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            View item = adapter.createView(titleContainer, n);

            item.setOnClickListener(this);
            titleContainer.addView(item, itemParams);
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof TitleItem) {
            int tag = ((TitleItem) v).getTagIndex();
            pager.setCurrentItem(tag, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // Once the pager starts settling, every page view implementing ExpandedPagerAdapter is
        // refreshed. The state itself is forwarded whatever its value.
        if (position == ViewPager.SCROLL_STATE_SETTLING) {
            for (int x = 0; x < adapter.getCount(); x++) {
                View header = adapter.createAlternateView(pager, x);
                if (header instanceof ExpandedPagerAdapter) {
                    ((ExpandedPagerAdapter) header).refresh();
                }
            }
        }

        ViewPager.OnPageChangeListener listener = getOnPageChangeListener();

        if (listener != null) {
            listener.onPageScrollStateChanged(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (adapter.isIndicatorEnabled()) {
            int tabCount = adapter.getDataCount();
            for (int n = 0; n < tabCount; n++) {
                View item = adapter.createView(titleContainer, n);
                if (item instanceof TitleItem) {
                    TitleItem titleItem = (TitleItem) item;
                    // The page being left gets the offset and the incoming page its complement. At
                    // position 2 and offset 0.3, title 2 gets 0.3, title 3 gets 0.7, every other
                    // title gets 1, and the container receives 2.3.
                    if (n == position) {
                        titleItem.setPercent(positionOffset);
                    } else if (n == position + 1) {
                        titleItem.setPercent(Math.abs(1 - positionOffset));
                    } else {
                        titleItem.setPercent(1);
                    }
                }
            }

            titleContainer.setPercent(position + positionOffset);
        }

        int pageCount = adapter.getCount();
        for (int n = 0; n < pageCount; n++) {
            View header = adapter.createAlternateView(pager, n);
            if (header instanceof ExpandedPagerAdapter) {
                ExpandedPagerAdapter expandedHeader = (ExpandedPagerAdapter) header;
                // With views 1000 wide, position 2 and 300 pixels scrolled, page 2 gets (0.3, 300)
                // and page 3 gets (0.7, -700), one width to the left. At offset 0, page 3 is reset
                // to (0, 0) rather than (1, -1000).
                if (n == position) {
                    expandedHeader.setOffset(positionOffset, positionOffsetPixels);
                } else if (n == position + 1) {
                    if (positionOffset == 0) {
                        expandedHeader.setOffset(0, 0);
                    } else {
                        expandedHeader.setOffset(Math.abs(1 - positionOffset),
                                -ViewCompat.getMeasuredWidthAndState(header) + positionOffsetPixels);
                    }
                } else {
                    expandedHeader.setOffset(0, 0);
                }
            }
        }

        ViewPager.OnPageChangeListener listener = getOnPageChangeListener();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (adapter.isIndicatorEnabled()) {
            int tabCount = adapter.getDataCount();

            // This early return also skips the page-view updates and the forwarded callback.
            if (position > tabCount) {
                return;
            }

            for (int n = 0; n < tabCount; n++) {
                View item = adapter.createView(titleContainer, n);
                if (item instanceof TitleItem) {
                    ((TitleItem) item).setTitleSelected(position == n);
                }
            }
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            View header = adapter.createAlternateView(pager, i);
            if (header instanceof ExpandedPagerAdapter) {
                ((ExpandedPagerAdapter) header).setSelected(position == i);
            }
        }

        ViewPager.OnPageChangeListener listener = getOnPageChangeListener();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    /**
     * A null argument is ignored, so an installed listener cannot be cleared this way. The strong
     * field keeps it alive as long as this layout.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pListener) {
        if (pListener != null) {
            weakListener = new WeakReference<>(pListener);
            pageListener = pListener;
        }
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return pageListener;
    }


    /**
     * setOffset receives the 0..1 fraction and pixel shift computed in onPageScrolled.
     */
    public interface ExpandedPagerAdapter {
        public void setSelected(boolean selected);

        public void refresh();

        public void setOffset(float mPositionOffset, int mPositionOffsetPixels);
    }

    /**
     * getTagIndex gives the page that a click on the title selects.
     */
    public interface TitleItem {
        public void setTitleSelected(boolean isSelected);

        public void setPercent(float percent);

        public int getTagIndex();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the throttle is active, returning true takes the gesture away from the pager and
        // title items.
        if (!ActionThrottle.getInstance().hasElapsed()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While throttled, returning false leaves the event unconsumed, so it passes on to the
        // parent.
        if (!ActionThrottle.getInstance().hasElapsed()) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
