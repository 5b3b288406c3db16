/*
 * Displays the floating window guide layout; its header is the only interactive part.
 */
package com.cs.glive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cs.glive.R;
import com.cs.glive.view.NormalHeadLayout;

public class FloatWindowGuideActivity extends BaseAppCompatActivity
        implements NormalHeadLayout.OnNormalHeadClickListener {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, FloatWindowGuideActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floatwindow_guide);

        NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);
    }

    /**
     * Any header button, left or right, closes the guide.
     */
    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        finish();
    }
}
