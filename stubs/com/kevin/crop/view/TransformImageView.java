package com.kevin.crop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * Stand-in: the crop library's image view (com.kevin.crop is not served). It shows one bitmap
 * through an image matrix that the crop views move and scale, and tells its listener once the
 * bitmap is laid out.
 */
public class TransformImageView extends ImageView {

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    protected final Matrix currentImageMatrix = new Matrix();
    protected TransformImageListener transformImageListener;
    // Set once a bitmap is shown; the view lays the bitmap out on its next layout pass.
    protected boolean mBitmapDecoded = false;
    protected boolean mBitmapLaidOut = false;
    private int maxBitmapSize = 0;
    private Uri imageUri;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        transformImageListener = listener;
    }

    /**
     * The largest side a decoded bitmap may have here: the screen's diagonal.
     */
    public int getMaxBitmapSize() {
        if (maxBitmapSize <= 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            maxBitmapSize = (int) Math.sqrt(Math.pow(metrics.widthPixels, 2) + Math.pow(metrics.heightPixels, 2));
        }
        return maxBitmapSize;
    }

    /**
     * Remembers the source; the screen decodes it and hands the bitmap to setImageBitmap.
     */
    public void setImageUri(Uri uri) throws Exception {
        if (uri == null) {
            throw new NullPointerException("uri");
        }
        imageUri = uri;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        mBitmapDecoded = bitmap != null;
        mBitmapLaidOut = false;
        requestLayout();
    }

    public Bitmap getViewBitmap() {
        return getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                ? ((android.graphics.drawable.BitmapDrawable) getDrawable()).getBitmap() : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mBitmapDecoded && (changed || !mBitmapLaidOut) && getViewBitmap() != null
                && getWidth() > 0 && getHeight() > 0) {
            onImageLaidOut();
            mBitmapLaidOut = true;
            if (transformImageListener != null) {
                transformImageListener.onLoadComplete();
            }
        }
    }

    /**
     * Places the bitmap once the view has its size; the crop view fills its crop bounds.
     */
    protected void onImageLaidOut() {
        currentImageMatrix.reset();
        setImageMatrix(currentImageMatrix);
    }

    public float getCurrentScale() {
        float[] values = new float[9];
        currentImageMatrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    public void postTranslate(float deltaX, float deltaY) {
        if (deltaX != 0 || deltaY != 0) {
            currentImageMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(currentImageMatrix);
        }
    }

    public void postScale(float deltaScale, float px, float py) {
        if (deltaScale != 0) {
            currentImageMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(currentImageMatrix);
            if (transformImageListener != null) {
                transformImageListener.onScale(getCurrentScale());
            }
        }
    }
}
