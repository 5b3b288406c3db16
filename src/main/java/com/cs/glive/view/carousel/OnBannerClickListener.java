package com.cs.glive.view.carousel;

/**
 * A tap on a Banner's image; index counts the images from 0.
 */
public interface OnBannerClickListener {
    void onBannerClick(int index);
}
