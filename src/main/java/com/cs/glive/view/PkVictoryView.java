/*
 * Displays a win count as a row of digit images on a fixed background drawable. setVictoryNumber
 * turns the number into its decimal digits. getDrawable maps each digit to one of ten win_combo
 * drawables, and one ImageView per digit is added to the number container, replacing the previous
 * digits.
 */
package com.cs.glive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cs.glive.R;

/**
 * PK胜利组件
 */
public class PkVictoryView extends LinearLayout {

    private Context context;

    private LinearLayout numberContainer;

    public PkVictoryView(Context context) {
        this(context, null);
    }

    public PkVictoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkVictoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.toast_pk_win);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pk_victory, this, true);
        numberContainer = (LinearLayout) view.findViewById(R.id.ll_pk_victory_num);
    }

    public void setVictoryNumber(int number) {

        // Zero or a negative number returns at once and leaves the digits already shown in place.
        if (number <= 0) {
            return;
        }

        // Clearing first keeps the old digits from staying next to the new ones when the count
        // changes.
        numberContainer.removeAllViews();
        String content = String.valueOf(number);
        // For 125 the string "125" gives three images in left-to-right order: win_combo1,
        // win_combo2, then win_combo5.
        for (int i = 0; i < content.length(); i++) {
            char ch = content.charAt(i);
            ImageView imageView = new ImageView(context);
            // number is positive, so every char is a decimal digit and parseInt always gets 0 to
            // 9.
            imageView.setImageResource(getDrawable(Integer.parseInt(String.valueOf(ch))));
            numberContainer.addView(imageView);
        }
    }

    /**
     * Returns 0 for any value outside 0 to 9; setVictoryNumber only passes single digits.
     */
    private int getDrawable(int num) {
        int resId = 0;
        switch (num) {
            case 0:
                resId = R.drawable.win_combo0;
                break;
            case 1:
                resId = R.drawable.win_combo1;
                break;
            case 2:
                resId = R.drawable.win_combo2;
                break;
            case 3:
                resId = R.drawable.win_combo3;
                break;
            case 4:
                resId = R.drawable.win_combo4;
                break;
            case 5:
                resId = R.drawable.win_combo5;
                break;
            case 6:
                resId = R.drawable.win_combo6;
                break;
            case 7:
                resId = R.drawable.win_combo7;
                break;
            case 8:
                resId = R.drawable.win_combo8;
                break;
            case 9:
                resId = R.drawable.win_combo9;
                break;
        }
        return resId;
    }
}
