/*
 * Shows a live-stream list whose content is set by a data type passed in the launch intent: 1 for
 * new streams, 2 for followed streams, 3 for a given region. The intent is read before the views
 * are set up, because setup passes the data type and region to the list layout and picks the
 * header title from them. The lifecycle callbacks forward show, hide and destroy events to that
 * list.
 */
package com.cs.glive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cs.glive.R;
import com.cs.glive.app.live.bean.RegionBean;
import com.cs.glive.app.live.view.NormalLiveListLayout;
import com.cs.glive.view.NormalHeadLayout;

import java.io.Serializable;

public class NormalLiveActivity extends BaseAppCompatActivity implements NormalHeadLayout.OnNormalHeadClickListener {
    private int dataType;
    private RegionBean region;

    private NormalLiveListLayout listLayout;

    /**
     * Launches without a region; it delegates with null, so no region extra is added.
     */
    public static final void start(Context context, String entrance,
                                   int dataType){
        start(context, entrance,dataType,null);
    }

    public static final void start(Context context, String entrance,
                                   int dataType, RegionBean region){
        Intent intent = new Intent(context, NormalLiveActivity.class);
        // Starting an activity from a non-activity context requires a new task, so the flag is
        // added only then.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("entrance",entrance);
        intent.putExtra("data_type",dataType);
        if (region != null){
            intent.putExtra("region",region);
        }
        context.startActivity(intent);
    }

    private void readIntent(Intent intent){
        // These string extras are read and discarded; only the data type and region are kept.
        intent.getStringExtra("entrance");
        intent.getStringExtra("object");
        intent.getStringExtra("position");
        intent.getStringExtra("relation");
        // Defaults to 1 when the extra is absent.
        dataType = intent.getIntExtra("data_type", 1);
        Serializable serializable = intent.getSerializableExtra("region");
        if (serializable != null){
            // Any serializable extra that is not a RegionBean is ignored, leaving region null.
            if (serializable instanceof RegionBean) {
                region = (RegionBean)serializable;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_live);
        readIntent(getIntent());
        onBannersFailed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
    }

    /**
     * Sets up the header and list from the dataType and region read earlier, so readIntent must
     * run first.
     */
    private void onBannersFailed() {
        NormalHeadLayout headLayout = (NormalHeadLayout) findViewById(R.id.head_layout);
        headLayout.setNormalHeadOnClickListener(this);

        listLayout = (NormalLiveListLayout) findViewById(R.id.normal_layout);
        listLayout.setupList(this, dataType, region);

        switch (dataType){
            case 1:
                ((NormalHeadLayout) findViewById(R.id.head_layout)).setTitle(getResources().getString(R.string
                        .title_new_live));
                break;
            case 2:
                ((NormalHeadLayout) findViewById(R.id.head_layout)).setTitle(getResources().getString(R.string
                        .message_title_following_live));
                break;
            case 3:
                ((NormalHeadLayout) findViewById(R.id.head_layout)).setTitle(region == null?"":region.getName());
                break;
            default:
                break;
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Null checks cover lifecycle calls that come before the list has been set up.
        if (listLayout != null){
            listLayout.onShow();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (listLayout != null){
            listLayout.onHide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listLayout != null){
            listLayout.onDestroyPage();
        }
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        switch (clickIndex){
            case LEFT:
                finish();
                break;
            default:
                break;
        }
    }
}
