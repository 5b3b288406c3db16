/*
 * Lists a TopicVideoSource's videos under one title item that shows the source's total count, and
 * marks the first ten videos with numbered rank badges. The title is the only header, so adapter
 * position minus one is the rank. Clicks open the player with a TagVideoLoader for the source's
 * topic, and bindings use source id "20" and from id "26".
 */
package com.cs.glive.app.shortvideo.videos.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cs.glive.R;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.play.loader.TagVideoLoader;
import com.cs.glive.app.shortvideo.play.loader.VideoLoader;
import com.cs.glive.app.shortvideo.videos.source.TopicVideoSource;
import com.cs.glive.utils.RtlHelper;
import com.cs.glive.utils.TextHelper;

import java.util.List;

/**
 * DESC      :话题相关的列表
 */
public class RankVideoAdapter extends BaseVideoAdapter<TopicVideoSource> {

    public RankVideoAdapter(Activity activity, TopicVideoSource params) {
        super(activity, params);
    }

    @Override
    protected VideoLoader createPlayPlan(ShortVideoInfo video, List<ShortVideoInfo> videos) {
        return new TagVideoLoader(params.getTopicId(), params.getCursor(), video, videos);
    }

    @Override
    protected String getSourceId() {
        return "20";
    }

    @Override
    protected String getFromId() {
        return "26";
    }

    @Override
    protected void addHeaderItems(List<ListItem> list) {
        // The total is formatted by TextHelper and placed into the video_topic_video_num string.
        list.add(createTitleItem(String.format(
                activity.getString(R.string.video_topic_video_num), TextHelper.formatCount(params.getTotal()))));
    }

    @Override
    public void onBindTitle(TextView titleView) {
        // Only the start padding changes, set through both setPadding and RtlHelper while the
        // other three paddings are kept; the text also gets the secondary color.
        titleView.setPadding(
                com.gau.go.gostaticsdk.f.b.a(6.0F), titleView.getPaddingTop(),
                titleView.getPaddingRight(), titleView.getPaddingBottom());
        RtlHelper.setPaddingRelativeCompat(
                titleView, com.gau.go.gostaticsdk.f.b.a(6.0F), titleView.getPaddingTop(),
                titleView.getPaddingRight(), titleView.getPaddingBottom());
        titleView.setTextColor(ContextCompat.getColor(activity, R.color.textColorSecondary));
    }

    @Override
    public boolean bindItem(RecyclerView.ViewHolder holder, ListItem listItem, int position) {
        boolean result = super.bindItem(holder, listItem, position);

        if (holder instanceof VideoViewHolder && listItem.getData() != null && listItem.getData() instanceof ShortVideoInfo) {
            VideoViewHolder vh = (VideoViewHolder)holder;
            ImageView rankView = vh.itemView.findViewById(R.id.rank);

            //减去头部标题占用的位置
            int mark = position - 1;
            // Position 1 gives mark 0 and the first badge, and position 10 gives mark_no10.
            // Position 0 and positions from 11 on hide the badge, which also clears a badge left
            // on a recycled holder.
            if(mark >= 0 && mark < rankIcons.length){
                rankView.setImageResource(getRankIcon(mark));
                rankView.setVisibility(View.VISIBLE);
            }else{
                rankView.setVisibility(View.GONE);
            }

            return true;
        }

        return result;
    }

    /**
     * Ten badges, so only ranks 1 to 10 get one.
     */
    private int[] rankIcons = {R.drawable.mark_no1,R.drawable.mark_no2,R.drawable.mark_no3,R.drawable.mark_no4,R.drawable.mark_no5,R.drawable.mark_no6,R.drawable.mark_no7,R.drawable.mark_no8,R.drawable.mark_no9,R.drawable.mark_no10};

    /**
     * Returns 0 outside the array; bindItem already checks the range before calling.
     */
    private int getRankIcon(int index){
        if(index >= 0 && index < rankIcons.length){
            return rankIcons[index];
        }

        return 0;
    }

}
