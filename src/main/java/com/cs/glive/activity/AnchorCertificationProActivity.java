/*
 * Shows the outcome of one certification application (under review, approved or rejected) built
 * entirely from the Intent extras that start writes. onCreate binds the views, reads the extras
 * and only then attaches listeners, since each later step uses the bound fields. initData picks
 * the header title and reveals at most one of three panels according to the status. The header's
 * right icon opens the rules screen, and the panel buttons either close the screen or close it and
 * open MultiUnionPushActivity.
 */
package com.cs.glive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.AnchorTitleList;
import com.cs.glive.app.multiunion.anchor.MultiUnionPushActivity;
import com.cs.glive.common.level.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.manager.MultiLanguageManager;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TimeFormatUtils;
import com.cs.glive.view.MediumTextView;
import com.cs.glive.view.NormalHeadLayout;

public class AnchorCertificationProActivity extends BaseAppCompatActivity implements
        View.OnClickListener, NormalHeadLayout.OnNormalHeadClickListener {

    /**
     * Copies the title's expiry time, status, name and icon plus the showDefault flag into extras;
     * the name travels under NAME_NO_KEY, which initData checks before NAME_KEY.
     */
    public static void start(Activity activity, AnchorTitleList.AnchorTitle title, boolean showDefault) {
        Intent intent = new Intent(activity, AnchorCertificationProActivity.class);
        intent.putExtra(TITLE_TIME_KEY, title.getExpireTime());
        intent.putExtra(STATUS_KEY, title.getStatus());
        intent.putExtra(NAME_NO_KEY, title.getName());
        intent.putExtra(ICON_KEY, title.getIcon());
        intent.putExtra(SHOW_DEFAULT_KEY, showDefault);
        activity.startActivity(intent);
    }

    public static String TITLE_TIME_KEY = "anchor_title_time";
    public static String STATUS_KEY= "anchor_title_status";
    public static String ICON_KEY = "anchor_title_icon";
    public static String NAME_KEY= "anchor_title_name";
    public static String NAME_NO_KEY= "anchor_title_name_no";
    /**
     * Unlike the other keys this one is private, so only start sets it, and a missing value reads
     * as false.
     */
    private static String SHOW_DEFAULT_KEY = "is_show_default";

    private NormalHeadLayout headLayout;
    private View pendingView;
    private View successView;
    private View failView;

    /**
     * Expiry timestamp taken from the extras, 0 when absent; it is shown only in the approved
     * state.
     */
    private long validTime;
    private String status;

    private ImageView headImage;
    private TextView validTimeText;
    private MediumTextView goLiveButton;
    private MediumTextView backButton;
    private TextView reviewTipsText;
    private TextView successNameText;
    private ImageView titleIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_certification_pro);
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        headLayout = findViewById(R.id.head_layout);
        pendingView = findViewById(R.id.certification_pro);
        successView = findViewById(R.id.certification_suc);
        failView = findViewById(R.id.certification_fail);

        headImage = findViewById(R.id.certification_head);
        validTimeText = findViewById(R.id.certification_time);
        goLiveButton = findViewById(R.id.go_live_now);
        backButton = findViewById(R.id.cer_back);
        reviewTipsText = findViewById(R.id.certification_review_tips);
        successNameText = findViewById(R.id.certification_suc_name);
        titleIcon = findViewById(R.id.anchor_title_icon);

        goLiveButton.setMask(R.drawable.btn_follow);
        backButton.setMask(R.drawable.btn_follow);
    }

    private void initData() {

        validTime = getIntent().getLongExtra(TITLE_TIME_KEY, 0);
        status = getIntent().getStringExtra(STATUS_KEY);
        String icon = getIntent().getStringExtra(ICON_KEY);
        boolean isShowDefault = getIntent().getBooleanExtra(SHOW_DEFAULT_KEY, false);
        String noName = getIntent().getStringExtra(NAME_NO_KEY);
        final String name = getIntent().getStringExtra(NAME_KEY);
        // Fallback title: whatever resolve returns for the name prefixed with '#'. It is computed
        // even when noName is present.
        String localName = MultiLanguageManager.getInstance().resolve("#"+name,null);

        // The passed name wins, and the resolved one is used only when it is empty; if both are
        // empty, neither the header title nor the success text is set.
        if(!TextUtils.isEmpty(noName)) {
            headLayout.setTitle(noName);
            successNameText.setText(String.format(getString(R.string.anchor_certification_suc), noName));
        } else if (!TextUtils.isEmpty(localName)) {
            headLayout.setTitle(localName);
            successNameText.setText(String.format(getString(R.string.anchor_certification_suc), localName));
        }

        // The status selects the panel; a status matching none of the three makes no panel visible
        // here and leaves the header icons as they were.
        if("REVIEW".equals(status)) {
            pendingView.setVisibility(View.VISIBLE);
            headLayout.setIcons(R.drawable.ic_common_back, R.drawable.ic_description);
            // With showDefault true, which both callers in these activities pass, the pending
            // panel shows the progress tip instead of the review tip.
            reviewTipsText.setText(getString(isShowDefault ? R.string.anchor_certification_pro_tip : R.string.anchor_certification_review_tip));
        } else if("REVIEW_SUCCESS".equals(status)) {
            successView.setVisibility(View.VISIBLE);
            // The approved state passes 0 where the other two states pass the description icon.
            headLayout.setIcons(R.drawable.ic_common_back, 0);
            ImageLoader.loadRoundedImageWithMargin(this, UserProfile.getInstance().getAvatarUrl(), R.drawable.circle_avatar_default, headImage, com.gau.go.gostaticsdk.f.b.a(100.0F), 0);
            ImageLoader.loadImage(this, icon,titleIcon);
            String time = TimeFormatUtils.formatTimestamp(validTime, "yyyy-MM-dd");
            // The expiry is formatted as year-month-day and appended straight after the validity
            // label.
            validTimeText.setText(getResources().getString(R.string.certification_validity)+ time);
        } else if ("REVIEW_FAILED".equals(status)) {
            failView.setVisibility(View.VISIBLE);
            headLayout.setIcons(R.drawable.ic_common_back, R.drawable.ic_description);
        }

    }

    private void initListeners() {
        headLayout.setNormalHeadOnClickListener(this);

        goLiveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        if (index == NormalHeadLayout.ClickIndex.LEFT) {
            finish();
        } else if (index == NormalHeadLayout.ClickIndex.RIGHT) {
            // The description icon is set only in the review and failed states, and tapping it
            // there opens the rules screen.
            CertificationRulesActivity.launch(this);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if(id == R.id.cer_back) {
            finish();
        } else if(id == R.id.go_live_now) {
            // Both buttons close this screen; going live also opens MultiUnionPushActivity and
            // logs the event.
            finish();
            startActivity(new Intent(this, MultiUnionPushActivity.class));

            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_certificate_live"));
        }
    }

}
