package com.kevin.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in: the crop library's overlay (com.kevin.crop is not served): dims what lies outside
 * the crop bounds and draws their frame and grid.
 */
public class OverlayView extends View {

    private final RectF cropViewRect = new RectF();
    private final Paint dimmedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimmedPath = new Path();
    private boolean ovalDimmedLayer;
    private boolean showCropFrame = true;
    private boolean showCropGrid = true;
    private int cropGridRowCount = 2;
    private int cropGridColumnCount = 2;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimmedPaint.setColor(0x8c000000);
        // No stroke width is set here, so the frame and grid draw as one-pixel hairlines until
        // setCropFrameStrokeWidth or setCropGridStrokeWidth is called, whereas the uCrop overlay
        // starts from stroke widths taken from its attributes or dimension resources.
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xffffffff);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0x80ffffff);
    }

    void setCropViewRect(RectF rect) {
        cropViewRect.set(rect);
        invalidate();
    }

    public void setDimmedColor(int color) {
        dimmedPaint.setColor(color);
    }

    public void setOvalDimmedLayer(boolean ovalDimmedLayer) {
        this.ovalDimmedLayer = ovalDimmedLayer;
    }

    public void setShowCropFrame(boolean showCropFrame) {
        this.showCropFrame = showCropFrame;
    }

    public void setShowCropGrid(boolean showCropGrid) {
        this.showCropGrid = showCropGrid;
    }

    public void setCropGridRowCount(int count) {
        cropGridRowCount = count;
    }

    public void setCropGridColumnCount(int count) {
        cropGridColumnCount = count;
    }

    public void setCropFrameColor(int color) {
        framePaint.setColor(color);
    }

    public void setCropFrameStrokeWidth(int width) {
        framePaint.setStrokeWidth(width);
    }

    public void setCropGridColor(int color) {
        gridPaint.setColor(color);
    }

    public void setCropGridStrokeWidth(int width) {
        gridPaint.setStrokeWidth(width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropViewRect.isEmpty()) {
            return;
        }
        dimmedPath.reset();
        dimmedPath.setFillType(Path.FillType.EVEN_ODD);
        dimmedPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (ovalDimmedLayer) {
            dimmedPath.addOval(cropViewRect, Path.Direction.CW);
        } else {
            dimmedPath.addRect(cropViewRect, Path.Direction.CW);
        }
        canvas.drawPath(dimmedPath, dimmedPaint);
        if (showCropGrid) {
            for (int i = 1; i <= cropGridRowCount; i++) {
                float y = cropViewRect.top + cropViewRect.height() * i / (cropGridRowCount + 1);
                canvas.drawLine(cropViewRect.left, y, cropViewRect.right, y, gridPaint);
            }
            for (int i = 1; i <= cropGridColumnCount; i++) {
                float x = cropViewRect.left + cropViewRect.width() * i / (cropGridColumnCount + 1);
                canvas.drawLine(x, cropViewRect.top, x, cropViewRect.bottom, gridPaint);
            }
        }
        if (showCropFrame) {
            canvas.drawRect(cropViewRect, framePaint);
        }
    }
}
