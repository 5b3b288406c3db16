/*
 * Clips everything this layout draws, its background and children, to a rounded rectangle with a
 * default 4dp radius. onLayout sizes the rect to the measured size and rebuilds the path, and
 * setRoundLayoutRadius rebuilds it with the new radius. draw applies the clip before the normal
 * drawing.
 */
package com.cs.glive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cs.glive.utils.buildprop.AppConfig;
import com.gau.go.gostaticsdk.utils.DensityUtils;

public class RoundLayout extends RelativeLayout {

    public RoundLayout(Context context){
        this(context,null);
    }
    public RoundLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }
    private void init(){
        // A layout that will not draw may have only dispatchDraw called, which would skip the draw
        // override and its clip.
        setWillNotDraw(false);
        path=new Path();
        rect=new RectF();
    }
    private Path path;
    private RectF rect;
    private float radius= DensityUtils.dip2px(4);

    private void updatePath(){
        path.reset();
        path.addRoundRect(rect,radius,radius, Path.Direction.CW);
    }
    public void setRoundLayoutRadius(float borderRadius){
        radius=borderRadius;
        updatePath();
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        rect.set(0,0,getMeasuredWidth(),getMeasuredHeight());
        updatePath();
    }

    @Override
    public void draw(Canvas canvas) {

        boolean isHardware=(AppConfig.IS_NEW_SDK||!canvas.isHardwareAccelerated());
        // The clip applies only for a positive radius, and only when AppConfig.IS_NEW_SDK is set
        // or the canvas is not hardware accelerated; otherwise corners stay square.
        if (radius>0&&isHardware){
            canvas.clipPath(path);
        }
        super.draw(canvas);
    }
}
