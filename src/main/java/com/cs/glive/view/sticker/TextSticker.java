/*
 * A sticker that draws a background drawable and, over it, a block of text laid out within the
 * drawable's intrinsic size minus padding. Callers set the drawable, text, color, size and padding
 * through chained setters, then must call buildLayout. buildLayout trims the text to fit and
 * builds the StaticLayout that draw uses. Size comes only from the drawable, so the background
 * decides the text area.
 */
package com.cs.glive.view.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.cs.glive.R;

public class TextSticker extends Sticker {
    private final Context context;
    /**
     * Only buildLayout builds this; while it is null, draw shows the background alone.
     */
    private StaticLayout textLayout;

    private final TextPaint textPaint;

    private Drawable drawable;

    private final Rect drawableBounds;
    private final Rect textBounds;

    private Layout.Alignment alignment;

    /**
     * Starts at 0, so buildLayout does nothing until setTextSize gives a positive size.
     */
    private float textSize;

    private String text;

    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;

    private int paddingLeft;

    private int paddingRight;

    private int paddingTop;

    private int paddingBottom;

    public TextSticker(final Context context) {
        this(context, null);
    }

    /**
     * A null drawable is replaced by a transparent background resource, so getWidth and getHeight
     * always have a drawable to measure.
     */
    public TextSticker(final Context context, final Drawable drawable) {
        this.context = context;
        this.drawable = drawable;
        if (this.drawable == null) {
            this.drawable = ContextCompat.getDrawable(context, R.drawable.sticker_transparent_background);
        }

        this.textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

        // These bounds take the constructor drawable's size; setDrawable resets them from each new
        // drawable.
        this.drawableBounds = new Rect(0, 0, getWidth(), getHeight());
        this.textBounds = new Rect(0, 0, getWidth(), getHeight());
        this.alignment = Layout.Alignment.ALIGN_NORMAL;
        this.textPaint.setTextSize(textSize);
    }

    @Override
    public void draw(final Canvas canvas) {
        final Matrix matrix = getMatrix();
        canvas.save();
        canvas.concat(matrix);

        if (drawable != null) {
            drawable.draw(canvas);
        }

        canvas.restore();

        // Text is drawn inside a second save, so the padding translation does not move the
        // background.
        if (textLayout != null) {
            canvas.save();
            canvas.concat(matrix);

            int translateY = paddingTop;
            final int translateX = paddingLeft;

            boolean centerVertical = true;
            final int boundeHeight = getHeight() - paddingTop - paddingBottom;
            final int lineCount = textLayout.getLineCount();
            if (lineCount != 1 || boundeHeight < textLayout.getHeight() * 1.5) {
                // 		站位太小，放不下原字体的 1.5 倍。
                //		或者行数不为1，就不居中
                centerVertical = false;
            }

            if (centerVertical == true) {
                // 居中
                translateY += (boundeHeight - textLayout.getHeight()) / 2;
            }

            canvas.translate(translateX, translateY);
            textLayout.draw(canvas);


            canvas.restore();
        }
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
            this.drawable = null;
        }
    }

    @NonNull
    public TextSticker setDrawable(@NonNull final Drawable drawable) {
        this.drawable = drawable;
        // Also sets the drawable's own bounds, which draw depends on since it never sets them
        // itself.
        drawableBounds.set(0, 0, getWidth(), getHeight());
        textBounds.set(0, 0, getWidth(), getHeight());
        this.drawable.setBounds(drawableBounds);
        return this;
    }

    @NonNull
    public TextSticker setTextColor(@ColorInt final int color) {
        textPaint.setColor(color);
        return this;
    }

    @NonNull
    public TextSticker setText(@NonNull final String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns without touching the layout when the text is empty, the bounds are empty or the size
     * is not positive. Otherwise it drops characters from the end until the measured height fits
     * the padded area. For "abcd" that is too tall it tries "abc", "ab", then "a", and it stops at
     * one character even if that still overflows. The trimmed text is saved through setText, so a
     * later call starts from the shorter text.
     */
    public TextSticker buildLayout() {
        CharSequence displayText = getText();
        int boundsHeight = textBounds.height();
        int boundsWidth = textBounds.width();

        if (displayText == null || displayText.length() <= 0 || boundsHeight <= 0 || boundsWidth <= 0 || textSize <= 0) {
            return this;
        }

        int paddingWidth = paddingLeft + paddingRight;
        int paddingHeight = paddingTop + paddingBottom;

        int actualWidth = boundsWidth - paddingWidth;
        int actualHeight = boundsHeight - paddingHeight;

        int textHeight = measureTextHeight(displayText, actualWidth, textSize);
        int charIndex = displayText.length();

        while (textHeight > actualHeight) {
            if (--charIndex > 0) {
                setText("" + displayText.subSequence(0, charIndex));
                textHeight = measureTextHeight(displayText.subSequence(0, charIndex), actualWidth, textSize);
            } else {
                textHeight = 0;
            }
        }

        textPaint.setTextSize(textSize);

        textLayout = new StaticLayout(text, textPaint, textBounds.width() - paddingWidth, alignment, lineSpacingMultiplier,
                lineSpacingExtra, true);
        return this;
    }

    /**
     * As a side effect this sets the shared paint's size; it measures with a throwaway layout at
     * the given width.
     */
    protected int measureTextHeight(CharSequence text, int width, float textSize) {
        textPaint.setTextSize(textSize);
        StaticLayout tmpLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, lineSpacingExtra, true);
        return tmpLayout.getHeight();
    }

    @NonNull
    public TextSticker setTextSize(float size) {
        this.textSize = size;
        return this;
    }

    @NonNull
    public TextSticker setPadding(@NonNull StickerPadding padding) {
        this.paddingLeft = padding.getLeft();
        this.paddingRight = padding.getRight();
        this.paddingTop = padding.getTop();
        this.paddingBottom = padding.getBottom();
        return this;
    }

}
