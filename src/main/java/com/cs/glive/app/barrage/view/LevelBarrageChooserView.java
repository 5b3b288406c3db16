/*
 * A level barrage option that starts in the locked layout and can be switched once to the unlocked
 * layout. setChosen then toggles its look between chosen and not chosen.
 */
package com.cs.glive.app.barrage.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;

public class LevelBarrageChooserView extends RelativeLayout {

    private View background;
    private TextView levelText;
    private boolean unlocked;
    private Context context;

    public LevelBarrageChooserView(Context context) {
        this(context, null);
    }

    public LevelBarrageChooserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelBarrageChooserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.view_barrage_level_lock, this);
        this.context = context;
    }

    /**
     * Replaces the locked layout with the unlocked one and binds the views that setChosen styles.
     */
    public void showUnlockedState() {
        removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.view_barrage_level_unlock, this);

        background = findViewById(R.id.barrage_level_background);
        levelText = ((TextView) findViewById(R.id.danmu_choose_level_text));

        unlocked = true;
    }

    /**
     * Does nothing until showUnlockedState has run. The locked layout has no views for it to
     * style.
     */
    public void setChosen(boolean chosen) {
        if (!unlocked) {
            return;
        }

        if (background == null || levelText == null) {
            return;
        }

        if (chosen) {
            background.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_barrage_chooser_level20_border));
            levelText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            background.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_barrage_chooser_level20_foreground));
            levelText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }
    }

    public boolean isUnlocked() {
        return unlocked;
    }
}
