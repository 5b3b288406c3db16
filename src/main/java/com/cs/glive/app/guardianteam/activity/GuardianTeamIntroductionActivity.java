/*
 * Shows the guardian team level guide for the current user: their avatar, the same level bar as
 * the details screen, and a vertical progress bar running past five guardian images. Values that
 * depend on layout are computed in runnables posted to the views. Marker positions and segment
 * heights come from the images' Y offsets, and getProgressValue then maps the user's level onto
 * those segments. The team data arrives through start in the "args" bundle; without it the screen
 * closes.
 */
package com.cs.glive.app.guardianteam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.LiveApplication;
import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.guardianteam.bean.GuardianTeamBean;
import com.cs.glive.app.guardianteam.bean.GuardianTeamMemberStatusBean;
import com.cs.glive.app.guardianteam.view.GuardianGradientProgressView;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.GradientLevelProgressView;
import com.cs.glive.view.NormalHeadLayout;
import com.gau.go.gostaticsdk.utils.ScreenUtil;

public class GuardianTeamIntroductionActivity extends BaseAppCompatActivity implements NormalHeadLayout.OnNormalHeadClickListener {
    private GradientLevelProgressView levelProgressView;
    private ImageView levelShadow;
    private TextView currentLevelText;
    private TextView nextLevelText;
    private TextView levelText;

    private ImageView avatar;
    private GuardianGradientProgressView guardianProgressView;

    private GuardianTeamBean teamBean;
    /**
     * Pixel heights between consecutive guardian images, measured after layout; they stay 0 until
     * the runnable posted in onBannersFailed has run.
     */
    private int firstSegmentHeight;
    private int secondSegmentHeight;
    private int thirdSegmentHeight;
    private int fourthSegmentHeight;

    /**
     * Stores the bean under "guardian_team", the key onComplete reads back.
     */
    public static void start(Context context, GuardianTeamBean guardianTeamBean) {
        Intent intent = new Intent(context, GuardianTeamIntroductionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("guardian_team", guardianTeamBean);
        intent.putExtra("args", bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guardian_team_introduction);
        onBannersFailed();
        onComplete();
    }

    private void onBannersFailed() {
        NormalHeadLayout normalHeadLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        normalHeadLayout.setNormalHeadOnClickListener(this);

        levelProgressView = (GradientLevelProgressView) findViewById(R.id.level_progress_view);
        currentLevelText = (TextView) findViewById(R.id.level_current_level);
        nextLevelText = (TextView) findViewById(R.id.level_next_level);
        levelText = (TextView) findViewById(R.id.guardian_team_level_text);
        levelShadow = (ImageView) findViewById(R.id.level_shadow);
        avatar = (ImageView) findViewById(R.id.my_guardian_team_level_avatar);

        final ImageView img1 = (ImageView) findViewById(R.id.img_guardian1);
        final ImageView img2 = (ImageView) findViewById(R.id.img_guardian2);
        final ImageView img3 = (ImageView) findViewById(R.id.img_guardian3);
        final ImageView img4 = (ImageView) findViewById(R.id.img_guardian4);
        final ImageView img5 = (ImageView) findViewById(R.id.img_guardian5);

        guardianProgressView = (GuardianGradientProgressView) findViewById(R.id.guardian_progress_view);
        // Y positions are only valid after layout, so measuring is posted. The bar's range is its
        // own height, and each marker sits at an image's offset from the first image, so the
        // marker at 0 lines up with the first image.
        guardianProgressView.post(new Runnable() {
            @Override
            public void run() {
                guardianProgressView.setRange(0, guardianProgressView.getHeight());
                guardianProgressView.addMarker(0);
                guardianProgressView.addMarker((int) (img2.getY() - img1.getY()));
                guardianProgressView.addMarker((int) (img3.getY() - img1.getY()));
                guardianProgressView.addMarker((int) (img4.getY() - img1.getY()));
                guardianProgressView.addMarker((int) (img5.getY() - img1.getY()));
                // Example: images at Y 0, 100 and 220 give firstSegmentHeight 100 and
                // secondSegmentHeight 120.
                firstSegmentHeight = (int) (img2.getY() - img1.getY());
                secondSegmentHeight = (int) (img3.getY() - img2.getY());
                thirdSegmentHeight = (int) (img4.getY() - img3.getY());
                fourthSegmentHeight = (int) (img5.getY() - img4.getY());
            }
        });
    }

    private void onComplete() {
        Bundle bundle = getIntent().getBundleExtra("args");
        if (bundle != null) {
            teamBean = bundle.getParcelable("guardian_team");
        }

        if (teamBean == null) {
            finish();
            return;
        }

        // The avatar belongs to the logged-in user from UserProfile, not to anyone in the team
        // bean.
        ImageLoader.loadRoundedImageWithMargin(this, UserProfile.getInstance().getAvatarUrl(), R.drawable.circle_avatar_default, avatar, ScreenUtil.dip2px(40.0F), 0);

        final GuardianTeamMemberStatusBean myLevelBean = teamBean.getMyStatus();
        if (myLevelBean != null) {
            levelProgressView.setRange(0, myLevelBean.getLevelUpExp());
            levelProgressView.setCurrentValue(myLevelBean.getExp());
            currentLevelText.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_my_level_text), myLevelBean.getLevel()));
            nextLevelText.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_my_level_text), myLevelBean.getLevel() + 1));
            levelText.setText(String.format(LiveApplication.getInstance().getString(R.string.guardian_team_my_level), myLevelBean.getExp(), myLevelBean.getLevelUpExp()));

            levelProgressView.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) levelShadow.getLayoutParams();
                    layoutParams.width = levelProgressView.getProgressWidth();
                    levelShadow.setLayoutParams(layoutParams);
                }
            });

            // This runnable is posted to the same view after the one in onBannersFailed, so the
            // segment heights are already measured when getProgressValue reads them.
            guardianProgressView.post(new Runnable() {
                @Override
                public void run() {
                    guardianProgressView.setCurrentValue(getProgressValue(myLevelBean));
                }
            });
        }
    }

    // Places the progress in the middle of the segment that matches the member's level range
    private int getProgressValue(GuardianTeamMemberStatusBean myLevelBean) {
        int progress = 0;
        // A null status leaves the bar at 0.
        if (myLevelBean == null) {
            return 0;
        }

        // Levels 0–5, 6–20, 21–40 and 41–80 map to the middle of the first to fourth segment, and
        // above 80 the bar is full. A negative level matches no branch and gives 0. Example:
        // segments of 100 and 120 with level 10 give 100 + 120 / 2 = 160.
        int level = myLevelBean.getLevel();
        if (level >= 0 && level <= 5) {
            progress += firstSegmentHeight / 2;
        } else if (level > 5 && level <= 20) {
            progress += firstSegmentHeight + secondSegmentHeight / 2;
        } else if (level > 20 && level <= 40) {
            progress += firstSegmentHeight + secondSegmentHeight + thirdSegmentHeight / 2;
        } else if (level > 40 && level <= 80) {
            progress += firstSegmentHeight + secondSegmentHeight + thirdSegmentHeight + fourthSegmentHeight / 2;
        } else if (level > 80) {
            progress = guardianProgressView.getEndValue();
        }
        return progress;
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        // Only the left header button is handled; it closes the screen.
        if (index == NormalHeadLayout.ClickIndex.LEFT) {
            finish();
        }
    }
}
