/*
 * Plays a gift's Lottie animation from files already stored on the device. It finds the gift by
 * the animation id and opens the JSON config in the gift's local folder. It points the animation
 * view at the folder's images directory and installs a bitmap delegate for it. It then starts
 * parsing the JSON asynchronously, with the caller's listener receiving the composition.
 */
package com.cs.glive.app.live.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.app.live.bean.payload.GiftAnim;
import com.cs.glive.app.live.view.LiveLottieAnimationView;
import com.cs.glive.manager.GiftListManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FileEffectRenderer extends EffectRenderer {
    @Override
    public boolean play(final Context context, ViewGroup giftAnimLayout, final LiveLottieAnimationView giftAnimView, final GiftAnim anim, OnCompositionLoadedListener listener) {
        // The animation id doubles as the gift id; unknown or non-animated gifts are rejected
        // before any file access.
        final GiftInfo giftInfo = GiftListManager.getInstance().getGiftById(anim.getAnimId());
        if (giftInfo == null || !giftInfo.isAnimated()) {
            return false;
        }

        File rootDir = new File(giftInfo.getLocalPath());
        File jsonFile = new File(rootDir, giftInfo.getConfigFileName());
        FileInputStream fileInputStream = null;
        // The stream stays null when the config file is missing or cannot be opened, and the check
        // below turns either case into a false result.
        if (jsonFile.exists()) {
            try {
                fileInputStream = new FileInputStream(jsonFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (fileInputStream == null || !rootDir.exists()) {
            return false;
        }
        // Image assets are expected in an "images" subfolder next to the config, for example
        // "<localPath>/images/<asset file name>".
        final String imagesPath = rootDir.getAbsolutePath() + "/images";
        giftAnimView.setImageAssetsFolder(imagesPath);
        // The delegate decodes each asset straight from disk, so frames come from the gift's
        // downloaded files rather than the app's bundled assets.
        giftAnimView.setImageAssetDelegate(new ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                Bitmap bitmap = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = true;
                    options.inDensity = 160;
                    bitmap = BitmapFactory.decodeFile(imagesPath + File.separator + asset.getFileName(), options);
                } catch (Error error) {
                    error.printStackTrace();
                } finally {
                    // When decoding failed or returned null, the transparent drawable is used, so
                    // a missing image renders as blank instead of a null bitmap.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(LiveApplication.getInstance().getResources(), R.drawable.transparent);
                    }
                }
                return bitmap;
            }
        });
        // Parsing runs asynchronously; true only means loading began, and the listener receives
        // the result later.
        LottieComposition.Factory.fromInputStream(fileInputStream, listener);
        return true;
    }
}
