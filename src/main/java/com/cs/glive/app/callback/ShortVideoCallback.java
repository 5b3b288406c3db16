/*
 * Delivers a page of short videos with index, page number and total, or an error with tag.
 */
package com.cs.glive.app.callback;

import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;

import java.util.List;

public interface ShortVideoCallback {

    void onVideoListLoaded(List<ShortVideoInfo> videos,
            long index, long pageNo, int total);

    void onError(int errCode, String errMsg, long tag);

}
