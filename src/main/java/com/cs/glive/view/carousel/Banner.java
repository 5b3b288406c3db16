/*
 * Wraps a ViewPager and a row of indicator dots in a FrameLayout. setImages only stores the URLs;
 * start builds the dots and the adapter and begins auto-play, which posts a Runnable that advances
 * one page every delayTime ms. The internal page listener keeps the dots in step and makes the
 * jump between twin end pages when scrolling goes idle. It forwards every callback to the listener
 * set by setOnPageChangeListener.
 */
package com.cs.glive.view.carousel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cs.glive.R;
import com.cs.glive.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel. With more than one image the pager holds size + 2 pages, the last image first
 * and the first image last, so that it loops: pages 1..size are the images, and the pages at the
 * ends jump to their twin once a swipe settles. Page change listeners see these pager positions;
 * the click listener gets the image index. The indicator dots sit at the start (5), the centre (6)
 * or the end (7).
 */
public class Banner extends FrameLayout {

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final List<String> images = new ArrayList<>();
    private int delayTime = 2000;
    private boolean autoPlay;
    private OnBannerClickListener clickListener;
    private ViewPager.OnPageChangeListener pageListener;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // Always moves forward; after the move onto the last page settles, the idle handler
            // jumps back to the first image's twin, so auto-play never runs out of pages.
            if (autoPlay && images.size() > 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Keeps the indicator one dot size (6 dp) clear of the banner's edges.
        params.setMargins(dotSize(), dotSize(), dotSize(), dotSize());
        addView(indicator, params);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageListener != null) {
                    pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectDot(toImageIndex(position));
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int count = images.size();
                // The jump is made without animation once a swipe has fully settled. With three
                // images, page 0 shows image 2 and jumps to page 3, and page 4 shows image 0 and
                // jumps to page 1.
                if (state == ViewPager.SCROLL_STATE_IDLE && count > 1) {
                    if (pager.getCurrentItem() == 0) {
                        pager.setCurrentItem(count, false);
                    } else if (pager.getCurrentItem() == count + 1) {
                        pager.setCurrentItem(1, false);
                    }
                }
                if (pageListener != null) {
                    pageListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public Banner setIndicatorMode(int position) {
        // Any value other than 5 or 7 centres the dots; the bottom edge is kept in all cases.
        int gravity = position == 5 ? Gravity.START : position == 7 ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM | gravity;
        indicator.requestLayout();
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setImages(List<String> urls) {
        images.clear();
        if (urls != null) {
            images.addAll(urls);
        }
        return this;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        clickListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    /**
     * Shows the images given to setImages from the first one on and starts turning the pages.
     */
    public Banner start() {
        indicator.removeAllViews();
        // A single image or an empty list gets no dots.
        for (int i = 0; images.size() > 1 && i < images.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize(), dotSize());
            params.setMargins(dotSize() / 2, 0, dotSize() / 2, 0);
            indicator.addView(dot, params);
        }
        pager.setAdapter(new ImageAdapter());
        // Page 1 holds the first image when the twin pages exist; with one image there is only
        // page 0, and with none there are no pages.
        pager.setCurrentItem(images.size() > 1 ? 1 : 0, false);
        selectDot(0);
        startAutoPlay();
        return this;
    }

    public void startAutoPlay() {
        autoPlay = true;
        // Cancels a pending tick first, so repeated calls do not make the pages turn twice as
        // fast.
        removeCallbacks(nextPage);
        postDelayed(nextPage, delayTime);
    }

    public void stopAutoPlay() {
        autoPlay = false;
        removeCallbacks(nextPage);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Auto-play is not reposted on reattach; startAutoPlay or start has to be called again.
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    private int toImageIndex(int pagerPosition) {
        int count = images.size();
        if (count <= 1) {
            return 0;
        }
        // Shifts by one for the leading twin and wraps both ways. With three images, pager
        // positions 0 to 4 map to images 2, 0, 1, 2, 0; the extra + count turns the -1 from
        // position 0 into a non-negative value.
        return ((pagerPosition - 1) % count + count) % count;
    }

    private void selectDot(int index) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setBackgroundResource(i == index
                    ? R.drawable.banner_indicator_selected : R.drawable.banner_indicator_normal);
        }
    }

    private int dotSize() {
        // Six density-independent pixels, truncated; at density 3 this is 18 px.
        return (int) (6 * getResources().getDisplayMetrics().density);
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Adds the two twin pages only when looping is possible, that is, with more than one
            // image.
            return images.size() > 1 ? images.size() + 2 : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Twin pages load the same URL as the image they mirror and report that image's index
            // on click.
            final int index = toImageIndex(position);
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadImage(container.getContext(), images.get(index), image);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onBannerClick(index);
                    }
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
