/*
 * Shows a NearbyVideoSource's videos in the base layout with no headers, tagging clicks and shows
 * with source id "19" and from id "16".
 */
package com.cs.glive.app.shortvideo.videos.adapter;

import android.app.Activity;

import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;
import com.cs.glive.app.shortvideo.play.loader.NearbyVideoLoader;
import com.cs.glive.app.shortvideo.play.loader.VideoLoader;
import com.cs.glive.app.shortvideo.videos.source.NearbyVideoSource;

import java.util.List;

/**
 * DESC      :附近视频列表
 */
public class HotVideoAdapter extends BaseVideoAdapter<NearbyVideoSource> {

    public HotVideoAdapter(Activity activity, NearbyVideoSource params) {
        super(activity, params);
    }

    @Override
    protected String getSourceId() {
        return "19";
    }

    @Override
    protected String getFromId() {
        return "16";
    }

    @Override
    protected VideoLoader createPlayPlan(ShortVideoInfo video, List<ShortVideoInfo> videos) {
        // The player continues from the source's current cursor, starting at the clicked video
        // within the list.
        return new NearbyVideoLoader(params.getCursor(), video, videos);
    }
}
