/*
 * Binds one topic row: the title, a tag icon that rotates by position, and either up to three
 * video covers or a join cell when the topic has no top videos. Tapping the count opens the topic
 * detail, tapping a cover plays that video with the topic's other top videos, and tapping the join
 * cell opens the recorder for the topic. Taps on the count and on covers go through a shared
 * throttle first. Each bind tracks a show event for the topic and for each bound cover, using the
 * holder's fromPage and fromId.
 */
package com.cs.glive.app.shortvideo.topic.view;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.common.bean.TopicInfo;
import com.cs.glive.app.shortvideo.play.activity.ShortVideoPlayActivity;
import com.cs.glive.app.shortvideo.play.loader.StaticVideoLoader;
import com.cs.glive.app.shortvideo.record.activity.ShortVideoRecordActivity;
import com.cs.glive.app.shortvideo.videos.VideoTopicActivity;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.TextHelper;
import com.gau.go.gostaticsdk.f.b;

import java.util.List;

public class TopicViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Computed once and shared by all holders; the video row and the join cell both get this
	 * height, so a row keeps the same height whichever branch binds it.
	 */
	private static final int videoCellSize = (b.c_3 - b.a(48)) / 3;

	public TextView topicText, participantNum;
	public ImageView topicIcon, topicImage;
	public ViewGroup videoLayout, firstVideoLayout, secondVideoLayout, thirdVideoLayout,
			joinLayout;
	private String fromPage, fromId;

	public TopicViewHolder(View itemView, String fromPage, String fromId) {
		super(itemView);
		this.fromPage = fromPage;
		this.fromId = fromId;

		topicText = itemView.findViewById(R.id.topic_text);
		participantNum = itemView.findViewById(R.id.topic_participant_num);

		videoLayout = itemView.findViewById(R.id.video_lay);
		firstVideoLayout = itemView.findViewById(R.id.video_lay1);
		secondVideoLayout = itemView.findViewById(R.id.video_lay2);
		thirdVideoLayout = itemView.findViewById(R.id.video_lay3);
		joinLayout = itemView.findViewById(R.id.join_lay);

		topicImage = itemView.findViewById(R.id.topic_img);
		topicIcon = itemView.findViewById(R.id.topic_icon);

		((RelativeLayout.LayoutParams) videoLayout.getLayoutParams()).height = videoCellSize;
		((RelativeLayout.LayoutParams) joinLayout.getLayoutParams()).height = videoCellSize;
	}

	public void bindTopic(Activity activity, final TopicInfo topic, int position) {
		if (topic == null) {
			return;
		}
		topic.trackShow(fromPage, fromId);

		if (!TextUtils.isEmpty(topic.getTitle())) {
			topicText.setText(topic.getTitle());
		}
		// The icon depends only on position modulo 3, so neighbouring rows differ.
		topicIcon.setImageResource(getTagIcon(position));
		participantNum.setOnClickListener(v -> {
			// A tap is ignored when the throttle refuses it.
			if (!ActionThrottle.getInstance().tryAcquire()) {
				return;
			}
			topic.trackPlay(fromPage, fromId);
			openTopicDetail(activity, topic);
		});

		List<ShortVideoInfo> topVideos = topic.getTopVideoList();
		// A null or empty video list shows the join cell and banner instead of covers, and hides
		// the count.
		if (topVideos == null || topVideos.isEmpty()) {
			videoLayout.setVisibility(View.GONE);
			joinLayout.setVisibility(View.VISIBLE);

			participantNum.setVisibility(View.GONE);
			ImageLoader.loadRoundedCenterCroppedImage(activity, topic.getBannerUrl(), topicImage,
					activity.getResources().getDimensionPixelSize(R.dimen.rounded_corners_r), 0);
			joinLayout.setOnClickListener(v -> openRecord(activity, topic.getTopicId()));
		} else {
			videoLayout.setVisibility(View.VISIBLE);
			joinLayout.setVisibility(View.GONE);

			participantNum.setVisibility(View.VISIBLE);
			participantNum.setText(String.format(activity.getString(R.string.video_topic_video_num),
					TextHelper.formatCount(topic.getVideoNum())));
			// All three cells are hidden first, so a recycled row never keeps a stale cover from
			// an earlier topic.
			firstVideoLayout.setVisibility(View.INVISIBLE);
			secondVideoLayout.setVisibility(View.INVISIBLE);
			thirdVideoLayout.setVisibility(View.INVISIBLE);
			if (topVideos.size() > 0) {
				bindVideo(activity, firstVideoLayout, topic, topVideos.get(0),
						R.drawable.video_topic_item_default_bg1);
			}
			// A cell is bound only when the list reaches its index; for example, two videos fill
			// the first and second cells and leave the third invisible but still taking space.
			if (topVideos.size() > 1) {
				bindVideo(activity, secondVideoLayout, topic, topVideos.get(1),
						R.drawable.video_topic_item_default_bg2);
			}
			if (topVideos.size() > 2) {
				bindVideo(activity, thirdVideoLayout, topic, topVideos.get(2),
						R.drawable.video_topic_item_default_bg3);
			}
		}
	}

	private void bindVideo(Activity activity, ViewGroup videoLayout, final TopicInfo topic,
			final ShortVideoInfo video, int bg) {
		// A null entry leaves its cell invisible.
		if (video != null) {
			videoLayout.setVisibility(View.VISIBLE);
			ImageView videoCover = videoLayout.findViewById(R.id.video_img);
			ImageLoader.loadRoundedImageWithMargin(activity, video.getStaticCover(),
					bg, videoCover,
					activity.getResources().getDimensionPixelSize(R.dimen.rounded_corners_r), 0);
			videoLayout.setOnClickListener(view -> {
				if (ActionThrottle.getInstance().tryAcquire()) {
					List<ShortVideoInfo> videoList =
							topic != null ? topic.getTopVideoList() : null;
					String topicName = topic != null ? topic.getTitle() : "";
					ShortVideoPlayActivity.start(activity, video,
							"17", topicName,
							new StaticVideoLoader(video, videoList), true);
				}
			});
			// The show event is tracked at bind time, not when the cell is clicked.
			video.trackShow(fromPage, fromId);
		} else {
			videoLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void openRecord(Activity activity, int topicId) {
		ShortVideoRecordActivity.start(activity, "17", topicId);
	}

	private void openTopicDetail(Activity activity, TopicInfo topic) {
		VideoTopicActivity.launch(activity, topic);
	}

	private int getTagIcon(int position) {
		int value;
		// For example, positions 0 and 3 use ic_video_tag, 1 and 4 use ic_video_tag2, and 2 and 5
		// use ic_video_tag3.
		switch (position % 3) {
			case 1:
				value = R.drawable.ic_video_tag2;
				break;
			case 2:
				value = R.drawable.ic_video_tag3;
				break;
			default:
				value = R.drawable.ic_video_tag;
				break;
		}
		return value;
	}

}
