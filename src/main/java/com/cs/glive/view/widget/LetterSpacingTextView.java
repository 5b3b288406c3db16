/*
 * Draws its text itself, one character at a time, with extra spacing between glyphs, and wraps to
 * a new line when a character would pass the view width. The TextView's own text is kept empty.
 * The constructor reads the spacing attributes and calls prepareText, which captures the text and
 * blanks the superclass. onMeasure works out a centered start x, and onDraw calls getPositions to
 * place every character before drawing it. setText(String) replaces the captured string and
 * triggers a redraw.
 */
package com.cs.glive.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.utils.LogUtils;

public class LetterSpacingTextView extends TextView {
    private static final String TAG = "LetterSpacingTextView";
    private TextPaint textPaint;
    private int letterSpacing, lineSpacing;
    private int horizontalOffset = 0;
    private int lineHeight;
    private String text;
    private int charWidth;
    /**
     * Per-character x and baseline y, rebuilt by getPositions on every draw; charCount is always
     * the text length at that moment.
     */
    int[][] charPositions;
    int charCount;
    private int viewWidth;
    private int startX;
    private int textWidth;

    public LetterSpacingTextView(Context context) {
        this(context, null);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LetterSpacingTextView);

        letterSpacing = a.getDimensionPixelSize(0, 0);
        lineSpacing = a.getDimensionPixelSize(2, 0);
        horizontalOffset = a.getDimensionPixelSize(1, 0);

        a.recycle();

        prepareText();
    }

    /**
     * An overload that keeps the string for custom drawing and does not pass it to TextView, so
     * the superclass still shows nothing.
     */
    public void setText(String str) {
        this.text = str;
        LogUtils.logDebug(TAG, "setText strr " + str);
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        MeasureSpec.getMode(widthMeasureSpec);

        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Estimates every character as one text-size wide, e.g. 4 characters at size 30 give 120;
        // in a 300px view, startX = 90 + horizontalOffset.
        textWidth = text.length() * charWidth;
        startX = (viewWidth - textWidth) / 2 + horizontalOffset;

        postInvalidate();
    }

    public void prepareText() {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // The text size in pixels stands in for the width of one character in all layout math.
        charWidth = (int) getTextSize();
        textPaint.setTextSize(charWidth);
        textPaint.setColor(getCurrentTextColor());

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Line height runs from the font top to its descent, plus 2px; each baseline is placed at
        // a multiple of it.
        lineHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);

        // 文字由自身逐字绘制，父类不再显示
        text = getText().toString();
        // Blanking the superclass text stops TextView from drawing the same text under the custom
        // glyphs.
        super.setText("");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getPositions();
        if (!TextUtils.isEmpty(text)) {
            for (int index = 0; index < charCount; index++) {
                canvas.drawText(String.valueOf(text.charAt(index)), charPositions[index][0],
                        charPositions[index][1],
                        textPaint);
            }
        }
    }

    // 计算每个字符的绘制坐标，超出宽度时换行
    public void getPositions() {
        // Half a character width is added as left padding on every line.
        int elementSpacing = charWidth / 2;
        int currentPos = startX + elementSpacing;
        int lineNum = 1;

        charCount = text.length();
        charPositions = new int[charCount][2];

        for (int index = 0; index < charCount; index++) {
            String str = String.valueOf(text.charAt(index));
            Rect bounds = new Rect();
            textPaint.getTextBounds(str, 0, 1, bounds);

            float totalSpacing = bounds.width() + letterSpacing;
            int textX = (int) (currentPos + totalSpacing);
            // If this glyph would end past the view width, it starts a new line back at startX
            // plus padding; otherwise it is placed at currentPos.
            if (textX > viewWidth) {
                lineNum++;
                textX = startX + elementSpacing;
            } else {
                textX = (int) (textX - totalSpacing);
            }

            charPositions[index][0] = textX;
            charPositions[index][1] = lineHeight * lineNum + lineSpacing * lineNum;

            // The next character starts after this glyph plus letterSpacing twice, once inside
            // totalSpacing and once here.
            currentPos = (int) (textX + (totalSpacing + letterSpacing));
        }

        // The view height is set from the number of lines used, on every draw.
        setHeight((lineHeight + lineSpacing) * lineNum);
    }
}
