/*
 * Shows the certification rules layout, reports a "f000_cert_rule_show" analytics event each time
 * the screen is created, and closes when the header is clicked.
 */
package com.cs.glive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cs.glive.R;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.view.NormalHeadLayout;

public class CertificationRulesActivity extends BaseAppCompatActivity implements NormalHeadLayout.OnNormalHeadClickListener{


    public static void launch(Activity activity){

        Intent intent = new Intent(activity,CertificationRulesActivity.class);
        activity.startActivity(intent);
    }



    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_rules);
        EventTracker.AnalyticsEvent event = new EventTracker.AnalyticsEvent("f000_cert_rule_show");
        EventTracker.getInstance().report(event);
        NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);

    }
    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        // Every header click closes the screen; the click index is ignored, so any header button
        // acts as back.
        finish();
    }
}
