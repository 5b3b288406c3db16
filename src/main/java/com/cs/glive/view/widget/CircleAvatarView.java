/*
 * An image view that can paint a filled circle behind itself and clip its content to a mask. The
 * mask is either a bitmap the caller supplies or an alpha buffer that updateMask paints with a
 * circle or a mask drawable, inside the view bounds inset by the mask spacing. onDraw composites
 * the mask and a bitmap copy of the current image in a saved layer with SRC_IN, so the image shows
 * only where the mask has alpha. updateBounds, setUseCircleMask and setMask reset maskDirty, and
 * the next onDraw then rebuilds the buffer.
 */
package com.cs.glive.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.cs.glive.R;
import com.cs.glive.utils.LogUtils;

public class CircleAvatarView extends AppCompatImageView {
    private static final ImageView.ScaleType defaultScaleType = ImageView.ScaleType.CENTER_CROP;
    private static final Bitmap.Config defaultBitmapConfig = Bitmap.Config.ARGB_8888;

    private int radius = 0;
    private int circleColor = 0;
    private Paint circlePaint;

    public CircleAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int maskSpacing;
    private int maskColor = 0xFF000000;
    /**
     * SRC_IN keeps content pixels only where the destination, here the mask already drawn into the
     * layer, has alpha.
     */
    private PorterDuffXfermode xferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private Bitmap maskBitmap;
    /**
     * Bitmap form of the current image, used by the masked drawing path; without it onDraw falls
     * back to normal image drawing.
     */
    private Bitmap contentBitmap;
    private Drawable maskDrawable;
    private Drawable currentDrawable;
    private boolean useCircleMask;
    private Rect bounds, maskBounds;
    private Rect bitmapSrcRect;
    private Rect bufferRect;
    /**
     * True once updateMask has built the buffer for the current settings; updateBounds,
     * setUseCircleMask and setMask set it back to false to ask for a rebuild.
     */
    private boolean maskDirty;
    private Canvas maskCanvas;
    private Bitmap maskBuffer;

