package com.cs.glive.view.callback;

import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Receives a loaded image (onResourceReady) or the failure (onLoadFailed) of an ImageLoader load.
 */
public abstract class BitmapLoadCallback<T> extends SimpleTarget<T> {
}
