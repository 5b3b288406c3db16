/*
 * Wraps a Drawable as a sticker whose size is the drawable's intrinsic size. The constructor and
 * setDrawable pin the drawable's bounds at the origin, and draw applies the inherited sticker
 * matrix to the canvas before painting, so all placement comes from that matrix.
 */
package com.cs.glive.view.sticker;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    private Drawable drawable;
    private Rect bounds;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;

        // getWidth and getHeight read the drawable field, so it must be assigned before these
        // bounds are built.
        bounds = new Rect(0, 0, getWidth(), getHeight());
        this.drawable.setBounds(bounds);
    }

    public DrawableSticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        bounds.set(0, 0, getWidth(), getHeight());
        this.drawable.setBounds(bounds);
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void release() {
        super.release();
        if (drawable != null) {
            drawable = null;
        }
    }
}
