/*
 * Wraps Glide so that each load first checks its Context or Fragment and then builds a request
 * with a fixed set of options, most of them caching the source data on disk. Load methods put
 * results into an ImageView or a caller's Target, and preload methods only warm the cache. Saving
 * runs through an RxJava chain: Glide fetches the bitmap on the main thread, BitmapSaver writes it
 * on the io scheduler, and SaveObserver reports the outcome back on the main thread. loadBitmaps
 * gathers several bitmaps and calls back once every request has ended, whether it succeeded or
 * failed.
 */
package com.cs.glive.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageLoader {

    /**
     * Logs and returns false for a null context, or for an Activity that is destroyed or
     * finishing. Any other non-null Context, such as an application context, passes. Every
     * Context-based method calls this first and quietly does nothing when it fails.
     */
    private static boolean isContextValid(Context context) {
        if (context == null) {
            LogUtils.logError("ImageLoader", "You cannot start a load on a null Context");
            return false;
        } else if (context instanceof Activity) {
            // Activity.isDestroyed exists only from API 17, so on older devices only the finishing
            // check below applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                final Activity activity = (Activity) context;
                if (activity.isDestroyed()) {
                    LogUtils.logError("ImageLoader", "You cannot start a load for a destroyed activity");
                    return false;
                }
            }
            final Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                LogUtils.logError("ImageLoader", "You cannot start a load for a finishing activity");
                return false;
            }
        }
        return true;
    }

    /**
     * A fragment counts as usable once getActivity() returns non-null, that is, after it is
     * attached. Nothing here checks whether that activity is finishing.
     */
    private static boolean isFragmentValid(Fragment fragment) {
        if (fragment == null) {
            LogUtils.logError("ImageLoader", "You cannot start a load on a null fragment");
            return false;
        }

        if (fragment.getActivity() == null) {
            LogUtils.logError("ImageLoader", "You cannot start a load on a fragment before it is attached");
            return false;
        }
        return true;
    }

    /**
     * SOURCE keeps the original downloaded data on disk, so later requests with other sizes or
     * transforms reuse it without fetching again.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        if (!isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Here url is a local file path, turned into a file Uri. No disk cache strategy is set, so
     * Glide's default applies.
     */
    public static void loadFileImage(Context context, String url, int placeHolder, ImageView imageView) {
        if (!isContextValid(context)) {
            return;
        }
        File file = new File(url);

        Glide.with(context)
                .load(Uri.fromFile(file))
                .placeholder(placeHolder)
                .centerCrop()
                .into(imageView);
    }

    /**
     * The resource id goes through Glide rather than being set on the view directly, so it is
     * decoded and sized like any remote image.
     */
    public static void loadResImage(Context context, int resId, ImageView imageView) {
        if (!isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .load(resId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    public static void loadCroppedImage(Context context, String url, int placeholder, ImageView imageView) {
        if (!isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Loads into a GlideDrawable target, which lets an animated GIF play, because nothing forces
     * the result to be a bitmap.
     */
    public static void loadGif(Context context, String url, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target) {
        if (!isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(target);
    }

    /**
     * asBitmap decodes a still bitmap only, so for a GIF the target receives a single frame.
     */
    public static void loadBitmap(Context context, String url, com.bumptech.glide.request.target.Target<Bitmap> target) {
        if (!isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(target);
    }

    /**
     * width and height are pixel sizes passed to override, so the transformation runs on a bitmap
     * decoded at that size rather than at the target's own size. k receives the result.
     */
    public static void loadTransformedBitmap(Context context,
                                            String url,
                                            int width,
                                            int height,
                                            com.bumptech.glide.load.Transformation<Bitmap> transformation,
                                            com.bumptech.glide.request.target.Target<Bitmap> k) {
        if (!isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .load(url)
                .asBitmap()
                .override(width, height)
                .transform(transformation)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(k);
    }

    /**
     * Same request as loadBitmap. loadBitmaps uses this method for each of its urls.
     */
    public static void loadSourceBitmap(Context context, String url, com.bumptech.glide.request.target.Target<Bitmap> target) {
        if (!isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(target);
    }

    /**
     * dontAnimate drops the fade Glide would otherwise apply when the resource arrives, and
     * override fixes the decode size in pixels.
     */
    public static void loadSizedBitmap(Context context, String url, int width, int height, com.bumptech.glide.request.target.Target<Bitmap> target) {
        if (!isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .load(url)
                .asBitmap()
                .dontAnimate().override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(target);
    }

    /**
     * Unlike loadCroppedImage, dontAnimate makes the image replace the placeholder at once instead
     * of fading in.
     */
    public static void loadPlaceholderCroppedImage(Context context, String url, int placeholder, ImageView imageView) {
        if (!isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .into(imageView);
    }

    public static void loadCenterCroppedImage(Context context, String url, ImageView imageView) {
        if (!isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .load(url)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * o goes to Glide's untyped load, so it may be any model Glide has a loader for.
     * bitmapTransform runs CenterCrop first and then rounds the corners of the cropped result, in
     * the order given, with a margin of 0.
     */
    public static void loadRoundedObjectImage(Context context, Object o, int placeholder, ImageView imageView, int radius) {
        if (!isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .load(o)
                .placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, radius, 0))
                .into(imageView);
    }

    /**
     * Same as loadRoundedObjectImage, but with a String url and a caller-chosen margin passed as
     * the third argument of RoundedCornersTransformation.
     */
    public static void loadRoundedImageWithMargin(Context context,
                                                  String url,
                                                  int placeholder,
                                                  ImageView imageView,
                                                  int radius,
                                                  int margin) {
        if (!isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, radius, margin))
                .into(imageView);
    }

    /**
     * There is no placeholder, so the view keeps whatever it showed until the rounded image
     * arrives.
     */
    public static void loadRoundedCenterCroppedImage(Context context,
                                                     String url,
                                                     ImageView imageView,
                                                     int radius,
                                                     int margin) {
        if (!isContextValid(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, radius, margin))
                .into(imageView);
    }

    /**
     * override fixes the decode size before CenterCrop and rounding, so radius and margin apply to
     * a width-by-height bitmap. For example, width 200, height 200 and radius 10 give a 200 by 200
     * image with 10-pixel corners.
     */
    public static void loadCroppedRoundedImage(Context context,
                                                     String url,
                                                     int width,
                                                     int height,
                                                     int placeholder,
                                                     ImageView imageView,
                                                     int radius,
                                                     int margin) {
        if (!isContextValid(context)) {
            return;
        }
        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .override(width, height)
                .bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, radius, margin))
                .into(imageView);
    }

    /**
     * The request goes through asBitmap so that the Transformation<Bitmap> matches the request
     * type.
     */
    public static void loadTransformedResImage(Context context, int resId, com.bumptech.glide.load.Transformation<Bitmap> transformation, ImageView imageView) {

        if (!isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .load(resId)
                .asBitmap()
                .transform(transformation)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    public static void loadTransformedImage(Context context, String url, com.bumptech.glide.load.Transformation<Bitmap> transformation, ImageView imageView) {
        if (!isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .load(url)
                .asBitmap()
                .transform(transformation)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * The placeholder shows while the transformed bitmap is still loading.
     */
    public static void loadTransformedPlaceholderImage(Context context,
                                                        String url,
                                                        int placeHolder,
                                                        com.bumptech.glide.load.Transformation<Bitmap> transformation,
                                                        ImageView imageView) {
        if (!isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .load(url)
                .asBitmap()
                .placeholder(placeHolder)
                .transform(transformation)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Glide.with(fragment) ties the request to the fragment's lifecycle, so it is paused and
     * cleared along with the fragment rather than with the whole activity.
     */
    public static void loadFragmentImage(Fragment fragment, String url, ImageView imageView) {
        if (!isFragmentValid(fragment)) {
            return;
        }

        Glide.with(fragment)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    public static void loadFragmentTransformedImage(Fragment fragment, String url, com.bumptech.glide.load.Transformation<Bitmap> transformation, ImageView imageView) {
        if (!isFragmentValid(fragment)) {
            return;
        }

        Glide.with(fragment)
                .load(url)
                .asBitmap()
                .transform(transformation)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    public static void loadFragmentPlaceholderImage(Fragment fragment, String url, int placeHolder, ImageView imageView) {
        if (!isFragmentValid(fragment)) {
            return;
        }

        Glide.with(fragment)
                .load(url)
                .placeholder(placeHolder)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Skipping both the disk and the memory cache makes each call fetch url again, so a changed
     * image at the same url is shown.
     */
    public static void loadFragmentImageNoCache(Fragment fragment, String url, ImageView imageView) {
        if (!isFragmentValid(fragment)) {
            return;
        }

        Glide.with(fragment)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);
    }

    /**
     * preload fetches into the cache without any target. LOW priority lets loads for visible views
     * go first.
     */
    public static void preloadImage(Context context, String url) {

        if (!isContextValid(context)) {
            return;
        }

        Glide.with(context)
                .load(url)
                .priority(Priority.LOW)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .preload();
    }

    /**
     * The list is checked before the context, so an empty or null list returns without logging an
     * error.
     */
    public static void preloadImages(Context context, List<String> urls) {
        if (urls == null || urls.isEmpty()) {
            return;
        }

        if (!isContextValid(context)) {
            return;
        }

        for (String url : urls) {
            Glide.with(context)
                    .load(url)
                    .priority(Priority.LOW)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .preload();
        }
    }

    /**
     * Reports the outcome of saveImage or saveImageAsPng. SaveObserver holds it only through a
     * weak reference.
     */
    public interface SaveCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * needPngSuffix false sends the write to FileUtils2.saveBitmap.
     */
    public static void saveImage(Context context, String url, String savePath, SaveCallback callback) {
        saveBitmapAsync(context, false, url , savePath , callback);
    }

    /**
     * needPngSuffix true compresses the bitmap as PNG into savePath.
     */
    public static void saveImageAsPng(Context context, String url, String savePath, SaveCallback callback) {
        saveBitmapAsync(context, true, url , savePath , callback);
    }

    /**
     * Returns true only when the bitmap was written. In the PNG branch, any exception from opening
     * or compressing becomes false, and the finally block closes the stream either way. PNG is
     * lossless, so the quality argument of 100 does not change the output.
     */
    private static boolean writeBitmap(boolean needPngSuffix, Bitmap bitmap, String savePath) {
        if (needPngSuffix) {
            OutputStream output = null;
            try {
                output = FileUtils.openOutputStream(new File(savePath));
                boolean suc = bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                return suc;
            } catch (Exception e) {
                return false;
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            boolean isSaveSuccess = FileUtils2.saveBitmap(bitmap, savePath);
            return isSaveSuccess;
        }
    }

    /**
     * subscribeOn uses the main thread because Glide's into() must be called there. The first
     * observeOn moves the file write to the io scheduler, and the second brings the callback back
     * to the main thread. The chain starts at once, from the subscribe call at its end.
     */
    public static void saveBitmapAsync(final Context context, final boolean needPngSuffix, final String url , final String savePath,
                                       SaveCallback callback) {
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(final io.reactivex.ObservableEmitter<Bitmap> emitter) throws Exception {
                // An invalid context becomes an error, so the caller still gets onFailure rather
                // than no reply at all.
                if (!isContextValid(context)) {
                    emitter.onError(new IllegalStateException());
                    return;
                }

                Glide.with(context)
                        .load(url)
                        .asBitmap()
                        .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                                // If the stream has been disposed, the loaded bitmap is dropped
                                // instead of being emitted.
                                if (emitter.isDisposed()) {
                                    return;
                                }

                                // A null resource is reported as an error, so BitmapSaver never
                                // receives null to cast and write.
                                if (resource == null) {
                                    emitter.onError(new NullPointerException());
                                    return;
                                }

                                // onComplete follows the single onNext, and it reaches
                                // SaveObserver as success only if BitmapSaver did not throw on
                                // that item.
                                emitter.onNext(resource);
                                emitter.onComplete();
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                if (!emitter.isDisposed()) {
                                    emitter.onError(e);
                                }
                            }
                        });
            }
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(new BitmapSaver(needPngSuffix, savePath))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SaveObserver(callback));
    }

    /**
     * This is a raw Consumer, so accept receives an Object and casts it. It runs on the io
     * scheduler.
     */
    static class BitmapSaver implements io.reactivex.functions.Consumer {

        private boolean needPngSuffix;
        private String savePath;

        BitmapSaver(boolean needPngSuffix,String savePath) {
            this.needPngSuffix = needPngSuffix;
            this.savePath = savePath;
        }

        @Override
        public void accept(final Object value) throws Exception {

            saveBitmap((Bitmap)value);
        }

        /**
         * Turning a false result into an exception makes the stream end in onError, which
         * SaveObserver reports as onFailure.
         */
        public void saveBitmap(final Bitmap bitmap) throws Exception {
            boolean isSaveSuccess = writeBitmap(needPngSuffix, bitmap, savePath);
            if (!isSaveSuccess) {
                throw new Exception("save bitmap fail!");
            }
        }
    }

    /**
     * Maps the end of the stream to the callback: onError becomes onFailure and onComplete becomes
     * onSuccess. The bitmap passed to onNext is not handed to the callback.
     */
    static class SaveObserver implements io.reactivex.Observer {

        /**
         * The reference is weak, so a callback whose owner has been collected is skipped rather
         * than kept alive by a pending save.
         */
        WeakReference<SaveCallback> callbackRef;

        SaveObserver(SaveCallback callback) {
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onSubscribe(final io.reactivex.disposables.Disposable d) {

        }

        @Override
        public void onNext(final Object value) {
            deliverBitmap((Bitmap)value);
        }

        @Override
        public void onError(final Throwable e) {
            if (callbackRef.get() != null) {
                callbackRef.get().onFailure();
            }
        }

        @Override
        public void onComplete() {
            if (callbackRef.get() != null) {
                callbackRef.get().onSuccess();
            }
        }

        public void deliverBitmap(final Bitmap bitmap) {

        }
    }

    /**
     * The whole file is read into memory on the calling thread before Glide gets the bytes. A null
     * read ends the call without touching the target.
     */
    public static void loadGifFromFile(final Context context, final String path, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target) {
        if (!isContextValid(context)) {
            return;
        }

        byte[] data = FileUtils.readBytes(path);
        if (data == null) {
            return;
        }
        Glide.with(context)
                .load(data)
                .into(target);
    }

    /**
     * Receives the loaded bitmaps, or null when the url list was null or empty.
     */
    public interface LoadCallback {
        void onLoaded(List<Bitmap> bitmaps);
    }

    /**
     * Each url goes through loadSourceBitmap, and both success and failure increment loadedCount,
     * so the callback fires when the count reaches size. For example, three urls where one fails
     * bring the count to 3 on the last callback, with a list of two bitmaps. The list follows
     * completion order, not url order. If the context is invalid, the callback is never called.
     */
    public static void loadBitmaps(final Context context, final List<String> urls, final LoadCallback callback) {
        if (!isContextValid(context)) {
            return;
        }

        if (urls == null || urls.isEmpty()) {
            if (callback != null) {
                callback.onLoaded(null);
            }
            return;
        }
        final int size = urls.size();
        // The list is presized to size, but it ends up shorter when loads fail, because a failure
        // adds nothing.
        final List<Bitmap> bitmaps = new ArrayList<>(size);
        final AtomicInteger loadedCount = new AtomicInteger(0);

        for (String url : urls) {
            loadSourceBitmap(context, url, new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                    bitmaps.add(resource);

                    loadedCount.incrementAndGet();

                    if (callback != null && loadedCount.get() >= size) {
                        callback.onLoaded(bitmaps);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    loadedCount.incrementAndGet();

                    if (callback != null && loadedCount.get() >= size) {
                        callback.onLoaded(bitmaps);
                    }
                }
            });
        }
    }

    /**
     * Clears only Glide's memory cache. The disk cache stays as it is.
     */
    public static void clearMemoryCache(Context context) {
        if (!isContextValid(context)) {
            return;
        }
        Glide.get(context)
                .clearMemory();
    }
    /**
     * Pauses the requests of this context's Glide request manager until resumeRequests is called
     * with the same context.
     */
    public static void pauseRequests(Context context) {
        if (!isContextValid(context)) {
            return;
        }
        Glide.with(context)
                .pauseRequests();
    }

    public static void resumeRequests(Context context) {
        if (!isContextValid(context)) {
            return;
        }
        Glide.with(context)
                .resumeRequests();
    }

    /**
     * Skips the isContextValid check and clears Glide's memory cache directly.
     */
    public static void releaseResources(Context context) {
        Glide.get(context).clearMemory();
    }
}
