/*
 * Shows a RecommendVideoSource's videos in the staggered grid with two kinds of topic cards mixed
 * in. A full-width type-2 card for params.getFirst() is kept at index 0, and a type-3 card for
 * params.getSelected() goes where the third video was. updateTopicItems places, replaces or
 * removes both cards, and runs after every setVideos through onDataSet and on refresh(). Type-2
 * cards use the shared topic view holder; type-3 cards use the nested TopicViewHolder, which opens
 * VideoTopicActivity when tapped.
 */
package com.cs.glive.app.shortvideo.videos.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.common.bean.TopicInfo;
import com.cs.glive.app.shortvideo.common.file.VideoFileHelper;
import com.cs.glive.app.shortvideo.play.loader.FollowVideoLoader;
import com.cs.glive.app.shortvideo.play.loader.VideoLoader;
import com.cs.glive.app.shortvideo.videos.VideoTopicActivity;
import com.cs.glive.app.shortvideo.videos.source.RecommendVideoSource;
import com.cs.glive.utils.ActionThrottle;
import com.cs.glive.utils.ImageLoader;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.TextHelper;

import java.util.List;

public class TopicVideoAdapter extends BaseVideoAdapter<RecommendVideoSource> {

    public TopicVideoAdapter(Activity activity, RecommendVideoSource params) {
        super(activity, params);
    }

    @Override
    protected String getSourceId() {
        return "17";
    }

    @Override
    protected String getFromId() {
        return "2";
    }

    @Override
    protected VideoLoader createPlayPlan(ShortVideoInfo video, List<ShortVideoInfo> videos) {
        // The player continues from the source's cursor, starting at the clicked video.
        return new FollowVideoLoader(params.getCursor(), video, videos);
    }

    @Override
    public void onBindTitle(TextView titleView) {
        // Only the start padding changes, set both plainly and through RtlHelper; unlike
        // RankVideoAdapter, the text color is left alone.
        titleView.setPadding(
                com.gau.go.gostaticsdk.f.b.a(6.0F), titleView.getPaddingTop(),
                titleView.getPaddingRight(), titleView.getPaddingBottom());
        RtlHelper.setPaddingRelativeCompat(
                titleView, com.gau.go.gostaticsdk.f.b.a(6.0F), titleView.getPaddingTop(),
                titleView.getPaddingRight(), titleView.getPaddingBottom());
    }

    @Override
    protected void addHeaderItems(List<ListItem> list) {
        // The hot-videos title is added only when the source has videos.
        if(!params.isVideoListEmpty()){
            list.add(createTitleItem(activity.getString(R.string.video_hot_videos)));
        }
    }

    @Override
    protected void onDataSet(List<ShortVideoInfo> videos) {
        updateTopicItems();
    }

    /**
     * Re-applies both topic cards against the source's current topics without rebuilding the
     * videos, then redraws the whole list.
     */
    public void refresh() {
        updateTopicItems();
        notifyDataSetChanged();
    }

