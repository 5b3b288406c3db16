/*
 * Lets the user crop an image named by an input Uri and writes the cropped result as a JPEG to an
 * output Uri, reporting the outcome through the activity result. onCreate runs onBannersFailed
 * (view lookup and buttons), which runs onComplete (crop and overlay styling), which runs
 * handleIntent to read the Uris and crop options from the launching intent. The bitmap is decoded
 * on a worker thread by BitmapLoader and handed back to the view thread through showBitmap. The
 * finish button crops and saves through onFansGiftReceived. Failures store an error result through
 * setErrorResult.
 */
package com.cs.glive.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.utils.ActivityCleaner;
import com.cs.glive.utils.BitmapUtils;
import com.cs.glive.utils.LogUtils;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.TintBitmapDrawable;
import com.cs.glive.network.ErrorHandler;
import com.gau.go.gostaticsdk.utils.ScreenUtil;
import com.kevin.crop.view.GestureCropImageView;
import com.kevin.crop.view.OverlayView;
import com.kevin.crop.view.TransformImageView;
import com.kevin.crop.view.UCropView;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class CropImageActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private GestureCropImageView cropImageView;
    private OverlayView overlayView; // 背景部分的
    private UCropView cropView;
    private ImageView backButton;
    private ImageView finishButton;
    /**
     * Destination for the cropped JPEG; it is written by onFansGiftReceived and echoed back in the
     * success result.
     */
    private Uri outputUri;
    /**
     * Uri currently being loaded. It is set only when both Uris are present, and showBitmap
     * compares against it to drop a bitmap decoded for any other Uri.
     */
    private Uri inputUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        // Paints the whole content area black behind the crop view.
        findViewById(android.R.id.content).setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        onBannersFailed();
    }

    private void onBannersFailed() {
        backButton = (ImageView) findViewById(R.id.crop_back);
        backButton.setImageDrawable(TintBitmapDrawable.getTintedDrawable(getResources(), R.drawable.ic_common_back, Color.WHITE));
        backButton.setOnClickListener(this);
        finishButton = (ImageView) findViewById(R.id.crop_finish);
        finishButton.setOnClickListener(this);

        cropView = (UCropView) findViewById(R.id.crop_view);
        // Both the image view and the overlay come from the same UCropView container, so they must
        // exist before onComplete styles them.
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();

        onComplete();
    }

    private void onComplete() {
        // Pinch scaling is allowed but rotation is not, so the rotate callback below does no work.
        cropImageView.setScaleEnabled(true);
        cropImageView.setRotateEnabled(false);

        // Padding is applied twice, first as left/right and then as start/end through RtlHelper,
        // giving a 1dp inset on each side in either layout direction.
        cropImageView.setPadding(ScreenUtil.dpToPx(1.0F), 0, ScreenUtil.dpToPx(1.0F), 0);
        RtlHelper.setPaddingRelativeCompat(cropImageView, ScreenUtil.dpToPx(1.0F), 0, ScreenUtil.dpToPx(1.0F), 0);
        // The listener field is initialised when the activity is constructed, so it is non-null
        // here.
        cropImageView.setTransformImageListener(transformListener);

        // 背景颜色, 分割线设置
        overlayView.setDimmedColor(ContextCompat.getColor(this, R.color.color_black_60));
        overlayView.setOvalDimmedLayer(false);
        overlayView.setShowCropFrame(true);
        overlayView.setShowCropGrid(true);
        // A 2 x 2 grid divides the crop frame into four cells.
        overlayView.setCropGridRowCount(2);
        overlayView.setCropGridColumnCount(2);

        overlayView.setCropFrameColor(Color.parseColor("#ffffff"));
        overlayView.setCropFrameStrokeWidth(ScreenUtil.dpToPx(2.0F));
        overlayView.setCropGridColor(ContextCompat.getColor(this, R.color.color_white_40));
        overlayView.setCropGridStrokeWidth(ScreenUtil.dpToPx(2.0F));
        overlayView.setPadding(ScreenUtil.dpToPx(1.0F),0, ScreenUtil.dpToPx(1.0F), 0);
        RtlHelper.setPaddingRelativeCompat(overlayView, ScreenUtil.dpToPx(1.0F), 0, ScreenUtil.dpToPx(1.0F), 0);

        // Runs last because loading starts here and assumes the image view is already configured.
        handleIntent(getIntent());
    }

    /**
     * May be called from the worker thread, so the bitmap is applied inside a Runnable posted to
     * the view.
     */
    private void showBitmap(final Bitmap bitmap, final Uri uri) {
        if (null != cropImageView){
            cropImageView.post(new Runnable() {
                @Override
                public void run() {
                    // Re-checked on the view thread: the view may be gone, and a bitmap whose Uri
                    // differs from the current inputUri is dropped.
                    if (null != cropImageView && uri.equals(inputUri)){
                        cropImageView.setImageBitmap(bitmap);
                        // 通过反射设置 TransformImageView 内部的状态标志
                        try {
                            // Sets the private mBitmapDecoded field of TransformImageView to true
                            // by reflection; any failure is only printed, and the bitmap set above
                            // stays in place.
                            Field field = TransformImageView.class.getDeclaredField("mBitmapDecoded");
                            field.setAccessible(true);
                            field.set(cropImageView, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Forces a redraw with the new bitmap.
                        cropImageView.invalidate();
                    }
                }
            });
        }
    }

    private void handleIntent(Intent intent) {
        // This local shadows the field, and the field is assigned only after both Uris are checked
        // to be non-null.
        Uri inputUri = intent.getParcelableExtra("com.kevin.crop.InputUri");
        outputUri = intent.getParcelableExtra("com.kevin.crop.OutputUri");
        LogUtils.e("CropImageActivity", "size " + cropImageView.getMaxBitmapSize());
        if (null != inputUri && null != outputUri) {
            try {
                this.inputUri = inputUri;
                // The same maximum size bounds both width and height of the worker decode.
                // setImageUri then also hands the Uri to the view itself.
                LiveApplication.postToWorker(new BitmapLoader(this, inputUri, cropImageView.getMaxBitmapSize(), cropImageView.getMaxBitmapSize()));
                cropImageView.setImageUri(inputUri);
            } catch (Exception e) {
                setErrorResult(e);
                finish();
            }
        } else {
            setErrorResult(new NullPointerException("Both input and output Uri must be specified"));
            finish();
        }

        // The ratio is X divided by Y: X = 16, Y = 9 gives about 1.78. If either value is zero or
        // negative, 0.0 is passed instead.
        if (intent.getBooleanExtra("com.kevin.crop.AspectRatioSet", false)){
            float aspectRatioX = intent.getFloatExtra("com.kevin.crop.AspectRatioX", 0.0f);
            float aspectRatioY = intent.getFloatExtra("com.kevin.crop.AspectRatioY", 0.0f);
            if (aspectRatioX > 0 && aspectRatioY > 0){
                cropImageView.setTargetAspectRatio(aspectRatioX / aspectRatioY);
            }else {
                cropImageView.setTargetAspectRatio(0.0F);
            }
        }

        // Both limits must be positive to be applied; otherwise a warning is logged and the view
        // keeps its own limits.
        if (intent.getBooleanExtra("com.kevin.crop.MaxSizeSet", false)){
            int maxSizeX = intent.getIntExtra("com.kevin.crop.MaxSizeX", 0);
            int maxSizeY = intent.getIntExtra("com.kevin.crop.MaxSizeY", 0);
            if (maxSizeX > 0 && maxSizeY > 0){
                cropImageView.setMaxResultImageSizeX(maxSizeX);
                cropImageView.setMaxResultImageSizeY(maxSizeY);
            }else {
                Log.w("CropImageActivity", "EXTRA_MAX_SIZE_X and EXTRA_MAX_SIZE_Y must be greater than 0");
            }
        }
    }

    /**
     * Crops the current view state, compresses it to outputUri, stores a success result and closes
     * the screen.
     */
    private void onFansGiftReceived() {
        OutputStream outputStream = null;
        try {
            Bitmap bitmap = cropImageView.cropImage();
            if (null == bitmap) {
                setErrorResult(new NullPointerException("CropImageView.cropImage() returned null."));
                return;
            }

            outputStream = getContentResolver().openOutputStream(outputUri);
            // Saves as JPEG at quality 85. The bitmap is recycled right after, since only the
            // written file is needed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
            bitmap.recycle();

            // The aspect ratio returned under the CropAspectRatio key is the view's target ratio.
            setSuccessResult(outputUri, cropImageView.getTargetAspectRatio());
            finish();
        } catch (Exception e) {
            setErrorResult(e);
            finish();
        } finally {
            // Runs on every path, including when cropping or opening the stream throws.
            com.kevin.crop.util.BitmapLoadUtils.close(outputStream);
        }
    }

    /**
     * Reacts to load events from the crop view.
     */
    private TransformImageView.TransformImageListener transformListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onLoadComplete() {
            Animation cropViewFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.crop_fade_in);
            cropViewFadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    cropView.setVisibility(View.VISIBLE);
                    // When the fade-in starts, the view becomes visible and the image is fitted to
                    // the crop bounds.
                    cropImageView.setImageToWrapCropBounds();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            cropView.startAnimation(cropViewFadeIn);
        }

        @Override
        public void onLoadFailure(Exception e) {
            setErrorResult(e);
            finish();
        }

        @Override
        public void onScale(float currentScale) {

        }

        @Override
        public void onRotate(float currentAngle) {

        }
    };

    private void setSuccessResult(Uri resultUri, float currentScale) {
        setResult(RESULT_OK, new Intent().putExtra("com.kevin.crop.OutputUri", resultUri)
                .putExtra("com.kevin.crop.CropAspectRatio", currentScale));
    }

    private void setErrorResult(Throwable throwable) {
        // The Throwable travels in the result intent under the com.kevin.crop.Error key, with
        // result code 96.
        setResult(96, new Intent().putExtra("com.kevin.crop.Error", throwable));
    }

    @Override
    public void onClick(View v) {
        // The id is captured before posting because the click is handled 250 ms later.
        final int viewId = v.getId();
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (viewId){
                    case R.id.crop_back:
                        finish();
                        break;
                    case R.id.crop_finish:
                        onFansGiftReceived();
                        break;
                }
            }
        }, 250);
    }

    /**
     * Decodes the input Uri off the main thread and returns the result to the activity.
     */
    private static class BitmapLoader implements Runnable {
        private Uri uri;
        private int maxWidth;
        private int maxHeight;
        /**
         * Held weakly, so a pending decode does not keep a closed activity in memory; if it has
         * been collected, the bitmap is discarded.
         */
        private WeakReference<CropImageActivity> activityRef;

        BitmapLoader(CropImageActivity activity, Uri uri, int maxWidth, int maxHeight) {
            this.uri = uri;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // Decodes within maxWidth x maxHeight through BitmapUtils, passing 600 as an extra
            // argument.
            final Bitmap bitmap = BitmapUtils.loadBitmapFromUri(LiveApplication.getInstance(), uri, maxWidth, maxHeight, 600);
            final CropImageActivity activity = activityRef.get();
            if (null != activity){
                // A null bitmap shows a toast on the UI thread and closes the activity. Otherwise
                // the bitmap goes to showBitmap, which posts it to the view.
                if (null == bitmap){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ErrorHandler.showToast(R.string.toast_crop_picture_tip);
                        }
                    });
                    activity.finish();
                }else {
                    activity.showBitmap(bitmap, uri);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from ActivityCleaner after the base teardown.
        ActivityCleaner.unregister(this);
    }
}
