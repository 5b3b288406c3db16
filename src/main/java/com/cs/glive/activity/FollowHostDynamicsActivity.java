/*
 * Hosts a followed-hosts dynamics feed in a full-screen activity and passes the activity's
 * lifecycle on to that feed: onStart calls onShow, onStop calls onHide and onDestroy calls
 * onDestroyPage. The header's left button closes the screen.
 */
package com.cs.glive.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cs.glive.R;
import com.cs.glive.app.live.view.FollowHostDynamicsLayout;
import com.cs.glive.view.NormalHeadLayout;

public class FollowHostDynamicsActivity extends BaseAppCompatActivity implements NormalHeadLayout.OnNormalHeadClickListener {

    private FollowHostDynamicsLayout dynamicsLayout;

    /**
     * Builds a plain intent with no extras, so the screen needs no arguments and can be opened
     * from any Context the caller holds.
     */
    public static final void start(Context context) {
        context.startActivity(new Intent(context, FollowHostDynamicsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_host_dynamics);

        initViews();
    }

    private void initViews() {
        NormalHeadLayout head = (NormalHeadLayout) findViewById(R.id.head_layout);
        head.setNormalHeadOnClickListener(this);

        dynamicsLayout = (FollowHostDynamicsLayout) findViewById(R.id.follow_layout);
        // Gives the layout a reference to this activity, which it can use for work that needs an
        // Activity rather than a View.
        dynamicsLayout.setHostActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null checks keep the lifecycle forwarding from failing if onCreate did not reach
        // initViews.
        if (dynamicsLayout != null) {
            dynamicsLayout.onShow();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dynamicsLayout != null) {
            dynamicsLayout.onHide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dynamicsLayout != null) {
            dynamicsLayout.onDestroyPage();
        }
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex index) {
        // Only the LEFT index is handled; clicks reported with any other index are ignored.
        switch (index) {
            case LEFT:
                finish();
                break;
        }
    }
}
