/*
 * Shows the anchors recommended after registration and lets the user follow the checked ones
 * before moving on to the home screen. The caller passes the anchors as JSON through start().
 * onCreate builds an empty adapter, then parses the JSON and gives the list to the adapter. Both
 * the close button and the follow-all button log a click event with a different position, open
 * HomeActivity and finish this screen.
 */
package com.cs.glive.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cs.glive.R;
import com.cs.glive.api.FollowApi;
import com.cs.glive.app.live.adapter.RecommendAnchorAdapter;
import com.cs.glive.app.live.bean.LiveUserInfo;
import com.cs.glive.app.live.bean.UserProfile;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.TintBitmapDrawable;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RecommendAnchorActivity extends BaseAppCompatActivity implements FollowApi.FollowListener {

    private ImageView closeButton;
    private Button followAllButton;
    private RecyclerView recyclerView;
    private RecommendAnchorAdapter adapter;
    /**
     * Starts as an empty list so the adapter has data before the intent is parsed. It is replaced
     * in onCreate, and the follow loop indexes it in step with the adapter's checked states.
     */
    private List<UserProfile> anchors = new ArrayList<>();

    /**
     * A null or empty list skips this screen and opens HomeActivity directly. In both branches the
     * calling activity is finished, so it leaves the back stack.
     */
    public static void start(ArrayList<LiveUserInfo> anchors, Activity activity) {
        if (anchors != null && anchors.size() > 0) {
            Intent intent = new Intent(activity, RecommendAnchorActivity.class);
            intent.putExtra("list", GsonUtils.toJson(anchors));
            activity.startActivity(intent);
            activity.finish();
        } else {
            activity.startActivity(new Intent(activity, HomeActivity.class));
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommened_anchor);

        closeButton = (ImageView) findViewById(R.id.btn_close);
        closeButton.setImageDrawable(TintBitmapDrawable.getTintedDrawable(getResources(), R.drawable.ic_common_close, Color.BLACK));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position "1" marks the close button; the follow-all button logs the same event
                // with "2".
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_user_recommend").setPosition("1"));
                Intent intent = new Intent(RecommendAnchorActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        adapter = new RecommendAnchorAdapter(this, anchors);
        recyclerView = (RecyclerView) findViewById(R.id.recycleview);
        // Three vertical columns with staggered item heights.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        followAllButton = (Button) findViewById(R.id.btn_follow_all);
        followAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entry i is the checked state of anchors.get(i), so the states array must be no
                // longer than the anchor list.
                Boolean[] states = adapter.getCheckedStates();
                for (int i = 0; i < states.length; i++) {
                    if (states[i]) {
                        // Each follow request is sent on its own. The screen finishes right after
                        // the loop, and the listener callbacks below ignore the results.
                        FollowApi.setFollowing(true, anchors.get(i).getId2(),
                                RecommendAnchorActivity.this);
                    } else {
                        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("t000_user_recom_cancel")
                                .setTarget(anchors.get(i).getId2()));
                    }
                }
                EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_user_recommend").setPosition("2"));
                Intent intent = new Intent(RecommendAnchorActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("f000_user_recommend"));
        // The JSON was written from LiveUserInfo objects but is read back as UserProfile, so Gson
        // fills only the fields whose JSON names match.
        anchors = GsonUtils.fromJsonList(getIntent().getStringExtra("list"), new TypeToken<List<UserProfile>>() {
        }.getType());
        adapter.setAnchors(anchors);
    }

    /**
     * Follow results are not acted on; the screen has usually finished by the time they arrive.
     */
    @Override
    public void onFollowChanged(String uaid, boolean isFollow, boolean isAdd) {

    }

    /**
     * Left empty without calling super, so the back key does nothing here and the user must leave
     * through one of the two buttons.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void setRelativeFail(int errorCode) {

    }
}
