/*
 * Loads a Lottie animation kept on disk, where dirPath holds data.json and an images folder. An
 * image delegate is set on the view first, so the composition's images are decoded from that
 * folder by file name. The composition is then parsed asynchronously, and when it arrives it is
 * set on the view and, if autoPlay is true, played. The boolean result tells only whether loading
 * could begin.
 */
package com.cs.glive.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.OnCompositionLoadedListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Loads a downloaded Lottie animation from a folder holding data.json and an images folder.
 */
public class LottieLoader {

    /**
     * Loads the folder's animation into the view, playing it when loaded if autoPlay is set.
     * False when the folder holds no animation.
     */
    public static boolean loadAnimation(Context context, final LottieAnimationView view, String dirPath, final boolean autoPlay) {
        File data = new File(dirPath, "data.json");
        // With no data.json, nothing on the view is changed.
        if (!data.isFile()) {
            return false;
        }
        final String imagesDir = dirPath + File.separator + "images";
        // Set before the composition loads, so that the view can find its image files when the
        // composition arrives.
        view.setImageAssetDelegate(new ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = true;
                options.inDensity = 160;
                // A missing image file makes decodeFile return null.
                return BitmapFactory.decodeFile(imagesDir + File.separator + asset.getFileName(), options);
            }
        });
        try {
            // Parsing happens asynchronously, so the true returned below means loading started,
            // not that it succeeded.
            LottieComposition.Factory.fromInputStream(new FileInputStream(data), new OnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition) {
                    // A composition that failed to parse arrives as null and leaves the view as it
                    // was.
                    if (composition == null) {
                        return;
                    }
                    view.setComposition(composition);
                    if (autoPlay) {
                        view.playAnimation();
                    }
                }
            });
        } catch (FileNotFoundException e) {
            // Reached when data.json disappears between the check above and the open.
            return false;
        }
        return true;
    }

    /**
     * The same as loadAnimation with autoPlay set to true.
     */
    public static boolean loadAndPlay(Context context, LottieAnimationView view, String dirPath) {
        return loadAnimation(context, view, dirPath, true);
    }
}
