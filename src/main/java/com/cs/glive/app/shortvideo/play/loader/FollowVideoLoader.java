/*
 * Five network-backed loaders share one pattern, and this one pages short videos through
 * ShortVideoApi.loadRecommended. The base class's loadMore calls load with the current cursor. The
 * API reports back through onVideoListLoaded, which accepts the page only if its request cursor
 * still matches. It then advances the cursor and hands the page to the listener via dispatch.
 */
package com.cs.glive.app.shortvideo.play.loader;

import com.cs.glive.api.ShortVideoApi;
import com.cs.glive.app.callback.ShortVideoCallback;
import com.cs.glive.app.shortvideo.common.bean.ShortVideoInfo;

import java.util.List;

public class FollowVideoLoader extends VideoLoader<ShortVideoInfo> implements ShortVideoCallback
{
	public FollowVideoLoader(long cursor, ShortVideoInfo video, List<ShortVideoInfo> videos)
	{
		super(cursor, video, videos);
	}

	@Override
	public void load(long cursor, int pageSize)
	{
		ShortVideoApi.loadRecommended(cursor, pageSize, this);
	}

	@Override
	public void onVideoListLoaded(List<ShortVideoInfo> videos, long requestCursor, long resultCursor, int pageSize)
	{
		// Drops a response whose request cursor is not the current one. For example, two loadMore
		// calls both sent at cursor 0 each get an answer; the first moves the cursor on, so the
		// second is discarded instead of being dispatched twice.
		if (cursor != requestCursor)
		{
			return;
		}
		// The cursor is updated before dispatch so that a listener reacting to the page by calling
		// loadMore requests the following page. A result cursor of -1 makes hasMore false and
		// stops paging.
		cursor = resultCursor;
		dispatch(videos);
	}

	@Override
	public void onError(int errorCode, String errorMessage, long reqKey)
	{

	}
}
