package com.cs.glive.view.carousel;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cs.glive.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * An image carousel that turns by itself and wraps around: the pager holds the images with the
 * last one before the first and the first one after the last (page listeners see those pager
 * positions, 1 to the count being the images); dots show the current image at the bottom left (5),
 * centre (6) or right (7).
 */
public class Banner extends FrameLayout {

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> urls = new ArrayList<>();
    private OnBannerClickListener clickListener;
    private ViewPager.OnPageChangeListener pageListener;
    private int interval = 3000;
    private boolean playing;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (playing && urls.size() > 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                handler.postDelayed(this, interval);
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
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        indicator.setPadding(padding, padding, padding, padding);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageListener != null) {
                    pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(toIndex(position));
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE && urls.size() > 1) {
                    int position = pager.getCurrentItem();
                    if (position == 0) {
                        pager.setCurrentItem(urls.size(), false);
                    } else if (position == urls.size() + 1) {
                        pager.setCurrentItem(1, false);
                    }
                }
                if (pageListener != null) {
                    pageListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    private int toIndex(int position) {
        int count = urls.size();
        if (count <= 1) {
            return 0;
        }
        return ((position - 1) % count + count) % count;
    }

    public Banner setImages(List<String> images) {
        urls.clear();
        if (images != null) {
            urls.addAll(images);
        }
        pager.setAdapter(new ImageAdapter());
        pager.setCurrentItem(urls.size() > 1 ? 1 : 0, false);
        buildIndicator();
        return this;
    }

    public Banner setImageUrls(List<String> images) {
        return setImages(images);
    }

    public void setDelayTime(int millis) {
        interval = millis;
    }

    public void setInterval(int millis) {
        setDelayTime(millis);
    }

    public void setIndicatorMode(int position) {
        int gravity = position == 5 ? Gravity.START : position == 7 ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM | gravity;
        indicator.requestLayout();
    }

    public void setIndicatorPosition(int position) {
        setIndicatorMode(position);
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        clickListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void start() {
        startAutoPlay();
    }

    public void startAutoPlay() {
        playing = true;
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, interval);
    }

    public void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(turn);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(turn);
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        indicator.setVisibility(urls.size() > 1 ? VISIBLE : GONE);
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < urls.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackgroundDrawable(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            indicator.addView(dot, params);
        }
        updateIndicator(0);
    }

    private void updateIndicator(int index) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((GradientDrawable) indicator.getChildAt(i).getBackground()).setColor(i == index ? 0xFFFFFFFF : 0x80FFFFFF);
        }
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size() > 1 ? urls.size() + 2 : urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = toIndex(position);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadImage(getContext(), urls.get(index), image);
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
