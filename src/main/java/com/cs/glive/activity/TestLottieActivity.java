/*
 * Manual test screen that plays a Lottie animation read from the device: data.json in the lottie
 * folder under the app root directory, with its images in an "images" subfolder next to it. The
 * Start button opens the JSON stream and points the view at the image folder with a custom bitmap
 * loader. It then parses the composition asynchronously, and compositionListener plays it once it
 * is loaded.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.app.live.view.LiveLottieAnimationView;
import com.cs.glive.common.constant.AppConstants;
import com.cs.glive.utils.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class TestLottieActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private final static String LOTTIE_DIR = AppConstants.PathConstants.rootDir + "/lottie";
    private LiveLottieAnimationView lottieView;
    private Button startButton;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, TestLottieActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_lottie);
        initViews();
    }

    private void initViews() {
        lottieView = (LiveLottieAnimationView) findViewById(R.id.lottie_animation);
        startButton = (Button) findViewById(R.id.start);
        startButton.setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start:
                playLottie();
                break;
        }
    }

    private void playLottie() {
        File dir = new File(LOTTIE_DIR);
        File file = new File(dir, "data.json");
        FileInputStream fileInputStream = null;
        // The stream is opened only when data.json exists. Otherwise, or if opening fails,
        // fileInputStream stays null and the toast tells the user where to put the files.
        if (file.exists()) {
            try {
                fileInputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (fileInputStream != null && dir.exists()) {
            final String imagesDir = dir.getAbsolutePath() + "/images";
            // Images are decoded directly from the images folder by the delegate below, which
            // receives each asset's file name from the composition.
            lottieView.setImageAssetsFolder(imagesDir);
            lottieView.setImageAssetDelegate(new ImageAssetDelegate() {
                @Override
                public Bitmap fetchBitmap(LottieImageAsset bean) {
                    // Each image is decoded with inScaled set and inDensity 160, so the source
                    // pixels are declared to be at 160 dpi.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = true;
                    options.inDensity = 160;
                    Bitmap bitmap;
                    try {
                        try {
                            bitmap = BitmapFactory.decodeFile(imagesDir + File.separator + bean.getFileName(), options);
                            if (bitmap != null) {
                                return bitmap;
                            }
                        } catch (Error error) {
                            error.printStackTrace();
                        }
                    } catch (Throwable throwable) {
                        BitmapFactory.decodeResource(LiveApplication.getInstance().getResources(), R.drawable.transparent);
                        throw throwable;
                    }
                    // A null decode result, or a caught Error, returns a transparent bitmap, so an
                    // animation layer whose image is missing is drawn as empty.
                    bitmap = BitmapFactory.decodeResource(LiveApplication.getInstance().getResources(), R.drawable.transparent);
                    return bitmap;
                }
            });

            // The composition is parsed asynchronously, and playback starts only in
            // compositionListener once it is ready.
            LottieComposition.Factory.fromInputStream(fileInputStream, compositionListener);
        } else {
            ToastUtils.showToast("请把测试的动画资源放在" + LOTTIE_DIR + "文件夹下");
        }
    }

    private OnCompositionLoadedListener compositionListener = new OnCompositionLoadedListener() {
        @Override
        public void onCompositionLoaded(LottieComposition composition) {
            LiveLottieAnimationView view = lottieView;
            try {
                view.setComposition(composition);
                // Plays the full timeline from progress 0 to 1. Any exception while applying or
                // playing is printed and ignored.
                view.setMinAndMaxProgress(0.0F, 1.0F);
                view.playAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
