/*
 * Draws a crop guide over a square as wide as the screen, centered in the area below the status
 * bar. A translucent black band labeled "Spill Area" covers the top tenth of the square, and a
 * matching band covers its bottom tenth. All sizes come from the device screen at construction,
 * not from this view's measured size.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cs.glive.R;
import com.cs.glive.utils.DeviceInfo;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class CropImageCover extends View {

    private int      screenWidth;
    private int      statusBarHeight;
    private int      screenHeight;
    private int      padding;
    private Paint    fillPaint;
    private Paint    textPaint;

    private Rect    areaRect;
    private int     spillAreaBottom;

    public CropImageCover(Context context) {
        this(context, null);
    }

    public CropImageCover(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public  CropImageCover(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        screenWidth = DeviceInfo.getScreenWidth(getContext());
        screenHeight = DeviceInfo.getScreenHeight(getContext());
        statusBarHeight = DeviceInfo.getStatusBarHeight(getContext());
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_black_40));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(3f);
        textPaint.setTextSize(39f);
        textPaint.setColor(Color.WHITE);
        padding = ScreenUtil.dip2px(2.0F);
        // Each band is a tenth of the screen width tall, for example 108 px on a 1080 px wide
        // screen.
        spillAreaBottom = screenWidth / 10;
        areaRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        if (areaRect == null) {
            areaRect = new Rect();
        }
        areaRect.left = padding;
        // The square's top is half the height left after the status bar and the square. With a
        // 1920 px screen, a 72 px status bar and a 1080 px width it is 384, so with 4 px padding
        // the top band spans 388 to 492.
        areaRect.top = (screenHeight - statusBarHeight - screenWidth) / 2 + padding;
        areaRect.right = screenWidth - padding;
        areaRect.bottom = (screenHeight - statusBarHeight - screenWidth) / 2 + spillAreaBottom;
        canvas.drawRect(areaRect, fillPaint);

        Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
        // The baseline centers the text vertically in the band by moving the band's middle by the
        // font's top and bottom metrics.
        int baseline = (areaRect.bottom + areaRect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Spill Area", areaRect.centerX(), baseline, textPaint);

        // Shifting by the width minus the band height minus the padding moves the same rectangle
        // and text to the bottom of the square. In the example the second band spans 1356 to 1460,
        // which ends one padding above the square's bottom at 1464. save and restore undo the
        // shift.
        canvas.translate(0, screenWidth - spillAreaBottom - padding);
        canvas.drawRect(areaRect, fillPaint);
        canvas.drawText("Spill Area", areaRect.centerX(), baseline, textPaint);

        canvas.restore();
    }

}
