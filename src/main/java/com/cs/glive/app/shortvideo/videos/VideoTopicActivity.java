/*
 * Shows one topic: its banner, title and introduction in a collapsing header, above a list of the
 * topic's videos and a join button that opens the recorder for that topic. launch() serializes the
 * TopicInfo to JSON in the intent, and onCreate parses it back. onBannersFailed then binds the
 * views and the app bar listener, and onComplete fills them from the topic. The header bar starts
 * white with its title hidden, and switches to black with the title shown once the app bar is
 * fully collapsed, tracked through scrollState.
 */
package com.cs.glive.app.shortvideo.videos;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.activity.BaseAppCompatActivity;
import com.cs.glive.app.shortvideo.common.bean.TopicInfo;
import com.cs.glive.app.shortvideo.record.activity.ShortVideoRecordActivity;
import com.cs.glive.app.shortvideo.videos.view.VideoTopicListView;
import com.cs.glive.common.stats.EventTracker;
import com.cs.glive.utils.GsonUtils;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.view.NormalHeadLayout;

/**
 * DESC      :话题的用户生成视频列表
 */
public class VideoTopicActivity extends BaseAppCompatActivity implements View.OnClickListener, NormalHeadLayout.OnNormalHeadClickListener {
    private TopicInfo topic;

    /**
     * The topic travels as a JSON string under "topic_info", the same key onCreate reads; the show
     * event is tracked on every launch call.
     */
    public static void launch(Context context, TopicInfo topic) {
        Intent starter = new Intent(context, VideoTopicActivity.class);
        starter.putExtra("topic_info", GsonUtils.toJson(topic));
        context.startActivity(starter);

        EventTracker.getEventCenter().track(new EventTracker.AnalyticsEvent("f000_topic_show"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If topic ends up null, onComplete fills nothing and the join click does nothing.
        topic = GsonUtils.fromJson(getIntent().getStringExtra("topic_info"), TopicInfo.class);

        setContentView(R.layout.activity_video_topic);

        // Must follow setContentView because it looks up the views; onComplete relies on the
        // fields it sets.
        onBannersFailed();

        onComplete();
    }

    //展示子话题列表
    private VideoTopicListView topicListView;
    //话题图
    private ImageView coverView;
    //话题名称
    private TextView titleView;
    //话题描述
    private TextView descView;
    //头部
    private NormalHeadLayout headLayout;
    private ViewGroup joinLayout;

    private void onBannersFailed() {
        topicListView = findViewById(R.id.topic_list_view);
        coverView = findViewById(R.id.topic_img);
        titleView = findViewById(R.id.topic_title);
        descView = findViewById(R.id.topic_desc);
        headLayout = findViewById(R.id.head_layout);
        joinLayout = findViewById(R.id.join_lay);

        joinLayout.setOnClickListener(this);

        headLayout.setNormalHeadOnClickListener(this);

        // Matches the expanded state, where the title is shown in the header body instead of the
        // bar.
        headLayout.setColorFilter(Color.WHITE);
        headLayout.setTitleVisibility(View.GONE);

        AppBarLayout appBar =  findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when expanded and reaches minus the total scroll range when
                // collapsed. For a range of 300, -300 gives state 2 and -150 gives state 3. The
                // state checks make each branch act only on a change.
                if (verticalOffset == 0) {
                    if (scrollState != 1) {
                        scrollState = 1;
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (scrollState != 2) {
                        scrollState = 2;
                        headLayout.setTitleVisibility(View.VISIBLE);
                        headLayout.setColorFilter(Color.BLACK);
                    }
                } else {
                    if (scrollState != 3) {
                        // The expanded look is restored only when leaving the collapsed state,
                        // since from the other states it is already in place.
                        if (scrollState == 2) {
                            headLayout.setTitleVisibility(View.GONE);
                            headLayout.setColorFilter(Color.WHITE);
                        }
                        scrollState = 3;
                    }
                }
            }
        });
    }

    private void onComplete() {
        if (topic != null) {
            ImageLoader.loadCenterCroppedImage(this, topic.getBannerUrl(), coverView);

            if (!TextUtils.isEmpty(topic.getTitle())) {
                // The same "# "-prefixed text feeds both the header body and the collapsed bar
                // title.
                String topicTitle = "# " + topic.getTitle();
                titleView.setText(topicTitle);
                headLayout.setTitle(topicTitle);
            }

            if (!TextUtils.isEmpty(topic.getIntroduce())) {
                descView.setText(topic.getIntroduce());
            }

            // Hands the activity and topic to the list before onShow is called.
            topicListView.setHostActivityAndTopic(this, topic);
            topicListView.onShow();
        }
    }

    @Override
    public void onHeadClick(NormalHeadLayout.ClickIndex clickIndex) {
        if (clickIndex == NormalHeadLayout.ClickIndex.LEFT) {
            finish();
        }
    }

    //头部滚动状态：1 完全展开，2 完全折叠，3 滚动中
    private int scrollState = 0;

    private void startRecord(int topicId) {
        // Passes the fixed id "20" together with the topic id.
        ShortVideoRecordActivity.start(this, "20", topicId);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.join_lay && topic != null){
            startRecord(topic.getTopicId());
        }
    }
}
