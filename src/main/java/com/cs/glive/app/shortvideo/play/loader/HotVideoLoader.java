/*
 * Pages short videos through ShortVideoApi.loadFollowFeed, using ShortVideoApi.FollowCallback
 * rather than ShortVideoCallback. The paging flow is the same as its sibling loaders: load with
 * the cursor, match the request cursor in the callback, advance the cursor and dispatch. The extra
 * -1L argument passed to the feed call is fixed for every request.
 */
package com.cs.glive.app.shortvideo.play.loader;

import com.cs.glive.api.ShortVideoApi;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;

import java.util.List;

public class HotVideoLoader extends VideoLoader<ShortVideoInfo> implements ShortVideoApi.FollowCallback
{
	public HotVideoLoader(long cursor, ShortVideoInfo video, List<ShortVideoInfo> videos)
	{
		super(cursor, video, videos);
	}

	@Override
	public void load(long cursor, int pageSize)
	{
		ShortVideoApi.loadFollowFeed(cursor, pageSize, -1L, this);
	}

	@Override
	public void onFollowLoaded(final List<ShortVideoInfo> videos, final long requestCursor, final long nextCursor, final int pageSize, Object... params)
	{
		// Responses for a cursor other than the current one are stale or duplicated and are
		// dropped, so the same page is never appended twice.
		if (cursor != requestCursor)
		{
			return;
		}
		// nextCursor becomes the cursor for the next loadMore; -1 here ends paging through
		// hasMore.
		cursor = nextCursor;
		dispatch(videos);
	}

	@Override
	public void onFollowError(int errorCode, String errorMessage, long reqKey)
	{

	}
}
