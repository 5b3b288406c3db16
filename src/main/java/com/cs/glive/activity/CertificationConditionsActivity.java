/*
 * Lets a user apply for an anchor title. It loads the conditions for the title id in the extras,
 * lists them, and submits a phone number once every condition is met. onCreate runs findViews,
 * initData (which reads the extras and sends the condition request) and bindListeners in that
 * order. AnchorApi answers through onConditionLoaded or onBannersFailed, and the submission
 * through onComplete or onError. conditionsMet is computed when the conditions arrive and controls
 * the done button through the phone field's text watcher. A successful submission returns to
 * AnchorCertificationActivity and opens the pro page with the title marked REVIEW.
 */
package com.cs.glive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.cs.glive.R;
import com.cs.glive.api.AnchorApi;
import com.cs.glive.app.live.adapter.CertificationConditionsAdapter;
import com.cs.glive.app.live.bean.AnchorTitleList;
import com.cs.glive.app.live.bean.ConditionResult;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.dialog.LoadingDialogWrapper;
import com.cs.glive.network.NetworkManager;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.ToastUtils;
import com.cs.glive.view.LoadingView;
import com.cs.glive.view.MediumTextView;
import com.cs.glive.view.NormalHeadLayout;

public class CertificationConditionsActivity extends BaseAppCompatActivity implements View.OnClickListener,
        AnchorApi.TitleConditionCallback, NetworkManager.ErrorCallback, NormalHeadLayout.OnNormalHeadClickListener {

    private NormalHeadLayout headLayout;
    private RecyclerView conditionsRecyclerView;
    private LoadingView loadingView;
    private BlankLayout blankLayout;
    private CertificationConditionsAdapter conditionsAdapter;
    private ConditionResult conditions;
    private String anchorTitleId;
    private String anchorTitleName;
    private EditText phoneEditText;
    private MediumTextView doneButton;
    private View contentView;
    private ImageView topImageView;
    /**
     * False until onConditionLoaded computes it. The done button is re-evaluated only when the
     * phone text changes.
     */
    private boolean conditionsMet;

    public static void start(Activity activity, String titleId, String titleName) {
        Intent intent = new Intent(activity, CertificationConditionsActivity.class);
        intent.putExtra("anchor_title_id", titleId);
        intent.putExtra("anchor_title_name", titleName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_certification_conditions);
        findViews();
        initData();
        bindListeners();
        EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("f000_cert_apply_show").setValue(anchorTitleId));
    }

    private void findViews() {
        headLayout = findViewById(R.id.head_layout);
        conditionsRecyclerView = findViewById(R.id.rv_conditions);
        contentView = findViewById(R.id.cer_conditions_content);
        blankLayout = findViewById(R.id.blank_layout);
        loadingView = findViewById(R.id.loading);
        topImageView = findViewById(R.id.iv_top);
        doneButton = findViewById(R.id.tv_done);
        phoneEditText = findViewById(R.id.phonenubmer);
        // The loading view is shown here and stays until one of the condition callbacks runs.
        loadingView.show();
        doneButton.setMask(R.drawable.btn_follow);
    }

    private void initData() {
        anchorTitleId = getIntent().getStringExtra("anchor_title_id");
        anchorTitleName = getIntent().getStringExtra("anchor_title_name");

        if (!TextUtils.isEmpty(anchorTitleName)) {
            headLayout.setTitle(anchorTitleName);
        }

        conditionsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The request is sent before bindListeners runs. Its result arrives later through the
        // AnchorApi callbacks.
        requestConditions();
    }

    private void bindListeners() {
        headLayout.setNormalHeadOnClickListener(this);
        doneButton.setOnClickListener(this);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only when the field is non-empty and all conditions are
                // met. If the conditions are not met, typing any number leaves it disabled and
                // grey.
                if (TextUtils.isEmpty(phoneEditText.getText().toString()) || !conditionsMet) {

                    doneButton.setEnabled(false);
                    doneButton.setTextColor(android.support.v4.content.ContextCompat.getColor(CertificationConditionsActivity.this,
                            R.color.textColorSecondary));
                } else {
                    doneButton.setEnabled(true);
                    doneButton.setTextColor(android.support.v4.content.ContextCompat.getColor(CertificationConditionsActivity.this,
                            R.color.colorHighlight));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void requestConditions() {
        AnchorApi.getTitleCondition(anchorTitleId, this);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        if (clickIndex == NormalHeadLayout.ClickIndex.LEFT) {
            finish();
        } else if (clickIndex == NormalHeadLayout.ClickIndex.RIGHT) {
            // The right header button opens the certification rules screen.
            CertificationRulesActivity.launch(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                // The loading dialog opened here is closed by dismissLoading in both onComplete
                // and onError. The phone number is trimmed before it is sent.
                showLoading(null, LoadingDialogWrapper.LoadingType.SUSPEND);
                AnchorApi.setTitleTelephone(anchorTitleId, phoneEditText.getText().toString().trim(), this);
                EventTracker.getCenter().report(new EventTracker.AnalyticsEvent("c000_cert_apply_click").setValue(anchorTitleId));
                break;
            default:
                break;
        }
    }

    @Override
    public void onConditionLoaded(ConditionResult result) {
        loadingView.initPaint();
        blankLayout.setVisibility(View.INVISIBLE);
        contentView.setVisibility(View.VISIBLE);
        // The result is stored before checkConditionsMet runs, because that method reads this
        // field.
        conditions = result;
        conditionsMet = checkConditionsMet();
        conditionsAdapter = new CertificationConditionsAdapter(this, conditions);
        conditionsRecyclerView.setAdapter(conditionsAdapter);
        // The top image comes from the loaded result, with a default banner as placeholder.
        ImageLoader.loadCroppedImage(this, conditions.getMatchResult().getApplyInnerPic(), R.drawable.banner_default_home, topImageView);
    }

    @Override
    public void onBannersFailed() {
        loadingView.initPaint();
        contentView.setVisibility(View.INVISIBLE);
        blankLayout.setVisibility(View.VISIBLE);
        blankLayout.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
    }

    /**
     * Three kinds of check must all pass: telephone bound, head picture present, and every other
     * condition matched. An empty list of other conditions counts as passing.
     */
    private boolean checkConditionsMet() {
        if (!conditions.getMatchResult().isTelephoneBound()) return false;
        if (!conditions.getMatchResult().isHeadpicExists()) return false;
        for (ConditionResult.MatchResult.MatchCondition condition : conditions.getMatchResult().getOtherConditions()) {
            if (!condition.isMatched()) return false;
        }
        return true;
    }

    @Override
    public void onComplete() {
        dismissLoading();
        Intent intent = new Intent(this, AnchorCertificationActivity.class);
        // CLEAR_TOP brings an existing AnchorCertificationActivity in the task back to the front
        // and removes the activities above it, including this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // The REVIEW title is built locally from the name in the extras rather than taken from a
        // server response, and is passed to the pro page with false.
        AnchorTitleList.AnchorTitle anchorTitle = new AnchorTitleList.AnchorTitle();
        anchorTitle.setStatus("REVIEW");
        anchorTitle.setName(anchorTitleName);
        AnchorCertificationProActivity.start(this, anchorTitle, false);
    }

    @Override
    public void onError(int statusCode, String msg) {
        // The user sees one fixed error message; the status code and server message are not shown.
        dismissLoading();
        ToastUtils.showToastRes(R.string.error_server_anchor_certification);
    }
}
