/*
 * Plays the reward animation for a draw result. The folder to use is picked by how many items were
 * drawn. When the animation files exist, config.json maps named image assets to the bitmaps
 * carried in the payload, and the delegate swaps those bitmaps in, scaled to the size of the
 * original asset. When the files are missing, the draw result goes straight to the hosting
 * screen's presenter instead. playFallback sends the result by that same route.
 */
package com.cs.glive.app.live.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.amazingbox.AmazingBoxDrawResult;
import com.cs.glive.app.live.LiveViewHost;
import com.cs.glive.app.live.bean.GiftInfo;
import com.cs.glive.app.live.bean.UserInfo;
import com.cs.glive.app.live.bean.payload.GiftAnim;
import com.cs.glive.app.live.view.LiveLottieAnimationView;
import com.cs.glive.manager.GiftListManager;
import com.cs.glive.utils.BitmapUtils;
import com.cs.glive.utils.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceEffectRenderer extends EffectRenderer {
    @Override
    public boolean play(final Context context, ViewGroup giftAnimLayout, final LiveLottieAnimationView giftAnimView, final GiftAnim anim, OnCompositionLoadedListener listener) {
        GiftInfo giftInfo = GiftListManager.getInstance().getGiftById(anim.getAnimId());
        if (giftInfo == null || !giftInfo.isAnimated()) {
            return false;
        }
        // Without a draw result there is nothing to show, so the method returns false without
        // calling the presenter.
        AmazingBoxDrawResult drawResult = anim.getAnimResource();
        if (drawResult == null) {
            return false;
        }
        final int itemCount = drawResult.getItemCount();
        // Each item count has its own subfolder; for example, 3 items reads
        // "<localPath>/3/data.json".
        File rootDir = new File(giftInfo.getLocalPath() + File.separator + itemCount);
        File jsonFile = new File(rootDir, "data.json");
        FileInputStream fileInputStream = null;
        if (jsonFile.exists()) {
            try {
                fileInputStream = new FileInputStream(jsonFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }


        // Missing files still deliver the draw result to the host before returning false, so the
        // outcome is not lost.
        if (fileInputStream == null || !rootDir.exists()) {
            dispatchEffect(context, anim.getUserInfo(), drawResult);
            return false;
        }

        String configString = FileUtils2.readFile(rootDir + File.separator + "config.json");
        final List<Bitmap> bitmaps = anim.getBitmaps();
        // Filled only when the config parses and the payload has bitmaps; otherwise it stays empty
        // and every asset is decoded from disk.
        final Map<String, Bitmap> replaceMap = new HashMap<>(itemCount);
        // config.json lists the asset names that are replaced, in order, by the payload's bitmaps
        if (!TextUtils.isEmpty(configString) && bitmaps != null && !bitmaps.isEmpty()) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(configString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject != null) {
                JSONArray replaceArr = jsonObject.optJSONArray("replace_arr");
                if (replaceArr != null) {
                    // Names and bitmaps are paired by index, and extra names are skipped; for
                    // example, three names with two bitmaps map only the first two names.
                    for (int i = 0; i < replaceArr.length(); i++) {
                        String path = replaceArr.optString(i);
                        if (bitmaps.size() > i) {
                            replaceMap.put(path, bitmaps.get(i));
                        }
                    }
                }
            }
        }
        final String imagesPath = rootDir.getAbsolutePath() + "/images";
        giftAnimView.setImageAssetsFolder(imagesPath);
        giftAnimView.setImageAssetDelegate(new ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                Bitmap bitmap = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = true;
                    options.inDensity = 160;
                    String fullPath = imagesPath + File.separator + asset.getFileName();
                    // Assets listed in the map use the payload bitmap, and all other assets are
                    // decoded from the images folder.
                    if (replaceMap != null && !replaceMap.isEmpty() && replaceMap.containsKey(asset.getFileName())) {
                        bitmap = replaceMap.get(asset.getFileName());
                        if (bitmap != null) {
                            try {
                                // Only the bounds of the on-disk asset are read, and the payload
                                // bitmap is scaled to that width and height so it fits the layer's
                                // original slot.
                                BitmapFactory.Options tmpOptions = BitmapUtils.decodeFileBounds(fullPath);
                                bitmap = BitmapUtils.scaleBitmap(bitmap, tmpOptions.outWidth, tmpOptions.outHeight, false);
                            } catch (Error error) {
                                error.printStackTrace();
                            }
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(fullPath, options);
                    }
                } catch (Error error) {
                    error.printStackTrace();
                } finally {
                    // A null bitmap from any branch, including a mapped name whose bitmap is null,
                    // falls back to the transparent drawable.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(LiveApplication.getInstance().getResources(), R.drawable.transparent);
                    }
                }
                return bitmap;
            }
        });
        // Returns before the composition is loaded; the listener gets the parsed animation
        // asynchronously.
        LottieComposition.Factory.fromInputStream(fileInputStream, listener);
        return true;
    }

    @Override
    public void playFallback(Context context, GiftAnim anim) {
        // Skips the animation and passes the draw result straight to the host.
        dispatchEffect(context, anim.getUserInfo(), anim.getAnimResource());
    }

    /**
     * The result reaches the presenter only when the context is a LiveViewHost; otherwise it is
     * silently dropped.
     */
    private void dispatchEffect(Context context, UserInfo userInfo, AmazingBoxDrawResult result) {
        if (context instanceof LiveViewHost) {
            ((LiveViewHost)context).getPresenter().handleDrawResult(userInfo, result);
        }
    }
}