    public CircleAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
        // Attributes are read by index: 0 the circle color, 3 the circle-mask flag, 2 the mask
        // spacing in pixels, 1 the mask drawable.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleAvatarView);
        circleColor = ta.getColor(0, 0);
        setUseCircleMask(ta.getBoolean(3, false));
        setMadkSpacing(ta.getDimensionPixelSize(2, 0));
        // This runs before any size is known, so setMask only stores the drawable and leaves its
        // bounds to updateBounds.
        setMask(ta.getDrawable(1));
        ta.recycle();
    }


    private void initPaints() {
        bitmapSrcRect = new Rect();
        bufferRect = new Rect();
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the smaller side; for example, 120 by 80 gives 40.
        radius = Math.min(w, h) / 2;

        updateBounds(0, 0, w, h);
    }

    private long drawStartNanos = -1;

    @Override
    public void onDraw(Canvas canvas) {
        drawStartNanos = System.nanoTime();
        long start = System.currentTimeMillis();
        final int width = getWidth();
        final int height = getHeight();
        if (radius > 0 && circleColor != 0) {
            circlePaint.setColor(circleColor);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, circlePaint);
        }


        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        canvas.clipRect(bounds);
        updateMask();

        // Falls back to plain ImageView drawing when there is no mask source or no content bitmap,
        // such as when converting the drawable failed.
        if (maskBuffer == null && maskBitmap == null || contentBitmap == null) {
            super.onDraw(canvas);
        } else {
            Paint ripplePaint = getRipplePaint();
            // The layer isolates the composite, so SRC_IN combines the image with the mask only
            // and not with the circle drawn beneath.
            canvas.saveLayer(0, 0, width, height, ripplePaint, Canvas.ALL_SAVE_FLAG);
            ripplePaint.setXfermode(null);
            // A mask bitmap supplied by the caller takes priority over the generated buffer.
            if (maskBitmap != null) {
                Log.w("CircleAvatarView", "onDraw: bitmap");
                canvas.drawBitmap(maskBitmap, bufferRect, maskBounds, ripplePaint);
            } else {
                Log.w("CircleAvatarView", "onDraw: buffer");
                canvas.drawBitmap(maskBuffer, bufferRect, maskBounds, ripplePaint);
            }
            ripplePaint.setXfermode(xferMode);
            canvas.drawBitmap(contentBitmap, bitmapSrcRect, bounds, ripplePaint);
            ripplePaint.setXfermode(null);
            // Restoring merges the layer back onto the view's canvas.
            canvas.restore();
        }
        Log.d("CircleAvatarView", "onDraw: " + (System.nanoTime() - drawStartNanos));
        Log.e("CircleAvatarView", "onDraw: " + (System.currentTimeMillis() - start));
    }

    private Paint ripplePaint;

    private Paint getRipplePaint() {
        if (ripplePaint == null) {
            ripplePaint = new Paint();
            ripplePaint.setAntiAlias(true);
            ripplePaint.setStyle(Paint.Style.FILL);
        }
        return ripplePaint;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    private void updateMask() {
        // Skips the work while maskDirty is true, so the buffer is rebuilt at most once per change
        // of bounds or mask settings.
        if (maskDirty) return;
        int maskType = getMaskType();
        if (maskType == -1) return;
        Log.w("CircleAvatarView", "ond: ddddddddddddddd");
        maskDirty = true;
        Rect maskBounds = getMaskBounds();
        // Type 0 or empty mask bounds drops the buffer, leaving either a caller-supplied mask
        // bitmap or plain drawing.
        if (maskType == 0 || maskBounds.isEmpty()) {
            if (maskBuffer != null) {
                maskBuffer.recycle();
                maskBuffer = null;
                maskCanvas = null;
            }
        } else {
            // Reallocates only when the size has changed; otherwise it clears the existing buffer
            // for reuse.
            if (maskBuffer == null || maskBuffer.getWidth() != maskBounds.width() || maskBuffer.getHeight() != maskBounds.height()) {
                if (maskBuffer != null) {
                    maskBuffer.recycle();
                    maskBuffer = null;
                }
                // ALPHA_8 is enough because SRC_IN only needs coverage.
                maskBuffer = Bitmap.createBitmap(maskBounds.width(), maskBounds.height(), Bitmap.Config.ALPHA_8);
                bufferRect.set(maskBounds);
                maskCanvas = new Canvas(maskBuffer);
            } else {
                maskBuffer.eraseColor(Color.TRANSPARENT);
            }
            int tx, ty;
            tx = maskBounds.left;
            ty = maskBounds.top;
            // Shifts the canvas so the mask can be drawn in view coordinates while the buffer
            // starts at the mask rect's corner. The shift is undone afterwards because the canvas
            // is reused.
            maskCanvas.translate(-tx, -ty);

            if (maskType == 2) {
                drawMask(maskCanvas, maskBounds);
            }
            maskCanvas.translate(tx, ty);
        }
    }

    private void drawMask(Canvas canvas, final Rect bounds) {
        if (useCircleMask) {
            circlePaint.setColor(maskColor);
            float cx = bounds.centerX();
            float cy = bounds.centerY();
            // Example: a 100 by 100 view with spacing 10 gives mask bounds 10,10,90,90, a centre
            // of 50,50 and a radius of 50 − 10 = 40, exactly filling the inset square.
            float cr = Math.min(bounds.exactCenterX(), bounds.exactCenterY()) - maskSpacing;
            canvas.drawCircle(cx, cy, cr, circlePaint);
        } else if (maskDrawable != null) {
            maskDrawable.draw(canvas);
        }
    }

    // 0: no mask buffer, 2: mask is drawn into the buffer
    private int getMaskType() {
        if (useCircleMask) {
            return 2;
        }

        if (maskDrawable != null) {
            // A mask drawable that reports opacity -1 gets no buffer.
            return maskDrawable.getOpacity() == -1 ? 0 : 2;
        }

        return 0;
    }


    private Rect getBounds() {
        if (bounds == null) {
            bounds = new Rect();
        }

        return bounds;
    }

    private Rect getMaskBounds() {
        if (maskBounds == null) {
            maskBounds = new Rect();
        }
        return maskBounds;
    }

    public void setUseCircleMask(boolean useCircleMask) {
        if (this.useCircleMask != useCircleMask) {
            this.useCircleMask = useCircleMask;
            maskDirty = false;
        }
        invalidate();

    }

    public void setMask(Drawable mask) {
        this.maskDrawable = mask;
        // Before the first size change maskBounds is null, so only the reference is stored;
        // updateBounds sets the drawable's bounds later.
        if (maskBounds == null || maskDrawable == null) return;
        maskDirty = false;
        maskDrawable.setBounds(maskBounds);
    }

    public void setMaskBitmap(Bitmap bitmap) {
        this.maskBitmap = bitmap;
        // The whole bitmap becomes the source rect that is drawn into maskBounds.
        bufferRect.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
    }

    /**
     * Updates maskBounds only when they are already non-empty; otherwise the new spacing takes
     * effect at the next updateBounds.
     */
    public void setMadkSpacing(int spacing) {
        if (this.maskSpacing != spacing) {
            this.maskSpacing = spacing;
            if (maskBounds == null || maskBounds.isEmpty()) return;
            maskBounds.set(bounds.left + maskSpacing, bounds.top + maskSpacing, bounds.right - maskSpacing, bounds.bottom - maskSpacing);
        }
    }

    /**
     * The first call creates both rects. When the bounds change, maskBounds is inset by the
     * spacing on each side (0,0,100,100 with spacing 10 gives 10,10,90,90) and passed to the mask
     * drawable. maskDirty is reset so the next draw rebuilds the buffer.
     */
    public void updateBounds(int l, int t, int r, int b) {
        long start = System.nanoTime();
        Rect bounds = this.bounds;
        if (bounds == null) {
            bounds = new Rect();
            this.bounds = bounds;
            maskBounds = new Rect();
        }

        if (bounds.left != l || bounds.top != t || bounds.right != r || bounds.bottom != b) {
            if (!bounds.isEmpty()) {
                invalidate();
            }
            this.bounds.set(l, t, r, b);
            maskBounds.set(l + maskSpacing, t + maskSpacing, r - maskSpacing, b - maskSpacing);
            if (maskDrawable != null) {
                maskDrawable.setBounds(maskBounds);
            }
            maskDirty = false;
        }
        Log.d("CircleAvatarView", "ondsetBounds: " + (System.nanoTime() - start));
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Keeps the bitmap itself as content, so the masked path draws it without converting it.
        contentBitmap = bitmap;
        bitmapSrcRect.set(0, 0, contentBitmap.getWidth(), contentBitmap.getHeight());
        invalidate();

    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        // Passes on the drawable the view actually ended up with, read back through getDrawable.
        updateFromDrawable(getDrawable());
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
    }

    private void updateFromDrawable(Drawable drawable) {
        // Converts again only when the drawable instance changes.
        if (currentDrawable != drawable) {
            currentDrawable = drawable;
            contentBitmap = drawableToBitmap(currentDrawable);
            if (contentBitmap != null) {
                if (bitmapSrcRect == null) {
                    bitmapSrcRect = new Rect();
                }
                bitmapSrcRect.set(0, 0, contentBitmap.getWidth(), contentBitmap.getHeight());
            }
            invalidate();
        }

    }

    /**
     * Returns the bitmap already held by a BitmapDrawable, or by a GlideBitmapDrawable inside
     * Glide's SquaringDrawable. Any other drawable is rendered into a new ARGB_8888 bitmap at its
     * intrinsic size. Running out of memory returns null, which makes onDraw take the plain path.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;
        LogUtils.logDebug("CircleAvatarView", "getBitmapFromDrawable: " + drawable.toString());
        if (drawable instanceof BitmapDrawable) {
            LogUtils.logError("CircleAvatarView", "BitmapDrawable");
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable instanceof com.bumptech.glide.request.target.SquaringDrawable) {
            LogUtils.logError("CircleAvatarView", "" + drawable.getCurrent().toString());
            Drawable d = drawable.getCurrent();
            if (d instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) {
                return ((com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) d).getBitmap();
            }
        }

        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                // A ColorDrawable has no intrinsic size, so a 2 by 2 bitmap holds its color.
                bitmap = Bitmap.createBitmap(2, 2, defaultBitmapConfig);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), defaultBitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

}
