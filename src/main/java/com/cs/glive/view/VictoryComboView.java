/*
 * Shows a win-streak number as digit images. setVictoryNumber picks a display by the number of
 * decimal digits: one centered image, a left/right pair, or a separate three-image group.
 * getDigitDrawable maps each digit to its image. Negative numbers and numbers of four or more
 * digits change nothing.
 */
package com.cs.glive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cs.glive.R;

public class VictoryComboView extends RelativeLayout {

    private ImageView comboMiddle;
    private ImageView comboLeft;
    private ImageView comboRight;

    private LinearLayout llCombo;
    private ImageView llComboLeft;
    private ImageView llComboMiddle;
    private ImageView llComboRight;

    /**
     * Kept so initViews can inflate with it; the one- and two-argument constructors both chain to
     * the three-argument one, so every instance is set up there.
     */
    private Context context;

    public VictoryComboView(Context context) {
        this(context, null);
    }

    public VictoryComboView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public VictoryComboView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // With attachToRoot true, inflate returns this view, so view.findViewById and findViewById
        // find the same children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_victory_combo, this, true);

        comboMiddle = view.findViewById(R.id.combo_middle);
        comboLeft = view.findViewById(R.id.combo_left);
        comboRight = view.findViewById(R.id.combo_right);

        llCombo = findViewById(R.id.ll_combo);
        llComboLeft = view.findViewById(R.id.ll_combo_left);
        llComboMiddle = view.findViewById(R.id.ll_combo_middle);
        llComboRight = view.findViewById(R.id.ll_combo_right);
    }

    public void setVictoryNumber(int comboNumber) {
        if (comboNumber < 0)
            return;

        String stringNumber = String.valueOf(comboNumber);

        // The digit count decides which images are used: 7 fills the middle one, 47 fills the left
        // and right ones.
        switch (stringNumber.length()) {
            case 1:
                comboMiddle.setImageResource(getDigitDrawable(comboNumber));

                comboMiddle.setVisibility(VISIBLE);
                break;
            case 2:
                // Two digits: 47 / 10 is 4 for the left image and 47 % 10 is 7 for the right.
                int numberLeft = comboNumber / 10;
                comboLeft.setImageResource(getDigitDrawable(numberLeft));

                int numberRight = comboNumber % 10;
                comboRight.setImageResource(getDigitDrawable(numberRight));

                comboLeft.setVisibility(VISIBLE);
                comboRight.setVisibility(VISIBLE);
                break;
            case 3:
                // Three digits: 305 gives 3 from / 100, (305 % 100) / 10 = 0 for the middle, and 5
                // for the right; the whole group is then shown.
                numberLeft = comboNumber / 100;
                llComboLeft.setImageResource(getDigitDrawable(numberLeft));

                int numberMiddle = (comboNumber % 100) / 10;
                llComboMiddle.setImageResource(getDigitDrawable(numberMiddle));

                numberRight = (comboNumber % 100) % 10;
                llComboRight.setImageResource(getDigitDrawable(numberRight));

                llCombo.setVisibility(VISIBLE);
                break;
            default:

                break;
        }
    }

    /**
     * Only ever given single digits by setVictoryNumber; any value outside 0 to 9 returns 0.
     */
    private int getDigitDrawable(int number) {
        int drawable = 0;
        switch (number) {
            case 0:
                drawable = R.drawable.pic_history_combo_0;
                break;
            case 1:
                drawable = R.drawable.pic_history_combo_1;
                break;
            case 2:
                drawable = R.drawable.pic_history_combo_2;
                break;
            case 3:
                drawable = R.drawable.pic_history_combo_3;
                break;
            case 4:
                drawable = R.drawable.pic_history_combo_4;
                break;
            case 5:
                drawable = R.drawable.pic_history_combo_5;
                break;
            case 6:
                drawable = R.drawable.pic_history_combo_6;
                break;
            case 7:
                drawable = R.drawable.pic_history_combo_7;
                break;
            case 8:
                drawable = R.drawable.pic_history_combo_8;
                break;
            case 9:
                drawable = R.drawable.pic_history_combo_9;
                break;
            default:
                break;
        }
        return drawable;
    }
}
