/*
 * Cubic Bézier evaluator that moves a PointF between the animator's start and end values. The
 * curve is shaped by two fixed control points given at construction.
 */
package com.cs.glive.app.redpacket.view;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * 三阶贝塞尔曲线求值器
 */
public class BezierEvaluator implements TypeEvaluator {

    private PointF controlPoint1;
    private PointF controlPoint2;

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        return interpolate(fraction, (PointF) startValue, (PointF) endValue);
    }

    public BezierEvaluator(PointF controlPoint1, PointF controlPoint2) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
    }

    /**
     * Weights the four points by (1-t)^3, 3(1-t)^2 t, 3(1-t) t^2 and t^3. At t = 0.5 these are
     * 0.125, 0.375, 0.375 and 0.125, so the control points pull hardest mid-curve, while t = 0 and
     * t = 1 return the start and end exactly. Each call returns a new PointF.
     */
    public PointF interpolate(float fraction, PointF startP, PointF endP) {
        float oneMinus = 1.0f - fraction;
        PointF point = new PointF();
        float oneMinusCubed = oneMinus * oneMinus * oneMinus;
        point.x = startP.x * oneMinusCubed
                + controlPoint1.x * 3 * oneMinus * oneMinus * fraction
                + controlPoint2.x * 3 * oneMinus * fraction * fraction
                + endP.x * fraction * fraction * fraction;
        point.y = startP.y * oneMinusCubed
                + controlPoint1.y * 3 * oneMinus * oneMinus * fraction
                + controlPoint2.y * 3 * oneMinus * fraction * fraction
                + endP.y * fraction * fraction * fraction;
        return point;
    }
}
