/*
 * Lets the user pick one of three barrage types, simple, advanced or level, and shows how many
 * props of each type they hold. Child views are found in onFinishInflate, clicks map each item to
 * a type code, and setChosen restyles the two text items and the level chooser before notifying
 * the listener. The level type can only be chosen while the level chooser reports itself unlocked,
 * and selectedType keeps the last accepted choice.
 */
package com.cs.glive.app.barrage.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.manager.ItemCacheManager;

public class BarrageChooserLayout extends RelativeLayout implements View.OnClickListener {
    private TextView simpleText, advancedText;
    private LevelBarrageChooserView levelChooser;
    private TextView simplePropNum, advancedPropNum, levelPropNum;
    private Context context;
    /**
     * Starts at 0, but the highlight is only drawn once setChosen runs.
     */
    private int selectedType = 0;
    private BarrageTypeChooseListener typeCallback;

    public BarrageChooserLayout(Context context) {
        this(context, null);
    }

    public BarrageChooserLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarrageChooserLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Lookups must wait until inflation finishes, because the child views do not exist yet in the
     * constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        View layout = findViewById(R.id.danmu_type_root);
        ViewGroup simpleLayout = (ViewGroup) findViewById(R.id.danmu_simple);
        ViewGroup advancedLayout = (ViewGroup) findViewById(R.id.danmu_advanced);
        simpleText = (TextView) simpleLayout.findViewById(R.id.barrage_simple_text);
        advancedText = (TextView) advancedLayout.findViewById(R.id.barrage_advanced_text);
        levelChooser = (LevelBarrageChooserView) findViewById(R.id.danmu_level);
        simplePropNum = (TextView) findViewById(R.id.barrage_simple_prop_num);
        advancedPropNum = (TextView) findViewById(R.id.barrage_advanced_prop_num);
        levelPropNum = (TextView) findViewById(R.id.barrage_level_prop_num);
        // The root gets this listener too but has no case in onClick, so taps on it are consumed
        // without changing the selection.
        layout.setOnClickListener(this);
        simpleLayout.setOnClickListener(this);
        advancedLayout.setOnClickListener(this);
        levelChooser.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids map to the codes setChosen understands; taps on any other id do nothing.
        int id = v.getId();
        switch (id) {
            case R.id.danmu_simple:
                setChosen(0);
                break;

            case R.id.danmu_advanced:
                setChosen(1);
                break;

            case R.id.danmu_level:
                setChosen(2);
                break;
        }
    }

    /**
     * Each badge is hidden when its count is 0 or less, but its text is still updated. The level
     * badge's dot switches at user level 20: level 20 picks the enabled dot, level 19 the disabled
     * one.
     */
    public void refreshPropNums() {
        int simpleNum = ItemCacheManager.getInstance().getBarrageCount("JUNIOR");
        simplePropNum.setVisibility(simpleNum > 0 ? VISIBLE : GONE);
        simplePropNum.setText(simpleNum + "");
        int advancedNum = ItemCacheManager.getInstance().getBarrageCount("ADVANCED");
        advancedPropNum.setVisibility(advancedNum > 0 ? VISIBLE : GONE);
        advancedPropNum.setText(advancedNum + "");
        int levelNum = ItemCacheManager.getInstance().getBarrageCount("LEVEL");
        levelPropNum.setVisibility(levelNum > 0 ? VISIBLE : GONE);
        levelPropNum.setText(levelNum + "");
        int level = UserProfile.getInstance().getLevel();
        levelPropNum.setBackgroundResource(level >= 20 ? R.drawable.barrage_prop_num_dot_enabled : R.drawable.barrage_prop_num_dot_disabled);
    }

    // 0 = simple, 1 = advanced, 2 = level barrage
    public void setChosen(int type) {
        // Every accepted choice calls the listener, even one that repeats the current type; codes
        // outside 0 to 2 are ignored.
        switch (type) {
            case 0:
                selectedType = 0;
                simpleText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_barrage_chooser_simple_solid));
                simpleText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                advancedText.setBackgroundDrawable(null);
                advancedText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_danmu_advanced_text));
                levelChooser.setChosen(false);
                if (typeCallback != null) {
                    typeCallback.onBarrageTypeChosen(selectedType);
                }
                break;

            case 1:
                selectedType = 1;
                simpleText.setBackgroundDrawable(null);
                simpleText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                advancedText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_barrage_chooser_advanced_solid));
                advancedText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                levelChooser.setChosen(false);
                if (typeCallback != null) {
                    typeCallback.onBarrageTypeChosen(selectedType);
                }
                break;

            case 2:
                // A locked level chooser rejects the choice silently: selection, styling and the
                // listener are left unchanged.
                if (!levelChooser.isUnlocked()) {
                    return;
                }
                selectedType = 2;
                simpleText.setBackgroundDrawable(null);
                simpleText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                advancedText.setBackgroundDrawable(null);
                advancedText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_danmu_advanced_text));
                levelChooser.setChosen(true);
                if (typeCallback != null) {
                    typeCallback.onBarrageTypeChosen(selectedType);
                }
                break;
        }
    }

    public int getSelectedBarrageType() {
        return selectedType;
    }

    /**
     * Delegates to the level chooser to redraw its unlocked look; it does not change selectedType.
     */
    public void resetLevelChooser() {
        levelChooser.showUnlockedState();
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops notifications.
     */
    public void setChoseCallback(BarrageTypeChooseListener callback) {
        typeCallback = callback;
    }

    /**
     * Receives the type code 0, 1 or 2 after setChosen accepts it.
     */
    public interface BarrageTypeChooseListener {
        void onBarrageTypeChosen(int type);
    }
}
