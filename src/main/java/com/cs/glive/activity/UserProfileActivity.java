/*
 * Shows another user's profile by hosting a FragmentUserProfile in this activity's container, with
 * the launch extras handed to it as fragment arguments. Each static starter ends in
 * startForResultWithSource, which logs a page-view event with an optional source. It starts the
 * activity for a result when the caller is an Activity, and as a new task otherwise.
 */
package com.cs.glive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cs.glive.R;
import com.cs.glive.activity.fragment.FragmentUserProfile;
import com.cs.glive.common.stats.EventTracker;

public class UserProfileActivity extends BaseAppCompatActivity implements FragmentUserProfile.BackListener {

    /**
     * Plain starts use request code 0 and allow live play to start from the profile.
     */
    public static void start(Context context, String userId) {
        startForResult(context, userId, 0,true);
    }

    public static void startWithSource(Context context, String userId, String source) {
        startForResultWithSource(context, userId, 0,true,source);
    }

    public static void startForResult(Context context, String userId, int requestCode,boolean canStartLivePlay) {
        startForResultWithSource(context, userId, requestCode,canStartLivePlay,null);
    }
    /**
     * @param userId  被点击人的id
     */
    public static void startForResultWithSource(Context context, String userId, int requestCode,boolean canStartLivePlay,String sourceType) {
        // The source is attached to the event only when it is non-empty.
        if (!TextUtils.isEmpty(sourceType)){
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_otheruser_page_check").setSource(sourceType));
        }else{
            EventTracker.getInstance().track(new EventTracker.AnalyticsEvent("c000_otheruser_page_check"));
        }

        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("user_id", userId);//点击的ID
        intent.putExtra("can_start_live_play",canStartLivePlay);
        // Only an Activity can receive a result, and any other Context needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no user id in the intent, the activity is asked to finish.
        if (TextUtils.isEmpty(getIntent().getStringExtra("user_id"))) {
            finish();
        }
        setContentView(R.layout.activity_user_profile_layout);

        if (findViewById(R.id.fragment_container) != null) {

            // After recreation, the fragment manager restores the existing fragment itself, so
            // adding a new one here would stack a duplicate.
            if (savedInstanceState != null) {
                return;
            }

            FragmentUserProfile firstFragment = new FragmentUserProfile();

            // The fragment reads the user_id and can_start_live_play extras from these arguments.
            firstFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, firstFragment).commit();
        }
    }

    @Override
    public void onBannersFailed() {
        finish();
    }
}
