/*
 * Shows the signed-in user's level, medal and experience progress, drawing first from the cached
 * UserProfile singleton. When the AccountEventHandler delivers a fresh profile through
 * onMessageReceived, the singleton is updated, the view redrawn and the profile saved to disk. The
 * presenter is registered on every onResume.
 */
package com.cs.glive.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.level.AccountEventHandler;
import com.cs.glive.app.level.presenter.MessageListener;
import com.cs.glive.app.live.LiveHelper;
import com.cs.glive.app.live.view.LevelProgressView;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.view.NormalHeadLayout;

public class LevelDetailActivity extends BaseAppCompatActivity implements MessageListener, NormalHeadLayout.OnNormalHeadClickListener {

    private LevelProgressView progressView;
    private ImageView levelIcon;
    private TextView currentLevelText;
    private TextView currentLevelView;
    private TextView nextLevelView;
    private TextView currentExpView;
    private TextView nextLevelExpView;
    private AccountEventHandler presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_detail);
        progressView = (LevelProgressView) findViewById(R.id.level_progress_view);
        levelIcon = (ImageView) findViewById(R.id.iv_current_icon);
        currentLevelText = (TextView) findViewById(R.id.tv_current_text);
        currentLevelView = (TextView) findViewById(R.id.level_current_level);
        nextLevelView = (TextView) findViewById(R.id.level_next_level);
        currentExpView = (TextView) findViewById(R.id.level_current_exp);
        nextLevelExpView = (TextView) findViewById(R.id.level_next_level_exp);
        NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);
        presenter = new AccountEventHandler(this);
        int level = UserProfile.getInstance().getLevel();
        long exp = UserProfile.getInstance().getExperience();
        // A stored experience of -1 is shown as 0, so it never reaches the text or the progress
        // bar.
        exp = exp == -1 ? 0 : exp;
        updateLevel(level, exp);
    }

    private void updateLevel(int level, long exp){
        // getMedalResByLevel returns -1 when no medal exists, and the icon then keeps whatever the
        // layout set.
        int res = LiveHelper.getMedalResByLevel(level);
        if (res != -1) {
            levelIcon.setImageResource(res);
        }
        currentLevelText.setText("Lv." + level);

        // Level 100 is treated as the top level: the progress bar and both level labels are
        // hidden, and a congratulation line and the total experience are shown instead.
        if(level == 100){
            currentLevelView.setVisibility(View.GONE);
            nextLevelView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);

            currentExpView.setText(R.string.congratulations);
            currentExpView.setTextColor(Color.parseColor("#9a65ff"));
            findViewById(R.id.reach_highest_level).setVisibility(View.VISIBLE);

            nextLevelExpView.setText(getString(R.string.user_level_exp) + exp);
        } else {
            currentLevelView.setText("Lv." + level);
            nextLevelView.setText("Lv." + (level + 1));
            currentExpView.setText(getString(R.string.current_exp) + ":" + exp);

            // The bar runs from the current level's threshold to the next one's. For example, with
            // thresholds 1000 and 1500 and exp 1200, the text shows 300 to the next level and the
            // bar sits at 1200 within 1000..1500.
            long curLevelExp = LiveHelper.getLevelExperience(level);
            long nextLevelExp = LiveHelper.getLevelExperience(level + 1);
            nextLevelExpView.setText(getString(R.string.to_next_level_exp) + ":" + (nextLevelExp - exp));
            progressView.setRange((int)curLevelExp, (int) nextLevelExp);
            progressView.setCurrentValue((int) exp);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens in onResume, so profile updates are received again each time the
        // screen comes back to the front.
        presenter.register();
    }

    @Override
    public void onMessageReceived(com.cs.glive.app.live.bean.UserProfile levelInfo) {
        int level = levelInfo.getLevel();
        UserProfile.getInstance().setLevel(level);
        UserProfile.getInstance().setAnchorLevel(levelInfo.getAnchorLevel());
        long exp = levelInfo.getExperience();
        UserProfile.getInstance().setExperience(exp);
        updateLevel(level, exp);
        UserProfile.getInstance().saveToDisk();
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        finish();
    }
}