    private void updateTopicItems() {
        if(items != null){
            int itemSize = items.size();

            // Only index 0 is checked for an existing type-2 card. The first topic is replaced in
            // place when a card is already there, removed when the source has none, and added at
            // the front when missing.
            boolean hasTopic = itemSize > 0 && items.get(0).getType() == 2;
            TopicInfo newTopic = params.getFirst();
            if (newTopic == null) {
                if(hasTopic){
                    items.remove(0);
                }
            } else {
                ListItem topicItem = createItem(2, newTopic);
                if(hasTopic){
                    items.set(0, topicItem);
                }else {
                    items.add(0, topicItem);
                }
            }

            //查找已插入的话题，没有则取第三个短视频的位置用于插入
            int topicIndex = -1;
            int posForTop = -1;
            int videoSize = 0;
            // The scan stops at the first type-3 card or at the third video, whichever comes
            // first. Because the card is always inserted before the third video, an existing card
            // is reached first.
            for(int i = 0; i < items.size(); i++){
                ListItem item = items.get(i);
                if(item.getType() == 3){
                    topicIndex = i;
                    break;
                }else if(item.getType() == 1){
                    videoSize++;
                    if(videoSize >= 3 && posForTop < 0){
                        posForTop = i;
                        break;
                    }
                }
            }
            // Example: after setVideos the items are [title, v1, v2, v3, loading]. With a first
            // topic they become [topic2, title, v1, v2, v3, loading]. The scan stops at v3 with
            // posForTop 4, and the selected topic is inserted there, pushing v3 to index 5.
            TopicInfo insertTopic = params.getSelected();
            if(insertTopic == null){
                if(topicIndex >= 0){
                    items.remove(topicIndex);
                }
            }else {
                ListItem topicItem = createItem(3, insertTopic);
                if(topicIndex >= 0){
                    items.set(topicIndex, topicItem);
                }else if(posForTop >= 0){
                    items.add(posForTop, topicItem);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Types 2 and 3 use different classes that are both named TopicViewHolder. The fully
        // qualified name marks the shared one, which also takes the source and from ids.
        if(viewType == 2){
            return new com.cs.glive.app.shortvideo.topic.view.TopicViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.video_item_topic_layout, parent, false), getSourceId(), getFromId());
        }else if(3 == viewType){
            return new TopicViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.insert_topic_item_layout, parent, false));
        }
        return super.createItemViewHolder(parent, viewType);
    }

    @Override
    public boolean bindItem(RecyclerView.ViewHolder holder, ListItem listItem, int position) {
        // super runs first and handles video cells. Topic types then return true whether or not
        // the holder matched, so they are not bound further.
        boolean result = super.bindItem(holder, listItem, position);

        if (listItem != null && listItem.getType() == 2) {

            // The first-topic card spans all columns; the inserted card stays one column wide.
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            lp.setFullSpan(true);

            if (holder instanceof com.cs.glive.app.shortvideo.topic.view.TopicViewHolder && listItem.getData() != null && listItem.getData() instanceof TopicInfo) {
                ((com.cs.glive.app.shortvideo.topic.view.TopicViewHolder)holder).bindTopic(activity, (TopicInfo)listItem.getData(), position);
            }
            return true;
        }else if(listItem != null && listItem.getType() == 3){
            if(holder instanceof TopicViewHolder && listItem.getData() != null && listItem.getData() instanceof TopicInfo){
                ((com.cs.glive.app.shortvideo.videos.adapter.TopicVideoAdapter.TopicViewHolder)holder)
                        .bind(activity, (TopicInfo) listItem.getData(), position);
            }
            return true;
        }
        return result;
    }

    /**
     * Holder for the inserted type-3 topic card; views are looked up once.
     */
    public static final class TopicViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView info;

        public TopicViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);
            info = itemView.findViewById(R.id.info);
        }

        public void bind(final Activity activity, final TopicInfo topic, int position){
            if(topic != null){

                // An empty title leaves the text view unchanged.
                if(!TextUtils.isEmpty(topic.getTitle())){
                    title.setText("# " + topic.getTitle());
                }
                info.setText(String.format(
                        activity.getString(R.string.video_topic_video_num), TextHelper.formatCount(topic.getVideoNum())));

                int coverHeight;
                int width = topic.getWidth();
                int height = topic.getHeight();
                // Example: coverWidth 300 and a 600x900 topic cover give 300*900/600 = 450; a zero
                // or negative dimension gives a square.
                if (width > 0 && height > 0) {
                    coverHeight = (coverWidth * height) / width;
                } else {
                    coverHeight = coverWidth;
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cover.getLayoutParams();
                lp.height = coverHeight;

                ImageLoader.loadCroppedRoundedImage(activity, topic.getCoverPictureUrl(),
                        coverWidth, coverHeight, VideoFileHelper.getDefaultBackgroundRes(position), cover,
                        activity.getResources().getDimensionPixelSize(R.dimen.rounded_corners_r), 0);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A tap refused by the throttle is dropped, so rapid repeat taps open the
                        // topic once.
                        if (!ActionThrottle.getInstance().tryAcquire()) {
                            return;
                        }

                        openTopic(activity, topic);
                    }
                });
            }
        }

        private void openTopic(Activity activity, TopicInfo topic){
            VideoTopicActivity.launch(activity, topic);
        }
    }

}
