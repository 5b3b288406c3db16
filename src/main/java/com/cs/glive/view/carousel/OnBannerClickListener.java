package com.cs.glive.view.carousel;

/**
 * Told the index, in the list given to setImages, of the banner image that was tapped.
 */
public interface OnBannerClickListener {
    void onBannerClick(int position);
}
