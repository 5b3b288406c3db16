package com.cs.glive.view.anim;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Power easing curves: create(power, mode) eases with t^power, mode 0 out, 1 in, 2 in and out;
 * power 1 or less is linear.
 */
public class Interpolators {

    public static Interpolator create(final int power, final int mode) {
        if (power <= 1) {
            return new LinearInterpolator();
        }
        return new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                switch (mode) {
                    case 1:
                        return (float) Math.pow(t, power);
                    case 2:
                        return t < 0.5f ? (float) Math.pow(2 * t, power) / 2
                                : 1 - (float) Math.pow(2 * (1 - t), power) / 2;
                    default:
                        return 1 - (float) Math.pow(1 - t, power);
                }
            }
        };
    }

    /**
     * The ease-out curve of the given power.
     */
    public static Interpolator getInterpolator(int power) {
        return create(power, 0);
    }
}
