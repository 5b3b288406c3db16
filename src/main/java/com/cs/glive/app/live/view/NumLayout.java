/*
 * Shows a non-negative int as a row of ImageViews, one digit image per child. The digit images
 * come from one of three drawable sets chosen by a color type. That type is read from the first
 * NumLayout XML attribute and can be changed on each showNumber call. Child views are reused
 * between calls: extra children are removed from the end, and missing ones are appended.
 */
package com.cs.glive.app.live.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cs.glive.R;

public class NumLayout extends LinearLayout {
    /**
     * Each of the three tables is indexed by digit value, so entry 0 is the image for digit 0.
     */
    private static final int[] digitDrawables = new int[]{
            R.drawable.pic_gift_0,
            R.drawable.pic_gift_1,
            R.drawable.pic_gift_2,
            R.drawable.pic_gift_3,
            R.drawable.pic_gift_4,
            R.drawable.pic_gift_5,
            R.drawable.pic_gift_6,
            R.drawable.pic_gift_7,
            R.drawable.pic_gift_8,
            R.drawable.pic_gift_9
    };

    private static final int[] comboDigitDrawables = new int[]{
            R.drawable.pic_gift_combo_0,
            R.drawable.pic_gift_combo_1,
            R.drawable.pic_gift_combo_2,
            R.drawable.pic_gift_combo_3,
            R.drawable.pic_gift_combo_4,
            R.drawable.pic_gift_combo_5,
            R.drawable.pic_gift_combo_6,
            R.drawable.pic_gift_combo_7,
            R.drawable.pic_gift_combo_8,
            R.drawable.pic_gift_combo_9
    };

    private static final int[] comboRedDigitDrawables = new int[]{
            R.drawable.pic_gift_combo_red_0,
            R.drawable.pic_gift_combo_red_1,
            R.drawable.pic_gift_combo_red_2,
            R.drawable.pic_gift_combo_red_3,
            R.drawable.pic_gift_combo_red_4,
            R.drawable.pic_gift_combo_red_5,
            R.drawable.pic_gift_combo_red_6,
            R.drawable.pic_gift_combo_red_7,
            R.drawable.pic_gift_combo_red_8,
            R.drawable.pic_gift_combo_red_9
    };

    private int number;
    /**
     * Starts with the plain set so that a view created without attributes still has drawables.
     */
    private int[] currentDrawables = digitDrawables;
    private int colorType;

    public NumLayout(Context context) {
        this(context, null);
    }

    public NumLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Index 0 is the first attribute of the NumLayout styleable; a missing value defaults to
        // color type 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NumLayout);
        if (ta != null) {
            setNumColorType(ta.getInt(0, 0));
            ta.recycle();
        }
    }

    /**
     * A type outside 0 to 2 is still recorded as colorType but keeps the previous drawable set.
     */
    private void setNumColorType(int type) {
        colorType = type;
        if (type == 0) {
            currentDrawables = digitDrawables;
        } else if (type == 1) {
            currentDrawables = comboDigitDrawables;
        } else if (type == 2) {
            currentDrawables = comboRedDigitDrawables;
        }
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        showNumber(number, colorType);
    }

    /**
     * A negative number is ignored and changes nothing. For example, showing 1205 over five
     * children first removes child 4, then sets children 0 to 3 to the images for 1, 2, 0 and 5.
     * Showing 42 afterwards removes children 3 and 2 and updates the other two.
     */
    public void showNumber(int number, int colorType) {
        if (number < 0) {
            return;
        }

        if (this.colorType != colorType) {
            setNumColorType(colorType);
        }

        this.number = number;

        String numStr = String.valueOf(number);
        final int numLen = numStr.length();
        int viewCount = this.getChildCount();
        if (viewCount > numLen) {
            // 移除多余的view
            for (int i = viewCount - 1; i >= numLen; --i) {
                removeViewAt(i);
            }
        }

        for (int i = 0; i < numLen; ++i) {
            String numChar = Character.valueOf(numStr.charAt(i)).toString();
            int numVal = Integer.parseInt(numChar); // 获取指定位数的数值
            View temp = this.getChildAt(i);
            // Existing children are cast to ImageView, so the layout must hold no other child
            // types.
            ImageView imageView = temp != null ? (ImageView) temp : new ImageView(getContext());
            if (temp == null) {
                addView(imageView); // 添加一个ImageView
            }
            imageView.setImageResource(getDigitDrawable(numVal));
        }
    }


    /**
     * Returns 0 when no set is selected, and setImageResource(0) then shows no image. The index is
     * digit modulo 10, which is always within the ten-entry tables.
     */
    private int getDigitDrawable(int digit) {
        if (currentDrawables != null) {
            int index = digit %= 10;
            if (index < currentDrawables.length) {
                return currentDrawables[index];
            }
        }
        return 0;
    }
}
