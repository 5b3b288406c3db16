/*
 * Draws the view's image as a circle: the bitmap behind the current drawable feeds a BitmapShader
 * on imagePaint, and onDraw paints a disc with it, optionally inside a stroked border ring and,
 * when the badge flag is set, with a lower cap in the border color labelled "LIVE". Every image
 * setter, size change, border-width change and overlay change funnels into updateShader, which
 * rebuilds the shader, recomputes both radii from the view size and calls updateMatrix to
 * center-crop the bitmap. The ready and pendingUpdate flags defer that rebuild when an image
 * arrives during ImageView construction, before init has run.
 */
package com.cs.glive.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cs.glive.R;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class CircleImageView extends ImageView {

    /**
     * The only scale type the view reports; the cropping itself is done by updateMatrix on the
     * shader, because onDraw paints through imagePaint rather than the drawable.
     */
    private static final ScaleType defaultScaleType =
            ScaleType.CENTER_CROP;
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private final RectF drawableRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Rebuilt from bitmap on each updateShader; updateMatrix sets its local matrix, so it must
     * exist before updateMatrix runs.
     */
    private BitmapShader shader;
    private int borderColor = Color.BLACK;
    private int borderWidth = 0;

    private boolean showLiveBadge;

    private int backgroundColor = Color.TRANSPARENT;

    private Bitmap bitmap;

    /**
     * Radius at the center of the border stroke, half the smaller view side minus half the border
     * width.
     */
    private float borderRadius;
    private float imageRadius;
    private ColorFilter colorFilter;
    /**
     * False until init runs; updateShader calls made before that only set pendingUpdate.
     */
    private boolean ready;
    private boolean pendingUpdate;

    /**
     * When true the image area is not inset by the border width, so the ring is drawn over the
     * image edge.
     */
    private boolean borderOverlay;

    private int bitmapWidth;
    private int bitmapHeight;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read by index into the CircleImageView styleable; missing ones fall back
        // to no border, black, no overlay, no badge and a transparent background.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);

        borderWidth = a.getDimensionPixelSize(3, 0);
        borderColor = a.getColor(1, Color.BLACK);
        borderOverlay = a.getBoolean(2, false);

        showLiveBadge = a.getBoolean(4, false);

        backgroundColor = a.getColor(0, Color.TRANSPARENT);

        a.recycle();

        init();
    }

    private void init() {
        // Calls the superclass directly because this class's own setScaleType ignores every value.
        super.setScaleType(defaultScaleType);
        ready = true;

        // Picks up an image set while the ImageView constructor ran; the view has no size yet, so
        // the radii stay zero until onSizeChanged rebuilds them.
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return defaultScaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The scale type is fixed to CENTER_CROP.
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Ignored.
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        // Draws into an offscreen layer so the SRC_IN badge below composites only against the ring
        // and disc painted here, not against what lies beneath the view.
        canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        // Reset each frame because the badge branch leaves borderPaint set to FILL.
        borderPaint.setStyle(Paint.Style.STROKE);
        if (borderWidth != 0) {
            // The stroke straddles borderRadius, so its outer edge lands on half the smaller side.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        }
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);

        if (showLiveBadge) {
            // Fill the lower part of the circle with the border color and write "LIVE" on it.
            borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            borderPaint.setStyle(Paint.Style.FILL);
            // SRC_IN keeps this circle only where the layer already has pixels. Example: a 60x60
            // view gives a circle centered at y = 70 with radius 30, covering y 40 to 100, so the
            // bottom 20 pixels of the disc are filled.
            canvas.drawCircle(getWidth() / 2, (getHeight() * 7 / 6), getWidth() / 2, borderPaint);
            borderPaint.setXfermode(null);

            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(ScreenUtil.dip2px(8.0F));
            Rect textRect = new Rect();
            textPaint.getTextBounds("LIVE", 0, "LIVE".length(), textRect);
            // Centers the text horizontally and puts its baseline one text height above the bottom
            // edge.
            canvas.drawText("LIVE", getWidth() / 2 - textRect.width() / 2,
                    getMeasuredHeight() - textRect.height(), textPaint);
        }

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        // Color does not change geometry, so only the paint is updated and the view redrawn.
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderColorResource(int borderColorRes) {
        setBorderColor(ContextCompat.getColor(getContext(), borderColorRes));
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        updateShader();
    }

    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay) {
            return;
        }

        this.borderOverlay = borderOverlay;
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Derives the bitmap the shader paints from, since onDraw never draws the drawable itself.
        bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Compared by reference; the filter goes on the image paint only, so the border keeps its
        // color.
        if (cf == colorFilter) {
            return;
        }

        colorFilter = cf;
        imagePaint.setColorFilter(colorFilter);
        invalidate();
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                // ColorDrawable reports no intrinsic size, so a small fixed bitmap is filled with
                // its color and scaled up by the shader matrix.
                bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void updateShader() {
        if (!ready) {
            pendingUpdate = true;
            return;
        }

        if (bitmap == null) {
            return;
        }

        // A non-transparent background color swaps in the bg_circle_share drawable and tints it;
        // the cast requires that resource to be a GradientDrawable.
        if (backgroundColor != Color.TRANSPARENT) {
            setBackgroundResource(R.drawable.bg_circle_share);
            GradientDrawable drawable = (GradientDrawable) this.getBackground();
            drawable.setColor(backgroundColor);
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        viewRect.set(0, 0, getWidth(), getHeight());

        // Example: a 100x80 view with a 4 px border gives min(38, 48) = 38, so the stroke spans
        // radii 36 to 40.
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2, (viewRect.width() - borderWidth) / 2);

        drawableRect.set(viewRect);
        if (!borderOverlay) {
            // Without overlay the image area shrinks by the border width on every side; in the
            // example above it becomes 92x72 with imageRadius 36, versus 40 with overlay.
            drawableRect.inset(borderWidth, borderWidth);
        }
        imageRadius = Math.min(drawableRect.height() / 2, drawableRect.width() / 2);

        updateMatrix();
        invalidate();
    }

    // Scales and centers the bitmap so that it covers the drawable rect.
    private void updateMatrix() {
        // Center-crop: scales by whichever side must fill the rect and centers the overflow.
        // Example: a 200x100 bitmap in a 100x100 rect has 200*100 > 100*100, so scale = 100/100 =
        // 1 and dx = (100 - 200) / 2 = -50, showing the middle square.
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
            scale = drawableRect.height() / (float) bitmapHeight;
            dx = (drawableRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = drawableRect.width() / (float) bitmapWidth;
            dy = (drawableRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Rounds the offsets to whole pixels and shifts by the rect origin, which is the border
        // inset when borderOverlay is false.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + drawableRect.left, (int) (dy + 0.5f) + drawableRect.top);
        shader.setLocalMatrix(shaderMatrix);
    }
}
