/*
 * Pages the videos of one topic category through TopicApi.loadTopicVideos. The category given at
 * construction is sent with every request. Responses pass through the same cursor check as the
 * other loaders before being dispatched.
 */
package com.cs.glive.app.shortvideo.play.loader;

import com.cs.glive.api.TopicApi;
import com.cs.glive.app.callback.ShortVideoCallback;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;

import java.util.List;

public class TagVideoLoader extends VideoLoader<ShortVideoInfo> implements ShortVideoCallback
{
	/**
	 * Category id sent unchanged in every topic request; it is not changed after construction.
	 */
	private int category;

	public TagVideoLoader(int category, long cursor, ShortVideoInfo video, List<ShortVideoInfo> videos)
	{
		super(cursor, video, videos);
		this.category = category;
	}

	@Override
	public void load(long cursor, int pageSize)
	{
		TopicApi.loadTopicVideos(category, cursor, pageSize, this);
	}

	@Override
	public void onVideoListLoaded(List<ShortVideoInfo> videos, long requestCursor, long resultCursor, int pageSize)
	{
		// A reply for a cursor other than the current one is discarded, so a repeated loadMore at
		// the same position cannot deliver the same topic page twice.
		if (cursor != requestCursor)
		{
			return;
		}
		// The returned cursor drives the next request; -1 makes hasMore false.
		cursor = resultCursor;
		dispatch(videos);
	}

	@Override
	public void onError(int errorCode, String errorMessage, long reqKey)
	{

	}
}
