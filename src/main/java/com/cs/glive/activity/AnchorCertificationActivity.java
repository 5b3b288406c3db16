/*
 * Shows the anchor's certification titles in a two-column grid and fetches them once, when the
 * screen is created. onCreate first binds the views, then sets up the grid and starts the request,
 * then hooks up the header. The binding must come first because the later steps use those fields.
 * While the request runs only the loading view shows; onTitleLoaded fills the grid and reveals the
 * content, while onBannersFailed shows the no-network blank instead.
 */
package com.cs.glive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;

import com.android.volley.Request;
import com.cs.glive.R;
import com.cs.glive.api.AnchorApi;
import com.cs.glive.app.live.adapter.CertificationAdapter;
import com.cs.glive.app.live.bean.AnchorTitleList;
import com.cs.glive.app.live.view.BlankLayout;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.view.LoadingView;
import com.cs.glive.view.NormalHeadLayout;
import com.cs.glive.view.SpaceItemDecoration;

import org.json.JSONObject;

public class AnchorCertificationActivity extends BaseAppCompatActivity implements
        View.OnClickListener, AnchorApi.TitleCallback, NormalHeadLayout.OnNormalHeadClickListener {

    private NormalHeadLayout headLayout;
    private RecyclerView conditionsView;
    private CertificationAdapter adapter;
    private ScrollView contentView;
    private BlankLayout blankView;
    private LoadingView loadingView;

    private AnchorTitleList certificationInfo;
    private Request<JSONObject> certificationRequest;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_certification);
        onComplete();
        onFansGiftReceived();
        getPresenter();
    }

    private void onComplete() {
        headLayout = findViewById(R.id.head_layout);
        conditionsView = findViewById(R.id.certification_conditions);
        contentView = findViewById(R.id.certification_content);
        blankView = findViewById(R.id.blank_layout);
        loadingView = findViewById(R.id.loading);
    }

    private void onFansGiftReceived() {
        // Grid cells are separated by a spacing decoration painted in the background colour.
        conditionsView.addItemDecoration(new SpaceItemDecoration(com.gau.go.gostaticsdk.f.b.a(8.0F),
                android.support.v4.content.ContextCompat.getColor(this, R.color.colorBackground)));
        conditionsView.setLayoutManager(new GridLayoutManager(this, 2));
        // The request starts only after the grid is configured, because onTitleLoaded attaches its
        // adapter to this list.
        loadCertification();
    }

    private void getPresenter() {
        headLayout.setNormalHeadOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The request is kept only so it can be cancelled here. The null check covers the time
        // before loadCertification has stored it.
        if (certificationRequest != null) {
            certificationRequest.cancel();
        }
    }

    private void loadCertification() {
        certificationRequest = AnchorApi.getTitle(this);
        // Until a callback arrives, only the loading view is visible and both the blank and
        // content views stay hidden.
        loadingView.show();
        blankView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        if (index == NormalHeadLayout.ClickIndex.LEFT) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    public void onTitleLoaded(AnchorTitleList info) {
        certificationInfo = info;

        // A new adapter is built for each result, so a repeated load replaces the grid instead of
        // adding to it.
        adapter = new CertificationAdapter(this, certificationInfo);
        conditionsView.setAdapter(adapter);
        adapter.setOnCertificationClickListener(new CertificationAdapter.OnCertificationClickListener() {
            @Override
            public void onCertificationClick(AnchorTitleList.AnchorTitle title) {
                onConditionClick(title);

                // The click event is logged after navigation has started and carries the tapped
                // title's id.
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_cert_title_click").setParam(title.getTitleId()));
            }
        });

        loadingView.initPaint();
        blankView.setVisibility(View.GONE);
        // Content becomes visible only on this success path.
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannersFailed() {
        // The content stays hidden, as loadCertification left it, and the blank view takes its
        // place with the no-network image and message.
        loadingView.initPaint();
        blankView.setVisibility(View.VISIBLE);
        blankView.updateBackground(R.drawable.img_blank_nonetwork, R.string.tip_not_network);
    }

    private void onConditionClick(AnchorTitleList.AnchorTitle title) {

        // Only status NOT_APPLY leads to the conditions screen with the title's id and name; any
        // other status, null included, opens the progress screen with showDefault set.
        if ("NOT_APPLY".equals(title.getStatus())) {
            CertificationConditionsActivity.start(this, title.getTitleId(), title.getName());
        } else {
            AnchorCertificationProActivity.start(this, title, true);
        }

    }

}
