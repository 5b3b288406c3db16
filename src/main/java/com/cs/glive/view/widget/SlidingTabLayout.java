/*
 * Keeps a row of tabs in step with a ViewPager. setViewPager builds one tab per title and
 * registers the layout as the pager's page-change listener. onPageScrolled records the page and
 * the fraction scrolled, scrolls the row to keep that tab centred, and redraws; onDraw then slides
 * a gradient bar from that tab toward the next by the fraction. onPageSelected and
 * setCurrentTabOnly set currentTab and recolour the titles. A tab click moves the pager, or calls
 * setCurrentTabOnly when there is no pager, and then reports to the listener.
 */
package com.cs.glive.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utils.ScreenUtil;

/**
 * A row of titled tabs over a ViewPager with a sliding indicator under the current one. Each tab
 * holds its title and a small tip dot; tabs can share the width equally or scroll.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Called on clicks: onTabSelect for a tab other than the current one, onTabReselect for the
     * current one.
     */
    public interface OnTabSelectListener {
        void onTabSelect(int position);

        void onTabReselect(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private OnTabSelectListener listener;
    /**
     * Tab the indicator starts from; during a scroll this is the left of the two pages.
     */
    private int currentTab;
    /**
     * Fraction, from 0 to 1, of the way from currentTab to the next tab.
     */
    private float currentOffset;
    /**
     * When true, tabs split the row equally by weight; otherwise each tab wraps its title.
     */
    private boolean tabSpaceEqual;
    private float tabPadding = ScreenUtil.dip2px(10);
    /**
     * In px. The default of -1 makes the indicator span the current title.
     */
    private float indicatorWidth = -1;
    private int indicatorStartColor = Color.WHITE;
    private int indicatorEndColor = Color.WHITE;
    private final int indicatorHeight = ScreenUtil.dip2px(2);
    private final int selectedColor = Color.WHITE;
    /**
     * Translucent white for titles that are not selected.
     */
    private final int unselectedColor = Color.parseColor("#AAFFFFFF");

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stretches the container to at least this view's width, so that equal-weight tabs share
        // the full row.
        setFillViewport(true);
        // A ViewGroup skips onDraw while this flag is set, and the indicator is drawn in onDraw.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public LinearLayout getTabsContainer() {
        return tabsContainer;
    }

    public void setViewPager(ViewPager pager, String[] titles) {
        this.viewPager = pager;
        // Removing first keeps the listener from being registered twice when setViewPager is
        // called again.
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
        // Tabs are rebuilt from titles, so the number of titles sets the tab count, not the
        // pager's page count.
        tabsContainer.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            addTab(i, titles[i]);
        }
        // Styles are applied from the pager's current page, so the highlight is right before any
        // scroll.
        currentTab = pager.getCurrentItem();
        updateTabStyles();
    }

    public void setupWithPager(ViewPager pager, String[] titles) {
        setViewPager(pager, titles);
    }

    private void addTab(final int position, String title) {
        FrameLayout tab = new FrameLayout(getContext());
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        // The title is child 0 of the tab and the tip dot is child 1; getTitleView and
        // setTipVisibility find them by those indexes.
        tab.addView(titleView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        View tip = new View(getContext());
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        tip.setBackgroundDrawable(dot);
        // INVISIBLE keeps the dot's space in the layout; setTipVisibility shows it.
        tip.setVisibility(View.INVISIBLE);
        int size = ScreenUtil.dip2px(6);
        FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        tipParams.topMargin = ScreenUtil.dip2px(8);
        tab.addView(tip, tipParams);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a pager, the switch reaches the titles through onPageSelected; without one,
                // setCurrentTabOnly does it. In both cases the listener then gets onTabSelect.
                if (currentTab != position) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position);
                    } else {
                        setCurrentTabOnly(position);
                    }
                    if (listener != null) {
                        listener.onTabSelect(position);
                    }
                } else if (listener != null) {
                    listener.onTabReselect(position);
                }
            }
        });
        tabsContainer.addView(tab, tabLayoutParams());
        applyPadding(tab);
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        // With equal spacing, each tab gets width 0 and weight 1, so e.g. three tabs in a 360 px
        // row get 120 px each.
        return tabSpaceEqual ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    private void applyPadding(View tab) {
        tab.setPadding((int) tabPadding, 0, (int) tabPadding, 0);
    }

    public TextView getTitleView(int position) {
        View tab = tabsContainer.getChildAt(position);
        // Null when position has no tab.
        return tab == null ? null : (TextView) ((FrameLayout) tab).getChildAt(0);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Marks a tab current without moving the pager.
     */
    public void setCurrentTabOnly(int position) {
        currentTab = position;
        // Offset cleared so the indicator sits fully under the new tab.
        currentOffset = 0;
        updateTabStyles();
        invalidate();
    }

    public void setTabSpaceEqual(boolean equal) {
        tabSpaceEqual = equal;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Existing tabs switch at once; tabs added later get the mode from tabLayoutParams.
            tabsContainer.getChildAt(i).setLayoutParams(tabLayoutParams());
        }
    }

    public void setTabPadding(float padding) {
        tabPadding = padding;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            applyPadding(tabsContainer.getChildAt(i));
        }
    }

    public void setTabPadding(float left, float top, float right, float bottom) {
        // Only left is stored. Tabs added later by setViewPager therefore get left on both sides
        // and no vertical padding, while the existing tabs get all four values.
        tabPadding = left;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setPadding((int) left, (int) top, (int) right, (int) bottom);
        }
    }

    public void setTabVisibility(int position, int visibility) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            tab.setVisibility(visibility);
        }
    }

    public void setTipVisibility(int position, int visibility) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            ((FrameLayout) tab).getChildAt(1).setVisibility(visibility);
        }
    }

    /**
     * The indicator's gradient, from start to end colour.
     */
    public void setIndicatorColors(int startColor, int endColor) {
        indicatorStartColor = startColor;
        indicatorEndColor = endColor;
        invalidate();
    }

    /**
     * The indicator's width in px; 0 hides it, below 0 it spans the title.
     */
    public void setIndicatorWidth(float width) {
        indicatorWidth = width;
        invalidate();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView title = getTitleView(i);
            // The colour depends only on currentTab, so titles recolour only when this runs, not
            // during a scroll.
            title.setTextColor(i == currentTab ? selectedColor : unselectedColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        // Nothing is drawn when currentTab has no tab or the width is 0.
        if (tab == null || indicatorWidth == 0) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentTab + 1);
        if (next != null && currentOffset > 0) {
            // E.g. tab 0..100, next tab 100..250, offset 0.5: left 50, right 175, centre 112.5.
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        float center = (left + right) / 2;
        // Half of the set width, or half of the current title's width when the width is negative.
        float half = indicatorWidth > 0 ? indicatorWidth / 2 : getTitleView(currentTab).getWidth() / 2f;
        float bottom = getHeight();
        // The gradient is rebuilt on each draw across the bar's own span, so the start colour
        // always sits at its left edge and the end colour at its right.
        indicatorPaint.setShader(new LinearGradient(center - half, 0, center + half, 0,
                indicatorStartColor, indicatorEndColor, Shader.TileMode.CLAMP));
        canvas.drawRect(center - half, bottom - indicatorHeight, center + half, bottom, indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentTab = position;
        currentOffset = positionOffset;
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the moving tab. E.g. tab left 300, width 100, view width 400, offset 0: 300
            // - 150 = 150.
            int target = tab.getLeft() + (int) (tab.getWidth() * positionOffset) - (getWidth() - tab.getWidth()) / 2;
            // Clamped at 0 so that tabs near the start never ask for a negative scroll.
            scrollTo(Math.max(0, target), 0);
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        updateTabStyles();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
